package com.velmeren.room;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.utils.DeviceUtils;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements  TKMediaEngine.Observer ,RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private Context mApplicationContext;
    private TKMediaEngine mMediaEngine;
    private volatile int mStatus;
    private volatile int mMediaStatus;

    private final Map<String, String> mPublishStreamConnectionToStreamId;//发布的流缓存rtc返回的streamId

    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private final Map<String, String> mPublishStream;

    private final Map<String, StreamInfo> mCompletedStream;
    private RoomUser myself;
    private TKRoomManagerObserver mRoomManagerObserver;
    private int mConnectTime; // 连接计数器
    private int mPublishCount; // 发流错误计数器
    private Map<String, Object> mAttributes;
    private String mRecordFilePath;
    private int mRoomType;

    private int bitrate;
    private int stereo;
    private int sampleRate;
    private int mVideoCodecType;
    private int mRoomVideoFps;

    static int version = TKRoomManager.version;
    private int mScreenHeight;

    private int mPublishTime;
    private int mSmallPublishTime;
    private volatile String cacheChangeUserPropertyPublishStateToId;
    private int mAudioOnlyRoomType;

    private boolean isRoomPlayBack;
    private int mTkVideoCodec;

    private boolean callConnectionSocket;
    private boolean mTkAutoCloseCamera;
    private final Map<String, CountDownLatch> mVideoStreamLatchMap;
    private Map<String, SignalConnection> mSignalMap;

    private int publishStream(String connectionId, String action) {

        if (mStatus != 6) {
            return 2;
        }

        if (mPublishStream.containsKey(connectionId)) {
            return 6;
        }

        mPublishStream.put(connectionId, action);

        if (TextUtils.isEmpty(action)) {
            action = "video";
        }

        JSONObject jsonPublish = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();

        try {

            if (mTkVideoCodec != -1){
                jsonPublish.put("vcodec", mTkVideoCodec);
            }else if ("screen".equals(action)) {
                //分享屏幕时高度不小于720则使用编码2 否则跟随房间配置
                jsonPublish.put("vcodec", mScreenHeight >= 720 ? 2 : mVideoCodecType);
            }else {
                jsonPublish.put("vcodec", getRoomVideoH() >= 720 ? 2 : mVideoCodecType);
            }

            if (connectionId.endsWith(":tksmall")){
                jsonPublish.put("norecord",true);
            }else {
                jsonPublish.put("norecord",false);
            }

            jsonPublish.put("state", "ms");
            jsonPublish.put("data", false);
            jsonPublish.put("audio", true);
            jsonPublish.put("video", myself.isHasVideo());

            if ("screen".equals(action)) {
                jsonPublish.put("screen", true);
            }

            jsonPublish.put("minVideoBW", 0);
            jsonPublish.put("extensionId", connectionId);
            if (connectionId.endsWith(":tksmall")){
                jsonPublish.put("minversion",version);
            }
            jsonAttributes.put("type", action);

            for (String key : mAttributes.keySet()) {

                jsonAttributes.put(key, mAttributes.get(key));
            }

            // 屏幕共享时按共享尺寸计算帧率
            int videoFps = mRoomVideoFps;
            if ("screen".equals(action)) {
                int[] wh = DeviceUtils.getShareScreenSize(mApplicationContext);
                int width = wh[0];
                int height = wh[1];
                videoFps = getMaxFpsByResolution(width, height);

                jsonAttributes.put("videowidth", width);
                jsonAttributes.put("videoheight", height);
            }

            jsonAttributes.put("videofps", videoFps);

            //设置音频采样率 立体声 音频码率
            jsonAttributes.put("audiosamplerate", sampleRate);
            jsonAttributes.put("audiobitrate", bitrate);
            jsonAttributes.put("audiostereo", stereo);
            // 发布状态变更的接收者
            if (!TextUtils.isEmpty(cacheChangeUserPropertyPublishStateToId)){
                jsonAttributes.put("toID",cacheChangeUserPropertyPublishStateToId);
            }

            jsonPublish.put("attributes", jsonAttributes);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        XLog.i("publishStream =" + jsonPublish.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        // 发布小流时通知其他人已开启双流
        if (connectionId.endsWith(":tksmall")){
            action += ":tksmall";
            changeUserProperty(myself.getPeerId(),"__allExceptSender","tk_enabledualstream",1);
        }

        sendSignalMessage("publish", action, jsonPublish, null);
        return 0;
    }


    private void ackPublishVideo(Object[] arguments) {

        int errorCode = (int) arguments[0];

        XLog.i("publish_Ack errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {

            XLog.i((String) arguments[1],"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            if (errorCode == 2) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onError(33, "Room video has reached the upper limit.");
                        }
                    }
                });

                // 修改发布状态
                changeUserPublish(myself.getPeerId(), 0, "__all");
                mPublishStream.remove(myself.getPeerId());

                return;
            }

            mPublishCount += 1;

            final String finalConnectionId = myself.getPeerId();

            // 取消发布
            unpublishStream(myself.getPeerId(),"video");
            mPublishStream.remove(myself.getPeerId());

            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.schedule(new Runnable() {
                @Override
                public void run() {

                    // 未被取消发布
                    if (myself.getPublishState() > 0) {

                        publishStream(myself.getPeerId(), "video");

                        if (mPublishTime == 4){
                            checkProxy();
                        }

                        // 继续纠正发布状态
                        checkDevice(myself.getPublishState());

                        XLog.i("roomManagerObserver.onError publishFailed  ret=31","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRoomManagerObserver != null) {

                                    mRoomManagerObserver.onError(31, "connectionId = " + finalConnectionId);
                                    XLog.i("roomManagerObserver.onError publishFailed  ret=31","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                                }
                            }
                        });
                    }

                }
            }, mPublishTime * 1000L, TimeUnit.MILLISECONDS);

            if (mPublishTime < 8) {
                mPublishTime *= 2;
            }

            // 修改摄像头与麦克风状态
            changeUserPublish(myself.getPeerId(), 0,"__all");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onInfo(1503, "sdk change publishstate");
                    }
                }
            });

            return;
        }

        mPublishCount = 0;

        String streamId = (((long) arguments[1]) + "");
        String finalStreamId = streamId;

        mPublishStreamConnectionToStreamId.put(myself.getPeerId(), streamId);

        if (mMediaEngine != null && TextUtils.isEmpty(mRecordFilePath) && (myself.isHasVideo() || myself.isHasAudio())) {
            // 发布大流成功才能打开本地摄像头与麦克风
            mMediaEngine.startLocalMedia();
        }

        if (!TextUtils.isEmpty(myself.getPeerId()) && mMediaEngine != null) {

            mMediaEngine.generateOffer(myself.getPeerId(), true, myself.isHasAudio(), mAudioOnlyRoomType == 1 ? false : myself.isHasVideo());
            XLog.i("ackPublishVideo PeerId = " + myself.getPeerId() +"streamId: "+finalStreamId,"TKRoomManagerImpl" ,Thread.currentThread().getStackTrace()[2].getLineNumber());

            CountDownLatch countDownLatch = new CountDownLatch(1);
            mVideoStreamLatchMap.put(myself.getPeerId(),countDownLatch);
            getPlayStateMap(myself.getPeerId(), PlayType.VIDEO).setPublishVideo(true);
        }
    }

    /***
     * 发布小流
     * */
    private void ackPublishSmallVideo(Object[] arguments) {

        int errorCode = (int) arguments[0];

        XLog.i("publishSmall_Ack errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            XLog.i((String) arguments[1],"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            if (errorCode == 2) {
                return;
            }
            Handler handler = new Handler();
            final String finalConnectionId = myself.getPeerId();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    /***
                     * 取消发布
                     * */
                    unpublishStream(myself.getPeerId() + ":tksmall","video");
                    if (mPublishStream.containsKey(myself.getPeerId() + ":tksmall")){
                        mPublishStream.remove(myself.getPeerId() + ":tksmall");
                    }

                    // 未被取消发布
                    if (myself.getPublishState() > 0) {
                        //重新发布小流
                        publishStream(myself.getPeerId() + ":tksmall", "video");

                        XLog.i("roomManagerObserver.onError publishFailed  ret=31","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        //检查代理
                        if (mSmallPublishTime == 4){
                            checkProxy();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRoomManagerObserver != null) {
                                    /***
                                     * 抛出错误code 并把连接id写进去
                                     * */
                                    mRoomManagerObserver.onError(31, "connectionId = " + finalConnectionId + ":tksmall");
                                }
                            }
                        });
                    }
                }
            },mSmallPublishTime * 1000L);

            if (mSmallPublishTime < 8) {
                mSmallPublishTime *= 2;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onInfo(1503, "sdk change publishstate");
                    }
                }
            });
            return;
        }

        String streamId = (((long) arguments[1]) + "");
        /***
         * 记录小流到 mPublishStreamConnectionToStreamId
         * */
        mPublishStreamConnectionToStreamId.put(myself.getPeerId() + ":tksmall",streamId);

        if (mMediaEngine != null && TextUtils.isEmpty(mRecordFilePath)) {
            // 发布小流成功后启动本地小流
            mMediaEngine.startLocalSmallMedia();
        }

        if (!TextUtils.isEmpty(myself.getPeerId()) && mMediaEngine != null){
            CountDownLatch countDownLatch = new CountDownLatch(1);
            mVideoStreamLatchMap.put(myself.getPeerId() + ":tksmall",countDownLatch);
            /***
             * 生成小流offer
             * */
            mMediaEngine.generateOffer(myself.getPeerId() + ":tksmall", true, myself.isHasAudio(),mAudioOnlyRoomType == 1 ? false : myself.isHasVideo());
        }
    }

    void startShareMedia(String fileUrl, boolean isHaveVideo, String toWho, Map<String, Object> attributes) {

        XLog.i("TheUpStreamState [Publish] MediaStream","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        JSONObject jsonMedia = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();

        try {

            jsonMedia.put("state", "url");
            jsonMedia.put("audio", true);
            jsonMedia.put("video", isHaveVideo);
            jsonMedia.put("extensionId", myself.getPeerId() + ":media");

            for (String key : attributes.keySet()) {
                jsonAttributes.put(key, attributes.get(key));
            }

            jsonAttributes.put("type", "media");
            jsonAttributes.put("toID", toWho);

            jsonMedia.put("attributes", jsonAttributes);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        XLog.i("startShareMedia = " + jsonMedia.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        sendSignalMessage("publish", "media", jsonMedia, fileUrl);
    }

    private void ackMediaShare(Object[] arguments) {

        final int errorCode = (int) arguments[0];

        XLog.i("ackMediaShare errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {

            final String errorMsg = (String) arguments[1];

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onError(errorCode, "publishvideo");
                    }
                }
            });

            XLog.i(errorMsg,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return;
        }

        // 取消白板音视频共享
        delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);

    }

    boolean stopShareMedia() {

        XLog.i("stopShareMedia","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        StreamInfo streamInfo = getStreamByType(mCompletedStream, "media");

        if (streamInfo == null) {
            streamInfo = getStreamByType(mStreamIdToConnectionId, "media");
            if (streamInfo == null){
                return false;
            }
        }

        sendSignalMessage("unpublish", "media", streamInfo.getStreamId());

        if (mMediaEngine != null) {
            mMediaEngine.closeConnection(streamInfo.getExtensionId());
        }

        return true;
    }

    private void ackMediaStop(Object[] arguments) {

        int errorCode = (int) arguments[0];

        XLog.i("ackStopShareMedia errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {

            final String errorMsg = (String) arguments[1];

            XLog.i(errorMsg,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return;
        }
    }

    void seekMedia(long pos) {

        XLog.i("seekMedia pos = " + pos,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        StreamInfo streamInfo = getStreamByType(mCompletedStream, "media");

        if (streamInfo == null) {
            return;
        }

        JSONObject jsonMedia = new JSONObject();

        try {

            jsonMedia.put("type", "seek");
            jsonMedia.put("pos", pos);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        sendSignalMessage("controlmedia", null, streamInfo.getStreamId(), jsonMedia);
    }

    void playMedia(boolean isPlay) {

        XLog.i("playMedia isPlay = " + isPlay,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        StreamInfo streamInfo = getStreamByType(mStreamIdToConnectionId, "media");

        if (streamInfo == null) {
            return;
        }

        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);

        if (!getEnableAutoSubscribeAv()){
            subscribeFromPeer(streamInfo);
        }

        JSONObject jsonMedia = new JSONObject();

        try {

            jsonMedia.put("type", "pause");
            jsonMedia.put("pause", !isPlay);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        muteStream(streamInfo, false, false);

        getPlayingInfo(streamInfo.getExtensionId()).setEnableMuteVideo(false);
        getPlayingInfo(streamInfo.getExtensionId()).setEnableMuteAudio(false);

        sendSignalMessage("controlmedia", null, streamInfo.getStreamId(), jsonMedia, null);

        getPlayStateMap(streamInfo.getExtensionId(), PlayType.MEDIA);
    }

    void seekPlayback(long position) {
        XLog.i("seekPlayback positionTime = " + position,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("seekPlayback", null, position);
    }

    void pausePlayback() {
        XLog.i("pausePlayback","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("pausePlayback", null);
    }

    void resumePlayBack() {
        XLog.i("resumePlayBack","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("Playback", null);
    }

    private void connectionSocket(int state, boolean isFromSelf) {

        if (state > 0) {

            SignalConnection connection = mSignalMap.get("key_signalConnection_normal");

            // IM课堂中角色98的普通信令未连接时先重新建立连接
            if (TK_ROOM_TYPE.isIMClass(mRoomType) && myself.getRole() == 98 && connection != null && !connection.connected()) {
                callConnectionSocket = true;
                setStatus(1);
                step2AfterCheckroom();
                return;
            }

            onChangeMyPublishState(state, isFromSelf);
            return;
        }

        onChangeMyPublishState(state, isFromSelf);

        // IM课堂中角色98或2取消发布后断开普通信令连接
        if (TK_ROOM_TYPE.isIMClass(mRoomType) && (myself.getRole() == 98 || myself.getRole() == 2)) {
            SignalConnection connection = mSignalMap.get("key_signalConnection_normal");
            if (connection != null) {
                connection.disAllConnect();
            }
        }
    }

    void connected() {

        XLog.i("connected mediaStatus=" + mMediaStatus,"TKRoomManagerImpl", 0);

        if (mMediaStatus == 2) {

            if (mMediaEngine != null) {

                mMediaEngine.setLocalId(myself.getPeerId());
                mMediaEngine.setRoomIsPlayBack(isRoomPlayBack);

                enableLocalAudio(myself.isHasAudio());
                enableLocalVideo(myself.isHasVideo());

                // 判断建议分辨率
                if (getRoomVideoW() > mMediaEngine.getPeerConnectionParameters().videoWidth || getRoomVideoH() > mMediaEngine.getPeerConnectionParameters().videoHeight) {
                    mMediaEngine.setPeerConnectionParameters(getRoomVideoW(), getRoomVideoH());
                }

                mMediaEngine.setVideoProfile(getRoomVideoW(), getRoomVideoH(), mRoomVideoFps);

                if (TextUtils.isEmpty(mRecordFilePath) && !mTkAutoCloseCamera && (myself.isHasVideo() || myself.isHasAudio())) {
                    mMediaEngine.startLocalMedia();
                }
            }

            setStatus(4);
            checkCurrentStatus();

        } else if (mMediaStatus == 3) {

            // 重连

            if (mMediaEngine != null) {
                setMediaStatus(0);
                mMediaEngine = null;

            }

            step2InitMedia();
            setStatus(4);

            return;

        } else {

            XLog.i("connected mediaStatus != MEDIASATUS_RUNNING wait onInitialize todo step4","TKRoomManagerImpl", 0);

            // 没有mediaengine时开始创建
            if (mMediaEngine != null) {

                mMediaEngine.setLocalId(myself.getPeerId());
                mMediaEngine.setRoomIsPlayBack(isRoomPlayBack);
            } else {
                step2InitMedia();
            }

            setStatus(4);
            mConnectTime += 1;

        }
    }



}
