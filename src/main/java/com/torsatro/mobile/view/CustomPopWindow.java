/*
 * Builds a wrap-content PopupWindow around a caller's view through PopupWindowBuilder. The builder
 * fills the private fields of a hidden instance and calls build when create is called. Instances
 * come only from create, so the PopupWindow always exists before showAsDropDown. Dimming lowers
 * the hosting Activity's window alpha on show, and the dismiss listener restores it however the
 * popup closes.
 */
package com.torsatro.mobile.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * PopupWindow of wrap-content size holding a caller's view. It can close on an outside touch and
 * dim the activity while it shows.
 */
public class CustomPopWindow {
    /**
     * Activity window alpha while the popup shows.
     */
    private static final float DARK_ALPHA = 0.7f;
    private Context mContext;
    private View mContentView;
    private boolean mOutsideTouchable;
    private boolean mEnableBackgroundDark;
    private PopupWindow mPopupWindow;

    private CustomPopWindow(Context context) {
        mContext = context;
    }

    private CustomPopWindow build() {
        // The view and outside-touch option are read here, so setView and setOutsideTouchable must
        // come before create; the dark option is read again at each show.
        mPopupWindow = new PopupWindow(mContentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        if (mOutsideTouchable) {
            // A background and focus are needed for a touch outside (or back) to dismiss.
            mPopupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            mPopupWindow.setOutsideTouchable(true);
            mPopupWindow.setFocusable(true);
        }
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Runs for every dismissal, whether by outside touch, back or dismiss(), so the
                // dim never outlives the popup.
                setBackgroundAlpha(1f);
            }
        });
        return this;
    }

    public CustomPopWindow showAsDropDown(View anchor) {
        return showAsDropDown(anchor, 0, 0);
    }

    public CustomPopWindow showAsDropDown(View anchor, int xOff, int yOff) {
        if (mEnableBackgroundDark) {
            setBackgroundAlpha(DARK_ALPHA);
        }
        mPopupWindow.showAsDropDown(anchor, xOff, yOff);
        return this;
    }

    public void dismiss() {
        // Does nothing when the popup is not showing.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            mPopupWindow.dismiss();
        }
    }

    private void setBackgroundAlpha(float alpha) {
        // Without dimming enabled, or with a non-Activity context, there is no window to change,
        // so alpha stays as it is.
        if (!mEnableBackgroundDark || !(mContext instanceof Activity)) {
            return;
        }
        Window window = ((Activity) mContext).getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.alpha = alpha;
        // FLAG_DIM_BEHIND is added only while alpha is below 1 and cleared at 1, so the flag
        // follows the dim state.
        if (alpha < 1f) {
            window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        } else {
            window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        }
        window.setAttributes(params);
    }

    public static class PopupWindowBuilder {
        private CustomPopWindow mCustomPopWindow;

        public PopupWindowBuilder(Context context) {
            mCustomPopWindow = new CustomPopWindow(context);
        }

        public PopupWindowBuilder setView(View view) {
            mCustomPopWindow.mContentView = view;
            return this;
        }

        public PopupWindowBuilder setOutsideTouchable(boolean touchable) {
            mCustomPopWindow.mOutsideTouchable = touchable;
            return this;
        }

        public PopupWindowBuilder enableBackgroundDark(boolean dark) {
            mCustomPopWindow.mEnableBackgroundDark = dark;
            return this;
        }

        public CustomPopWindow create() {
            return mCustomPopWindow.build();
        }
    }
}
