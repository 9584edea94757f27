// Stand-in for a device-vendor push SDK's logger (not available here): writes to the Android log.
package com.meizu.cloud.pushsdk.f;

import android.util.Log;

public class a {
    private a() {
    }

    public static void a(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void b(String tag, String msg) {
        Log.e(tag, msg);
    }
}
