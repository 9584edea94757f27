/*
 * Decides how a user's go-on-stage button should look from how many video slots are left. Both
 * methods count publishers with role 0 or 1, subtract the remaining entries of
 * RoomSession.publishState from RoomInfo's getMaxVideo, and only ever return true for a role 2
 * user.
 */
package com.zalnotra.utils;

import org.apache.commons.lang3.StringUtils;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.velmeren.room.entity.RoomUser;

public class MaxVideoUtil {
    /**
     * 当教室达到上麦的上限值后，上麦按钮显示成为语音上麦
     *
     * @param mSelf
     * @return
     */
    public static boolean isOnlyShowMainCamer(RoomUser mSelf) {
        RoomSession.getInstance().getUserPublishStateList();
        int num = 0;
        for (int i = 0; i < RoomSession.publishState.size(); i++) {
            if (RoomSession.publishState.get(i).getRole() == 0
                    || RoomSession.publishState.get(i).getRole() == 1)
                num++;
        }


        // True when one slot or fewer remains and the user has non-empty tk_maincamera and
        // tk_vicecamera properties. With a max of 6 and 7 publishers, 2 of them role 0 or 1, 6 - 5
        // = 1 slot remains, so it is true.
        return mSelf != null
                && mSelf.getProperties() != null
                && mSelf.getProperties().containsKey("tk_maincamera")
                && mSelf.getProperties().get("tk_maincamera") != null
                && !StringUtils.isEmpty((String) mSelf.getProperties().get("tk_maincamera"))
                && mSelf.getProperties().containsKey("tk_vicecamera")
                && mSelf.getProperties().get("tk_vicecamera") != null
                && !StringUtils.isEmpty((String) mSelf.getProperties().get("tk_vicecamera"))
                && RoomInfo.getInstance().getMaxVideo()
                - (RoomSession.publishState.size() - num) <= 1
                && mSelf.getRole() == 2;
    }

    /**
     * 学生端达到上麦上限，上麦按钮会被禁用
     *
     * @param mSelf
     * @return
     */
    public static boolean isAchieveMaxVideo(RoomUser mSelf) {
        RoomSession.getInstance().getUserPublishStateList();
        int num = 0;
        for (int i = 0; i < RoomSession.publishState.size(); i++) {
            if (RoomSession.publishState.get(i).getRole() == 0
                    || RoomSession.publishState.get(i).getRole() == 1)
                num++;
        }

        // Same slot count as above, but true only when no slot remains; mSelf must not be null.
        return RoomInfo.getInstance().getMaxVideo()
                - (RoomSession.publishState.size() - num) <= 0
                && mSelf.getRole() == 2;
    }
}
