package com.zalnotra.room;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.tools.TxVideoViewCatchUtils;
import com.zalnotra.ui.holder.VideoItemToMany;

import org.tkwebrtc.RendererCommon;

/**
 * 播放用户的音视频：旁路直播教室（类型 8）走直播播放器，其它教室走 SDK
 */
public class RoomMediaManager {

    private static volatile RoomMediaManager mInstance = null;

    private RoomMediaManager() {
    }

    public static RoomMediaManager getInstance() {
        if (mInstance == null) {
            synchronized (RoomMediaManager.class) {
                if (mInstance == null) {
                    mInstance = new RoomMediaManager();
                }
            }
        }
        return mInstance;
    }

    public boolean initTxVideo() {
        return RoomInfo.getInstance().getRoomType() == 8;
    }

    public void playVideo(String peerId, VideoItemToMany item, RendererCommon.ScalingType scalingType) {
        if (initTxVideo()) {
            TxVideoViewCatchUtils.getmInstance().onPlayVideo(item.parent.getContext(), item, peerId);
        } else {
            TKRoomManager.getInstance().playVideo(peerId, item.sf_video, scalingType);
        }
    }

    public void playVideo(String peerId, VideoItemToMany item, RendererCommon.ScalingType scalingType, String cameraId) {
        if (initTxVideo()) {
            TxVideoViewCatchUtils.getmInstance().onPlayVideo(item.parent.getContext(), item, peerId);
        } else {
            TKRoomManager.getInstance().playVideo(peerId, item.sf_video, scalingType, cameraId);
        }
    }

    public void unPlayVideo(String peerId) {
        if (initTxVideo()) {
            TxVideoViewCatchUtils.getmInstance().onCloseVideo(peerId);
        } else {
            TKRoomManager.getInstance().unPlayVideo(peerId);
        }
    }

    public void onPauseVideo(String peerId) {
        if (initTxVideo()) {
            TxVideoViewCatchUtils.getmInstance().onPauseVideo(peerId);
        } else {
            TKRoomManager.getInstance().unPlayVideo(peerId);
        }
    }

    public void onResumeLiveVideo(VideoItemToMany item) {
        TxVideoViewCatchUtils.getmInstance().onResumeLiveVideo(item.peerid);
    }

    public void playAudio(String peerId) {
        if (initTxVideo()) {
            TxVideoViewCatchUtils.getmInstance().onPlayAudio(peerId);
        } else {
            TKRoomManager.getInstance().playAudio(peerId);
        }
    }

    public void unPlayAudio(String peerId) {
        if (initTxVideo()) {
            TxVideoViewCatchUtils.getmInstance().onCloseAudio(peerId);
        } else {
            TKRoomManager.getInstance().unPlayAudio(peerId);
        }
    }
}
