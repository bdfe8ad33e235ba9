/*
 * Sets the status bar colour on API 21 and above; older versions are left unchanged.
 */
package com.torsatro.mobile.utils;

import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

/**
 * Status bar colour.
 */
public class StatusBarUtil {

    public static void setColor(Activity activity, int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The colour only shows once translucent status is cleared and the window draws the
            // system bar backgrounds.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            activity.getWindow().setStatusBarColor(color);
        }
    }
}
