package com.velmeren.room;

import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.PlayingInfo;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.signaling.RoomListener;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.VideoSink;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private boolean isRoomPlayBack;
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private final Map<String, Boolean> mVideoMuteState;
    private final Map<String, Boolean> mAudioMuteState;
    //媒体引擎实例
    private TKMediaEngine mMediaEngine;
    private RoomUser myself;
    private boolean mTkAutoCloseCamera;
    //房间当前状态
    private volatile int mStatus;
    //默认远端流类型，大小流流模式下有效
    private TK_VIDEO_STREAM_TYPE mRemoteDefaultVideoStreamType;


    int playVideo(String peerId, Object view, RendererCommon.ScalingType mode, String cameraId) {
        if (peerId == null || !(view instanceof VideoSink)) {
            XLog.i("TheVideoRenderState [PlayVideo] <failed> user-id: " + peerId + ",device-id: " + cameraId + " mode= " + mode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheVideoRenderState [PlayVideo]" + " user-id: " + peerId + ",device-id: " + cameraId + " ,view-id: " + view.toString() + " mode= " + mode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(peerId)) {
            // 如果id为空字符串，则为播放本地
            peerId = myself.getPeerId();
        }
        RoomUser user = getUser(peerId);
        String conn = peerId;
        if (!TextUtils.isEmpty(cameraId)) {
            conn = peerId + ":" + cameraId;
        }

        if (TextUtils.isEmpty(conn) || (myself.getPeerId().equals(conn) && !isRoomPlayBack)) {
            // 如果是自己，则播放本地视频
            conn = myself.getPeerId();
            if (mMediaEngine != null && (myself.isHasVideo() || myself.isHasAudio())) {
                mMediaEngine.startLocalMedia();
            }
            getAudioVideoPermission();
        } else if (!getEnableAutoSubscribeAv()) {

            StreamInfo streamInfo = mStreamIdToConnectionId.get(conn);
            if (streamInfo == null) {
                XLog.i("TheVideoRenderState [PlayVideo]<failed> extension-id: " + conn + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                return 7;
            }

            streamInfo.setEnableMuteVideo(false);
            subscribeFromPeer(streamInfo);
        }

        // 判断是否需要播放流类型
        if (mRemoteDefaultVideoStreamType == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL
                && mStreamIdToConnectionId.containsKey(conn + ":tksmall")) {
            conn = conn + ":tksmall";
        }

        //播放选择
        StreamInfo streamInfo = mStreamIdToConnectionId.get(conn);

        if (streamInfo != null && !"".equals(conn) && (isRoomPlayBack || !conn.equals(myself.getPeerId()))) {
            muteStream(streamInfo, false, streamInfo.isEnableMuteAudio());
        }
        if (user != null && streamInfo != null) {
            String realTag = conn.replace(":tksmall", "");
            user.putState(realTag, conn.endsWith(":tksmall"), streamInfo.isEnableMuteVideo(), streamInfo.isEnableMuteAudio());
        }
        if (mMediaEngine != null) {
            mMediaEngine.attachRendererToPeer(view, conn, mode, 0);
        }
        // 更新播放信息
        getPlayingInfo(conn).setEnableMuteVideo(false);
        getPlayStateMap(conn, PlayType.VIDEO).setPlayVideo(true);
        getPlayStateMap(conn, PlayType.VIDEO).setRenderer(view);
        getPlayStateMap(conn, PlayType.VIDEO).setCameraId(cameraId);
        getPlayStateMap(conn, PlayType.VIDEO).setMode(mode);
        return 0;
    }


    void unSubscribeFromPeer(String connectionId) {
        if (getEnableAutoSubscribeAv()) {
            return;
        }
        PlayingInfo playingInfo = getPlayingInfo(connectionId);
        boolean enableMuteAudio = false;
        boolean enableMuteVideo = false;
        if (playingInfo != null) {
            enableMuteAudio = !playingInfo.isEnableMuteAudio();
            enableMuteVideo = !playingInfo.isEnableMuteVideo();
        }

        if (!enableMuteAudio && !enableMuteVideo && mStreamIdToConnectionId.containsKey(connectionId)) {
            unSubscribeFromPeer(mStreamIdToConnectionId.get(connectionId).toJson());
        }
    }

    int unPlayVideo(String peerId) {
        XLog.i("TheVideoRenderState [UnPlayVideo] user-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> mStatus:" + mStatus + " user-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> user-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = myself.getPeerId();
        }
        //停止大包、大流的播放
        RoomUser user = getUser(peerId);
        if (user != null) {
            user.removeState(peerId);
            user.clearVideoPublished();
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(peerId);
        if (streamInfo != null && !"".equals(peerId) && (isRoomPlayBack || !peerId.equals(myself.getPeerId()))) {
            muteStream(streamInfo, true, streamInfo.isEnableMuteAudio());
        }
        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
            if (streamInfo == null) {
                if (mTkAutoCloseCamera &&
                        peerId.equals(myself.getPeerId()) && !isRoomPlayBack) {
                    if (peerId.endsWith(":tksmall")) {
                        mMediaEngine.stopLocalSmallMedia();
                    } else {
                        mMediaEngine.stopLocalMedia();
                    }
                }
            }
        }
        if (!peerId.equals(myself.getPeerId())) {
            unSubscribeFromPeer(peerId);
        }
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayStateMap(peerId, PlayType.VIDEO).setPlayVideo(false);
        return 0;
    }

    int unPlayVideo(String peerId, String cameraId) {
        XLog.i("TheVideoRenderState [UnPlayVideo] user-id: " + peerId + ",device-id: " + cameraId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> mStatus:" + mStatus + "  user-id: " + peerId + ",device-id: " + cameraId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> user-id: " + peerId + ",device-id: " + cameraId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = myself.getPeerId();
        }
        String conn = peerId;
        RoomUser user = getUser(peerId);
        if (!TextUtils.isEmpty(cameraId)) {
            conn = peerId + ":" + cameraId;
        }
        //停止大包、大流的播放
        if (user != null) {
            user.removeState(conn);
            user.clearVideoPublished();
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(conn);
        if (streamInfo != null && !"".equals(conn) && (isRoomPlayBack || !conn.equals(myself.getPeerId()))) {
            muteStream(streamInfo, true, streamInfo.isEnableMuteAudio());
        }
        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(conn);
            if (streamInfo == null) {
                if (mTkAutoCloseCamera &&
                        conn.equals(myself.getPeerId()) && !isRoomPlayBack) {
                    if (conn.endsWith(":tksmall")) {
                        mMediaEngine.stopLocalSmallMedia();
                    } else {
                        mMediaEngine.stopLocalMedia();
                    }
                }
            }
        }
        if (!conn.equals(myself.getPeerId())) {
            unSubscribeFromPeer(conn);
        }
        getPlayingInfo(conn).setEnableMuteVideo(true);
        getPlayStateMap(conn, PlayType.VIDEO).setPlayVideo(false);
        getPlayStateMap(conn, PlayType.VIDEO).setRenderer(null);
        return 0;
    }

    /**
     * 本地重新渲染
     */
    int rePlayVideo(String peerId, Object view, RendererCommon.ScalingType mode) {
        XLog.i("rePlayVideo peerId = " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = myself.getPeerId();
        }
        RoomUser user = getUser(peerId);
        if (user != null) {
            user.removeState(peerId);
            user.clearVideoPublished();
        }
        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
            if (mTkAutoCloseCamera &&
                    peerId.equals(myself.getPeerId()) && !isRoomPlayBack) {
                if (peerId.endsWith(":tksmall")) {
                    mMediaEngine.stopLocalSmallMedia();
                } else {
                    mMediaEngine.stopLocalMedia();
                }
            }
        }
        playVideo(peerId, view, mode);
        return 0;
    }

    //region Media Part

    int playMedia(String peerId, Object view) {
        if (mStatus != 6) {
            XLog.i("TheMediaRenderState [PlayMedia]<failed>  extension-id: " + peerId + " mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId) || !(view instanceof VideoSink)) {
            XLog.i("TheMediaRenderState [PlayMedia]<failed>  extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheMediaRenderState [PlayMedia]" + " extension-id: " + peerId + ", view-id: " + view.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String tag = peerId + ":media";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(tag);
        if (streamInfo == null) {
            XLog.i("TheMediaRenderState [PlayMedia]<failed> extension-id: " + tag + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }
        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);
        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, false, false);

        mMediaEngine.attachRendererToPeer(view, tag, RendererCommon.ScalingType.SCALE_ASPECT_FIT, 103);
        // 更新播放信息
        getPlayingInfo(tag).setEnableMuteVideo(false);
        getPlayingInfo(tag).setEnableMuteAudio(false);
        getPlayStateMap(tag, PlayType.MEDIA).setRenderer(view);
        return 0;
    }
    //endregion

    int playScreen(String peerId, Object view) {
        return playScreen(peerId, view, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    int playScreen(String peerId, Object view, RendererCommon.ScalingType mode) {
        if (mStatus != 6) {
            XLog.i("TheScreenRenderState [PlayScreen]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId) || !(view instanceof VideoSink)) {
            XLog.i("TheScreenRenderState [PlayScreen]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheScreenRenderState [PlayScreen]" + " extension-id: " + peerId + ", view-id: " + view.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String tag = peerId + ":screen";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(tag);
        if (streamInfo == null) {
            XLog.i("TheScreenRenderState [PlayScrenn]<failed> extension-id: " + tag + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }
        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);

        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, false, false);
        mMediaEngine.attachRendererToPeer(view, tag, mode, 102);
        // 更新播放信息
        getPlayingInfo(tag).setEnableMuteVideo(false);
        getPlayingInfo(tag).setEnableMuteAudio(false);
        getPlayStateMap(tag, PlayType.SCREEN).setRenderer(view);
        return 0;
    }

    int playFile(String peerId, Object view) {
        if (mStatus != 6) {
            XLog.i("TheFileRenderState [PlayFile]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId) || !(view instanceof VideoSink)) {
            XLog.i("TheFileRenderState [PlayFile]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheFileRenderState [PlayFile]" + " extension-id: " + peerId + ", view-id: " + view.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String tag = peerId + ":file";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(tag);
        if (streamInfo == null) {
            XLog.i("TheFileRenderState [PlayFile]<failed> extension-id: " + tag + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }
        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);

        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, false, false);

        mMediaEngine.attachRendererToPeer(view, tag, RendererCommon.ScalingType.SCALE_ASPECT_FIT, 101);
        // 更新播放信息
        getPlayingInfo(tag).setEnableMuteVideo(false);
        getPlayingInfo(tag).setEnableMuteAudio(false);
        getPlayStateMap(tag, PlayType.FILE).setRenderer(view);
        return 0;
    }


    int unPlayScreen(String peerId) {
        XLog.i("TheScreenRenderState [UnplayScreen] extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            XLog.i("TheScreenRenderState [UnplayScreen]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheScreenRenderState [UnplayScreen]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        peerId = peerId + ":screen";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(peerId);
        if (streamInfo != null) {
            unSubscribeFromPeer(streamInfo.toJson());
            //更新流
            muteStream(streamInfo, true, true);
        }

        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
        }
        // 更新播放信息
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayingInfo(peerId).setEnableMuteAudio(true);
        deletePlayStateMap(peerId);
        return 0;
    }

    int unPlayFile(String peerId) {
        XLog.i("TheFileRenderState [UnPlayFile] extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            XLog.i("TheFileRenderState [UnPlayFile]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheFileRenderState [UnPlayFile]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        peerId = peerId + ":file";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(peerId);
        if (streamInfo != null) {
            unSubscribeFromPeer(streamInfo.toJson());
            //更新流
            muteStream(streamInfo, true, true);
        }

        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
        }
        // 更新播放信息
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayingInfo(peerId).setEnableMuteAudio(true);
        deletePlayStateMap(peerId);
        return 0;
    }

    int unPlayMedia(String peerId) {
        XLog.i("TheMediaRenderState [UnPlayMedia] extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            XLog.i("TheMediaRenderState [UnPlayMedia]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (peerId == null || peerId.isEmpty()) {
            XLog.i("TheMediaRenderState [UnPlayMedia]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        peerId = peerId + ":media";
        StreamInfo streamInfo = mCompletedStream.get(peerId);
        if (streamInfo != null) {
            unSubscribeFromPeer(streamInfo.toJson());
            muteStream(streamInfo, true, true);
        }

        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
        }
        // 更新播放信息
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayingInfo(peerId).setEnableMuteAudio(true);
        deletePlayStateMap(peerId);
        return 0;
    }

    private void muteStream(StreamInfo streamInfo, boolean video, boolean audio) {
        if (streamInfo != null) {
            XLog.i("TheDownStreamState [Subscribe] [UpdateStream] extension-id: " + streamInfo.getExtensionId()
                            + ", stream-id: " + streamInfo.getStreamId() + ",  muteVideo = " + video + " muteAudio = " + audio,
                    "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            streamInfo.setEnableMuteAudio(audio);
            streamInfo.setEnableMuteVideo(video);
            if (mStreamIdToConnectionId.containsKey(streamInfo.getExtensionId())) {
                mVideoMuteState.put(streamInfo.getExtensionId(), video);
                mAudioMuteState.put(streamInfo.getExtensionId(), audio);
                JSONObject streamObj = new JSONObject();
                JSONObject msgObj = new JSONObject();
                JSONObject configObj = new JSONObject();
                JSONObject muteStreamObj = new JSONObject();
                try {
                    msgObj.put("streamId", streamInfo.getStreamId());
                    streamObj.put("type", "updatestream");
                    muteStreamObj.put("video", video);
                    muteStreamObj.put("audio", audio);
                    configObj.put("muteStream", muteStreamObj);
                    streamObj.put("config", configObj);
                    msgObj.put("msg", streamObj);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
                sendSignalMessage("signaling_message", null, msgObj);
            }
        }
    }
}
