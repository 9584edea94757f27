// Stand-in for the share SDK's platform keys (its service and the apps can't be had here): keeps nothing.
package com.umeng.socialize;

public class PlatformConfig {
    private PlatformConfig() {
    }

    public static void setWeixin(String appId, String appSecret) {
    }
}
