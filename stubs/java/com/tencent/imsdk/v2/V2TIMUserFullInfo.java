// Stand-in for the IM cloud SDK's user profile (its service can't be reached here): never produced.
package com.tencent.imsdk.v2;

public class V2TIMUserFullInfo {
    private V2TIMUserFullInfo() {
    }
}
