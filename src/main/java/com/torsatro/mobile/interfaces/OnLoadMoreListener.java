/*
 * Listener invoked with no arguments when more items should load.
 */
package com.torsatro.mobile.interfaces;

public interface OnLoadMoreListener {
	void onLoadMore();

}
