package com.velmeren.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Address;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import com.velmeren.base.json.GsonExclusionStrategy;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaConfiguration;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.RtcStats;
import com.velmeren.media.entity.TKAudioFrame;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.media.entity.TK_AUDIO_STATE;
import com.velmeren.media.entity.TK_VIDEO_STATE;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.LogInfo;
import com.velmeren.room.entity.PlayState;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.PlayingInfo;
import com.velmeren.room.entity.RequestUserListParams;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.SERVER_RECORD_STATE;
import com.velmeren.room.entity.ServerAreaEntity;
import com.velmeren.room.entity.ServerAreaRespose;
import com.velmeren.room.entity.ServiceInfo;
import com.velmeren.room.entity.StreamBean;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TKBaseStatsReport;
import com.velmeren.room.entity.TKVideoMirrorMode;
import com.velmeren.room.entity.TKWBStatsReport;
import com.velmeren.room.entity.TK_RECORD_STATE;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.room.entity.TkAudioStatsReport;
import com.velmeren.room.entity.TkRoomParams;
import com.velmeren.room.entity.TkVideoStatsReport;
import com.velmeren.room.entity.UserEntity;
import com.velmeren.room.entity.VideoProfile;
import com.velmeren.room.listener.OnGetUserListListener;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.signaling.SignalConnectionIMImp;
import com.velmeren.signaling.SignalConnectionSocketImp;
import com.velmeren.signaling.entity.OnUpdateAttributeStreamEntity;
import com.velmeren.signaling.entity.ParticipantEvictedEntity;
import com.velmeren.signaling.entity.ParticipantJoinedEntity;
import com.velmeren.signaling.entity.ParticipantLeftEntity;
import com.velmeren.signaling.entity.ParticipantPublishedEntity;
import com.velmeren.signaling.entity.RemoteMessageEntity;
import com.velmeren.signaling.entity.SendMessageEntity;
import com.velmeren.utils.AppRtcUtils;
import com.velmeren.utils.DeviceUtils;
import com.velmeren.utils.JsonUtils;
import com.velmeren.utils.OkHttpUtils;
import com.velmeren.utils.RoomMediaUtils;
import com.velmeren.utils.StringUtils;
import com.velmeren.utils.TxUserUtils;
import com.velmeren.utils.VPNCheck;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Random;
import java.util.Set;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.CameraEnumerationAndroid;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.SurfaceViewRenderer;
import org.tkwebrtc.VideoFrame;
import org.tkwebrtc.VideoSink;
import org.tkwebrtc.voiceengine.WebRtcAudioManager;
import thirdpatry.elvishew.xlog.LogConfiguration;
import thirdpatry.elvishew.xlog.XLog;
import thirdpatry.elvishew.xlog.flattener.ClassicFlattener;
import thirdpatry.elvishew.xlog.printer.AndroidPrinter;
import thirdpatry.elvishew.xlog.printer.FastDateFormat;
import thirdpatry.elvishew.xlog.printer.Printer;
import thirdpatry.elvishew.xlog.printer.RemotePrinter;
import thirdpatry.elvishew.xlog.printer.file.FilePrinter;
import thirdpatry.elvishew.xlog.printer.file.clean.FileLastModifiedCleanStrategy;
import thirdpatry.elvishew.xlog.printer.file.naming.ChangelessFileNameGenerator;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

/**
 * velmeren room sdk 核心 SDK
 *
 */
@SuppressWarnings({"JavaDoc","unused"})
public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    static class InterfaceTimeoutRunnable implements Runnable {
        interface Callback {
            void onFinish();
        }

        private Callback callback;

        InterfaceTimeoutRunnable(Callback callback) {
            super();
            this.callback = callback;
        }

        @Override
        public void run() {
            XLog.i("InterfaceTimeoutRunnable onFinish", "InterfaceTimeoutRunnable", 0);
            this.callback.onFinish();
        }
    }

  /**-----------------------常量----------------------------*/
  private static final String KEY_SIGNALCONNECTION_NORMAL = "key_signalConnection_normal";
  private static final String KEY_SIGNALCONNECTION_IM = "key_signalConnection_im";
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

  //分房 不允许重复join房间
    private final int ERR_JOIN_DUAL = 1508; // join group Dual

  // 1080p下fps上限
    // 房间最大fps
    private final int MAX_FPS_FOR_1080 = 22;

  static String VERSION_2 = TKRoomManager.VERSION;
  static String SDKVERSION = TKRoomManager.SDKVERSION;
  static int version = TKRoomManager.version;

    private final String TAG = "TKRoomManagerImpl";

  private final String[] mMethods;
  private TKRoomManagerObserver.GroupJoinListener mGroupJoinListener;
  private TKRoomManagerObserver.GroupExitListener mGroupExitListener;
  private final String KEY_TIMEOUT_GROUP_JOIN;
  private final String KEY_TIMEOUT_GROUP_EXIT;
  private final int STATE_GROUP_INIT;
  private final int STATE_GROUP_JOIN;
  private final int STATE_GROUP_EXIT;
  private volatile int mGroupState;
  private volatile String cacheChangeUserPropertyPublishStateToId;
  private final Handler mTimeOutHandler;
	// keyed by interface name, e.g. joinGroup, exitGroup
  private final ConcurrentHashMap<String, InterfaceTimeoutRunnable> mInterfaceTimeoutRunnableMap;
  private final int TIMEOUT;
  boolean isOuterLeaveRoom;
    /**
     * 本地是否请求并且收到踢下线
     */
  private volatile boolean isLeaveRoom;
    /**
     * 信令连接
     */
  private SignalConnection signalNormal;
  private SignalConnection signIM;
  private Map<String, SignalConnection> mSignalMap;
  private boolean isConnectVelmeRen;
  private boolean callConnectionSocket;
  private boolean signIMJoinroomAck;

  private boolean signNormalJoinroomAck;

  private JSONObject signIMJoinroomMsg;

  private JSONObject signNormalJoinroomMsg;

  private final List<RoomConfig.CourseAddress> courserList;

  private SERVER_RECORD_STATE serverRecordState;

  private int speakerVolume;

  //媒体参数start
  int localAudioVolumeIndex;

  boolean isRoomDisconnected;
  boolean isRoomConnectionError;
    boolean audioDeviceOccupancy = false;
  //接驳
  boolean isSwitchService;
  boolean isSwitchCountry;

  private final String printLogMsg;
  Map<String, Integer> printVideoFrame;
  private long requestUserNumTime;
    //网络管理类
    private final Net mNet;                             // 网络request

  private static volatile TKRoomManagerImpl instance;

    private final Object mApplicationHandlerLock = new Object();
    private Handler mApplicationHandler = null;

    private Context mApplicationContext = null;
  private String getPlatFormHost;
  private int getPlatFormPort;
  private String getPlatFormSerial;

  static String audioSource = "AudioSource";
  static String hasWhiteboard = "hasWhiteboard";
  static String tkUiVersion = "tk_ui_version";
  static String tkUiUniformVersion = "tk_ui_uniform_version";
  static String companyDomain = "tk_companyDomain";
  static String isAutoDisconnect = "isAutoDisconnect";
  static String encryptMediaData = "encryptMediaData";
  static String isDisableAGC = "isDisableAGC";
  static String useSecureSocket = "tk_use_secure_socket";
  static String tkHost = "tk_host";
  static String tkPort = "tk_port";
  static String tkRoomType = "tk_room_type";
  static String maxReconnectCount = "tk_max_reconnect_count";
  static String tkGetRoomFile = "tk_getroomfile";
  static String tkCheckroomInterrupt = "tk_checkroom_interrupt";
  static String tkVideocodec = "tk_videocodec";
  static String tkAutoCloseCamera = "tk_auto_close_camera";
  static String tkAudioStereo = "tk_audio_stereo";

  static String tkAutoSubscribeStream = "tk_auto_subscribe_stream";

  static String tkDisableAutoLeaveRoom = "tk_disable_auto_leave_room";

  static String tkDisableBluetoothRequest = "tk_disable_bluetooth_request";

  static String tkDisableLocationRequest = "tk_disable_location_request";
  static long volumeIndex = 0L;
  static long printIndex = 0L;
    // 音视频接口
    /**
     * 媒体连接
     */
    //媒体引擎实例
    /**
     * 音视频核心类
     */
    // RTC module
    private TKMediaEngine mMediaEngine = null; // 媒体接口
    private TKMediaFrameObserver mMediaFrameObserver = null;
  private TKDeviceManager tkDeviceManager;
  MicRecordingMonitor micMonitor;

  private int publishState;

    // 房间回调接口
    /**
     * 回调接口
     */
    private TKRoomManagerObserver mRoomManagerObserver = null;

  // -------------------Room Params---------------------------
    private String mRoomUri = null;
    private String mConfigRoomUri = null;
  private RoomParams mRoomParams;
  private CheckRoomEntity mCheckRoomEntity;
  private String cluster;

    private final Object mHostLock = new Object();
    // server address
  private String mHost;
    private int mPort;                                  // 端口号
    // 连接计数器
    private int mConnectTime = 0;

    /**
     * 房间ID
     */
    //房间参数
    // room content
    // 房间ID
    private volatile String mRoomId = null;
    //房间配置信息
    private int mRoomType = 0;
    // 课件服务器地址
    private String mClassDocServerAddr = null;
    private String mClassDocServerAddrBackup = null;
    // 课件服务器地址备用地址
    private final List<String> mDocServerAddrBackupList = Collections.synchronizedList(new ArrayList<>());
    // 分区代理地址https信息
    private final List<RoomConfig.CourseAddress> mServerList = Collections.synchronizedList(new ArrayList<>());
    // 分区列表 根据ip 优先级排列
    private final List<String> mCourseAddressIpList = Collections.synchronizedList(new ArrayList<>());
    // 分区代理地址Http信息
    /**
     * 房间内服务器列表
     */
    private final Map<String, String> mServerListMap = new ConcurrentHashMap<>();
    private volatile String mRoomIp = null;
    private String mRoomName = null;

    private boolean mJoinedLive = false;

    /**
     * 自己
     */
    private RoomUser myself = new RoomUser();

    private int onlineMemberCount = 0;

  // Video Params
    private final int[][] VIDEO_DEFINES = new int[][]{new int[]{80, 60}, new int[]{176, 144}, new int[]{320, 240}, new int[]{640, 480}, new int[]{1280, 720}, new int[]{1920, 1080}};

    /**
     * 关于音频质量品质的设置
     */
  private int bitrate;
  private int sampleRate;
  private int stereo;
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

  // 延时进入房间
  private int mCheckRoomDelay, mGetConfigDelay;

  private Runnable mCheckRoomRunnable, mGetConfigRunnable;
    //共享窗口分辨率宽度
    //共享窗口分辨率高度
    private int mScreenWidth = 640;
    private int mScreenHeight = 480;

    private int mOldPublishWidth = 0;
    private int mOldPublishHeight = 0;
    private int mOldPublishFps = 0;

    // 视频编码类型
    private int mVideoCodecType = 0;

    //音视频配置-开始 client + server
    //获取租户录像回放地址
    //录制文件存储地址
    // 获取租户录像回放窗口的名字
    private String mRecordFilePath = "";
    private String mRecordTitle = "";
    //回放状态标记
    /**
     * 回放状态变量
     */
    private boolean isRoomPlayBack = false;

    private String mPlatform = "";
    private volatile boolean mMsgCacheFlag = false; // 是否再往缓存中添加信息
    private List<String> mMsgCache = null; // 缓存一部分消息

    // 单次会话的配置
    private String mTestIp = null;
    private int mTestPort = 0;

  private List<Address> mAddressList;
  private String mCountryCode;
  private int mAudioId;
  private int mAudioBitrate;
    private AppRtcAudioManager mAudioManager = null;

    // 房间用户
    /////////////////   内部信息实体
    /**
     * 房间用户列表，对应socket的roomusers
     * key是用户Id, value是{@link RoomUser}
     */
    /**
     * 房间相关内容,用户列表等
     */
    private final Map<String, RoomUser> mRoomUsers = new ConcurrentHashMap<>();
  private RoomEntity mRoomEntity;
    //房间当前状态
    //status
    // Current status
    // 进入房间状态
    //房间总状态
    // 房间状态
    private volatile int mStatus = STATUS_IDLE;
    private volatile int mMediaStatus = MEDIASTATUS_IDLE;
  private static final int STATUS_IDLE = 0;
  private static final int STATUS_CHECKING = 1;
  private static final int STATUS_GETTINGCFG = 2;
  private static final int STATUS_CONNECTING = 3;
  private static final int STATUS_CONNECTED = 4;
  private static final int STATUS_JOINING = 5;
  private static final int STATUS_ALLREADY = 6;
  private static final int STATUS_DISCONNECTING = 7;
  private static final int STATUS_DISCONNECTED = 8;

  private static final int MEDIASTATUS_IDLE = 0;
  private static final int MEDIASTATUS_INITIALIZING = 1;
  private static final int MEDIASTATUS_RUNNING = 2;
  private static final int MEDIASTATUS_CLOSING = 3;

  // Reconnection
  private static final long MIN_RETRY_INTERVAL_MS = 3000L;
    private long mLastAttemptTime = 0;
    // 发布的流
    private final Map<String, String> mPublishStream = new ConcurrentHashMap<>();
    //connection id to stream id
    //发布的流缓存rtc返回的streamId
    //音视频流
    private final Map<String, String> mPublishStreamConnectionToStreamId = new ConcurrentHashMap<>();
    // 已发布可订阅的流
    /**
     * 流注册成功之后缓存一份到本地
     */
    /**
     * 记录 ICE 连接完成的 stream
     */
    private final Map<String, StreamInfo> mCompletedStream = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mAudioMuteState = new ConcurrentHashMap<>();
    private final Map<String, Boolean> mVideoMuteState = new ConcurrentHashMap<>();
    private final Map<String, StreamInfo> mStreamIdToConnectionId = new ConcurrentHashMap<>();
    //streams that arrived before the room was ready
    private final Map<String, StreamInfo> mNotSubscribedStream = new ConcurrentHashMap<>();

    private final Map<String, PlayingInfo> playingMap = new ConcurrentHashMap<>();
    /**
     * 回放逻辑map
     */
    private Map<String, PlayState> playStateMap = new ConcurrentHashMap<>();

  //网络监控
  private ConnectivityManager.NetworkCallback networkCallback;

    //禁言
    private boolean mBoolMuteAllStream = false;

  // 无上层应用失败重连标志
    // 发流错误计数器
    private int mPublishCount = 0;
  private int mRoomReconnectCount;

  private Intent mScreenIntent;

  private Map<String, Object> extraParams;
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
    private boolean mBoolNeedReconnect; // 是否重新连接
  private boolean mBoolInBackGround;
  //setEnableDual
    private boolean mEnableDual;//是否启用主辅流
  private String mDeviceType;
    private int mAudioOnlyRoomType; // 0-未上课 1-纯音频 2-音视频
  private boolean mEnableAutoSubscribeAv;
  private boolean tkMaintainResolution;
  private String mLocalAppId;
  private String socketPath;

    //大房间模式
  private boolean mBoolBigRoom;

  private long mServerTime; //服务器时间
  //向服务器发送ping的时间
  private long mRequestLocalTime; //请求checkroom的本地时间
  //收到服务器回执的本地时间
  private long mReceiveLocalTime; //收到checkroom的本地时间
  //客户端与服务器相差的时间
  private long mDifferenceTime; //收到checkroom算出服务器时间和本地时间的差值
    private long mRequestTakeTime;//两个时间计算网络耗时
  private Map<String, Object> mAttributes; //协议中的attributes数据

  //发送速度过慢的相关参数
  private final int mSendNetTime;
  private final int mSendEmitTime;

  private final int mSendFrameBadCount;

    // Retry count of the file list request
  private final AtomicInteger mGetFileListCount;

  private final AtomicInteger mGetPlatFormCount;

  private final int MAX_RETRY_COUNT;

    // 配置信息
    /**
     * 禁用被踢出后自动退出房间标志
     */
  private boolean disableAutoLeaveRoom;

    private boolean disableBluetoothRequest;    //不主动申请蓝牙权限

  private boolean disableLocationRequest;

  private final HashSet<String> mAudioPlaySet;

  private final String mTestSpeedData;

  private boolean mFirstConfig;
  private final Handler mCheckRoomHandler;
  private final Handler mGetConfigHandler;
  //标识小白板库版本
    private int tkVersion;   //多线路新老版本

  //标识是否获取过课件列表
    private boolean isGetRoomFile;    //是否获取白板数据
  private boolean isUsedCamera;

    private int mPublishTime; //推流失败重试间隔
    private int mScreenPublishTime; //分享屏幕推流失败重试间隔
    private int mSmallPublishTime; //小流推流失败重试间隔
    private String mRoutename;   //多线路的线路名

  private long mSendMessageTs; //发送消息的时间戳(毫秒)

  private int mTkMaxReconnectCount;
  private boolean mTkUserSecureSocket;
  private boolean mTkDisableAgc;
  private String mTkHost;
  private int mTkPort;
  private int mTkRoomType;
    //是否加载白板
    /**
     * 判断是否有白板内核
     */
    /**
     * 白板的支持。
     */
  private boolean mTkHasWhiteboard;
  private int mTkVideoCodec;
  private boolean mTkAutoCloseCamera;

  private boolean mTkAudioStereo;
  private boolean mTkCheckroomInterrupt;
  private String mTkUiVersion;
  private int mTkUiUniformVersion;
  private String mTkCompanyDomain;
  private boolean mTkInited;
  private boolean mPrinterInited;


  private final Map<String, CountDownLatch> mVideoStreamLatchMap;

  private final Map<String, FailCountStruct> mFailCountMap;

  private long mDuration;
  private final String MEDIA_TYPE_VIDEO;
  private final String MEDIA_TYPE_MEDIA;
  private final String MEDIA_TYPE_SCREEN;
  private static final Pattern PATTERN_IP = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
  private static final Pattern PATTERN_HOST_REMOVE_UMBER = Pattern.compile("[\\d]");

    //默认远端流类型，大小流流模式下有效
  private TK_VIDEO_STREAM_TYPE mRemoteDefaultVideoStreamType;

  private String mSelfPeerId;

  private final HashMap<Integer, MediaPlayer> mMediaPlayers;
  private final HashMap<Integer, Timer> mPlayerTimers;

    int counter = 0;
  int emitCounter;
  int frameBadCounter;
  boolean isHurrySend;
  int hurrySendCounter;


  Map<String,TKWBStatsReport> statsMap;

  Map<String, JSONArray> frameRateBadCountMap;

  private CountDownLatch mStep2Latch;

  private String playbackRandomStr;


  static class FailCountStruct {
    String peerId;
    String streamId;
    int failCount;
  }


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
            if (mStatus == STATUS_ALLREADY && myself.getPublishState() > 0) {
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


    void reConnectSocket() {
        if (isRoomPlayBack) {
            playbackRandomStr = "";
            mRoomId = mRoomEntity.getRoomId() + "_" + myself.getPeerId() + "_" + getPlaybackRoomIdRandomStr() + ":playback";
        }
        // 重连间隔随重连次数递增，每5次一个循环；重连时切换到下一条线路
        mApplicationHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mServerList.size() > 0) {
                    if (signalNormal != null) {
                        signalNormal.disAllConnect();
                    }
                    if (!mServerList.isEmpty()) {
                        Collections.rotate(mServerList, -1);
                    }
                    RoomConfig.CourseAddress address = mServerList.get(0);
                    setSocketPath(address.getSignalPort());
                    mConfigRoomUri = getSigUrl(address);
                    getClientIP();
                    mRoutename = getRouteName(mConfigRoomUri);
                }
            }
        }, (mRoomReconnectCount % 5 + 1) * 2000L);
    }

    @Override
    public void onRoomConnected(String CONNECTCHANNEL) {
        XLog.i("TheActiveState [Join] [ConnectChannel] <responded> success " + "type: " + CONNECTCHANNEL, "TKRoomManagerImpl", 0);
        mRoomReconnectCount = 0;
        if (mConnectTime > 0) {
            if (tkVersion <= 9 || isGetRoomFile) {
                step2GetFileList(mHost, mPort, new RequestCallback<JSONArray>() {
                    @Override
                    public void onComplete(int error, JSONArray array) {
                        XLog.i("step2GetFileList ret=" + error, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        final JSONArray finalValue = array == null ? new JSONArray() : array;
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mTkHasWhiteboard) {
                                    TKNotificationCenter.getInstance().postNotificationName(1003, finalValue);
                                }
                            }
                        });
                    }
                });
            }
            if (!TextUtils.isEmpty(mRecordFilePath)) { // 检查是否为回放
                myself.setPeerId(mSelfPeerId);
                mRoomId = mRoomEntity.getRoomId() + "_" + myself.getPeerId() + "_" + getPlaybackRoomIdRandomStr() + ":playback";
            }

            connected();
        } else {
            connected();
        }
    }

    // 信令主动退出
    @Override
    public void onRoomDisconnected(final String errmsg, String CONNECTCHANNEL) {
        XLog.i("onRoomDisconnected " + "signal type: " + CONNECTCHANNEL + ", errmsg: " + errmsg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (CONNECTCHANNEL.equals("signalConnection_im")) {
            signIMJoinroomAck = false;
        }

        if (myself.getRole() == 2 && TK_ROOM_TYPE.isIMClass(mRoomType)) {
            myself.setRole(98);
            isConnectVelmeRen = false;
        }
        if (myself.getRole() == 2 && CONNECTCHANNEL.equals("signalConnection_im")) {
            mRoomManagerObserver.onConnectionLost();
        } else {
            isRoomDisconnected = true;
            setStatus(STATUS_DISCONNECTED);
            if ((isSwitchService || isSwitchCountry) && TK_ROOM_TYPE.isIMClass(mRoomType)) {
                onRoomResponse("imJoinRoom", null, null, null, "signalConnection_im");
            }
            // 重置切换线路和切换国内外线路的标记
            isSwitchService = false;
            isSwitchCountry = false;
        }
    }

    @Override
    public void onRoomConnectionLost(String CONNECTCHANNEL) {
        XLog.i("TheActiveState [Leave] onRoomConnectionLost type " + CONNECTCHANNEL, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    @Override
    public void onRoomConnectionError(Object[] errmsg, String CONNECTCHANNEL, String event) {
        XLog.i("TheActiveState [Leave] onRoomConnectionError event " + event + ", errmsg = " + ((errmsg == null) ? "" : Arrays.asList(errmsg).toString()), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (CONNECTCHANNEL.equals("signalConnection_velmeRen")) {
            signNormalJoinroomAck = false;
        } else {
            signIMJoinroomAck = false;
        }
        if (mMediaEngine != null) {
            mMediaEngine.closeAllConnection(true);
        }
        this.isRoomConnectionError = true;
    }


    @Override
    public void onRoomReconnectAttempt(final Object[] errmsg, String CONNECTCHANNEL) {
        if (TK_ROOM_TYPE.isIMClass(mRoomType) && (myself.getRole() == 98 || myself.getRole() == 2)) {
            SignalConnection signNormal = mSignalMap.get("key_signalConnection_normal");
            if (signNormal != null) {
                signNormal.disAllConnect();
            }
        } else {
            onReconnectAttempt(errmsg);
        }
    }

    // 主动离开房间
    @Override
    public void onRoomLeave(String CONNECTCHANNEL) {
        XLog.i("onRoomLeave", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                leaveRoom();
            }
        });
    }

    boolean isMuteAllStream() {
        return mBoolMuteAllStream;
    }

    void setMuteAllStream(boolean muteAllStream) {
        XLog.i("setMuteAllStream muteAllStream = " + muteAllStream, "TKRoomManagerImpl", 0);
        mBoolMuteAllStream = muteAllStream;
    }

    /**
     * Deprecated: 该方法可能在未来弃用
     * 初始化 TKRoomManager
     *
     * @param context   Application Context
     * @param appkey appkey
     * @param params TkRoomParams
     */
    @Deprecated
    public void init(Context context, String appkey, HashMap<String, Object> params) {
        Map<String, Object> paramsTemp = new HashMap<>();
        if (params != null) {
            paramsTemp.putAll(params);
        }
        init(context, appkey, JsonUtils.jsonToInstance(paramsTemp, TkRoomParams.class));
    }

    /**
     * 初始化 TKRoomManager
     *
     * @param context   Application Context
     * @param appkey appkey
     * @param params TkRoomParams
     */
    void init(Context context, String appkey, TkRoomParams params) {
        if (mTkInited) {
            XLog.i("TheInstanceState [Initialize] <failed> reason mTkInited = true " + appkey + (params == null ? "params==null" : params.toJsonStr()), "TKRoomManagerImpl", 0);
            return;
        }
        mTkInited = true;
        mLocalAppId = appkey;
        synchronized (mApplicationHandlerLock){
            mApplicationHandler = new Handler(context.getMainLooper());
        }
        this.mApplicationContext = context;
        if (params != null) {
            isGetRoomFile = params.tkGetRoomFile;
            disableAutoLeaveRoom = params.tkDisableAutoLeaveRoom;
            tkMaintainResolution = params.tkMaintainResolution;
            mEnableAutoSubscribeAv = params.autoSubAv;
            TKMediaEngine.setAudioSource(params.audioSource);

            //socket 配置
            mTkUserSecureSocket = params.useSecureSocket;
            if (!TextUtils.isEmpty(params.tkHost)) {
                mTkHost = params.tkHost;
            }

            //未指定端口时，按是否使用安全连接取默认值 443 或 80
            if (params.tkPort == -100) {
                mTkPort = mTkUserSecureSocket ? 443 : 80;
            } else {
                mTkPort = params.tkPort;
            }

            mTkHasWhiteboard = params.hasWhiteboard;

            mTkDisableAgc = params.isDisableAgc;

            mTkRoomType = params.tkRoomType;
            mTkVideoCodec = params.tkVideoCodec;
            mTkAutoCloseCamera = params.tkAutoCloseCamera;
            mTkAudioStereo = params.tkAudioStereo;
            WebRtcAudioManager.setStereoInput(mTkAudioStereo);
            mTkCheckroomInterrupt = params.tkCheckroomInterrupt;

            if (!TextUtils.isEmpty(params.tkUiVersion)) {
                mTkUiVersion = params.tkUiVersion;
            }
            if (!TextUtils.isEmpty(params.companyDomain)) {
                mTkCompanyDomain = params.companyDomain;
            }
            if (params.tkUiUniformVersion != -100) {
                mTkUiUniformVersion = params.tkUiUniformVersion;
            }
            if (params.maxReconnectCount != -100) {
                mTkMaxReconnectCount = params.maxReconnectCount;
            }
            disableBluetoothRequest = params.tkDisableBluetoothRequest;
        }
        LogInfo logInfo = new LogInfo();
        logInfo.filter = 4;
        if (context.getExternalFilesDir(null) != null && context.getExternalFilesDir(null).getAbsolutePath() != null) {
            logInfo.logFilePath = new File(context.getExternalFilesDir(null).getAbsolutePath(), "tksdk").getPath();
        }
        logInfo.isOutPutLogcat = true;
        initXlog(logInfo);
        RemotePrinter.getInstance().setApplicationContext(mApplicationContext);

        XLog.i("TheInstanceState [Initialize] <success> "
                        + appkey
                        + (params == null ? "params==null" : params.toJsonStr())
                , "TKRoomManagerImpl", 0);

        mSelfPeerId = UUID.randomUUID().toString();

        startNetworkMonitor();
    }

    /**
     * XLog init
     *
     * @param logInfo XLog Printer setting, include file path and log severity.
     */
    private void initXlog(LogInfo logInfo) {
        LogConfiguration config = new LogConfiguration.Builder()
                .logLevel(logInfo.filter)  // 指定日志级别，低于该级别的日志将不会被打印
                .tag("[rtc-sdk]")
                .build();

        FastDateFormat formatter = FastDateFormat.getInstance("yyyy_MM_dd_HH_mm_ss", Locale.US);
        FilePrinter filePrinter;
        Printer androidPrinter;
        androidPrinter = new AndroidPrinter();
        filePrinter = new FilePrinter.Builder(TextUtils.isEmpty(logInfo.logFilePath) ? new File(Environment.getExternalStorageDirectory(), "tksdk").getPath() : logInfo.logFilePath)
                .fileNameGenerator(new ChangelessFileNameGenerator(formatter.format(System.currentTimeMillis()))) // 指定日志文件名生成器
                .flattener(new ClassicFlattener()) // 指定日志平铺器
                .cleanStrategy(new FileLastModifiedCleanStrategy(24 * 60 * 60 * 1000 * 7)) // 指定日志文件清除策略
                .build();


        if (logInfo.isOutPutLogcat) {
            XLog.init(config, new Printer[]{androidPrinter, filePrinter});
        } else {
            XLog.init(config, new Printer[]{filePrinter});
        }
    }

    void setLoggerInfo(int logcatFilter, String logFilePath) {
        LogInfo logInfo = new LogInfo();
        logInfo.filter = logcatFilter;
        logInfo.logFilePath = logFilePath;
        logInfo.isOutPutLogcat = true;

        initXlog(logInfo);
    }

    void setLoggerInfo(LogInfo logInfo) {
        initXlog(logInfo);
    }

    /**
     * Deprecated: 该方法可能在未来弃用
     * 设置视频尺寸
     *
     * @param videoWidth  视频宽度
     * @param videoHeight 视频高度
     * @return 0 成功，2 尚未加入房间
     */
    @Deprecated
    int setVideoProfile(int videoWidth, int videoHeight) {
        XLog.i("setVideoProfile width = " + videoWidth + "height = " + videoHeight, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            // 尚未加入房间
            return 2;
        }

        mResultW = videoWidth;
        mResultH = videoHeight;

        if (videoWidth * videoHeight > mRoomVideoH * mRoomVideoW) {
            if (videoWidth > videoHeight) {
                if (videoWidth >= mRoomVideoW) {
                    mResultW = mRoomVideoW;
                    mResultH = (int) (mRoomVideoW * (videoHeight / (double) videoWidth));
                }
            } else {
                if (videoHeight >= mRoomVideoW) {
                    mResultH = mRoomVideoW;
                    mResultW = (int) (mRoomVideoW * (videoWidth / (double) videoHeight));
                }
            }
        }
        if (mMediaEngine != null) {
            mMediaEngine.setVideoProfile(mResultW, mResultH, mRoomVideoFps);
            mRoomVideoMaxBps = getMaxBps(mResultW * mResultH, mRoomVideoFps);
            mMediaEngine.setLocalVideoBitrate(myself.getPeerId(), mRoomVideoMaxBps, mAppScene);

            if (mOldPublishWidth != mResultW|| mOldPublishWidth != mResultH) {
                StreamInfo cacheInfo = mCompletedStream.get(myself.getPeerId());
                if (cacheInfo != null) {
                    VideoProfile videoProfile = new VideoProfile();
                    videoProfile.setWidth(mResultW);
                    videoProfile.setHeight(mResultH);
                    videoProfile.setMaxfps(mRoomVideoFps);
                    updatestream(videoProfile, cacheInfo);
                }
            }
        }
        return 0;
    }

    /**
     * 设置视频尺寸
     *
     */
    int setVideoProfile(VideoProfile videoProfile) {
        XLog.i("setVideoProfile width = " + videoProfile.getWidth() + "  height = " + videoProfile.getHeight() + "  fps = " + videoProfile.getMaxfps(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            // 尚未加入房间
            return 2;
        }

        mResultW = videoProfile.getWidth();
        mResultH = videoProfile.getHeight();

        if (mResultW * mResultH > mRoomVideoH * mRoomVideoW) {
            if (mResultW > mResultH) {
                if (mResultW >= mRoomVideoW) {
                    mResultW = mRoomVideoW;
                    mResultH = (int) (mRoomVideoW * (videoProfile.getHeight() / (double) videoProfile.getWidth()));
                }
            } else {
                if (mResultH >= mRoomVideoW) {
                    mResultH = mRoomVideoW;
                    mResultW = (int) (mRoomVideoW * (videoProfile.getWidth() / (double) videoProfile.getHeight()));
                }
            }
        }
        int maxFpsByResolution = getMaxFpsByResolution(mResultW, mResultH);
        mResultFps = Math.min(videoProfile.getMaxfps(), maxFpsByResolution);

        if (mMediaEngine != null) {
            mMediaEngine.setVideoProfile(mResultW, mResultH, mResultFps);
            mRoomVideoMaxBps = getMaxBps(mResultW * mResultH, mRoomVideoFps);
            mMediaEngine.setLocalVideoBitrate(myself.getPeerId(), mRoomVideoMaxBps, mAppScene);

            if (mOldPublishWidth != videoProfile.getWidth() || mOldPublishWidth != videoProfile.getHeight() || mOldPublishFps != videoProfile.getMaxfps()) {
                StreamInfo cacheInfo = mCompletedStream.get(myself.getPeerId());
                if (cacheInfo != null) {
                    updatestream(videoProfile, cacheInfo);
                }
            }
        }
        return 0;
    }

    /**
     * 确保回调运行在主线程
     */
    void runOnUiThread(Runnable runnable) {
        if(mApplicationHandler != null && Thread.currentThread() != Looper.getMainLooper().getThread()) {
            synchronized (mApplicationHandlerLock) {
                if (mApplicationHandler != null) {
                    mApplicationHandler.post(runnable);
                }
            }
        } else {
            runnable.run();
        }
    }

    void setTestServer(String ip, int port) {
        this.mTestIp = ip;
        this.mTestPort = port;

    }

    // 注册房间监听
    void registerRoomObserver(final TKRoomManagerObserver callBack) {
        mRoomManagerObserver = callBack;
    }

    void registerMediaFrameObserver(TKMediaFrameObserver mfo) {
        this.mMediaFrameObserver = mfo;
    }

    void checkProxy() {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if ((isWifiProxy() || VPNCheck.isVPNConnected(mApplicationContext)) && null != mRoomManagerObserver) {
                    String proxyErrorMessage = "The HTTP agent in the network will cause UDP to be out of the mobile terminal.";
                    XLog.i("checkProxy " + proxyErrorMessage + " version=" + VERSION_2 + " SDKVERSION=" + SDKVERSION, "TKRoomManagerImpl", 0);
                    mRoomManagerObserver.onError(112, proxyErrorMessage);
                }
            }
        });
    }

    // 判断wifi是否有代理
    private boolean isWifiProxy() {
        boolean isWifiProxy = false;
        final String proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        final int proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        if (!TextUtils.isEmpty(proxyAddress) && proxyPort != -1) {
            isWifiProxy = true;

        }
        XLog.i("isWifiProxy: " + isWifiProxy, "TKRoomManagerImpl", 0);
        return isWifiProxy;
    }

    //获取当前手机是否以VPN方式联网
    public boolean isDeviceInVPN() {
        try {
            Enumeration<NetworkInterface> netSplit = NetworkInterface.getNetworkInterfaces();
            for (NetworkInterface anInterface : Collections.list(netSplit)) {
                if (!anInterface.isUp())
                    continue;
                if (anInterface.getInterfaceAddresses().size() == 0) {
                    continue;
                }
                String interfaceName = anInterface.getName();
                if (interfaceName.contains("tun") || interfaceName.contains("ppp")
                        || interfaceName.contains("pptp")) {
                    return true;
                }
            }
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        return false;
    }

    interface RequestCallback<T> {
        void onComplete(int code, T data);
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
        if (mStatus != STATUS_IDLE) {
            XLog.i("joinRoom _status != STATUS_IDLE mStatus = " + mStatus + " host = " + host + "  port = " + port + " version=" + VERSION_2 + " SDKVERSION=" + SDKVERSION + " Params= " + params, "TKRoomManagerImpl", 0);
            setStatus(STATUS_IDLE);
        }
        if (mMediaStatus == MEDIASTATUS_CLOSING) {
            XLog.i("joinRoom mediaStatus == MEDIASTATUS_CLOSING 1  host = " + host + "  port = " + port + " version=" + VERSION_2 + " SDKVERSION=" + SDKVERSION + " Params= " + params, "TKRoomManagerImpl", 0);
            if (mMediaEngine != null) {
                mMediaEngine.stopLocalAudioTrack();
                mMediaEngine.stopLocalMedia();
                mMediaEngine.close(false);
                XLog.i("joinRoom mediaStatus == MEDIASTATUS_CLOSING 2  host = " + host + "  port = " + port + " version=" + VERSION_2 + " SDKVERSION=" + SDKVERSION + " Params= " + params, "TKRoomManagerImpl", 0);
            }
            setMediaStatus(MEDIASTATUS_IDLE);
            mMediaEngine = null;
        }
    }

    int joinRoom(RoomParams userParams, Map<String, Object> userProperties) {
        XLog.i("into joinRoom TheActiveState [Join] param " + ((userParams != null) ? userParams.toUrl() : ""), "TKRoomManagerImpl", 0);
        if (mStatus == STATUS_ALLREADY) {
            XLog.i("joinRoom TheActiveState [Join] mStatus == STATUS_ALLREADY ", "TKRoomManagerImpl", 0);
            return 0;
        }
        long now = System.currentTimeMillis();
        if ((mStatus > STATUS_IDLE) && (now - mLastAttemptTime < MIN_RETRY_INTERVAL_MS)) {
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
                if (ret != 0 || mStatus != STATUS_CHECKING) {
                    setStatus(STATUS_IDLE);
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
                    if (ret == 0 && mStatus == STATUS_GETTINGCFG) {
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
                        if (ret == 0 && mStatus == STATUS_GETTINGCFG) {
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


    private void getPlatForm(final String host, final int port, final String serial, final RequestCallback requestCallback) {

        getPlatFormHost = host;
        getPlatFormPort = port;
        getPlatFormSerial = serial;

        String url = getHttpOrHttps() + host + ":" + port;

        Map<String, Object> paramsMap = new HashMap();
        paramsMap.put("serial", serial);
        paramsMap.put("recordtitle", mRecordTitle);
        if (mRoomParams != null && !TextUtils.isEmpty(mRoomParams.getDomain())) {
            paramsMap.put("domain", mRoomParams.getDomain());
        }

        if (mRoomParams != null && !TextUtils.isEmpty(mRoomParams.getThirdRoomId())) {
            paramsMap.put("thirdroomid", mRoomParams.getThirdRoomId());
        }

        mNet.request(RoomNetService.class).getPlatForm(url, paramsMap,
                new NetService.Respose<String>() {
                    @Override
                    public void onSuccess(final int what, String url, String path, final String s) {
                        mGetPlatFormCount.set(0);
                        try {
                            JSONObject jsonObject = new JSONObject(s);
                            int result = jsonObject.getInt("result");
                            if (result == 0 && jsonObject.has("platform")) {
                                mPlatform = jsonObject.get("platform").toString();
                                mRecordFilePath = (String) jsonObject.get("recordpath");
                            }
                            requestCallback.onComplete(result, null);
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            e.printStackTrace();
                            requestCallback.onComplete(-1, null);
                        }

                    }

                    @Override
                    public void onError(int what, final String msg) {
                        if (mGetPlatFormCount.get() < 5) {
                            synchronized (mHostLock) {
                                mHost = StringUtils.getBakHost(host);
                            }
                            mApplicationHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    getPlatForm(mHost, port, serial, requestCallback);
                                }
                            }, 2 * 1000);
                            mGetPlatFormCount.incrementAndGet();
                            XLog.i("getPlaybackInfo ret=" + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        } else {
                            mGetPlatFormCount.set(0);
                            requestCallback.onComplete(11, msg);
                        }

                    }
                }
        );
    }

    /**
     * 进入回放房间
     *
     * @param host       ip地址
     * @param port       端口号
     * @param nickName   用户昵称
     * @param roomParams 房间参数
     * @return 错误码
     */
    @Deprecated
    int joinPlayBackRoom(String host, int port, String nickName, Map<String, Object> roomParams, Map<String, Object> properties) {
        Map<String, Object> finalParams = new HashMap<>();
        if (roomParams != null) {
            finalParams.putAll(roomParams);
        }
        if (properties != null) {
            finalParams.putAll(properties);
        }

        return joinPlayBackRoom(host, port, nickName, JsonUtils.jsonToInstance(finalParams,RoomParams.class), properties);
    }

    private String getPlaybackRoomIdRandomStr() {
        if (TextUtils.isEmpty(playbackRandomStr)) {
            playbackRandomStr = StringUtils.generateRandomStr(new Random(), 4);
        }
        return playbackRandomStr;
    }

    int joinPlayBackRoom(String host, int port, String nickName, RoomParams roomParams, Map<String, Object> properties) {
        XLog.i("joinPlayBackRoom host = " + host + " port = " + port, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mApplicationContext == null || mRoomManagerObserver == null) {
            return 1;
        }

        if (mStatus != STATUS_IDLE) {
            return 2;
        }

        mRoomParams = roomParams;
        isRoomPlayBack = true;
        isLeaveRoom = false;
        mRoomUri = null;
        mConfigRoomUri = null;

        synchronized (mHostLock) {
            mHost = hostRemoveNumber(host);
        }

        mPort = port;
        mConnectTime = 0;

        if (mRoomEntity != null) {
            this.mRoomType = mRoomEntity.getRoomType();
            this.mRoomName = mRoomEntity.getRoomName();
            this.mRoomId = mRoomEntity.getRoomId();
            this.mRoomType = mRoomEntity.getType();
        }
        this.mRoomId = roomParams.getRoomId();
        this.mRecordFilePath = roomParams.getPathByDecode();
        this.mRecordTitle = roomParams.getRecordTitle();

        myself = new RoomUser();
        if (properties != null) {
            myself.getProperties().putAll(properties);
        }
        myself.setPeerId(roomParams.getUserId());

        if (roomParams.getType() != -1) {
            mRoomType = roomParams.getType();
        }

        if (TextUtils.isEmpty(myself.getPeerId())) {
            myself.setPeerId(mSelfPeerId);
        } else {
            mSelfPeerId = myself.getPeerId();
        }

        String roomid = mRoomId;
        myself.setNickName(nickName);
        myself.setPublishState(0);//初始化PublishState
        //deviceType为空时，实时获取赋值
        if (TextUtils.isEmpty(myself.getDeviceType())) {
            String deviceType = getDeviceType();
            myself.setDeviceType(deviceType);
        }
        myself.setVersion(getVersion());
        myself.setAppType("mobileApp");
        initPrinter(myself.getPeerId(), mHost);
        getPlatForm(host, port, roomid, new RequestCallback() {
            @Override
            public void onComplete(final int error, Object object) {
                if (error == 0) {
                    getPlayBackRoomJson(mRecordFilePath + "room.json");
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mRoomManagerObserver != null) {
                                mRoomManagerObserver.onError(error, "getPlatForm");
                            }
                        }
                    });
                }
            }
        });
        return 0;
    }


    int outerUseLeaveRoom(boolean force) {
        isOuterLeaveRoom = true;
        return leaveRoom(force);
    }

    int leaveRoom() {
        return leaveRoom(false);
    }

    int leaveRoom(boolean force) {
        XLog.i("leaveRoom force= " + force + Log.getStackTraceString(new Throwable()), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (isOuterLeaveRoom) {
            sendSignalMessage("leaveRoom", null, new JSONObject());
        }

        cacheChangeUserPropertyPublishStateToId = "";
        isRoomPlayBack = false;
        int mCurrentStatus = mStatus;
        isLeaveRoom = true;
        if (mCurrentStatus != STATUS_DISCONNECTED && mCurrentStatus != STATUS_IDLE) {
            setStatus(STATUS_DISCONNECTING);
        }

        mJoinedLive = false;

        mRoutename = "";

        if (micMonitor != null) {
            micMonitor.stopMonitoring();
            micMonitor = null;
        }

        myself = new RoomUser();
        myself.setPeerId(mSelfPeerId);

        if (mMediaEngine != null) {
            mMediaEngine.stopLocalMedia();
            mMediaEngine.closeAllConnection(false);
        }


        if (mCheckRoomDelay > 0) {
            mCheckRoomHandler.removeCallbacks(mCheckRoomRunnable);
        }

        if (mGetConfigDelay > 0) {
            mGetConfigHandler.removeCallbacks(mGetConfigRunnable);
        }


        mCheckRoomDelay = 0;
        mGetConfigDelay = 0;
        mBoolBigRoom = false;

        tkDeviceManager = null;

        XLog.i("leaveRoom completedStream.clear()", "TKRoomManagerImpl", 0);
        mCompletedStream.clear();
        mPublishStream.clear();
        mRecordFilePath = "";
        mConnectTime = 0;
        TKNotificationCenter.getInstance().removeObserver(this, 1023);
        OkHttpUtils.getInstance().cancelCall();

        if (mCurrentStatus != STATUS_DISCONNECTED && mCurrentStatus != STATUS_IDLE) {
            if ((mSignalMap == null || mSignalMap.size() == 0)) {
                setStatus(STATUS_DISCONNECTED);
            } else {
                disConnect();
            }
        } else {
            onLeaveRoom();
        }

        if (force) {//force为true的情况下，立刻把mStatus置为8
            mStatus = STATUS_DISCONNECTED;
        }
        return 0;
    }


    /**
     * 获取房间类型
     *
     * @return 房间类型
     */
    public int getRoomType() {
        return mRoomType;
    }

    /**
     * 获取房间名称
     *
     * @return 房间名称
     */
    String getRoomName() {
        return mRoomName;
    }

    /**
     * 获取房间实体对象
     *
     * @return 房间实体对象
     */
    RoomEntity getRoomEntity() {
        return mRoomEntity;
    }


    CheckRoomEntity getCheckRoomEntity() {
        return mCheckRoomEntity;
    }

    /**
     * 获取 直播服务器地址信息
     *
     * @return 直播服务器地址信息
     */
    List<Address> getAddressList() {
        return mAddressList;
    }


    /**
     * 获取 课件列表信息
     *
     * @return 课件列表信息
     */
    List<RoomConfig.CourseAddress> getCourserList() {
        return courserList;
    }

    /**
     * 获得课件列表版本
     *
     * @return 课件列表版本
     */
    String getFormVersion() {
        return mCheckRoomEntity != null && mCheckRoomEntity.getForm() != null ? mCheckRoomEntity.getForm().getFormVersion() : null;
    }


    /**
     * 获取房间属性
     *
     * @return 房间属性
     */
    @Deprecated
    final JSONObject getRoomProperties() {
        if (mRoomEntity == null) {
            return null;
        }
        try {
            return new JSONObject(mRoomEntity.toJsonStr());
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        return null;
    }

    final RoomUser getMySelf() {
        return myself;
    }

    final RoomUser getUser(String id) {
        if (id == null) {
            return null;
        }
        return mRoomUsers.get(id);
    }

    /**
     * 获取用户列表
     *
     * @return 用户列表
     */
    final Map<String, RoomUser> getUsers() {
        return new HashMap<>(mRoomUsers);
    }

    /**
     * 本地视频预览
     *
     * @param context app 上下文
     * @param view    目标视图
     * @param mode    视图渲染模式
     * @return 错误码
     */
    int playCameraPreview(Context context, Object view, RendererCommon.ScalingType mode) {
        XLog.i("playCameraPreview  mode =  " + mode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mApplicationContext == null && !mTkInited) {
            mApplicationContext = context;
        }
        if (!(view instanceof VideoSink)) {
            XLog.i("playVideo ERR_BAD_PARAMETERS", "TKRoomManagerImpl", 0);
            return 3;
        }

        step2InitMedia();
        checkRendererIsReleased("", view);
        if (mMediaEngine != null) {
            mMediaEngine.startLocalMedia();
            mMediaEngine.attachRendererToPeer(view, "", mode, 0);
        }
        getAudioVideoPermission();
        return 0;
    }

    void subscribeFromPeer(StreamInfo streamInfo) {
        if (streamInfo == null || mMediaEngine == null || null != mMediaEngine.getConnection(streamInfo.getExtensionId())) {
            XLog.i("subscribeFromPeer null != mMediaEngine.getConnection", "TKRoomManagerImpl", 0);
            return;
        }

        subscribeFromPeer(streamInfo.toJson());
    }

    void checkRendererIsReleased(String id, Object view) {
        if (view instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer renderer = (SurfaceViewRenderer) view;
            if (renderer.isNotInitOrReleased()) {
                if (mMediaEngine != null) {
                    mMediaEngine.initRenderer(renderer);
                } else {
                    try {
                        renderer.init(EglBase.create().getEglBaseContext(), null);
                    } catch (Exception e) {
                        XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        e.printStackTrace();
                    }
                }
                XLog.e("TheVideoRenderState  notInitOrReleased user-id: " + id, "TKRoomManagerImpl", 0);
            }
        }
    }

    /**
     * 播放视频
     *
     * @param id   id
     * @param view 目标视图
     * @param mode 视图渲染模式
     * @return 错误码
     */
    int playVideo(String id, Object view, RendererCommon.ScalingType mode) {
        if (!(view instanceof VideoSink)) {
            XLog.i("TheVideoRenderState [PlayVideo]<failed>  user-id: " + id + " mode= " + mode, "TKRoomManagerImpl",
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }

        checkRendererIsReleased(id, view);
        XLog.i("TheVideoRenderState [PlayVideo] user-id: " + id + ",view-id: " + view.hashCode() + " mode= " + mode, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(id) || (myself.getPeerId().equals(id) && !isRoomPlayBack)) {  //处理非回放时播放自己的情况
            id = myself.getPeerId();
            if (mMediaEngine != null && (myself.isHasVideo() || myself.isHasAudio())) {
                mMediaEngine.startLocalMedia();
            }
            getAudioVideoPermission();
        } else {
            if (!getEnableAutoSubscribeAv()) {
                StreamInfo streamInfo = mStreamIdToConnectionId.get(id);
                if (streamInfo == null) {
                    XLog.i("TheVideoRenderState [PlayVideo]<failed> extension-id: " + id + " no connection",
                            "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    return 7;
                }
                streamInfo.setEnableMuteVideo(false);
                subscribeFromPeer(streamInfo);
            }
        }

        RoomUser user = getUser(id); //user 可能为null
        if (mRemoteDefaultVideoStreamType == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL && mStreamIdToConnectionId.containsKey(id + ":tksmall")) {
            id += ":tksmall";
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(id);
        if (streamInfo != null && !"".equals(id)
                && (isRoomPlayBack || !id.equals(myself.getPeerId()))) { //房间内不能播放自己
            muteStream(streamInfo, false, streamInfo.isEnableMuteAudio());

        }
        if (user != null && streamInfo != null) {
            user.putState(id.replace(":tksmall", ""), id.endsWith(":tksmall"),
                    streamInfo.isEnableMuteVideo(), streamInfo.isEnableMuteAudio());
        }

        if (mMediaEngine != null) {
            mMediaEngine.attachRendererToPeer(view, id, mode, 0);
        }

        getPlayingInfo(id).setEnableMuteVideo(false);
        getPlayStateMap(id, PlayType.VIDEO).setPlayVideo(true);
        getPlayStateMap(id, PlayType.VIDEO).setRenderer(view);
        getPlayStateMap(id, PlayType.VIDEO).setMode(mode);
        return 0;
    }


    PlayState getPlayStateMap(String id, PlayType type) {
        if (playStateMap == null) {
            playStateMap = new ConcurrentHashMap<>();
        }

        return getPlayState(id, type);
    }


    PlayState getPlayState(String id, PlayType type) {
        PlayState playState = playStateMap.get(id);
        if (playState == null) {
            playState = new PlayState();
            playState.setPlayVideo(false);
            playState.setPlayAudio(false);
            playState.setPublishAudio(false);
            playState.setRenderer(null);
            playState.setType(type);
            playState.setPlayVideo(false);
            playStateMap.put(id, playState);
        }
        return playState;

    }


    void deletePlayStateMap(String id) {// peerId
        if (playStateMap != null) {
            playStateMap.remove(id);
        }
    }


    PlayingInfo getPlayingInfo(String id) {
        PlayingInfo playingInfo = playingMap.get(id);
        if (playingInfo == null) {
            playingInfo = new PlayingInfo();
            playingInfo.setEnableMuteAudio(true);
            playingInfo.setEnableMuteVideo(true);
            playingMap.put(id, playingInfo);
        }
        return playingInfo;
    }

    void getAudioVideoPermission() {
        boolean isAudioPermission = RoomMediaUtils.checkAudioPermission(mApplicationContext);
        boolean isVideoPermission = RoomMediaUtils.checkVideoPermission(mApplicationContext);

        if (mMediaEngine != null) {
            myself.setHasAudio(isAudioPermission && mMediaEngine.audioAuthorized());
            myself.setHasVideo(isVideoPermission && mMediaEngine.videoAuthorized() && mMediaEngine.getDeviceNames().length > 0);
        }

        if (!isAudioPermission) {
            if (mRoomManagerObserver != null) {
                mRoomManagerObserver.onError(103, "no record permission");
            }
        }

        if (!isVideoPermission && mRoomManagerObserver != null) {
            mRoomManagerObserver.onError(152, "no camera permission");
        }
    }

    /**
     * 取消本地视频预览
     *
     * @return 错误码
     */
    int unPlayCameraPreview() {
        XLog.i("unPlayCameraPreview", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer("");
            mMediaEngine.stopLocalMedia();
            mMediaEngine.close(true);
        }

        return 0;
    }



    int playVideo(String peerId, Object view, RendererCommon.ScalingType mode, String cameraId) {
        if (peerId == null || !(view instanceof VideoSink)) {
            XLog.i("TheVideoRenderState [PlayVideo] <failed> user-id: " + peerId + ",device-id: " + cameraId + " mode= " + mode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheVideoRenderState [PlayVideo]" + " user-id: " + peerId + ",device-id: " + cameraId + " ,view-id: " + view.toString() + " mode= " + mode, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(peerId)) {
            // 如果id为空字符串，则为播放本地
            peerId = myself.getPeerId();
        }
        RoomUser user = getUser(peerId);
        String conn = peerId;
        if (!TextUtils.isEmpty(cameraId)) {
            conn = peerId + ":" + cameraId;
        }

        if (TextUtils.isEmpty(conn) || (myself.getPeerId().equals(conn) && !isRoomPlayBack)) {
            // 如果是自己，则播放本地视频
            conn = myself.getPeerId();
            if (mMediaEngine != null && (myself.isHasVideo() || myself.isHasAudio())) {
                mMediaEngine.startLocalMedia();
            }
            getAudioVideoPermission();
        } else if (!getEnableAutoSubscribeAv()) {

            StreamInfo streamInfo = mStreamIdToConnectionId.get(conn);
            if (streamInfo == null) {
                XLog.i("TheVideoRenderState [PlayVideo]<failed> extension-id: " + conn + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                return 7;
            }

            streamInfo.setEnableMuteVideo(false);
            subscribeFromPeer(streamInfo);
        }

        // 判断是否需要播放流类型
        if (mRemoteDefaultVideoStreamType == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL
                && mStreamIdToConnectionId.containsKey(conn + ":tksmall")) {
            conn = conn + ":tksmall";
        }

        //播放选择
        StreamInfo streamInfo = mStreamIdToConnectionId.get(conn);

        if (streamInfo != null && !"".equals(conn) && (isRoomPlayBack || !conn.equals(myself.getPeerId()))) {
            muteStream(streamInfo, false, streamInfo.isEnableMuteAudio());
        }
        if (user != null && streamInfo != null) {
            String realTag = conn.replace(":tksmall", "");
            user.putState(realTag, conn.endsWith(":tksmall"), streamInfo.isEnableMuteVideo(), streamInfo.isEnableMuteAudio());
        }
        if (mMediaEngine != null) {
            mMediaEngine.attachRendererToPeer(view, conn, mode, 0);
        }
        // 更新播放信息
        getPlayingInfo(conn).setEnableMuteVideo(false);
        getPlayStateMap(conn, PlayType.VIDEO).setPlayVideo(true);
        getPlayStateMap(conn, PlayType.VIDEO).setRenderer(view);
        getPlayStateMap(conn, PlayType.VIDEO).setCameraId(cameraId);
        getPlayStateMap(conn, PlayType.VIDEO).setMode(mode);
        return 0;
    }


    void unSubscribeFromPeer(String connectionId) {
        if (getEnableAutoSubscribeAv()) {
            return;
        }
        PlayingInfo playingInfo = getPlayingInfo(connectionId);
        boolean enableMuteAudio = false;
        boolean enableMuteVideo = false;
        if (playingInfo != null) {
            enableMuteAudio = !playingInfo.isEnableMuteAudio();
            enableMuteVideo = !playingInfo.isEnableMuteVideo();
        }

        if (!enableMuteAudio && !enableMuteVideo && mStreamIdToConnectionId.containsKey(connectionId)) {
            unSubscribeFromPeer(mStreamIdToConnectionId.get(connectionId).toJson());
        }
    }

    int unPlayVideo(String peerId) {
        XLog.i("TheVideoRenderState [UnPlayVideo] user-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> mStatus:" + mStatus + " user-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> user-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = myself.getPeerId();
        }
        //停止大包、大流的播放
        RoomUser user = getUser(peerId);
        if (user != null) {
            user.removeState(peerId);
            user.clearVideoPublished();
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(peerId);
        if (streamInfo != null && !"".equals(peerId) && (isRoomPlayBack || !peerId.equals(myself.getPeerId()))) {
            muteStream(streamInfo, true, streamInfo.isEnableMuteAudio());
        }
        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
            if (streamInfo == null) {
                if (mTkAutoCloseCamera &&
                        peerId.equals(myself.getPeerId()) && !isRoomPlayBack) {
                    if (peerId.endsWith(":tksmall")) {
                        mMediaEngine.stopLocalSmallMedia();
                    } else {
                        mMediaEngine.stopLocalMedia();
                    }
                }
            }
        }
        if (!peerId.equals(myself.getPeerId())) {
            unSubscribeFromPeer(peerId);
        }
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayStateMap(peerId, PlayType.VIDEO).setPlayVideo(false);
        return 0;
    }

    int unPlayVideo(String peerId, String cameraId) {
        XLog.i("TheVideoRenderState [UnPlayVideo] user-id: " + peerId + ",device-id: " + cameraId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> mStatus:" + mStatus + "  user-id: " + peerId + ",device-id: " + cameraId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheVideoRenderState [UnPlayVideo]<failed> user-id: " + peerId + ",device-id: " + cameraId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = myself.getPeerId();
        }
        String conn = peerId;
        RoomUser user = getUser(peerId);
        if (!TextUtils.isEmpty(cameraId)) {
            conn = peerId + ":" + cameraId;
        }
        //停止大包、大流的播放
        if (user != null) {
            user.removeState(conn);
            user.clearVideoPublished();
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(conn);
        if (streamInfo != null && !"".equals(conn) && (isRoomPlayBack || !conn.equals(myself.getPeerId()))) {
            muteStream(streamInfo, true, streamInfo.isEnableMuteAudio());
        }
        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(conn);
            if (streamInfo == null) {
                if (mTkAutoCloseCamera &&
                        conn.equals(myself.getPeerId()) && !isRoomPlayBack) {
                    if (conn.endsWith(":tksmall")) {
                        mMediaEngine.stopLocalSmallMedia();
                    } else {
                        mMediaEngine.stopLocalMedia();
                    }
                }
            }
        }
        if (!conn.equals(myself.getPeerId())) {
            unSubscribeFromPeer(conn);
        }
        getPlayingInfo(conn).setEnableMuteVideo(true);
        getPlayStateMap(conn, PlayType.VIDEO).setPlayVideo(false);
        getPlayStateMap(conn, PlayType.VIDEO).setRenderer(null);
        return 0;
    }

    /**
     * 本地重新渲染
     */
    int rePlayVideo(String peerId, Object view, RendererCommon.ScalingType mode) {
        XLog.i("rePlayVideo peerId = " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            peerId = myself.getPeerId();
        }
        RoomUser user = getUser(peerId);
        if (user != null) {
            user.removeState(peerId);
            user.clearVideoPublished();
        }
        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
            if (mTkAutoCloseCamera &&
                    peerId.equals(myself.getPeerId()) && !isRoomPlayBack) {
                if (peerId.endsWith(":tksmall")) {
                    mMediaEngine.stopLocalSmallMedia();
                } else {
                    mMediaEngine.stopLocalMedia();
                }
            }
        }
        playVideo(peerId, view, mode);
        return 0;
    }

    //region Media Part

    int playMedia(String peerId, Object view) {
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheMediaRenderState [PlayMedia]<failed>  extension-id: " + peerId + " mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId) || !(view instanceof VideoSink)) {
            XLog.i("TheMediaRenderState [PlayMedia]<failed>  extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheMediaRenderState [PlayMedia]" + " extension-id: " + peerId + ", view-id: " + view.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String tag = peerId + ":media";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(tag);
        if (streamInfo == null) {
            XLog.i("TheMediaRenderState [PlayMedia]<failed> extension-id: " + tag + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }
        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);
        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, false, false);

        mMediaEngine.attachRendererToPeer(view, tag, RendererCommon.ScalingType.SCALE_ASPECT_FIT, 103);
        // 更新播放信息
        getPlayingInfo(tag).setEnableMuteVideo(false);
        getPlayingInfo(tag).setEnableMuteAudio(false);
        getPlayStateMap(tag, PlayType.MEDIA).setRenderer(view);
        return 0;
    }
    //endregion

    int playScreen(String peerId, Object view) {
        return playScreen(peerId, view, RendererCommon.ScalingType.SCALE_ASPECT_FIT);
    }

    int playScreen(String peerId, Object view, RendererCommon.ScalingType mode) {
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheScreenRenderState [PlayScreen]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId) || !(view instanceof VideoSink)) {
            XLog.i("TheScreenRenderState [PlayScreen]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheScreenRenderState [PlayScreen]" + " extension-id: " + peerId + ", view-id: " + view.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String tag = peerId + ":screen";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(tag);
        if (streamInfo == null) {
            XLog.i("TheScreenRenderState [PlayScrenn]<failed> extension-id: " + tag + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }
        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);

        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, false, false);
        mMediaEngine.attachRendererToPeer(view, tag, mode, 102);
        // 更新播放信息
        getPlayingInfo(tag).setEnableMuteVideo(false);
        getPlayingInfo(tag).setEnableMuteAudio(false);
        getPlayStateMap(tag, PlayType.SCREEN).setRenderer(view);
        return 0;
    }

    int playFile(String peerId, Object view) {
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheFileRenderState [PlayFile]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId) || !(view instanceof VideoSink)) {
            XLog.i("TheFileRenderState [PlayFile]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        checkRendererIsReleased(peerId, view);
        XLog.i("TheFileRenderState [PlayFile]" + " extension-id: " + peerId + ", view-id: " + view.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String tag = peerId + ":file";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(tag);
        if (streamInfo == null) {
            XLog.i("TheFileRenderState [PlayFile]<failed> extension-id: " + tag + " no connection", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }
        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);

        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, false, false);

        mMediaEngine.attachRendererToPeer(view, tag, RendererCommon.ScalingType.SCALE_ASPECT_FIT, 101);
        // 更新播放信息
        getPlayingInfo(tag).setEnableMuteVideo(false);
        getPlayingInfo(tag).setEnableMuteAudio(false);
        getPlayStateMap(tag, PlayType.FILE).setRenderer(view);
        return 0;
    }


    int unPlayScreen(String peerId) {
        XLog.i("TheScreenRenderState [UnplayScreen] extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheScreenRenderState [UnplayScreen]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheScreenRenderState [UnplayScreen]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        peerId = peerId + ":screen";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(peerId);
        if (streamInfo != null) {
            unSubscribeFromPeer(streamInfo.toJson());
            //更新流
            muteStream(streamInfo, true, true);
        }

        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
        }
        // 更新播放信息
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayingInfo(peerId).setEnableMuteAudio(true);
        deletePlayStateMap(peerId);
        return 0;
    }

    int unPlayFile(String peerId) {
        XLog.i("TheFileRenderState [UnPlayFile] extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheFileRenderState [UnPlayFile]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheFileRenderState [UnPlayFile]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        peerId = peerId + ":file";
        StreamInfo streamInfo = mStreamIdToConnectionId.get(peerId);
        if (streamInfo != null) {
            unSubscribeFromPeer(streamInfo.toJson());
            //更新流
            muteStream(streamInfo, true, true);
        }

        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
        }
        // 更新播放信息
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayingInfo(peerId).setEnableMuteAudio(true);
        deletePlayStateMap(peerId);
        return 0;
    }

    int unPlayMedia(String peerId) {
        XLog.i("TheMediaRenderState [UnPlayMedia] extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheMediaRenderState [UnPlayMedia]<failed> extension-id: " + peerId + "  mStatus != STATUS_ALLREADY", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (peerId == null || peerId.isEmpty()) {
            XLog.i("TheMediaRenderState [UnPlayMedia]<failed> extension-id: " + peerId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        peerId = peerId + ":media";
        StreamInfo streamInfo = mCompletedStream.get(peerId);
        if (streamInfo != null) {
            unSubscribeFromPeer(streamInfo.toJson());
            muteStream(streamInfo, true, true);
        }

        if (mMediaEngine != null) {
            mMediaEngine.detachRendererFromPeer(peerId);
        }
        // 更新播放信息
        getPlayingInfo(peerId).setEnableMuteVideo(true);
        getPlayingInfo(peerId).setEnableMuteAudio(true);
        deletePlayStateMap(peerId);
        return 0;
    }

    private void muteStream(StreamInfo streamInfo, boolean video, boolean audio) {
        if (streamInfo != null) {
            XLog.i("TheDownStreamState [Subscribe] [UpdateStream] extension-id: " + streamInfo.getExtensionId()
                            + ", stream-id: " + streamInfo.getStreamId() + ",  muteVideo = " + video + " muteAudio = " + audio,
                    "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            streamInfo.setEnableMuteAudio(audio);
            streamInfo.setEnableMuteVideo(video);
            if (mStreamIdToConnectionId.containsKey(streamInfo.getExtensionId())) {
                mVideoMuteState.put(streamInfo.getExtensionId(), video);
                mAudioMuteState.put(streamInfo.getExtensionId(), audio);
                JSONObject streamObj = new JSONObject();
                JSONObject msgObj = new JSONObject();
                JSONObject configObj = new JSONObject();
                JSONObject muteStreamObj = new JSONObject();
                try {
                    msgObj.put("streamId", streamInfo.getStreamId());
                    streamObj.put("type", "updatestream");
                    muteStreamObj.put("video", video);
                    muteStreamObj.put("audio", audio);
                    configObj.put("muteStream", muteStreamObj);
                    streamObj.put("config", configObj);
                    msgObj.put("msg", streamObj);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
                sendSignalMessage("signaling_message", null, msgObj);
            }
        }
    }


    private void updatestream(VideoProfile profile, StreamInfo stream) {
        if (stream != null && mCompletedStream.containsKey(stream.getExtensionId())) {
            if (!(mOldPublishWidth == profile.getWidth() && mOldPublishHeight == profile.getHeight() && mOldPublishFps == profile.getMaxfps())) {
                XLog.i("TheDownStreamState " + "[Subscribe] [UpdateStream] extension-id: " + stream.getExtensionId() + ", stream-id: " + stream.getStreamId() + ", updatestream width" + profile.getWidth() + " height " + profile.getHeight() + " fps " + profile.getMaxfps(), TKRoomManagerImpl.class.getSimpleName(), 0);
                mOldPublishWidth = profile.getWidth();
                mOldPublishHeight = profile.getHeight();
                mOldPublishFps = profile.getMaxfps();
                JSONObject msgs = new JSONObject();
                JSONObject obj = new JSONObject();
                JSONObject videoProfile = new JSONObject();
                JSONObject config = new JSONObject();
                try {
                    obj.put("streamId", stream.getStreamId());
                    msgs.put("type", "updatestream");
                    videoProfile.put("width", profile.getWidth());
                    videoProfile.put("height", profile.getHeight());
                    videoProfile.put("frameRate", profile.getMaxfps());
                    config.put("videoProfile", videoProfile);
                    msgs.put("config", config);
                    obj.put("msg", msgs);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
                sendSignalMessage("signaling_message", null, obj);
            }
        }
    }

    /**
     * 开始播放音频流
     */
    int playAudio(final String peerId) {

        XLog.i("TheAudioRenderState " + "[PlayAudio] user-id: " + peerId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            XLog.i("TheAudioRenderState " + "[PlayAudio]<failed> user-id: " + peerId + "  mStatus != STATUS_ALLREADY", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheAudioRenderState " + "[PlayAudio]<failed> user-id: " + peerId + "   peerId is null", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        if (!isRoomPlayBack) {
            if (peerId.equals(this.myself.getPeerId())) {
                XLog.i("TheAudioRenderState " + "[PlayAudio]<warning> user-id: " + peerId + "  playAudio can not play self audio", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                return -1;
            }
        }
        RoomUser roomUser = getUser(peerId);
        String streamId = "";
        if (roomUser != null) {
            streamId = roomUser.getTkMainCamera();
        }
        if (!TextUtils.isEmpty(streamId)) {
            streamId = peerId + ":" + streamId;
        } else {
            streamId = peerId;
        }
        if (roomUser != null && roomUser.isSmall(peerId)) {
            streamId = streamId + ":" + "tksmall";
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(streamId);

        if (streamInfo == null) {
            XLog.i("TheAudioRenderState " + "[PlayAudio]<failed> user-id: " + streamId + " no connection", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }

        streamInfo.setEnableMuteAudio(false);
        if (!getEnableAutoSubscribeAv()) {
            subscribeFromPeer(streamInfo);
        }
        muteStream(streamInfo, streamInfo.isEnableMuteVideo(), false);
        mMediaEngine.playAudio(streamId);
        getPlayingInfo(streamId).setEnableMuteAudio(false);

        getPlayStateMap(streamId, PlayType.AUDIO).setPlayAudio(true);
        return 0;
    }

    /**
     * 停止播放音频流
     */
    int unPlayAudio(final String peerId) {
        XLog.i("TheAudioRenderState " + "[UnplayAudio] user-id: " + peerId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (STATUS_ALLREADY != mStatus) {
            XLog.i("TheAudioRenderState " + "[UnplayAudio]<failed> user-id: " + peerId + " mStatus != STATUS_ALLREADY ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 2;
        }
        if (TextUtils.isEmpty(peerId)) {
            XLog.i("TheAudioRenderState " + "[UnplayAudio]<failed> user-id: " + peerId + " peerId is null", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 3;
        }
        mAudioPlaySet.remove(peerId);
        if (mMediaEngine != null) {
            if (!isRoomPlayBack) {
                if (peerId.equals(myself.getPeerId())) {
                    enableLocalAudio(false);
                    mMediaEngine.setFirstAudio(false);
                    getPlayStateMap(peerId, PlayType.AUDIO).setPublishAudio(false);
                    return 0;
                }
            }
        }
        RoomUser roomUser = getUser(peerId);
        String streamId = "";
        if (roomUser != null) {
            streamId = roomUser.getTkMainCamera();
        }
        if (!TextUtils.isEmpty(streamId)) {
            streamId = peerId + ":" + streamId;
        } else {
            streamId = peerId;
        }
        if (roomUser != null && roomUser.isSmall(peerId)) {
            streamId = streamId + ":tksmall";
            roomUser.clearAudioPublished();
        }
        StreamInfo streamInfo = mStreamIdToConnectionId.get(streamId);

        if (streamInfo == null) {
            XLog.i("TheAudioRenderState " + "[UnplayAudio]<failed> user-id: " + streamId + "  no connection", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            return 7;
        }

        if (streamInfo != null) {
            streamInfo.setFirstAudio(false);
            muteStream(streamInfo, streamInfo.isEnableMuteVideo(), true);
        }
        unSubscribeFromPeer(streamId);
        getPlayingInfo(streamId).setEnableMuteAudio(true);

        getPlayStateMap(streamId, PlayType.AUDIO).setPlayAudio(false);
        return 0;
    }

    int publishVideo(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Publish] VideoStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 2;
        if (this.myself.getPublishState() == 1 || this.myself.getPublishState() == 3) {
            publishState = 3;
        }
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int getChangeState(int setState) {
        int state = setState;
        if (myself.isDisableVideo() && !myself.isDisableAudio()) {
            if (state == 2) {
                state = 4;
            } else if (state == 3) {
                state = 1;
            }
        }

        if (!myself.isDisableVideo() && myself.isDisableAudio()) {
            if (state == 1) {
                state = 4;
            } else if (state == 3) {
                state = 2;
            }
        }

        if (myself.isDisableVideo() && myself.isDisableAudio()) {
            if (state != 0) {
                state = 4;
            }
        }
        XLog.i("[getChangeState] " + setState + " change " + state, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return state;
    }

    int publishAudio(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Publish] AudioStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 1;
        if (this.myself.getPublishState() == 2 || this.myself.getPublishState() == 3) {
            publishState = 3;
        }
        getPlayStateMap(this.myself.getPeerId(), PlayType.AUDIO).setPublishAudio(true);
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int publishMedia(String tellWhom) {
        XLog.i("publishMedia", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        return changeUserPublish(this.myself.getPeerId(), 3, tellWhom);
    }

    int unPublishMedia(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Unpublish] MediaStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        return changeUserPublish(this.myself.getPeerId(), 0, tellWhom);
    }

    int unPublishVideo(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Unpublish] VideoStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 0;
        if (this.myself.getPublishState() == 3 || this.myself.getPublishState() == 1) {
            publishState = 1;
        }

        getPlayStateMap(this.myself.getPeerId(), PlayType.VIDEO).setPublishVideo(false);
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int unPublishAudio(String tellWhom) {
        XLog.i("TheUpStreamState " + "[Unpublish] AudioStream", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (this.myself == null || TextUtils.isEmpty(myself.getPeerId())) {
            return 3;
        }
        int publishState = 0;
        if (this.myself.getPublishState() == 3 || this.myself.getPublishState() == 2) {
            publishState = 2;
        }
        if (this.myself.isDisableVideo() || this.myself.isDisableAudio()) {
            publishState = getChangeState(this.myself.getPublishState());
        }
        getPlayStateMap(this.myself.getPeerId(), PlayType.AUDIO).setPublishAudio(false);
        return changeUserPublish(this.myself.getPeerId(), publishState, tellWhom);
    }

    int changeUserPropertyByRole(int[] role, String attrKey, HashMap<String, Object> dataJson) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        // boxed copy so that contains() compares single roles, not the whole array
        List<Integer> roleList = new ArrayList<>();
        for (int value : role) {
            roleList.add(value);
        }
        if (roleList.contains(this.myself.getRole())
                && dataJson.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) dataJson.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }

        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (int value : role) {
            roleArray.put(value);
        }
        roleJsonMap.put("roles", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        jsonMap.put("properties", dataJson);

        JSONObject json = new JSONObject(jsonMap);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  changeUserPropertyByRole=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserPropertyByRole(int[] role, String attrKey, HashMap<String, Object> dataJson, HashMap<String, Object> toJson) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        // boxed copy so that contains() compares single roles, not the whole array
        List<Integer> roleList = new ArrayList<>();
        for (int value : role) {
            roleList.add(value);
        }
        if (roleList.contains(this.myself.getRole())
                && dataJson.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) dataJson.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }

        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (int value : role) {
            roleArray.put(value);
        }
        roleJsonMap.put("roles", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        if (toJson != null) {
            Object toroles = toJson.get("toRoles");
            if (toroles != null) {
                jsonMap.put("toRoles", toroles);
            }
        }
        jsonMap.put("properties", dataJson);

        JSONObject json = new JSONObject(jsonMap);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  changeUserPropertyByRole=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int batchChangeUserProperty(String[] ids, String attrKey, HashMap<String, Object> dataJson) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        if (Arrays.asList(ids).contains(this.myself.getPeerId())
                && dataJson.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) dataJson.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }


        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (String value : ids) {
            roleArray.put(value);
        }
        roleJsonMap.put("ids", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        jsonMap.put("properties", dataJson);
        JSONObject json = new JSONObject(jsonMap);

        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  batchChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int batchChangeUserProperty(String[] ids, String attrKey, HashMap<String, Object> jsonString, HashMap<String, Object> toJsonString) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (jsonString == null || jsonString.size() == 0) {
            return 3;
        }
        if (Arrays.asList(ids).contains(this.myself.getPeerId())
                && jsonString.containsKey("publishstate")) {
            onChangeMyPublishStateOnly(
                    (int) jsonString.get("publishstate"));
            cacheChangeUserPropertyPublishStateToId = attrKey;
        }

        HashMap<String, Object> roleJsonMap = new HashMap<>();
        JSONArray roleArray = new JSONArray();
        for (String value : ids) {
            roleArray.put(value);
        }
        roleJsonMap.put("ids", roleArray);
        JSONObject roleJSON = new JSONObject(roleJsonMap);

        HashMap jsonMap = new HashMap();
        jsonMap.put("id", roleJSON);
        jsonMap.put("toID", attrKey);
        if (toJsonString != null) {
            Object toroles = toJsonString.get("toRoles");
            if (toroles != null) {
                jsonMap.put("toRoles", toroles);
            }
        }
        jsonMap.put("properties", jsonString);
        JSONObject json = new JSONObject(jsonMap);

        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  batchChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, String name, Object jsonString) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (TextUtils.isEmpty(name) || jsonString == null) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if ("publishstate".equals(name)) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) jsonString));
                }
            }
        }
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put(name, jsonString);
        HashMap<String, Object> parms = new HashMap<>();
        parms.put("id", id);
        parms.put("toID", attrKey);
        parms.put("properties", jsonMap);

        JSONObject json = new JSONObject(parms);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, String name, Object jsonString, HashMap<String, Object> toJsonString) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (TextUtils.isEmpty(name) || jsonString == null) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if ("publishstate".equals(name)) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) jsonString));
                    cacheChangeUserPropertyPublishStateToId = attrKey;
                }
            }
        }
        HashMap<String, Object> jsonMap = new HashMap<>();
        jsonMap.put(name, jsonString);
        HashMap<String, Object> parms = new HashMap<>();
        if (toJsonString != null) {
            Object toroles = toJsonString.get("toRoles");
            if (toroles != null) {
                parms.put("toRoles", toroles);
            }
        }
        parms.put("id", id);
        parms.put("toID", attrKey);
        parms.put("properties", jsonMap);

        JSONObject json = new JSONObject(parms);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, Map<String, Object> dataJson) {
        if (mStatus != STATUS_ALLREADY) {
            if (!(this.signIM != null && this.signIM.connected())) {
                return 2;
            }
        }

        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if (dataJson.containsKey("publishstate")) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) dataJson.get("publishstate")));
                    cacheChangeUserPropertyPublishStateToId = attrKey;
                }
            }
        }

        HashMap<String, Object> parms = new HashMap<>();
        parms.put("id", id);
        parms.put("toID", attrKey);
        parms.put("properties", dataJson);

        JSONObject json = new JSONObject(parms);
        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }

    int changeUserProperty(String id, String attrKey, HashMap<String, Object> dataJson, HashMap<String, Object> toJson) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (dataJson == null || dataJson.size() == 0) {
            return 3;
        }
        if (!isRoomPlayBack) {
            if (id.equals(this.myself.getPeerId())) {
                if (dataJson.containsKey("publishstate")) {
                    onChangeMyPublishStateOnly(
                            getChangeState((int) dataJson.get("publishstate")));
                    cacheChangeUserPropertyPublishStateToId = attrKey;
                }
            }
        }

        HashMap<String, Object> jsonMap = new HashMap<>();
        if (toJson != null) {
            Object toroles = toJson.get("toRoles");
            if (toroles != null) {
                jsonMap.put("toRoles", toroles);
            }
        }
        jsonMap.put("id", id);
        jsonMap.put("toID", attrKey);
        jsonMap.put("properties", dataJson);
        JSONObject json = new JSONObject(jsonMap);

        sendSignalMessage("setProperty", null, json);
        XLog.i("SetTheProperty " + "[Send] user-id: " + attrKey + "  ChangeUserProperty=" + json.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        return 0;
    }


    private int changeUserPublish(String toID, int publish, String role) {
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
               Map<String, Object> parameters) {
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus == STATUS_ALLREADY && mMediaEngine != null) {
            mMediaEngine.selectCameraPosition(isForward);
            return 0;
        } else
            return 2;
    }

    boolean isLocalVideoEnabled() {
        return (mStatus == STATUS_ALLREADY) && (mMediaEngine.localVideoEnabled());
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
        return (mStatus == STATUS_ALLREADY) && (mMediaEngine.localAudioEnabled());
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
            ConcurrentHashMap<String, Object> properties = AppRtcUtils.jsonToMap1(new JSONObject(jsonObject.optJSONObject("properties").toString()));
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



    private void onPlayBackUpdateTime(Object[] args) {
        JSONObject json = ((JSONObject) args[0]);
        Object obj = json.opt("current");
        final long finalCurrent = obj instanceof String ? Long.valueOf((String) obj) : obj instanceof Number ? ((Number) obj).longValue() : 0;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackUpdateTime(finalCurrent);
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1015, json);
                }
            }
        });

    }

    /**
     * 回放清空数据
     */
    private void onPlayBackClearAll() {
        XLog.i("onPlayBackClearAll", TKRoomManagerImpl.class.getSimpleName(), 0);

        if (mRoomUsers != null) {
            mRoomUsers.clear();
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackClearAll();
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1010);
                }
            }
        });
    }

    /**
     * 回放时长
     */
    private void onDuration(Object[] args) {
        final JSONObject finalJson = ((JSONObject) args[0]);
        Object obj1 = finalJson.opt("startTime");
        Object obj2 = finalJson.opt("endTime");
        final long finalStartTime = obj1 instanceof String ? Long.parseLong((String) obj1) : obj1 instanceof Number ? ((Number) obj1).longValue() : 0L;
        final long finalEndTime = obj2 instanceof String ? Long.valueOf((String) obj2) : obj2 instanceof Number ? ((Number) obj2).longValue() : 0L;

        runOnUiThread(new Runnable()  {
            @Override
            public void run()  {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackDuration(finalStartTime, finalEndTime);
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1013, finalJson);
                }
            }
        });
    }

    /**
     * 回放结束
     */
    private void onPlayBackEnd() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null && mRoomManagerObserver instanceof TKPlayBackManagerObserver) {
                    ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackEnd();
                }

                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1014);
                }
            }
        });
    }

    private void onUpdateAttributeStream(Object[] args) {
        final OnUpdateAttributeStreamEntity onUpdateAttributeStreamEntity;

        onUpdateAttributeStreamEntity = JsonUtils.jsonToInstance(((JSONObject) args[0]).toString(), OnUpdateAttributeStreamEntity.class);
        String streamId = onUpdateAttributeStreamEntity.getId();
        JSONObject msg = null;
        try {
            msg = new JSONObject(onUpdateAttributeStreamEntity.getAttrs());
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return;
        }
        final StreamInfo finalStream = getStreamByStreamId(streamId);
        if (finalStream != null) {
            Iterator<String> keys = msg.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    Object value = msg.get(key);
                    finalStream.getAttrMap().put(key, value);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }
            Number obj = (Number) finalStream.getAttrMap().get("position");
            int position = obj != null && msg.has("position") ? obj.intValue() : -1;
            final int finalPosint = position;

            //update media stream
            if ("media".equals(finalStream.getAttrMap().get("type"))) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Boolean finalPause = (boolean) (finalStream.getAttrMap().get("pause") == null ? false : finalStream.getAttrMap().get("pause"));
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onUpdateAttributeStream(getPeerIdBygetExtensionId(finalStream.getExtensionId()), finalPosint, finalPause, finalStream.getAttrMap());
                        }

                        if (mTkHasWhiteboard) {
                            TKNotificationCenter.getInstance().postNotificationName(1019, getPeerIdBygetExtensionId(finalStream.getExtensionId()), finalPosint, finalPause, finalStream.getAttrMap());
                        }
                    }
                });
            }
        }
    }

    private void onAddStream(Object[] args) {

        JSONObject stream = ((JSONObject) args[0]);
        //get streamInfo
        StreamInfo streamInfo = JsonUtils.jsonToInstance(stream.toString(), StreamInfo.class);

        if (null == streamInfo) {
            return;
        }

        // 6: room fully joined
        if (mStatus != STATUS_ALLREADY) {
            // Room not ready yet: keep the stream so it can be subscribed later
            XLog.e("TheDownStreamState [Subscribe] onAddStream failed mStatus != STATUS_ALLREADY, mStatus:" + mStatus, TKRoomManagerImpl.class.getSimpleName(), 0);
            mNotSubscribedStream.put(streamInfo.getExtensionId(), streamInfo);
            return;
        }

        //decide audio and video subscribe
        streamInfo.setEnableMuteAudio(!getEnableAutoSubscribeAv());
        streamInfo.setEnableMuteVideo(!getEnableAutoSubscribeAv());
        XLog.i("onAddStream from signal streamid= " + streamInfo.getStreamId() + " extensionId = " + streamInfo.getExtensionId(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        mStreamIdToConnectionId.put(streamInfo.getExtensionId(), streamInfo);
        boolean audioMute = false;
        boolean videoMute = false;
        PlayingInfo playingInfo = getPlayingInfo(streamInfo.getExtensionId());
        if (playingInfo != null) {
            audioMute = !playingInfo.isEnableMuteAudio();
            videoMute = !playingInfo.isEnableMuteVideo();
        }

        //ExtensionId has the form peerId or peerId:type
        if ((!isRoomPlayBack) && streamInfo.getExtensionId().startsWith(myself.getPeerId()) && !streamInfo.getExtensionId().endsWith(":media")) {
            //if play local stream, don't need subscribe
            streamInfo.setLocal(true);
        } else if (getEnableAutoSubscribeAv() || audioMute || videoMute) {

            subscribeFromPeer(stream);
        }

        if (!getEnableAutoSubscribeAv() && (!audioMute || !videoMute)) {
            onUserPublishChange(streamInfo.getExtensionId(), streamInfo);
        }

        CountDownLatch latch = mVideoStreamLatchMap.get(streamInfo.getExtensionId());
        if (latch != null) {
            latch.countDown();
        }
    }

    private boolean hasStream(Map<String, StreamInfo> map, String streamId) {
        boolean hasStream = false;
        if (map != null && !map.isEmpty()) {
            for (String id : map.keySet()) {
                StreamInfo streamInfo = map.get(id);
                if (streamInfo != null && streamId.equals(streamInfo.getStreamId())) {
                    hasStream = true;
                }
            }
        }
        return hasStream;
    }

    private StreamInfo getCompletedStreamByStreamId(String streamId) {

        if (mCompletedStream.size() == 0) return null;
        for (String str : mCompletedStream.keySet()) {
            if (mCompletedStream.get(str) != null && streamId.equals(mCompletedStream.get(str).getStreamId())) {
                return mCompletedStream.get(str);
            }
        }

        return null;
    }

    private StreamInfo getStreamByStreamId(String streamId) {

        if (mStreamIdToConnectionId.size() == 0 || TextUtils.isEmpty(streamId)) {
            return null;
        }
        for (String str : mStreamIdToConnectionId.keySet()) {
            if (streamId.equals(mStreamIdToConnectionId.get(str) == null ? "" : mStreamIdToConnectionId.get(str).getStreamId())) {
                return mStreamIdToConnectionId.get(str);
            }
        }

        return null;
    }

    private StreamInfo getStreamByType(Map<String, StreamInfo> streamIdMap, String type) {
        if (streamIdMap.size() == 0 || TextUtils.isEmpty(type)) {
            return null;
        }
        for (String str : streamIdMap.keySet()) {
            if (str.endsWith(type) || str.startsWith(type)) {
                return streamIdMap.get(str);
            }
        }
        return null;
    }

    private String getConnectionIdByStreamId(Map<String, String> streamIdToConnectionId, String streamId) {
        if (streamIdToConnectionId.size() == 0 || TextUtils.isEmpty(streamId)) {
            return null;
        }
        for (String str : streamIdToConnectionId.keySet()) {
            if (streamIdToConnectionId.get(str).equals(streamId)) {
                return str;
            }
        }
        return null;
    }

    private void removeStreamByStreamId(Map<String, StreamInfo> streamIdMap, String streamid) {
        for (String str : streamIdMap.keySet()) {
            if ((streamIdMap.get(str) == null ? "" : streamIdMap.get(str).getStreamId()).equals(streamid)) {
                XLog.i("removeStreamByStreamId key" + str, TKRoomManagerImpl.class.getSimpleName(), 0);
                streamIdMap.remove(str);
                break;
            }
        }


    }

    private void onRemoveStream(Object[] args) {

        JSONObject obj = (JSONObject) args[0];
        final String streamId = obj.optString("id");
        final StreamInfo stream;
        XLog.i("++++++ onRemoveStream streamid=" + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        unSubscribeFromPeer(obj);
        stream = getStreamByStreamId(streamId);
        removeStreamByStreamId(mStreamIdToConnectionId, streamId);

        //update roomuser published
        if (stream != null) {
            RoomUser user = mRoomUsers.get(stream.getExtensionId());
            if (null != user) {
                user.setVideoPublished(getCameraId(user.getPeerId()), 0);
                user.setAudioPublished(0);
            }

            //update playing info
            getPlayingInfo(stream.getExtensionId()).setEnableMuteVideo(true);
            getPlayingInfo(stream.getExtensionId()).setEnableMuteAudio(true);
        }

        if (hasStream(mCompletedStream, streamId) && null != stream) {
            final String connectionId = stream.getExtensionId();
            String type = stream.getExtensionId();
            final String type2;
            if (type.contains(":")) {
                String[] str = type.split(":");
                if (str.length > 0) {
                    type = str[0];
                }
                if (str.length > 1) {
                    type2 = connectionId.split(":")[1].equals("tksmall") ? null : connectionId.split(":")[1];
                } else {
                    type2 = "";
                }
            } else {
                type = stream.getExtensionId();
                type2 = "";
            }

            RoomUser user = mRoomUsers.get(type);
            // If the small stream is closed, open the big stream again
            if (null != user && connectionId.endsWith(":tksmall") && mCompletedStream.containsKey(connectionId.replace(":tksmall", ""))) {
                setRemoteVideoStreamTypeI(TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG, type, type2, false);
            }
            mAudioPlaySet.remove(stream.getExtensionId());
            // In a big room, forget other users who no longer publish
            if (this.mBoolBigRoom && user != null && user.getRole() != 0 && user.getRole() != 1 && !user.getPeerId().equals(myself.getPeerId()) && user.getPublishState() == 0) {
                mRoomUsers.remove(stream.getExtensionId());
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    if (stream != null) {
                        // Report the shared media, screen or file as stopped
                        if (stream.getExtensionId().endsWith(":media")) {
                            mRoomManagerObserver.onShareMediaState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                            if (mTkHasWhiteboard) {
                                TKNotificationCenter.getInstance().postNotificationName(1018, getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());
                            }
                            XLog.i("TheStreamEvent [MediaStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                        } else if (stream.getExtensionId().endsWith(":screen")) {
                            mRoomManagerObserver.onShareScreenState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                            XLog.i("TheStreamEvent [ScreenStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                        } else if (stream.getExtensionId().endsWith(":file")) {
                            mRoomManagerObserver.onShareFileState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                            XLog.i("TheStreamEvent [FileStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    } else {
                        // look the stream up again
                        StreamInfo stream = getStreamByStreamId(streamId);
                        if (stream != null) {
                            if (stream.getExtensionId().endsWith(":media")) {
                                mRoomManagerObserver.onShareMediaState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                                if (mTkHasWhiteboard) {
                                    TKNotificationCenter.getInstance().postNotificationName(1018, getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());
                                }
                                XLog.i("TheStreamEvent [MediaStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                            } else if (stream.getExtensionId().endsWith(":screen")) {
                                mRoomManagerObserver.onShareScreenState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                                XLog.i("TheStreamEvent [ScreenStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                            } else if (stream.getExtensionId().endsWith(":file")) {
                                mRoomManagerObserver.onShareFileState(getPeerIdBygetExtensionId(stream.getExtensionId()), 0, stream.getAttrMap());

                                XLog.i("TheStreamEvent [FileStatus] user-id: " + stream.getExtensionId() + ", status =0 ", TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());

                            }
                        }
                    }
                }
            }
        });
    }

    private String sdpCandidateReplaceIp(String sdp) {

        Pattern p = Pattern.compile("a=candidate.*(udp|tcp).*typ.*\\r?\\n");
        Matcher m = p.matcher(sdp);
        boolean result = m.find();
        if (!result) {
            return sdp;
        }

        Matcher mtcp = Pattern.compile("a=candidate.*(udp|tcp).*typ.*\\r?\\n").matcher(sdp);


        List<String> mediaCandidates = new ArrayList<>();
        while (mtcp.find()) {
            mediaCandidates.add(mtcp.group());
        }

        String newsdp;
        for (int i = 0; i < mediaCandidates.size(); i++) {

            String strCandidate = mediaCandidates.get(i);

            StringBuilder candidate = new StringBuilder();

            for (int k = 0; k < mCourseAddressIpList.size(); k++) {
                String cas = mCourseAddressIpList.get(k);
                int port = (mCourseAddressIpList.size() - 1 - k) * 10;
                String cmIp = cas;
                String cmStr = new String(strCandidate);
                String address = strCandidate;
                int udptcpIndex = address.indexOf(address.indexOf("udp") < 0 ? "tcp " : "udp ");
                address = cmStr.substring(udptcpIndex + 4);
                int st2k = address.indexOf(" ");
                String baseport = address.substring(0, st2k);
                String br2basePort = String.valueOf(Integer.parseInt(baseport) + port);
                cmStr = cmStr.replace(baseport, br2basePort);

                if (cas.isEmpty()) {
                    candidate.append(cmStr);
                }
                if (!cas.isEmpty()) {
                    candidate.append(cmStr.replaceAll("(\\d+\\.){3}\\d+", cmIp));
                }
            }
            newsdp = sdp.replaceAll(strCandidate, candidate.toString());
            sdp = newsdp;
        }
        newsdp = sdp;

        return newsdp;
    }

    private void handleCandidate(String toID, String strCandidate) {
        JSONObject candidate = null;
        try {
            candidate = new JSONObject(strCandidate);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return;
        }
        String cand = candidate.optString("candidate");
        //忽略IPV6和TCP candidate
        if (Pattern.matches(".+ ([\\da-fA-F]{0,4}:){5,7}[\\da-fA-F]{0,4} .+", cand) || cand.contains("TCP")) {
            return;
        }
        if (mRoomIp != null && !TextUtils.isEmpty(mRoomIp)) {
            cand = cand.replaceAll("(\\d+\\.){3}\\d+", mRoomIp);
        }
        TKIceCandidate ice = new TKIceCandidate(cand, candidate.optString("sdpMid"), Integer.parseInt(candidate.optString("sdpMLineIndex")));
        XLog.i("onSignalingMessage candidate streamId = " + toID, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        StreamInfo streamInfo = getStreamByStreamId(toID);
        String connectionId = null;
        if (mPublishStreamConnectionToStreamId.containsValue(toID)) {
            connectionId = getConnectionIdByStreamId(mPublishStreamConnectionToStreamId, toID);
        } else if (streamInfo != null) {
            connectionId = streamInfo.getExtensionId();
        }
        if (!TextUtils.isEmpty(connectionId)) {
            mMediaEngine.addRemoteIceCandidate(ice, connectionId);
        }
    }


    /**
     * 处理媒体服务器回来的answer，把sdp交给媒体引擎
     */
    private void handleAnswer(String streamId, String sdp) {
        SessionDescription.Type type = SessionDescription.Type.ANSWER;
        String extensionId;
        if (mPublishStreamConnectionToStreamId.containsValue(streamId)) {
            extensionId = getConnectionIdByStreamId(mPublishStreamConnectionToStreamId, streamId);
        } else {
            StreamInfo streamInfo = getStreamByStreamId(streamId);
            if (streamInfo != null) {
                extensionId = streamInfo.getExtensionId();
            } else {
                extensionId = null;
            }
        }
        if (!TextUtils.isEmpty(extensionId)) {
            if (TextUtils.isEmpty(extensionId)) {
                return;
            }
            String state = sdpCandidateReplaceIp(sdp)
                    .replace("a=rtpmap:111 opus/48000/2",
                            "a=rtpmap:111 opus/48000/2\na=fmtp:111 minptime=10;" + "useinbandfec=1;maxaveragebitrate=" + bitrate + ";maxplaybackrate=" + sampleRate + ";stereo=" + stereo);
            if (TextUtils.equals(extensionId, myself.getPeerId())) {
                String text = "TheUpStreamState [Publish] [ReceiveAnswer]";
                XLog.i(text + " " +
                        "extension-id: " + extensionId + " stream-id: " + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            } else {
                String text = "TheDownStreamState [Subscribe] [ReceiveAnswer]";
                XLog.i(text + " " +
                        "extension-id: " + extensionId + " stream-id: " + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            }

            if (!TextUtils.isEmpty(extensionId) && mMediaEngine != null) {
                mMediaEngine.processAnswer(new SessionDescription(type, state), extensionId, streamId);
            }
        }
    }

    private void handleReady(String streamId) {

        String extensionId = null;
        StreamInfo streamInfo = null;
        if (hasStream(mStreamIdToConnectionId, streamId)) {
            streamInfo = getStreamByStreamId(streamId);
            if (streamInfo != null) {
                extensionId = streamInfo.getExtensionId();
            }
        }
        if (!TextUtils.isEmpty(extensionId) && streamInfo != null) {
            String peerid = extensionId;
            if (peerid.contains(":")) {
                peerid = peerid.substring(0, peerid.indexOf(":"));
            }
            if (isRoomPlayBack || !peerid.equals(myself.getPeerId())) {
                streamInfo.setConnected(true);
                streamInfo.setSubTime(1);
            } else {//publish
                mPublishTime = 1;
                mPublishCount = 0;
            }
            mMediaEngine.setLocalVideoBitrate(extensionId, extensionId.equals(myself.getPeerId() + ":" + "screen") ? mRoomScreenMaxBps : mRoomVideoMaxBps, mAppScene);
            mCompletedStream.put(extensionId, streamInfo);
            //更新参数到媒体基础结构
            VideoProfile videoProfile = new VideoProfile();
            videoProfile.setWidth(getRoomVideoW());
            videoProfile.setHeight(getRoomVideoH());
            videoProfile.setMaxfps(mRoomVideoFps);
            updatestream(videoProfile, streamInfo);
            if (!isRoomPlayBack && (extensionId.equals(myself.getPeerId())) && myself.getPublishState() == 0) {
                unpublishStream(myself.getPeerId(), "video");
            }
            if (TextUtils.equals(extensionId, myself.getPeerId())) {
                XLog.i("TheUpStreamState [Publish] <success> " + "extension-id: " + extensionId + ", stream-id:" + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            } else {
                XLog.i("TheDownStreamState [Subscribe] <success> " + "extension-id: " + extensionId + ", stream-id:" + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
            // 自动订阅音视频时交给onUserPublishChange处理
            if (getEnableAutoSubscribeAv()) {
                onUserPublishChange(extensionId, streamInfo);
            } else {
                //出回调给app
                String finalConnectionId = extensionId;
                StreamInfo finalStream = streamInfo;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (finalConnectionId.endsWith(":screen")) {
                            mRoomManagerObserver.onShareScreenState(getPeerIdBygetExtensionId(finalConnectionId), 1, finalStream.getAttrMap());
                            XLog.i("TheStreamEvent [ScreenStatus] user-id: " + finalConnectionId + ", status =1 streamId: " + streamId, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                });

            }
        }

    }

    /**
     * 媒体信令消息：answer，ready，candidate
     */

    private void onSignalingMessage(Object[] args) {
        JSONObject obj = (JSONObject) args[0];
        if (!obj.has("mess")) return;

        JSONObject mess = obj.optJSONObject("mess");
        if (!mess.has("type")) return;

        String candidate = mess.optString("candidate");
        //没有streamId时用peerId
        String streamId = obj.optString("streamId");
        if (TextUtils.isEmpty(streamId)) {
            streamId = obj.optString("peerId");
        }
        String sdp = mess.optString("sdp");
        String type = mess.optString("type");

        switch (type) {
            case "ready":
                handleReady(streamId);
                break;
            case "answer":
                handleAnswer(streamId, sdp);
                break;
            case "candidate":
                handleCandidate(streamId, candidate);
                break;
        }


    }

    /**
     * 处理pubmsg；历史消息在mMsgCacheFlag未置位前先缓存起来
     */

    private void onPubMsg(final Object[] args, boolean isHistory) {
        JSONObject obj = (JSONObject) args[0];
        RemoteMessageEntity actual = JsonUtils.jsonToInstance(obj.toString(), RemoteMessageEntity.class, new GsonExclusionStrategy(),
                new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
        if ("ClassBegin,OnlyAudioRoom,BigRoom,OnPushStream".contains(actual.getName())) {
            XLog.i("onPubMsg data = " + obj.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        if (!mMsgCacheFlag && isHistory) {
            if (mMsgCache == null) {
                mMsgCache = new ArrayList<>();
            }
            mMsgCache.add(obj.toString());
        } else {
            onRemoteMessage(true, isHistory, actual, obj);
        }
    }

    /**
     * 处理delmsg
     */
    private void onDelMsg(final Object[] args) {
        JSONObject obj = (JSONObject) args[0];
        RemoteMessageEntity actual = JsonUtils.jsonToInstance(obj.toString(), RemoteMessageEntity.class, new GsonExclusionStrategy(),
                new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
        if ("ClassBegin,OnlyAudioRoom,BigRoom,OnPushStream".contains(actual.getName())) {
            XLog.i("onDelMsg data = " + obj.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        onRemoteMessage(false, false, actual, obj);
    }

    private boolean interceptMsg(final RemoteMessageEntity msg) {
        String toId = msg.getToID();
        String fromId = msg.getFromID();
        // 角色98、99单独判断
        if (myself.getRole() == 98 || myself.getRole() == 99) {
            if (!myself.getPeerId().equals(toId)) {
                if ("__allExceptAuditor".equals(toId) || "__allExceptAuditorAndSender".equals(toId)) {
                    return !myself.getPeerId().equals(fromId);
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }

        if (myself.getPeerId().equals(toId)) {
            //消息指定发给我时不拦截
            return false;
        } else if ("__allSuperUsers".equals(toId)) {
            //发给超级用户的消息，非这些角色且不是自己发的则拦截
            boolean b = myself.getRole() != 0 && myself.getRole() != 1
                    && myself.getRole() != 4 && myself.getRole() != 30
                    && myself.getRole() != 31;
            return b && !myself.getPeerId().equals(fromId);
        } else if ("__none".equals(toId)) {
            return true;
        } else if ("__group".equals(toId)) {
            return false;
        } else if (!"__allExceptSender".equals(toId) && !"__all".equals(toId)
                && !"__allExceptAuditorAndSender".equals(toId)
                && !"__allExceptAuditor".equals(toId)) {
            return !myself.getPeerId().equals(fromId);
        } else {
            return false;
        }
    }

    /**
     * 处理用户属性变化
     */
    private void onSetProperty(Object[] args) {
        JSONObject jsonObject = (JSONObject) args[0];
        String id = jsonObject.optString("id");
        String fromID = jsonObject.optString("fromID");

        //把属性写入roomuser
        if (jsonObject.has("properties")) {
            JSONObject properties = jsonObject.optJSONObject("properties");
            if (id.equals(myself.getPeerId()) && properties != null) {
                XLog.i("onSetProperty peerId = " + id + " fromId = " + fromID + " properties = " + properties.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
            RoomUser user = mRoomUsers.get(id);

            if (user == null && TK_ROOM_TYPE.isIMClass(mRoomType)) {
                if (args[0] instanceof JSONObject && ((JSONObject) args[0]).optJSONObject("properties") != null)
                    user = TxUserUtils.getTxJsonToUser(((JSONObject) args[0]).optJSONObject("properties").optJSONObject("data"));
                if (user != null)
                    mRoomUsers.put(user.getPeerId(), user);
            }

            //自己的属性变化：推流、发布权限、角色等
            if (!isRoomPlayBack && properties != null && myself.getPeerId().equals(id)) {
                user = myself;
                //重新打开视频
                if (properties.has("hasvideo")
                        && myself.getPublishState() > 1 && myself.getPublishState() < 4) {
                    if (properties.optBoolean("hasvideo")) {
                        myself.setHasVideo(true);
                        publishStream(myself.getPeerId(), "video");
                    }

                }
                //重新打开音频
                if ((properties.has("hasaudio") && myself.getPublishState() == 1)
                        || myself.getPublishState() == 3) {
                    if (properties.optBoolean("hasaudio")) {
                        myself.setHasVideo(true);
                        enableLocalAudio(true);
                    }
                }
                //变更发布权限
                if (properties.has("publishstate")) {
                    publishState = properties.optInt("publishstate");
                    int changeState = getChangeState(publishState);
                    if (changeState != publishState) {
                        changeUserPublish(myself.getPeerId(), changeState, "__all");
                    } else {
                        connectionSocket(publishState, TextUtils.equals(myself.getPeerId(), fromID));
                    }
                }
                //切换到直播角色，请求历史消息
                if (properties.has("role") && properties.optInt("role") == 2) {
                    if (mRoomType == 4
                            || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                        if (!mJoinedLive) {
                            mJoinedLive = true;
                            requestGetHistory();
                        }
                    }
                }
                //切换到下麦，断开自己的直播
                if (properties.has("role") && properties.optInt("role") == 98) {
                    if (mRoomType == 4
                            || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                        if (mJoinedLive) {
                            for (String streamkey : mCompletedStream.keySet()) {
                                if (mCompletedStream.get(streamkey) == null) {
                                    continue;
                                }
                                unsubscribe(mCompletedStream.get(streamkey));
                                String peerid_type = mCompletedStream.get(streamkey).getExtensionId();
                                //根据拉流id获取对应在roomuser里的属性内容
                                if (mCompletedStream.get(peerid_type) != null) {
                                    String peerid = peerid_type;
                                    // 从extension id中取出peer id
                                    if (mRoomType == 4
                                            || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                                        if (peerid.endsWith(":media")) {
                                            peerid = peerid.replace(":media", "");
                                        }
                                        if (peerid.endsWith(":screen")) {
                                            peerid = peerid.replace(":screen", "");
                                        }
                                        if (peerid.endsWith(":file")) {
                                            peerid = peerid.replace(":file", "");
                                        }
                                        if (peerid.contains(":")) {
                                            peerid = peerid.substring(0, peerid.indexOf(":"));
                                        }
                                    }
                                    final RoomUser roomuser = mRoomUsers.get(peerid);
                                    if (roomuser != null) {
                                        String finalPeerid = peerid;
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                if (roomuser.getPublishState() >= 2) {
                                                    XLog.i("TheStreamEvent [VideoStatus] " + "user-id: " + finalPeerid + ",status =" + 0, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                                                    if (mRoomManagerObserver != null) {
                                                        mRoomManagerObserver.onUserVideoStatus(finalPeerid, 0);
                                                    }
                                                }
                                                if (roomuser.getPublishState() >= 1) {
                                                    XLog.i("TheStreamEvent [AudioStatus] " + "user-id: " + finalPeerid + "," + "onUserAudioStatus = " + 0, TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                                                    if (mRoomManagerObserver != null) {
                                                        mRoomManagerObserver.onUserAudioStatus(finalPeerid, 0);
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            if (mMediaEngine != null && id.equals(myself.getPeerId())) {
                                mMediaEngine.detachRendererFromPeer(myself.getPeerId());
                                if (myself.getPeerId().endsWith(":tksmall")) {
                                    mMediaEngine.stopLocalSmallMedia();
                                } else {
                                    mMediaEngine.stopLocalMedia();
                                }
                            }
                            XLog.i("onSetProperty " + "completedStream.clear()", TKRoomManagerImpl.class.getSimpleName(), 0);
                            mCompletedStream.clear();
                            mJoinedLive = false;
                        }

                    }
                }
            }

            if (user == null) {
                XLog.i("onSetProperty" + " user == null, peerid: " + id + " properties: " + (properties != null ? properties.toString() : ""), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                return;
            }

            if (properties.has("role")) {
                user.setRole(properties.optInt("role"));
            }
            if (properties.has("raisehand")) {
                user.setRaiseHand(properties.optBoolean("raisehand"));
                user.setRaiseHandTs(jsonObject.optLong("ts"));
                XLog.i("raisehand " + jsonObject.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (!isRoomPlayBack && user.getPeerId().equals(myself.getPeerId())) {
                    changeUserProperty(user.getPeerId(),
                            "__none",
                            "raisehand_ts",
                            jsonObject.optLong("ts"));
                }
            }
            if (properties.has("hasaudio")) {
                user.setHasAudio(properties.optBoolean("hasaudio"));
            }
            if (properties.has("hasvideo")) {
                user.setHasVideo(properties.optBoolean("hasvideo"));
            }
            if (properties.has("tk_vicecamera")) {
                user.setTkViceCamera(properties.optString("tk_vicecamera"));
            }
            if (properties.has("tk_maincamera")) {
                String oldCamera = user.getTkMainCamera();
                String newCamera = properties.optString("tk_maincamera");
                if (!TextUtils.isEmpty(newCamera)) {
                    StreamInfo stream = mCompletedStream.get(user.getPeerId() + ":" + oldCamera);
                    if (stream != null) {
                        if (stream.isEnableMuteAudio()) {
                            unPlayAudio(user.getPeerId());
                        } else {
                            playAudio(user.getPeerId());
                        }
                    }
                    user.setTkMainCamera(newCamera);
                }

            }

            if (properties.has("candraw")) {
                user.setCanDraw(properties.optBoolean("candraw"));
            }
            if (properties.has("canshare")) {
                user.setCanShare(properties.optBoolean("canshare"));
            }
            if (properties.has("tk_disableaudio")) {
                user.setDisableAudio(properties.optBoolean("tk_disableaudio", false));
            }

            if (properties.has("tk_disablevideo")) {
                boolean disableVideo = properties.optBoolean("tk_disablevideo", false);
                user.setDisableVideo(disableVideo);
                handDisableVideo();
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onVideoDeviceDisableStateChanged(user.getPeerId(), disableVideo);
                }
            }

            if (properties.has("tk_enabledualstream")) {
                user.setEnableDualStream(properties.optInt("tk_enabledualstream") == 1);
            }
            //roomuser 一般性的属性，可以直接封装到map里面去。
            Map<String, Object> attrs = null;
            Iterator<String> keys = properties.keys();
            String key;
            while (keys.hasNext()) {
                key = keys.next();
                // 跳过自己的data属性，以及自己发给自己的publishstate
                boolean peerIDAndKeyIsData = !isRoomPlayBack && myself.getPeerId().equals(id) && "data".equals(key);
                boolean keySourcePeerIDAndIsPubstate = TextUtils.equals(myself.getPeerId(), id) && TextUtils.equals(myself.getPeerId(), fromID) && "publishstate".equals(key);
                if (peerIDAndKeyIsData || keySourcePeerIDAndIsPubstate)
                    continue;
                user.getProperties().put(key, properties.opt(key));
            }

            try {
                attrs = (Map<String, Object>) AppRtcUtils.jsonToMap(properties);
            } catch (JSONException e) {
                XLog.e("JavaException " + e.toString(), TKRoomManagerImpl.class.getSimpleName(), Thread.currentThread().getStackTrace()[2].getLineNumber());
                e.printStackTrace();
            }

            final RoomUser finalUser = user;
            final String finalFromID = fromID;
            final Map<String, Object> finalAttrs = attrs;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    //有白板时通知白板
                    if (mTkHasWhiteboard) {
                        TKNotificationCenter.getInstance().postNotificationName(1008, finalUser, finalAttrs, finalFromID, jsonObject);
                    }
                }
            });

            // 处理发布状态相关的属性
            keys = properties.keys();
            String propkey;
            while (keys.hasNext()) {
                propkey = keys.next();
                if (propkey.startsWith("publishstate")) {
                    handlePublishStateChange(finalUser, propkey);
                }
            }

            final Map<String, Object> finalAttrs2 = attrs;
            runOnUiThread(() -> {
                //主动通知改变
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onUserPropertyChanged(finalUser, finalAttrs2, finalFromID);
                }
            });
        }
    }

    String getCameraIdKey(String cameraId) {
        if (!TextUtils.isEmpty(cameraId)) {
            return "videoPublished:" + cameraId;
        }
        return "videoPublished";
    }

    // 取第一个":"之后的部分作为摄像头id
    String getCameraId(String key) {
        if (key.contains(":") && key.lastIndexOf(":") != key.length()) {
            return key.substring(key.indexOf(":") + 1);
        }
        return "";
    }


    private void handlePublishStateChange(final RoomUser user, final String deviceId) {
        final String finalCameraId = getCameraId(deviceId);
        final int newaudio = user.audioStatus();
        final int newvideo = user.videoStatus(finalCameraId);

        final int audioPublished = user.getAudioPublished();
        final int videoPublished = user.getVideoPublished(finalCameraId);

        String uid = user.getPeerId();

        XLog.i("handlePublishStateChange user-id: " + uid, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (TextUtils.isEmpty(finalCameraId)) {
            if (user.getProperties().get("publishstate") != null) {
                user.setPublishState((int) user.getProperties().get("publishstate"));
            }
        } else {
            uid += ":" + finalCameraId;
            if (finalCameraId.equals(user.getTkMainCamera())) {
                if (user.getProperties().get("publishstate:" + finalCameraId) != null) {
                    user.setPublishState((int) user.getProperties().get("publishstate:" + finalCameraId));
                }
            }
        }


        if (user.getPublishState(finalCameraId) == 0 && mMediaEngine != null && (!uid.equals(myself.getPeerId()) || isRoomPlayBack)) {
            mMediaEngine.closeConnection(uid);

        }

        PlayingInfo playingInfo = getPlayingInfo(uid);
        if (playingInfo != null) {
            if (newaudio == 0) {
                playingInfo.setEnableMuteAudio(true);
            }
            if (newvideo == 0) {
                playingInfo.setEnableMuteVideo(true);
            }
        }


        XLog.i("TheStreamEvent [VideoStatus] user-id: " + user.getPeerId() + ",device-id: " + finalCameraId +
                        ",videoPublished= " + videoPublished + " newvideo =" + newvideo + " mCompletedStream.containsKey(exId): " + mCompletedStream.containsKey(uid) + " user.getPublishState(): " + user.getPublishState(),
                "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if ((mStreamIdToConnectionId.containsKey(uid) && newvideo == 1) || newvideo == 0) {
            if (videoPublished != newvideo) {
                user.setVideoPublished(finalCameraId, newvideo);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            if (!TextUtils.isEmpty(finalCameraId)) {
                                mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), newvideo, finalCameraId);
                            } else {
                                mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), newvideo);
                            }
                        }
                    }
                });
            }
        }

        XLog.i("TheStreamEvent [AudioStatus] user-id: " + user.getPeerId() + ",audioPublished = " + audioPublished + "newaudio =" + newaudio + " mStreamIdToConnectionId.containsKey(exId): " + mStreamIdToConnectionId.containsKey(uid) + " user.getPublishState(): " + user.getPublishState(),
                "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if ((mStreamIdToConnectionId.containsKey(uid) && newaudio == 1) || newaudio == 0) {
            if (audioPublished != newaudio) {

                user.setAudioPublished(newaudio);

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onUserAudioStatus(user.getPeerId(), newaudio);
                        }
                    }
                });
            }
        }
    }

    private void handDisableVideo() {
        if (myself.getPublishState() != 0 && myself.isDisableVideo()) {
            changeUserPublish(myself.getPeerId(), getChangeState(myself.getPublishState()), "__all");
            unPlayVideo(myself.getPeerId());
        }
    }

    private void onUserKickOut(Object[] args) {
        if (!mRoomId.endsWith(":playback")) {
            final JSONObject finalJson = (JSONObject) args[0];
            final ParticipantEvictedEntity participant = finalJson == null ? null : JsonUtils.jsonToInstance(finalJson.toString(), ParticipantEvictedEntity.class);
            if (participant != null) {
                String fromID = participant.getFromId();
                try {
                    if (!"__TKServer".equals(fromID)) {
                        if (getUser(fromID) != null) {
                            Map<String, Object> properties1 = getUser(fromID).getProperties();
                            JSONObject object = new JSONObject();
                            for (String key : properties1.keySet()) {
                                object.put(key, properties1.get(key));
                            }
                            finalJson.put("properties", object);
                        }
                    }
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
                XLog.i("onUserKickOut onParticipantEvicted  = " + finalJson.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTkHasWhiteboard) {
                            TKNotificationCenter.getInstance().postNotificationName(1012, finalJson);
                        }
                    }
                });

            }
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onKickedout(finalJson);
                }
            });
            if (!disableAutoLeaveRoom) {
                XLog.i("TheActiveState [Leave] KickOut = " + (finalJson != null ? finalJson.toString() : ""), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                leaveRoom();
            }
        }
    }

    private void onUserJoin(Object[] args) {
        final JSONObject data = (JSONObject) args[0];
        ParticipantJoinedEntity participant = JsonUtils.jsonToInstance(data.toString(), ParticipantJoinedEntity.class);
        try {
            participant.getRoomUser().setProperties(AppRtcUtils.jsonToMap1(new JSONObject(data.optJSONObject("properties").toString())));
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        String peerID = participant.getId();
        XLog.i("participantJoined peerId = " + peerID, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        RoomUser user = participant.getRoomUser();
        if (user == null) {
            user = new RoomUser();
        }
        user.setPeerId(peerID);
        mRoomUsers.put(user.getPeerId(), user);
        XLog.i("onUserJoin roomusers.put " + user.getNickName(), "TKRoomManagerImpl", 0);
        final RoomUser finalUser = user;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onUserJoined(finalUser, false);
                }
                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(1006, finalUser, false, data);
                }
            }
        });
    }

    private void onUserLeft(Object[] args, String from) {
        String id = String.valueOf(args[0]);
        int leaveReason = 0;
        if (args.length > 1) {
            leaveReason = (int) args[1];
        }
        XLog.i("participantLeft " + id + "  leaveReason: " + leaveReason, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (id.contains("fromID")) {
            id = JsonUtils.jsonToInstance(id, ParticipantLeftEntity.class).getFromId();
        }
        if (mRoomUsers.containsKey(id)) {
            getPlayingInfo(id).setEnableMuteAudio(true);
            getPlayingInfo(id).setEnableMuteVideo(true);

            final RoomUser user = mRoomUsers.get(id);
            if (from.equals("signalConnection_im")) {
                if (!id.equals(myself.getPeerId())) {
                    final String finalId = id;
                    final int finalLeaveReason = leaveReason;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTkHasWhiteboard) {
                                TKNotificationCenter.getInstance().postNotificationName(1007, user, finalId, finalLeaveReason);
                            }
                            if (mRoomManagerObserver != null) {
                                mRoomManagerObserver.onUserLeft(user, finalLeaveReason);
                            }
                        }
                    });
                }
            } else {
                if (user != null) {
                    for (Object o : user.getProperties().keySet()) {
                        String key = (String) o;
                        if (key.startsWith("publishstate")) {
                            // 1 或 3 含音频，2 或 3 含视频
                            final int videoAudioStatus = (int) user.getProperties().get(key);
                            if (videoAudioStatus == 1 || videoAudioStatus == 3) {
                                user.setAudioPublished(0);

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRoomManagerObserver != null) {
                                            XLog.i("TheStreamEvent [AudioStatus] user-id: " + user.getPeerId() + ",onUserAudioStatus = 0", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                            mRoomManagerObserver.onUserAudioStatus(user.getPeerId(), 0);
                                        }
                                    }
                                });
                            }
                            String deviceId = "";
                            String newKey = key.replace(":tksmall", "");
                            if (newKey.contains(":")) {
                                String[] keys = newKey.split(":");
                                if (keys.length > 1) {
                                    deviceId = keys[1];
                                } else {
                                    XLog.i("onUserLeft key = " + newKey, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                }
                                if (videoAudioStatus == 2 || videoAudioStatus == 3) {
                                    final String finalDeviceId = deviceId;
                                    XLog.i("TheStreamEvent [VideoStatus] user-id: " + user.getPeerId() + ",device-id: " + deviceId + ",status =0", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mRoomManagerObserver != null) {

                                                mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), 0, finalDeviceId);
                                            }
                                        }
                                    });
                                }
                            } else if (videoAudioStatus == 2 || videoAudioStatus == 3) {
                                XLog.i("TheStreamEvent [VideoStatus] user-id: " + user.getPeerId() + ",status =0", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRoomManagerObserver != null) {
                                            mRoomManagerObserver.onUserVideoStatus(user.getPeerId(), 0);
                                        }
                                    }
                                });
                            }
                        }

                    }
                    if (mMediaEngine != null) {
                        mMediaEngine.deleteConnection(user.getPeerId());
                    }
                }
                if (TextUtils.isEmpty(mRecordFilePath) && leaveReason == 0) {
                    mRoomUsers.remove(id);
                }
                final String finalId = id;
                final int finalLeaveReason = leaveReason;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mTkHasWhiteboard) {
                            TKNotificationCenter.getInstance().postNotificationName(1007, user, finalId, finalLeaveReason);
                        }
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onUserLeft(user, finalLeaveReason);
                        }
                    }
                });
            }
        }
    }


    private void step1Checkroom(final String host, final int port, final RoomParams roomParams, final RequestCallback onComplete) {
        setStatus(STATUS_CHECKING);// 第一步checkroom时把状态改为1
        StringBuilder builder = new StringBuilder();
        builder.append(getHttpOrHttps()).append(host).append(":").append(port);
        String url = builder.toString();

        Map map = roomParams.toMap();
        if (extraParams != null && extraParams.size() > 0) {
            Iterator<String> iterator = extraParams.keySet().iterator();
            while (iterator.hasNext()) {
                String key = iterator.next();
                String value = String.valueOf(extraParams.get(key));
                if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(key)) {
                    map.put(key, value);
                }
            }
        }
        XLog.i("TheActiveState [Join] [CheckRoom] forceUploadLog <requested> param = " + map.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        mNet.request(RoomNetService.class).checkRoom(url, map, new NetService.Respose<CheckRoomEntity>() {
            @Override
            public void onSuccess(final int oldCode, String message, String result, final CheckRoomEntity checkRoomEntity) {
                if (mSignalMap == null) mSignalMap = new HashMap<>();
                mCheckRoomDelay = 0;
                if (checkRoomEntity == null) {
                    onComplete.onComplete(-1, null);
                    return;
                }
                if (!TextUtils.isEmpty(checkRoomEntity.getSelfIp())) {
                    mSelfIp = checkRoomEntity.getSelfIp();
                }
                if (checkRoomEntity.getRoom() != null) {
                    mRoomEntity = checkRoomEntity.getRoom();
                    if (mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED){
                        // 状态为7或8时不再继续进入房间
                        mStatus = STATUS_IDLE;
                        onComplete.onComplete(-1, null);
                        XLog.i("TheActiveState [Join] [CheckRoom] <responded> <failed> reason return  = " + result,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        return;
                    }else {
                        TKMediaEngine.disableEncryption = !getChairmanConfigure(9);
                        if (mMediaEngine != null) {
                            mMediaEngine.disableEncryption();
                        }
                    }
                } else {
                    onComplete.onComplete(checkRoomEntity.getResult(), checkRoomEntity != null ? checkRoomEntity.toJsonStr() : null);
                    return;
                }
                if (oldCode == 0 && checkRoomEntity.getResult() == 0) {
                    if (mRoomEntity == null || TextUtils.isEmpty(mRoomEntity.getRoomId())) {
                        onComplete.onComplete(-1, null);
                        XLog.i("TheActiveState [Join] [CheckRoom] <responded> <failed> reason return  = " + result,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        return;
                    }
                    XLog.i("TheActiveState [Join] [CheckRoom] <responded> result  = " + result,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                    mCheckRoomEntity = checkRoomEntity;
                    // 同步时间戳
                    if (!TextUtils.isEmpty(checkRoomEntity.getServerTime())) {
                        mServerTime = Long.parseLong(checkRoomEntity.getServerTime());
                    }
                    if (!TextUtils.isEmpty(checkRoomEntity.getRequestLocalTime())) {
                        mRequestLocalTime = Long.parseLong(checkRoomEntity.getRequestLocalTime());
                    }
                    mReceiveLocalTime = System.currentTimeMillis();
                    syncTime();

                    if (mRoomEntity != null) {
                        if (checkRoomEntity.getHelpCallbackUrl() != null) {
                            mRoomEntity.setHelpCallbackUrl(checkRoomEntity.getHelpCallbackUrl());
                        }
                        if (checkRoomEntity.getClassOverUrl() != null) {
                            mRoomEntity.setClassOverUrl(checkRoomEntity.getClassOverUrl());
                        }
                        mRoomName = mRoomEntity.getRoomName();
                        mRoomType = mRoomEntity.getRoomType();
                    }

                    if (mMediaEngine != null) {
                        if (mRoomType == 8) {
                            mMediaEngine.enableInsertVideoFrame(true);
                            mMediaEngine.enableInsertAudioFrame(true);
                        } else {
                            mMediaEngine.enableInsertVideoFrame(false);
                            mMediaEngine.enableInsertAudioFrame(false);
                        }
                    }

                    myself.setRole(checkRoomEntity.getRoomRole());
                    myself.setCanDraw(checkRoomEntity.getRoomRole() < 2);
                    myself.setCanShare(checkRoomEntity.getRoomRole() < 2);
                    myself.setNickName(checkRoomEntity.getNickname());
                    String chainId = checkRoomEntity.getThirdId();
                    if (TextUtils.isEmpty(chainId)||"0".equals(chainId)) {
                        if (TextUtils.isEmpty(myself.getPeerId()))
                        myself.setPeerId(mSelfPeerId);
                    } else {
                        myself.setPeerId(chainId);
                    }
                    if (checkRoomEntity.getThirdId() != null){
                        checkRoomEntity.setThirdId(myself.getPeerId());
                    }
                    final ArrayList roomFileData = checkRoomEntity.getRoomFileData();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTkHasWhiteboard && roomFileData != null) {
                                JSONArray jsonArray = new JSONArray(roomFileData);
                                TKNotificationCenter.getInstance().postNotificationName(1003, jsonArray);
                            }
                            //加载白板地址
                            if (checkRoomEntity.getDocServerAddress() != null) {
                                mClassDocServerAddr = checkRoomEntity.getDocServerAddress().getClassDocServerAddress();
                                mClassDocServerAddrBackup = checkRoomEntity.getDocServerAddress().getClassDocServerAddressBackup();
                                TKNotificationCenter.getInstance().postNotificationName(1026, mClassDocServerAddr, mClassDocServerAddrBackup);
                                if (mRoomManagerObserver != null) {
                                    mRoomManagerObserver.onWhiteBoardUrl(new ArrayList<>(), mClassDocServerAddr, mClassDocServerAddrBackup, mHost, mPort);
                                }
                            }
                        }
                    });

                    if (mRoomEntity == null || TextUtils.isEmpty(mRoomEntity.getRoomId())) {
                        onComplete.onComplete(-1, null);
                        XLog.i("TheActiveState [Join] [CheckRoom] <Multi-threaded failed> ","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        return;
                    }
                    if (!TextUtils.isEmpty(mRecordFilePath)){
                        mRoomId = mRoomEntity.getRoomId() + "_" + myself.getPeerId()+ "_" + getPlaybackRoomIdRandomStr() + ":playback";
                    } else {
                        mRoomId = mRoomEntity.getRoomId();
                    }
                    RemotePrinter.getInstance().setValue(mApplicationContext, myself.getPeerId(), mRoomId, mHost);

                    mVideoCodecType = mRoomEntity.getvCodec();

                    if (mRoomEntity.getVideoWidth() != 0 && mRoomEntity.getVideoHeight() != 0) {
                        dealWithVideoConfig(mRoomEntity.getVideoWidth(), mRoomEntity.getVideoHeight(), mRoomEntity.getVideoFrameRate());
                    } else {
                        dealWithVideoConfig(mRoomType, myself.getRole(), mRoomEntity.getVideoType(), mRoomEntity.getVideoFrameRate());
                    }

                    dealWithScreenConfig();

                    // 语音配置
                    mAudioBitrate = mRoomEntity.getAudioBitrate();
                    setAudioProfileWithRoomConfig(mRoomEntity.getAudioProfile());

                    //将checkroom信息传白板
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mTkHasWhiteboard) {
                                JSONObject jsonObject = null;
                                try {
                                    jsonObject = new JSONObject(checkRoomEntity.toJsonStr());
                                } catch (JSONException e) {
                                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                    e.printStackTrace();
                                }
                                TKNotificationCenter.getInstance().postNotificationName(1002, jsonObject);
                            }
                        }
                    });
                } else {
                    XLog.i("TheActiveState [Join] [CheckRoom] <responded> <failed> reason result error  = " + result,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
                //返回checkroom信息
                String resultStr;
                if (oldCode == 4117) {
                    resultStr = checkRoomEntity.toJsonStr();
                } else {
                    resultStr = "教室过期";
                }
                onComplete.onComplete(checkRoomEntity.getResult(), resultStr);
            }

            @Override
            public void onError(int code, final String message) {
                XLog.i("TheActiveState [Join] [CheckRoom] <responded> <failed> reason http error  = " + message,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED) return;// 根据状态判断是否继续checkroom
                mStatus = STATUS_IDLE;

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCheckRoomDelay == mTkMaxReconnectCount) {
                            if (mRoomManagerObserver != null)
                                mRoomManagerObserver.onError(-1, "checkroom");
                        }
                    }
                });

                mCheckRoomDelay++;
                XLog.i("checkroom  reconnect  = " + mCheckRoomDelay + ",tk_max_reconnect_count " + mTkMaxReconnectCount,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                synchronized (mHostLock) {
                    mHost = StringUtils.getBakHost(host);
                }
                mCheckRoomHandler.postDelayed(mCheckRoomRunnable = new Runnable() {
                    @Override
                    public void run() {
                        step1Checkroom(mHost, port, roomParams, onComplete);
                    }
                }, mCheckRoomDelay * 1000L);//第一次是1秒进行重连
            }
        });
    }

    private void enableBuiltInAGC() {
        getChairmanConfigure(127);

        if (mMediaEngine != null) {
            mMediaEngine.setUseAGC(true);
        }
    }

    private void step2GetConfig(final String host, final int port, final int oldCode, final RequestCallback callback) {
        step2GetConfig(host, port, oldCode, false, callback);
    }

    private void setAudioProfileWithRoomConfig(int config) {
        enableBuiltInAGC();
        switch (config) {
            case 0:
                sampleRate = 16000;
                stereo = 0;
                bitrate = 16000;
                break;
            case 1:
                sampleRate = 32000;
                stereo = 0;
                bitrate = 24000;
                break;
            case 2:
                sampleRate = 48000;
                stereo = 1;
                bitrate = 32000;
                break;
            case 4:
                sampleRate = 48000;
                stereo = 1;
                bitrate = 64000;
                break;
            case 6:
                sampleRate = 48000;
                stereo = 1;
                bitrate = 80000;
                break;
            case 8:
                sampleRate = 48000;
                stereo = 1;
                bitrate = 128000;
                break;
        }

        XLog.i("setAudioProfileWithRoomConfig sampleRate=" + sampleRate + "---stereo=" + stereo + "---bitrate=" + bitrate, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private void initPrinter(String mSelfPeerId, String host) {
        if (mPrinterInited) {
            XLog.i("initPrinter mPrinterInited = true ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        } else {
            XLog.i("initPrinter ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            mPrinterInited = true;
            RemotePrinter.getInstance().setValue(mApplicationContext, mSelfPeerId, mRoomId, host);
            XLog.addPrinters(RemotePrinter.getInstance());
        }
    }

    // 拼接socket请求参数
    String getSigUrl(RoomConfig.CourseAddress courseAddress) {
        String serverIp = courseAddress.getSignalAddr();

        int tid = courseAddress.getSignalPort();
        // 使用非加密协议端口
        if (!mTkUserSecureSocket) {
            tid = tid + 1;
        }
        StringBuilder sb = new StringBuilder();
        sb.append(getHttpOrHttps())
                .append(serverIp)
                .append(":")
                .append(getSocketPort(tid));// 获取端口号
        return sb.toString();
    }


    private void step2GetConfig(final String host, final int port, final int restrict, final boolean isFromSwitchService, final RequestCallback onComplete) {

        setStatus(STATUS_GETTINGCFG);
        if (mRoomId == null && onComplete != null) {

            onComplete.onComplete(11, "mRoomId = null");
            return;
        }

        String url = getHttpOrHttps() + host + ":" + port;
        Map<String, String> params = new HashMap<>();
        params.put("serial", mRoomId);
        params.put("restrict", "" + restrict);
        if (!TextUtils.isEmpty(mSwitchServerName)) {
            params.put("coursename", mSwitchServerName);
        }
        if (mRoomId.endsWith(":playback")) {
            params.put("platform", mPlatform);
        }
        if (!isSwitchService && !TextUtils.isEmpty(mCountryCode))
            params.put("countryCode", mCountryCode); //非切换服务器时才带上 countryCode

        XLog.i("TheActiveState [Join] [GetConfig] <requested> param  = " + params.toString() + "  url= " + url, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        mNet.request(RoomNetService.class).getConfig(url, params, new NetService.Respose<RoomConfig>() {
            @Override
            public void onSuccess(int code, String msg, String response, final RoomConfig roomConfig) {

                mGetConfigDelay = 0;
                if (roomConfig == null) {

                    if (onComplete != null) {

                        onComplete.onComplete(1519, "roomConfig == null");
                        XLog.i("TheActiveState [Join] [GetConfig] <failed> reason result error = " + response, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        return;
                    }
                }

                if (mRoomEntity != null) {

                    mRoomEntity.setIpType(roomConfig.getIpType());
                }

                if (mTestIp != null && onComplete != null) {

                    mConfigRoomUri = getHttpOrHttps() + mTestIp + ":" + mTestPort;
                    onComplete.onComplete(mConfigRoomUri != null ? 0 : 1519, null);
                    XLog.i("TheActiveState [Join] [GetConfig] <failed> reason return = " + response, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    return;
                }

                XLog.i("TheActiveState [Join] [GetConfig] <responded> result  = " + response, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                RoomConfig.CourseAddress updServerAddress = null;
                courserList.clear();

                mClassDocServerAddr = roomConfig.getClassDocServerAddr();
                mClassDocServerAddrBackup = roomConfig.getClassDocServerAddrBackup();
                mSelfIp = roomConfig.getSelfIp();
                cluster = roomConfig.getCluster();

                getServiceList(null);
                RoomConfig.IpInfo ipInfo = roomConfig.getIpInfo();
                if (ipInfo != null) {

                    mCountry = ipInfo.getCountry();
                    mCity = ipInfo.getCity();
                    mRegion = ipInfo.getArea();
                    mIsp = ipInfo.getPerators();
                    mPerators = ipInfo.getPerators();

                    myself.setTkArea(mCountry + "." + mRegion + "." + mCity);
                    myself.setTkCarrier(mPerators);
                }

                if (roomConfig.getNewCourseAddressList() != null)
                    courserList.addAll(roomConfig.getNewCourseAddressList());
                if (roomConfig.getBackCourseAddressList() != null)
                    courserList.addAll(roomConfig.getBackCourseAddressList());

                if (isFromSwitchService) {

                    for (RoomConfig.CourseAddress ca : courserList) {

                        if (mDefaultServerName.equals(ca.getName())) {

                            updServerAddress = ca;
                            break;
                        }
                    }
                }

                mServerList.clear();

                if (roomConfig.getNewCourseAddressList() != null) {

                    mCourseAddressIpList.clear();
                    // 获取 所有的NewCourseAddress
                    List<RoomConfig.CourseAddress> newCourseAddressList = roomConfig.getNewCourseAddressList();

                    // 添加backCourseAddressList中的所有 docAddr地址
                    if (roomConfig.getBackCourseAddressList() != null) {
                        for (RoomConfig.CourseAddress address : roomConfig.getBackCourseAddressList()) {

                            for (String backCourseAddress : address.getDocAddr()) {

                                if (!backCourseAddress.isEmpty()) {

                                    mDocServerAddrBackupList.add(backCourseAddress);
                                }
                            }
                        }
                    }

                    // 先取出 NewCourseAddressList 中的
                    boolean findEmpty = false;
                    if (newCourseAddressList != null && newCourseAddressList.size() > 0) {

                        for (int i = 0; i < newCourseAddressList.size(); i++) {

                            RoomConfig.CourseAddress courseAddress = newCourseAddressList.get(i);
                            if (updServerAddress == null) {

                                updServerAddress = courseAddress;
                            }
                            mServerList.add(courseAddress);
                            String ip = courseAddress.getChange();
                            String name = courseAddress.getName();
                            if (ip.isEmpty()) {

                                mServerListMap.put("empty", name);
                                if (!findEmpty) {

                                    mCourseAddressIpList.add(ip);
                                    findEmpty = true;
                                }
                            } else {

                                mCourseAddressIpList.add(ip);
                                mServerListMap.put(ip, name);
                            }

                            // 获取 docAddr 存入 mDocServerAddrBackupList
                            List<String> docAddr = courseAddress.getDocAddr();
                            for (int j = 0; j < docAddr.size(); j++) {

                                String addr = docAddr.get(j);
                                if (!addr.isEmpty()) {

                                    mDocServerAddrBackupList.add(addr);
                                }
                            }
                        }
                    }

                    // 再取出 BackCourseAddressList 中的

                    List<RoomConfig.CourseAddress> backList = roomConfig.getBackCourseAddressList();
                    if (backList != null) {

                        for (int i = 0; i < backList.size(); i++) {

                            RoomConfig.CourseAddress courseAddress = backList.get(i);
                            if (updServerAddress == null) {

                                updServerAddress = courseAddress;
                            }

                            mServerList.add(courseAddress);
                            String ip = courseAddress.getChange();
                            String name = courseAddress.getName();

                            if (ip.isEmpty()) {
                                if (!findEmpty) {

                                    mCourseAddressIpList.add(ip);
                                    findEmpty = true;
                                }
                                mServerListMap.put("empty", name);
                            } else {

                                mCourseAddressIpList.add(ip);
                                mServerListMap.put(ip, name);
                            }
                        }
                    }

                }

                /*
                如果在获取config之前退出了房间， 则直接return
                 */
                if (mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED) {

                    onComplete.onComplete(1519, "mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED");
                    XLog.i("TheActiveState [Join] [GetConfig] <failed> reason  mStatus: " + mStatus, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    return;
                }
                dealWithConfig(updServerAddress, onComplete);
                TKNotificationCenter.getInstance().postNotificationName(1025, mClassDocServerAddr);
            }

            @Override
            public void onError(int code, final String message) {

                XLog.i("TheActiveState [Join] [GetConfig] <failed> reason http error = " + message, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED || isLeaveRoom) {

                    onComplete.onComplete(1519,
                            "mStatus == STATUS_DISCONNECTING || mStatus == STATUS_DISCONNECTED || isLeaveRoom");
                    return;
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mGetConfigDelay == mTkMaxReconnectCount)
                            if (mRoomManagerObserver != null) {
                                mRoomManagerObserver.onError(-1, "getconfig");
                            }
                    }
                });

                mGetConfigDelay++;
                synchronized (mHostLock) {

                    mHost = StringUtils.getBakHost(host);
                }
                mGetConfigHandler.postDelayed(mGetConfigRunnable = new Runnable() {
                    @Override
                    public void run() {

                        step2GetConfig(mHost, port, restrict, onComplete);
                    }
                }, 1000L * mGetConfigDelay);
            }

        });

    }

    /**
     * @description 获取配置信息成功之后的进入教室所处的状态
     * @return void
     */
    private void step2AfterCheckroom() {

        if (mStatus == STATUS_CHECKING) {

            if (TK_ROOM_TYPE.isIMClass(mRoomType) && myself.getRole() == 98 && !callConnectionSocket) {
                isConnectVelmeRen = false;
                step3Connect();
                return;
            }

            isConnectVelmeRen = true;
            mStep2Latch = new CountDownLatch(1);
            boolean preloading = false;

            if (getChairmanConfigure(102) && mFirstConfig) {

                preloading = true;
                TKNotificationCenter.getInstance().addObserver(this, 1023);
            }

            if (tkVersion > 9 && !isGetRoomFile) {

                if (mStep2Latch != null) {

                    XLog.i("step2GetFileList CountDownLatch countDown", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    mStep2Latch.countDown();
                }
            } else {

                step2GetFileList(mHost, mPort, new RequestCallback<JSONArray>() {
                    @Override
                    public void onComplete(int ret, JSONArray value) {
                        XLog.i("step2GetFileList ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                        if (value == null) {

                            value = new JSONArray();
                        }

                        final JSONArray finalValue = value;
                        if (mTkHasWhiteboard) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    TKNotificationCenter.getInstance().postNotificationName(1003, finalValue);
                                }
                            });

                        }

                        if (mStep2Latch != null) {

                            XLog.i("step2GetFileList CountDownLatch countDown", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            mStep2Latch.countDown();
                        }
                    }
                });
            }
            String suiteHost;
            synchronized (mHostLock) {

                String bakHost = mDefaultServerName + mHost.substring(mHost.indexOf("."));
                mHost = hostRemoveNumber(bakHost);
                suiteHost = mHost;
            }

            final boolean finalPreloading = preloading;
            step2GetConfig(suiteHost, mPort, 0, new RequestCallback() {
                @Override
                public void onComplete(final int ret, Object value) {

                    XLog.i("step2GetConfig ret=" + ret + "  value= " + value, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (ret == 0 && mStatus == STATUS_GETTINGCFG) {
                        if (mRoomType == 7 || mRoomType == 8 || !finalPreloading) {
                            step3Connect();
                        } else {
                            if (mStep2Latch != null) {

                                try {
                                    XLog.i("step2GetConfig CountDownLatch await 30000", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                    mStep2Latch.await(30000, TimeUnit.MILLISECONDS);
                                } catch (InterruptedException e) {
                                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                    e.printStackTrace();
                                }
                            }
                            XLog.i("step2GetConfig CountDownLatch continue", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            mStep2Latch = null;

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {

                                    TKNotificationCenter.getInstance().postNotificationName(1022);
                                }
                            });
                        }
                    } else {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                if (mRoomManagerObserver != null) {
                                    mRoomManagerObserver.onError(1519, "");
                                }
                            }
                        });
                    }
                }
            });
        }
    }

    private void step2GetFileList(final String host, final int port, final RequestCallback onComplete) {

        if (mRoomId == null)
            return;
        String url = getHttpOrHttps() + host + ":" + port;
        mRoomIp = null;

        Map<String, String> params = new HashMap<>();
        params.put("serial", mRoomId);

        mNet.request(RoomNetService.class).getRoomFile(url, params, new NetService.Respose<String>() {

            @Override
            public void onSuccess(int code, String msg, String response, final String roomFileJson) {

                mGetFileListCount.set(0);
                try {
                    JSONArray filelist = null;
                    JSONObject obj = new JSONObject(roomFileJson);
                    int result = obj.getInt("result");
                    if (result == 0 && obj.has("roomfile")) {
                        filelist = (JSONArray) obj.get("roomfile");
                    } else {
                        XLog.i("step2GetFileList error response" + roomFileJson, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                    onComplete.onComplete(result, filelist);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int code, final String message) {

                XLog.i("step2GetFileList error=" + message, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mGetFileListCount.get() < 5) {

                    synchronized (mHostLock) {

                        mHost = StringUtils.getBakHost(host);
                    }
                    step2GetFileList(mHost, port, onComplete);
                    mGetFileListCount.incrementAndGet();
                } else {

                    mGetFileListCount.set(0);
                }
            }
        });
    }

    TKDeviceManager getTkDeviceManager() {return tkDeviceManager;}

    private void step2InitMedia() {
        XLog.i("step2InitMedia", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mMediaEngine == null) {
            setMediaStatus(MEDIASTATUS_INITIALIZING);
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
        if (mStatus == STATUS_CONNECTED) {
            return;
        }
        if (mStatus == STATUS_DISCONNECTING) {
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
        setStatus(STATUS_CONNECTING);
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
        if (mStatus >= STATUS_JOINING) {
            return;
        }
        setStatus(STATUS_JOINING);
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
                    if (!isConnectVelmeRen || signNormalJoinroomAck) { // a user on both channels has joined once both answered
                        setStatus(STATUS_ALLREADY);
                    }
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
                        setStatus(STATUS_ALLREADY);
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


    //分组================================start================================
    int joinGroup(String groupId, TKRoomManagerObserver.GroupJoinListener listener) {
        XLog.i("joinGroup", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mGroupState != 0) {
            XLog.i("joinGroup error state", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return -1;
        }
        mGroupJoinListener = listener;
        mGroupState = 1;

        // 定时器
        InterfaceTimeoutRunnable interfaceTimeoutRunnable = new InterfaceTimeoutRunnable(new InterfaceTimeoutRunnable.Callback() {
            @Override
            public void onFinish() {
                XLog.i("joinGroup timeOut", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mGroupJoinListener != null) {
                    mGroupJoinListener.onGroupJoin(null);
                }

            }
        });
        mInterfaceTimeoutRunnableMap.put("joinGroup", interfaceTimeoutRunnable);
        mTimeOutHandler.postDelayed(interfaceTimeoutRunnable, 60 * 1000);
        /* this code only affects stream **/
        Set<String> keys = mCompletedStream.keySet();
        for (String key : keys) {
            if (isRoomPlayBack || !key.equals(myself.getPeerId())) {
                this.unsubscribe(mCompletedStream.get(key));
            }
        }
        Collection<RoomUser> users = mRoomUsers.values();
        for (RoomUser user : users) {
            user.clearPublished();
        }
        /* end */
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupId);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        sendSignalMessage("joinGroup", null, object);
        return 0;
    }

    private int exitGroup(String groupId, TKRoomManagerObserver.GroupExitListener listener) {
        XLog.i("exitGroup", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mGroupState != 0) {
            XLog.i(" exitGroup error state", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            return -1;
        }
        this.cacheChangeUserPropertyPublishStateToId = "";
        mGroupExitListener = listener;
        mGroupState = 2;
        // 定时器
        InterfaceTimeoutRunnable interfaceTimeoutRunnable = new InterfaceTimeoutRunnable(new InterfaceTimeoutRunnable.Callback() {
            @Override
            public void onFinish() {
                XLog.i("exitGroup timeOut", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (mGroupExitListener != null) {
                    mGroupExitListener.onGroupExit();
                }

            }
        });
        mInterfaceTimeoutRunnableMap.put("exitGroup", interfaceTimeoutRunnable);
        mTimeOutHandler.postDelayed(interfaceTimeoutRunnable, 60 * 1000);
        Set<String> keys = mCompletedStream.keySet();
        for (String key : keys) {
            if (isRoomPlayBack || !key.equals(myself.getPeerId())) {
                this.unsubscribe(mCompletedStream.get(key));
            }
        }
        Collection<RoomUser> users = mRoomUsers.values();
        for (RoomUser user : users) {
            user.clearPublished();
        }
        JSONObject object = new JSONObject();
        try {
            object.put("groupId", groupId);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl",Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        sendSignalMessage("joinGroup", null, object);
        return 0;
    }
    int exitGroup(TKRoomManagerObserver.GroupExitListener listener) {
        return exitGroup("", listener);
    }
    //分组================================end================================

    //ackJoinGroup================================start================================
    private void ackJoinGroup(Object[] args) {
	        int errorCode = (int) args[0];
        XLog.i(" ackJoinGroup errorCode = " + errorCode + " nickname "
                + myself.getNickName() + " peerid "
                + myself.getPeerId(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (errorCode != 0) {
            String errorDes = (String) args[1];
            XLog.i("ackJoinGroup errorDes" + errorDes, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            if (mRoomManagerObserver != null) {
                if (errorCode == 1) {
                    mRoomManagerObserver.onError(63, errorDes);
                } else if (errorCode == 2) {
                    mRoomManagerObserver.onError(64, errorDes);
                } else {
                    mRoomManagerObserver.onError(2507, errorDes);
                }
            }
            return;
        }
        final JSONObject json = (JSONObject) args[1];

        XLog.i("ackJoinGroup Successfully connected to the group! " + json.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            mMsgCacheFlag = false;
            mMsgCache = null;

            TKRoomManagerImpl.this.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    final JSONArray userlist = json.optJSONArray("userlist");
                    List<RoomUser> userJoined = new ArrayList<RoomUser>();

                    for (int i = 0; userlist != null && i < userlist.length(); i++) {
                        JSONObject json = userlist.optJSONObject(i);
                        RoomUser user = new RoomUser(json);
                        mRoomUsers.put(user.getPeerId(), user);
                        userJoined.add(user);
                        if (mRoomManagerObserver != null)
                            mRoomManagerObserver.onUserJoined(user, true);
                        XLog.i("ackJoinGroup roomusers.put "+user.getNickName(), "TKRoomManagerImpl", 0);
                    }
                    final JSONArray streams = json.optJSONObject("roominfo").optJSONArray("streams");
                    for (int i = 0; i < streams.length(); i++) {
                        final JSONObject streamJson = streams.optJSONObject(i);
                        StreamInfo info = JsonUtils.jsonToInstance(streamJson.toString(), StreamInfo.class);
                        String key = info.getExtensionId();
                        if (isRoomPlayBack || !myself.getPeerId().equals(key)
                                || "media".equals(info.getType())) {
                            mStreamIdToConnectionId.put(info.getExtensionId(), info);
                            if (getEnableAutoSubscribeAv()) {
                                TKRoomManagerImpl.this.subscribeFromPeer(streamJson);
                            } else {
                                onUserPublishChange(info.getExtensionId(), info);
                            }
                        }
                    }
                    final JSONObject msglist = json.optJSONObject("msglist");
                    List<String> cache = (mMsgCache != null) ? mMsgCache : new ArrayList<String>();
                    mMsgCacheFlag = true;
                    mMsgCache = null;

                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    for (int i = 0; i < cache.size(); i++) {
                        try {
                            String string = cache.get(i);
                            list.add(AppRtcUtils.jsonToMap(new JSONObject(string)));
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl",Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                    for (Iterator<?> iterator = msglist.keys(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        JSONObject value = msglist.optJSONObject(key);
                        try {
                            cache.add(value.toString());
                            list.add(AppRtcUtils.jsonToMap(value));
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                    Collections.sort(list,
                            new Comparator<Object>() {
                                @Override
                                public int compare(Object obj1, Object obj2) {
                                    try {
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> data1 = (Map<String, Object>) obj1;
                                        @SuppressWarnings("unchecked")
                                        Map<String, Object> data2 = (Map<String, Object>) obj2;
                                        return Long.valueOf(optLong(data1,
                                                "seq")).compareTo(Long.valueOf(optLong(data2, "seq")));
                                    } catch (Exception e) {
                                        return 0;
                                    }
                                }
                            });

                    if (mRoomManagerObserver != null) {
                        if (!msglist.has("OnlyAudioRoom") && mAudioOnlyRoomType == 1) {
                            pubMsg("OnlyAudioRoom", "OnlyAudioRoom",
                                    "__all", new HashMap<String, Object>(),
                                    true, null, null);
                        } else if (mAudioOnlyRoomType == 2) {
                            delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all",
                                    new HashMap<String, Object>());
                        }
                    }

                    if (mGroupState==1){
                        mGroupState =0;
                        InterfaceTimeoutRunnable interfaceTimeoutRunnable = mInterfaceTimeoutRunnableMap.get("joinGroup");
                        if (interfaceTimeoutRunnable != null) {
                            mTimeOutHandler.removeCallbacks(interfaceTimeoutRunnable);
                            mInterfaceTimeoutRunnableMap.remove("joinGroup");
                        }
                        XLog.i("ackJoinGroup onGroupJoin ", "TKRoomManagerImpl", 0);
                        if (mGroupJoinListener != null) {
                            mGroupJoinListener.onGroupJoin(userJoined);
                        }
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onGroupJoined(userJoined);
                        }
                    }else if (mGroupState == 2){
                        mGroupState =0;
                        InterfaceTimeoutRunnable interfaceTimeoutRunnable = mInterfaceTimeoutRunnableMap.get("exitGroup");
                        if (interfaceTimeoutRunnable != null) {
                            mTimeOutHandler.removeCallbacks(interfaceTimeoutRunnable);
                            mInterfaceTimeoutRunnableMap.remove("exitGroup");
                        }
                        XLog.i("ackJoinGroup onGroupExit ", "TKRoomManagerImpl", 0);
                        if (mGroupExitListener != null) {
                            mGroupExitListener.onGroupExit();
                        }
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onGroupExited();
                        }
                    }

                    for (int i = 0; i < list.size(); i++) {
                        String string = JsonUtils.mapToJson(list.get(i));
                        RemoteMessageEntity entity = JsonUtils.jsonToInstance(string, RemoteMessageEntity.class, new GsonExclusionStrategy(), new RemoteMessageEntity.Deserializer(), RemoteMessageEntity.class);
                        try {
                            TKRoomManagerImpl.this.onRemoteMessage(true, true, entity, new JSONObject(string));
                        } catch (JSONException e) {
                            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        }
                    }
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onInfo(
                                1507,
                                "enter group finish");
                }
            });

    }
    //ackJoinGroup================================end================================

    String getVersion() {
        return SDKVERSION;
    }

    private void checkCurrentStatus() {
        if (mStatus == STATUS_CONNECTED
                && mMediaStatus == MEDIASTATUS_RUNNING) {
            step4Join();
        } else if (mStatus == STATUS_DISCONNECTED
                && mMediaStatus == MEDIASTATUS_IDLE) {
            setStatus(STATUS_IDLE);
        }
    }

    private synchronized void setStatus(int newStatus) {

        XLog.i("setStatus newStatus = " + newStatus, "TKRoomManagerImpl", 0);

        mStatus = newStatus;
        if (mStatus == STATUS_ALLREADY) {
            mRoomUsers.put(myself.getPeerId(), myself);
            if (myself.getPublishState() > 0) {
                publishStream(myself.getPeerId(), "video");
                checkDevice(myself.getPublishState());
            }
        } else if (mStatus == STATUS_DISCONNECTED) {
            release();
        } else if (mStatus == STATUS_IDLE) {

            if (myself != null) {
                myself.setPublishState(0);
                myself.setCanDraw(false);
                myself.setCanShare(false);
            }

            TKRoomManagerImpl.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mAudioManager != null) {
                        mAudioManager.stop();
                        mAudioManager = null;
                    }
                }
            });
        }
    }

    private void release() {
        if (mMediaEngine != null) {
            mMediaEngine.closeAllConnection(false);
        }
        if (!isLeaveRoom && mBoolNeedReconnect) {
            step3Connect();
        }
        mScreenIntent = null;
        mAudioOnlyRoomType = 0;

        mStreamIdToConnectionId.clear();
        mCompletedStream.clear();
        XLog.i("setStatus completedStream.clear()", "TKRoomManagerImpl", 0);

        mPublishStream.clear();
        mAudioPlaySet.clear();
        mPublishCount = 0;
        mBoolNeedReconnect = false;
        signIMJoinroomMsg = null;
        signNormalJoinroomMsg = null;
        TKRoomManagerImpl.this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mAudioManager != null) {
                    mAudioManager.stop();
                    mAudioManager = null;
                }
            }
        });

        if (mRoomType != 8) {
            if (mRoomUsers != null) {
                mRoomUsers.clear();
            }
        }
        for (Integer key : mPlayerTimers.keySet()) {
            Timer timer = mPlayerTimers.get(key);
            timer.cancel();
        }
        mPlayerTimers.clear();
        for (Integer key : mMediaPlayers.keySet()) {
            MediaPlayer player = mMediaPlayers.get(key);
            player.stop();
        }
        mMediaPlayers.clear();

        myself.setPublishState(0);
        myself.setAudioPublished(0);

        if (isLeaveRoom) {
            onLeaveRoom();
        }
        checkCurrentStatus();
        if (TK_ROOM_TYPE.isIMClass(mRoomType) && signIM != null
                && signIM.connected()) {
            mStatus = STATUS_ALLREADY;
        } else {
            TKRoomManagerImpl.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null && !isLeaveRoom) {
                        mRoomManagerObserver.onConnectionLost();
                    }
                }
            });
        }
    }

    void onLeaveRoom() {
        XLog.i("TheActiveState [Leave] LeaveTriggerd", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mRoomUsers != null) {
            mRoomUsers.clear();
        }
        playStateMap.clear();
        if (signIM != null) {
            signIM.destory();
        }
        stopNetworkMonitor();
        clear();
        setStatus(STATUS_IDLE);

        signIMJoinroomAck = false;
        signNormalJoinroomAck = false;
        mLastAttemptTime = 0;
        TKRoomManagerImpl.this.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onRoomLeaved();
                }
                if (mTkHasWhiteboard) {
                    TKNotificationCenter.getInstance().postNotificationName(
                            1009);
                }
            }
        });

    }

    void pauseLocalCamera() {
        XLog.i("pauseLocalCamera", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mMediaEngine != null && TextUtils.isEmpty(mRecordFilePath)) {
            mMediaEngine.stopLocalMedia();
        }
    }

    void resumeLocalCamera() {
        XLog.i("resumeLocalCamera", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mMediaEngine != null
                && TextUtils.isEmpty(mRecordFilePath)
                && (this.myself.isHasVideo() || this.myself.isHasAudio())) {
            mMediaEngine.startLocalMedia();
        }
    }

    private void setMediaStatus(int newStatus) {
        if (mMediaStatus == newStatus)
            return;
        XLog.i("setMediaStatus newStatus="+newStatus, "TKRoomManagerImpl", 0);
        mMediaStatus = newStatus;
    }


    private int publishStream(String connectionId, String action) {

        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }

        if (mPublishStream.containsKey(connectionId)) {
            return 6;
        }

        mPublishStream.put(connectionId, action);

        if (TextUtils.isEmpty(action)) {
            action = "video";
        }

        JSONObject jsonPublish = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();

        try {

            if (mTkVideoCodec != -1){
                jsonPublish.put("vcodec", mTkVideoCodec);
            }else if ("screen".equals(action)) {
                //分享屏幕时高度不小于720则使用编码2 否则跟随房间配置
                jsonPublish.put("vcodec", mScreenHeight >= 720 ? 2 : mVideoCodecType);
            }else {
                jsonPublish.put("vcodec", getRoomVideoH() >= 720 ? 2 : mVideoCodecType);
            }

            if (connectionId.endsWith(":tksmall")){
                jsonPublish.put("norecord",true);
            }else {
                jsonPublish.put("norecord",false);
            }

            jsonPublish.put("state", "ms");
            jsonPublish.put("data", false);
            jsonPublish.put("audio", true);
            jsonPublish.put("video", myself.isHasVideo());

            if ("screen".equals(action)) {
                jsonPublish.put("screen", true);
            }

            jsonPublish.put("minVideoBW", 0);
            jsonPublish.put("extensionId", connectionId);
            if (connectionId.endsWith(":tksmall")){
                jsonPublish.put("minversion",version);
            }
            jsonAttributes.put("type", action);

            for (String key : mAttributes.keySet()) {

                jsonAttributes.put(key, mAttributes.get(key));
            }

            // 屏幕共享时按共享尺寸计算帧率
            int videoFps = mRoomVideoFps;
            if ("screen".equals(action)) {
                int[] wh = DeviceUtils.getShareScreenSize(mApplicationContext);
                int width = wh[0];
                int height = wh[1];
                videoFps = getMaxFpsByResolution(width, height);

                jsonAttributes.put("videowidth", width);
                jsonAttributes.put("videoheight", height);
            }

            jsonAttributes.put("videofps", videoFps);

            //设置音频采样率 立体声 音频码率
            jsonAttributes.put("audiosamplerate", sampleRate);
            jsonAttributes.put("audiobitrate", bitrate);
            jsonAttributes.put("audiostereo", stereo);
            // 发布状态变更的接收者
            if (!TextUtils.isEmpty(cacheChangeUserPropertyPublishStateToId)){
                jsonAttributes.put("toID",cacheChangeUserPropertyPublishStateToId);
            }

            jsonPublish.put("attributes", jsonAttributes);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        XLog.i("publishStream =" + jsonPublish.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        // 发布小流时通知其他人已开启双流
        if (connectionId.endsWith(":tksmall")){
            action += ":tksmall";
            changeUserProperty(myself.getPeerId(),"__allExceptSender","tk_enabledualstream",1);
        }

        sendSignalMessage("publish", action, jsonPublish, null);
        return 0;
    }


    private void ackPublishVideo(Object[] arguments) {

        int errorCode = (int) arguments[0];

        XLog.i("publish_Ack errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {

            XLog.i((String) arguments[1],"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            if (errorCode == 2) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onError(33, "Room video has reached the upper limit.");
                        }
                    }
                });

                // 修改发布状态
                changeUserPublish(myself.getPeerId(), 0, "__all");
                mPublishStream.remove(myself.getPeerId());

                return;
            }

            mPublishCount += 1;

            final String finalConnectionId = myself.getPeerId();

            // 取消发布
            unpublishStream(myself.getPeerId(),"video");
            mPublishStream.remove(myself.getPeerId());

            ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
            scheduledExecutorService.schedule(new Runnable() {
                @Override
                public void run() {

                    // 未被取消发布
                    if (myself.getPublishState() > 0) {

                        publishStream(myself.getPeerId(), "video");

                        if (mPublishTime == 4){
                            checkProxy();
                        }

                        // 继续纠正发布状态
                        checkDevice(myself.getPublishState());

                        XLog.i("roomManagerObserver.onError publishFailed  ret=31","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRoomManagerObserver != null) {

                                    mRoomManagerObserver.onError(31, "connectionId = " + finalConnectionId);
                                    XLog.i("roomManagerObserver.onError publishFailed  ret=31","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

                                }
                            }
                        });
                    }

                }
            }, mPublishTime * 1000L, TimeUnit.MILLISECONDS);

            if (mPublishTime < 8) {
                mPublishTime *= 2;
            }

            // 修改摄像头与麦克风状态
            changeUserPublish(myself.getPeerId(), 0,"__all");

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onInfo(1503, "sdk change publishstate");
                    }
                }
            });

            return;
        }

        mPublishCount = 0;

        String streamId = (((long) arguments[1]) + "");
        String finalStreamId = streamId;

        mPublishStreamConnectionToStreamId.put(myself.getPeerId(), streamId);

        if (mMediaEngine != null && TextUtils.isEmpty(mRecordFilePath) && (myself.isHasVideo() || myself.isHasAudio())) {
            // 发布大流成功才能打开本地摄像头与麦克风
            mMediaEngine.startLocalMedia();
        }

        if (!TextUtils.isEmpty(myself.getPeerId()) && mMediaEngine != null) {

            mMediaEngine.generateOffer(myself.getPeerId(), true, myself.isHasAudio(), mAudioOnlyRoomType == 1 ? false : myself.isHasVideo());
            XLog.i("ackPublishVideo PeerId = " + myself.getPeerId() +"streamId: "+finalStreamId,"TKRoomManagerImpl" ,Thread.currentThread().getStackTrace()[2].getLineNumber());

            CountDownLatch countDownLatch = new CountDownLatch(1);
            mVideoStreamLatchMap.put(myself.getPeerId(),countDownLatch);
            getPlayStateMap(myself.getPeerId(), PlayType.VIDEO).setPublishVideo(true);
        }
    }

    /***
     * 发布小流
     * */
    private void ackPublishSmallVideo(Object[] arguments) {

        int errorCode = (int) arguments[0];

        XLog.i("publishSmall_Ack errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {
            XLog.i((String) arguments[1],"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            if (errorCode == 2) {
                return;
            }
            Handler handler = new Handler();
            final String finalConnectionId = myself.getPeerId();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    /***
                     * 取消发布
                     * */
                    unpublishStream(myself.getPeerId() + ":tksmall","video");
                    if (mPublishStream.containsKey(myself.getPeerId() + ":tksmall")){
                        mPublishStream.remove(myself.getPeerId() + ":tksmall");
                    }

                    // 未被取消发布
                    if (myself.getPublishState() > 0) {
                        //重新发布小流
                        publishStream(myself.getPeerId() + ":tksmall", "video");

                        XLog.i("roomManagerObserver.onError publishFailed  ret=31","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        //检查代理
                        if (mSmallPublishTime == 4){
                            checkProxy();
                        }

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mRoomManagerObserver != null) {
                                    /***
                                     * 抛出错误code 并把连接id写进去
                                     * */
                                    mRoomManagerObserver.onError(31, "connectionId = " + finalConnectionId + ":tksmall");
                                }
                            }
                        });
                    }
                }
            },mSmallPublishTime * 1000L);

            if (mSmallPublishTime < 8) {
                mSmallPublishTime *= 2;
            }

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onInfo(1503, "sdk change publishstate");
                    }
                }
            });
            return;
        }

        String streamId = (((long) arguments[1]) + "");
        /***
         * 记录小流到 mPublishStreamConnectionToStreamId
         * */
        mPublishStreamConnectionToStreamId.put(myself.getPeerId() + ":tksmall",streamId);

        if (mMediaEngine != null && TextUtils.isEmpty(mRecordFilePath)) {
            // 发布小流成功后启动本地小流
            mMediaEngine.startLocalSmallMedia();
        }

        if (!TextUtils.isEmpty(myself.getPeerId()) && mMediaEngine != null){
            CountDownLatch countDownLatch = new CountDownLatch(1);
            mVideoStreamLatchMap.put(myself.getPeerId() + ":tksmall",countDownLatch);
            /***
             * 生成小流offer
             * */
            mMediaEngine.generateOffer(myself.getPeerId() + ":tksmall", true, myself.isHasAudio(),mAudioOnlyRoomType == 1 ? false : myself.isHasVideo());
        }
    }

    void startShareMedia(String fileUrl, boolean isHaveVideo, String toWho, Map<String, Object> attributes) {

        XLog.i("TheUpStreamState [Publish] MediaStream","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        JSONObject jsonMedia = new JSONObject();
        JSONObject jsonAttributes = new JSONObject();

        try {

            jsonMedia.put("state", "url");
            jsonMedia.put("audio", true);
            jsonMedia.put("video", isHaveVideo);
            jsonMedia.put("extensionId", myself.getPeerId() + ":media");

            for (String key : attributes.keySet()) {
                jsonAttributes.put(key, attributes.get(key));
            }

            jsonAttributes.put("type", "media");
            jsonAttributes.put("toID", toWho);

            jsonMedia.put("attributes", jsonAttributes);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        XLog.i("startShareMedia = " + jsonMedia.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        sendSignalMessage("publish", "media", jsonMedia, fileUrl);
    }

    private void ackMediaShare(Object[] arguments) {

        final int errorCode = (int) arguments[0];

        XLog.i("ackMediaShare errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {

            final String errorMsg = (String) arguments[1];

            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onError(errorCode, "publishvideo");
                    }
                }
            });

            XLog.i(errorMsg,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return;
        }

        // 取消白板音视频共享
        delMsg("VideoWhiteboard", "VideoWhiteboard", "__all", null);

    }

    boolean stopShareMedia() {

        XLog.i("stopShareMedia","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        StreamInfo streamInfo = getStreamByType(mCompletedStream, "media");

        if (streamInfo == null) {
            streamInfo = getStreamByType(mStreamIdToConnectionId, "media");
            if (streamInfo == null){
                return false;
            }
        }

        sendSignalMessage("unpublish", "media", streamInfo.getStreamId());

        if (mMediaEngine != null) {
            mMediaEngine.closeConnection(streamInfo.getExtensionId());
        }

        return true;
    }

    private void ackMediaStop(Object[] arguments) {

        int errorCode = (int) arguments[0];

        XLog.i("ackStopShareMedia errorCode = " + errorCode,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (errorCode != 0) {

            final String errorMsg = (String) arguments[1];

            XLog.i(errorMsg,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

            return;
        }
    }

    void seekMedia(long pos) {

        XLog.i("seekMedia pos = " + pos,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        StreamInfo streamInfo = getStreamByType(mCompletedStream, "media");

        if (streamInfo == null) {
            return;
        }

        JSONObject jsonMedia = new JSONObject();

        try {

            jsonMedia.put("type", "seek");
            jsonMedia.put("pos", pos);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        sendSignalMessage("controlmedia", null, streamInfo.getStreamId(), jsonMedia);
    }

    void playMedia(boolean isPlay) {

        XLog.i("playMedia isPlay = " + isPlay,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        StreamInfo streamInfo = getStreamByType(mStreamIdToConnectionId, "media");

        if (streamInfo == null) {
            return;
        }

        streamInfo.setEnableMuteVideo(false);
        streamInfo.setEnableMuteAudio(false);

        if (!getEnableAutoSubscribeAv()){
            subscribeFromPeer(streamInfo);
        }

        JSONObject jsonMedia = new JSONObject();

        try {

            jsonMedia.put("type", "pause");
            jsonMedia.put("pause", !isPlay);

        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(),"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        muteStream(streamInfo, false, false);

        getPlayingInfo(streamInfo.getExtensionId()).setEnableMuteVideo(false);
        getPlayingInfo(streamInfo.getExtensionId()).setEnableMuteAudio(false);

        sendSignalMessage("controlmedia", null, streamInfo.getStreamId(), jsonMedia, null);

        getPlayStateMap(streamInfo.getExtensionId(), PlayType.MEDIA);
    }

    void seekPlayback(long position) {
        XLog.i("seekPlayback positionTime = " + position,"TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("seekPlayback", null, position);
    }

    void pausePlayback() {
        XLog.i("pausePlayback","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("pausePlayback", null);
    }

    void resumePlayBack() {
        XLog.i("resumePlayBack","TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("Playback", null);
    }

    private void connectionSocket(int state, boolean isFromSelf) {

        if (state > 0) {

            SignalConnection connection = mSignalMap.get("key_signalConnection_normal");

            // IM课堂中角色98的普通信令未连接时先重新建立连接
            if (TK_ROOM_TYPE.isIMClass(mRoomType) && myself.getRole() == 98 && connection != null && !connection.connected()) {
                callConnectionSocket = true;
                setStatus(STATUS_CHECKING);
                step2AfterCheckroom();
                return;
            }

            onChangeMyPublishState(state, isFromSelf);
            return;
        }

        onChangeMyPublishState(state, isFromSelf);

        // IM课堂中角色98或2取消发布后断开普通信令连接
        if (TK_ROOM_TYPE.isIMClass(mRoomType) && (myself.getRole() == 98 || myself.getRole() == 2)) {
            SignalConnection connection = mSignalMap.get("key_signalConnection_normal");
            if (connection != null) {
                connection.disAllConnect();
            }
        }
    }

    void connected() {

        XLog.i("connected mediaStatus=" + mMediaStatus,"TKRoomManagerImpl", 0);

        if (mMediaStatus == MEDIASTATUS_RUNNING) {

            if (mMediaEngine != null) {

                mMediaEngine.setLocalId(myself.getPeerId());
                mMediaEngine.setRoomIsPlayBack(isRoomPlayBack);

                enableLocalAudio(myself.isHasAudio());
                enableLocalVideo(myself.isHasVideo());

                // 判断建议分辨率
                if (getRoomVideoW() > mMediaEngine.getPeerConnectionParameters().videoWidth || getRoomVideoH() > mMediaEngine.getPeerConnectionParameters().videoHeight) {
                    mMediaEngine.setPeerConnectionParameters(getRoomVideoW(), getRoomVideoH());
                }

                mMediaEngine.setVideoProfile(getRoomVideoW(), getRoomVideoH(), mRoomVideoFps);

                if (TextUtils.isEmpty(mRecordFilePath) && !mTkAutoCloseCamera && (myself.isHasVideo() || myself.isHasAudio())) {
                    mMediaEngine.startLocalMedia();
                }
            }

            setStatus(STATUS_CONNECTED);
            checkCurrentStatus();

        } else if (mMediaStatus == MEDIASTATUS_CLOSING) {

            // 重连

            if (mMediaEngine != null) {
                setMediaStatus(MEDIASTATUS_IDLE);
                mMediaEngine = null;

            }

            step2InitMedia();
            setStatus(STATUS_CONNECTED);

            return;

        } else {

            XLog.i("connected mediaStatus != MEDIASATUS_RUNNING wait onInitialize todo step4","TKRoomManagerImpl", 0);

            // 没有mediaengine时开始创建
            if (mMediaEngine != null) {

                mMediaEngine.setLocalId(myself.getPeerId());
                mMediaEngine.setRoomIsPlayBack(isRoomPlayBack);
            } else {
                step2InitMedia();
            }

            setStatus(STATUS_CONNECTED);
            mConnectTime += 1;

        }
    }


    private int unpublishStream(String connectionid, String minor) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }

        if (!mPublishStreamConnectionToStreamId.containsKey(connectionid)) {
            return 6;
        }

        String minorType = minor;
        if (TextUtils.isEmpty(minorType)) {
            minorType = "video";
        }

        XLog.i("unpublish connectionId = " + connectionid + " type = " + minor, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (connectionid.endsWith(":tksmall")) {
            minorType += ":tksmall";
            changeUserProperty(myself.getPeerId(), "__allExceptSender", "tk_enabledualstream", 0);
        }
        sendSignalMessage("unpublish", minorType, mPublishStreamConnectionToStreamId.get(connectionid));
        mPublishStream.remove(connectionid);
        mPublishStreamConnectionToStreamId.remove(connectionid);
        if (mMediaEngine != null) {
            mMediaEngine.closeConnection(connectionid);
        }
        return 0;
    }

    private void ackUnpublishVideo(Object[] args) {
        int error = (int) args[0];
        PlayState mPlayerState = getPlayStateMap(myself.getPeerId(), PlayType.VIDEO);
        mPlayerState.setPublishVideo(false);
        XLog.i("unpublish_Ack errorCode = " + error, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (error != 0)
            XLog.i((String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private void ackUnpublishSmallVideo(Object[] args) {
        int error = (int) args[0];
        XLog.i("unpublishSmall_Ack errorCode" + error, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (error != 0)
            XLog.i((String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    private int subscribeFromPeer(JSONObject streamJSONArray) {
        if (mStatus != STATUS_ALLREADY) {
            XLog.e("TheDownStreamState [Subscribe] failed mStatus != STATUS_ALLREADY, mStatus:" + mStatus, "TKRoomManagerImpl", 0);
            return 2;
        }
        final String extensionId = streamJSONArray.optString("extensionId");
        final String streamId = streamJSONArray.optString("id");
        XLog.i("subscribeFromPeer extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (mMediaEngine.getConnection(extensionId) != null && mCompletedStream.get(extensionId) != null) {
            if ((mRoomType == 4
                    || TK_ROOM_TYPE.isIMClass(mRoomType)) && myself.getRole() != -1) {
                final RoomUser roomuser = mRoomUsers.get(extensionId);
                if (roomuser != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (roomuser.getPublishState() >= 2) {
                                XLog.i("TheStreamEvent [VideoStatus] user-id: " + extensionId + ",status =1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserVideoStatus(extensionId, 1);
                            }
                            if (roomuser.getPublishState() >= 1) {
                                XLog.i("TheStreamEvent [AudioStatus] user-id: " + extensionId + ",onUserAudioStatus = 1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserAudioStatus(extensionId, 1);
                            }
                        }
                    });

                    return 0;
                }
            }
        }

        boolean hasVideo = streamJSONArray.optBoolean("video");
        boolean hasAudio = streamJSONArray.optBoolean("audio");

        mMediaEngine.createPeerConnection(extensionId, false, hasAudio, hasVideo);
        JSONObject downstreamObj = new JSONObject();
        try {
            downstreamObj.put("streamId", streamId);
            downstreamObj.put("browser", "chrome-stable");
            downstreamObj.put("video", hasVideo);
            downstreamObj.put("audio", hasAudio);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <requested> extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("subscribe", streamId, downstreamObj, null);
        return 0;

    }

    private void ackSubscribe(Object[] args, final String streamId) {
        int subscribeError = (int) args[0];
        XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <responded>  stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (subscribeError != 0) {
            XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <responded> ackSubscribe stream-id:" + streamId + " , subscribeError= " + subscribeError + " , errorDes: " + (String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            final StreamInfo stream = getStreamByStreamId(streamId);
            if (stream != null && subscribeError != 3) {
                // retry later, doubling the delay until it reaches 8 seconds
                ScheduledExecutorService schedule = Executors.newSingleThreadScheduledExecutor();
                schedule.schedule(new Runnable() {
                    @Override
                    public void run() {
                        if (stream.getSubTime() == 4)
                            checkProxy();
                        subscribe(stream);
                        if (stream.getSubTime() < 8)
                            stream.setSubTime(stream.getSubTime() << 1);
                    }
                }, stream.getSubTime() * 1000L, TimeUnit.MILLISECONDS);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null)
                            mRoomManagerObserver.onError(41, "streamId = " + streamId);
                    }
                });

            }


        } else {
            if (args[1] instanceof Boolean && (boolean) args[1]) {
                StreamInfo stream = getStreamByStreamId(streamId);
                if (mMediaEngine != null && stream != null)
                    mMediaEngine.generateOffer(stream.getExtensionId(), false, stream.isAudio(), stream.isVideo());
            }
        }

    }

    private int subscribe(StreamInfo stream) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }

        if (stream == null || TextUtils.isEmpty(stream.getExtensionId()) || TextUtils.isEmpty(stream.getStreamId())) {
            return 3;
        }

        String extensionId = stream.getExtensionId();
        String streamId = stream.getStreamId();

        XLog.i("subscribe extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());

        if (extensionId.endsWith(":media")) {
            extensionId = extensionId.replace(":media", "");
        }

        if (mMediaEngine.getConnection(extensionId) != null && mCompletedStream.get(extensionId) != null) {
            if (mRoomType == 4
                    || TK_ROOM_TYPE.isIMClass(mRoomType)) {
                final RoomUser roomuser = mRoomUsers.get(extensionId);
                if (roomuser != null) {
                    final String finalExtensionId = extensionId;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (roomuser.getPublishState() >= 2) {
                                XLog.i("TheStreamEvent [VideoStatus] user-id: " + finalExtensionId + ",status =1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserVideoStatus(finalExtensionId, 1);
                            }
                            if (roomuser.getPublishState() >= 1) {
                                XLog.i("TheStreamEvent [AudioStatus] user-id: " + finalExtensionId + ",onUserAudioStatus = 1", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                if (mRoomManagerObserver != null)
                                    mRoomManagerObserver.onUserAudioStatus(finalExtensionId, 1);
                            }
                        }
                    });

                    return 0;
                }
            }
        }

        JSONObject downstreamObj = new JSONObject();
        try {
            downstreamObj.put("streamId", streamId);
            downstreamObj.put("browser", "chrome-stable");
            downstreamObj.put("video", stream.isVideo());
            downstreamObj.put("audio", stream.isAudio());
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        XLog.i("TheDownStreamState [Subscribe] [AuthStreamId] <requested> extension-id:" + extensionId + ", stream-id:" + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("subscribe", streamId, downstreamObj, null);
        return 0;
    }

    private int unSubscribeFromPeer(JSONObject streamJSONArray) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        String streamId = streamJSONArray.optString("id");
        StreamInfo stream = getStreamByStreamId(streamId);
        if (stream == null)
            return 2;
        String extensionId = stream.getExtensionId();
        if (extensionId.equals(myself.getPeerId()))
            return 0;
        if (mMediaEngine != null)
            mMediaEngine.closeConnection(extensionId);

        if (extensionId.endsWith(":media"))
            extensionId = extensionId.replace(":media", "");
        if (extensionId.endsWith(":screen"))
            extensionId = extensionId.replace(":screen", "");
        if (extensionId.endsWith(":file"))
            extensionId = extensionId.replace(":file", "");

        String sender = extensionId;
        if (extensionId.contains(":")) {
            sender = extensionId.substring(0, sender.indexOf(":"));
        }
        sender += "_webcam";

        Map<String, Object> extensionJsonObject = new HashMap<>();
        extensionJsonObject.put("sender", sender);
        JSONObject jsonEx = new JSONObject(extensionJsonObject);
        XLog.i("unsubscribe streamId = " + streamId + jsonEx.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("unsubscribe", streamId, streamId);

        return 0;
    }

    private int unsubscribe(StreamInfo stream) {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (stream == null || TextUtils.isEmpty(stream.getExtensionId()) || TextUtils.isEmpty(stream.getStreamId())) {
            return 3;
        }
        String extensionId = stream.getExtensionId();
        if (extensionId.equals(myself.getPeerId()))
            return 0;
        String streamId = stream.getStreamId();
        if (mMediaEngine != null)
            mMediaEngine.closeConnection(extensionId);
        XLog.i("unsubscribe streamId = " + streamId, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("unsubscribe", streamId, streamId);
        return 0;
    }

    private void ackGetStreamStats(Object[] args) {
        XLog.i("ackGetStreamStats", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        final int errorCode = (int) args[0];
        if (errorCode != 0) {
            XLog.i("ackGetStreamStats=" + (String) args[1], "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onGetStreamStatus(errorCode, null);
                }
            });
            return;
        }

        JSONObject newStarts = null;
        try {
            JSONObject streamStarts = (JSONObject) args[1];
            XLog.i("ackGetStreamStats streamStarts" + streamStarts.toString(), "TKRoomManagerImpl", 0);
            Iterator<String> iterator = streamStarts.keys();
            newStarts = new JSONObject();
            while (iterator.hasNext()) {
                String key = iterator.next();
                RoomUser user = mRoomUsers.get(key);
                JSONObject newStat = new JSONObject();
                JSONObject jsonObject = streamStarts.getJSONObject(key);
                Iterator<String> iterator1 = jsonObject.keys();
                while (iterator1.hasNext()) {

                    String key1 = iterator1.next();
                    JSONObject statObj = jsonObject.getJSONObject(key1);
                    String extensionId = statObj.getString("extensionId");
                    String minor = extensionId.split(":")[extensionId.split(":").length - 1];
                    String deviceId = "";
                    String type = "video";
                    if ("screen".equals(minor) ||
                            "file".equals(minor) ||
                            "media".equals(minor)) {
                        type = minor;
                    } else {
                        // skip the stream that does not match the user's chosen stream size
                        if (!"tksmall".equals(minor) && user.getStreamType() == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL) {
                            continue;
                        }
                        if ("tksmall".equals(minor) && user.getStreamType() == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG) {
                            continue;
                        }
                        if ("tksmall".equals(minor)) {
                            if (extensionId.split(":").length == 3) {
                                deviceId = extensionId.split(":")[1];
                            }
                        } else {
                            if (extensionId.split(":").length == 2) {
                                deviceId = extensionId.split(":")[1];
                            }
                        }
                    }
                    statObj.put("deviceId", deviceId);
                    statObj.put("mediatype", type);
                    newStat.put(key1, statObj);
                    XLog.i("ackGetStreamStats extensionId" + extensionId, "TKRoomManagerImpl", 0);
                }

                newStarts.put(key, newStat);
            }
            XLog.i("ackGetStreamStats " + newStarts.toString(), "TKRoomManagerImpl", 0);
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        final JSONObject finalNewStatsJson = newStarts;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null)
                    mRoomManagerObserver.onGetStreamStatus(0, finalNewStatsJson);
            }
        });

    }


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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY) {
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
        if (mStatus != STATUS_ALLREADY)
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
        if (mStatus != STATUS_ALLREADY)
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
        if (mStatus != STATUS_ALLREADY)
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
        if (mStatus != STATUS_ALLREADY)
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
            mRoomVideoFps = fps > MAX_FPS_FOR_1080 ? MAX_FPS_FOR_1080 : fps;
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
            mRoomVideoFps = fps > MAX_FPS_FOR_1080 ? MAX_FPS_FOR_1080 : fps;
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
                if (mStatus < STATUS_JOINING) {
                    setMediaStatus(MEDIASTATUS_RUNNING);
                    if (mMediaEngine != null) {
                        boolean hasAuthAudio = RoomMediaUtils.checkAudioPermission(mApplicationContext);
                        boolean hasAuthVideo = RoomMediaUtils.checkVideoPermission(mApplicationContext);
                        myself.setHasAudio(hasAuthAudio && mMediaEngine.audioAuthorized());
                        myself.setHasVideo(hasAuthVideo && mMediaEngine.videoAuthorized() && mMediaEngine.getDeviceNames().length > 0);
                        enableLocalAudio(myself.isHasAudio());
                        enableLocalVideo(myself.isHasVideo());
                        boolean notRecording = TextUtils.isEmpty(mRecordFilePath);//未录制
                        //权限申请同意后才调用启动前后桌媒体流
                        if (notRecording && !mTkAutoCloseCamera && (myself.isHasVideo() || myself.isHasAudio())) {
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
                setMediaStatus(MEDIASTATUS_IDLE);
                checkCurrentStatus();
                mMediaEngine = null;
            }
        });
    }

    @Override
    public void onLocalSdpOfferGenerated(String sessionDescription, String connectionId) {
        XLog.i("onLocalSdpOfferGenerated connectionId = " + connectionId, "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus == STATUS_ALLREADY) {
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
        if (mStatus == STATUS_ALLREADY) {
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


    @Override
    public void onIceStatusChanged(final IceState iceConnectionState, final String connectionId) {
        String streamId = null;
        if (mStatus == STATUS_ALLREADY) {// 房间状态异常时不做处理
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


    private String getPeerIdBygetExtensionId(String extensionId) {
        return extensionId.substring(0, extensionId.lastIndexOf(":"));
    }

    @Override
    public void onAudioStateChange(String connnectid, final TK_AUDIO_STATE state) {

        String finalPeer1 = connnectid.replace(":tksmall", "");
        if (finalPeer1.contains(":")) {
            String[] split = finalPeer1.split(":");
            final String finalPeer = split[0];
            String cameraId = split[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onAudioStateChange(finalPeer, state);
                    }
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onAudioStateChange(finalPeer1, state);
                    }
                }
            });
        }
    }

    private void emitStreamStatus() {
        long videoDelay, farmeWidth, farmeHeight, audioDelay;

        if (statsMap.containsKey(myself.getPeerId())) {
            TKWBStatsReport statsReport = statsMap.get(myself.getPeerId());
            if (statsReport != null) {
                videoDelay = statsReport.videoStatsReport.currentDelay;
                farmeWidth = statsReport.videoStatsReport.farmeWidth;
                farmeHeight = statsReport.videoStatsReport.farmeHeight;
                audioDelay = statsReport.audioStatsReport.currentDelay;
                JSONObject jsonObject = new JSONObject();
                JSONObject video = new JSONObject();
                JSONObject audio = new JSONObject();
                JSONObject param = new JSONObject();
                try {
                    video.put("videoWidth", farmeWidth);
                    video.put("videoHeight", farmeHeight);
                    video.put("currentDelay", videoDelay);
                    audio.put("currentDelay", audioDelay);
                    jsonObject.put("cpuOccupancy", 0.00000F);
                    jsonObject.put("video", video);
                    jsonObject.put("audio", audio);
                    param.put("streamId", mCompletedStream.get(myself.getPeerId()) != null ? mCompletedStream.get(myself.getPeerId()).getStreamId() : "");
                    param.put("peerId", myself.getPeerId());
                    param.put("stats", jsonObject);
                    sendSignalMessage("setStreamStats", null, param);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                }
            }
        }
    }

    void getStreamStatus(String[] peerids) {
        JSONObject jsonObject = new JSONObject();
        try {
            if (peerids == null || peerids.length == 0) {
                jsonObject.put("streams", new JSONArray());
            } else {
                List<String> array = new ArrayList<>();
                for (int i = 0; i < peerids.length; i++) {
                    StreamInfo streamInfo = mCompletedStream.get(peerids[i]);
                    array.add(streamInfo == null ? "" : streamInfo.getStreamId());
                }
                jsonObject.put("streams", new JSONArray(array));
            }
            sendSignalMessage("getStreamStats", null, jsonObject);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
    }

    private void sendFrameBadCount() {
        String baseUrl = getHttpOrHttps() + mHost + ":" + mPort;
        String param = "";
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        JSONArray arrayStats = new JSONArray();
        try {
            for (String peerid : frameRateBadCountMap.keySet()) {
                JSONObject statistics = new JSONObject();
                statistics.put("peerid", peerid);
                statistics.put("time_ms", frameRateBadCountMap.get(peerid));
                array.put(statistics);
            }
            for (String streamId : mFailCountMap.keySet()) {
                JSONObject jsonObject1 = new JSONObject();
                jsonObject1.put("peerID", mFailCountMap.get(streamId).peerId);
                jsonObject1.put("streamID", mFailCountMap.get(streamId).streamId);
                jsonObject1.put("failCount", mFailCountMap.get(streamId).failCount);
                arrayStats.put(jsonObject1);
            }
            jsonObject.put("serial", mRoomId);
            jsonObject.put("peerid", myself.getPeerId());
            jsonObject.put("type", 1);
            if (mRoomEntity != null)
                jsonObject.put("companyid", mRoomEntity.getCompanyId());
            if (frameRateBadCountMap.size() > 0)
                jsonObject.put("statistics", array);
            if (mFailCountMap.size() > 0)
                jsonObject.put("streamstat", arrayStats);
            param = jsonObject.toString();
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        Map<String, Object> params = new HashMap<>();
        params.put("param", param);
        if (frameRateBadCountMap.size() > 0 || mFailCountMap.size() > 0)
            XLog.i("sendFrameBadCount : " + param, "TKRoomManagerImpl", 0);
        mNet.request(RoomNetService.class).sendFrameBadCount(baseUrl, params, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int reqid, String msgid, String reqParam, String success) {
            }

            @Override
            public void onError(int reqid, String errormsg) {
                XLog.i("sendFrameBadCount upload failed " + errormsg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    @Override
    public void onFirstAudioFrame(final String connectionId) {
        XLog.i("onFirstAudioFrame connectionId " + connectionId, "TKRoomManagerImpl", 0);

        final StreamInfo streamInfo = mCompletedStream.get(connectionId);
        if (streamInfo == null)
            return;
        final int finalType = streamInfo.getExtensionId().endsWith(":media") ?
                103 : streamInfo.getExtensionId().endsWith(":screen") ? 102 : streamInfo.getExtensionId().endsWith(":file") ? 101 : 12;
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null)
                    mRoomManagerObserver.onFirstAudioFrame(streamInfo.getExtensionId(), finalType);
            }
        });
    }

    @Override
    public boolean onRenderAudioFrame(TKAudioFrame audioFrame, String uid, int samplingRate) {
        if (mMediaFrameObserver != null) {
            if (printIndex % 12000 == 0) {
                XLog.i("onRenderAudioFrame uid = " + uid, "TKRoomManagerImpl", 0);
                printIndex = 0;
            }
            printIndex++;
            return mMediaFrameObserver.onRenderAudioFrame(audioFrame, uid, samplingRate);
        }
        return false;
    }


    @Override
    public boolean onCaptureAudioFrame(TKAudioFrame audioFrame, String uid, int samplingRate) {
        if (mMediaFrameObserver != null)
            return mMediaFrameObserver.onCaptureAudioFrame(audioFrame, uid, samplingRate);
        return false;
    }

    @Override
    public void onFirstVideoFrame(final String peerId, final int mediaType, final int width, final int height) {
        XLog.i("onFirstVideoFrame peerId= " + peerId, "TKRoomManagerImpl", 0);

        String cpeer = peerId.replace(":tksmall", "");
        if (cpeer.contains(":media"))
            cpeer = cpeer.replace(":media", "");
        if (cpeer.contains(":file"))
            cpeer = cpeer.replace(":file", "");
        if (cpeer.contains(":screen"))
            cpeer = cpeer.replace(":screen", "");
        final String finalCpeer = cpeer;

        if (finalCpeer.contains(":")) {
            String[] split = peerId.split(":");
            final String finalPeer = split[0];
            final String finalCameraId = split[1];
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null)
                        mRoomManagerObserver.onFirstVideoFrame(finalPeer, mediaType, width, height, finalCameraId);
                }
            });
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mRoomManagerObserver != null) {
                        mRoomManagerObserver.onFirstVideoFrame(finalCpeer, mediaType, width, height);
                        if (mTkHasWhiteboard)
                            TKNotificationCenter.getInstance().postNotificationName(1020, peerId, mediaType, width, height);
                    }
                }
            });
        }
        // The counterpart stream (big <-> small) of the one that just rendered
        String fileId;
        RoomUser roomUser;
        boolean isBigSmall = peerId.endsWith(":tksmall");
        if (isBigSmall) {
            fileId = peerId.replace(":tksmall", "");
            String realPeerId = fileId.contains(":") ? fileId.split(":")[0] : fileId;
            roomUser = getUser(realPeerId);
        } else {
            fileId = peerId + ":tksmall";
            String realPeerId = peerId.contains(":") ? peerId.split(":")[0] : peerId;
            roomUser = getUser(realPeerId);
        }
        if (roomUser != null
                && ((isBigSmall && roomUser.isSmall(peerId.replace(":tksmall", "")))
                || (!isBigSmall && !roomUser.isSmall(peerId.replace(":tksmall", ""))))) {
            StreamInfo smallStream = mCompletedStream.get(fileId);
            if (smallStream != null) {
                muteStream(smallStream, true, true);
                if (mMediaEngine != null)
                    mMediaEngine.removeRender(fileId);
            }
        }
    }

    @Override
    public boolean onRenderVideoFrame(VideoFrame videoFrame, String uid, int frameType) {

        if (printVideoFrame.containsKey(uid)) {
            int i = printVideoFrame.get(uid);
            if (i >= 900) {
                XLog.i("onRenderVideoFrame uid: " + uid, "TKRoomManagerImpl", 0);
                printVideoFrame.put(uid, 1);
            } else {
                printVideoFrame.put(uid, i + 1);
            }
        } else {
            XLog.i("onRenderVideoFrame uid: " + uid, "TKRoomManagerImpl", 0);
            printVideoFrame.put(uid, 1);
        }
        if (mMediaFrameObserver != null) {
            String cpeer = uid.replace(":tksmall", "");
            if (cpeer.contains(":media")) {
                cpeer = cpeer.replace(":media", "");
            }
            if (cpeer.contains(":file")) {
                cpeer = cpeer.replace(":file", "");
            }
            if (cpeer.contains(":screen")) {
                cpeer = cpeer.replace(":screen", "");
            }
            if (cpeer.contains(":")) {
                String[] split = cpeer.split(":");
                String finalPeer = split[0];
                String cameraId = split[1];
                return mMediaFrameObserver.onRenderVideoFrame(videoFrame,
                        finalPeer, frameType, cameraId);
            }
            return mMediaFrameObserver.onRenderVideoFrame(videoFrame, uid, frameType);
        }
        return false;
    }

    float getRate() {

        Map<String, String> map = getMap();
        if (map == null) {
            return 0.0f;
        }
        float current_rate = 0.0f;

        long total1 = Long.parseLong(map.get("user")) + Long.parseLong(map.get("nice")) + Long.parseLong(map.get("system"))
                + Long.parseLong(map.get("idle")) + Long.parseLong(map.get("iowait")) + Long.parseLong(map.get("irq"))
                + Long.parseLong(map.get("softirq"));
        long idle1 = Long.parseLong(map.get("idle"));


        try {
            Thread.sleep(50);
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }

        Map<String, String> map2 = getMap();

        long total2 = Long.parseLong(map2.get("user")) + Long.parseLong(map2.get("nice")) + Long.parseLong(map2.get("system"))
                + Long.parseLong(map2.get("idle")) + Long.parseLong(map2.get("iowait")) + Long.parseLong(map2.get("irq"))
                + Long.parseLong(map2.get("softirq"));
        long idle2 = Long.parseLong(map2.get("idle"));


        long total = total2 - total1;

        if (total > 0) {
            current_rate = (total - (idle2 - idle1)) * 100L / total;
        }

        return current_rate;
    }

    // cpu使用百分比
    private int getProcessCpuRate() {

        StringBuilder tv = new StringBuilder();
        int rate = 0;

        try {
            String Result;
            Process p;
            p = Runtime.getRuntime().exec("top -n 1");
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    p.getInputStream()));
            while ((Result = br.readLine()) != null) {

                if (Result.trim().length() < 1) {
                    continue;
                } else {
                    String[] CPUusr = Result.split("%");
                    tv.append("USER:" + CPUusr[0] + "\n");
                    String[] CPUusage = CPUusr[0].split("User");
                    String[] SYSusage = CPUusr[1].split("System");
                    tv.append("CPU:" + CPUusage[1].trim() + " length:" + CPUusage[1].trim().length() + "\n");
                    tv.append("SYS:" + SYSusage[1].trim() + " length:" + SYSusage[1].trim().length() + "\n");


                    rate = Integer.parseInt(CPUusage[1].trim()) + Integer.parseInt(SYSusage[1].trim());

                    break;
                }
            }
        } catch (IOException ex) {
            XLog.e("JavaException " + ex.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            ex.printStackTrace();
        }
        return rate;
    }

    Map<String, String> getMap() {

        String[] cpuInfo = null;
        BufferedReader br;
        try {
            br = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/stat")));
            String load = br.readLine();
            br.close();
            cpuInfo = load.split(" ");
        } catch (IOException ex) {
            XLog.e("JavaException " + ex.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            ex.printStackTrace();
        }

        Map<String, String> map = new HashMap<>();
        if (cpuInfo == null || cpuInfo.length < 9) {
            return null;
        }
        map.put("user", cpuInfo[2]);
        map.put("nice", cpuInfo[3]);
        map.put("system", cpuInfo[4]);
        map.put("idle", cpuInfo[5]);
        map.put("iowait", cpuInfo[6]);
        map.put("irq", cpuInfo[7]);
        map.put("softirq", cpuInfo[8]);

        return map;
    }

    private String getRouteName(String defaultServerName) {
        String mWebServer = "";
        try {
            if (!TextUtils.isEmpty(defaultServerName)) {
                URL url = new URL(defaultServerName);
                mWebServer = url.getHost();
                mWebServer = mWebServer.substring(0, mWebServer.indexOf('.'));
            }
        } catch (IOException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
        return mWebServer;
    }


    void getServiceList(final TKRoomManagerObserver.OnGetServerListener listener) {
        XLog.i("getServiceList ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        String url = getHttpOrHttps() + mHost + ":" + mPort;
        Map<String, Object> params = new HashMap<>();
        params.put("serial", mRoomId);
        params.put("ipaddress", mSelfIp);

        mServices.clear();

        mNet.request(RoomNetService.class).getServiceAreaList(url, params, new NetService.Respose<ServerAreaRespose>() {
            @Override
            public void onSuccess(int reqid, String msgid, String reqParam, ServerAreaRespose loginRespose) {
                if (loginRespose.getCode() == 0) {

                    List<ServerAreaEntity> serverAreaList = loginRespose.getServerAreaList();
                    for (int i = 0; i < serverAreaList.size(); i++) {
                        ServiceInfo serviceInfo = new ServiceInfo(serverAreaList.get(i));
                        mServices.add(serviceInfo);
                    }

                    if (!TextUtils.isEmpty(mDefaultServerName)) {
                        changeDefaultServer(mDefaultServerName);
                        if (listener != null)
                            listener.onResult(mServices);
                    }
                } else {
                    XLog.i("getServiceList errormsg response" + loginRespose.toJsonStr(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (listener != null)
                        listener.onResult(null);
                }
            }

            @Override
            public void onError(int reqid, String errormsg) {
                XLog.i("getServiceList errormsg = " + errormsg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                if (listener != null)
                    listener.onResult(null);
            }
        });
    }


    void changeDefaultServer(String serverName) {
        XLog.i("changeDefaultServer serverName" + serverName, "TKRoomManagerImpl", 0);
        mDefaultServerName = serverName;
        for (int i = 0; i < mServices.size(); i++) {
            mServices.get(i).setDefault(mServices.get(i).getServiceName().equals(serverName));
        }
    }

    String getDefaultServerName() {
        return mDefaultServerName;
    }

    void switchOnlyAudioRoom(boolean isSwitch) {
        XLog.i("switchOnlyAudioRoom isSwitch" + isSwitch, "TKRoomManagerImpl", 0);
        mAudioOnlyRoomType = isSwitch ? 1 : 2;
        if (mAudioOnlyRoomType == 1) {
            pubMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<>(), true, null, null);
        } else {
            delMsg("OnlyAudioRoom", "OnlyAudioRoom", "__all", new HashMap<>());
        }


    }


    private void testSpeed(String sighost) {
        final long startTestTime = System.currentTimeMillis();
        String url = getHttpOrHttps() + sighost + ":" + (mTkUserSecureSocket ? 443 : 80) + "/speed.php/ts/" + System.currentTimeMillis() + "/data/bstaanoeduyhjmwxgosojyxsfvvruztlwttlrlrextorsmerxiohvxfukqcbmxhqikspjtdlacmnqsvxyjbjygfvjlzqxswhnfiqadyiyjomytpwtaatdufbzhngtkamhmqhcudoaxeevhgrlfvvspqdjpiqfxdixewvqhjigavrahgxbpgpbrqkvetajgtblnspfubhyoyuneeeyespqoeamvrrnkgbcjqdjvqggvfyfhylfihmnumskccinkxfiokgsxqevyycddwmbrgjbsmsmugxffflnggcyjmuqxvtxmtxixurvtuglhiahiyreocdfjmtedqicblixamyrqjghlwfhtrridrnjlbxzzqwrzmgwiiqaowjwfdgcimghrfzseqjkybvipobpgcsjyijscbfdryczwqiezaomgrymlbztucsfikvadgozfelhvfmxlcpdqznvkdrlvykjwytyknklzklumtikfsjcbchbvgianvnvxjffqckgaaq";
        mNet.create(RoomNetService.class).testSpeed(url, null, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int code, String msg, String raw, final String body) {
                final long testSpeedConsume = System.currentTimeMillis() - startTestTime;
                int la = 1;
                if (testSpeedConsume < 80) {
                    la = 1;
                } else if (testSpeedConsume < 150) {
                    la = 2;
                } else if (testSpeedConsume < 300) {
                    la = 3;
                } else if (testSpeedConsume < 500) {
                    la = 4;
                } else {
                    la = 5;
                }
                final int finalDelayLevel = la;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onNetworkQuality(finalDelayLevel, testSpeedConsume);
                        }
                    }
                });
            }

            @Override
            public void onError(int code, String msg) {
                XLog.i("testSpeed errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }


    void getPlayBackRoomJson(String url) {
        mNet.request(RoomNetService.class)
                .getPlayBackRoomJson(url, null,
                        new NetService.Respose<String>() {
                            @Override
                            public void onSuccess(int code, String msg, String raw, final String body) {
                                mCheckRoomEntity = JsonUtils.jsonToInstance(body, CheckRoomEntity.class);
                                int result = mCheckRoomEntity.getResult();
                                final RoomEntity roomEntity = mCheckRoomEntity.getRoom();
                                if (result == 0 && roomEntity != null) {
                                    mRoomEntity = roomEntity;
                                    mRoomName = mRoomEntity.getRoomName();
                                    mRoomType = mRoomEntity.getRoomType();
                                    mRoomId = mRoomEntity.getRoomId() + "_" + myself.getPeerId() + "_" + getPlaybackRoomIdRandomStr() + ":playback";

                                    String subtitleFileName = mCheckRoomEntity.getSubtitleFileName();
                                    if (subtitleFileName != null && !subtitleFileName.isEmpty()) {
                                        String accurate = mRecordFilePath + subtitleFileName;
                                        mCheckRoomEntity.setSubtitleFileName(accurate);
                                    }
                                    RemotePrinter.getInstance().setValue(mApplicationContext, myself.getPeerId(), mRoomId, mHost);

                                    if (mRoomEntity.getVideoWidth() != 0 && mRoomEntity.getVideoHeight() != 0 && mRoomEntity.getVideoFrameRate() != 0) {
                                        dealWithVideoConfig(mRoomEntity.getVideoWidth(), mRoomEntity.getVideoHeight(), mRoomEntity.getVideoFrameRate());
                                    }

                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mRoomManagerObserver == null || !(mRoomManagerObserver instanceof TKPlayBackManagerObserver))
                                                return;
                                            ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackRoomJson(result, body);

                                            if (mTkHasWhiteboard) {
                                                TKNotificationCenter.getInstance().postNotificationName(1001, result, body);
                                            }
                                        }
                                    });

                                    mHost = hostRemoveNumber(mHost);
                                    step2GetConfig(mHost, mPort, 0, new RequestCallback() {
                                        @Override
                                        public void onComplete(final int ret, Object data) {
                                            XLog.i("step2GetConfig ret=" + ret, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                            if (ret == 0 && mStatus == STATUS_GETTINGCFG) {
                                                step3Connect();
                                            } else
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        if (mRoomManagerObserver != null) {
                                                            mRoomManagerObserver.onError(ret, "getconfig");
                                                        }
                                                    }
                                                });
                                        }
                                    });
                                } else {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (mRoomManagerObserver == null || !(mRoomManagerObserver instanceof TKPlayBackManagerObserver))
                                                return;

                                            ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackRoomJson(1, "{}");

                                            if (mTkHasWhiteboard) {
                                                TKNotificationCenter.getInstance().postNotificationName(1001, 1, "{}");
                                            }
                                        }
                                    });
                                    XLog.i("getPlayBackRoomJson errorMsg = " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                }
                            }

                            @Override
                            public void onError(int code, final String msg) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        XLog.e("getPlayBackRoomJson code = " + code + " errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                                        if (mRoomManagerObserver == null || !(mRoomManagerObserver instanceof TKPlayBackManagerObserver))
                                            return;

                                        ((TKPlayBackManagerObserver) mRoomManagerObserver).onPlayBackRoomJson(1, msg);
                                        if (mTkHasWhiteboard) {
                                            TKNotificationCenter.getInstance().postNotificationName(1001, 1, msg);
                                        }
                                    }
                                });
                            }
                        });
    }

    private void onGetRoomUserCountBack(int ret, int onlineCount) {
        if (ret == 0) {
            onlineMemberCount = onlineCount;
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRoomManagerObserver != null) {
                    mRoomManagerObserver.onGetRoomUserNumBack(0, onlineMemberCount);
                }
            }
        });
    }

    void getRoomUserNumService(int[] roleArr, String nickname) {
        String url = getHttpOrHttps() + mHost + ":" + mPort;
        JSONObject bodyParams = new JSONObject();
        String params = "";
        try {
            if (mRoomEntity != null) {
                bodyParams.put("companyid", mRoomEntity.getCompanyId());
            }
            bodyParams.put("serial", mRoomId);
            bodyParams.put("search", TextUtils.isEmpty(nickname) ? "" : nickname);
            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < roleArr.length; i++) {
                jsonArray.put(roleArr[i]);
            }

            bodyParams.put("role", jsonArray);
            Iterator<String> it = bodyParams.keys();
            boolean first = true;
            while (it.hasNext()) {
                String key = it.next();
                if (first) {
                    first = false;
                } else {
                    params += "&";
                }
                params = params + key + "=" + bodyParams.get(key);
            }
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            onGetRoomUserCountBack(-1, 0);
            e.printStackTrace();
        }

        mNet.create(RoomNetService.class).getRoomUserNum(url, params, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int code, String msg, String raw, final String body) {
                JSONObject responseJson = null;
                try {
                    responseJson = new JSONObject(body);
                    int result = responseJson.optInt("result");
                    int num = 0;
                    if (result == 0) {
                        num = responseJson.optInt("num");
                    } else {
                        XLog.i("getRoomUserNum errormsg response " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                    onGetRoomUserCountBack(0, num);
                } catch (JSONException e) {
                    XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                    e.printStackTrace();
                    onGetRoomUserCountBack(0, 0);
                }
            }

            @Override
            public void onError(int code, String msg) {
                onGetRoomUserCountBack(-1, 0);
                XLog.i("getRoomUserNum errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    void getRoomUserNum(int[] roleArr, String nickname) {
        XLog.i("getRoomUserNum ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TK_ROOM_TYPE.isSmallClass(mRoomType) && !mBoolBigRoom) {
            onGetRoomUserCountBack(0, mRoomUsers != null ? mRoomUsers.size() : 0);
            return;
        }
        // within a minute of the last request, reuse the cached count
        long timeInterval = System.currentTimeMillis() - requestUserNumTime;
        if (timeInterval < 60000) {
            onGetRoomUserCountBack(0, onlineMemberCount);
            return;
        }


        if (TK_ROOM_TYPE.isIMClass(mRoomType)) {
            if (signIM != null) {
                signIM.getGroupOnlineMemberCount(new SignalConnection.OnlineMemberCountCallback() {
                    @Override
                    public void callback(int count) {
                        onGetRoomUserCountBack(0, count);
                    }
                });
            }
            return;
        }

        getRoomUserNumService(roleArr, nickname);
        requestUserNumTime = System.currentTimeMillis();
    }


    void getRoomUsers(int[] roleArr, int pos, int max, String nickname, HashMap<String, Object> orderby) {
        getRoomUsers(roleArr, pos, max, nickname, orderby, null);
    }


    void getRoomUsers(int[] roleArr, int pos, int max, String nickname, HashMap<String, Object> orderby, OnGetUserListListener listener) {
        XLog.i("getRoomUsers ", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        final String url = getHttpOrHttps() + mHost + ":" + mPort;
        JSONObject bodyParams = new JSONObject();

        if (mRoomEntity == null) return;
        String companyId = mRoomEntity.getCompanyId();

        String params = "";
        try {
            bodyParams.put("companyid", companyId);
            bodyParams.put("serial", mRoomId);     // 房间号
            bodyParams.put("start", pos);        // 起始数
            bodyParams.put("max", max);			 // 最大数
            bodyParams.put("search", TextUtils.isEmpty(nickname) ? "" : nickname);

            JSONArray jsonArray = new JSONArray();
            for (int i = 0; i < roleArr.length; i++) {
                jsonArray.put(roleArr[i]);
            }

            bodyParams.put("role", jsonArray);

            JSONArray orderbyArr = new JSONArray();
            if (orderby != null && orderby.size() > 0) {
                Iterator<String> iteratorOrderby = orderby.keySet().iterator();
                while (iteratorOrderby.hasNext()) {
                    JSONObject mItem = new JSONObject();
                    final String key = iteratorOrderby.next();
                    mItem.put(key, orderby.get(key));
                    orderbyArr.put(mItem);
                }
            } else {//传空则默认按进入时间先后排序
                JSONObject mItem = new JSONObject();
                mItem.put("ts", "asc");
                orderbyArr.put(mItem);
            }
            bodyParams.put("order", orderbyArr);

            Iterator<String> it = bodyParams.keys();

            boolean first = true;
            while (it.hasNext()) {
                String key = it.next();
                if (first) {
                    first = false;
                } else {
                    params += "&";
                }
                params = params + key + "=" + bodyParams.get(key);
            }
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }

        mNet.create(RoomNetService.class).getRoomUserList(url, params, new NetService.Respose<String>() {
            @Override
            public void onSuccess(int code, String msg, String raw, final String body) {
                if (!TextUtils.isEmpty(body)) {
                    JSONObject responseJson = null;
                    try {
                        responseJson = new JSONObject(body);
                        final int result = responseJson.optInt("result");
                        JSONArray userlist = responseJson.optJSONArray("userlist");//返回数据为json需要自己解析
                        if (userlist != null) {
                            final List<UserEntity> userList = JsonUtils.jsonToList(userlist.toString(), UserEntity[].class, new RoomUser.Deserializer(), RoomUser.class);
                            if (result == 0 && userList != null) {
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (mRoomManagerObserver != null) {
                                            ArrayList<RoomUser> resultList = new ArrayList<>();
                                            for (int i = 0; i < userList.size(); i++) {
                                                resultList.add(userList.get(i).getRoomUser());
                                            }
                                            if (listener != null) {
                                                listener.onResult(resultList, null);
                                            } else {
                                                mRoomManagerObserver.onGetRoomUsersBack(result, resultList);
                                            }
                                        }
                                    }
                                });
                            } else {
                                if (listener != null) {
                                    listener.onResult(null, null);
                                }
                                XLog.i("getRoomUsers errormsg response " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                            }
                        } else {
                            if (listener != null) {
                                listener.onResult(null, null);
                            }
                        }

                    } catch (JSONException e) {
                        XLog.i("getRoomUsers JSONException response " + body, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
                        e.printStackTrace();
                        if (listener != null) {
                            listener.onResult(null, null);
                        }
                    }
                }
            }

            @Override
            public void onError(int code, String msg) {
                if (listener != null) {
                    listener.onResult(null, null);
                }
                XLog.i("getRoomUsers errormsg = " + msg, "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        });
    }

    //获取用户列表
    Map<String, RoomUser> getUserListSync(RequestUserListParams params) {
        if (params == null) {
            return getUsers();
        }
        if (TK_ROOM_TYPE.isSmallClass(mRoomType) && !mBoolBigRoom) {
            List<Integer> roles = params.roles;
            boolean isAllRoles = (roles == null || roles.size() == 0);
            if (isAllRoles) {
                return getUsers();
            }

            Map<String, RoomUser> resultMap = new HashMap<>();
            for (Map.Entry<String, RoomUser> entry : getUsers().entrySet()) {
                RoomUser user = entry.getValue();
                if (roles.contains(user.getRole())) {
                    resultMap.put(entry.getKey(), user);
                }
            }
            return resultMap;
        }
        return null;
    }

    //获取服务器用户列表
    void getUserListAsync(RequestUserListParams params, final OnGetUserListListener listener) {

        if (TK_ROOM_TYPE.isSmallClass(mRoomType) ||
                mRoomType == 4 ||
                TK_ROOM_TYPE.isIMClass(mRoomType)) {
            List<Integer> roles = params.roles;
            int[] roleArr = new int[roles != null && params.roles.size() > 0 ? params.roles.size() : 0];
            if (params.roles != null && params.roles.size() > 0) {
                for (int i = 0; i < params.roles.size(); i++) {
                    roleArr[i] = params.roles.get(i);
                }
            }
            getRoomUsers(roleArr, params.start, params.max, params.nickNameScan, null, listener);
        }
    }


    //获取聊天记录
    void requestGetHistory() {
        XLog.i("getHistory", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        sendSignalMessage("getHistory", null, new JSONObject());
    }

    //获取分组聊天记录
    void getMsgList(HashMap<String, Object> options) {

        try {
            JSONObject jsonObject = new JSONObject();
            if (options != null && options.get("groups") != null) {
                jsonObject.put("groups", options.get("groups"));
            }
            sendSignalMessage("getMsgList", null, jsonObject);
        } catch (JSONException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
        }
    }


    private void clear() {
        XLog.i("TKRoomManagerlpml clear", "TKRoomManagerImpl", 0);
        mSelfPeerId = "";
        mTkInited = false;
        mPrinterInited = false;
        if (mMediaEngine != null) {
            setMediaStatus(MEDIASTATUS_CLOSING);
            mMediaEngine.stopLocalAudioTrack();
            mMediaEngine.stopLocalMedia();
            mMediaEngine.close(false);
        }
    }


    /**
     * 开始播放本地音频
     *
     * @param url    音频路径
     * @param isLoop 是否循环
     * @param progress   播放进度；
     * @return -1 ,当前播放失败 ； 否则为播放 id
     */
    int startPlayAudioFile(String url, boolean isLoop, final Progress progress) {
        XLog.i("startPlayAudioFile url " + url + "isLoop" + isLoop, "TKRoomManagerImpl",
                0);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.setLooping(isLoop);
            Timer timer = new Timer();
            mAudioId = mAudioId + 1;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (progress != null) {
                        progress.onProgress(mAudioId, mediaPlayer.getCurrentPosition(),
                                mediaPlayer.getDuration());
                    }
                }
            }, 0, 200);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                }
            });
            mediaPlayer.prepareAsync();
            mMediaPlayers.put(mAudioId, mediaPlayer);
            mPlayerTimers.put(mAudioId, timer);

        } catch (IOException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return -1;
        }
        return mAudioId;
    }

    /**
     * 播放本地音频
     *
     * @param assetFileDescriptor 播放的内容
     * @param isLoop              是否循环
     * @param progress     播放内容监听；
     * @return -1 ,当前播放失败 ； 否则为播放 id
     */
    int startPlayAudioFile(
            AssetFileDescriptor assetFileDescriptor,
            boolean isLoop,
            final Progress progress) {
        XLog.i("startPlayAudioFile isLoop" + isLoop,
                "TKRoomManagerImpl",
                0);
        final MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            mediaPlayer.setDataSource(assetFileDescriptor);
            mediaPlayer.setLooping(isLoop);
            Timer timer = new Timer();
            mAudioId = mAudioId + 1;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progress.onProgress(mAudioId, mediaPlayer.getCurrentPosition(),
                            mediaPlayer.getDuration());
                }
            }, 0, 200);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                }
            });
            mediaPlayer.prepareAsync();
            mMediaPlayers.put(mAudioId, mediaPlayer);
            mPlayerTimers.put(mAudioId, timer);

        } catch (IOException e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return -1;
        }
        return mAudioId;
    }

    /**
     * 播放本地音频
     *
     * @param rawId       音频资源 id
     * @param isLoop      是否循环播放
     * @param progress          播放进度回调
     * @return -1 ,当前播放失败 ； 否则为播放 id
     */
    int startPlayAudioFile(int rawId, boolean isLoop, final Progress progress) {
        XLog.i("startPlayAudioFile raw" + rawId + " isLoop" + isLoop,
                "TKRoomManagerImpl",
                0);
        final MediaPlayer mediaPlayer = MediaPlayer.create(mApplicationContext, rawId);
        try {
            mediaPlayer.setLooping(isLoop);
            Timer timer = new Timer();
            mAudioId = mAudioId + 1;
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    progress.onProgress(mAudioId, mediaPlayer.getCurrentPosition(),
                            mediaPlayer.getDuration());
                }
            }, 0, 200);
            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mp.start();

                }
            });
            mMediaPlayers.put(mAudioId, mediaPlayer);
            mPlayerTimers.put(mAudioId, timer);
        } catch (Exception e) {
            XLog.e("JavaException " + e.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return -1;
        }
        return mAudioId;
    }

    /**
     * 结束播放本地音频；
     *
     * @param audioid -1 代表所有，或者需要停止的当前播放的id
     * @return 是否播放失败
     */
    int stopPlayAudioFile(int audioid) {
        XLog.i("stopPlayAudioFile audioid" + audioid, "TKRoomManagerImpl", 0);
        try {
            if (audioid == -1) {
                Iterator<Integer> timerKeys = mPlayerTimers.keySet().iterator();
                while (timerKeys.hasNext()) {
                    Integer key = timerKeys.next();
                    mPlayerTimers.get(key).cancel();
                    timerKeys.remove();
                }

                Iterator<Integer> playerKeys = mMediaPlayers.keySet().iterator();
                while (playerKeys.hasNext()) {
                    Integer key = playerKeys.next();
                    mMediaPlayers.get(key).stop();
                    playerKeys.remove();
                }
                return 0;

            }
            if (mMediaPlayers.containsKey(audioid) && mPlayerTimers.containsKey(audioid)) {
                mPlayerTimers.get(audioid).cancel();
                mMediaPlayers.get(audioid).stop();
                mMediaPlayers.get(audioid).release();
                mPlayerTimers.remove(audioid);
                mMediaPlayers.remove(audioid);
                return 0;
            }
        } catch (NullPointerException e) {
            XLog.e("JavaException " + e.toString(),
                    "TKRoomManagerImpl",
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            e.printStackTrace();
            return -1;
        }
        return -1;
    }

    /**
     * pause 本地音频文件
     *
     * @param audioid 需要暂停的播放的id
     * @return 是否播放失败
     */
    int pauseAudioFile(int audioid) {
        XLog.i("pauseAudioFile audioid" + audioid, "TKRoomManagerImpl", 0);
        if (mMediaPlayers.containsKey(audioid) && mPlayerTimers.containsKey(audioid)) {
            if (mMediaPlayers.get(audioid).isPlaying()) {
                mMediaPlayers.get(audioid).pause();
            }
            return 0;
        }
        return -1;
    }

    /**
     * 恢复播放本地音频文件
     *
     * @param audioid 需要恢复的播放的id
     * @return 是否播放失败
     */
    int resumeAudioFile(int audioid) {
        XLog.i("resumeAudioFile audioid" + audioid, "TKRoomManagerImpl", 0);
        if (mMediaPlayers.containsKey(audioid) && mPlayerTimers.containsKey(audioid)) {
            if (!mMediaPlayers.get(audioid).isPlaying()) {
                mMediaPlayers.get(audioid).start();
            }
            return 0;
        }
        return -1;
    }

    /**
     * 设置音频文件 Volume
     *
     * @param audioid 需要设置的播放的id
     * @param volume  音量大小 大小从 0 - 100
     * @return 是否播放失败
     */
    int setAudioFileVolume(int audioid, float volume) {
        XLog.i("setAudioFileVolume audioid" + audioid + " volume " + volume,
                "TKRoomManagerImpl",
                0);
        float volumeRes = volume / 100;
        if (mMediaPlayers.containsKey(audioid) && mPlayerTimers.containsKey(audioid)) {
            if (mMediaPlayers.get(audioid).isPlaying()) {
                mMediaPlayers.get(audioid).setVolume(volumeRes, volumeRes);
            }
            return 0;
        }
        return -1;
    }

    void destroy() {
        XLog.i("TKRoomManagerlpml destroy", "TKRoomManagerImpl", 0);
        if (instance != null) {
            synchronized (TKRoomManagerImpl.class) {
                if (instance != null) {
                    instance.clear();
                    instance = null;
                }
            }
        }
    }

    private boolean getChairmanConfigure(int index) {
        if (mRoomEntity != null) {
            String chairmanConfigure = mRoomEntity.getChairmanControl();
            if (TextUtils.isEmpty(chairmanConfigure)) {
                return false;
            }
            if (chairmanConfigure.length() > index) {
                if (chairmanConfigure.charAt(index) == '1') {
                    return true;
                }
            }
        }
        return false;
    }

    private String getIp(Context context) {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface nif = en.nextElement();
                Enumeration<InetAddress> inet = nif.getInetAddresses();
                while (inet.hasMoreElements()) {
                    InetAddress ip = inet.nextElement();
                    if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                        return ip.getHostAddress().toString();
                    }
                }
            }
        } catch (SocketException ex) {
            XLog.e("JavaException " + ex.toString(), "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            ex.printStackTrace();
        }
        return null;
    }


    String[] getDeviceNames() {
        if (mMediaEngine != null) {
            return mMediaEngine.getDeviceNames();
        } else {
            return new String[0];
        }
    }

    void setSocketPath(int port) {
        if (TextUtils.isEmpty(cluster)) {
            socketPath = "/socket.io";
            return;
        }
        socketPath = "/socket.io/" + cluster + "/" + port;
    }


    void switchCameraByName(String deviceName) {
        if (mMediaEngine != null) {
            mMediaEngine.switchCameraByName(deviceName);
        }
    }

    public boolean isCameraZoomSupported() {
        if (mMediaEngine != null) {
            return mMediaEngine.isCameraZoomSupported();
        }
        XLog.e("isCameraZoomSupported  mMediaEngine == null", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        return false;
    }

    public float getCameraMaxZoomFactor() {
        if (mMediaEngine != null) {
            return mMediaEngine.getCameraMaxZoomFactor();
        }
        XLog.e("getCameraMaxZoomFactor  mMediaEngine == null", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        return -1;
    }

    public boolean setCameraZoomFactor(float factor) {
        if (mMediaEngine != null) {
            return mMediaEngine.setCameraZoomFactor(factor);
        }
        XLog.e("setCameraZoomFactor  mMediaEngine == null", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        return false;
    }

    int startShareScreen(Intent intent) {
        XLog.i("TheUpStreamState [Publish] ScreenStream", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (mPublishStream.containsKey(myself.getPeerId() + ":screen")) {
            return 6;
        }
        publishStream(myself.getPeerId() + ":screen", "screen");
        mScreenIntent = intent;
        changeUserProperty(myself.getPeerId(), "__all", "tk_screenstate", 1);
        return 0;
    }

    int stopShareScreen() {
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        if (getStreamByType(mCompletedStream, "screen") == null) {
            return 6;
        } else {
            XLog.i("TheUpStreamState [Unpublish] ScreenStream", "TKRoomManagerImpl", Thread.currentThread().getStackTrace()[2].getLineNumber());
            unpublishStream(myself.getPeerId() + ":screen", "screen");
            changeUserProperty(myself.getPeerId(), "__all", "tk_screenstate", 0);
            mScreenIntent = null;
            return 0;
        }
    }

    private void ackPublishScreen(final Object[] params) {
        int errorCode = (int) params[0];
        XLog.i(
                "publishScreen_Ack errorCode = " + errorCode,
                "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (errorCode != 0) {
            XLog.i(
                    (String) params[1],
                    "TKRoomManagerImpl",
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            if (errorCode != 2 && mPublishCount > mTkMaxReconnectCount && mTkMaxReconnectCount != -1) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mRoomManagerObserver != null) {
                            mRoomManagerObserver.onError(
                                    33, "Room video has reached the upper limit.");
                        }
                    }
                });
            }
            return;
        }
        long streamid = (long) params[1];
        mPublishStreamConnectionToStreamId.put(myself.getPeerId() + ":screen", streamid + "");

        if (mMediaEngine != null && TextUtils.isEmpty(mRecordFilePath)) {
            mMediaEngine.startScreenMedia(mScreenIntent);
        }
        if (!TextUtils.isEmpty(myself.getPeerId()) && mMediaEngine != null) {
            mMediaEngine.generateOffer(myself.getPeerId() + ":screen", false, true, true);
            getPlayStateMap(myself.getPeerId() + ":screen",
                    PlayType.SCREEN).setPublishScreen(true);
        }
    }

    private void ackUnPublishScreen(Object[] objects) {
        int reason = (int) objects[0];
        XLog.i(
                "unPublishScreen_Ack errorCode = " + reason,
                "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        deletePlayStateMap(myself.getPeerId() + ":screen");
        if (reason != 0) {
            XLog.i(
                    (String) (objects[1]),
                    "TKRoomManagerImpl",
                    Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }

        if (objects[1] instanceof Boolean && (boolean) (objects[1])) {
            if (mMediaEngine != null) {
                mMediaEngine.stopScreenMedia();
            }
        }
    }

    int startAudioRecording(
            String recordFilePath, boolean enableRecordMic, boolean enableRecordOthers) {
        XLog.i("startAudioRecording filePath = " + recordFilePath, "TKRoomManagerImpl", 0);
        if (TextUtils.isEmpty(recordFilePath)) {
            return 3;
        }
        if (mMediaEngine != null) {
            mMediaEngine.mp3RecorderStartRecord(recordFilePath, enableRecordMic, enableRecordOthers);
            return 0;
        }
        return 2;
    }

    int stopAudioRecording() {
        XLog.i("stopAudioRecording ", "TKRoomManagerImpl", 0);
        if (mMediaEngine != null) {
            mMediaEngine.mp3RecorderStopRecord();
            return 0;
        }
        return 2;
    }

    int pauseAudioRecording(boolean pause) {
        XLog.i("pauseAudioRecording ", "TKRoomManagerImpl", 0);
        if (mMediaEngine != null) {
            mMediaEngine.mp3RecorderPause(pause);
            return 0;
        }
        return 2;
    }

    int enableDualStream(boolean enable) {
        XLog.i("enableDualStream  enable " + enable, "TKRoomManagerImpl", 0);
        if (mEnableDual == enable) {
            return 3;
        }
        mEnableDual = enable;
        // 房间分辨率低于 921600 像素时不开启双流
        if (mRoomVideoW * mRoomVideoH < 3840 * 240 && enable) {
            return 2;
        }

        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }

        if (enable) {
            if (myself.getPublishState() > 0) {
                publishStream(myself.getPeerId() + ":tksmall", "video");
            }
        } else {
            unpublishStream(myself.getPeerId() + ":tksmall", "video");
        }
        return 0;
    }

    int setSmallStreamParameter(VideoProfile videoProfile) {
        XLog.i(
                "setSmallVideoProfile = " + videoProfile.toString(),
                "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (mStatus != STATUS_ALLREADY) {
            return 2;
        }
        mSmallResultW = videoProfile.getWidth();
        mSmallResultH = videoProfile.getHeight();
        if (videoProfile.getWidth() * videoProfile.getHeight() >= 320 * 240) {
            mSmallResultW = 320;
            mSmallResultH = 240;
        }
        int fps = videoProfile.getMaxfps() < 10 ? 10 : videoProfile.getMaxfps() > mRoomVideoFps ? mRoomVideoFps : videoProfile.getMaxfps();
        mSmallResultFps = fps;
        if (mMediaEngine != null) {
            mMediaEngine.setSmallVideoProfile(mSmallResultW, mSmallResultH, mSmallResultFps);
        }
        return 0;
    }

    int setRemoteDefaultVideoStreamType(TK_VIDEO_STREAM_TYPE type) {
        XLog.i("setRemoteDefaultVideoStreamType  streamType " + type, "TKRoomManagerImpl", 0);
        if (type == mRemoteDefaultVideoStreamType) {
            return 3;
        }
        mRemoteDefaultVideoStreamType = type;
        return 0;
    }

    int setRemoteVideoStreamType(
            TK_VIDEO_STREAM_TYPE streamType, String peerId, String deviceId) {
        return setRemoteVideoStreamTypeI(streamType, peerId, deviceId, true);
    }

    private int setRemoteVideoStreamTypeI(
            TK_VIDEO_STREAM_TYPE streamType, String peerId, String deviceId, boolean isSet) {
        XLog.i(
                "setRemoteVideoStreamType_i streamType = "
                        + streamType
                        + "peerId= "
                        + peerId
                        + " ,deviceId"
                        + deviceId
                        + "isSaveState"
                        + isSet,
                "TKRoomManagerImpl",
                Thread.currentThread().getStackTrace()[2].getLineNumber());
        if (TextUtils.isEmpty(peerId)) {
            return 3;
        }

        RoomUser user = getUser(peerId);

        String _prepublishid = TextUtils.isEmpty(deviceId) ? peerId : peerId + ":" + deviceId;

        // _prepublishid 为当前渲染的流，_publishid 为要切换到的流
        String _publishid;
        if (streamType == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL) {
            _publishid = _prepublishid + ":tksmall";
        } else {
            _publishid = _prepublishid.replace(":tksmall", "");
            _prepublishid = _prepublishid + ":tksmall";
        }

        if ((user.isSmall(TextUtils.isEmpty(deviceId) ? peerId : peerId + ":" + deviceId)
                && streamType == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_SMALL)
                || (!user.isSmall(TextUtils.isEmpty(deviceId) ? peerId : peerId + ":" + deviceId)
                && streamType == TK_VIDEO_STREAM_TYPE.TK_VIDEO_STREAM_BIG)) {
            return 2;
        }
        if (isSet) {
            user.putState(
                    TextUtils.isEmpty(deviceId) ? peerId : peerId + ":" + deviceId,
                    _publishid.endsWith(":tksmall"),
                    false,
                    false);
        }
        if (mCompletedStream.containsKey(_prepublishid) && mCompletedStream.containsKey(_publishid)
                && user.hasState(TextUtils.isEmpty(deviceId) ? peerId : peerId + ":" + deviceId)) {
            user.setStreamType(streamType);

            StreamInfo _publishIds = mCompletedStream.get(_publishid);
            StreamInfo _prepublishids = mCompletedStream.get(_prepublishid);

            muteStream(_publishIds, _prepublishids.isEnableMuteVideo(), _prepublishids.isEnableMuteAudio());
            if (_prepublishids.isEnableMuteVideo()) {
                muteStream(_prepublishids, true, true);
            }
            if (mMediaEngine != null) {
                mMediaEngine.switchRender(_prepublishid, _publishid);
            }
            if (isSet) {
                user.putState(
                        !TextUtils.isEmpty(deviceId) ? (peerId + ":" + deviceId) : peerId,
                        _publishid.endsWith(":tksmall"),
                        _publishIds.isEnableMuteVideo(),
                        _publishIds.isEnableMuteAudio());
            }
        } else {
            return 43;
        }
        return 0;
    }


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
        int area = width * height;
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
