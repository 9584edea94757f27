package com.velmeren.room;

import android.content.Context;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.text.TextUtils;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaConfiguration;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.entity.UserEntity;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.signaling.SignalConnectionIMImp;
import com.velmeren.signaling.SignalConnectionSocketImp;
import com.velmeren.utils.DeviceUtils;
import com.velmeren.utils.JsonUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    static String SDKVERSION = TKRoomManager.SDKVERSION;
    // server address
    private String mHost;
    private int mPort;
    // room content
    private volatile String mRoomId;
    private int mRoomType;

    private RoomParams mRoomParams;

    private volatile int mStatus;
    private String mRoomUri, mConfigRoomUri;
    private boolean mTkUserSecureSocket;
    private final String[] mMethods;
    private int mTkVideoCodec;
    private int mVideoCodecType;

    private SignalConnection signalNormal, signIM;
    private boolean signIMJoinroomAck, signNormalJoinroomAck;
    private JSONObject signIMJoinroomMsg;
    private boolean isConnectVelmeRen;
    boolean isRoomDisconnected, isRoomConnectionError ;
    private Map<String, SignalConnection> mSignalMap;

    private CheckRoomEntity mCheckRoomEntity;
    private long mDifferenceTime;
    private RoomEntity mRoomEntity;


    private int mRoomVideoFps;
    private int mOldPublishWidth;
    private int mOldPublishHeight;
    private int mOldPublishFps;
    private String mRecordFilePath;

    private volatile boolean mMsgCacheFlag;
    private List<String> mMsgCache;

    private final Map<String, RoomUser> mRoomUsers;
    private RoomUser myself;


    private boolean isRoomPlayBack;


    private String mSelfIp;
    private boolean tkMaintainResolution;

    private Context mApplicationContext;


    // RTC module
    private TKMediaEngine mMediaEngine;
    private TKDeviceManager tkDeviceManager;
    TKDeviceManager getTkDeviceManager() {return tkDeviceManager;}
    private boolean mFirstConfig;
    private int mRoomReconnectCount;

    private TKRoomManagerObserver mRoomManagerObserver;
    private final Net mNet;
    private String socketPath;
    private boolean mTkDisableAgc;
    private volatile String mRoomIp;
    private String mTkUiVersion;

    private void step2InitMedia() {
        XLog.i("step2InitMedia", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mMediaEngine == null) {
            setMediaStatus(1);
            TKMediaConfiguration.NBMVideoFormat videoFormat = null;
            TKMediaConfiguration configuration;

            {
                videoFormat = new TKMediaConfiguration.NBMVideoFormat(getRoomVideoW(),getRoomVideoH(), 17, mRoomVideoFps);
                configuration = new TKMediaConfiguration(TKMediaConfiguration.NBMAudioCodec.OPUS, 0,
                        TKMediaConfiguration.NBMVideoCodec.VP8, 0, videoFormat,
                        TKMediaConfiguration.NBMCameraPosition.FRONT,tkMaintainResolution);
            }

            int videoCodec = mTkVideoCodec == -1 ? mVideoCodecType : mTkVideoCodec;
            mMediaEngine = new TKMediaEngine(configuration, mApplicationContext, this,  videoCodec,mTkDisableAgc);
            mMediaEngine.setLocalId(myself.getPeerId());
            mMediaEngine.setRoomIsPlayBack(isRoomPlayBack);
            mRoomIp = null;
            mMediaEngine.initialize();
            if (mRoomType == 8) {
                mMediaEngine.enableInsertVideoFrame(true);
                mMediaEngine.enableInsertAudioFrame(true);
            } else {
                mMediaEngine.enableInsertVideoFrame(false);
                mMediaEngine.enableInsertAudioFrame(false);
            }
        } else {
            if (getRoomVideoW() > mMediaEngine.getPeerConnectionParameters().videoWidth || getRoomVideoH() > mMediaEngine.getPeerConnectionParameters().videoHeight) {
                mMediaEngine.setPeerConnectionParameters(getRoomVideoW(), getRoomVideoH());
            }
        }
        mOldPublishWidth = getRoomVideoW();
        mOldPublishHeight = getRoomVideoH();
        mOldPublishFps = mRoomVideoFps;

        if(tkDeviceManager == null){
            tkDeviceManager = new TKDeviceManager(mMediaEngine);
        }
        enableBuiltInAGC();
    }

    void getClientIP() {
        String passport = "";
        final String url = getHttpOrHttps() + mHost + ":" + mPort;
        XLog.i("TheActiveState  [getClientIP] <requested> ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        mNet.request(RoomNetService.class).getClientIP(url, passport, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int result, String errorMsg, String errorStack, String response) {
                if (!TextUtils.isEmpty(response)) {
                    if (result == 0) {
                        try {
                            JSONObject object = new JSONObject(response);
                            String ip = object.optString("data");
                            if (!TextUtils.isEmpty(ip) && !TextUtils.equals(mSelfIp, ip)) {
                                step2GetConfig(TKRoomManagerImpl.this.mHost, TKRoomManagerImpl.this.mPort, 0, (result1, errmsg1) -> step3Connect());
                                return;
                            }
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            e.printStackTrace();
                        }
                    }
                }
                step3Connect();
            }

            @Override
            public void onError(int errorNo, String errorMsg) {
                step3Connect();
            }
        });
    }

    private void step3Connect() {
        if (mSignalMap == null) {
            mSignalMap = new HashMap<>();
        }
        XLog.i("TheActiveState [Join] [ConnectChannel] <requested> step3connect param " + mConfigRoomUri, "TKRoomManagerImpl", 0);
        if (mStatus == 4) {
            return;
        }
        if (mStatus == 7) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onError(1507, "socket is disconnecting");
                    }
                }
            });
            XLog.i("TheActiveState [Join] [ConnectChannel] <responded> failed ", "TKRoomManagerImpl", 0);
            return;
        }
        mRoomUri = mConfigRoomUri;
        setStatus(3);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initVelmeRenSignal();
                mSignalMap.put("key_signalConnection_normal", signalNormal);
                if (isRoomPlayBack) {
                    signalNormal.connect();
                } else {
                    //IM
                    if (TK_ROOM_TYPE.isIMClass(mRoomType) && mRoomReconnectCount == 0) {
                        initIMSignal();
                        mSignalMap.put("key_signalConnection_im", signIM);
                    }

                    for (SignalConnection value : mSignalMap.values()) {
                        if (!TK_ROOM_TYPE.isIMClass(mRoomType)) {
                            mFirstConfig = false;
                            if ("signalConnection_velmeRen".equals(value.getConnectionType())) {
                                value.connect();
                            }
                        } else {
                            if (myself.getRole() != 2) {
                                if (isConnectVelmeRen) {
                                    mFirstConfig = false;
                                    value.connect();
                                    if ("signalConnection_im".equals(value.getConnectionType())) {
                                        value.setIsUseIM(true);
                                    }
                                } else {
                                    if ("signalConnection_im".equals(value.getConnectionType())) {
                                        value.setIsUseIM(true);
                                        step2InitMedia();
                                        value.connect();
                                    }
                                }
                            } else {
                                mFirstConfig = false;
                                if ("signalConnection_velmeRen".equals(value.getConnectionType())) {
                                    value.connect();
                                }

                            }

                        }
                    }

                }
            }
        });
        mFirstConfig = false;
    }


    private void initVelmeRenSignal() {
        if (signalNormal == null) {
            signalNormal = new SignalConnectionSocketImp();
        }
        SignalConnectionSocketImp.Params normalP = new SignalConnectionSocketImp.Params(mRoomUri, mMethods, mTkUserSecureSocket, isRoomPlayBack,socketPath);
        signalNormal.initConnection(mApplicationContext, normalP, this);

    }

    private void initIMSignal() {
        if (signIM == null) {
            signIM = new SignalConnectionIMImp();
        }
        if (mCheckRoomEntity != null && mCheckRoomEntity.getImConfig() != null) {
            SignalConnectionIMImp.Params params = new SignalConnectionIMImp.Params(mCheckRoomEntity.getImConfig().getLoginAccount(),
                    this.mCheckRoomEntity.getImConfig().getGroupId(), this.mCheckRoomEntity.getImConfig().getAppId(), this.mCheckRoomEntity.getImConfig().getUserSign(),
                    this.mRoomId, this.myself.getPeerId(), this.mDifferenceTime, this.myself.getRole(), this.myself.getNickName());
            signIM.initConnection(mApplicationContext, params, this);
        }
    }

    private void step4Join() {
        if (mStatus >= 5) {
            return;
        }
        setStatus(5);
        JSONObject messageData = createUserProperties();
        if (mRoomType == 9) {
            try {
                if (isRoomDisconnected) {
                    messageData.putOpt("properties", new JSONObject());
                    messageData.put("reentry", true);
                } else {
                    messageData.put("reentry", mRoomParams != null ? mRoomParams.isReentry() : false);
                }
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                e.printStackTrace();
            }
        }
        /*joinroom 接口 */
        sendSignalMessage("joinRoom", messageData, messageData);
        isRoomDisconnected = false;
        XLog.i("TheActiveState [Join] [Login] <requested> param " + messageData.toString(), "TKRoomManagerImpl", 0);
    }

    private JSONObject createUserProperties() {
        Map<String, Object> map = new HashMap<>();
        myself.setInBackGround(false);
        myself.setUiVersion(mTkUiVersion);
        myself.setCanDraw(myself.getRole() < 2);
        myself.setCanShare(myself.isCanShare() || myself.getRole() < 2);
        myself.setTkIp(mSelfIp);
        ConcurrentHashMap<String,Object> properties;
        if (myself.getProperties() != null) {
            properties = myself.getProperties();
        } else {
            properties = new ConcurrentHashMap<>();
        }

        properties.put("hasaudio", myself.isHasAudio());
        properties.put("hasvideo", myself.isHasVideo());
        properties.put("role", myself.getRole());
        properties.put("nickname", myself.getNickName());
        properties.put("publishstate", myself.getPublishState());
        properties.put("tk_disablevideo", myself.isDisableVideo());
        properties.put("tk_disableaudio", myself.isDisableAudio());
        properties.put("tk_ip", mSelfIp);
        properties.put("serial", mRoomId);
        properties.put("id", myself.getPeerId());
        properties.put("tk_agent", "Client");
        properties.put("tk_kernelversion", Integer.valueOf(android.os.Build.VERSION.SDK_INT));
        Map<String, Object> tk_deviceinfo = new HashMap<>();
        tk_deviceinfo.put("devicebrand", Build.BRAND);
        tk_deviceinfo.put("devicemodel", Build.MODEL);
        tk_deviceinfo.put("osname", "Android");
        String tkOSVersion = (TextUtils.isEmpty(DeviceUtils.getCustomOS(Build.BRAND))?Build.BRAND:DeviceUtils.getCustomOS(Build.BRAND)) + " " +
                (TextUtils.isEmpty(DeviceUtils.getCustomOSVersion(Build.BRAND))? Build.VERSION.RELEASE:DeviceUtils.getCustomOSVersion(Build.BRAND));
        tk_deviceinfo.put("osversion", tkOSVersion);
        properties.put("tk_deviceinfo", tk_deviceinfo);

        map.put("properties", properties);
        myself.setProperties(properties);

        Map<String, Object> basicinfo = new HashMap<>();
        basicinfo.put("tk_fingerprint", DeviceUtils.getDeviceId(mApplicationContext));
        basicinfo.put("tk_sdk_uniform_version", TKRoomManager.tk_sdk_uniform_version);
        map.put("basicinfo", basicinfo);

        Map<String, Object> roominfo = new HashMap<>();
        roominfo.put("roomid", mRoomId);
        roominfo.put("roomtype", mRoomType);
        if (null != mRoomEntity) {
            roominfo.put("companyid", mRoomEntity.getCompanyId());
        }
        if (!TextUtils.isEmpty(mRecordFilePath)) {
            roominfo.put("recordfilepath", mRecordFilePath);
        }
        map.put("roominfo", roominfo);

        Map<String, Object> appinfo = new HashMap<>();
        appinfo.put("appname", DeviceUtils.getAppName(mApplicationContext));
        appinfo.put("appversion", DeviceUtils.getAppVersionName(mApplicationContext));
        appinfo.put("uisdkversion", mTkUiVersion);
        appinfo.put("sdkversion", SDKVERSION);
        map.put("appinfo", appinfo);

        Map<String, Object> mediadevices = new HashMap<>();
        AudioManager audioManager = (AudioManager) mApplicationContext.getSystemService(Context.AUDIO_SERVICE);
        AudioDeviceInfo[] audioInputDeviceList = audioManager.getDevices(AudioManager.GET_DEVICES_INPUTS);
        AudioDeviceInfo[] audioOutputDeviceList = audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS);
        if (audioInputDeviceList != null && audioInputDeviceList.length > 0) {
            AudioDeviceInfo deviceInfo = audioInputDeviceList[0];
            if (deviceInfo != null) {
                mediadevices.put("audioinput", DeviceUtils.getDeviceTypeString(deviceInfo.getType()));
            }
        }

        if (audioOutputDeviceList != null && audioOutputDeviceList.length > 0) {
            AudioDeviceInfo deviceInfo = audioOutputDeviceList[0];
            if (deviceInfo != null) {
                mediadevices.put("audiooutput",DeviceUtils.getDeviceTypeString(deviceInfo.getType()));
            }
        }

        if (mMediaEngine != null && !TextUtils.isEmpty(mMediaEngine.getDefaultCameraName())) {
            mediadevices.put("videoinput", mMediaEngine.getDefaultCameraName());
        } else {
            mediadevices.put("videoinput", "");
        }
        map.put("mediadevices", mediadevices);


        map.put("reentry", false);
        map.put("toID", myself.getPeerId());

        if (mRoomEntity!=null) {
            if (myself!=null) {
                mRoomEntity.setServerName(myself.getServerName());
            }
        }
        JSONObject joinObject = new JSONObject(map);

        XLog.i("emit_joinroom=" + joinObject.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        XLog.i("myself.peerId = " + myself.getPeerId(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        return joinObject;
    }


    private void getULiveStream() {
        mMsgCacheFlag = false;
        mMsgCache = null;

        final String url = getHttpOrHttps() + mHost + ":" + mPort;
        Map<String, String> header = new HashMap<>();
        header.put("serial", mRoomId);


        mNet.request(RoomNetService.class).getULiveStream(url, header, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int result, String errormsg, String errorMsg, String response) {
                JSONObject data;
                JSONObject msg;
                if (!TextUtils.isEmpty(response) && result == 0) {
                    try {
                        data = new JSONObject(response);
                        int _result = data.optInt("result");
                        msg = data.optJSONObject("history");
                        if (_result != 0) {
                            XLog.i("getULiveStream  result != 0  errormsg = " + errormsg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            return;
                        }
                        signIMJoinroomMsg = msg;
                        if (myself.getRole() != 0) {
                            processJoinRoomAckMsg(true, signIMJoinroomMsg);
                        } else {
                            if (signIMJoinroomAck && signNormalJoinroomAck) {
                                processJoinRoomAckMsg(true, signIMJoinroomMsg);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        return;
                    }

                }

            }

            @Override
            public void onError(int errorNo, final String errorMsg) {
                mMsgCacheFlag = true;
                mMsgCache = null;
                XLog.i("getULiveStream  errormsg = " + errorMsg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    private void setUserList(String userList, boolean isDrawingopen) {
        List temp = JsonUtils.jsonToList(userList, UserEntity[].class, new RoomUser.Deserializer(), RoomUser.class);
        XLog.i("ackjoinroom setUserList userList size(): " + temp.size(), "TKRoomManagerImpl", 0);
        for (int i = 0; i < temp.size(); i++) {
            RoomUser roomUser = ((UserEntity) temp.get(i)).getRoomUser();
            if (!mRoomUsers.containsKey(roomUser.getPeerId())) {
                if (!TextUtils.equals(myself.getPeerId(), roomUser.getPeerId())) {
                    mRoomUsers.put(roomUser.getPeerId(), roomUser);
                    XLog.i("ackjoinroom participantJoined peerId: " + roomUser.getPeerId(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onUserJoined(roomUser, isDrawingopen ? false : true);
                    }
                }
            }

            if (mRoomType == 7 && roomUser.getRole() != 98) {
                if (mRoomUsers.containsKey(roomUser.getPeerId())) {
                    mRoomUsers.put(roomUser.getPeerId(), roomUser);
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onUserJoined(roomUser, isDrawingopen ? false : true);
                    }
                }
            }

            //update myself information
            if (mRoomType == 9 && TextUtils.equals(myself.getPeerId(), roomUser.getPeerId())) {
                myself = roomUser;
                roomUser.getProperties().putAll(roomUser.getProperties());
                if (mRoomUsers.containsKey(myself.getPeerId())) {
                    mRoomUsers.put(roomUser.getPeerId(), myself);
                }
                XLog.i("update myInfo: " + roomUser.toJsonStr(), "TKRoomManagerImpl", 0);
            }
        }
    }

    private void setStreamList(String streamList) {
        if (!TextUtils.isEmpty(streamList)) {
            if (mRoomManagerObserver != null) {
                mRoomManagerObserver.onGetRoomPullUrlList(streamList);
            }
        }
        isRoomConnectionError = false;

    }

}
