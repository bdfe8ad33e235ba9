/*
 * Feeds a drop-down ListView from a list of items: each row is an item_pop_list view whose tv_name
 * shows the text a subclass pulls out of its item with nameOf.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.torsatro.mobile.R;

import java.util.List;

/**
 * Names of a base-info list in a drop-down ListView; row i is list item i.
 */
public abstract class NameListAdapter<T> extends BaseAdapter {
    private LayoutInflater inflater;
    private List<T> list;

    /**
     * Package-private, so only adapters in this package can extend it; the list is held by
     * reference, not copied.
     */
    NameListAdapter(Context context, List<T> list) {
        inflater = LayoutInflater.from(context);
        this.list = list;
    }

    protected abstract String nameOf(T item);

    @Override
    public int getCount() {
        // A null list gives an empty drop-down instead of a crash.
        return list == null ? 0 : list.size();
    }

    @Override
    public T getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are recycled: a view is inflated only when the ListView has none to reuse, and its
        // text is rewritten every time.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_pop_list, parent, false);
        }
        // A null entry shows as an empty row, so nameOf never receives null.
        T item = list.get(position);
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item == null ? "" : nameOf(item));
        return convertView;
    }
}
