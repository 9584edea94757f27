package com.velmeren.room;
import android.text.TextUtils;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.entity.SendMessageEntity;
import com.velmeren.utils.JsonUtils;
import com.velmeren.utils.TxUserUtils;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.VideoFrame;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {

    private Map<String, Object> extraParams;
    private boolean isRoomPlayBack;
    private String mHost;
    private int mPort;
    private RoomEntity mRoomEntity;
    private RoomParams mRoomParams;
    private TKMediaEngine mMediaEngine;
    private TKRoomManagerObserver mRoomManagerObserver;
    private TKMediaFrameObserver mMediaFrameObserver;
    int localAudioVolumeIndex;

    private RoomUser myself;
    private int mRoomType;
    private final Map<String, RoomUser> mRoomUsers;
    private final Map<String, StreamInfo> mCompletedStream;
    private boolean mTkHasWhiteboard;
    private boolean signIMJoinroomAck;
    private boolean signNormalJoinroomAck;
    private JSONObject signNormalJoinroomMsg;
    private final Net mNet;

    @Override
    public void onRecordError(int errorCode, String errorMsg) {//录制时返回本地的error信息
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onError(errorCode,
                            "onRecordError = " + errorMsg);
                }
            }
        });
    }

    @Override
    public void onRecordWarning(int errorCode, String errorMsg) {//录制时返回本地的warning信息
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onWarning(errorCode);
                }
            }
        });
    }

    @Override
    public void onCapturerStarted() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onWarning(1751);
                }
            }
        });
    }

    @Override
    public void onCapturerStopped() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onWarning(1752);
                }
            }
        });
    }

    @Override
    public boolean onCaptureVideoFrame(final VideoFrame videoFrame) {
        if (mMediaEngine != null && mMediaEngine.isFirstVideo()) {
            mMediaEngine.setFirstVideo(false);
            XLog.i("onFirstVideoFrame peerId= " + myself.getPeerId(), "TKRoomManagerImpl", 0);
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onFirstVideoFrame(myself.getPeerId(), 0, videoFrame.getBuffer().getWidth(), videoFrame.getBuffer().getHeight());
                    }
                }
            });
        }
        if (mMediaFrameObserver != null){
            return mMediaFrameObserver.onCaptureVideoFrame(videoFrame, myself.getPeerId());
        }
        return false;
    }

    @Override
    public void onLocalAudioVolume(final int volume) {
        if (mCompletedStream.containsKey(myself.getPeerId())) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        if (localAudioVolumeIndex % 600 == 0) {
                            XLog.i("onLocalAudioVolume ,volume=" + volume, "TKRoomManagerImpl", 0);
                        }
                        localAudioVolumeIndex++;
                        mRoomManagerObserver.onAudioVolume(myself.getPeerId(), volume);
                    }
                }
            });
        }
    }

    @Override
    public void onMediaError(int code, String errMsg) {
        if (mRoomManagerObserver != null){
            mRoomManagerObserver.onMediaError(code, errMsg);
        }
    }

    @Override
    public void onRoomResponse(final String method, final Object[] args, final Object userData, final Object userarg, String requestId) {
        switch (method) {
            case "joinRoom":
                ackJoinRoom(args, false);
                break;
            case "imJoinRoom":
                ackJoinRoom(args, true);
                break;
            case "imReconnect":
                if (TK_ROOM_TYPE.isIMClass(mRoomType)) {
                    sendSignalMessage("RecordSignInfo", null, createUserProperties());
                }
                break;
            case "joinGroup":
                ackJoinGroup(args);
                break;
            case "publish":
                switch ((String) userData) {
                    case "media":
                        ackMediaShare(args);
                        break;
                    case "video":
                        ackPublishVideo(args);
                        break;
                    case "video:tksmall":
                        ackPublishSmallVideo(args);
                        break;
                    case "screen":
                        ackPublishScreen(args);
                        break;
                }
                break;
            case "unpublish":
                switch ((String) userData) {
                    case "media":
                        ackMediaStop(args);
                        break;
                    case "video":
                        ackUnpublishVideo(args);
                        break;
                    case "video:tksmall":
                        ackUnpublishSmallVideo(args);
                        break;
                    case "screen":
                        ackUnPublishScreen(args);
                        break;
                }
                break;
            case "subscribe":
                ackSubscribe(args, (String) userData);
                break;
            case "unsubscribe":
                ackUnSubscribe(args, (String) userData);
                break;
            case "getStreamStats":
                ackGetStreamStats(args);
                break;
            case "getHistory":
                ackGetHistory(args);
                break;
            case "getMsgList":
                ackGetMsgList(args);
                break;
            case "startRecordStream":
                ackStartRecordStream(args, (StreamRecordCallBack) userData);
                break;
            case "stopRecordStream":
                ackStopRecordStream(args, (StreamRecordCallBack) userData);
                break;
            case "classbegin":
                String hasStudent = (String) userData;
                break;
        }
    }

    @Override
    public void onRoomNotification(final String event, final Object[] args,final String requestId,boolean isMsgList) {
        switch (event) {
            case "onUpdateAttributeStream":
                onUpdateAttributeStream(args);
                break;
            case "playback_updatetime":
                onPlayBackUpdateTime(args);
                break;
            case "playback_clearAll":
                onPlayBackClearAll();
                break;
            case "duration":
                onDuration(args);
                break;
            case "playbackEnd":
                onPlayBackEnd();
                break;
            case "sendMessage":
                onMessageReceive(args);
                break;
            case "setProperty":
                onSetProperty(args);
                break;
            case "removeProperty":
                onRemoveProperty(args);
                break;
            case "connect_error":
            case "error":
            case "connect_timeout":
                onRoomConnectError(args);
                break;
            case "participantPublished":
                onParticipantPublished(args);
                break;
            case "pubMsg":
                onPubMsg(args,isMsgList);
                break;
            case "delMsg":
                onDelMsg(args);
                break;
            case "participantEvicted":
                onUserKickOut(args);
                break;
            case "participantLeft":
                onUserLeft(args,requestId);
                break;
            case "participantJoined":
                onUserJoin(args);
                break;
            case "reconnect_attempt":
                onReconnectAttempt(args);
                break;
            case "onAddStream":
                onAddStream(args);
                break;
            case "subscribe_failed":
                XLog.e("subscribe_failed", "TKRoomManagerImpl", 0);
                reSubscribe(args);
                break;
            case "publish_failed":
                XLog.i("publishFailed ", "TKRoomManagerImpl", 0);
                rePublish();
                break;

            case "onRemoveStream":
                onRemoveStream(args);
                break;
            case "signaling_message_mediaserver":
                onSignalingMessage(args);
                break;
            case "forceReconnect":
                onForceReconnect();
                break;
            case "RecordSignInfo":
                recordSignInfo(args);
                break;
            case "msgList":
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(mTkHasWhiteboard){
                            TKNotificationCenter.getInstance().postNotificationName(
                                    1021, args);
                        }
                    }
                });
                break;
            case "GroupProfile":
                processGroupProfile(args);
                break;

        }
    }

    private void processGroupProfile(Object[] args) {
        XLog.i("get processGroupProfile", "TKRoomManagerImpl", 0);
        if(signIMJoinroomAck && signNormalJoinroomAck){
            if (signNormalJoinroomMsg != null) {
                processJoinRoomAckMsg(false,signNormalJoinroomMsg);
            }
        }else {
            XLog.i("process processGroupProfile data", "TKRoomManagerImpl", 0);
            JSONArray groupCustomFiled = ((JSONObject) args[0]).optJSONObject("data").optJSONObject("data").optJSONObject("group").optJSONArray("groupCustomField");
            for (int i = 0; i < groupCustomFiled.length(); i++) {
                JSONObject groupCustom = groupCustomFiled.optJSONObject(i);
                String key = groupCustom.optString("key");
                String value = groupCustom.optString("value");
                Object messageInfo = value;
                if (!TextUtils.isEmpty(value)) {
                    JSONObject messageJson = null;
                    String event = "";
                    try {
                        messageJson = new JSONObject(value);
                        if (messageJson.optInt("isPub") == 1) {
                            event = "pubMsg";
                        } else {
                            event = "delMsg";
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    if (messageJson != null) {
                        messageInfo = messageJson;
                    }
                    onRoomNotification(event, new Object[]{messageInfo},"signalConnection_im",true);
                }
            }
        }
    }

    private void recordSignInfo(Object[] args) {
        if (TK_ROOM_TYPE.isIMClass(mRoomType)) {
            if (args != null && args.length > 0) {
                Object result = args[0];
                if (result instanceof JSONObject) {
                    RoomUser roomUser = TxUserUtils.getTxJsonToUser(((JSONObject) result).optJSONObject("properties"));//服务器返回的用户信息转为本地用户对象
                    if(mRoomManagerObserver != null && roomUser != null) {
                        mRoomManagerObserver.onUserJoinedOnlyIM(roomUser);
                    }
                }
            }
        }
    }

    /**
     * 重订阅
     */
    private void reSubscribe(Object[] args) {
        final String streamId = ((JSONObject) args[0]).optString("streamId");
        final StreamInfo streamInfo = getStreamByStreamId(streamId);

        if (null == streamInfo) {
            return;
        }
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        //先取消订阅，再延时重新订阅
        unsubscribe(streamInfo);
        if(streamInfo.getSubTime() == 4){
            checkProxy();
        }
        executor.schedule(new Runnable() {
            @Override
            public void run() {
                subscribe(streamInfo);
                if (streamInfo.getSubTime() < 8) {
                    streamInfo.setSubTime(streamInfo.getSubTime() << 1);
                }
            }
        }, streamInfo.getSubTime() * 1000L, TimeUnit.MILLISECONDS);
        executor.shutdown();
        XLog.i("roomManagerObserver.onError subscribe  ret=41   streamId= " + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (streamInfo.getSubTime() == 4) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onError(41, "subscribe failed reconnecting connectid = "+streamInfo.getExtensionId());
                    }
                }
            });

        }
    }
    /**
     * 重推流
     */
    private void rePublish() {
        //推流失败续推
        unpublishStream(myself.getPeerId(), "video");
        final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
        executor.schedule(new Runnable() {
            @Override
            public void run() {//再发一次推流与mPublishTime递增策略
                if (myself.getPublishState() > 0) {
                    publishStream(myself.getPeerId(), "video");
                    checkDevice(myself.getPublishState());
                    XLog.i("roomManagerObserver.onError publishFailed  ret=31", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (mPublishTime == 4) {
                        checkProxy();
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRoomManagerObserver != null) {
                                    mRoomManagerObserver.onError(31, "connectionId = "+myself.getPeerId());
                                }
                            }
                        });
                    }
                }
                if (mPublishTime < 8) {
                    mPublishTime *= 2;
                }
            }
        }, mPublishTime * 1000L, TimeUnit.MILLISECONDS);
        executor.shutdown();
    }
    /**
     * 接收到消息
     */
    private void onMessageReceive(Object[] args) {
        JSONObject receivedMessage = (JSONObject) args[0];
        final SendMessageEntity sendMessageEntity = receivedMessage == null ? null
                : JsonUtils.jsonToInstance(receivedMessage.toString(), SendMessageEntity.class);
        if (sendMessageEntity == null) {
            return;
        }
        String fromPeerId = sendMessageEntity.getPeerId();
        RoomUser roomUser = mRoomUsers.get(fromPeerId);
        String nickName = sendMessageEntity.getNickname();
        int role = sendMessageEntity.getRole();
        final long ts = sendMessageEntity.getTs();

        if (roomUser == null) {
            roomUser = new RoomUser();
            roomUser.setPeerId(fromPeerId);
            roomUser.setNickName(nickName);
            roomUser.setRole(role);
        }

        final RoomUser fromUser = roomUser;
        JSONObject jsonMsg = null;
        try {
            jsonMsg = new JSONObject(sendMessageEntity.getMessage());
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        final JSONObject finalJsonMsg = jsonMsg;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onMessageReceived(fromUser, sendMessageEntity.getToID(), finalJsonMsg, ts);
                }
            }
        });
    }

    /**
     * socket链接失败
     */
    private void onRoomConnectError(Object[] args) {
        XLog.i("TheActiveState [Leave] onRoomConnectError Error args = " + (args == null ? "" : Arrays.asList(args)), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private int mRoomReconnectCount;
    private int mPublishTime;
    private int mTkMaxReconnectCount;
    /**
     * socket重连
     */
    private void onReconnectAttempt(Object[] args) {
        if (mRoomReconnectCount == mTkMaxReconnectCount) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onError(-1, "");
                    }
                }
            });
        }
        signNormalJoinroomAck = false;
        mRoomReconnectCount++;
        if (args != null) {
            Object o = args[0];
            if (o instanceof Integer) {
                XLog.i("reconnection onReconnectAttempt =" + Math.abs((Integer) o), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }
        if (!isRoomTimeOut(false)) {
            reConnectSocket();
        }
    }

    /**
     * 重连过程中检查房间是否已过期，过期时先请求checkRoom再重连
     */
    private boolean isRoomTimeOut(final boolean isIM) {
        if (!isRoomPlayBack && mRoomEntity !=null && !TextUtils.isEmpty(mRoomEntity.getEndTime()) && System.currentTimeMillis() / 1000 >= Long.parseLong(mRoomEntity.getEndTime())) {
            String url = getHttpOrHttps() + mHost + ":" + mPort;
            Map<String, Object> paramsMap = mRoomParams.toMap();
            if(extraParams != null && extraParams.size() > 0){
                for (String key : extraParams.keySet()){
                    String itemValue = String.valueOf(extraParams.get(key));
                    if (!TextUtils.isEmpty(itemValue) && !TextUtils.isEmpty(key)) {
                        paramsMap.put(key,itemValue);
                    }
                }
            }
            mNet.request(RoomNetService.class).checkRoom(url, paramsMap, new NetService.Respose<CheckRoomEntity>() {
                @Override
                public void onSuccess(int code, String str, String s, final CheckRoomEntity checkRoomBean) {
                    if (code == 0 && checkRoomBean.getResult() == 0) {
                        if (mRoomEntity != null && checkRoomBean.getRoom() != null) {
                            mRoomEntity.setEndTime(checkRoomBean.getRoom().getEndTime());
                        }
                        if(!isIM) {
                            reConnectSocket();
                        }
                        XLog.i("onReconnectAttempt checkroom  onSuccess", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    } else {
                        reConnectSocket();
                        XLog.i("onReconnectAttempt checkroom  onError = " + code, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                }

                @Override
                public void onError(int code, final String msg) {
                    reConnectSocket();
                    XLog.i("onReconnectAttempt checkroom  http onError " + code, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            });
            return true;
        }
        return false;
    }

}
