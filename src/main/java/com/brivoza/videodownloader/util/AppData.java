package com.brivoza.videodownloader.util;

import android.content.Context;

/**
 * Small string settings kept in SharedPreferences.
 */
public class AppData {
    private static final String PREFS_NAME = "app_data";

    public static void saveData(Context context, String key, String value) {
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().putString(key, value).apply();
    }

    /**
     * Returns "" for a key that was never saved.
     */
    public static String getData(Context context, String key) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, "");
    }
}
