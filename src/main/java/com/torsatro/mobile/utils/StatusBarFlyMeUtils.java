/*
 * Switches status bar icons between dark and light on API 23 and above, and does nothing on older
 * versions.
 */
package com.torsatro.mobile.utils;

import android.app.Activity;
import android.os.Build;
import android.view.View;

/**
 * Dark or light status bar icons; Flyme, like stock Android 6+, follows the light-status-bar flag.
 */
public class StatusBarFlyMeUtils {

    public static void setStatusBarDarkIcon(Activity activity, boolean dark) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            // The current flags are read first so only the light-status-bar bit changes and the
            // other system UI flags stay.
            int flags = decorView.getSystemUiVisibility();
            if (dark) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decorView.setSystemUiVisibility(flags);
        }
    }
}
