/*
 * Builds and owns the local capture side of a WebRTC call: media constraints, a camera capturer
 * feeding a video source and track, a microphone audio source and track whose sink reports samples
 * and volume to a FrameCallback, an extra small audio track, and a screen-share capturer and
 * track. The expected order is the constructor, then createMediaConstraints, then
 * createLocalMediaStream, with close releasing everything at the end. createMediaConstraints fills
 * the audio constraints that every audio source is built from, and it may turn video off. Start,
 * stop, enable and camera-switch requests are posted to the LooperExecutor, while stream creation,
 * screen sharing and close run on the caller's thread, and both paths read and write the same
 * track, source and flag fields.
 */
package com.velmeren.media;

import android.content.Context;
import android.content.Intent;
import android.media.audiofx.AutomaticGainControl;
import android.media.projection.MediaProjection;
import android.view.OrientationEventListener;

import com.velmeren.utils.DeviceUtils;
import com.velmeren.utils.LooperExecutor;
import com.velmeren.utils.RoomMediaUtils;

import java.util.Arrays;
import java.util.HashMap;

import org.tkwebrtc.AudioSource;
import org.tkwebrtc.AudioTrack;
import org.tkwebrtc.Camera1Enumerator;
import org.tkwebrtc.Camera2Enumerator;
import org.tkwebrtc.CameraEnumerator;
import org.tkwebrtc.CameraVideoCapturer;
import org.tkwebrtc.EglBase;
import org.tkwebrtc.MediaConstraints;
import org.tkwebrtc.PeerConnectionFactory;
import org.tkwebrtc.ScreenCapturerAndroid;
import org.tkwebrtc.SurfaceTextureHelper;
import org.tkwebrtc.VideoCapturer;
import org.tkwebrtc.VideoSource;
import org.tkwebrtc.VideoTrack;

import thirdpatry.elvishew.xlog.XLog;

/**
 * Holds one capture chain per kind (camera, screen, main audio, small audio). Each chain is built
 * once and reused until it is stopped, disposed or replaced by the camera-name overload of
 * createLocalMediaStream.
 */
final class MediaResourceManager {
    private static final String TAG = "MediaResourceManager";
    private static final String MAX_VIDEO_WIDTH_CONSTRAINT = "maxWidth";
    private static final int MAX_VIDEO_WIDTH = 1280;
    private static final String MIN_VIDEO_WIDTH_CONSTRAINT = "minWidth";
    private static final int HD_VIDEO_WIDTH = 1280;
    private static final String MAX_VIDEO_HEIGHT_CONSTRAINT = "maxHeight";
    private static final int MAX_VIDEO_HEIGHT = 1280;
    private static final String MIN_VIDEO_HEIGHT_CONSTRAINT = "minHeight";
    private static final int HD_VIDEO_HEIGHT = 720;
    private static final String MAX_VIDEO_FPS_CONSTRAINT = "maxFrameRate";
    private static final int MAX_VIDEO_FPS = 30;
    private static final String MIN_VIDEO_FPS_CONSTRAINT = "minFrameRate";
    protected static final String DTLS_SRTP_KEY_AGREEMENT_CONSTRAINT = "DtlsSrtpKeyAgreement";
    protected static final String AUDIO_ECHO_CANCELLATION_CONSTRAINT = "googEchoCancellation";
    protected static final String AUDIO_AUTO_GAIN_CONTROL_CONSTRAINT = "googAutoGainControl";
    protected static final String AUDIO_HIGH_PASS_FILTER_CONSTRAINT = "googHighpassFilter";
    protected static final String AUDIO_NOISE_SUPPRESSION_CONSTRAINT = "googNoiseSuppression";
    private static final String VIDEO_TRACK_ID = "ARDAMSv0";
    private static final String AUDIO_TRACK_ID = "ARDAMSa0";
    private static final String AUDIO_SMALL_TRACK_ID = "ARDAMSa0small";
    private static final String VIDEO_SMALL_TRACK_ID = "ARDAMSv0small";



    /**
     * Shared, mutable capture settings. resetVideoSource and setVideoProfile write videoWidth,
     * videoHeight and videoFps, and these values are read again whenever capture is started.
     */
    private TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters;

    /**
     * Work posted here runs later, not inside the calling method. A getter called right after one
     * of the setters below can therefore still return the old value.
     */
    private LooperExecutor executor;
    private PeerConnectionFactory factory;
    private Context context;
    private EglBase.Context eglBaseContext;
    private MediaConstraints pcConstraints;
    private MediaConstraints videoConstraints;
    private MediaConstraints audioConstraints;
    private MediaConstraints sdpMediaConstraints;
    /**
     * Set to true in the constructor. createCapturerVideoTrack enables a new track with it, and
     * getVideoEnabled returns it.
     */
    private boolean renderVideo;
    /**
     * Taken from the parameters and cleared by createMediaConstraints when the device reports no
     * camera. It gates camera opening, switching and every zoom call.
     */
    private boolean videoCallEnabled;
    /**
     * Not set in the constructor, so it starts as false. A camera track created before
     * setLocalVideoEnabled(true) stays disabled.
     */
    private boolean enableLocalVideo;
    /**
     * Starts true, so the first audio track is created enabled unless setLocalAudioEnabled(false)
     * has already run.
     */
    private boolean enableLocalAudio;

    private CameraEnumerator enumerator;
    /**
     * Assigned only in the constructor. A value of 0 makes createMediaConstraints switch the call
     * to audio only.
     */
    private int numberOfCameras;
    private VideoCapturer videoCapturer;
    private VideoTrack localVideoTrack;
    private VideoTrack localVideoTrackEx;
    private VideoTrack screenVideoTrack;
    private AudioTrack localAudioTrack;
    private AudioTrack localSmallAudioTrack;
    private String currentCameraName;
    /**
     * Guards startVideoSource and stopVideoSource, so a second stop or a second start in a row
     * does nothing. createCapturerVideoTrack resets it to false once capture has been started.
     */
    private boolean videoSourceStopped;
    boolean isLocalMediaStarted;
    /**
     * Set true by the camera error and disconnect callbacks. It is cleared on each open attempt,
     * on a restart, and when the first frame arrives. enableInsertVideoFrame reads it to decide
     * whether frame insertion must begin at once.
     */
    private boolean cameraOpenFailed = false;
    /**
     * This initializer runs before the constructor body reads the field, so the constructor takes
     * the Camera1Enumerator branch.
     */
    boolean mobilenameOnList = true;
    private FrameCallback frameCallback;
    private AudioSource audioSource;
    private AudioSource smallAudioSource;

    private SurfaceTextureHelper surfaceTextureHelper;
    private SurfaceTextureHelper screenSurfaceTextureHelper;
    private VideoSource videoSource;
    private VideoSource screenVideoSource;
    private ScreenCapturerAndroid screenCapturer;

    private final int screenHLocker = 720;

    private HashMap<String, VideoSource> mtVideoSource = new HashMap<>();
    private HashMap<String, VideoCapturer> mtVideoCapturer = new HashMap<>();
    private HashMap<String, VideoTrack> mtVideoTrack = new HashMap<>();

    /**
     * When true, a camera failure makes the capturer call startInsertFrame, either from the event
     * callbacks or immediately from enableInsertVideoFrame.
     */
    private boolean insertVideoFrame = false;

    /**
     * Requested screen-share rate. getMaxFpsByResolution never returns less than 10, so the cap in
     * createCapturerScreenTrack never lowers this value.
     */
    private int screenShareFps = 10;



    /**
     * ANY matches neither facing test in the selection loops. With ANY, getDefaultCameraName
     * returns "", hasCameraPosition returns false, and createLocalMediaStream falls back to the
     * first device.
     */
    enum NBMCameraPosition {
        ANY, BACK, FRONT
    }

    private NBMCameraPosition currentCameraPosition = NBMCameraPosition.FRONT;


    /**
     * Only stores dependencies, picks the camera enumerator and counts cameras. No capturer,
     * source or track exists until createLocalMediaStream or createScreenStream is called.
     */
    MediaResourceManager(final TKMediaEngine.NBMPeerConnectionParameters peerConnectionParameters, final LooperExecutor executor, PeerConnectionFactory pcFactory,
                         final Context context, EglBase.Context renderEGLContext, boolean tkMaintainResolution, FrameCallback callback) {
        this.peerConnectionParameters = peerConnectionParameters;
        this.executor = executor;
        this.factory = pcFactory;
        this.context = context;
        this.eglBaseContext = renderEGLContext;

        this.renderVideo = true;
        this.videoCallEnabled = peerConnectionParameters.videoCallEnabled;
        this.enableLocalAudio = true;
        this.frameCallback = callback;
        this.tkMaintainResolution = tkMaintainResolution;

        if (mobilenameOnList) {
            enumerator = new Camera1Enumerator(false);
        } else {
            enumerator = Camera2Enumerator.isSupported(context) ?
                    new Camera2Enumerator(context) : new Camera1Enumerator(false);
        }

        // Counted once here. A camera added or removed later does not change numberOfCameras.
        this.numberOfCameras = enumerator != null && enumerator.getDeviceNames() != null ? enumerator.getDeviceNames().length : 0;

    }
    String getCurrentCameraName(){
        return currentCameraName;
    }
    /**
     * Reset to 0 each time a camera starts opening.
     */
    int counter;


    boolean isLocalMediaStart() {
        return this.isLocalMediaStarted;
    }

    /**
     * Returns the value just stored, so callers can chain the result.
     */
    boolean setLocalMediaIsStart(boolean isStart) {
        this.isLocalMediaStarted = isStart;
        return this.isLocalMediaStarted;
    }

    VideoTrack getLocalVideoTrack() {
        return this.localVideoTrack;
    }

    VideoTrack getLocalVideoTrackEx() {
        return this.localVideoTrackEx;
    }

    VideoTrack getScreenVideoTrack() {
        return this.screenVideoTrack;
    }

    AudioTrack getLocalAudioTrack() {
        return this.localAudioTrack;
    }

    AudioTrack getLocalSmallAudioTrack() {
        return this.localSmallAudioTrack;
    }

    /**
     * Returns a clone of the enumerator's array. If there is no enumerator, it returns an empty
     * array instead of null, so callers can index and loop without a null check.
     */
    String[] getDeviceNames() {
        if (this.enumerator != null) {
            return this.enumerator.getDeviceNames().clone();
        } else {
            return new String[]{};
        }
    }

    /**
     * Returns the first device whose facing matches currentCameraPosition, or "" if none matches.
     * Example: names {"0","1"}, where "0" faces back and "1" faces front, with position FRONT,
     * returns "1".
     */
    public String getDefaultCameraName() {
        String[] deviceNames;
        int count = (deviceNames = this.getDeviceNames()).length;

        for (int i = 0; i < count; ++i) {
            String name = deviceNames[i];
            if (this.currentCameraPosition == NBMCameraPosition.FRONT && this.enumerator.isFrontFacing(name)) {
                return name;
            }
            if (this.currentCameraPosition == NBMCameraPosition.BACK && this.enumerator.isBackFacing(name)) {
                return name;
            }
        }
        return "";
    }

    /**
     * Must run before any audio track is created, because createLocalAudioTrack and
     * createLocalSmallStream build their sources from audioConstraints. It also turns off
     * videoCallEnabled on a device without cameras.
     */
    void createMediaConstraints() {
        this.pcConstraints = new MediaConstraints();
        // DTLS-SRTP key agreement is switched off only for loopback calls and switched on
        // otherwise.
        if (this.peerConnectionParameters.loopback) {
            this.pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "false"));
        } else {
            this.pcConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));
        }

        XLog.i("createMediaConstraints tkMaintainResolution= "+tkMaintainResolution, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        this.pcConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googCpuOveruseDetection", this.tkMaintainResolution ? "false" : "true"));   //false 防止webrtc内部主动降帧率

        // With video disabled, createLocalMediaStream goes straight to the audio step. Camera
        // switching and zoom calls then only log, and they return false or -1.
        if (this.numberOfCameras == 0) {
            XLog.i("No camera on device. Switch to audio only call.", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            this.videoCallEnabled = false;
        }

        this.audioConstraints = new MediaConstraints();
        this.videoConstraints = new MediaConstraints();
        // Turns off echo cancellation, gain control, the high-pass filter and noise suppression in
        // one step.
        if (this.peerConnectionParameters.noAudioProcessing) {
            XLog.i("Disabling audio processing", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googEchoCancellation", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googHighpassFilter", "false"));
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googNoiseSuppression", "false"));
        }
        // Software gain control is requested only when the platform reports no hardware
        // AutomaticGainControl.
        if(AutomaticGainControl.isAvailable()){
            XLog.i("Hardware agc isopen",TAG,0);
        }else {
            XLog.i("Hardware agc no support, open software agc",TAG,0);
            this.audioConstraints.mandatory.add(new MediaConstraints.KeyValuePair("googAutoGainControl", "true"));
        }

        this.videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxWidth", "80"));
        this.videoConstraints.mandatory.add(new MediaConstraints.KeyValuePair("maxHeight", "60"));
        // Offers to receive both audio and video. Callers get these constraints from
        // getSdpMediaConstraints.
        this.sdpMediaConstraints = new MediaConstraints();
        this.sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveAudio", "true"));
        this.sdpMediaConstraints.mandatory.add(new MediaConstraints.KeyValuePair("OfferToReceiveVideo", "true"));
        this.sdpMediaConstraints.optional.add(new MediaConstraints.KeyValuePair("DtlsSrtpKeyAgreement", "true"));

    }

    MediaConstraints getPcConstraints() {
        return this.pcConstraints;
    }

    MediaConstraints getSdpMediaConstraints() {
        return this.sdpMediaConstraints;
    }

    /**
     * Runs on the executor. It disables the track first, then disposes the track and then its
     * source, and finally clears both fields. Because localAudioTrack is left null, a later
     * createLocalMediaStream passes its null check and builds a fresh audio track.
     */
    void stopLocalAudioTrack() {
        this.executor.execute(new Runnable() {
            public void run() {
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(false);
                    localAudioTrack.dispose();
                    localAudioTrack = null;
                    if (audioSource != null) {
                        audioSource.dispose();
                        audioSource = null;
                    }
                    XLog.i("localAudioTrack setEnable stopLocalAudioTrack enable= false", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                }
            }
        });
    }

    /**
     * Only disables the small track and drops the reference. Unlike stopLocalAudioTrack, it
     * disposes neither the track nor smallAudioSource.
     */
    void stopLocalSmallAudioTrack() {
        this.executor.execute(new Runnable() {
            public void run() {
                if (localSmallAudioTrack != null) {
                    localSmallAudioTrack.setEnabled(false);
                    localSmallAudioTrack = null;
                }
            }
        });
    }

    /**
     * Changes only the capture size; the frame rate is kept. The stop and start tasks are queued
     * in that order, so capture restarts at the new size. Unlike setVideoProfile, this does not
     * call adaptOutputFormat, so the source keeps its earlier output format.
     */
    void resetVideoSource(int videoWidth, int videoHeight) {
        peerConnectionParameters.videoWidth = videoWidth;
        peerConnectionParameters.videoHeight = videoHeight;

        this.stopVideoSource();
        this.startVideoSource();
    }

    /**
     * Restarts capture at the current parameters through the same queued stop-then-start pair.
     */
    void refreshVideoSource() {
        this.stopVideoSource();
        this.startVideoSource();
    }

    /**
     * Acts only when a capturer exists and was stopped by stopVideoSource, so calling it on a
     * running capturer does nothing.
     */
    void startVideoSource() {
        this.executor.execute(new Runnable() {
            public void run() {
                if (videoCapturer != null && videoSourceStopped) {
                    XLog.i("Restart video source.", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    try {
                        cameraOpenFailed = false;
                        videoCapturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight, peerConnectionParameters.videoFps);
                    } catch (Exception e) {
                        // When startCapture throws, the fallback goes through
                        // createCapturerVideoTrack. That method returns the existing
                        // localVideoTrack untouched when one exists, so in that case the only
                        // effect is re-applying enableLocalVideo. A new chain is built only when
                        // the track is null.
                        createCapturerVideoTrack(videoCapturer);
                        localVideoTrack.setEnabled(enableLocalVideo);
                        XLog.i("localVideoTrack setEnable startVideoSource exception enable= " + enableLocalVideo, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }

                    // Cleared whether or not the restart succeeded, so a later stopVideoSource
                    // will try stopCapture again.
                    videoSourceStopped = false;
                }

            }
        });
    }

    void stopVideoSource() {
        this.executor.execute(new Runnable() {
            public void run() {
                // Skips when there is no capturer or when it is already stopped, so repeated stops
                // are harmless.
                if (videoCapturer != null && !videoSourceStopped) {
                    XLog.i("Stop video source.", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                    try {
                        videoCapturer.stopCapture();
                    } catch (InterruptedException e) {
                        e.printStackTrace();

                        XLog.i("Stop video source exception", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }

                    // Set even when stopCapture was interrupted, so the next startVideoSource will
                    // call startCapture.
                    videoSourceStopped = true;
                }

            }
        });
    }

    void stopVideoSourceEx() {
        this.executor.execute(new Runnable() {
            public void run() {
            }
        });
    }

    /**
     * Runs on the executor. It disposes the capturer, then the source, then the texture helper,
     * and clears the fields so that createScreenStream can build a new chain afterwards.
     */
    void stopScreenVideoSource() {
        this.executor.execute(new Runnable() {
            public void run() {
                if (screenCapturer != null) {
                    XLog.i("Stop screen video source.", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    // stopCapture is called only when a texture helper exists. The helper is
                    // created in createCapturerScreenTrack before the capturer is initialized.
                    if (screenSurfaceTextureHelper != null) {
                        screenCapturer.stopCapture();
                    }
                    screenCapturer.dispose();
                    screenVideoSource.dispose();
                    if (screenSurfaceTextureHelper != null) {
                        screenSurfaceTextureHelper.dispose();
                        screenSurfaceTextureHelper = null;
                    }

                    screenCapturer = null;
                    screenVideoSource = null;
                    screenVideoTrack = null;

                }

            }
        });
    }
    /**
     * Builds the camera chain in this order: texture helper, video source, adaptOutputFormat,
     * capturer initialize, startCapture, track. The output rate is the requested fps capped by
     * getMaxFpsByResolution. Example: 320x240 at 30 fps gives 76800 pixels, so the cap is 15, and
     * the source adapts to 15 while the camera is asked for 30.
     */
    private VideoTrack createCapturerVideoTrack(VideoCapturer capturer) {
        // reuse the existing track if one was already created
        if (this.localVideoTrack != null) {
            return this.localVideoTrack;
        }

        this.surfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", this.eglBaseContext);
        this.videoSource = this.factory.createVideoSource(false);
        int maxfps=getMaxFpsByResolution(peerConnectionParameters.videoWidth,peerConnectionParameters.videoHeight);
        this.videoSource.adaptOutputFormat(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight,peerConnectionParameters.videoFps<=maxfps?peerConnectionParameters.videoFps:maxfps);
        XLog.i("createCapturerVideoTrack." + " videoWidth" + peerConnectionParameters.videoWidth+"videoHeight "+peerConnectionParameters.videoHeight+"videoFps"+peerConnectionParameters.videoFps, TAG, 0);
        // Failures in initialize or startCapture are only logged. The track below is still created
        // and returned, and it carries no frames until a later restart succeeds.
        try {
            capturer.initialize(this.surfaceTextureHelper, this.context, this.videoSource.getCapturerObserver());
            capturer.startCapture(peerConnectionParameters.videoWidth, peerConnectionParameters.videoHeight, peerConnectionParameters.videoFps);
        } catch (Exception e) {
            XLog.i("createCapturerVideoTrack capturer.startCapture exception,可能导致黑屏 ", TAG, 0);
            e.printStackTrace();
        }
        // Marks the capture as running, so the next stopVideoSource actually stops it.
        this.videoSourceStopped = false;
        this.localVideoTrack = this.factory.createVideoTrack("ARDAMSv0", this.videoSource);
        // Enabled with renderVideo here. Both createLocalMediaStream overloads then override this
        // with enableLocalVideo.
        this.localVideoTrack.setEnabled(this.renderVideo);
        XLog.i("localVideoTrack setEnable createCapturerVideoTrack  enable= " + this.renderVideo, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        return this.localVideoTrack;
    }

    private VideoTrack createCapturerVideoTrackEx() {
        return this.localVideoTrackEx;
    }

    /**
     * Comes from the constructor. createMediaConstraints turns it into the googCpuOveruseDetection
     * value.
     */
    private boolean tkMaintainResolution = false;

    /**
     * Screen chain: texture helper, a screencast video source, capturer initialize, then capture
     * at the full share size reported by DeviceUtils. The size is never scaled down. Example:
     * 1080x1920 gives 2073600 pixels, so the cap is 30 and the rate stays at screenShareFps, which
     * is 10.
     */
    private VideoTrack createCapturerScreenTrack(EglBase.Context renderEGLContext, VideoCapturer capturer) {
        this.screenSurfaceTextureHelper = SurfaceTextureHelper.create("CaptureThread", renderEGLContext);
        this.screenVideoSource = this.factory.createVideoSource(true);
        capturer.initialize(this.screenSurfaceTextureHelper, this.context, this.screenVideoSource.getCapturerObserver());

        int[] widthHeight = DeviceUtils.getShareScreenSize(context);
        int w = widthHeight[0];
        int h = widthHeight[1];

        XLog.i("screenShare screenWidth= " + w + "  screenHeight= " + h, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        int newWidth = w;
        int newHeight = h;

        int maxFps = getMaxFpsByResolution(newWidth, newHeight);

        XLog.i("screenShare newWidth= " + newWidth + "  newHeight= " + newHeight + "  screenShareFps= " + screenShareFps + "  maxFps= " + maxFps, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        this.screenVideoSource.adaptOutputFormat(newWidth, newHeight, screenShareFps <= maxFps ? screenShareFps : maxFps);

        // A failed startCapture is only printed. The track is still created and enabled.
        try {
            capturer.startCapture(newWidth, newHeight, screenShareFps);
        } catch (Exception e) {
            e.printStackTrace();
        }

        this.screenVideoTrack = this.factory.createVideoTrack("screenshare", this.screenVideoSource);
        screenVideoTrack.setEnabled(true);


        return this.screenVideoTrack;
    }

    /**
     * Stores the new profile. If a camera source exists, its output format is adapted at once to
     * the capped rate. Example: 640x480 at 30 fps gives exactly 307200 pixels, so the cap is 20
     * and the source adapts to 20, while videoFps keeps 30 for the next startCapture. The running
     * capturer is not restarted.
     */
    void setVideoProfile(int width, int height, int fps) {

        peerConnectionParameters.videoWidth = width;
        peerConnectionParameters.videoHeight = height;
        peerConnectionParameters.videoFps = fps;

        if (videoSource != null) {
            int maxFps = getMaxFpsByResolution(width, height);
            videoSource.adaptOutputFormat(width, height, fps > maxFps ? maxFps : fps);
        }
    }

    void setSmallVideoProfile(int width, int height, int maxFps) {
    }

    /**
     * Runs on the caller's thread. It chooses a camera by currentCameraPosition, opens it only if
     * no capturer exists yet, builds or reuses the track, and then creates audio if none exists.
     * Exceptions are caught and logged, and the closing log line is still written after one.
     */
    void createLocalMediaStream(EglBase.Context renderEGLContext) {
        if (this.factory == null) {
            XLog.i("Peerconnection factory is not created", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }

        try {
            if (this.videoCallEnabled && this.numberOfCameras > 0) {
                String[] deviceNames = this.enumerator.getDeviceNames();
                String cameraDeviceName = null;

                if (deviceNames != null && deviceNames.length > 0) {
                    String[] names = deviceNames;
                    int count = deviceNames.length;

                    for (int i = 0; i < count; ++i) {
                        String deviceName = names[i];
                        if (this.currentCameraPosition == NBMCameraPosition.FRONT && this.enumerator.isFrontFacing(deviceName)) {
                            this.currentCameraName = deviceName;
                            cameraDeviceName = deviceName;
                            break;
                        }
                        if (this.currentCameraPosition == NBMCameraPosition.BACK && this.enumerator.isBackFacing(deviceName)) {
                            this.currentCameraName = deviceName;
                            cameraDeviceName = deviceName;
                            break;
                        }
                    }

                    // Fallback when no device faces the wanted way. Example: position FRONT on a
                    // device whose only camera "0" faces back picks "0" and changes the position
                    // to BACK.
                    if (cameraDeviceName == null) {
                        cameraDeviceName = deviceNames[0];
                        this.currentCameraName = cameraDeviceName;
                        this.currentCameraPosition = this.enumerator.isFrontFacing(cameraDeviceName) ? NBMCameraPosition.FRONT : NBMCameraPosition.BACK;

                        XLog.i(" not find we pick , so Opening camera: " + cameraDeviceName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    }
                }

                XLog.i("Opening camera: " + cameraDeviceName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                // An existing capturer is kept. Because createCapturerVideoTrack also reuses an
                // existing track, a second call leaves the current camera in place.
                if (cameraDeviceName != null && this.videoCapturer == null) {
                    this.canOpenCamera(cameraDeviceName);
                }

                // This return also skips the audio step, so a failed camera open leaves the call
                // without a local audio track from this method.
                if (this.videoCapturer == null) {
                    XLog.i("Error while opening camera", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    return;
                }

                this.createCapturerVideoTrack(this.videoCapturer);
                // enableLocalVideo is false unless setLocalVideoEnabled(true) has already run, so
                // the first track is usually created disabled.
                this.localVideoTrack.setEnabled(this.enableLocalVideo);
                XLog.i("localVideoTrack setEnable createLocalMediaStream1 enable= " + this.enableLocalVideo, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            }

            // Audio is created only once. After stopLocalAudioTrack clears the field, the next
            // call builds a new track.
            if (this.localAudioTrack != null) {
                return;
            }
            this.createLocalAudioTrack(this.enableLocalAudio);
        } catch (Exception e) {
            e.printStackTrace();
            XLog.i("createLocalMediaStream " + e.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        XLog.i("createLocalMediaStream Local media stream created", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
    }

    /**
     * Opens the named camera after tearing down any existing capturer, texture helper, source and
     * track. The name is not checked against the device list, and the position is derived from the
     * enumerator's isFrontFacing. If opening fails, no video chain remains. Unlike the other
     * overload, exceptions are not caught here.
     */
    void createLocalMediaStream(String cameraName) {
        if (this.factory == null) {
            XLog.i("Peerconnection factory is not created", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            return;
        }

        if (this.videoCallEnabled && this.numberOfCameras > 0) {
            String[] deviceNames = this.enumerator.getDeviceNames();
            String cameraDeviceName = null;
            // With an empty device list, cameraDeviceName stays null. The old chain is still
            // disposed below, and the method then returns at the capturer check.
            if (deviceNames != null && deviceNames.length > 0) {
                this.currentCameraName = cameraName;

                cameraDeviceName = cameraName;
                this.currentCameraPosition = this.enumerator.isFrontFacing(cameraName) ? MediaResourceManager.NBMCameraPosition.FRONT : MediaResourceManager.NBMCameraPosition.BACK;
            }

            this.currentCameraName = cameraDeviceName;
            XLog.i("Opening camera: " + cameraDeviceName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

            if (videoCapturer != null) {
                this.videoCapturer.dispose();

                this.videoCapturer = null;
            }

            if (surfaceTextureHelper != null) {
                this.surfaceTextureHelper.dispose();
                this.surfaceTextureHelper = null;
            }

            if (videoSource != null) {
                this.videoSource.dispose();
                this.videoSource = null;
            }

            if (localVideoTrack != null) {
                this.localVideoTrack.dispose();
                this.localVideoTrack = null;
            }

            if (cameraDeviceName != null && this.videoCapturer == null) {
                this.canOpenCamera(cameraDeviceName);
            }

            if (this.videoCapturer == null) {
                XLog.i("Error while opening camera", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                return;
            }

            this.createCapturerVideoTrack(this.videoCapturer);
            this.localVideoTrack.setEnabled(this.enableLocalVideo);
            XLog.i("localVideoTrack setEnable createLocalMediaStream2  enable= " + this.enableLocalVideo, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

        if (this.localAudioTrack == null) {
            this.createLocalAudioTrack(this.enableLocalAudio);
            XLog.i("createLocalMediaStream Local media stream created cameraName=" + cameraName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

        }

    }

    /**
     * Creates a new source and track on every call and overwrites the fields, so both
     * createLocalMediaStream overloads first check that localAudioTrack is null. audioConstraints
     * must already be set by createMediaConstraints.
     */
    public void createLocalAudioTrack(boolean enable) {
        this.audioSource = this.factory.createAudioSource(this.audioConstraints);
        this.localAudioTrack = this.factory.createAudioTrack("ARDAMSa0", this.audioSource, new AudioTrack.AudioSink() {
            @Override
            public boolean onAudioData(byte[] audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames) {

                // Hands every captured PCM buffer to the FrameCallback, together with its sample
                // format and frame count.
                if (frameCallback != null) {
                    frameCallback.onLocalAudioData(
                            audioData,
                            bitsPerSample,
                            sampleRate,
                            numberOfChannels,
                            numberOfFrames);
                }

                return false;
            }


            @Override
            public void onAudioVolume(int vol) {
                if (frameCallback == null)
                    return;
                // Reports 0 while the track is missing or disabled, so a muted microphone shows no
                // level.
                if(localAudioTrack == null || !localAudioTrack.enabled()){
                    vol = 0;
                }
                frameCallback.onLocalAudioVolume(vol);
            }
        });
        this.localAudioTrack.setEnabled(enable);
        XLog.i("localAudioTrack setEnable createLocalAudioTrack  enable= " + enable, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
    }



    /**
     * Resets the failure flag and asks the enumerator for a capturer with an events handler. Both
     * callers check videoCapturer for null afterwards. A thrown exception is logged and leaves the
     * field as it was, which is null at both call sites.
     */
    private void canOpenCamera(final String cameraDeviceName) {
        XLog.i("openCamera deviceName = " + cameraDeviceName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        try {
            cameraOpenFailed = false;
            this.videoCapturer = this.enumerator.createCapturer(cameraDeviceName, new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String errorDescription) {
                    XLog.e("onCameraError " + errorDescription, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    if (frameCallback != null) {
                        frameCallback.cameraLost(errorDescription);
                    }
                    cameraOpenFailed = true;
                    // Once insertion is enabled, a camera error switches the capturer to inserted
                    // frames.
                    if(insertVideoFrame)   videoCapturer.startInsertFrame();
                }

                @Override
                public void onCameraError(int errorCode) {
                    if (frameCallback != null) {
                        if (errorCode == android.hardware.Camera.CAMERA_ERROR_EVICTED) {
                            frameCallback.cameraError(153, errorCode);
                        } else {
                            frameCallback.cameraWarning(154, errorCode);
                        }
                        cameraOpenFailed = true;
                        if(insertVideoFrame)   videoCapturer.startInsertFrame();
                    }
                }

                @Override
                public void onCameraDisconnected() {
                    if (frameCallback != null) {
                        frameCallback.cameraLost("onCameraDisconnected");
                    }

                    cameraOpenFailed = true;
                    if(insertVideoFrame)  videoCapturer.startInsertFrame();
                    XLog.e("TheDeviceMediaState [videoInput] <failed> onCameraDisconnected ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                }

                @Override
                public void onCameraFreezed(String errorDescription) {
                    XLog.e("TheDeviceMediaState [videoInput] <failed> onCameraFreezed " + errorDescription, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                }

                @Override
                public void onCameraOpening(String cameraName) {
                    XLog.i("onCameraOpening " + cameraName, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    counter = 0;
                    if (frameCallback != null ) {
                        frameCallback.onCapturerStarted();
                    }
                }

                @Override
                public void onFirstFrameAvailable() {
                    // A delivered frame clears any failure recorded during opening.
                    MediaResourceManager.this.cameraOpenFailed = false;
                    XLog.i("onFirstFrameAvailable ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

                }

                @Override
                public void onCameraClosed() {
                    if (frameCallback != null) {
                        frameCallback.onCapturerStopped();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            XLog.e("canOpenCameraException " + e.toString(), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
    }

    /**
     * Creates a second audio source and track with the same constraints but without a sink. It
     * returns without any small track when the audio permission check fails.
     */
    void createLocalSmallStream() {
        if (videoSource != null) {
            this.createCapturerVideoTrackEx();
        }

        if (!RoomMediaUtils.checkAudioPermission(this.context)) {
            return;
        }

        this.smallAudioSource = this.factory.createAudioSource(this.audioConstraints);
        this.localSmallAudioTrack = this.factory.createAudioTrack("ARDAMSa0small", this.smallAudioSource, null);
        this.localSmallAudioTrack.setEnabled(true);

        XLog.i("createLocalSmallStream Local media stream created", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());

    }

    /**
     * Runs on the caller's thread. data is the screen-capture permission result Intent that
     * ScreenCapturerAndroid takes. The projection onStop callback only calls super, so the screen
     * chain is released only by stopScreenVideoSource or close.
     */
    void createScreenStream(EglBase.Context renderEGLContext, Intent data) {
        this.screenCapturer = new ScreenCapturerAndroid(data, new MediaProjection.Callback() {
            @Override
            public void onStop() {
                super.onStop();
            }
        });
        this.createCapturerScreenTrack(renderEGLContext, this.screenCapturer);

    }

    /**
     * The preconditions are checked on the caller's thread, and the position is checked again
     * inside the task because it can change before the task runs. The next camera is chosen by
     * list order, not by facing. Example: names {"0","1","2"} with current "1" gives "2". If the
     * current name is not in the list, indexOf returns -1 and (-1+1)%3 picks "0".
     * switchCameraInternal then sets the position from the chosen camera's facing, which can
     * differ from the requested position.
     */
    void selectCameraPosition(final NBMCameraPosition position) {
        if (this.videoCallEnabled && this.videoCapturer != null && this.hasCameraPosition(position)) {
            if (position != this.currentCameraPosition) {
                this.executor.execute(new Runnable() {
                    public void run() {
                        XLog.i("Switch camera", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                        if (position != currentCameraPosition) {
                            String[] names = getDeviceNames();
                            if (names.length >= 2) {
                                int index = Arrays.asList(names).indexOf(currentCameraName);
                                currentCameraName = names[(index + 1) % names.length];
                                switchCameraInternal(currentCameraName);
                            }
                        }
                    }
                });
            }
        } else {
            XLog.i("Failed to switch camera. Video: " + this.videoCallEnabled + " videoCapturer ==null" + (this.videoCapturer == null) + " !hasCameraPosition(position)" + !this.hasCameraPosition(position) + this.numberOfCameras, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

    }

    /**
     * Switches to an exact device name on the executor. The name is not checked against the device
     * list here.
     */
    void switchCamera(final String cameraName) {
        if (this.videoCallEnabled && this.videoCapturer != null) {
            this.executor.execute(new Runnable() {
                public void run() {
                    XLog.i("Switch camera", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                    switchCameraInternal(cameraName);
                }
            });
        } else {
            XLog.i("Failed to switch camera. Video: " + this.videoCallEnabled + ". . Number of cameras: " + this.numberOfCameras, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }

    }

    /**
     * The zoom methods cast the capturer to CameraVideoCapturer. When video is off or no capturer
     * exists, they return false, -1 or false.
     */
    public boolean isCameraZoomSupported() {
        boolean ret = false;
        if (this.videoCallEnabled && this.videoCapturer != null) {
            ret = ((CameraVideoCapturer) this.videoCapturer).isCameraZoomSupported();
        } else {
            XLog.i(" isCameraZoomSupported. videoCallEnabled = " + videoCallEnabled + " videoCapturer == null is  " + (videoCapturer == null), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return ret;

    }

    public float getCameraMaxZoomFactor() {
        float ret = -1;
        if (videoCallEnabled && videoCapturer != null) {
            ret = ((CameraVideoCapturer) videoCapturer).getCameraMaxZoomFactor();
        } else {
            XLog.i(" isCameraZoomSupported. videoCallEnabled = " + videoCallEnabled + " videoCapturer == null is  " + (videoCapturer == null), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return ret;

    }

    public boolean setCameraZoomFactor(float zoomFactor) {
        boolean ret = false;
        if (this.videoCallEnabled && this.videoCapturer != null) {
            ret = ((CameraVideoCapturer) this.videoCapturer).setCameraZoomFactor(zoomFactor);
        } else {
            XLog.i(" isCameraZoomSupported. videoCallEnabled = " + videoCallEnabled + " videoCapturer == null is  " + (videoCapturer == null), TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        }
        return ret;

    }

    boolean getLocalVideoEnabled() {
        return this.enableLocalVideo;
    }

    boolean getLocalAudioEnabled() {
        return this.enableLocalAudio;
    }

    /**
     * The flag is stored even when there is no track yet. createLocalMediaStream later passes it
     * to createLocalAudioTrack, so muting before the stream exists still takes effect.
     */
    void setLocalAudioEnabled(final boolean enabled) {
        this.executor.execute(new Runnable() {
            public void run() {
                enableLocalAudio = enabled;
                if (localAudioTrack != null) {
                    localAudioTrack.setEnabled(enableLocalAudio);
                    XLog.i("localAudioTrack setEnable setLocalAudioEnabled  enable= " + enableLocalAudio, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                }

            }
        });
    }

    /**
     * Same rule as for audio. A track created later is enabled from this flag by
     * createLocalMediaStream.
     */
    void setLocalVideoEnabled(final boolean enabled) {
        this.executor.execute(new Runnable() {
            public void run() {
                enableLocalVideo = enabled;
                if (localVideoTrack != null) {
                    localVideoTrack.setEnabled(enableLocalVideo);
                }
            }
        });
    }

    void setLocalSmallAudioTrack(final boolean on) {
        this.executor.execute(new Runnable() {
            public void run() {
                if (localSmallAudioTrack != null) {
                    localSmallAudioTrack.setEnabled(on);
                }

            }
        });
    }

    /**
     * Returns renderVideo, which is set only in the constructor, not the user's enableLocalVideo
     * choice.
     */
    boolean getVideoEnabled() {
        return this.renderVideo;
    }

    /**
     * True when at least one device faces the requested way. ANY and an empty device list both
     * give false.
     */
    boolean hasCameraPosition(NBMCameraPosition position) {
        String[] names = this.enumerator.getDeviceNames();
        if (names != null && names.length != 0) {
            String[] deviceNames = names;
            int count = names.length;

            for (int i = 0; i < count; ++i) {
                String name = deviceNames[i];
                if (position == NBMCameraPosition.FRONT && this.enumerator.isFrontFacing(name)) {
                    return true;
                }

                if (position == NBMCameraPosition.BACK && this.enumerator.isBackFacing(name)) {
                    return true;
                }
            }

            return false;
        } else {
            return false;
        }
    }

    /**
     * Runs on the caller's thread, not on the executor. It disposes capturers before the sources
     * and tracks they feed, then clears every field. Queued start and stop tasks that run
     * afterwards find null fields and skip, because each checks for null first.
     */
    void close() {
        if (this.videoCapturer != null) {
            this.videoCapturer.dispose();
            this.videoCapturer = null;
        }
        if (this.audioSource != null) {
            this.audioSource.dispose();
        }
        if (this.smallAudioSource != null) {
            this.smallAudioSource.dispose();
        }
        if (this.localVideoTrackEx != null) {
            this.localVideoTrackEx.dispose();
        }

        if (videoSource != null) {
            this.videoSource.dispose();
        }

        if (this.localVideoTrack != null) {
            this.localVideoTrack.dispose();
        }

        if (localSmallAudioTrack != null) {
            localSmallAudioTrack.dispose();
        }

        if (localAudioTrack != null) {
            localAudioTrack.dispose();
        }

        // Only disabled here. This class never creates the listener; it is set through the
        // package-visible field.
        if (mOrientationListener != null){
            mOrientationListener.disable();
        }

        if (screenCapturer != null) {
            screenCapturer.stopCapture();
            screenCapturer.dispose();

        }
        if (screenVideoSource != null) {
            screenVideoSource.dispose();
        }
        if (surfaceTextureHelper != null) {
            surfaceTextureHelper.dispose();
            surfaceTextureHelper = null;
        }
        if (screenSurfaceTextureHelper != null) {
            screenSurfaceTextureHelper.dispose();
            screenSurfaceTextureHelper = null;
        }

        videoCapturer = null;
        localVideoTrackEx = null;
        localVideoTrack = null;
        localAudioTrack = null;
        localSmallAudioTrack = null;

        videoSource = null;
        audioSource = null;
        smallAudioSource = null;
        mOrientationListener = null;
        screenCapturer = null;
        screenVideoSource = null;
        screenVideoTrack = null;
    }

    /**
     * The switch itself is asynchronous, but currentCameraName and currentCameraPosition are
     * updated right away. They change even if onCameraSwitchError fires later, because that
     * handler only logs.
     */
    private void switchCameraInternal(String cameraName) {
        if (!(this.videoCapturer instanceof CameraVideoCapturer)) {
            XLog.i("Will not switch camera, video caputurer is not a camera", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
        } else {
            if (videoCallEnabled && videoCapturer != null) {
                XLog.i("Switch camera", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                ((CameraVideoCapturer) videoCapturer).switchCamera(
                        new CameraVideoCapturer.CameraSwitchHandler() {
                            @Override
                            public void onCameraSwitchDone(boolean isFrontCamera) {

                            }

                            @Override
                            public void onCameraSwitchError(String s) {
                                XLog.i("onCameraSwitchError: " + s, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
                            }
                        }, cameraName);
                currentCameraName = cameraName;
                currentCameraPosition = enumerator.isFrontFacing(cameraName) ? NBMCameraPosition.FRONT : NBMCameraPosition.BACK;
            } else {
                XLog.i("Failed to switch camera. Video: " + videoCallEnabled, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
            }
        }
    }

    /**
     * Package-visible so the listener can be attached from outside. close disables it and clears
     * it.
     */
    OrientationEventListener mOrientationListener;


    public NBMCameraPosition getCurrentCameraPosition(){
        return currentCameraPosition;
    }

    /**
     * If the camera has already failed, insertion starts now. Otherwise the camera callbacks start
     * it on a later failure. Passing false only stops future callbacks from starting insertion.
     */
    public void enableInsertVideoFrame(boolean insertVideoFrame){
        this.insertVideoFrame = insertVideoFrame;
        if(cameraOpenFailed&&insertVideoFrame)
            videoCapturer.startInsertFrame();
    }

    /**
     * Picks the highest frame rate allowed for the given resolution.
     *
     * @param width
     * @param height
     * @return
     */
     int getMaxFpsByResolution(int width, int height) {

        // Caps by pixel area: up to 43200 gives 10, up to 172800 gives 15, up to 307200 gives 20,
        // and anything larger gives 30. Example: 640x360 is 230400 pixels, so the cap is 20.
        int r = width * height;

        if (r <= 240 * 180) {

            return 10;
        }

        if (r <= 480 * 360) {

            return 15;

        }

        if (r <= 640 * 480) { //4:3
            return 20;

        }

        return 30;
    }}
