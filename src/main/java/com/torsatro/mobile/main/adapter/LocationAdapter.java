package com.torsatro.mobile.main.adapter;

import android.content.Context;

import com.torsatro.mobile.main.model.BaseInfo;

import java.util.List;

/**
 * Names of the region (区域) list in a drop-down ListView.
 */
public class LocationAdapter extends NameListAdapter<BaseInfo.Region> {

    public LocationAdapter(Context context, List<BaseInfo.Region> list) {
        super(context, list);
    }

    @Override
    protected String nameOf(BaseInfo.Region item) {
        return item.name;
    }
}
