// Stand-in for the IM cloud SDK (its service can't be reached here): group queries report an error.
package com.tencent.imsdk.v2;

import java.util.List;

public class V2TIMGroupManager {

    V2TIMGroupManager() {
    }

    public void getGroupsInfo(List<String> groupIDList, V2TIMValueCallback<List<V2TIMGroupInfoResult>> callback) {
        if (callback != null) {
            callback.onError(V2TIMManager.ERR_NO_SERVICE, V2TIMManager.NO_SERVICE);
        }
    }

    public void getGroupOnlineMemberCount(String groupID, V2TIMValueCallback<Integer> callback) {
        if (callback != null) {
            callback.onError(V2TIMManager.ERR_NO_SERVICE, V2TIMManager.NO_SERVICE);
        }
    }
}
