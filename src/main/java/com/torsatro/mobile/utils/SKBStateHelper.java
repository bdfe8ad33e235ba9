package com.torsatro.mobile.utils;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the layout of root and reports when the soft keyboard opens or closes.
 */
public class SKBStateHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardStateListener {
        void onSoftKeyboardOpened();

        void onSoftKeyboardClosed();
    }

    private final View root;
    private SoftKeyboardStateListener listener;
    private boolean isOpened;

    public SKBStateHelper(View root) {
        this.root = root;
        root.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setSoftKeyboardStateListener(SoftKeyboardStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void onGlobalLayout() {
        Rect r = new Rect();
        root.getWindowVisibleDisplayFrame(r);
        // The keyboard covers more than a quarter of the screen when it is up.
        int screenHeight = root.getRootView().getHeight();
        boolean opened = screenHeight - r.height() > screenHeight / 4;
        if (opened != isOpened) {
            isOpened = opened;
            if (listener != null) {
                if (opened) {
                    listener.onSoftKeyboardOpened();
                } else {
                    listener.onSoftKeyboardClosed();
                }
            }
        }
    }
}
