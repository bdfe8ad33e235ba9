/*
 * Static wrapper around one private SharedPreferences file named by Const.SHARED_PREFERENCES_NAME;
 * the getters return the default when the key is absent.
 */
package com.torsatro.mobile.custom;

import android.content.Context;
import android.content.SharedPreferences;

import com.torsatro.mobile.constant.Const;

/**
 * Preferences: one SharedPreferences file for the whole app; init must run before any other call.
 */
public class PreferManager {

    /**
     * Null until init runs, so any getter or setter called before it throws NullPointerException.
     */
    private static SharedPreferences preferences;

    public static void init(Context context) {
        // The application context is used, so the static field holds no Activity.
        preferences = context.getApplicationContext().getSharedPreferences(Const.SHARED_PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public static void setInt(String key, int value) {
        // apply updates memory at once and writes to disk in the background, so a get right after
        // sees the new value.
        preferences.edit().putInt(key, value).apply();
    }

    public static String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public static void setString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public static void setBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }
}
