/*
 * Converts density-independent sizes to pixels, formats playback time, and checks Activity state,
 * the ROM type and the soft keyboard. The two ROM checks gate both status bar methods, which hand
 * the icon change to StatusBarFlyMeUtils, so on any other ROM those methods do nothing. All
 * methods are static and keep no state.
 */
package com.torsatro.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.util.Locale;

/**
 * Sizes, time text, ROM checks, status bar icons and the soft keyboard.
 */
public class AppUtils {

    public static int dip2px(Context context, float dpValue) {
        // Adding 0.5 before the int cast rounds to the nearest pixel instead of truncating: 10 dp
        // at density 2.75 is 27.5, plus 0.5 gives 28.
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static float dp2px(Context context, float dpValue) {
        // Unrounded, for callers that need fractional pixels.
        return dpValue * context.getResources().getDisplayMetrics().density;
    }

    /**
     * Milliseconds as "mm:ss"; negative values (no duration yet) show as 00:00.
     */
    public static String formatVideoTime(long millis) {
        // Minutes are not capped at 59, so one hour (3,600,000 ms) shows as "60:00"; 125,000 ms is
        // 125 s, shown as "02:05".
        long seconds = Math.max(0, millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    public static boolean isContextDestroyed(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            return activity.isFinishing() || activity.isDestroyed();
        }
        // Any non-Activity Context, including the application context, counts as alive.
        return false;
    }

    public static boolean isMeizuFlymeOS() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase(Locale.US).contains("flyme");
    }

    private static boolean isMIUI() {
        return "xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * On MIUI and Flyme the status bar strip turns white with dark icons.
     */
    public static void statusBarMuUiFlyMe(Activity activity, View statusBarPadding) {
        if (isMeizuFlymeOS() || isMIUI()) {
            // The strip is painted white so that the dark icons set next stay readable against it.
            statusBarPadding.setBackgroundColor(Color.WHITE);
            StatusBarFlyMeUtils.setStatusBarDarkIcon(activity, true);
        }
    }

    /**
     * On MIUI and Flyme: dark icons when the page under the status bar is white.
     */
    public static void statusBarMuUiFlyMeWhite(Activity activity, boolean isWhite) {
        if (isMeizuFlymeOS() || isMIUI()) {
            StatusBarFlyMeUtils.setStatusBarDarkIcon(activity, isWhite);
        }
    }

    public static void showSoftKeyboard(EditText editText) {
        // Focus is requested first so the input method has a focused view to attach to.
        editText.requestFocus();
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }
}
