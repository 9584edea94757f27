package com.velmeren.room;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.LogInfo;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TK_ROOM_TYPE;
import com.velmeren.room.entity.TkRoomParams;
import com.velmeren.room.entity.VideoProfile;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.utils.JsonUtils;
import com.velmeren.utils.VPNCheck;
import java.io.File;
import java.net.NetworkInterface;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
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

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private Context mApplicationContext;
    private TKRoomManagerObserver mRoomManagerObserver;

    private boolean isRoomPlayBack;
    private String mHost;
    private int mPort;
    private RoomEntity mRoomEntity;
    private Map<String, SignalConnection> mSignalMap;
    private String playbackRandomStr;
    private SignalConnection signalNormal;
    private final List<RoomConfig.CourseAddress> mServerList;
    private final Object mApplicationHandlerLock;
    private Handler mApplicationHandler;
    private TKMediaEngine mMediaEngine;
    private RoomUser myself;
    private String mConfigRoomUri;
    private int mConnectTime;
    private int mRoomVideoW;
    private int mRoomVideoH;
    private int mResultW;
    private int mResultH;
    private int mResultFps;
    private int mRoomVideoFps;
    private int mRoomVideoMaxBps;
    private String mRecordFilePath;
    private volatile int mStatus;
    private final Map<String, StreamInfo> mCompletedStream;
    private int mRoomReconnectCount;
    private boolean mTkUserSecureSocket;
    private boolean mTkDisableAgc;
    private String mTkHost;
    private int mTkPort;
    private int mTkRoomType;
    private boolean mTkHasWhiteboard;
    private boolean isConnectVelmeRen;
    boolean isRoomDisconnected;
    boolean isRoomConnectionError;
    boolean isSwitchService;
    boolean isSwitchCountry;

    // 单次会话的配置
    private String mTestIp;
    private int mTestPort;

    private volatile String mRoomId;

    private int mRoomType;

    private boolean mBoolMuteAllStream;          //禁言

    private int mOldPublishWidth;
    private int mOldPublishFps;

    private boolean isGetRoomFile;    //是否获取白板数据
    private String mRoutename;   //多线路的线路名
    private int tkVersion;   //多线路新老版本

    private String mSelfPeerId;

    private boolean signIMJoinroomAck;
    private boolean signNormalJoinroomAck;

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
            setStatus(8);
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

    static String VERSION_2 = TKRoomManager.VERSION;
    static String SDKVERSION = TKRoomManager.SDKVERSION;


    // 配置信息
    private boolean disableAutoLeaveRoom;
    private boolean tkMaintainResolution;
    private boolean mEnableAutoSubscribeAv;
    private TKAppScene mAppScene;
    private String mLocalAppId;
    private int mTkVideoCodec;
    private boolean mTkAutoCloseCamera;
    private boolean mTkAudioStereo;
    private boolean mTkCheckroomInterrupt;
    private String mTkUiVersion;
    private int mTkUiUniformVersion;
    private String mTkCompanyDomain;
    private boolean mTkInited;
    private boolean disableBluetoothRequest;    //不主动申请蓝牙权限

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
        if (mStatus != 6) {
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
        if (mStatus != 6) {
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

    private TKMediaFrameObserver mMediaFrameObserver;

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

}
