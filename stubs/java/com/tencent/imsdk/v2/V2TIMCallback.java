// Stand-in for the IM cloud SDK's result callback (its service can't be reached here).
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
