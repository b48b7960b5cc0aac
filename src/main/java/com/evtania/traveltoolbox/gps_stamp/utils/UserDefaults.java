/*
 * Wraps one private shared-preferences file, so that AppManager and CameraLoader can store
 * settings under a key and read them with a default; each call looks the file up by name from the
 * given context.
 */
package com.evtania.traveltoolbox.gps_stamp.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Reads and writes of the GPS stamp camera's shared preferences; each read gives the default
 * until a value is stored under its key.
 */
public class UserDefaults {
    private static final String PREFS_NAME = "gps_stamp_defaults";

    private static SharedPreferences prefs(Context context) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static float getFloat(Context context, String key, float defValue) {
        return prefs(context).getFloat(key, defValue);
    }

    public static int getInt(Context context, String key, int defValue) {
        return prefs(context).getInt(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        // apply() updates memory at once and writes to disk in the background, so a read right
        // after sees the new value, but a failed disk write is not reported; each put commits its
        // own edit.
        prefs(context).edit().putBoolean(key, value).apply();
    }

    public static void putFloat(Context context, String key, float value) {
        prefs(context).edit().putFloat(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        prefs(context).edit().putInt(key, value).apply();
    }

    public static void putString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }
}
