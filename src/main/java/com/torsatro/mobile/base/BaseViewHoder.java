/*
 * ViewHolder that keeps its item view so $(id) can look up child views, cast without a check to
 * the caller's type.
 */
package com.torsatro.mobile.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class BaseViewHoder extends RecyclerView.ViewHolder {

    private View contentView;

    public BaseViewHoder(View itemView) {
        super(itemView);
        contentView = itemView;
    }

    protected <T> T $(int id) {
        return (T) contentView.findViewById(id);
    }
}
