package com.velmeren.room;
import android.os.Handler;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.signaling.entity.ParticipantPublishedEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.JsonUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {

    private boolean isRoomPlayBack;
    private SignalConnection signIM;
    private SignalConnection signalNormal;
    private String mHost;
    private int mPort;
    private final Object mHostLock;
    private Handler mApplicationHandler;
    private String mConfigRoomUri;
    private boolean mTkUserSecureSocket;

    interface RequestCallback<T> {
        void onComplete(int code, T result);
    }
    /////////////////   内部信息实体
    /**
     * 房间用户列表，对应socket的roomusers
     * key是用户Id, value是{@link RoomUser}
     */
    private final Map<String, RoomUser> mRoomUsers;

    private RoomUser myself;
    private boolean mTkHasWhiteboard;
    private String mDefaultServerName;
    private volatile int mStatus;
    private int mAudioOnlyRoomType;
    private AppRtcAudioManager mAudioManager;


    private TKRoomManagerObserver mRoomManagerObserver;

    private long mSendMessageTs;
    private String mClassDocServerAddr;
    private String mClassDocServerAddrBackup;
    private final List<String> mDocServerAddrBackupList;
    private volatile String mRoomIp;
    private boolean mEnableDual;

    private TKMediaEngine mMediaEngine;
    /**
     * 流注册成功之后缓存一份到本地
     */
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, Boolean> mAudioMuteState;
    private final Map<String, Boolean> mVideoMuteState;
    private boolean isUsedCamera;

    private int changeUserPublish(String toID, int publish, String role) {
        if (mStatus != 6) {
            return 2;
        }

        if (TextUtils.isEmpty(toID)) {
            return 3;
        }
        if (mAudioOnlyRoomType == 1 && publish > 1) {
            return 3;
        }
        boolean refreshHasPublishSelf = false;
        if (!isRoomPlayBack && toID.equals(myself.getPeerId())) {
            refreshHasPublishSelf = (myself.getPublishState() == publish);
            onChangeMyPublishStateOnly(publish);
        }
        if (!refreshHasPublishSelf) {
            changeUserProperty(toID, role, "publishstate", publish);
        }
        return 0;
    }

    int removeUserProperty(String peerId, String tellWhom, String[] key) {
        Map param = new HashMap<>();
        param.put("id", peerId);
        param.put("toID", tellWhom);
        param.put("properties", key);
        JSONObject jsonObject = new JSONObject(param);
        XLog.i("removeUserProperty = " + jsonObject.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("removeProperty", null, jsonObject);
        return 0;
    }

    private void onRemoveProperty(Object[] objects) {
        JSONObject jsonObject = (JSONObject) objects[0];
        String peerId = jsonObject.optString("id");
        String fromId = jsonObject.optString("fromID");
        if (jsonObject.has("properties")) {
            XLog.i("onRemoveProperty peerId = " + peerId + " fromId = " + fromId + " properties = "
                    + jsonObject.opt("properties"), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            RoomUser user = mRoomUsers.get(peerId);
            if (user != null) {
                try {
                    JSONArray properties = jsonObject.getJSONArray("properties");
                    for (int i = 0; properties != null && i < properties.length(); i++) {
                        user.getProperties().remove(properties.getString(i));
                    }
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }
        }
    }

    int disableVideoDevice(boolean isDisable) {
        XLog.i("disableLocalVideo isDisable = " + isDisable, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            return 2;
        }
        if (myself.isDisableVideo() != isDisable) {
            myself.setDisableVideo(isDisable);
            checkDevice(myself.getPublishState());
            changeUserProperty(myself.getPeerId(), "__allExceptAuditor", "tk_disablevideo", isDisable);
        }
        return 0;
    }

    int disableAudioDevice(boolean isDisable) {
        XLog.i("disableLocalAudio isDisable = " + isDisable, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            return 2;
        }
        if (myself.isDisableAudio() != isDisable) {
            myself.setDisableAudio(isDisable);
            checkDevice(myself.getPublishState());
            changeUserProperty(myself.getPeerId(), "__allExceptAuditor", "tk_disableaudio", isDisable);
            sendDeviceDisable();
        }
        return 0;
    }

    /// 把本地流的音视频静音状态通知给服务器
    private void sendDeviceDisable() {
        if (!mCompletedStream.containsKey(myself.getPeerId())) {
            return;
        }
        JSONObject msgObject = new JSONObject();
        JSONObject jsonParameter = new JSONObject();
        JSONObject configObject = new JSONObject();
        JSONObject muteObject = new JSONObject();
        try {
            jsonParameter.put("streamId", Objects.requireNonNull(mCompletedStream.get(myself.getPeerId())).getStreamId());
            msgObject.put("type", "updatestream");
            muteObject.put("video", myself.isDisableVideo());
            muteObject.put("audio", myself.isDisableAudio());
            configObject.put("muteStream", muteObject);
            msgObject.put("config", configObject);
            jsonParameter.put("msg", msgObject);
            Objects.requireNonNull(mCompletedStream.get(myself.getPeerId())).setEnableMuteVideo(myself.isDisableVideo());
            Objects.requireNonNull(mCompletedStream.get(myself.getPeerId())).setEnableMuteAudio(myself.isDisableAudio());
            mAudioMuteState.put(myself.getPeerId(), myself.isDisableAudio());
            mVideoMuteState.put(myself.getPeerId(), myself.isDisableVideo());
            XLog.i("TheDownStreamState [Subscribe] [UpdateStream] extension-id: " + myself.getPeerId() + ", stream-id: "
                    + mCompletedStream.get(myself.getPeerId()).getStreamId() + ", sendDeviceDisable="
                    + jsonParameter.toString(), "TKRoomManagerImpl", 0);
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        sendSignalMessage("signaling_message", null, jsonParameter);
    }

    int sendMessage(String msg, String toID, Map<String, Object> attributes) {
        if (mStatus != 6) {
            return 2;
        }

        if (msg.length() >= 1024) {/// 消息过长
            return 61;
        }
        long currentTimeMillis = System.currentTimeMillis();
        if (currentTimeMillis - mSendMessageTs <= 1000) {/// 发送过于频繁
            return 62;
        }
        mSendMessageTs = currentTimeMillis;
        JSONObject jsonParameter = new JSONObject();
        JSONObject dataObject = new JSONObject();
        try {
            if (attributes != null) {
                Set<String> sets = attributes.keySet();
                for (String key : sets) {
                    Object value = attributes.get(key);
                    dataObject.put(key, value);
                }
            }
            dataObject.put("msg", msg);
            jsonParameter.put("message", dataObject.toString());
            jsonParameter.put("toID", TextUtils.isEmpty(toID) ? "__all" : toID);
            jsonParameter.put("nickname", myself.getNickName());
            jsonParameter.put("role", myself.getRole());
            jsonParameter.put("fromID", myself.getPeerId());
            if (attributes != null && attributes.containsKey("toRoles")) {
                jsonParameter.put("toRoles", attributes.get("toRoles"));
            }
            sendSignalMessage("sendMessage", null, jsonParameter);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        return 0;
    }

    int pubMsg(String name, String id, String toID, Object data,
               boolean save, String associatedMsgID, String associatedUserID) {
        if (mStatus != 6) {
            return 2;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("id", id);
        param.put("toID", toID);
        param.put("data", data);
        param.put("version", 1);
        if (!save) {
            param.put("do_not_save", "");
        }
        if (associatedMsgID != null && !associatedMsgID.isEmpty()) {
            param.put("associatedMsgID", associatedMsgID);
        }
        if (associatedUserID != null && !associatedUserID.isEmpty()) {
            param.put("associatedUserID", associatedUserID);
        }
        sendSignalMessage("pubMsg", null, new JSONObject(param));
        return 0;
    }

    int pubMsg(String name, String id, String toID, Object data, boolean save,
               String associatedMsgID, String associatedUserID,
               HashMap<String, Object> parameters) {
        if (mStatus != 6) {
            return 2;
        }

        HashMap<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("id", id);
        param.put("toID", toID);
        param.put("data", data);
        param.put("version", 1);
        if (parameters != null) {
            for (String s : parameters.keySet()) {
                param.put(s, parameters.get(s));
            }
        }
        if (!save) {
            param.put("do_not_save", "");
        }
        if (associatedMsgID != null && !associatedMsgID.isEmpty()) {
            param.put("associatedMsgID", associatedMsgID);
        }
        if (associatedUserID != null && !associatedUserID.isEmpty()) {
            param.put("associatedUserID", associatedUserID);
        }
        sendSignalMessage("pubMsg", null, new JSONObject(param));
        return 0;
    }

    int pubMsg(String name, String id, String toID, Object data, boolean save, long expiresabs) {
        if (mStatus != 6) {
            return 2;
        }

        Map<String, Object> param = new HashMap<>();
        param.put("name", name);
        param.put("id", id);
        param.put("toID", toID);
        param.put("data", data);
        if (expiresabs > 0) {
            param.put("expiresabs", expiresabs);
        }
        if (!save) {
            param.put("do_not_save", "");
        }
        sendSignalMessage("pubMsg", null, new JSONObject(param));
        return 0;
    }

    int pubMsg(String name, String id, String toID, Object data, boolean save, long expiresabs, long expires) {
        if (mStatus != 6) {
            return 2;
        }

        Map param = new HashMap<>();
        param.put("name", name);
        param.put("id", id);
        param.put("toID", toID);
        param.put("data", data);
        if (expiresabs > 0) {
            param.put("expiresabs", expiresabs);
        }
        param.put("expires", expires);
        if (!save) {
            param.put("do_not_save", "");
        }
        sendSignalMessage("pubMsg", null, new JSONObject(param));
        return 0;
    }

    int delMsg(String name, String id, String toID, Object data) {
        if (mStatus != 6) {
            return 2;
        }

        Map param = new HashMap<>();
        param.put("name", name);
        param.put("id", id);
        param.put("toID", toID);
        param.put("data", data);
        JSONObject jsonObject = new JSONObject(param);
        XLog.i("delMsg" + "=" + jsonObject.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("delMsg", null, jsonObject);
        return 0;
    }

    int evictUser(String peerId) {
        if (mStatus != 6) {
            return 2;
        }
        Map map = new HashMap<String, Object>();
        map.put("id", peerId);
        map.put("fromId", myself.getPeerId());
        JSONObject parameter = new JSONObject(map);
        XLog.i("evictUser  emit_evictParticipant" + parameter.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("evictParticipant", null, parameter);
        return 0;
    }

    int evictUser(String peerID, int reason) {
        if (mStatus != 6) {
            return 2;
        }
        Map map = new HashMap<String, Object>();
        map.put("id", peerID);
        map.put("fromId", myself.getPeerId());
        map.put("reason", reason);
        JSONObject parameter = new JSONObject(map);
        XLog.i("evictUser" + parameter.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("evictParticipant", null, parameter);
        return 0;
    }

    int selectCameraPosition(boolean isForward) {
        XLog.i("selectCameraPosition" + " front = " + isForward, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus == 6 && mMediaEngine != null) {
            mMediaEngine.selectCameraPosition(isForward);
            return 0;
        } else
            return 2;
    }

    boolean isLocalVideoEnabled() {
        return (mStatus == 6) && (mMediaEngine.localVideoEnabled());
    }

    int enableLocalVideo(boolean enable) {
        if (mMediaEngine == null)
            return 2;
        isUsedCamera = enable;
        mMediaEngine.enableLocalVideo(enable);
        if (mEnableDual) {
            mMediaEngine.enableLocalSmallVideo(enable);
        }
        return 0;
    }

    boolean isLocalAudioEnabled() {
        return (mStatus == 6) && (mMediaEngine.localAudioEnabled());
    }


    public boolean isUsedCamera() {
        return isUsedCamera;
    }

    int enableLocalAudio(boolean enable) {
        if (mMediaEngine == null)
            return 2;
        XLog.i("enableLocalAudio" + " enable= " + enable, "TKRoomManagerImpl", 0);
        mMediaEngine.enableLocalAudio(enable);
        if (mEnableDual) {
            mMediaEngine.enableLocalSmallAudio(enable);
        }
        return 0;
    }

    int setRemoteAudioVolume(double volume, String peerId, int screenType) {
        XLog.i("setRemoteAudioVolume" + " peerId = " + peerId + " volume = " + volume + " type = " + screenType, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            return 2;
        } else if (TextUtils.isEmpty(peerId) || screenType < 1 || screenType > 4) {
            return 3;
        }
        StreamInfo completedStream = null;
        switch (screenType) {
            case 1:/// 音视频流
                completedStream = mCompletedStream.get(peerId);
                break;
            case 2:/// 媒体流
                completedStream = mCompletedStream.get(peerId + ":media");
                break;
            case 3:/// 桌面共享流
                completedStream = mCompletedStream.get(peerId + ":screen");
                break;
            case 4:/// 文件流
                completedStream = mCompletedStream.get(peerId + ":file");
                break;
        }
        if (completedStream != null) {
            mMediaEngine.setRemoteAudioVolume(completedStream.getExtensionId(), volume);
        }
        return 0;
    }

    int useLoudSpeaker(final boolean enable) {
        XLog.i("useLoudSpeaker" + " use = " + enable, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != 6) {
            return 2;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioManager != null) {
                    mAudioManager.setDefaultAudioDevice(enable ? AppRtcAudioManager.AudioDevice.SPEAKER_PHONE : AppRtcAudioManager.AudioDevice.EARPIECE);
                }
            }
        });
        return 0;
    }

    private String map2String(Map<String, Object> map) {
        if (map == null) {
            return "";
        }
        StringBuilder stringBuilder = new StringBuilder();
        Set<String> sets = map.keySet();
        boolean first = true;
        for (String key : sets) {
            if (first) {
                first = false;
            } else {
                stringBuilder.append(" ; ");
            }
            stringBuilder.append(key).append("=").append(map.get(key));
        }
        return stringBuilder.toString();
    }

    private void dealWithConfig(RoomConfig.CourseAddress courseAddress, RequestCallback callback) {
        String useableServer = courseAddress.getSignalAddr();
        mDefaultServerName = courseAddress.getName();
        myself.setServerName(mDefaultServerName);
        int port = courseAddress.getSignalPort();
        if (!mTkUserSecureSocket) {
            port += 1;
        }
        setSocketPath(port);
        mConfigRoomUri = getHttpOrHttps() + useableServer + ":" + getSocketPort(port);
        mRoomIp = courseAddress.getChange();


        if (!TextUtils.isEmpty(courseAddress.getWebAddr())) {
            synchronized (mHostLock) {
                mHost = hostRemoveNumber(courseAddress.getWebAddr());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ///提供白板url
                if (mTkHasWhiteboard) {
                    List<String> list = new ArrayList<>();
                    if (mDocServerAddrBackupList.size() != 0) {
                        list.addAll(mDocServerAddrBackupList.subList(0, mDocServerAddrBackupList.size()));
                    }
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onWhiteBoardUrl(list, mClassDocServerAddr, mClassDocServerAddrBackup, mHost, mPort);
                    }
                    TKNotificationCenter.getInstance().postNotificationName(1017, list, mClassDocServerAddr, mClassDocServerAddrBackup, mHost, mPort);
                }
            }
        });

        callback.onComplete(mConfigRoomUri != null ? 0 : 1519, null);
    }

    private void onParticipantPublished(final Object[] objects) {
        JSONObject jsonObject = (JSONObject) objects[0];
        ParticipantPublishedEntity entity = JsonUtils.jsonToInstance(jsonObject.toString(), ParticipantPublishedEntity.class);
        if (entity == null) {
            return;
        }

        try {
            HashMap<String, Object> properties = AppRtcUtils.jsonToMap1(new JSONObject(jsonObject.optJSONObject("properties").toString()));
            entity.getUser().setProperties(properties);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }

        String id = entity.getId();
        XLog.i("participantJoined" + " id = " + id, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        RoomUser user = entity.getUser();
        if (user == null) user = new RoomUser();
        user.setPeerId(id);
        mRoomUsers.put(user.getPeerId(), user);
        XLog.i("onParticipantPublished" + " roomusers.put " + user.getNickName() + " user.role" + user.getRole(), "TKRoomManagerImpl", 0);
        final RoomUser finalUser = user;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1016, finalUser, jsonObject);
                }
            }
        });
    }

    private void onForceReconnect() {
        XLog.i("onForceReconnect", "TKRoomManagerImpl", 0);
        if (signalNormal != null) {
            signalNormal.disAllConnect();
        }
        mApplicationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                step2GetConfig(mHost, mPort, 0, (i, o) -> {
                    step3Connect();
                });
            }
        }, 2000L);
    }

    private void disConnect() {
        if (signIM != null) {
            signIM.disAllConnect();
        }
        if (signalNormal != null) {
            signalNormal.disAllConnect();
        }
    }

}
