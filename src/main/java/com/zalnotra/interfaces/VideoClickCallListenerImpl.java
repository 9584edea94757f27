/*
 * Gives every video callback an empty body, so a subclass overrides only the events it cares about
 * and the rest are ignored.
 */
package com.zalnotra.interfaces;

import com.zalnotra.entity.Trophy;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

public class VideoClickCallListenerImpl implements OnVideoClickCallbackListener {

    @Override
    public void onAudioClick() {   // 音频点击回调

    }

    public void setUserId(int userId) {

    }

    @Override
    public void onVideoClick() {  // 视频点击回调

    }

    @Override
    public void onSingleResetClick() {  // 单个重置

    }

    @Override
    public void onAllResetClick() { // 所有重置

    }

    /**
     * Unless overridden, the gift, the target user map and the all-users flag are all ignored.
     */
    @Override
    public void onSendGift(int userId, Trophy trophy, HashMap<String, RoomUser> giftUserMap, boolean isAllUser) {
        // 发送礼物

    }

    @Override
    public void onVideoChange(String clickSharedId) {  // 视频点击切换
    }

    @Override
    public void onVideoZoomChange(String sharedId) {

    }
}
