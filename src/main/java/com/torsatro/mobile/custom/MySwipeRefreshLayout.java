package com.torsatro.mobile.custom;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;

/**
 * SwipeRefreshLayout whose spinner can be switched before the first layout.
 */
public class MySwipeRefreshLayout extends SwipeRefreshLayout {
    private boolean showRefreshing;
    private final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            setRefreshing(showRefreshing);
        }
    };

    public MySwipeRefreshLayout(Context context) {
        super(context);
    }

    public MySwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Posted, so a call made before layout still shows the spinner; the last call wins.
     */
    public void showRefresh(boolean refreshing) {
        showRefreshing = refreshing;
        removeCallbacks(refreshRunnable);
        post(refreshRunnable);
    }
}
