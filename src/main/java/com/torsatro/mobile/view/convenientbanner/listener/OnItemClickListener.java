package com.torsatro.mobile.view.convenientbanner.listener;

/**
 * Tap on a banner page; position indexes the list given to setPages.
 */
public interface OnItemClickListener {
    void onItemClick(int position);
}
