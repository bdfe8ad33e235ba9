/*
 * Computes per-cell offsets so that neighbouring columns and rows are separated by the same gap.
 */
package com.torsatro.mobile.utils;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * Even gaps of space (px) between the cells of a grid (none on the outer edges).
 */
public class SpaceGridItemDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final int spanCount;

    public SpaceGridItemDecoration(int space, int spanCount) {
        this.space = space;
        this.spanCount = spanCount;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        // Without a GridLayoutManager the column and row come from the position alone, as if every
        // item spans one column.
        int column = position % spanCount;
        int spanSize = 1;
        int row = position / spanCount;
        if (view.getLayoutParams() instanceof GridLayoutManager.LayoutParams
                && parent.getLayoutManager() instanceof GridLayoutManager) {
            // Full-width rows (empty view, footer) get no side gaps.
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            column = params.getSpanIndex();
            spanSize = params.getSpanSize();
            row = ((GridLayoutManager) parent.getLayoutManager()).getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
        }
        if (spanSize < spanCount) {
            // Each cell gives up space*(spanCount-1)/spanCount in total, split so that neighbours
            // add up to space: space 30 with 3 columns gives left/right of 0/20, 10/10 and 20/0.
            outRect.left = column * space / spanCount;
            outRect.right = space - (column + 1) * space / spanCount;
        }
        // The first row gets no top gap, so nothing is added above the grid.
        outRect.top = row > 0 ? space : 0;
    }
}
