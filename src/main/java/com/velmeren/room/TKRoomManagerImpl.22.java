package com.velmeren.room;

import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.RtcStats;
import com.velmeren.media.entity.TK_VIDEO_STATE;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TKBaseStatsReport;
import com.velmeren.room.entity.TKWBStatsReport;
import com.velmeren.room.entity.TkAudioStatsReport;
import com.velmeren.room.entity.TkVideoStatsReport;
import com.velmeren.signaling.RoomListener;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private RoomEntity mRoomEntity;

    private final Map<String, String> mPublishStreamConnectionToStreamId;

    /**
     * 房间内服务器列表
     */
    private final Map<String, String> mServerListMap;

    /**
     * 记录 ICE 连接完成的 stream
     */
    private final Map<String, StreamInfo> mCompletedStream;

    private final Map<String, Boolean> mAudioMuteState;
    private final Map<String, Boolean> mVideoMuteState;

    private volatile int mStatus; // 房间状态

    private TKRoomManagerObserver mRoomManagerObserver;

    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private RoomUser myself;

    private int mPublishTime; //推流失败重试间隔
    private int mSmallPublishTime; //小流推流失败重试间隔

    private final Map<String, CountDownLatch> mVideoStreamLatchMap;

    private final Map<String, FailCountStruct> mFailCountMap;

    private boolean mEnableDual;
    private int mScreenPublishTime; //分享屏幕推流失败重试间隔
    private boolean isRoomPlayBack = false;

    private long mDuration;

    int counter;
    int emitCounter;
    int frameBadCounter;
    boolean isHurrySend;
    int hurrySendCounter;

    @Override
    public void onIceStatusChanged(final IceState iceConnectionState, final String connectionId) {
        String streamId = null;
        if (mStatus == 6) {// 房间状态异常时不做处理
            //房间状态正常
            if (!isRoomPlayBack && connectionId.startsWith(myself.getPeerId()) && !connectionId.endsWith(":media")) {//自己的流
                streamId = mPublishStreamConnectionToStreamId.get(connectionId);
            } else if (mStreamIdToConnectionId.containsKey(connectionId)) {
                StreamInfo stream= mStreamIdToConnectionId.get(connectionId);
                streamId = stream.getStreamId();
            } else {
                String conn = connectionId;
                if (mStreamIdToConnectionId.containsKey(conn)) {
                    StreamInfo completedStream = mStreamIdToConnectionId.get(conn);
                    streamId = completedStream.getStreamId();
                }
            }
            XLog.i("onIceStatusChanged "+connectionId+" "+iceConnectionState+", streamId: "+streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

            if (iceConnectionState == IceState.COMPLETED) {
                try {
                    CountDownLatch latch = mVideoStreamLatchMap.get(connectionId);
                    if (latch != null) {
                        latch.await();
                    }
                } catch (InterruptedException e) {
                    XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }

                StreamInfo completedStream = mStreamIdToConnectionId.get(connectionId);//streamid
                XLog.i("onIceStatusChanged COMPLETED completedStream.streamid= " + (completedStream == null ? "null" : completedStream.getStreamId()) + ", connectionid= " + connectionId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                if (completedStream != null) {
                    mCompletedStream.put(connectionId, completedStream);
                }

                if (!isRoomPlayBack && connectionId.equals(myself.getPeerId())) {
                    audioDeviceOccupancy = false;
                    checkDevice(myself.getPublishState());
                }

                if (!getEnableAutoSubscribeAv()) {
                    JSONObject msgJson = new JSONObject();
                    JSONObject updateJson = new JSONObject();
                    JSONObject configJson = new JSONObject();
                    JSONObject muteJson = new JSONObject();
                    if (streamId == null) return;

                    if (isRoomPlayBack || !connectionId.equals(myself.getPeerId())) {
                        if (isRoomPlayBack || !connectionId.startsWith(myself.getPeerId())) {
                            try {
                                msgJson.put("streamId", streamId);
                                updateJson.put("type", "updatestream");

                                boolean videoState = true;
                                if (mVideoMuteState.get(connectionId) == null) {

                                } else {
                                    videoState = mVideoMuteState.get(connectionId);
                                }

                                boolean audioState = true;
                                if (mAudioMuteState.get(connectionId) == null) {

                                } else {
                                    audioState = mAudioMuteState.get(connectionId);
                                }
                                muteJson.put("video", videoState);
                                muteJson.put("audio", audioState);
                                configJson.put("muteStream", muteJson);
                                updateJson.put("config", configJson);
                                msgJson.put("msg", updateJson);
                                completedStream.setEnableMuteAudio(audioState);
                                completedStream.setEnableMuteVideo(videoState);
                                XLog.i("TheDownStreamState [Subscribe] [UpdateStream] extension-id: " + connectionId + ", stream-id: " + streamId + ", onIceStatusChanged==muteStream connectionId " + connectionId + " video=" + videoState + " audio =" + audioState, TKRoomManagerImpl.class.getSimpleName(),0);
                            } catch (JSONException e) {
                                XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                                e.printStackTrace();
                            }
                            sendSignalMessage("signaling_message", null, msgJson);
                        }

                    }
                }
            }
            // 推流状态确认
            if (iceConnectionState == IceState.FAILED || iceConnectionState == IceState.DISCONNECTED) {
                if (connectionId != null) {
                    XLog.i("iceConnectionState IceState= "+(iceConnectionState == IceState.FAILED ? "FAILED" : "DISCONNECTED"), TKRoomManagerImpl.class.getSimpleName(),0);
                    if (!isRoomPlayBack && connectionId.equals(myself.getPeerId())) {//自己的视频
                        if (mFailCountMap.containsKey(myself.getPeerId())) {
                            FailCountStruct dataStruct = mFailCountMap.get(myself.getPeerId());
                            dataStruct.failCount++;
                        } else if (mStreamIdToConnectionId.containsKey(myself.getPeerId())){
                            FailCountStruct dataStruct = new FailCountStruct();
                            dataStruct.peerId = myself.getPeerId();
                            dataStruct.streamId = mStreamIdToConnectionId.get(myself.getPeerId()).getStreamId();
                            dataStruct.failCount = 1;
                            mFailCountMap.put(myself.getPeerId(), dataStruct);
                        }
                    }else {//别人的视频
                        StreamInfo stream = mStreamIdToConnectionId.get(connectionId);
                        if (stream != null) {
                            if (mFailCountMap.containsKey(stream.getExtensionId())) {
                                FailCountStruct dataStruct = mFailCountMap.get(stream.getExtensionId());
                                dataStruct.failCount++;
                            } else {
                                FailCountStruct dataStruct = new FailCountStruct();
                                dataStruct.peerId = stream.getExtensionId();
                                dataStruct.streamId = connectionId;
                                dataStruct.failCount = 1;
                                mFailCountMap.put(stream.getExtensionId(), dataStruct);
                            }
                            XLog.i("TheDownStreamState [Subscribe] <disconnected> extension-id: " + stream.getExtensionId() + ", stream-id: " + stream.getStreamId(), TKRoomManagerImpl.class.getSimpleName(),0);
                        }
                    }

                    if (!isRoomPlayBack &&
                            connectionId.equals(myself.getPeerId())) { // 自己视频推流失败，重试
                        unpublishStream(myself.getPeerId(), "video");
                        if (mPublishTime == 4) {
                            checkProxy();
                        }
                        ScheduledExecutorService scheduleRetryService = Executors.newSingleThreadScheduledExecutor();
                        scheduleRetryService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (myself.getPublishState() > 0) {
                                    XLog.i("republishStream iceConnectionState IceState="+String.valueOf(iceConnectionState), TKRoomManagerImpl.class.getSimpleName(),0);
                                    publishStream(myself.getPeerId(), "video");
                                    checkDevice(myself.getPublishState());
                                }

                                if (mPublishTime < 8) {
                                    mPublishTime = mPublishTime * 2;
                                }
                            }
                        }, mPublishTime * 1000L, TimeUnit.MILLISECONDS);
                    }else if (!isRoomPlayBack && connectionId.equals(myself.getPeerId() + ":screen")) { // 分享屏幕
                        unpublishStream(myself.getPeerId() + ":screen", "screen");
                        if (mScreenPublishTime == 4) {
                            checkProxy();
                        }
                        ScheduledExecutorService scheduleRetryService = Executors.newSingleThreadScheduledExecutor();
                        scheduleRetryService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (myself.getTkScreenState() > 0) {
                                    publishStream(myself.getPeerId() + ":screen", "screen");
                                    XLog.i("roomManagerObserver.onError publishScreenFailed  ret=31", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                                }
                                if (mScreenPublishTime < 8) {
                                    mScreenPublishTime = mScreenPublishTime * 2;
                                }
                            }
                        }, mScreenPublishTime * 1000L, TimeUnit.MILLISECONDS);
                    } else if (connectionId.endsWith(":tksmall") && connectionId.startsWith(myself.getPeerId()) && !isRoomPlayBack) { // 自己小流推流失败，重试
                        ScheduledExecutorService scheduleRetryService =
                                Executors.newSingleThreadScheduledExecutor();
                        scheduleRetryService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                if (mEnableDual) {
                                    unpublishStream(myself.getPeerId() + ":tksmall", "video");
                                    if (myself.getPublishState() > 0) {
                                        publishStream(myself.getPeerId() + ":tksmall", "video");
                                        if (mSmallPublishTime == 4) {
                                            checkProxy();
                                        }
                                    }
                                }

                                if (mSmallPublishTime < 8) {
                                    mSmallPublishTime = mSmallPublishTime * 2;
                                }
                            }
                        }, mSmallPublishTime * 1000L, TimeUnit.MILLISECONDS);
                    }else if (mStreamIdToConnectionId.containsKey(connectionId) && !TextUtils.equals(connectionId, myself.getPeerId())) {
                        StreamInfo stream = mStreamIdToConnectionId.get(connectionId);
                        ScheduledExecutorService scheduleRetryService = Executors
                                .newSingleThreadScheduledExecutor();
                        unsubscribe(stream);
                        if (stream.getSubTime() == 4) {
                            checkProxy();
                        }
                        scheduleRetryService.schedule(new Runnable() {
                            @Override
                            public void run() {
                                subscribe(stream);
                                if (stream.getSubTime() < 8) {
                                    stream.setSubTime(stream.getSubTime() << 1);
                                }
                            }
                        }, stream.getSubTime() * 1000L, TimeUnit.MILLISECONDS);
                        XLog.i(
                                "roomManagerObserver.onError subscribe  ret=41   connectId= " + connectionId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                }
            }
        }
    }

    @Override
    public void onPeerConnectionError(String msg) {
        XLog.i("onPeerConnectionError msg = " + msg, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * 音量信号检测回调
     *
     * @param connectionId 流ID
     * @param volume       检测到的音量
     */
    @Override
    public void onAudioVolume(String connectionId, final int volume) {
        StreamInfo finalStream = null;
        if (mCompletedStream.containsKey(connectionId)) {
            finalStream = mCompletedStream.get(connectionId);
        }

        final StreamInfo finalStream1 = finalStream;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null && finalStream1 != null) {
                    mRoomManagerObserver.onAudioVolume(finalStream1.getExtensionId(), volume);
                }
            }
        });
    }

    /**
     * udp状态监听
     */
    @Override
    public void onUdpConnectionChange(final HashMap<String, Object> outData) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String remoteUdpIp = "";
                if (outData.containsKey("remoteUDPIp")) { // 远端ip
                    remoteUdpIp = (String) outData.get("remoteUDPIp");
                }

                String remoteUDPPort = "";
                if (outData.containsKey("remoteUDPPort")) { //远端端口
                    remoteUDPPort = (String) outData.get("remoteUDPPort");
                }

                String Direction = "";
                if (outData.containsKey("Direction")) { //收流发流标识
                    Direction = (String) outData.get("Direction");
                }

                String id = "";
                if (outData.containsKey("ConnectionID")) { //连接的connectionid
                    id = (String) outData.get("ConnectionID");
                }

                if (!TextUtils.isEmpty(remoteUdpIp)) {
                    String serverName = findServerName(remoteUdpIp);//查找服务器
                    XLog.i("ActiveUDPConnection = " + serverName + " " + remoteUdpIp + " " + remoteUDPPort + ", Direction:" + Direction + " , ConnectionID: " + id, TKRoomManagerImpl.class.getSimpleName(), 0);
                }
            }
        });
    }

    private String findServerName(String remoteUdpIp) {
        if (mServerListMap.containsKey(remoteUdpIp)) {
            return mServerListMap.get(remoteUdpIp);
        } else {
            return mServerListMap.get("empty");
        }
    }

    Map<String, TKWBStatsReport> statsMap;
    Map<String, JSONArray> frameRateBadCountMap;

    private long getTs() {
        long ts = 0;
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
        String time = dateFormat.format(new Date());

        try {
            Date date = dateFormat.parse(time);
            ts = date.getTime();
        } catch (ParseException e) {
            XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        return ts;
    }

    /**
     * Stat回调
     */
    @Override
    public void onComplete(final ArrayList<TKBaseStatsReport> strs, final String connectionId, final HashMap<String, Object> outData) {
        TkAudioStatsReport audioStatsReport = new TkAudioStatsReport();
        TkVideoStatsReport videoStatsReport = new TkVideoStatsReport();

        for (int i = 0; i < strs.size(); i++) {
            TKBaseStatsReport report = strs.get(i);
            if (report instanceof TkAudioStatsReport) {
                final TkAudioStatsReport finalAudioStatsReport = (TkAudioStatsReport) report;
                audioStatsReport = finalAudioStatsReport;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onAudioStatsReport(connectionId, finalAudioStatsReport);
                        }
                    }
                });
            } else {
                final TkVideoStatsReport finalVideoStatsReport = (TkVideoStatsReport) report;
                StreamInfo info = mCompletedStream.get(connectionId);
                videoStatsReport = finalVideoStatsReport;
                if (videoStatsReport.frameRate < 3 && (info != null && !info.isEnableMuteVideo())) {//帧率小于3且视频未静音
                    JSONArray badFramerateArr;
                    if (frameRateBadCountMap.get(connectionId) == null) {
                        badFramerateArr = new JSONArray();
                        long ts = getTs();
                        badFramerateArr.put(ts);
                    } else {
                        badFramerateArr = frameRateBadCountMap.get(connectionId);
                        long ts = getTs();
                        badFramerateArr.put(ts);
                    }
                    frameRateBadCountMap.put(connectionId, badFramerateArr);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onVideoStatsReport(connectionId, finalVideoStatsReport);
                        }
                    }
                });
            }

            int audioNetLevel = audioStatsReport.audioNetLevel;
            int videoNetLevel = videoStatsReport.videoNetLevel;
            if (audioNetLevel >= 4 || videoNetLevel >= 4) {//设备网络差
                isHurrySend = true;
            }
            TKWBStatsReport byStats = new TKWBStatsReport();
            byStats.streamId = connectionId;
            byStats.audioStatsReport = audioStatsReport;
            byStats.videoStatsReport = videoStatsReport;
            if (outData.containsKey("audioTimestamp")) {
                byStats.audiotimestamp = (double) outData.get("audioTimestamp");
            }
            if (outData.containsKey("videoTimestamp")) {
                byStats.videotimestamp = (double) outData.get("videoTimestamp");
            }
            if (TextUtils.equals(connectionId, myself.getPeerId())) {
                if (statsMap.containsKey(myself.getPeerId())) {
                    TKWBStatsReport tkwbStatsReport = statsMap.get(myself.getPeerId());
                    if (tkwbStatsReport != null) {
                        long audioDelay = tkwbStatsReport.audioStatsReport.currentDelay;
                        long videoDelay = tkwbStatsReport.videoStatsReport.currentDelay;
                        if (byStats.audioStatsReport.currentDelay < audioDelay) {
                            byStats.audioStatsReport.currentDelay = audioDelay;
                        }
                        if (byStats.videoStatsReport.currentDelay < videoDelay) {
                            byStats.videoStatsReport.currentDelay = videoDelay;
                        }
                    }
                }
            }
            statsMap.put(connectionId, byStats);
        }
    }


    /**
     * rtc 状态回调
     */
    @Override
    public void onSendNetState(final RtcStats rtcStats) {
        if (mRoomEntity == null) {
            return;
        }

        final RtcStats finalRtcStats = rtcStats;
        if(mDuration != -1){
            finalRtcStats.duration = System.currentTimeMillis() - mDuration;
        }
        mDuration = -1;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onRtcStatsReport(finalRtcStats);
                }
            }
        });


        if(emitCounter == 5){
            emitCounter = 0;
            emitStreamStatus();
        }

        if (counter == 60) {
            counter = 0;
            hurrySendCounter = 0;
            isHurrySend = false;
            mRoomEntity.getCompanyId();
            statsMap.clear();
        }

        if (hurrySendCounter == 0 && isHurrySend) {
            hurrySendCounter++;
            mRoomEntity.getCompanyId();
            statsMap.clear();//清空stats
        }

        if(frameBadCounter==60){
            frameBadCounter=0;
            if(frameRateBadCountMap.size()>0 || mFailCountMap.size()>0){
                sendFrameBadCount();
                frameRateBadCountMap.clear();
            }
        }

        counter++;
        emitCounter++;
        frameBadCounter++;
    }

    boolean audioDeviceOccupancy = false;

    @Override
    public void onVideoDeviceStateChanged(final String cameraName, final int state) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onVideoDeviceStateChanged(cameraName, state);
                }
            }
        });
    }

    @Override
    public void onVideoStateChange(String connnectid, final TK_VIDEO_STATE state) {
        final String finalPeer1 = connnectid.replace(":tksmall", "");
        if (finalPeer1.contains(":")) {
            String[] ss = finalPeer1.split(":");
            final String finalPeer = ss[0];
            final String finalCameraId = ss[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onVideoStateChange(finalPeer, finalCameraId, state);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onVideoStateChange(finalPeer1, "", state);
                    }
                }
            });
        }
    }

    static class FailCountStruct{
        String peerId;
        String streamId;
        int failCount;
    }
}
