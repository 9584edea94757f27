// Stand-in for a device-vendor push SDK (not available here): no SDK, so no version to report.
package com.meizu.cloud.pushsdk;

public class PushManager {
    private PushManager() {
    }

    public static String getSdkVersion() {
        return "";
    }
}
