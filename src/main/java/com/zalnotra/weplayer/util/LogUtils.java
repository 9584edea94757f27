package com.zalnotra.weplayer.util;

import android.util.Log;

/**
 * 播放器日志
 */
public class LogUtils {

    private static final String TAG = "WePlayer";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void v(String msg) {
        Log.v(TAG, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
