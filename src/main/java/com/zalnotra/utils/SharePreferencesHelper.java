package com.zalnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences access: the calls without a file name use the file "share_data".
 */
public class SharePreferencesHelper {

    private static final String FILE_NAME = "share_data";

    private static SharedPreferences sp(Context context, String fileName) {
        return context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public static void put(Context context, String key, boolean value) {
        sp(context, FILE_NAME).edit().putBoolean(key, value).apply();
    }

    public static boolean get(Context context, String key, boolean defValue) {
        return sp(context, FILE_NAME).getBoolean(key, defValue);
    }

    public static void putInt(Context context, String key, int value) {
        putInt(context, FILE_NAME, key, value);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getInt(context, FILE_NAME, key, defValue);
    }

    public static void putInt(Context context, String fileName, String key, int value) {
        sp(context, fileName).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String fileName, String key, int defValue) {
        return sp(context, fileName).getInt(key, defValue);
    }

    public static void putString(Context context, String fileName, String key, String value) {
        sp(context, fileName).edit().putString(key, value).apply();
    }

    public static String getString(Context context, String fileName, String key, String defValue) {
        return sp(context, fileName).getString(key, defValue);
    }

    public static boolean contains(Context context, String key) {
        return sp(context, FILE_NAME).contains(key);
    }

    /** Empties the file "share_data". */
    public static void clear(Context context) {
        sp(context, FILE_NAME).edit().clear().apply();
    }
}
