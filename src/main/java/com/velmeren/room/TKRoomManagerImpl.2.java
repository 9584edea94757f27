package com.velmeren.room;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.velmeren.base.net.Net;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayState;
import com.velmeren.room.entity.PlayingInfo;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.SERVER_RECORD_STATE;
import com.velmeren.room.entity.ServiceInfo;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TKVideoMirrorMode;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.signaling.RoomListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {
    private static volatile TKRoomManagerImpl instance;
    static String VERSION_2 = TKRoomManager.VERSION;
    static String SDKVERSION = TKRoomManager.SDKVERSION;
    static int version = TKRoomManager.version;
    private final int ERR_OK = 0;
    private final int ERR_INTERNAL_EXCEPTION = -1; // 房间内部异常
    private final int ERR_NOT_INITIALIZED = 1; // 没初始化
    private final int ERR_INVALID_STATUS = 2; // 状态不支持此操作
    private final int ERR_BAD_PARAMETERS = 3; // 错误的参数
    private final int ERR_HTTP_REQUEST_FAILED = 11; // checktoken http请求失败
    private final int ERR_USER_NOT_PUBLISHING = 6; // 没发布音视频
    private final int ERR_USER_NOT_PLAYING = 7; // 没有订阅
    private final int ERR_CHECKTOKEN_FAILED = 20; // checktoken失败
    private final int ERR_CAMERA_LOST = 23;
    private final int ERR_PUBLISH_FAILED = 31;
    private final int ERR_PUBLISH_TIMEOUT = 32; // 请求发布音视频超时
    private final int ERR_PUBLISH_ROOMMAXVIDEOLIMITED = 33;
    private final int ERR_PUBLISH_MAX_RECONNECT_COUNT = 34; // 房间达到最大发布音视频次数
    private final int ERR_SUBSCRIBE_FAILED = 41;
    private final int ERR_SUBSCRIBE_STREAM_NOTFOUND = 43;
    private final int ERR_CHAT_TEXT_TOO_LONG = 61;
    private final int ERR_CHAT_SPEED_TOO_FAST = 62;
    private final int ERR_JOINROOM_WRONG_PARAM = 63;
    private final int ERR_JOINROOM_STUDENT_LIMIT_EXCEED = 64;
    private final int ERR_TEACHER_ALREADY_EXISTS = 65;
    private final int ERR_API_LEVEL_NOT_ALLOW = 1506; // 接口不允许在当前状态回调
    private final int ERR_JOINROOM_FAILED = 2507;
    private final int ERR_SOCKET_DISCONNECTING = 1507; // 聊天服务器断开连接
    private final int INFO_SDK_CHANGE_PUBLISH_STATE = 1503; // sdk内部处理发布状态
    private final int INFO_PUBLISH_SECUESS = 1504; // 连接流媒体服务器成功
    private final int INFO_SUBSCRIBE_SECUESS = 1505;
    private final int INFO_ENTER_ROOM_FINISH = 1506;
    private final int INFO_JOIN_GROUP_FINISH = 1507; // join group finish
    private final int ERR_JOIN_DUAL = 1508; // join group Dual
    // 房间最大fps
    private final int MAX_FPS_FOR_1080 = 22;
    // 课件服务器地址
    private String mClassDocServerAddr = null;
    private String mClassDocServerAddrBackup = null;
    // 课件服务器地址备用地址
    private final List<String> mDocServerAddrBackupList = Collections.synchronizedList(new ArrayList<>());
    // 分区代理地址https信息
    private final List<RoomConfig.CourseAddress> mServerList = Collections.synchronizedList(new ArrayList<>());
    // 分区代理地址Http信息
    private final Map<String, String> mServerListMap = new ConcurrentHashMap<>();
    // 分区列表 根据ip 优先级排列
    private final List<String> mCourseAddressIpList = Collections.synchronizedList(new ArrayList<>());

    private final String TAG = "TKRoomManagerImpl";
    private final Object mApplicationHandlerLock = new Object();
    private Handler mApplicationHandler = null;
    private Context mApplicationContext = null;
    private final int[][] VIDEO_DEFINES = new int[][]{new int[]{80, 60}, new int[]{176, 144}, new int[]{320, 240}, new int[]{640, 480}, new int[]{1280, 720}, new int[]{1920, 1080}};
    // 音视频接口
    private TKMediaEngine mMediaEngine = null; // 媒体接口
    // 房间回调接口
    private TKRoomManagerObserver mRoomManagerObserver = null;
    private TKMediaFrameObserver mMediaFrameObserver = null;

    private RoomUser myself = new RoomUser();
    private String mRoomUri = null;
    private String mConfigRoomUri = null;
    private final Object mHostLock = new Object();
    private int mConnectTime = 0;
    private volatile String mRoomId = null;
    private volatile String mRoomIp = null;
    private int mRoomType = 0;
    private boolean mJoinedLive = false;
    private String mRoomName = null;
    private int onlineMemberCount = 0;
    // 视屏参数
    private int mRoomVideoW = 320;
    private int mRoomVideoH = 240;
    private int mResultW = 0;
    private int mResultH = 0;
    private int mResultFps = 0;
    private int mSmallResultW = 0;
    private int mSmallResultH = 0;
    private int mSmallResultFps = 0;
    private int mRoomVideoFps = 22;
    private int mRoomVideoMaxBps = 256;
    private int mRoomScreenMaxBps = 256;
    private int mScreenWidth = 640;
    private int mScreenHeight = 480;
    private int mOldPublishWidth = 0;
    private int mOldPublishHeight = 0;
    private int mOldPublishFps = 0;
    private int mVideoCodecType = 0;
    private String mRecordFilePath = "";
    private String mRecordTitle = "";
    private String mPlatform = "";
    private volatile boolean mMsgCacheFlag = false; // 是否再往缓存中添加信息
    private List<String> mMsgCache = null; // 缓存一部分消息
    private String mTestIp = null;
    private int mTestPort = 0;
    private AppRtcAudioManager mAudioManager = null;
    // 房间用户
    private final Map<String, RoomUser> mRoomUsers = new ConcurrentHashMap<>();
    private volatile int mStatus = 0;
    private volatile int mMediaStatus = 0;
    private long mLastAttemptTime = 0;
    // 发布的流
    private final Map<String, String> mPublishStream = new ConcurrentHashMap<>();
    private final Map<String, String> mPublishStreamConnectionToStreamId = new ConcurrentHashMap<>();
    // 已发布可订阅的流
    private final Map<String, StreamInfo> mCompletedStream = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mAudioMuteState = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mVideoMuteState = new ConcurrentHashMap<>();
    private final Map<String, StreamInfo> mStreamIdToConnectionId = new ConcurrentHashMap<>();
    private final Map<String, StreamInfo> mNotSubscribedStream = new ConcurrentHashMap<>();
    private final Map<String, PlayingInfo> playingMap = new ConcurrentHashMap<>();
    private Map<String, PlayState> playStateMap = new ConcurrentHashMap<>();
    private boolean mBoolMuteAllStream = false;
    private int mPublishCount = 0;
    private TKAppScene mAppScene = TKAppScene.TK_APP_SCENE_CALL;
    private final List<ServiceInfo> mServices = Collections.synchronizedList(new ArrayList<>());
    private String mDefaultServerName = "";
    private String mSwitchServerName = "";
    private String mSelfIp = "";
    private String mCountry = "";
    private String mRegion = "";
    private String mCity = "";
    private String mIsp = "";
    private String mPerators = "";
    int counter = 0;

    private TKRoomManagerImpl() {
        mBoolNeedReconnect = false;
        mBoolInBackGround = false;
        mEnableDual = false;
        mDeviceType = "AndroidPhone";
        mAudioOnlyRoomType = 0;
        mEnableAutoSubscribeAv = false;
        tkMaintainResolution = false;
        mLocalAppId = "";
        mAttributes = new HashMap<>();
        mBoolBigRoom = false;
        mSendNetTime = 60;
        mSendEmitTime = 5;
        mSendFrameBadCount = 60;
        mGetFileListCount = new AtomicInteger(0);
        mGetPlatFormCount = new AtomicInteger(0);
        MAX_RETRY_COUNT = 5;
        mAudioPlaySet = new HashSet<>();
        mTestSpeedData = "bstaanoeduyhjmwxgosojyxsfvvruztlwttlrlrextorsmerxiohvxfukqcbmxhqikspjtdlacmnqsvxyjbjygfvjlzqxswhnfiqadyiyjomytpwtaatdufbzhngtkamhmqhcudoaxeevhgrlfvvspqdjpiqfxdixewvqhjigavrahgxbpgpbrqkvetajgtblnspfubhyoyuneeeyespqoeamvrrnkgbcjqdjvqggvfyfhylfihmnumskccinkxfiokgsxqevyycddwmbrgjbsmsmugxffflnggcyjmuqxvtxmtxixurvtuglhiahiyreocdfjmtedqicblixamyrqjghlwfhtrridrnjlbxzzqwrzmgwiiqaowjwfdgcimghrfzseqjkybvipobpgcsjyijscbfdryczwqiezaomgrymlbztucsfikvadgozfelhvfmxlcpdqznvkdrlvykjwytyknklzklumtikfsjcbchbvgianvnvxjffqckgaaq";
        mFirstConfig = false;
        mRoomReconnectCount = 0;
        mCheckRoomHandler = new Handler(Looper.getMainLooper());
        mGetConfigHandler = new Handler(Looper.getMainLooper());
        tkVersion = 10;
        isGetRoomFile = false;
        isUsedCamera = false;
        audioDeviceOccupancy = false;
        mMethods = new String[]{
                "connect",
                "disconnect",
                "connect_error",
                "connect_timeout",
                "error",
                "sendMessage",
                "participantJoined",
                "participantLeft",
                "pubMsg",
                "delMsg",
                "setProperty",
                "participantEvicted",
                "signaling_message_mediaserver",
                "onAddStream",
                "onRemoveStream",
                "onUpdateAttributeStream",
                "playback_clearAll",
                "duration",
                "playbackEnd",
                "playback_updatetime",
                "reconnect_attempt",
                "forceReconnect",
                "publish_failed",
                "participantPublished",
                "subscribe_failed",
                "msgList",
        };
        mPublishTime = 1;
        mScreenPublishTime = 1;
        mSmallPublishTime = 1;
        mRoutename = "";
        mSendMessageTs = 0L;
        mTkMaxReconnectCount = 5;
        mTkUserSecureSocket = true;
        mTkDisableAgc = false;
        mTkHost = "global.rtc-host.example";
        mTkPort = 443;
        mTkRoomType = 3;
        mTkHasWhiteboard = true;
        mTkVideoCodec = -1;
        mTkAutoCloseCamera = false;
        mTkAudioStereo = false;
        mTkCheckroomInterrupt = false;
        mTkUiVersion = "";
        mTkUiUniformVersion = -1;
        mTkCompanyDomain = "";
        mTkInited = false;
        mPrinterInited = false;
        mVideoStreamLatchMap = new ConcurrentHashMap<>();
        mFailCountMap = new ConcurrentHashMap<>();
        mDuration = -1L;
        MEDIA_TYPE_VIDEO = "video";
        MEDIA_TYPE_MEDIA = "media";
        MEDIA_TYPE_SCREEN = "screen";
        mRemoteDefaultVideoStreamType = TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG;
        mSelfPeerId = "";
        mMediaPlayers = new HashMap<>();
        mPlayerTimers = new HashMap<>();
        emitCounter = 0;
        frameBadCounter = 0;
        isHurrySend = false;
        hurrySendCounter = 0;
        statsMap = new ConcurrentHashMap<>();
        frameRateBadCountMap = new ConcurrentHashMap<>();
        KEY_TIMEOUT_GROUP_JOIN = "joinGroup";
        KEY_TIMEOUT_GROUP_EXIT = "exitGroup";
        STATE_GROUP_INIT = 0;
        STATE_GROUP_JOIN = 1;
        STATE_GROUP_EXIT = 2;
        cacheChangeUserPropertyPublishStateToId = "";
        mTimeOutHandler = new Handler(Looper.getMainLooper());
        mInterfaceTimeoutRunnableMap = new ConcurrentHashMap<>();
        TIMEOUT = 60000;
        isLeaveRoom = false;
        isConnectVelmeRen = false;
        callConnectionSocket = false;
        signIMJoinroomAck = false;
        signNormalJoinroomAck = false;
        signIMJoinroomMsg = null;
        signNormalJoinroomMsg = null;
        courserList = Collections.synchronizedList(new ArrayList<>());
        serverRecordState = SERVER_RECORD_STATE.STOP;
        speakerVolume = -1;
        localAudioVolumeIndex = 0;
        isRoomDisconnected = false;
        isRoomConnectionError = false;
        isSwitchService = false;
        isSwitchCountry = false;
        printLogMsg = "ClassBegin,OnlyAudioRoom,BigRoom,OnPushStream";
        printVideoFrame = new HashMap<>();
        requestUserNumTime = 0L;
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
        mNet = new Net();
        VERSION_2 = TKRoomManager.VERSION;
        SDKVERSION = TKRoomManager.SDKVERSION;
        version = TKRoomManager.version;
    }

    public static TKRoomManagerImpl getInstance() {
        if (instance == null) {
            synchronized (TKRoomManagerImpl.class) {
                if (instance == null) {
                    instance = new TKRoomManagerImpl();
                }
            }
        }
        return instance;
    }

    private String getHttpOrHttps() {
        return mTkUserSecureSocket ? "https://" : "http://";
    }

    private String getSocketPort(int port) {
        if (TextUtils.isEmpty(cluster)) {
            return String.valueOf(port);
        } else {
            return mTkUserSecureSocket ? "443" : "80";
        }
    }

    @Deprecated
    void setAttributes(Map<String, Object> attributes) {
        XLog.i("setAttributes", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        mAttributes = attributes;
        if (attributes.containsKey("type")) {
            attributes.remove("type");
        }
    }

    int getRoomVideoW() {
        return mResultW == 0 ? mRoomVideoW : mResultW;
    }

    int getRoomVideoH() {
        return mResultH == 0 ? mRoomVideoH : mResultH;
    }

    void setLocalVideoMirrorMode(TKVideoMirrorMode mirrorMode) {
        XLog.i("setLocalVideoMirrorMode mirrorMode = " + mirrorMode, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mMediaEngine != null) {
            mMediaEngine.setLocalVideoMirrorMode(mirrorMode);
        }
    }

    String getDeviceType() {
        return mDeviceType;
    }

    void setDeviceType(String mDeviceType) {
        XLog.i("setDeviceType deviceType = " + mDeviceType, TAG, 0);
        this.mDeviceType = mDeviceType;
    }

    boolean isInBackGround() {
        return mBoolInBackGround;
    }

    void setInBackGround(boolean in) {
        XLog.i("setInBackGround inBackGround = " + in, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        mBoolInBackGround = in;
        if (myself != null) {
            myself.setInBackGround(in);
        }
        if (!in && mRoomType == 8 && audioDeviceOccupancy) {
            audioDeviceOccupancy = false;
            if (mStatus == 6 && myself.getPublishState() > 0) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            XLog.i("TheDeviceState [AudioInput] rePublish", TAG, 0);
                            mRoomManagerObserver.onError(160, "need rePublish ");
                        }
                    }
                });
            }
        }
    }

    String getHost() {
        return this.mHost;
    }

    int getPort() {
        return this.mPort;
    }

    boolean isAudioOnlyRoom() {
        return mAudioOnlyRoomType == 1;
    }

    @Override
    public void cameraLost(String errMsg) {
        XLog.e("cameraLost = " + errMsg, TAG, 0);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onError(ERR_CAMERA_LOST, "cameralost = " + errMsg);
                }
            }
        });
    }

    @Override
    public void cameraError(int errorCode, String errorMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onError(errorCode, "cameraError = " + errorMsg);
                }
            }
        });
    }

    @Override
    public void cameraWarning(int warningCode, String warningMsg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onWarning(warningCode);
                }
            }
        });
    }

    @Override
    public void onPlayOutAudioLowVolume(int currentLevel) {
        if (currentLevel >= 2) {
            speakerVolume = -1;
            return;
        }
        if (speakerVolume == currentLevel) {
            return;
        }
        speakerVolume = currentLevel;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onWarning(108);
                }
            }
        });
    }

    @Override
    public void onStartLocalCamera() {
        if (mRoomEntity != null) {
            TextUtils.isEmpty(mRoomId);
        }
    }
}
