// Stand-in for the IM cloud SDK's settings (its service can't be reached here): there is no SDK log to set.
package com.tencent.imsdk.v2;

public class V2TIMSDKConfig {
    public static final int V2TIM_LOG_DEBUG = 1;

    public void setLogLevel(int logLevel) {
    }
}
