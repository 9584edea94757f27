package com.velmeren.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.text.TextUtils;
import com.velmeren.media.TKMediaEngine;
import com.velmeren.room.entity.PlayType;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.StreamInfo;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.room.entity.VideoProfile;
import com.velmeren.signaling.RoomListener;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import thirdpatry.elvishew.xlog.XLog;

public class TKRoomManagerImpl implements TKMediaEngine.Observer, RoomListener,
        TKNotificationCenter.NotificationCenterDelegate {
    private volatile static TKRoomManagerImpl instance;
    private TKRoomManagerObserver mRoomManagerObserver;
    private String cluster;
    private String socketPath;
    private Context mApplicationContext;
    private volatile int mStatus;
    private int mRoomVideoW;
    private int mRoomVideoH;
    private int mRoomVideoFps;
    private int mSmallResultW;
    private int mSmallResultH;
    private int mSmallResultFps;
    private TKMediaEngine mMediaEngine;
    private boolean mEnableDual;
    private RoomEntity mRoomEntity;
    private RoomUser myself;
    private String mRecordFilePath;
    private int mTkMaxReconnectCount;
    private int mPublishCount;
    private TK_VIDEO_STREAM_TYPE mRemoteDefaultVideoStreamType;
    private Intent mScreenIntent;
    private int mAudioId;
    private final Map<String, String> mPublishStream;
    private final Map<String, String> mPublishStreamConnectionToStreamId;
    private final Map<String, StreamInfo> mCompletedStream;
    private final HashMap<Integer, MediaPlayer> mMediaPlayers;
    private final HashMap<Integer, Timer> mPlayerTimers;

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
        if (mStatus != 6) {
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
        if (mStatus != 6) {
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

        if (mStatus != 6) {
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
        if (mStatus != 6) {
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


}
