// Stand-in for the IM cloud SDK's message listener (its service can't be reached here): never called.
package com.tencent.imsdk.v2;

public abstract class V2TIMAdvancedMsgListener {
    public void onRecvNewMessage(V2TIMMessage msg) {
    }
}
