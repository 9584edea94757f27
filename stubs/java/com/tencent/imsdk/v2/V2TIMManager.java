// Stand-in for the IM cloud SDK (its service can't be reached here): never logs in; calls that need the service report an error.
package com.tencent.imsdk.v2;

import android.content.Context;

public class V2TIMManager {
    /** The callers read 1 as logged in; this stand-in never is. */
    private static final int NOT_LOGGED_IN = 0;
    static final int ERR_NO_SERVICE = -1;
    static final String NO_SERVICE = "IM service not available here";

    private static final V2TIMManager INSTANCE = new V2TIMManager();
    private static final V2TIMMessageManager MESSAGE_MANAGER = new V2TIMMessageManager();
    private static final V2TIMGroupManager GROUP_MANAGER = new V2TIMGroupManager();

    private V2TIMManager() {
    }

    public static V2TIMManager getInstance() {
        return INSTANCE;
    }

    public static V2TIMMessageManager getMessageManager() {
        return MESSAGE_MANAGER;
    }

    public static V2TIMGroupManager getGroupManager() {
        return GROUP_MANAGER;
    }

    /** There is no connection to report on, so the listener is never called. */
    public boolean initSDK(Context context, int sdkAppID, V2TIMSDKConfig config, V2TIMSDKListener listener) {
        return false;
    }

    public void unInitSDK() {
    }

    public void login(String userID, String userSig, V2TIMCallback callback) {
        if (callback != null) {
            callback.onError(ERR_NO_SERVICE, NO_SERVICE);
        }
    }

    public void logout(V2TIMCallback callback) {
        if (callback != null) {
            callback.onSuccess();
        }
    }

    public int getLoginStatus() {
        return NOT_LOGGED_IN;
    }

    public void joinGroup(String groupID, String message, V2TIMCallback callback) {
        if (callback != null) {
            callback.onError(ERR_NO_SERVICE, NO_SERVICE);
        }
    }
}
