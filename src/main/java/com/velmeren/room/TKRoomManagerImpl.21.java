package com.velmeren.room;

import android.content.Context;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamBean;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_RECORD_STATE;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.entity.RemoteMessageEntity;
import com.velmeren.utils.JsonUtils;
import com.velmeren.utils.RoomMediaUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;
import thirdpatry.gson.JsonObject;
import thirdpatry.gson.JsonParser;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private final int[][] VIDEO_DEFINES;

    private int mAudioOnlyRoomType; // 0-未上课 1-纯音频 2-音视频

    /**
     * 白板的支持。
     */
    private boolean mTkHasWhiteboard;
    private boolean mBoolBigRoom;
    private boolean mTkAutoCloseCamera;

    private Context mApplicationContext;
    private RoomEntity mRoomEntity;
    private TKMediaEngine mMediaEngine;
    private TKRoomManagerObserver mRoomManagerObserver;
    private RoomUser myself;

    //音视频配置-开始 client + server
    private String mRecordFilePath;//录制文件存储地址
    private int mRoomScreenMaxBps;
    private int mRoomVideoMaxBps;
    private int mRoomVideoH;
    private int mRoomVideoW;
    private int mRoomVideoFps;
    private boolean mEnableDual;//是否启用主辅流
    private int mScreenHeight;//共享窗口分辨率高度
    private int mScreenWidth;//共享窗口分辨率宽度


    private final Map<String, RoomUser> mRoomUsers;
    private volatile int mStatus;//房间总状态
    private final Map<String, String> mPublishStreamConnectionToStreamId;//音视频流
    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private boolean isRoomPlayBack;

    /**
     * 计算屏幕共享所需要的参数。
     */
    void dealWithScreenConfig() {
        // 设置屏幕共享的参数
        // 如果真实分辨率大于720P，用720P进行编码；如果真实分辨率小于720P，用真实分辨率编码.
        DisplayMetrics metrics = mApplicationContext.getResources().getDisplayMetrics();
        mScreenWidth = metrics.widthPixels;
        mScreenHeight = metrics.heightPixels;
        if (mScreenWidth > mScreenHeight) {
            if (mScreenHeight > 720) {
                mScreenWidth = (int) (metrics.widthPixels * (720.0 / metrics.heightPixels));
                mScreenHeight = 720;
            }
        } else {
            if (mScreenWidth > 720) {
                mScreenHeight = (int) (metrics.heightPixels * (720.0 / metrics.widthPixels));
                mScreenWidth = 720;
            }
        }
        mRoomScreenMaxBps = getMaxBps(mScreenWidth * mScreenHeight, 10);
    }

    /**
     * 根据房间类型、角色和清晰度计算摄像头分辨率与帧率
     */
    void dealWithVideoConfig(int roomType, int role, int videoType, int fps) {
        int clarity = Math.min(2, videoType);
        int index = clarity + 1;
        if (roomType > 0 && role >= 2) {
            if (mRoomEntity != null && mRoomEntity.getMaxVideo() <= 7) {
                index = Math.max(1, Math.min(2, clarity));
            } else {
                index = Math.max(0, Math.min(2, clarity));
            }
        }
        int[] clarityVideo = VIDEO_DEFINES[index];
        mRoomVideoW = clarityVideo[0];
        mRoomVideoH = clarityVideo[1];
        if (fps < 10) fps = 10;
        fps = Math.min(fps, 30);
        mRoomVideoFps = fps;
        mRoomVideoMaxBps = getMaxBps(mRoomVideoW * mRoomVideoH, mRoomVideoFps);
        // 1920x1080 时帧率最高 22
        if (mRoomVideoW * mRoomVideoH == 2073600) {
            mRoomVideoFps = fps > 22 ? 22 : fps;
        }
    }

    void dealWithVideoConfig(int vidoeW, int videoH, int fps) {
        mRoomVideoW = vidoeW;
        mRoomVideoH = videoH;
        if (fps < 10) fps = 10;
        fps = Math.min(fps, 30);
        mRoomVideoFps = fps;
        mRoomVideoMaxBps = getMaxBps(mRoomVideoW * mRoomVideoH, mRoomVideoFps);
        if (mRoomVideoW * mRoomVideoH == 2073600) {
            mRoomVideoFps = fps > 22 ? 22 : fps;
        }
    }

    private void onRemoteMessage(final boolean add, final boolean inList, RemoteMessageEntity remoteMessageEntity, final JSONObject serverDate) {
        if (inList && (interceptMsg(remoteMessageEntity) || mMediaEngine == null)) {
            Log.i("TKRoomManagerImpl", "rtc-sdk interceptMsg" + remoteMessageEntity.toString());
            return;
        }

        final String id = remoteMessageEntity.getId();
        final String name = remoteMessageEntity.getName();
        final String data = remoteMessageEntity.getData();
        final String fromId = remoteMessageEntity.getFromID();
        String toID = remoteMessageEntity.getToID();
        long ts = remoteMessageEntity.getTs();
        final String associatedMsgId = remoteMessageEntity.getAssociatedMsgID();
        final String associatedUserId = remoteMessageEntity.getAssociatedUserID();

        switch (name) {
            case "OnlyAudioRoom": {
                XLog.i("pubmsg OnlyAudioRoom data = " + data, "TKRoomManagerImpl",
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (add) {
                    if (mAudioOnlyRoomType == 0 || !inList) {
                        mAudioOnlyRoomType = 1;
                    }
                    if (getStreamByType(mStreamIdToConnectionId, "media") != null && getStreamByType(mStreamIdToConnectionId, "media").isVideo()) {
                        stopShareMedia();
                    }
                } else {
                    mAudioOnlyRoomType = 2;
                }
                if (myself.getPublishState() != 0) {
                    changeUserPublish(myself.getPeerId(), add ? 1 : 3, "__all");
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onInfo(1503, "sdk change publishstate");
                            mRoomManagerObserver.onAudioRoomSwitch(fromId, add);
                        }
                    }
                });
            }
            break;
            case "BigRoom": {
                mBoolBigRoom = add;
            }
            break;
            case "OnPushStream":
                XLog.i("pubmsg OnPushStream data = " + data, "TKRoomManagerImpl",
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                try {
                    JSONObject msgJson = new JSONObject(data);
                    if (add) {
                        setUserList(msgJson.optString("userlist"), true);
                    } else {
                        List<StreamBean> streams = JsonUtils.jsonToList(msgJson.optString("streamlist"), StreamBean[].class);
                        for (int i = 0; i < streams.size(); i++) {
                            String sid = streams.get(i).getExtenSionid();
                            if (mRoomUsers.containsKey(sid)) {
                                if (!sid.equals(myself.getPeerId())) {
                                    mRoomUsers.remove(sid);
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl",
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
                break;
            case "cancelDesktopShare": {
                //关闭共享桌面命令
                XLog.i("pubmsg cancelDesktopShare data = " + data, "TKRoomManagerImpl",
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (TextUtils.equals(toID, myself.getPeerId())) {
                    stopShareScreen();
                }
            }
            break;
            case "ClassBegin":
                if (data == null) {
                    break;
                }
                final HashMap params = new HashMap<>();
                XLog.i("pubmsg ClassBegin data = " + data, "TKRoomManagerImpl",
                        Thread.currentThread().getStackTrace()[2].getLineNumber());
                String mp4RecId = "";
                String comRecId = "";
                if (add) {//上课时候需要修改录制状态
                    if (remoteMessageEntity.getUsageScenario() == 1) {
                        JsonObject jsonObject = (JsonObject) JsonParser.parseString(data);
                        if (jsonObject != null && jsonObject.has("mp4RecId") && jsonObject.get("mp4RecId") != null) {
                            mp4RecId = jsonObject.get("mp4RecId").getAsString();
                            params.put("mp4RecId", mp4RecId);
                        }
                        if (jsonObject != null && jsonObject.has("comRecId") && jsonObject.get("comRecId") != null) {
                            comRecId = jsonObject.get("comRecId").getAsString();
                            params.put("comRecId", comRecId);
                        }
                    }
                }
                final String finalMp4RecId = mp4RecId;
                final String finalComRecId = comRecId;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onRoomServerRecordStateChange(TK_RECORD_STATE.TK_RecordState_Started, fromId, params);
                            mRoomManagerObserver.onRoomServerRecordStateChange(TK_RECORD_STATE.TK_RecordState_Started, fromId, finalMp4RecId, finalComRecId);
                        }
                    }
                });
                break;
        }

        if (TextUtils.equals("StartCloudRecording", name)
                || TextUtils.equals("PauseCloudRecording", name)) {
            setServerRecordState(add, name);
        }

        final long finalTs = ts;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    if (!isExcludeCommand(name)) {
                        if (add) {
                            mRoomManagerObserver.onRemotePubMsg(id, name, finalTs, data, inList, fromId, associatedMsgId, associatedUserId);
                            mRoomManagerObserver.onRemotePubMsg(id, name, finalTs, data, inList, fromId, associatedMsgId, associatedUserId, serverDate);
                        } else {
                            mRoomManagerObserver.onRemoteDelMsg(id, name, finalTs, data, inList, fromId, associatedMsgId, associatedUserId);
                            mRoomManagerObserver.onRemoteDelMsg(id, name, finalTs, data, inList, fromId, associatedMsgId, associatedUserId, serverDate);
                        }
                    }
                }

                if (mTkHasWhiteboard && !isExcludeCommand(name)) {//录制消息暂时不抛
                    TKNotificationCenter.getInstance().postNotificationName(1004, add, id, name, finalTs, data, inList, fromId, associatedMsgId, associatedUserId, serverDate);
                }
            }
        });
    }

    boolean isExcludeCommand(String name) {
        return TextUtils.equals("StartCloudRecording", name)
                || TextUtils.equals("PauseCloudRecording", name);
    }

    /**
     * 更改推流状态
     */
    private void onChangeMyPublishState(int newState) {
        XLog.i("onChangeMyPublishState " + myself.getPublishState() + " to " + newState, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        onChangeMyPublishState(newState, false);
    }

    /**
     * 更改推流状态
     */
    private void onChangeMyPublishState(int newState, boolean isFromSelf) {
        XLog.i("onChangeMyPublishState " + myself.getPublishState() + " to " + newState, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());

        checkDevice(newState);
        if (newState > 0) {
            if (myself.isHasVideo() || myself.isHasAudio()) {
                publishStream(myself.getPeerId(), "video");
            }
            if (mEnableDual) {
                publishStream(myself.getPeerId() + ":tksmall", "video");
            }
        } else {
            if (mEnableDual) {
                unpublishStream(myself.getPeerId() + ":tksmall", "video");
            }
            unpublishStream(myself.getPeerId(), "video");
        }
        if (isFromSelf) {
            return;
        }
        myself.setPublishState(newState);
    }

    private void onChangeMyPublishStateOnly(int newState) {
        if (myself.getPublishState() == newState) {
            return;
        }
        myself.setPublishState(newState); // 更改推流状态
    }

    private void checkDevice(int newState) {
        enableLocalAudio((newState == 1 || newState == 3) && myself.isHasAudio());
        enableLocalVideo((newState == 2 || newState == 3) && myself.isHasVideo() && mAudioOnlyRoomType != 1);
    }

    private int optInt(Map<String, Object> objectMap, String key) {
        return objectMap.containsKey(key) ? Integer.parseInt(objectMap.get(key).toString()) : 0;
    }

    private long optLong(Map<String, Object> objectMap, String key) {
        return objectMap.containsKey(key) ? Long.parseLong(objectMap.get(key).toString()) : 0;
    }

    private String optString(Map<String, Object> objectMap, String key) {
        return objectMap.containsKey(key) ? objectMap.get(key).toString() : "";
    }

    @Override
    public void onInitialize() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                XLog.i("onInitialize", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mStatus < 5) {
                    setMediaStatus(2);
                    if (mMediaEngine != null) {
                        boolean hasAuthAudio = RoomMediaUtils.checkAudioPermission(mApplicationContext);
                        boolean hasAuthVideo = RoomMediaUtils.checkVideoPermission(mApplicationContext);
                        myself.setHasAudio(hasAuthAudio && mMediaEngine.audioAuthorized());
                        myself.setHasVideo(hasAuthVideo && mMediaEngine.videoAuthorized() && mMediaEngine.getDeviceNames().length > 0);
                        enableLocalAudio(myself.isHasAudio());
                        enableLocalVideo(myself.isHasVideo());
                        boolean bool1 = TextUtils.isEmpty(mRecordFilePath);//未录制
                        //权限申请同意后才调用启动前后桌媒体流
                        if (bool1 && !mTkAutoCloseCamera && (myself.isHasVideo() || myself.isHasAudio())) {
                            mMediaEngine.startLocalMedia();
                        }
                        checkCurrentStatus();
                        XLog.i("onInitialize myself.hasAudio=" + myself.isHasAudio() + " myself.hasVideo=" + myself.isHasVideo(),
                                "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                }
            }
        });
    }

    @Override
    public void onClose() {
        XLog.i("onClose", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                setMediaStatus(0);
                checkCurrentStatus();
                mMediaEngine = null;
            }
        });
    }

    @Override
    public void onLocalSdpOfferGenerated(String sessionDescription, String connectionId) {
        XLog.i("onLocalSdpOfferGenerated connectionId = " + connectionId, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus == 6) {
            String key = null;
            if (isRoomPlayBack || !connectionId.startsWith(myself.getPeerId()) || connectionId.endsWith(":media")) {
                if (mStreamIdToConnectionId.containsKey(connectionId)) {
                    key = mStreamIdToConnectionId.get(connectionId).getStreamId();
                } else if (mStreamIdToConnectionId.containsKey(connectionId)) {
                    key = mStreamIdToConnectionId.get(connectionId).getStreamId();
                }
            } else {
                key = mPublishStreamConnectionToStreamId.get(connectionId);
            }

            if (key != null) {
                XLog.i("onLocalSdpOfferGenerated connectionId: " + connectionId + ", streamId: " + key,
                        "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                String sdp = sessionDescription;
                sdp = sdp.replaceAll("(\\d+\\.){3}\\d+", "0.0.0.0");

                sdp = sdp.replaceAll("a=extmap:\\d+ urn:3gpp:video-orientation\r\n", "");
                Map<String, Object> map = new HashMap<>();
                map.put("type", "offer");
                map.put("sdp", sdp);

                JSONObject userdata = new JSONObject();
                JSONObject msg = new JSONObject();
                try {
                    msg.put("streamId", key);
                    userdata.put("type", "offer");
                    userdata.put("sdp", sdp);
                    msg.put("msg", userdata);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl",
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
                sendSignalMessage("signaling_message", null, msg, null);
            }
        }
    }

    @Override
    public void onLocalSdpAnswerGenerated(String sessionDescription, String connecionId) {
        XLog.i("onLocalSdpAnswerGenerated " + connecionId, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    @Override
    public void onIceCandidate(TKIceCandidate iceCandidate, String connectionId) {
        XLog.i("onIceCandidate " + connectionId, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus == 6) {
            String key = null;
            if (isRoomPlayBack || !connectionId.startsWith(myself.getPeerId()) || connectionId.endsWith(":media")) {
                if (mStreamIdToConnectionId.containsKey(connectionId)) {
                    key = mStreamIdToConnectionId.get(connectionId).getStreamId();
                } else if (mStreamIdToConnectionId.containsKey(connectionId)) {
                    key = mStreamIdToConnectionId.get(connectionId).getStreamId();
                }
            } else {
                key = mPublishStreamConnectionToStreamId.get(connectionId);
            }

            if (key != null) {
                String sdp = iceCandidate.sdp;
                sdp = sdp.replaceAll("(\\d+\\.){3}\\d+", "0.0.0.0");

                JSONObject msg = new JSONObject();
                JSONObject userdata = new JSONObject();
                JSONObject candidateObj = new JSONObject();
                try {
                    msg.put("streamId", key);
                    userdata.put("type", "candidate");

                    candidateObj.put("sdpMLineIndex", Integer.toString(iceCandidate.sdpLineIndex));
                    candidateObj.put("sdpMid", iceCandidate.sdpMid);
                    candidateObj.put("candidate", "a=" + sdp);
                    userdata.put("candidate", candidateObj);
                    msg.put("msg", userdata);

                    XLog.i("signaling_message send local candidate message " + msg.toString(), "TKRoomManagerImpl", 0);
                    sendSignalMessage("signaling_message", null, msg);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl",
                            Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 修改SDP中的带宽限制(b=AS)。
     */
    String updateBandwidthRestriction(String sdp, int bandwidth) {
        int index;
        XLog.i("updated bandwidth=" + bandwidth, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        index = sdp.indexOf("b=AS:");
        if (index != -1) {
            int endIndex = sdp.indexOf("\n", index);
            sdp = sdp.substring(0, index) +
                    "b=AS:" + bandwidth + "\n" +
                    sdp.substring(endIndex + 1);
            return sdp;
        }
        index = sdp.indexOf("m=video");
        if (index != -1) {
            int endIndex = sdp.indexOf("\n", index);
            sdp = sdp.substring(0, endIndex + 1) +
                    "b=AS:" + bandwidth + "\n" +
                    sdp.substring(endIndex + 1);
        }
        return sdp;
    }
}
