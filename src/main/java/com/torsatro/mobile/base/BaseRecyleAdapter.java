package com.torsatro.mobile.base;

import android.content.Context;

import java.util.List;

/**
 * Plain list adapter: a MultiRecyclerAdapter whose screens use no header, footer or load-more.
 */
public abstract class BaseRecyleAdapter<T, VH extends BaseViewHoder> extends MultiRecyclerAdapter<T, VH> {

    public BaseRecyleAdapter(Context context, List<T> list) {
        super(context, list);
    }
}
