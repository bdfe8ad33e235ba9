package com.torsatro.mobile.main.adapter;

import android.content.Context;

import com.torsatro.mobile.main.model.BaseInfo;

import java.util.List;

/**
 * Names of the department (科室) list in a drop-down ListView.
 */
public class DepartmentPopAdapter extends NameListAdapter<BaseInfo.Department> {

    public DepartmentPopAdapter(Context context, List<BaseInfo.Department> list) {
        super(context, list);
    }

    @Override
    protected String nameOf(BaseInfo.Department item) {
        return item.name;
    }
}
