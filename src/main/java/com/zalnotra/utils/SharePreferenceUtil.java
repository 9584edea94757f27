package com.zalnotra.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The classroom's settings, kept in the app's SharedPreferences (file "tk_config").
 */
public class SharePreferenceUtil {

    private static final String FILE_NAME = "tk_config";
    private static final String LIVE_ROOM_SIGN_IN = "liveRoomSignIn";
    private static final String LIVE_ROOM_WEB_FORM_VERSION = "liveRoomWebFormVersion";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return sp(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        sp(context).edit().putBoolean(key, value).apply();
    }

    public static String getString(Context context, String key, String defValue) {
        return sp(context).getString(key, defValue);
    }

    public static void putString(Context context, String key, String value) {
        sp(context).edit().putString(key, value).apply();
    }

    /** Whether the user has signed in to the live room's current sign-in. */
    public static boolean isLiveRoomSignInInfo(Context context) {
        return getBoolean(context, LIVE_ROOM_SIGN_IN, false);
    }

    public static void saveLiveRoomSignInInfo(Context context, boolean signedIn) {
        putBoolean(context, LIVE_ROOM_SIGN_IN, signedIn);
    }

    /** The web form version the server gave last. */
    public static void saveLiveRoomWebFormVersion(Context context, String version) {
        putString(context, LIVE_ROOM_WEB_FORM_VERSION, version);
    }
}
