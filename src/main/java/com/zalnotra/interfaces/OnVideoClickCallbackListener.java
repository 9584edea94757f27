/*
 * Callbacks a video view sends to its host for audio and video clicks, single and full resets,
 * sending a gift to chosen users or to everyone, and switching or zooming a video by its shared
 * id.
 */
package com.zalnotra.interfaces;

import com.zalnotra.entity.Trophy;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

@SuppressWarnings("unused")
public interface OnVideoClickCallbackListener {
    void onAudioClick();                            // 音频点击回调

    void onVideoClick();                            // 视频点击回调

    void onSingleResetClick();                      // 单个重置

    void onAllResetClick();                         // 所有重置

    // 单个复位（同 onSingleResetClick）
    default void onFuweClick() {
        onSingleResetClick();
    }

    // 所有复位（同 onAllResetClick）
    default void onAllFuweClick() {
        onAllResetClick();
    }

    // 发送礼物
    void onSendGift(int userId, Trophy trophy, HashMap<String, RoomUser> giftUserMap, boolean isAllUser);

    // 视频点击切换
    void onVideoChange(String sharedId);

    // 视频放大
    void onVideoZoomChange(String sharedId);
}
