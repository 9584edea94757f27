package com.velmeren.media;

import android.content.Context;
import android.content.Intent;

import com.velmeren.media.entity.IceState;
import com.velmeren.media.entity.RtcStats;
import com.velmeren.media.entity.TKAudioFrame;
import com.velmeren.media.entity.TKIceCandidate;
import com.velmeren.media.entity.TK_AUDIO_STATE;
import com.velmeren.media.entity.TK_VIDEO_CODEC;
import com.velmeren.media.entity.TK_VIDEO_STATE;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TKBaseStatsReport;
import com.velmeren.room.entity.TKVideoMirrorMode;
import com.velmeren.utils.LooperExecutor;
import com.velmeren.utils.RoomMediaUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.tkwebrtc.EglBase;
import org.tkwebrtc.PeerConnectionFactory;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SessionDescription;
import org.tkwebrtc.SurfaceViewRenderer;
import org.tkwebrtc.VideoFrame;

import thirdpatry.elvishew.xlog.XLog;

/**
 * 媒体引擎：本地采集（MediaResourceManager）、媒体连接（PeerConnectionResourceManager）、渲染视图的绑定。
 * 所有媒体资源在引擎自己的线程上创建与释放，结果通过 Observer 回调。
 * SDP 与 ICE 由 WebRTC 的连接产生；本构建的 WebRTC 是无媒体的替身，offer 里没有媒体，不产生候选地址和帧。
 */
public class TKMediaEngine implements FrameCallback {
    private static final String TAG = "TKMediaEngine";

    /**
     * 是否关闭媒体加密（由房间配置决定）
     */
    public static boolean disableEncryption = true;
    private static int sAudioSource = -100;

    public interface Observer {
        void cameraLost(String errMsg);

        void cameraError(int errorCode, String errorMsg);

        void cameraWarning(int warningCode, String warningMsg);

        void onPlayOutAudioLowVolume(int currentLevel);

        void onStartLocalCamera();

        void onRecordError(int errorCode, String errorMsg);

        void onRecordWarning(int errorCode, String errorMsg);

        void onCapturerStarted();

        void onCapturerStopped();

        boolean onCaptureVideoFrame(VideoFrame videoFrame);

        void onLocalAudioVolume(int volume);

        void onMediaError(int code, String errMsg);

        void onInitialize();

        void onInitMediaEngineError();

        void onClose();

        void onLocalSdpOfferGenerated(String sessionDescription, String connectionId);

        void onLocalSdpAnswerGenerated(String sessionDescription, String connectionId);

        void onIceCandidate(TKIceCandidate iceCandidate, String connectionId);

        void onIceStatusChanged(IceState iceConnectionState, String connectionId);

        void onPeerConnectionError(String msg);

        void onAudioVolume(String connectionId, int volume);

        void onUdpConnectionChange(HashMap<String, Object> outData);

        void onComplete(ArrayList<TKBaseStatsReport> reports, String connectionId, HashMap<String, Object> outData);

        void onSendNetState(RtcStats rtcStats);

        void onVideoDeviceStateChanged(String cameraName, int state);

        void onVideoStateChange(String connectionId, TK_VIDEO_STATE state);

        void onAudioStateChange(String connectionId, TK_AUDIO_STATE state);

        void onFirstAudioFrame(String connectionId);

        boolean onRenderAudioFrame(TKAudioFrame audioFrame, String uid, int samplingRate);

        boolean onCaptureAudioFrame(TKAudioFrame audioFrame, String uid, int samplingRate);

        void onFirstVideoFrame(String peerId, int mediaType, int width, int height);

        boolean onRenderVideoFrame(VideoFrame videoFrame, String uid, int frameType);
    }

    /**
     * 连接与采集参数
     */
    public static class NBMPeerConnectionParameters {
        public boolean videoCallEnabled;
        public boolean loopback;
        public boolean noAudioProcessing;
        public int videoWidth;
        public int videoHeight;
        public int videoFps;
        public String videoCodec;
        public String audioCodec;
    }

    /**
     * 建立连接用的信令参数（ICE 服务器由房间服务器下发，这里为空）
     */
    public static class SignalingParameters {
    }

    private final Context context;
    private final Observer observer;
    private final NBMPeerConnectionParameters peerConnectionParameters = new NBMPeerConnectionParameters();
    private final boolean maintainResolution;
    private final LooperExecutor executor = new LooperExecutor();
    private final Map<String, Object> renderers = new ConcurrentHashMap<>();
    private final Set<String> connectionIds = Collections.newSetFromMap(new ConcurrentHashMap<String, Boolean>());
    private EglBase rootEglBase;
    private MediaResourceManager mediaResourceManager;
    private PeerConnectionResourceManager peerConnectionResourceManager;
    private String localId;
    private boolean isRoomPlayBack;
    private boolean insertAudioFrame;
    private boolean playOutMute;
    private boolean localSmallMediaStarted;
    private volatile boolean firstVideo = true;
    private volatile boolean firstAudio = true;
    private TKVideoMirrorMode mirrorMode = TKVideoMirrorMode.TKVideoMirrorModeAuto;

    public TKMediaEngine(TKMediaConfiguration configuration, Context context, Observer observer, int videoCodec, boolean disableAgc) {
        this.context = context;
        this.observer = observer;
        this.maintainResolution = configuration.isMaintainResolution();
        XLog.i("TKMediaEngine videoCodec=" + videoCodec + " disableAgc=" + disableAgc, TAG, 0);
        peerConnectionParameters.videoCallEnabled = true;
        peerConnectionParameters.loopback = false;
        peerConnectionParameters.noAudioProcessing = false;
        TKMediaConfiguration.NBMVideoFormat format = configuration.getReceiverVideoFormat();
        peerConnectionParameters.videoWidth = format.width;
        peerConnectionParameters.videoHeight = format.height;
        peerConnectionParameters.videoFps = (int) format.frameRate;
        switch (videoCodec) {
            case TK_VIDEO_CODEC.VP8:
                peerConnectionParameters.videoCodec = TKMediaConfiguration.NBMVideoCodec.VP8.toString();
                break;
            case TK_VIDEO_CODEC.VP9:
                peerConnectionParameters.videoCodec = TKMediaConfiguration.NBMVideoCodec.VP9.toString();
                break;
            case TK_VIDEO_CODEC.H264:
                peerConnectionParameters.videoCodec = TKMediaConfiguration.NBMVideoCodec.H264.toString();
                break;
            default:
                peerConnectionParameters.videoCodec = configuration.getVideoCodec().toString();
        }
        peerConnectionParameters.audioCodec = configuration.getAudioCodec().toString();
    }

    public static void setAudioSource(int audioSource) {
        sAudioSource = audioSource;
    }

    /**
     * 在引擎线程上创建连接工厂与媒体资源，完成后回调 onInitialize（失败回调 onInitMediaEngineError）
     */
    public void initialize() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    rootEglBase = EglBase.create();
                    PeerConnectionFactory factory = new PeerConnectionFactory();
                    mediaResourceManager = new MediaResourceManager(peerConnectionParameters, executor, factory, context,
                            rootEglBase.getEglBaseContext(), maintainResolution, TKMediaEngine.this);
                    mediaResourceManager.createMediaConstraints();
                    peerConnectionResourceManager = new PeerConnectionResourceManager(factory, peerConnectionParameters,
                            executor, localId, isRoomPlayBack);
                } catch (RuntimeException e) {
                    XLog.e("initialize failed " + e, TAG, 0);
                    observer.onInitMediaEngineError();
                    return;
                }
                XLog.i("initialize audioSource=" + sAudioSource + " disableEncryption=" + disableEncryption, TAG, 0);
                observer.onInitialize();
            }
        });
    }

    private boolean ready() {
        return mediaResourceManager != null && peerConnectionResourceManager != null;
    }

    public NBMPeerConnectionParameters getPeerConnectionParameters() {
        return peerConnectionParameters;
    }

    public void setPeerConnectionParameters(int width, int height) {
        if (ready()) {
            mediaResourceManager.resetVideoSource(width, height);
        } else {
            peerConnectionParameters.videoWidth = width;
            peerConnectionParameters.videoHeight = height;
        }
    }

    public void setLocalId(String localId) {
        this.localId = localId;
        if (peerConnectionResourceManager != null) {
            peerConnectionResourceManager.setLocalId(localId);
        }
    }

    public void setRoomIsPlayBack(boolean isRoomPlayBack) {
        this.isRoomPlayBack = isRoomPlayBack;
    }

    /**
     * 按场景设置 WebRTC 的实验参数（替身的 WebRTC 没有可设的参数）
     */
    public void InitializeFieldTrials(TKAppScene appScene) {
        XLog.i("InitializeFieldTrials " + appScene, TAG, 0);
    }

    /**
     * 自动增益由音频处理完成（替身的 WebRTC 不处理音频）
     */
    public void setUseAGC(boolean useAGC) {
        XLog.i("setUseAGC " + useAGC, TAG, 0);
    }

    public void disableEncryption() {
        disableEncryption = true;
    }

    public boolean audioAuthorized() {
        return RoomMediaUtils.checkAudioPermission(context);
    }

    public boolean videoAuthorized() {
        return RoomMediaUtils.checkVideoPermission(context);
    }

    public String[] getDeviceNames() {
        return ready() ? mediaResourceManager.getDeviceNames() : new String[]{};
    }

    public String getDefaultCameraName() {
        return ready() ? mediaResourceManager.getDefaultCameraName() : "";
    }

    public boolean isFirstVideo() {
        return firstVideo;
    }

    public void setFirstVideo(boolean firstVideo) {
        this.firstVideo = firstVideo;
    }

    public void setFirstAudio(boolean firstAudio) {
        this.firstAudio = firstAudio;
    }

    public void enableInsertVideoFrame(boolean insertVideoFrame) {
        if (ready()) {
            mediaResourceManager.enableInsertVideoFrame(insertVideoFrame);
        }
    }

    public void enableInsertAudioFrame(boolean insertAudioFrame) {
        this.insertAudioFrame = insertAudioFrame;
    }

    // ---------------- 本地采集 ----------------

    public void startLocalMedia() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ready() || mediaResourceManager.isLocalMediaStart()) {
                    return;
                }
                mediaResourceManager.createLocalMediaStream(rootEglBase.getEglBaseContext());
                mediaResourceManager.setLocalMediaIsStart(true);
                observer.onStartLocalCamera();
            }
        });
    }

    public void stopLocalMedia() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (!ready() || !mediaResourceManager.isLocalMediaStart()) {
                    return;
                }
                mediaResourceManager.close();
                mediaResourceManager.setLocalMediaIsStart(false);
                firstVideo = true;
                firstAudio = true;
            }
        });
    }

    public void startLocalSmallMedia() {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ready() && !localSmallMediaStarted) {
                    mediaResourceManager.createLocalSmallStream();
                    localSmallMediaStarted = true;
                }
            }
        });
    }

    public void stopLocalSmallMedia() {
        if (ready()) {
            mediaResourceManager.stopLocalSmallAudioTrack();
            mediaResourceManager.stopVideoSourceEx();
        }
        localSmallMediaStarted = false;
    }

    public void stopLocalAudioTrack() {
        if (ready()) {
            mediaResourceManager.stopLocalAudioTrack();
        }
    }

    public void startScreenMedia(final Intent data) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ready()) {
                    mediaResourceManager.createScreenStream(rootEglBase.getEglBaseContext(), data);
                }
            }
        });
    }

    public void stopScreenMedia() {
        if (ready()) {
            mediaResourceManager.stopScreenVideoSource();
        }
    }

    public void refreshVideoSource() {
        if (ready()) {
            mediaResourceManager.refreshVideoSource();
        }
    }

    public void setVideoProfile(final int width, final int height, final int fps) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ready()) {
                    mediaResourceManager.setVideoProfile(width, height, fps);
                } else {
                    peerConnectionParameters.videoWidth = width;
                    peerConnectionParameters.videoHeight = height;
                    peerConnectionParameters.videoFps = fps;
                }
            }
        });
    }

    public void setSmallVideoProfile(int width, int height, int maxFps) {
        if (ready()) {
            mediaResourceManager.setSmallVideoProfile(width, height, maxFps);
        }
    }

    /**
     * 码率由 SDP 的带宽限制决定（见 TKRoomManagerImpl.updateBandwidthRestriction）
     */
    public void setLocalVideoBitrate(String connectionId, int maxBps, TKAppScene appScene) {
        XLog.i("setLocalVideoBitrate " + connectionId + " " + maxBps + " " + appScene, TAG, 0);
    }

    public boolean localVideoEnabled() {
        return ready() && mediaResourceManager.getLocalVideoEnabled();
    }

    public void enableLocalVideo(boolean enable) {
        if (ready()) {
            mediaResourceManager.setLocalVideoEnabled(enable);
        }
    }

    public void enableLocalSmallVideo(boolean enable) {
        if (ready() && !enable) {
            mediaResourceManager.stopVideoSourceEx();
        }
    }

    public boolean localAudioEnabled() {
        return ready() && mediaResourceManager.getLocalAudioEnabled();
    }

    public void enableLocalAudio(boolean enable) {
        if (ready()) {
            mediaResourceManager.setLocalAudioEnabled(enable);
        }
    }

    public void enableLocalSmallAudio(boolean enable) {
        if (ready()) {
            mediaResourceManager.setLocalSmallAudioTrack(enable);
        }
    }

    // ---------------- 摄像头 ----------------

    public boolean isFrontCamera() {
        return !ready() || mediaResourceManager.getCurrentCameraPosition() == MediaResourceManager.NBMCameraPosition.FRONT;
    }

    public void selectCameraPosition(boolean isFront) {
        if (ready()) {
            mediaResourceManager.selectCameraPosition(isFront ? MediaResourceManager.NBMCameraPosition.FRONT
                    : MediaResourceManager.NBMCameraPosition.BACK);
        }
    }

    public void switchCameraByName(String deviceName) {
        if (ready()) {
            mediaResourceManager.switchCamera(deviceName);
        }
    }

    public boolean isCameraZoomSupported() {
        return ready() && mediaResourceManager.isCameraZoomSupported();
    }

    public float getCameraMaxZoomFactor() {
        return ready() ? mediaResourceManager.getCameraMaxZoomFactor() : -1;
    }

    public boolean setCameraZoomFactor(float zoomFactor) {
        return ready() && mediaResourceManager.setCameraZoomFactor(zoomFactor);
    }

    public void setLocalVideoMirrorMode(TKVideoMirrorMode mirrorMode) {
        this.mirrorMode = mirrorMode;
        for (Object view : new Object[]{renderers.get(""), localId == null ? null : renderers.get(localId)}) {
            if (view instanceof SurfaceViewRenderer) {
                ((SurfaceViewRenderer) view).setMirror(mirrorLocal());
            }
        }
    }

    private boolean mirrorLocal() {
        return mirrorMode == TKVideoMirrorMode.TKVideoMirrorModeEnable
                || (mirrorMode == TKVideoMirrorMode.TKVideoMirrorModeAuto && isFrontCamera());
    }

    // ---------------- 渲染 ----------------

    public void initRenderer(SurfaceViewRenderer renderer) {
        renderer.init(rootEglBase != null ? rootEglBase.getEglBaseContext() : EglBase.create().getEglBaseContext(), null);
    }

    /**
     * 把视图绑定到连接（id 为空表示本地预览）
     */
    public void attachRendererToPeer(Object view, String id, RendererCommon.ScalingType scalingType, int mediaType) {
        if (view == null || id == null) {
            return;
        }
        if (view instanceof SurfaceViewRenderer) {
            SurfaceViewRenderer renderer = (SurfaceViewRenderer) view;
            if (scalingType != null) {
                renderer.setScalingType(scalingType);
            }
            renderer.setMirror((id.isEmpty() || id.equals(localId)) && mirrorLocal());
        }
        renderers.put(id, view);
    }

    public void detachRendererFromPeer(String id) {
        if (id != null) {
            renderers.remove(id);
        }
    }

    public void removeRender(String id) {
        detachRendererFromPeer(id);
    }

    /**
     * 把 fromId 的视图转给 toId
     */
    public void switchRender(String fromId, String toId) {
        Object view = renderers.remove(fromId);
        if (view != null) {
            renderers.put(toId, view);
        }
    }

    public void cleanViewFromTrack(Object view) {
        renderers.values().remove(view);
    }

    public void setVideoTestRenderer(SurfaceViewRenderer view) {
        if (view.isNotInitOrReleased()) {
            initRenderer(view);
        }
        attachRendererToPeer(view, "", RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, 0);
    }

    public void stopVideoTestRenderer() {
        detachRendererFromPeer("");
    }

    // ---------------- 连接 ----------------

    public TKPeerConnection getConnection(String connectionId) {
        return ready() ? peerConnectionResourceManager.getConnection(connectionId) : null;
    }

    public void createPeerConnection(String connectionId, boolean isLocal, boolean hasAudio, boolean hasVideo) {
        if (!ready() || peerConnectionResourceManager.getConnection(connectionId) != null) {
            return;
        }
        XLog.i("createPeerConnection " + connectionId + " local=" + isLocal + " audio=" + hasAudio + " video=" + hasVideo, TAG, 0);
        peerConnectionResourceManager.createPeerConnection(new SignalingParameters(),
                mediaResourceManager.getPcConstraints(), connectionId, isLocal);
        connectionIds.add(connectionId);
    }

    /**
     * 为连接生成本地 offer（连接不存在时先创建），SDP 由连接产生后回调 onLocalSdpOfferGenerated
     */
    public void generateOffer(final String connectionId, final boolean isLocal, final boolean hasAudio, final boolean hasVideo) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                createPeerConnection(connectionId, isLocal, hasAudio, hasVideo);
                TKPeerConnection connection = getConnection(connectionId);
                if (connection != null) {
                    connection.createOffer(offer -> observer.onLocalSdpOfferGenerated(offer.description, connectionId));
                }
            }
        });
    }

    public void processAnswer(SessionDescription answer, String connectionId, String streamId) {
        XLog.i("processAnswer " + connectionId + " stream " + streamId + " " + (getConnection(connectionId) != null), TAG, 0);
    }

    public void addRemoteIceCandidate(TKIceCandidate candidate, String connectionId) {
        XLog.i("addRemoteIceCandidate " + connectionId + " " + (getConnection(connectionId) != null), TAG, 0);
    }

    public void setRemoteAudioVolume(String connectionId, double volume) {
        if (ready()) {
            peerConnectionResourceManager.setRemoteStreamAudioVolume(connectionId, volume);
        }
    }

    public void playAudio(String connectionId) {
        if (ready()) {
            peerConnectionResourceManager.setEnableRemoteStreamAudio(connectionId, !playOutMute);
        }
    }

    public int setPlayOutMute(boolean isMute) {
        playOutMute = isMute;
        if (ready()) {
            for (String id : connectionIds) {
                peerConnectionResourceManager.setEnableRemoteStreamAudio(id, !isMute);
            }
        }
        return 0;
    }

    public void closeConnection(final String connectionId) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (ready()) {
                    peerConnectionResourceManager.closeConnection(connectionId);
                }
                connectionIds.remove(connectionId);
                renderers.remove(connectionId);
            }
        });
    }

    public void deleteConnection(String connectionId) {
        closeConnection(connectionId);
    }

    /**
     * 关闭全部连接（离开、切换线路、断线时）
     *
     * @param connectionLost 是否因断线而关闭
     */
    public void closeAllConnection(final boolean connectionLost) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                XLog.i("closeAllConnection connectionLost=" + connectionLost, TAG, 0);
                if (ready()) {
                    peerConnectionResourceManager.closeAllConnections();
                }
                connectionIds.clear();
            }
        });
    }

    /**
     * 释放全部媒体资源；完成后回调 onClose
     *
     * @param notify 是否回调 onClose
     */
    public void close(final boolean notify) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                if (peerConnectionResourceManager != null) {
                    peerConnectionResourceManager.closeAllConnections();
                }
                if (mediaResourceManager != null) {
                    mediaResourceManager.close();
                }
                if (rootEglBase != null) {
                    rootEglBase.release();
                }
                renderers.clear();
                connectionIds.clear();
                mediaResourceManager = null;
                peerConnectionResourceManager = null;
                rootEglBase = null;
                if (notify) {
                    observer.onClose();
                }
            }
        });
        executor.requestStop();
    }

    // ---------------- 录制 ----------------

    /** 一帧 mp3（MPEG-1 Layer III，128 kbps，44.1 kHz，单声道）：帧头之后全为零，解码为 1152 个采样的静音 */
    private static final byte[] SILENT_MP3_FRAME = new byte[417];

    static {
        SILENT_MP3_FRAME[0] = (byte) 0xFF;
        SILENT_MP3_FRAME[1] = (byte) 0xFB;
        SILENT_MP3_FRAME[2] = (byte) 0x90;
        SILENT_MP3_FRAME[3] = (byte) 0xC0;
    }

    private String recordFilePath;
    /** 本段录制开始的时刻（暂停中为 0）与之前各段录下的时长 */
    private long recordStart, recordedMillis;

    /**
     * 把本地与远端的声音录成 mp3 文件，停止时写出；替身的 WebRTC 没有声音可录，录下的是同样时长的静音
     */
    public synchronized void mp3RecorderStartRecord(String recordFilePath, boolean enableRecordMic, boolean enableRecordOthers) {
        XLog.i("mp3RecorderStartRecord " + recordFilePath + " mic=" + enableRecordMic + " others=" + enableRecordOthers, TAG, 0);
        this.recordFilePath = recordFilePath;
        recordedMillis = 0;
        recordStart = System.currentTimeMillis();
    }

    public synchronized void mp3RecorderStopRecord() {
        if (recordFilePath == null) {
            return;
        }
        mp3RecorderPause(true);
        File file = new File(recordFilePath);
        recordFilePath = null;
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            for (long frames = 1 + recordedMillis * 44100 / 1152000; frames > 0; frames--) {
                out.write(SILENT_MP3_FRAME);
            }
        } catch (IOException e) {
            XLog.e("mp3RecorderStopRecord " + e, TAG, 0);
        }
    }

    public synchronized void mp3RecorderPause(boolean pause) {
        if (recordFilePath == null) {
            return;
        }
        if (pause && recordStart > 0) {
            recordedMillis += System.currentTimeMillis() - recordStart;
            recordStart = 0;
        } else if (!pause && recordStart == 0) {
            recordStart = System.currentTimeMillis();
        }
    }

    // ---------------- FrameCallback ----------------

    @Override
    public boolean onCaptureVideoFrame(VideoFrame tkVideoFrame) {
        return observer.onCaptureVideoFrame(tkVideoFrame);
    }

    @Override
    public boolean onLocalAudioData(byte[] audioData, int bytesPerSample, int sampleRate, int channel, int frames) {
        if (!insertAudioFrame) {
            return false;
        }
        return observer.onCaptureAudioFrame(new TKAudioFrame(audioData, frames, bytesPerSample, channel, sampleRate),
                localId, sampleRate);
    }

    @Override
    public void onCapturerStarted() {
        observer.onCapturerStarted();
    }

    @Override
    public void onCapturerStopped() {
        observer.onCapturerStopped();
    }

    @Override
    public void cameraError(int type, int errorCode) {
        observer.cameraError(type, String.valueOf(errorCode));
    }

    @Override
    public void cameraWarning(int type, int warningCode) {
        observer.cameraWarning(type, String.valueOf(warningCode));
    }

    @Override
    public void cameraLost(String why) {
        observer.cameraLost(why);
    }

    @Override
    public void onLocalAudioVolume(int speakerAudio) {
        observer.onLocalAudioVolume(speakerAudio);
    }
}
