package com.velmeren.room;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import com.velmeren.base.net.Net;
import com.velmeren.base.net.NetService;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.net.RoomNetService;
import com.velmeren.signaling.RoomListener;
import com.velmeren.signaling.SignalConnection;
import com.velmeren.utils.StringUtils;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import thirdpatry.elvishew.xlog.XLog;
import thirdpatry.elvishew.xlog.printer.RemotePrinter;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener, TKNotificationCenter.NotificationCenterDelegate {

    private volatile String mRoomId;                    // 房间ID
    private volatile int mStatus;                       // 进入房间状态
    private int mRoomType;
    private String mRoomName;
    private int mVideoCodecType;                        // 视频编码类型
    private String mHost;
    private int mPort;                                  // 端口号
    private int mCheckRoomDelay;                        // 延时进入房间
    private Runnable mCheckRoomRunnable;
    private final Object mHostLock;
    private final Handler mCheckRoomHandler;
    private int mTkMaxReconnectCount;
    private boolean mTkUserSecureSocket;
    private boolean mTkHasWhiteboard;
    private String mRecordFilePath;
    private String mSelfIp;
    private String mSelfPeerId;
    private long mServerTime;
    private long mRequestLocalTime;
    private long mReceiveLocalTime;
    private int mAudioBitrate;
    private String mClassDocServerAddr;
    private String mClassDocServerAddrBackup;

    private TKMediaEngine mMediaEngine;
    private Map<String, Object> extraParams;
    private TKRoomManagerObserver mRoomManagerObserver;
    private RoomUser myself;
    private RoomEntity mRoomEntity;
    private CheckRoomEntity mCheckRoomEntity;
    private Map<String, SignalConnection> mSignalMap;
    private Context mApplicationContext;
    private final Net mNet;                             // 网络request


    interface RequestCallback<T> {
        void onComplete(int code, T data);
    }

    private void step1Checkroom(final String host, final int port, final RoomParams roomParams, final RequestCallback onComplete) {
        setStatus(1);// 第一步checkroom时把状态改为1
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
                    if (mStatus == 7 || mStatus == 8){
                        // 状态为7或8时不再继续进入房间
                        mStatus = 0;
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
                mStatus = 0;
                if (mStatus == 7 || mStatus == 8) return;// 根据状态判断是否继续checkroom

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
    private int sampleRate, stereo, bitrate;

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

    private boolean mPrinterInited;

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
}
