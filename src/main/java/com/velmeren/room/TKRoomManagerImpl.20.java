package com.velmeren.room;
import android.text.TextUtils;

import com.velmeren.base.json.GsonExclusionStrategy;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.SERVER_RECORD_STATE;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.UserEntity;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.entity.RemoteMessageEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {
    private boolean isRoomPlayBack;
    private TKRoomManagerObserver mRoomManagerObserver;
    private RoomUser myself;
    private volatile boolean mMsgCacheFlag;
    private List<String> mMsgCache;
    private final Map<String, RoomUser> mRoomUsers;
    private volatile int mStatus;
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, Boolean> mAudioMuteState;
    private final Map<String, Boolean> mVideoMuteState;
    private final Map<String, StreamInfo> mStreamIdToConnectionId;
    private boolean mTkHasWhiteboard;
    private SERVER_RECORD_STATE serverRecordState;

    private void ackGetHistory(Object[] args) {
        XLog.i("ackGetHistory", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        Object errfield = args[1];
        if (!(errfield instanceof String)) {
            final JSONObject finalJson = (JSONObject) errfield;
            mMsgCacheFlag = false;
            mMsgCache = null;
            XLog.i("ackGetHistory userlist = " + finalJson.toString(), "TKRoomManagerImpl", 0);
            Map<String, RoomUser> roomusers = new HashMap<>();
            final List<UserEntity> userList = JsonUtils.jsonToList(finalJson.optJSONArray("userlist").toString(), UserEntity[].class, new RoomUser.Deserializer(), RoomUser.class);
            for (int i = 0; i < userList.size(); i++) {
                final RoomUser roomuser = userList.get(i).getRoomUser();
                RoomUser localUser = mRoomUsers.get(roomuser.getPeerId());
                if (localUser != null && localUser.getPeerId().equals(myself.getPeerId())){
                    roomuser.getProperties().putAll(localUser.getProperties());
                }
                roomusers.put(roomuser.getPeerId(), roomuser);
                XLog.i("ackGetHistory roomusers.put " + roomuser.getNickName(), "TKRoomManagerImpl", 0);
                if (myself.getPeerId().equals(roomuser.getPeerId())) {
                    myself = roomuser;
                }
            }
            mRoomUsers.clear();
            mRoomUsers.putAll(roomusers);
            JSONObject roominfo = finalJson.optJSONObject("roominfo");
            JSONArray streams = roominfo.optJSONArray("streams");
            for (int i = 0; i < streams.length(); i++) {
                JSONObject stream = streams.optJSONObject(i);
                StreamInfo streamInfo = JsonUtils.jsonToInstance(stream.toString(), StreamInfo.class);
                streamInfo.setEnableMuteAudio(!getEnableAutoSubscribeAv());
                streamInfo.setEnableMuteVideo(!getEnableAutoSubscribeAv());
                mStreamIdToConnectionId.put(streamInfo.getExtensionId(), streamInfo);
                if (stream != null) {
                    if (getEnableAutoSubscribeAv()) {
                        subscribeFromPeer(stream);
                    } else {
                        onUserPublishChange(streamInfo.getExtensionId(), streamInfo);
                    }
                }
            }
            final JSONObject msglist = finalJson.optJSONObject("msglist");
            List<String> msgCache = mMsgCache;
            if (msgCache==null){
                msgCache = new ArrayList<>();
            }
            mMsgCacheFlag = true;
            mMsgCache = null;

            final List<Map> msgMapList = new ArrayList<>();
            for (int i = 0; i < msgCache.size(); i++) {
                try {
                    msgMapList.add(AppRtcUtils.jsonToMap(new JSONObject(msgCache.get(i))));
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }


            Iterator it = msglist.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String json = "";
                try {
                    json = msglist.getJSONObject(key).toString();
                    msgCache.add(json);
                    msgMapList.add(AppRtcUtils.jsonToMap(msglist.optJSONObject(key)));
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }

            }
            Collections.sort(msgMapList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    Long seq1 = 0l;
                    Long seq2 = 0l;
                    try {
                        seq1 = optLong((Map) o1, "seq");
                        seq2 = optLong((Map) o2, "seq");
                    } catch (Exception e) {
                        return 0;
                    }
                    return  seq1.compareTo(seq2);
                }
            });

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < userList.size(); i++) {
                        RoomUser roomuser = userList.get(i).getRoomUser();
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onUserJoined(roomuser, true);
                        }
                    }
                    if (mTkHasWhiteboard) {
                        TKNotificationCenter.getInstance().postNotificationName
                                (1005,
                                        finalJson.optJSONArray("userlist"), msgMapList, finalJson);
                    }

                }
            });

            for (int j = 0; j < msgMapList.size(); j++) {
                String msgstring = JsonUtils.mapToJson(msgMapList.get(j));
                RemoteMessageEntity messageListEntity = JsonUtils.jsonToInstance(msgstring, RemoteMessageEntity.class, new GsonExclusionStrategy(), new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);

                try {
                    onRemoteMessage(true, true, messageListEntity, new JSONObject(msgstring));
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
        }
    }

    private void updateMySelf(RoomUser roomuser){
        RoomUser localUser = mRoomUsers.get(roomuser.getPeerId());
        if (localUser != null && localUser.getPeerId().equals(myself.getPeerId())) {
            roomuser.getProperties().putAll(localUser.getProperties());
            myself = roomuser;
        }
    }

    private void ackGetStreamList(Object[] args) {
        JSONArray streams = null;
        JSONObject finalJson;
        if ((int) args[0] == 0) {
            finalJson = (JSONObject) args[1];
            streams = finalJson.optJSONArray("streams");
        } else {
            String finalbagan = (String) args[1];
            XLog.i(finalbagan, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        if (myself.getRole() == 2 && streams != null)
        for (int i = 0; i < streams.length(); i++) {
            JSONObject stream = streams.optJSONObject(i);
            StreamInfo streamInfo = JsonUtils.jsonToInstance(stream.toString(), StreamInfo.class);
            streamInfo.setEnableMuteAudio(!getEnableAutoSubscribeAv());
            streamInfo.setEnableMuteVideo(!getEnableAutoSubscribeAv());
            mStreamIdToConnectionId.put(streamInfo.getExtensionId(), streamInfo);
            // 自动还是手动订阅流
            if (getEnableAutoSubscribeAv()) {
                subscribeFromPeer(stream);
            } else {
                onUserPublishChange(streamInfo.getExtensionId(), streamInfo);
            }
        }
    }

    private void ackGetMsgList(Object[] args) {
        int errorCode = (int) args[0];
        if (errorCode == 0) {

            JSONObject msglist = (JSONObject) args[1];
            List<String> msgCache = mMsgCache;
            if (msgCache==null){
                msgCache = new ArrayList<>();
            }
            mMsgCacheFlag = true;
            mMsgCache = null;
            final List<Map> msgMapList = new ArrayList<>();
            for (int i = 0; i < msgCache.size(); i++) {
                try {
                    msgMapList.add(AppRtcUtils.jsonToMap(new JSONObject(msgCache.get(i))));
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
            Iterator it = msglist.keys();
            while (it.hasNext()) {
                String key = (String) it.next();
                String json = "";
                try {
                    json = msglist.toString();
                    msgCache.add(json);
                    msgMapList.add(AppRtcUtils.jsonToMap(msglist.optJSONObject(key)));
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
            Collections.sort(msgMapList, new Comparator() {
                public int compare(Object o1, Object o2) {
                    return Long.valueOf(optLong((Map) o1, "seq")).compareTo(Long.valueOf(optLong((Map) o2, "seq")));
                }
            });
            for (int j = 0; j < msgMapList.size(); j++) {
                String msgstring = JsonUtils.mapToJson(msgMapList.get(j));

                RemoteMessageEntity messageListEntity = JsonUtils.jsonToInstance(msgstring, RemoteMessageEntity.class, new GsonExclusionStrategy(), new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
                try {
                    onRemoteMessage(true, true, messageListEntity, new JSONObject(msgstring));
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }

            }
        } else {
            String finalbagan = (String) args[1];
            XLog.i(finalbagan, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    private void ackUnSubscribe(Object[] args, String streamId) {
        Object errcode = args[0];
        int errorCode = (int) errcode;
        String roomStreamIds = streamId;
        XLog.i("TheDownStreamState [Unsubscribe] <success>  stream-id: " + roomStreamIds + " errorCode = " + errorCode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        XLog.i("unsubscribe_Ack errorCode = " + errorCode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (errorCode != 0) {
            String finalbagan = (String) args[1];
            XLog.i("unsubscribe error msg: " + finalbagan, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        if (mCompletedStream.size() > 0) {
            for (String extensionID : mCompletedStream.keySet()) {
                if (mRoomManagerObserver != null && mCompletedStream.get(extensionID) != null && roomStreamIds.equals(mCompletedStream.get(extensionID).getStreamId())) {
                    removeStreamByStreamId(mCompletedStream, roomStreamIds);
                }
            }
        }
    }

    void enableOtherAudio(boolean bEnabled) {
        XLog.i("enableOtherAudio  isMute = " + bEnabled, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        for (String extensionID : mCompletedStream.keySet()) {
            JSONObject msgobj = new JSONObject();
            JSONObject data = new JSONObject();
            JSONObject config = new JSONObject();
            JSONObject muteStreamData = new JSONObject();
            if (!isRoomPlayBack) {
                if (extensionID.equals(myself.getPeerId()) || extensionID.equals(myself.getPeerId() + ":screen")) {
                    continue;
                }
            }
            if (mCompletedStream.get(extensionID) == null) {
                XLog.i("enableOtherAudio completedStream.get(key) = null ", "TKRoomManagerImpl", 0);
                return;
            }
            try {
                boolean defauleAV = true;
                boolean muteVideo = mVideoMuteState.get(extensionID) == null ? defauleAV : mVideoMuteState.get(extensionID);
                msgobj.put("streamId", mCompletedStream.get(extensionID).getStreamId());
                data.put("type", "updatestream");
                muteStreamData.put("video", muteVideo);
                muteStreamData.put("audio", bEnabled);
                config.put("muteStream", muteStreamData);
                data.put("config", config);
                msgobj.put("msg", data);
                mCompletedStream.get(extensionID).setEnableMuteAudio(bEnabled);
                mAudioMuteState.put(extensionID, bEnabled);
                XLog.i("TheDownStreamState [Subscribe] [UpdateStream] extension-id: " + extensionID + ", stream-id: " + mCompletedStream.get(extensionID).getStreamId() + "" +
                        ", enableOtherAudio==muteStream video=" + muteVideo + "audio = " + bEnabled, "TKRoomManagerImpl", 0);
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
            sendSignalMessage("signaling_message", null, msgobj);
        }

    }

    void startRecordStream(final String peerid, int type, final StreamRecordCallBack call) {
        XLog.i("startRecordStream peerid= " + peerid + " convert" + type, "TKRoomManagerImpl", 0);
        if (call == null) return;
        if (mStatus != 6) {
            call.callback(2, null);
            return;
        }
        if (peerid == null || "".equals(peerid) || myself == null) {
            call.callback(2, null);
            return;
        } else if (!isRoomPlayBack && peerid.equals(myself.getPeerId()) && mCompletedStream.containsKey(peerid)) {
            call.callback(2, null);
            return;
        } else if (isRoomPlayBack || !peerid.equals(myself.getPeerId())) {
            if (mCompletedStream.containsKey(peerid)) {
                call.callback(2, null);
                return;
            }
        }
        StreamInfo stream = mCompletedStream.get(peerid);
        if (stream != null) {
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("streamId", stream.getStreamId());
                jsonObject.put("convert", type);

                XLog.i("startRecordStream = " + jsonObject.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                sendSignalMessage("startRecordStream", call, jsonObject);
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }


    }

    private void ackStartRecordStream(Object[] args, StreamRecordCallBack call) {
        int code = (int) args[0];
        String taskid = "";
        if (code == 0) {
            taskid = (String) args[1];
        }
        call.callback(code, taskid != null ? taskid : "");
    }

    void stopRecordStream(final String peerid, final StreamRecordCallBack call) {
        XLog.i("stopRecordStream peerid= " + peerid, "TKRoomManagerImpl", 0);
        if (call == null) return;
        if (mStatus != 6) {
            call.callback(2, "");
            return;
        }
        if (peerid == null || "".equals(peerid) || myself == null) {
            call.callback(2, "");
            return;
        } else if (!isRoomPlayBack && peerid.equals(myself.getPeerId()) && mCompletedStream.containsKey(peerid)) {
            call.callback(2, "");
            return;
        } else if (mCompletedStream.containsKey(peerid)) {
            call.callback(2, "");
            return;
        }
        StreamInfo stream = mCompletedStream.get(peerid);
        if (stream != null) {
            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("streamId", stream.getStreamId());
                XLog.i("stopRecordStream = " + jsonObject.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                sendSignalMessage("stopRecordStream", null, jsonObject);
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }

    }

    private void ackStopRecordStream(Object[] args, StreamRecordCallBack call) {
        int code = (int) args[0];
        String taskid = "";
        if (code == 0) {

            taskid = (String) args[1];
        }
        XLog.i("ackStopRecordStream ret = " + code, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        call.callback(code, taskid != null ? taskid : "");
    }

    /**
     * 设置服务器录制状态
     *
     * @param on  是否发布
     * @param msg 消息名
     */
    void setServerRecordState(boolean on, String msg) {
        if (TextUtils.equals("StartCloudRecording", msg)) {
            serverRecordState = on ? SERVER_RECORD_STATE.START : SERVER_RECORD_STATE.STOP;
        } else {
            serverRecordState = on ? SERVER_RECORD_STATE.PAUSE : SERVER_RECORD_STATE.START;
        }
        XLog.i("setServerRecordState status=" + serverRecordState.name(), "TKRoomManagerImpl", 0);
    }

    SERVER_RECORD_STATE getServerRecordState() {
        return serverRecordState;
    }

    int startServerRecord(Map<String, Object> paramData, long expiresabs, long expires) {
        XLog.i("startServerRecord paramData=" + map2String(paramData) + " expiresabs" + expiresabs + " expires=" + expires, "TKRoomManagerImpl", 0);
        if (mStatus != 6)
            return 2;

        /*仅在结束状态下允许startServerRecord*/
        if (getServerRecordState() != SERVER_RECORD_STATE.STOP)
            return 2;
        final Map<String, Object> attr = new HashMap<>();
        attr.put("name", "StartCloudRecording");
        attr.put("id", "StartCloudRecording");
        attr.put("toID", "__all");
        final Map<String, Object> data = new HashMap<>();
        data.putAll(paramData);
        attr.put("data", data);
        if (expiresabs > 0) {
            attr.put("expiresabs", expiresabs);
        }
        if (expires > 0) {
            attr.put("expires", expires);
        }
        final JSONObject msgobj = new JSONObject(attr);
        XLog.i("startServerRecord" + msgobj.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("pubMsg", null, msgobj);
        return 0;
    }

    /**
     * 停止服务器录制
     */
    int stopServerRecord() {
        XLog.i("stopServerRecord ", "TKRoomManagerImpl", 0);
        if (mStatus != 6)
            return 2;
        final Map<String, Object> attr = new HashMap<>();
        attr.put("name", "StartCloudRecording");
        attr.put("id", "StartCloudRecording");
        attr.put("toID", "__all");
        attr.put("data", new HashMap<>());
        JSONObject msgobj = new JSONObject(attr);
        XLog.i("stopServerRecord=" + msgobj.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("delMsg", null, msgobj);
        return 0;
    }


    /**
     * 暂停服务器录制
     */
    int pauseServerRecord() {
        XLog.i("pauseServerRecord", "TKRoomManagerImpl", 0);
        if (mStatus != 6)
            return 2;
        /*仅在开始状态下允许pauseServerRecord*/
        if (getServerRecordState() != SERVER_RECORD_STATE.START)
            return 2;
        final Map<String, Object> attr = new HashMap<>();
        attr.put("name", "PauseCloudRecording");
        attr.put("id", "PauseCloudRecording");
        attr.put("toID", "__all");
        attr.put("associatedMsgID", "StartCloudRecording");
        attr.put("data", new HashMap<>());
        JSONObject msgobj = new JSONObject(attr);
        XLog.i("pauseServerRecord" + msgobj.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("pubMsg", null, msgobj);
        return 0;
    }

    /**
     * 恢复服务器录制
     */
    int resumeServerRecord() {
        XLog.i("resumeServerRecord", "TKRoomManagerImpl", 0);
        if (mStatus != 6)
            return 2;

        /*仅在暂停状态下允许resumeServerRecord*/
        if (getServerRecordState() != SERVER_RECORD_STATE.PAUSE)
            return 2;
        final Map<String, Object> attr = new HashMap<>();
        attr.put("name", "PauseCloudRecording");
        attr.put("id", "PauseCloudRecording");
        attr.put("toID", "__all");
        attr.put("data", new HashMap<>());
        JSONObject msgobj = new JSONObject(attr);
        XLog.i("resumeServerRecord" + msgobj.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("delMsg", null, msgobj);
        return 0;
    }

    void enableSendMyVoice(boolean b) {
        enableLocalAudio(b);
    }



}
