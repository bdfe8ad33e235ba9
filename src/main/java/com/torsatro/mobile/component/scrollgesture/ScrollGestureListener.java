package com.torsatro.mobile.component.scrollgesture;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Tells the callback which way the finger moves: the page may be pulled down to refresh only while
 * it is being scrolled back to its top.
 */
public class ScrollGestureListener implements GestureDetector.OnGestureListener {

    public interface ScrollCallBack {
        /**
         * 1 the finger moves down (the page goes back up), 2 the finger moves up (the page goes
         * down), 3 sideways, 4 a tap.
         */
        void scrollDirection(int direction);
    }

    private final ScrollCallBack scrollCallBack;

    public ScrollGestureListener(ScrollCallBack scrollCallBack) {
        this.scrollCallBack = scrollCallBack;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        scrollCallBack.scrollDirection(4);
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // distanceY is the last position minus the new one: negative while the finger moves down.
        if (Math.abs(distanceX) > Math.abs(distanceY)) {
            scrollCallBack.scrollDirection(3);
        } else if (distanceY < 0) {
            scrollCallBack.scrollDirection(1);
        } else {
            scrollCallBack.scrollDirection(2);
        }
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }
}
