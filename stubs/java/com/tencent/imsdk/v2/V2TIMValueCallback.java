// Stand-in for the IM cloud SDK's value callback (its service can't be reached here).
package com.tencent.imsdk.v2;

public interface V2TIMValueCallback<T> {
    void onSuccess(T t);

    void onError(int code, String desc);
}
