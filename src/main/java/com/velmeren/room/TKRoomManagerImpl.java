package com.velmeren.room;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Handler;
import com.velmeren.base.net.Net;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.PlayState;
import com.velmeren.room.entity.PlayingInfo;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.SERVER_RECORD_STATE;
import com.velmeren.room.entity.ServiceInfo;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TKWBStatsReport;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

  static class InterfaceTimeoutRunnable implements Runnable{

    interface Callback{
      void onFinish();
    }

    private Callback callback;

    InterfaceTimeoutRunnable(Callback callback){
      this.callback = callback;
    }
    @Override
    public void run() {
      XLog.i("InterfaceTimeoutRunnable onFinish","InterfaceTimeoutRunnable", 0);
      callback.onFinish();
    }
  }

  /**-----------------------常量----------------------------*/
  private static final String KEY_SIGNALCONNECTION_NORMAL = "key_signalConnection_normal";
  private static final String KEY_SIGNALCONNECTION_IM = "key_signalConnection_im";
  private final int ERR_OK;
  private final int ERR_INTERNAL_EXCEPTION;
  private final int ERR_NOT_INITIALIZED;
  private final int ERR_INVALID_STATUS;
  private final int ERR_BAD_PARAMETERS;
  private final int ERR_HTTP_REQUEST_FAILED;
  private final int ERR_USER_NOT_PUBLISHING;
  private final int ERR_USER_NOT_PLAYING;
  private final int ERR_CHECKTOKEN_FAILED;
  private final int ERR_CAMERA_LOST;
  private final int ERR_PUBLISH_FAILED;
  private final int ERR_PUBLISH_TIMEOUT;
  private final int ERR_PUBLISH_ROOMMAXVIDEOLIMITED;
  private final int ERR_PUBLISH_MAX_RECONNECT_COUNT;
  private final int ERR_SUBSCRIBE_FAILED;
  private final int ERR_SUBSCRIBE_STREAM_NOTFOUND;

  private final int ERR_CHAT_TEXT_TOO_LONG;
  private final int ERR_CHAT_SPEED_TOO_FAST;
  private final int ERR_JOINROOM_WRONG_PARAM;
  private final int ERR_JOINROOM_STUDENT_LIMIT_EXCEED;
  private final int ERR_TEACHER_ALREADY_EXISTS;
  private final int ERR_API_LEVEL_NOT_ALLOW;
  private final int ERR_JOINROOM_FAILED;
  private final int ERR_SOCKET_DISCONNECTING;
  private final int INFO_SDK_CHANGE_PUBLISH_STATE;
  private final int INFO_PUBLISH_SECUESS;
  private final int INFO_SUBSCRIBE_SECUESS;
  private final int INFO_ENTER_ROOM_FINISH;
  private final int INFO_JOIN_GROUP_FINISH;

  //分房 不允许重复join房间
  private final int ERR_JOIN_DUAL;

  // 1080p下fps上限
  private final int MAX_FPS_FOR_1080;

  static String VERSION_2 = TKRoomManager.VERSION;
  static String SDKVERSION = TKRoomManager.SDKVERSION;
  static int version = TKRoomManager.version;

  private final String TAG;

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
  private final ConcurrentHashMap<String, InterfaceTimeoutRunnable> mInterfaceTimeoutRunnableMap;
  private final int TIMEOUT;
  boolean isOuterLeaveRoom;
  private volatile boolean isLeaveRoom;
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
  boolean audioDeviceOccupancy;
  //接驳
  boolean isSwitchService;
  boolean isSwitchCountry;

  private final String printLogMsg;
  Map<String, Integer> printVideoFrame;
  private long requestUserNumTime;
  private final Net mNet;

  private static volatile TKRoomManagerImpl instance;

  private final Object mApplicationHandlerLock;
  private Handler mApplicationHandler;

  private Context mApplicationContext;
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
  private TKMediaEngine mMediaEngine;
  private TKMediaFrameObserver mMediaFrameObserver;
  private TKDeviceManager tkDeviceManager;
  MicRecordingMonitor micMonitor;

  private int publishState;

  private TKRoomManagerObserver mRoomManagerObserver;

  // -------------------Room Params---------------------------
  private String mRoomUri, mConfigRoomUri;
  private RoomParams mRoomParams;
  private CheckRoomEntity mCheckRoomEntity;
  private String cluster;

  private final Object mHostLock;
  private String mHost;
  private int mPort;
  private int mConnectTime;

  private volatile String mRoomId;
  private int mRoomType;
  private String mClassDocServerAddr;
  private String mClassDocServerAddrBackup;
  private final List<String> mDocServerAddrBackupList;
  private final List<RoomConfig.CourseAddress> mServerList;
  private final List<String> mCourseAddressIpList;
  private final Map<String, String> mServerListMap;
  private volatile String mRoomIp;
  private String mRoomName;

  private boolean mJoinedLive;

  private RoomUser myself;

  private int onlineMemberCount;

  // Video Params
  private final int[][] VIDEO_DEFINES;

  private int bitrate;
  private int sampleRate;
  private int stereo;
  private int mRoomVideoW;
  private int mRoomVideoH;
  private int mResultW;
  private int mResultH;
  private int mResultFps;

  private int mSmallResultW;
  private int mSmallResultH;
  private int mSmallResultFps;

  private int mRoomVideoFps;
  private int mRoomVideoMaxBps;
  private int mRoomScreenMaxBps;

  private int mCheckRoomDelay, mGetConfigDelay;

  private Runnable mCheckRoomRunnable, mGetConfigRunnable;
  private int mScreenWidth, mScreenHeight;

  private int mOldPublishWidth, mOldPublishHeight, mOldPublishFps;

  private int mVideoCodecType;

  private String mRecordFilePath, mRecordTitle;
  private boolean isRoomPlayBack;

  private String mPlatform;
  private volatile boolean mMsgCacheFlag;
  private List<String> mMsgCache;

  private String mTestIp;
  private int mTestPort;

  private List<Address> mAddressList;
  private String mCountryCode;
  private int mAudioId;
  private int mAudioBitrate;
  private AppRtcAudioManager mAudioManager;

  private final Map<String, RoomUser> mRoomUsers;
  private RoomEntity mRoomEntity;
  private volatile int mStatus;
  private volatile int mMediaStatus;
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
  private long mLastAttemptTime;
  private final Map<String, String> mPublishStream;
  private final Map<String, String> mPublishStreamConnectionToStreamId;
  private final Map<String, StreamInfo> mCompletedStream;
  private final Map<String, Boolean> mAudioMuteState;
  private final Map<String, Boolean> mVideoMuteState;
  private final Map<String, StreamInfo> mStreamIdToConnectionId;
  private final Map<String, StreamInfo> mNotSubscribedStream;

  private final Map<String, PlayingInfo> playingMap;
  private Map<String, PlayState> playStateMap;

  //网络监控
  private ConnectivityManager.NetworkCallback networkCallback;

  private boolean mBoolMuteAllStream;

  // 无上层应用失败重连标志
  private int mPublishCount;
  private int mRoomReconnectCount;

  private Intent mScreenIntent;

  private Map<String, Object> extraParams;
  private TKAppScene mAppScene;

  private final List<ServiceInfo> mServices;
  private String mDefaultServerName;
  private String mSwitchServerName;

  private String mSelfIp;
  private String mCountry;
  private String mRegion;
  private String mCity;
  private String mIsp;
  private String mPerators;
  private boolean mBoolNeedReconnect;
  private boolean mBoolInBackGround;
  //setEnableDual
  private boolean mEnableDual;
  private String mDeviceType;
  private int mAudioOnlyRoomType;
  private boolean mEnableAutoSubscribeAv;
  private boolean tkMaintainResolution;
  private String mLocalAppId;
  private String socketPath;

  private boolean mBoolBigRoom;

  private long mServerTime; //服务器时间
  private long mRequestLocalTime; //请求checkroom的本地时间
  private long mReceiveLocalTime; //收到checkroom的本地时间
  private long mDifferenceTime; //收到checkroom算出服务器时间和本地时间的差值
  private long mRequestTakeTime;
  private Map<String, Object> mAttributes; //协议中的attributes数据

  //发送速度过慢的相关参数
  private final int mSendNetTime;
  private final int mSendEmitTime;

  private final int mSendFrameBadCount;

  private final AtomicInteger mGetFileListCount;

  private final AtomicInteger mGetPlatFormCount;

  private final int MAX_RETRY_COUNT;

  private boolean disableAutoLeaveRoom;

  private boolean disableBluetoothRequest;

  private boolean disableLocationRequest;

  private final HashSet<String> mAudioPlaySet;

  private final String mTestSpeedData;

  private boolean mFirstConfig;
  private final Handler mCheckRoomHandler;
  private final Handler mGetConfigHandler;
  //标识小白板库版本
  private int tkVersion;

  //标识是否获取过课件列表
  private boolean isGetRoomFile;
  private boolean isUsedCamera;

  private int mPublishTime;
  private int mScreenPublishTime;
  private int mSmallPublishTime;
  private String mRoutename;

  private long mSendMessageTs; //发送消息的时间戳(毫秒)

  private int mTkMaxReconnectCount;
  private boolean mTkUserSecureSocket;
  private boolean mTkDisableAgc;
  private String mTkHost;
  private int mTkPort;
  private int mTkRoomType;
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

  private TK_VIDEO_STREAM_TYPE mRemoteDefaultVideoStreamType;

  private String mSelfPeerId;

  private final HashMap<Integer, MediaPlayer> mMediaPlayers;
  private final HashMap<Integer, Timer> mPlayerTimers;

  int counter;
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
}
