// Stand-in for a device-vendor workaround library (not available here): changes nothing.
package com.llew.huawei.verifier;

import android.app.Application;

public class LoadedApkHuaWei {
    private LoadedApkHuaWei() {
    }

    public static void hookHuaWeiVerifier(Application application) {
    }
}
