package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.main.model.BaseInfo;

import java.util.List;

/**
 * Names of the title (职位) list in a drop-down ListView; row i is list item i.
 */
public class TitleAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<BaseInfo.Title> list;

    public TitleAdapter(Context context, List<BaseInfo.Title> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    @Override
    public int getCount() {
        return list == null ? 0 : list.size();
    }

    @Override
    public BaseInfo.Title getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_list, parent, false);
        }
        BaseInfo.Title item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item == null ? "" : item.name);
        return convertView;
    }
}
