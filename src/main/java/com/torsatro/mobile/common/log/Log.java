package com.torsatro.mobile.common.log;

/**
 * App log: passes on to android.util.Log only while isPrint is true.
 */
public class Log {

    public static boolean isPrint = false;

    public static void i(String tag, String msg) {
        if (isPrint) {
            android.util.Log.i(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isPrint) {
            android.util.Log.e(tag, msg);
        }
    }

    public static void e(String tag, String msg, Throwable tr) {
        if (isPrint) {
            android.util.Log.e(tag, msg, tr);
        }
    }
}
