package com.velmeren.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayState;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.signaling.RoomListener;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private Context mApplicationContext;
    private String mDefaultServerName;
    private int mRoomType;
    private int mRoomVideoW;
    private int mRoomVideoH;
    private boolean isRoomPlayBack;
    private long mDuration;
    private boolean mEnableDual;
    private boolean mTkHasWhiteboard;
    private TK_VIDEO_STREAM_TYPE mRemoteDefaultVideoStreamType;

    private AppRtcAudioManager mAudioManager;

    private TKRoomManagerObserver mRoomManagerObserver;

    private final Map<String, StreamInfo> mStreamIdToConnectionId;

    private Map<String, PlayState> playStateMap;
    private final Map<String, RoomUser> mRoomUsers;

    private RoomUser myself;

    private List<String> mMsgCache;
    private volatile boolean mMsgCacheFlag;

    boolean audioDeviceOccupancy;
    MicRecordingMonitor micMonitor;

    private boolean signIMJoinroomAck;
    private boolean signNormalJoinroomAck;
    private JSONObject signIMJoinroomMsg;
    private JSONObject signNormalJoinroomMsg;
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, StreamInfo> mNotSubscribedStream;

    private boolean callConnectionSocket;
    private int publishState;
    boolean isRoomConnectionError;

    private void setStreamList(JSONObject doc) {
        JSONArray streams = doc.optJSONObject("roominfo").optJSONArray("streams");
        XLog.i("ackjoinroom streams: "+streams, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        for (int i = 0; i < streams.length(); i++) {
            StreamInfo streamInfo = JsonUtils.jsonToInstance(streams.optJSONObject(i).toString(), StreamInfo.class);
            streamInfo.setEnableMuteAudio(!getEnableAutoSubscribeAv());
            streamInfo.setEnableMuteVideo(!getEnableAutoSubscribeAv());
            mStreamIdToConnectionId.put(streamInfo.getExtensionId(), streamInfo);
        }
        for (int i = 0; i < streams.length(); i++) {
            final StreamInfo finalStream = JsonUtils.jsonToInstance(streams.optJSONObject(i).toString(), StreamInfo.class);
            finalStream.setEnableMuteAudio(!getEnableAutoSubscribeAv());
            finalStream.setEnableMuteVideo(!getEnableAutoSubscribeAv());
            if (getEnableAutoSubscribeAv()) {
                subscribeFromPeer(finalStream.toJson());
            } else {
                onUserPublishChange(finalStream.getExtensionId(), finalStream);
            }
        }
        for (String key : mNotSubscribedStream.keySet()) {
            if (mNotSubscribedStream.get(key) == null) continue;
            StreamInfo finalStream = mNotSubscribedStream.get(key);
            finalStream.setEnableMuteAudio(!getEnableAutoSubscribeAv());
            finalStream.setEnableMuteVideo(!getEnableAutoSubscribeAv());
            mStreamIdToConnectionId.put(finalStream.getExtensionId(), finalStream);
            if (getEnableAutoSubscribeAv()) {
                subscribeFromPeer(finalStream.toJson());
            } else {
                onUserPublishChange(finalStream.getExtensionId(), finalStream);
            }
        }
        mNotSubscribedStream.clear();
        if (isRoomConnectionError) {
            setAutoSubAndPub();
        }
        isRoomConnectionError = false;
    }

    private void setAutoSubAndPub() {
        for (String key : playStateMap.keySet()) {
            PlayState state = playStateMap.get(key);
            if (mCompletedStream != null && mCompletedStream.containsKey(key)) {
                mCompletedStream.remove(key);
            }
            if (key.startsWith(myself.getPeerId())) {
                setMyselfPubSub(key, state);
            } else {
                if (state.getType() == PlayType.SCREEN)
                    playScreen(key.split(":")[0], state.getRenderer());
                if (state.getType() == PlayType.VIDEO && state.isPlayVideo()) {
                    autoPlayVideo(key, state);
                }
                if (state.getType() == PlayType.AUDIO && state.isPlayAudio()) {
                    playAudio(key);
                }
                if (state.getType() == PlayType.MEDIA) {
                    if (state.getRenderer() != null) {
                        playMedia(key, state.getRenderer());
                    } else {
                        playMedia(true);
                    }
                }
            }
        }
    }

    void setMyselfPubSub(String id, PlayState playState) {
        if (playState.getType() != PlayType.VIDEO && playState.getType() != PlayType.AUDIO) {
            return;
        }
        if (playState.isPublishVideo() && playState.isPublishAudio()) {
            autoPlayVideo(id, playState);
            publishVideo("__all");
            publishAudio("__all");
        } else if (playState.isPublishAudio() && !playState.isPublishVideo()) {
            publishAudio("__all");
        }else if (!playState.isPublishAudio() && playState.isPublishVideo()) {
            autoPlayVideo(id, playState);
            publishVideo("__all");
        }else {
            autoPlayVideo(id, playState);
        }
    }

    void autoPlayVideo(String id, PlayState playState) {
        if (playState.getRenderer() != null) {
            if (!TextUtils.isEmpty(playState.getCameraId())) {
                playVideo(id.split(":")[0], playState.getRenderer(), playState.getMode(), playState.getCameraId());
            } else {
                playVideo(id, playState.getRenderer(), playState.getMode());
            }
        }
    }

    void onUserPublishChange(final String finalConnectionId, StreamInfo finalStream) {
        if (TextUtils.isEmpty(finalConnectionId) || finalStream == null)
            return;
        final String streamId = finalStream.getStreamId();
        final String tempconnectionId = finalConnectionId.contains(":") ? finalConnectionId.substring(0, finalConnectionId.indexOf(":")) : finalConnectionId;
        final RoomUser user = mRoomUsers.get(tempconnectionId);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    if (!isRoomPlayBack && finalConnectionId.equals(myself.getPeerId())) {
                        mRoomManagerObserver.onInfo(1504, "publish secuess connectid = " + finalConnectionId);
                    } else {
                        mRoomManagerObserver.onInfo(1505, "subscribe secuess connectid = " + finalConnectionId);
                    }
                    if (finalConnectionId.endsWith(":media")) {
                        mRoomManagerObserver.onShareMediaState(getPeerIdBygetExtensionId(finalConnectionId), 1, finalStream.getAttrMap());
                        if (mTkHasWhiteboard) {
                            TKNotificationCenter.getInstance().postNotificationName(1018, getPeerIdBygetExtensionId(finalConnectionId), 1, finalStream.getAttrMap());
                        }
                        XLog.i("TheStreamEvent [MediaStatus] user-id: " + finalConnectionId + ", status =" + 1 + " streamId: " + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    } else if (finalConnectionId.endsWith(":screen")) {
                        mRoomManagerObserver.onShareScreenState(getPeerIdBygetExtensionId(finalConnectionId), 1, finalStream.getAttrMap());
                        XLog.i("TheStreamEvent [ScreenStatus] user-id: " + finalConnectionId + ", status =" + 1 + " streamId: " + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    } else if (finalConnectionId.endsWith(":file")) {
                        mRoomManagerObserver.onShareFileState(getPeerIdBygetExtensionId(finalConnectionId), 1, finalStream.getAttrMap());
                        XLog.i("TheStreamEvent [FileStatus] user-id: " + finalConnectionId + ", status =" + 1 + " streamId: " + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    } else if (user != null) {
                        String id = "", device = "";
                        String connectionId = finalConnectionId.replace(":tksmall", "");
                        if (connectionId.contains(":")) {
                            String[] ids = connectionId.split(":");
                            id = ids[0];
                            if (ids.length > 1) {
                                device = ids[1];
                            } else {
                                XLog.i("onSignalingMessage -- ready -- tempconnectionId = " + connectionId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            }
                        } else {
                            id = user.getPeerId();
                        }
                        if (mRemoteDefaultVideoStreamType == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL && finalConnectionId.endsWith(":tksmall")
                                || (finalConnectionId.endsWith(":tksmall") && user.isSmall(connectionId))) {
                            setRemoteVideoStreamTypeI(TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL, id, device, false);
                        }
                        if (!finalConnectionId.endsWith(":tksmall")) {
                            int oldaudio = user.getAudioPublished(), oldvideo = user.getVideoPublished(device), newaudio = user.audioStatus(), newvideo = user.videoStatus(device);
                            XLog.i("TheStreamEvent [VideoStatus] user-id: " + id + ",device-id: " + device + ",videoPublished= " + oldvideo + " newvideo =" + newvideo,
                                    "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            if (oldvideo != newvideo) {
                                if (!TextUtils.isEmpty(device)) {
                                    mRoomManagerObserver.onUserVideoStatus(id, newvideo, device);
                                } else {
                                    mRoomManagerObserver.onUserVideoStatus(id, newvideo);
                                }
                                user.setVideoPublished(device, newvideo);
                            }
                            XLog.i("TheStreamEvent [AudioStatus] user-id: " + id + ", audioPublished = " + oldaudio + "newaudio =" + newaudio,
                                    "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            if (oldaudio != newaudio) {
                                mRoomManagerObserver.onUserAudioStatus(id, newaudio);
                                user.setAudioPublished(newaudio);
                            }
                        }
                    }
                }
            }
        });
    }

    private List<Map<String, Object>> setMessageList(JSONObject doc) {
        JSONObject msglist = doc.optJSONObject("msglist");
        if (msglist == null) {
            return null;
        }
        List<Map<String, Object>> list = new ArrayList<>();
        //rich缓存数据需要放入
        List<String> mMsgCache = this.mMsgCache;
        if(mMsgCache==null){
            mMsgCache = new ArrayList<>();
        }
        mMsgCacheFlag = true;
        this.mMsgCache = null;
        for (int i = 0; i < mMsgCache.size(); i++) {
            try {
                list.add(AppRtcUtils.jsonToMap(new JSONObject(mMsgCache.get(i))));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        Iterator<String> keys = msglist.keys();
        while (keys.hasNext()) {
            JSONObject json = msglist.optJSONObject(keys.next());
            try {
                mMsgCache.add(json.toString());
                list.add(AppRtcUtils.jsonToMap(json));
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }
        return list;
    }

    private void ackJoinRoom(final Object[] objects,boolean isIM) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (isIM) {
                    mMsgCacheFlag = true;
                    onRecordSignInfo();
                    setStatus(6);
                    XLog.i("TheActiveState [Join] <success> IM", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    signIMJoinroomAck = true;
                    if (myself.getRole() == 0) {
                        if (mRoomManagerObserver != null && signIMJoinroomAck && signNormalJoinroomAck) {
                            mRoomManagerObserver.onRoomJoined();
                        }
                    } else {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onRoomJoined();
                        }
                    }
                    if (mRoomType == 8) {
                        getULiveStream();
                    }
                } else {
                    int errorCode = (int) objects[0];
                    XLog.i(" joinroom joinRoom_Ack errorCode = " + errorCode + " nickname " + myself.getNickName() + " peerid " + myself.getPeerId(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (errorCode != 0) {
                        String errorDes = (String) objects[1];
                        XLog.i("TheActiveState [Join] <failed> errorDes = " + errorDes, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        if (mRoomManagerObserver != null) {
                            if (errorCode == 1) {
                                mRoomManagerObserver.onError(63, errorDes);
                            } else if (errorCode == 4) {
                                mRoomManagerObserver.onError(64, errorDes);
                            } else if (errorCode == 5) {
                                mRoomManagerObserver.onError(65, errorDes);
                            } else {
                                mRoomManagerObserver.onError(2507, errorDes);
                            }
                        }
                        return;
                    } else {
                        mAudioManager = AppRtcAudioManager.create(mApplicationContext);
                        XLog.i("Starting the audio manager...", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        mAudioManager.start(new AppRtcAudioManager.AudioManagerEvents() {
                            // This method will be called each time the number of available audio
                            // devices has changed.

                            @Override
                            public void onAudioDeviceChanged(
                                    AppRtcAudioManager.AudioDevice audioDevice, Set<AppRtcAudioManager.AudioDevice> availableAudioDevices) {
                            }

                            @Override
                            public void AUDIOFOCUSLOSS(boolean flag) {
                                if (Build.VERSION.SDK_INT < 29) {
                                    XLog.i("TheDeviceState [AudioInput] mic loss focus", "TKRoomManagerImpl", 0);
                                    audioDeviceOccupancy = true;
                                }
                            }
                        });

                        micMonitor = new MicRecordingMonitor(mApplicationContext, new MicRecordingMonitor.MicStatusListener() {
                            @Override
                            public void onMicActive() {
                                XLog.i("TheDeviceState [AudioInput] Mic Active", "TKRoomManagerImpl", 0);
                                audioDeviceOccupancy = true;
                            }

                            @Override
                            public void onMicSilenced() {
                                XLog.i("TheDeviceState [AudioInput] Mic Silenced", "TKRoomManagerImpl", 0);
                                audioDeviceOccupancy = true;
                            }
                        });
                        micMonitor.startMonitoring();

                        changeUserProperty(myself.getPeerId(), "__all", "servername", mDefaultServerName);
                        mDuration = System.currentTimeMillis();

                        if (mRoomVideoW*mRoomVideoH < 1280 * 720) {
                            if (mEnableDual)
                            enableDualStream(false);
                        }

                        JSONObject doc = (JSONObject) objects[1];
                        XLog.i("TheActiveState [Join] <success> ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        signNormalJoinroomAck = true;
                        signNormalJoinroomMsg = doc;
                        setStatus(6);
                        if (TK_ROOM_TYPE.isIMClass(mRoomType) && !isRoomPlayBack) {
                            if (mRoomManagerObserver != null && signIMJoinroomAck && signNormalJoinroomAck) {
                                mRoomManagerObserver.onRoomJoined();
                            }
                        } else {
                            if (mRoomManagerObserver != null) {
                                mRoomManagerObserver.onRoomJoined();
                            }
                        }

                        if (TK_ROOM_TYPE.isIMClass(mRoomType)) {
                            if (signIMJoinroomAck && signNormalJoinroomAck) {
                                if (mRoomType == 8 && myself.getRole() == 0) {
                                    processJoinRoomAckMsg(true, signIMJoinroomMsg);
                                } else {
                                    processJoinRoomAckMsg(false, signNormalJoinroomMsg);
                                }
                            }
                        } else {
                            processJoinRoomAckMsg(false, signNormalJoinroomMsg);
                        }
                    }
                }
                if (TK_ROOM_TYPE.isIMClass(mRoomType) && callConnectionSocket) {
                    onChangeMyPublishState(publishState);
                    callConnectionSocket = false;
                }
            }
        });
    }

    public void onRecordSignInfo(){
        if (TK_ROOM_TYPE.isIMClass(mRoomType)) {
            sendSignalMessage("RecordSignInfo", null, createUserProperties());
        }
    }

}
