// Stand-in for the IM cloud SDK's group info (its service can't be reached here): holds the custom info it is given.
package com.tencent.imsdk.v2;

import java.util.Map;

public class V2TIMGroupInfo {
    private final Map<String, byte[]> customInfo;

    V2TIMGroupInfo(Map<String, byte[]> customInfo) {
        this.customInfo = customInfo;
    }

    public Map<String, byte[]> getCustomInfo() {
        return customInfo;
    }
}
