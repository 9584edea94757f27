package com.velmeren.room;

import android.content.Context;
import android.location.Address;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.PlayState;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.PlayingInfo;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.utils.JsonUtils;
import com.velmeren.utils.OkHttpUtils;
import com.velmeren.utils.RoomMediaUtils;
import com.velmeren.utils.StringUtils;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;
import org.tkwebrtc.VideoSink;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl
        implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {


    private final AtomicInteger mGetPlatFormCount;

    private Context mApplicationContext;
    private int mPort;
    private String mHost;
    private Handler mApplicationHandler;

    private List<Address> mAddressList;
    private final List<RoomConfig.CourseAddress> courserList;
    private TKRoomManagerObserver mRoomManagerObserver;

    private Map<String, SignalConnection> mSignalMap;
    private final Map<String, RoomUser> mRoomUsers;
    private final Map<String, PlayingInfo> playingMap;
    private volatile int mStatus;

    private String mSelfPeerId;
    private volatile String mRoomId;
    private String mRoomName;
    private RoomUser myself;
    private RoomParams mRoomParams;
    private String mRoomUri;
    private String mConfigRoomUri;
    private String mRoutename;
    private int mConnectTime;
    private RoomEntity mRoomEntity;
    private CheckRoomEntity mCheckRoomEntity;
    private int mRoomType;
    private TKMediaEngine mMediaEngine;

    private int mCheckRoomDelay;
    private final Handler mCheckRoomHandler;
    private Runnable mCheckRoomRunnable;

    private int mGetConfigDelay;
    private final Handler mGetConfigHandler;
    private Runnable mGetConfigRunnable;


    private boolean mJoinedLive;

    private boolean mBoolBigRoom;

    private TK_VIDEO_STREAM_TYPE mRemoteDefaultVideoStreamType;

    private String mRecordFilePath; //获取租户录像回放地址
    private String mRecordTitle;// 获取租户录像回放窗口的名字
    private final Map<String, String> mPublishStream;
    private final Map<String, StreamInfo> mCompletedStream;
    private final Map<String, StreamInfo> mStreamIdToConnectionId;

    private String getPlatFormHost;
    private int getPlatFormPort;
    private String getPlatFormSerial;

    /**
     * 回放逻辑map
     */
    private Map<String, PlayState> playStateMap;

    private TKDeviceManager tkDeviceManager;

    MicRecordingMonitor micMonitor;

    private boolean mTkInited;
    private String mPlatform;

    private final Object mHostLock;

    private final Net mNet;

    private volatile String cacheChangeUserPropertyPublishStateToId;
    boolean isOuterLeaveRoom;
    /**
     * 本地是否请求并且收到踢下线
     */
    private volatile boolean isLeaveRoom;
    private boolean isRoomPlayBack;
    private String playbackRandomStr;

    interface RequestCallback<T extends Object> {
        void onComplete(int error, T object);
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

        if (mStatus != 0) {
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
        if (mCurrentStatus != 8 && mCurrentStatus != 0) {
            setStatus(7);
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

        if (mCurrentStatus != 8 && mCurrentStatus != 0) {
            if ((mSignalMap == null || mSignalMap.size() == 0)) {
                setStatus(8);
            } else {
                disConnect();
            }
        } else {
            onLeaveRoom();
        }

        if (force) {//force为true的情况下，立刻把mStatus置为8
            mStatus = 8;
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

}
