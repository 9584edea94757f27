package com.talmeno.utils;

import android.util.Log;

import thirdpatry.elvishew.xlog.XLog;

/**
 * Classroom log. i/d go to the Android log while logging is enabled; uploadLog lines always go
 * through XLog to its printers (log file, remote printer).
 */
public class TKLog {

    private static final String TAG = "TKLog";
    private static boolean enabled = false;

    public static void enableLog(boolean enable) {
        enabled = enable;
    }

    public static void i(String msg) {
        i(TAG, msg);
    }

    public static void i(String tag, String msg) {
        if (enabled) {
            Log.i(tag, String.valueOf(msg));
        }
    }

    public static void d(String msg) {
        d(TAG, msg);
    }

    public static void d(String tag, String msg) {
        if (enabled) {
            Log.d(tag, String.valueOf(msg));
        }
    }

    public static void uploadLog(String msg) {
        XLog.i(msg, TAG, 0);
    }

    /** A line about leaving the room, logged at warning level so it stands out in the file. */
    public static void uploadLogWithLeaveRoom(String msg) {
        XLog.w(msg, TAG, 0);
    }
}
