package com.velmeren.room;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.utils.DeviceUtils;
import com.velmeren.utils.JsonUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    static String VERSION_2 = TKRoomManager.VERSION;
    static String SDKVERSION = TKRoomManager.SDKVERSION;

    /**
     * 信令连接
     */
    private SignalConnection signalNormal;
    /**
     * 媒体连接
     */
    private TKMediaEngine mMediaEngine;
    private RoomEntity mRoomEntity;

    private TKRoomManagerObserver mRoomManagerObserver;
    private RoomParams mRoomParams;
    private Context mApplicationContext;

    private String mTkHost;
    private int mTkPort;
    private int mTkRoomType;
    private boolean mTkCheckroomInterrupt;
    private String mTkUiVersion;
    private int mTkUiUniformVersion;
    private String mTkCompanyDomain;

    private String mHost;
    private String mCountryCode;
    private int mPort;
    private String mRoomUri;
    private String mConfigRoomUri;
    private volatile int mStatus;
    private volatile int mMediaStatus;

    private int mConnectTime;

    private String mLocalAppId;
    private String mSelfPeerId;
    private volatile String mRoomId;
    private int mRoomType;
    private int onlineMemberCount;
    private String mRoomName;

    private RoomUser myself;

    private long mLastAttemptTime;
    private boolean mFirstConfig;

    private int tkVersion;
    private boolean isUsedCamera;

    private final List<RoomConfig.CourseAddress> courserList;
    private String mDefaultServerName;
    private String mSwitchServerName;
    boolean isSwitchService;
    boolean isSwitchCountry;
    private int mRoomVideoW;
    private int mRoomVideoH;

    private int mResultW;
    private int mResultH;

    private int mRoomVideoFps;
    private int mRoomVideoMaxBps;

    private volatile boolean isLeaveRoom;

    private final Object mHostLock;

    private boolean mBoolNeedReconnect; // 是否重新连接

    private Map<String, Object> extraParams;

    interface RequestCallback<T> {
        void onComplete(int ret, T value);
    }

    @Deprecated
    int joinRoom(String host, int port, String nickname, Map<String, Object> userParams, Map<String, Object> userProperties) {
        Map<String, Object> map = new HashMap<>();
        if (userParams != null) {
            map.putAll(userParams);
        }

        if (userProperties != null) {
            map.putAll(userProperties);
        }

        RoomParams roomParams = JsonUtils.jsonToInstance(map, RoomParams.class);
        roomParams.setHost(host);
        roomParams.setPort(port);
        roomParams.setNickname(nickname);
        return joinRoom(roomParams, map);
    }

    void interceptError(String params, String host, int port) {
        if (mStatus != 0) {
            XLog.i("joinRoom _status != STATUS_IDLE mStatus = " + mStatus + " host = " + host + "  port = " + port + " version=" + VERSION_2 + " SDKVERSION=" + SDKVERSION + " Params= " + params, "TKRoomManagerImpl", 0);
            setStatus(0);
        }
        if (mMediaStatus == 3) {
            XLog.i("joinRoom mediaStatus == MEDIASTATUS_CLOSING 1  host = " + host + "  port = " + port + " version=" + VERSION_2 + " SDKVERSION=" + SDKVERSION + " Params= " + params, "TKRoomManagerImpl", 0);
            if (mMediaEngine != null) {
                mMediaEngine.stopLocalAudioTrack();
                mMediaEngine.stopLocalMedia();
                mMediaEngine.close(false);
                XLog.i("joinRoom mediaStatus == MEDIASTATUS_CLOSING 2  host = " + host + "  port = " + port + " version=" + VERSION_2 + " SDKVERSION=" + SDKVERSION + " Params= " + params, "TKRoomManagerImpl", 0);
            }
            setMediaStatus(0);
            mMediaEngine = null;
        }
    }

    int joinRoom(RoomParams userParams, Map<String, Object> userProperties) {
        XLog.i("into joinRoom TheActiveState [Join] param " + ((userParams != null) ? userParams.toUrl() : ""), "TKRoomManagerImpl", 0);
        if (mStatus == 6) {
            XLog.i("joinRoom TheActiveState [Join] mStatus == STATUS_ALLREADY ", "TKRoomManagerImpl", 0);
            return 0;
        }
        long now = System.currentTimeMillis();
        if ((mStatus > 0) && (now - mLastAttemptTime < 3000)) {
            XLog.i("joinRoom TheActiveState [Join] Too soon to retry entering room ", "TKRoomManagerImpl", 0);
            return 1508;
        }
        mLastAttemptTime = now;

        if (TextUtils.isEmpty(mSelfPeerId)) {
            mSelfPeerId = UUID.randomUUID().toString();
        }

        String params = userParams.toUrl();
        String host = userParams.getHost();
        int port = userParams.getPort();
        String nickname = userParams.getNickname();

        if (!TextUtils.isEmpty(userParams.getTkVersion())) {
            tkVersion = Integer.parseInt(userParams.getTkVersion());
        }

        if (mApplicationContext == null || TextUtils.isEmpty(host) || !host.contains(".")) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onError(1, "joinRoom context = null or host error");
                    }
                }
            });
            return 1;
        }

        interceptError(params, host, port);

        mRoomUri = null;
        mConfigRoomUri = null;
        mFirstConfig = true;
        isLeaveRoom = false;
        mPort = port;
        mConnectTime = 0;
        mRoomId = null;

        mRoomType = 0;
        onlineMemberCount = 0;
        mRoomName = null;
        mRoomEntity = null;

        mRoomVideoW = 320;
        mRoomVideoH = 240;
        mResultW = 0;
        mResultH = 0;
        mRoomVideoFps = 15;
        mRoomVideoMaxBps = 256;
        isUsedCamera = false;
        if (myself == null) {
            myself = new RoomUser();
        }

        if (userProperties != null) {
            myself.getProperties().putAll(userProperties);
        }

        myself.setNickName(nickname);
        myself.setPublishState(0);
        myself.setDisableVideo(userParams.isDisableVideo());
        myself.setDisableAudio(userParams.isDisableAudio());
        if (!TextUtils.isEmpty(userParams.getRoomId())) {
            mRoomId = userParams.getRoomId();
        } else {
            mRoomId = userParams.getThirdRoomId();
        }

        if (!TextUtils.isEmpty(userParams.getDeviceType())) {
            myself.setDeviceType(userParams.getDeviceType());
            setDeviceType(userParams.getDeviceType());
        }
        myself.setVersion(getVersion());
        myself.setAppType("mobileApp");

        String serverName = userParams.getServerName();

        if (!TextUtils.isEmpty(serverName)) {
            // 域名改为 serverName方式
            if (!isIp(host)) {
                host = serverName + host.substring(host.indexOf("."));
            }
            myself.setServerName(serverName);
            mDefaultServerName = serverName;
        } else {
            myself.setServerName(host.substring(0, host.indexOf(".")));
            mDefaultServerName = host.substring(0, host.indexOf("."));
        }
        myself.setVolume(userParams.getVolume());
        myself.setTkVersion(userParams.getTkVersion());

        myself.setPeerId(userParams.getUserId());
        if (TextUtils.isEmpty(myself.getPeerId())) {
            myself.setPeerId(mSelfPeerId);
        } else {
            mSelfPeerId = myself.getPeerId();
        }

        String tkToken = userParams.getTkToken();
        long tkPrivilegeExpiredTs = userParams.getTkPrivilegeExpiredTs();

        if (!TextUtils.isEmpty(tkToken) && (TextUtils.isEmpty(mTkCompanyDomain) || tkPrivilegeExpiredTs == -1 || TextUtils.isEmpty(myself.getPeerId()) || TextUtils.isEmpty(mRoomId))) {
            XLog.i("TheActiveState [Join] <failed>", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onError(20, " need token and privilegeExpiredTs parameter ");
                    }
                }
            });
            return 20;
        }

        if (!TextUtils.isEmpty(mTkCompanyDomain)) {
            userParams.setDomain(mTkCompanyDomain);
        }

        userParams.setNickname(nickname);
        if (mTkUiUniformVersion != -1) {
            userParams.setTkUiUniformVersion(mTkUiUniformVersion);
        }
        userParams.setTkSdkUniformVersion(TKRoomManager.tk_sdk_uniform_version);
        userParams.setUserId(myself.getPeerId());

        userParams.setLocalTime(System.currentTimeMillis());
        mRoomParams = userParams;

        synchronized (mHostLock) {
            mHost = hostRemoveNumber(host);
        }
        initPrinter(myself.getPeerId(), mHost);

        XLog.i(String.format(
                "TKRoomManagerImpl: %s, Android SDK: %s, Release: %s, Brand: %s, Device: %s, Id: %s, Hardware: %s, Manufacturer: %s, Model: %s, Product: %s, Version: %s",
                SDKVERSION,
                Build.VERSION.SDK_INT,
                Build.VERSION.RELEASE,
                Build.BRAND,
                Build.DEVICE,
                Build.ID,
                Build.HARDWARE,
                Build.MANUFACTURER,
                Build.MODEL,
                Build.PRODUCT,
                DeviceUtils.isHarmonyOS() ? DeviceUtils.getHarmonyVersion() : ""), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        XLog.i("joinRoom host = " + host + "  port = " + port + " version=" + VERSION_2 + " nickname " + nickname
                + " SDKVERSION=" + SDKVERSION + "UiSdkVersion" + mTkUiVersion + " Params= " + params + " packageName: " + DeviceUtils.getPackageName(mApplicationContext), "TKRoomManagerImpl", 0);
        XLog.i("tk_checkroom_interrupt = " + mTkCheckroomInterrupt, "TKRoomManagerImpl", 0);
        TKMediaEngine.disableEncryption = true;
        if (mTkCheckroomInterrupt) {
            step2InitMedia();
        }
        checkRoom();
        return 0;
    }

    void checkRoom() {
        step1Checkroom(mHost, mPort, mRoomParams,  new RequestCallback<String>() {
            @Override
            public void onComplete(final int ret, final String value) {
                if (ret != 0 || mStatus != 1) {
                    setStatus(0);
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTkCheckroomInterrupt){
                            TKNotificationCenter.getInstance().addObserver(TKRoomManagerImpl.this, 1024);
                            XLog.i("wait notification onCheckroomInterruptFinish", "TKRoomManagerImpl", 0);
                        }
                        if (mRoomManagerObserver != null) {
                            if (ret == 3003 || ret == 4117) {
                                mRoomManagerObserver.onError(ret, value);
                            } else {
                                mRoomManagerObserver.onError(ret, "checkroom");
                            }
                        }
                    }
                });
                if (!mTkCheckroomInterrupt){
                    step2AfterCheckroom();
                }

                XLog.i("step1Checkroom ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    int joinRoomEx(final String thirdPartyRoomId, final String nickname, final String thirdUid,  final  RoomParams userParams) {
        XLog.i("joinRoomEx roomid=" + thirdPartyRoomId + " nickname= " + nickname + " third_uid= " + thirdUid + " userParams= " + userParams.toUrl(), "TKRoomManagerImpl", 0);
        userParams.setKey(mLocalAppId);
        userParams.setThirdRoomId(thirdPartyRoomId);
        userParams.setUserId(thirdUid);
        userParams.setInstFlag(1);
        userParams.setRoomType(mTkRoomType);
        userParams.setHost(mTkHost);
        userParams.setPort(mTkPort);

        userParams.setNickname(nickname);
        return joinRoom(userParams, null);
    }


    int joinRoomEx(final String thirdPartyRoomId, final String nickname, final String thirdUid, final String tkToken, final long tkPrivilegeExpiredTs,  final  RoomParams userParams) {
        XLog.i("joinRoomEx roomid=" + thirdPartyRoomId + " nickname= " + nickname + " third_uid= " + thirdUid + " userParams= " + userParams.toUrl(), "TKRoomManagerImpl", 0);
        userParams.setKey(mLocalAppId);
        userParams.setThirdRoomId(thirdPartyRoomId);
        userParams.setUserId(thirdUid);
        userParams.setTkToken(tkToken);
        userParams.setTkPrivilegeExpiredTs(tkPrivilegeExpiredTs);
        userParams.setInstFlag(1);
        userParams.setRoomType(mTkRoomType);
        userParams.setHost(mTkHost);
        userParams.setPort(mTkPort);

        userParams.setNickname(nickname);
        return joinRoom(userParams, null);
    }

    @Deprecated
    int joinRoomEx(final String thirdPartyRoomId, final String nickname, final String thirdUid, Map<String, Object> userParams, Map<String, Object> userProperties) {
        Map map = new HashMap();
        if (userParams != null) {
            map.putAll(userParams);
        }

        if (userProperties != null) {
            map.putAll(userProperties);
        }
        RoomParams entity = JsonUtils.jsonToInstance(map, RoomParams.class);
        return joinRoomEx(thirdPartyRoomId, nickname,thirdUid, entity);
    }

    int joinRoomEx(String thirdPartyRoomId, Map<String, Object> userParams, Map<String, Object> userProperties, Map<String, Object> enterRoomExtraParams) {
        Map map = new HashMap();
        if (userParams != null) {
            map.putAll(userParams);
        }

        if (userProperties != null) {
            map.putAll(userProperties);
        }
        this.extraParams = enterRoomExtraParams;
        RoomParams entity = JsonUtils.jsonToInstance(map, RoomParams.class);
        return joinRoomEx(thirdPartyRoomId, entity.getNickname(),entity.getUserId(), entity);
    }

    @Deprecated
    int joinRoomEx(final String thirdPartyRoomId, final String nickname, final String thirdUid, Map<String, Object> userParams) {
        Map map = new HashMap();
        if (userParams != null) {
            map.putAll(userParams);
        }
        RoomParams entity = JsonUtils.jsonToInstance(map, RoomParams.class);
        return joinRoomEx(thirdPartyRoomId, nickname,thirdUid,entity);
    }

    void switchServiceToCountry(String countryCode){
        if (TextUtils.isEmpty(countryCode)) {
            return;
        }
        XLog.i("TheActiveState [switchServiceToCountry] param = " + countryCode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        mCountryCode = countryCode;

        if (signalNormal != null && signalNormal.connected() && mRoomEntity != null) {
            isSwitchCountry = true;
            mRoomUri = null;
            mConnectTime++;
            mBoolNeedReconnect = true;
            if (mMediaEngine != null) {
                mMediaEngine.closeAllConnection(false);
                mMediaEngine.stopLocalMedia();
            }
            step2GetConfig(mHost, mPort, 0, true, new RequestCallback() {
                @Override
                public void onComplete(final int ret, Object value) {
                    XLog.i("step2GetConfig ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (ret == 0 && mStatus == 2) {
                        signalNormal.disAllConnect();
                    } else {
                        isSwitchCountry = false;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRoomManagerObserver != null) {
                                    mRoomManagerObserver.onError(ret, "getconfig");
                                }
                            }
                        });
                        XLog.i("roomManagerObserver.onError getconfig  ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                }
            });
        }
    }

    void switchService(String serverName) {
        XLog.i("TheActiveState [SwitchServer] param = " + serverName, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (signalNormal != null && signalNormal.connected() && mRoomEntity != null) {
            if (!isIp(mHost)) {
                mRoomUri = null;
                myself.setServerName(serverName);

                mDefaultServerName = serverName;
                mSwitchServerName = serverName;
                RoomConfig.CourseAddress address = getCurrentAddress(serverName);
                synchronized (mHostLock) {
                    if (address != null) {
                        mHost = address.getWebAddr();
                    } else {
                        mHost = serverName + mHost.substring(mHost.indexOf("."));
                        mHost = hostRemoveNumber(mHost);
                    }
                }
                mConnectTime++;
                mBoolNeedReconnect = true;
                isSwitchService = true;

                if (mMediaEngine != null) {
                    mMediaEngine.closeAllConnection(false);
                    mMediaEngine.stopLocalMedia();
                }

                signalNormal.disAllConnect();
                step2GetConfig(mHost, mPort, 0, true, new RequestCallback() {
                    @Override
                    public void onComplete(final int ret, Object value) {
                        XLog.i("step2GetConfig ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        if (ret == 0 && mStatus == 2) {
                            signalNormal.disAllConnect();
                        } else {
                            isSwitchService = false;
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRoomManagerObserver != null) {
                                        mRoomManagerObserver.onError(ret, "getconfig");
                                    }
                                }
                            });
                            XLog.i("roomManagerObserver.onError getconfig  ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                });
            }
        }
    }

    private RoomConfig.CourseAddress getCurrentAddress(String serverName) {
        for (RoomConfig.CourseAddress courseAddress : courserList) {
            if (serverName.equals(courseAddress.getName())) {
                return courseAddress;
            }
        }
        return null;
    }
}
