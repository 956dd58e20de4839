/*
 * Wraps one private SharedPreferences file, "FundAppSP", with static typed getters and setters;
 * each put opens a fresh editor and saves it with apply().
 */
package com.lormevio.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 功能作用：sharedPrefs读与写
 */
public class AppPrefs {
    public static SharedPreferences getPrefs(Context context) {
        return context == null ? null : context.getSharedPreferences("FundAppSP", Context.MODE_PRIVATE);
    }

    public static void putString(Context context, String key, String value) {
        // apply() updates the in-memory map at once and writes to disk in the background, so a get
        // right after a put already sees the new value.
        getPrefs(context).edit().putString(key, value).apply();
    }


    public static void putInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defaultValue) {
        return getPrefs(context).getInt(key, defaultValue);
    }

    public static void putBoolean(Context context, String key, boolean b) {
        getPrefs(context).edit().putBoolean(key, b).apply();
    }

    public static boolean getBoolean(Context context, String key) {
        // A key that was never stored reads as false.
        return getBoolean(context, key, false);
    }

    public static boolean getBoolean(Context context, String key, boolean b) {
        return getPrefs(context).getBoolean(key, b);
    }

}
