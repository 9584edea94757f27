package com.velmeren.room;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.velmeren.base.json.GsonExclusionStrategy;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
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
import java.util.UUID;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.CameraEnumerationAndroid;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private static final Pattern PATTERN_IP = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
    private long mReceiveLocalTime;//收到服务器回执的本地时间
    private long mRequestLocalTime;//向服务器发送ping的时间
    private long mRequestTakeTime;//两个时间计算网络耗时
    private long mServerTime;//服务器时间
    private long mDifferenceTime;//客户端与服务器相差的时间
    private Context mApplicationContext;
    private List<String> mMsgCache;
    private TKRoomManagerObserver mRoomManagerObserver;
    private TKMediaEngine mMediaEngine;
    private Map<String, SignalConnection> mSignalMap;
    private volatile boolean mMsgCacheFlag;
    private boolean mFirstConfig;
    private int mRoomType;
    private boolean mTkHasWhiteboard;
    private ConnectivityManager.NetworkCallback networkCallback;
    private int mAudioOnlyRoomType;
    private boolean mEnableAutoSubscribeAv;
    private TKAppScene mAppScene;
    private boolean isRoomPlayBack;
    private JSONObject signNormalJoinroomMsg;
    private JSONObject signIMJoinroomMsg;

    void setCameraOrientation(TKVideoRotation rotation) {
        XLog.i("setCameraOrientation  rotation " + rotation, "TKRoomManagerImpl", 0);
        CameraEnumerationAndroid.setCameraOrientation(rotation.getValue());
    }

    /**
     * 产品日志接口
     */
    void uploadLogWithLevel(int loglevel, String log) {
        switch (loglevel) {
            case 6:
                XLog.e(log, "uiLog", 0);
                break;
            case 5:
                XLog.w(log, "uiLog", 0);
                break;
            case 4:
                XLog.i(log, "uiLog", 0);
                break;
            case 3:
                XLog.d(log, "uiLog", 0);
                break;
            case 2:
                XLog.v(log, "uiLog", 0);
                break;
            default:
                XLog.v(log, "uiLog_default", 0);
                break;

        }
    }

    private static final Pattern PATTERN_HOST_REMOVE_UMBER = Pattern.compile("[\\d]");

    String hostRemoveNumber(String url) {
        if (this.isIp(url)) {
            return url;
        } else {
            String hostName = url.substring(0, url.indexOf("."));
            hostName = PATTERN_HOST_REMOVE_UMBER.matcher(hostName).replaceAll("");
            return hostName + url.substring(url.indexOf('.'));
        }
    }

    boolean isIp(String ip) {
        if (ip.length() >= 7 && ip.length() <= 15) {
            return PATTERN_IP.matcher(ip).matches();
        } else {
            return false;
        }
    }

    boolean getEnableAutoSubscribeAv() {
        return mEnableAutoSubscribeAv;
    }

    public int setPlayOutMute(boolean isMute) {
        XLog.i("setPlayOutMute " + isMute, "TKRoomManagerImpl", 0);
        if (mMediaEngine != null)
            return mMediaEngine.setPlayOutMute(isMute);
        return -1;
    }

    void onResume() {
        if (mMediaEngine != null) {
            mMediaEngine.refreshVideoSource();
        }
    }

    interface RequestCallback<T> {
        void onComplete(int code, T u);
    }

    public enum TKVideoRotation {
        RTCVideoRotation_0(0),
        RTCVideoRotation_90(90),
        RTCVideoRotation_180(180),
        RTCVideoRotation_270(270);

        private final int value;

        private TKVideoRotation(int value) {
            this.value = value;
        }

        int getValue() {
            return value;
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == 1023 && mFirstConfig) {
            step3Connect();
        }
        if (id == 1024) {
            step2AfterCheckroom();
        }
    }

    private void convertToId(Object[] msg) {
        //__allExceptAuditor __allExceptAuditorAndSender改为 __all  __allExceptSender
        if (msg != null && msg.length != 0) {
            if (!isRoomPlayBack && mRoomType == 8) {
                if (msg[0] != null) {
                    if (msg[0] instanceof JSONObject) {
                        JSONObject jsonObject = (JSONObject) msg[0];
                        try {
                            String toId = jsonObject.optString("toID");
                            if ("__allExceptAuditor".equals(toId)) {
                                jsonObject.put("toID", "__all");
                            } else if ("__allExceptAuditorAndSender".equals(toId)) {
                                jsonObject.put("toID", "__allExceptSender");
                            }
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            e.printStackTrace();
                        }
                    }
                }
            }
        }

    }


    private void sendSignalMessage(String method, Object callback, Object... args) {
        convertToId(args);
        if (TK_ROOM_TYPE.isIMClass(mRoomType)) {

            try {
                if ("pubMsg".equals(method) || "delMsg".equals(method) || "setProperty".equals(method) ||
                        "sendMessage".equals(method) || "evictParticipant".equals(method)) {
                    ((JSONObject) args[0]).put("uuid", UUID.randomUUID().toString());
                }
                Iterator<SignalConnection> iterator = mSignalMap.values().iterator();
                while (iterator.hasNext()) {
                    SignalConnection connection = iterator.next();
                    if (connection.connected()) {
                        if (!"sendMessage".equals(method) || !connection.getConnectionType().equals("signalConnection_velmeRen")) {
                            if ("pubMsg".equals(method) || "delMsg".equals(method) || "setProperty".equals(method)
                                    || "sendMessage".equals(method) || "evictParticipant".equals(method)
                                    || "RecordSignInfo".equals(method)) {
                                connection.sendMessage(method, callback, args);
                            } else {
                                if (connection.getConnectionType().equals("signalConnection_velmeRen")) {
                                    connection.sendMessage(method, callback, args);
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", 0);
                e.printStackTrace();
            }
        } else {
            if (mSignalMap != null && mSignalMap.containsKey("key_signalConnection_normal")) {
                SignalConnection connection = mSignalMap.get("key_signalConnection_normal");
                if (connection != null) {

                    connection.sendMessage(method, callback, args);
                }

            }
        }
    }

    private boolean isSendIM(String method, JSONObject json) {
        boolean isSend = false;
        if ("setProperty".equals(method) || "evictParticipant".equals(method) || "RecordSignInfo".equals(method)) {
            isSend = true;
        } else {
            String name = "";
            if (json.has("name")) {
                name = json.optString("name");
            }
            String toid = "";
            if (json.has("toID")) {
                toid = json.optString("toID");
            }
            if ("AnswerCommit".equals(name) || "sendMessage".equals(name) || "__all".equals(toid) || "__allExceptSender".equals(toid) || "__allSuperUsers".equals(toid)) {
                isSend = true;
            }
        }

        return isSend;
    }

    private void syncTime() {
        mRequestTakeTime = mReceiveLocalTime - mRequestLocalTime;
        long deliverLatency = mRequestTakeTime >> 1;
        mDifferenceTime = mReceiveLocalTime - (mServerTime + deliverLatency);
    }

    static class InterfaceTimeoutRunnable implements Runnable {
        private Callback callback;

        interface Callback {
            void onFinish();
        }

        InterfaceTimeoutRunnable(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            XLog.i("InterfaceTimeoutRunnable onFinish", "InterfaceTimeoutRunnable", 0);
            callback.onFinish();
        }
    }

    static class FailCountStruct {
        int failCount;
        String streamId, peerId;
    }

    private void processJoinRoomAckMsg(boolean isEnterRoomWithIm, JSONObject jsonObject) {
        if (jsonObject == null)
            return;
        JSONArray userlist = jsonObject.optJSONArray("userlist");
        setUserList(userlist.toString(), false);// someone enter room
        JSONObject msgList = isEnterRoomWithIm ? jsonObject.optJSONObject("messageList") : jsonObject.optJSONObject("msglist");
        if (!msgList.has("OnlyAudioRoom") && mAudioOnlyRoomType == 1) {
            pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<>(), true, null, null);
        } else if (mAudioOnlyRoomType == 2) {
            delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<>());
        }
        List<Map<String, Object>> messageArray = new ArrayList<>();
        List<String> msgCache = mMsgCache;
        if (msgCache == null)
            msgCache = new ArrayList<>();
        mMsgCacheFlag = true;
        mMsgCache = null;
        for (int i = 0; i < msgCache.size(); i++) {
            try {
                JSONObject object = new JSONObject(msgCache.get(i));
                messageArray.add(AppRtcUtils.jsonToMap(object));
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }
        Iterator<String> iterator = msgList.keys();
        while (iterator.hasNext()) {
            String key = iterator.next();
            JSONObject object = msgList.optJSONObject(key);
            try {
                messageArray.add(AppRtcUtils.jsonToMap(object));
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }
        XLog.i("ackjoinroom messagelist size : " + messageArray.size(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        Collections.sort(messageArray, new Comparator<Map<String, Object>>() {
            @Override
            public int compare(Map<String, Object> o1, Map<String, Object> o2) {
                try {
                    return Long.valueOf(optLong(o1, "seq")).compareTo(optLong(o2, "seq"));
                } catch (Exception e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
                return 0;
            }
        });
        if (mTkHasWhiteboard)
            TKNotificationCenter.getInstance().postNotificationName(1005, jsonObject.optJSONArray("userlist"), messageArray, jsonObject);
        for (int i = 0; i < messageArray.size(); i++) {
            String msgStr = JsonUtils.mapToJson(messageArray.get(i));
            RemoteMessageEntity remoteMessageEntity = JsonUtils.jsonToInstance(msgStr, RemoteMessageEntity.class,
                    new GsonExclusionStrategy(), new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
            try {
                onRemoteMessage(true, true, remoteMessageEntity, new JSONObject(msgStr));
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }
        if (isEnterRoomWithIm)
            setStreamList(jsonObject.toString());// someone enter room
        else
            setStreamList(jsonObject);// someone enter room
        if (mRoomManagerObserver != null)
            mRoomManagerObserver.onInfo(1506, "enter room finish");

        signIMJoinroomMsg = null;
        signNormalJoinroomMsg = null;
    }

    public void setRoomScene(TKAppScene appScene) {
        mAppScene = appScene;
        if (null != mMediaEngine) {
            mMediaEngine.InitializeFieldTrials(appScene);
        }
    }

    public void cleanViewFromTrack(Object view) {

        if (null != mMediaEngine) {
            mMediaEngine.cleanViewFromTrack(view);
        }

    }


    @Override
    public void onInitMediaEngineError() {

    }

    @Override
    public void onRoomIMConnected() {

    }

    private void startNetworkMonitor() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                XLog.i("TheNetworkState  Network Available", "TKRoomManagerImpl", 0);
                NetworkCapabilities networkCapabilities = connectivityManager.getNetworkCapabilities(network);
                if (networkCapabilities != null) {
                    if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                        XLog.i("TheNetworkState [OnChange] Wi-Fi", "TKRoomManagerImpl", 0);
                    } else if (networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)) {
                        XLog.i("TheNetworkState [OnChange] 4G", "TKRoomManagerImpl", 0);
                    } else XLog.i("TheNetworkState [OnChange] other", "TKRoomManagerImpl", 0);
                }
            }

            @Override
            public void onLost(Network network) {
                XLog.i("TheNetworkState Network Lost", "TKRoomManagerImpl", 0);
            }
        };
        connectivityManager.registerDefaultNetworkCallback(networkCallback);
    }

    private void stopNetworkMonitor() {

        ConnectivityManager connectivityManager
                = (ConnectivityManager) mApplicationContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        connectivityManager.unregisterNetworkCallback(networkCallback);
    }

    private int getMaxBps(int area, int fps) {
        int maxBps = 2560;
        if (area <= 120 * 90) {
            maxBps = 64;
        } else if (area <= 160 * 120) {
            maxBps = 96;
        } else if (area <= 240 * 180) {
            maxBps = 128;
        } else if (area <= 320 * 180) {
            if (fps <= 10) {
                maxBps = 160;
            } else {
                maxBps = 176;
            }
        } else if (area <= 320 * 240) {
            if (fps <= 10) {
                maxBps = 176;
            } else {
                maxBps = 208;
            }
        } else if (area <= 480 * 360) {
            if (fps <= 10) {
                maxBps = 288;
            } else {
                maxBps = 320;
            }
        } else if (area <= 640 * 360) {
            if (fps <= 10) {
                maxBps = 320;
            } else if (fps <= 15) {
                maxBps = 384;
            } else {
                maxBps = 448;
            }
        } else if (area <= 640 * 480) {
            if (fps <= 10) {
                maxBps = 384;
            } else if (fps <= 15) {
                maxBps = 448;
            } else {
                maxBps = 512;
            }
        } else if (area <= 960 * 540) {
            if (fps <= 10) {
                maxBps = 640;
            } else if (fps <= 15) {
                maxBps = 768;
            } else if (fps <= 20) {
                maxBps = 896;
            } else if (fps <= 25) {
                maxBps = 1024;
            } else {
                maxBps = 1280;
            }
        } else if (area <= 960 * 720) {
            if (fps <= 10) {
                maxBps = 768;
            } else if (fps <= 15) {
                maxBps = 896;
            } else if (fps <= 20) {
                maxBps = 1024;
            } else if (fps <= 25) {
                maxBps = 1280;
            } else {
                maxBps = 1408;
            }
        } else if (area <= 1280 * 720) {
            if (fps <= 10) {
                maxBps = 1024;
            } else if (fps <= 15) {
                maxBps = 1280;
            } else if (fps <= 20) {
                maxBps = 1536;
            } else if (fps <= 25) {
                maxBps = 1792;
            } else {
                maxBps = 2048;
            }
        } else if (area <= 1920 * 1080) {
            if (fps <= 10) {
                maxBps = 1536;
            } else if (fps <= 15) {
                maxBps = 1792;
            } else if (fps <= 20) {
                maxBps = 2048;
            } else if (fps <= 25) {
                maxBps = 2304;
            } else {
                maxBps = 2560;
            }
        }

        return maxBps;
    }

    //参考值
    int getMaxFpsByResolution(int width, int height) {
        int maxFps = 30;
        int area = (int) (width) * height;
        if (area <= 360 * 120) {
            maxFps = 10;
        } else if (area <= 480 * 360) {
            maxFps = 15;
        } else if (area <= 640 * 480) {
            maxFps = 20;
        } else {
            maxFps = 30;
        }

        return maxFps;
    }
}
