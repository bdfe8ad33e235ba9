package com.torsatro.mobile.main.adapter;

import android.content.Context;

import com.torsatro.mobile.main.model.BaseInfo;

import java.util.List;

/**
 * Names of the title (职位) list in a drop-down ListView.
 */
public class TitleAdapter extends NameListAdapter<BaseInfo.Title> {

    public TitleAdapter(Context context, List<BaseInfo.Title> list) {
        super(context, list);
    }

    @Override
    protected String nameOf(BaseInfo.Title item) {
        return item.name;
    }
}
