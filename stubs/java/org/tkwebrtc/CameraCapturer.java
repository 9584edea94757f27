// Stand-in for the WebRTC build's camera capturer (native code not available here): opens no camera and sends no frames.
package org.tkwebrtc;

import android.content.Context;

import java.util.Arrays;

class CameraCapturer implements CameraVideoCapturer {
    private final CameraEnumerator enumerator;
    private String deviceName;

    CameraCapturer(CameraEnumerator enumerator, String deviceName) {
        this.enumerator = enumerator;
        this.deviceName = deviceName;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver) {
    }

    @Override
    public void startCapture(int width, int height, int framerate) {
    }

    @Override
    public void stopCapture() {
    }

    @Override
    public void dispose() {
    }

    @Override
    public void startInsertFrame() {
    }

    /** Moves to the named camera, one the enumerator lists. */
    @Override
    public void switchCamera(CameraSwitchHandler switchHandler, String cameraName) {
        String[] names = enumerator.getDeviceNames();
        if (names.length < 2 || !Arrays.asList(names).contains(cameraName)) {
            if (switchHandler != null) {
                switchHandler.onCameraSwitchError("No camera to switch to");
            }
            return;
        }
        deviceName = cameraName;
        if (switchHandler != null) {
            switchHandler.onCameraSwitchDone(enumerator.isFrontFacing(deviceName));
        }
    }

    @Override
    public boolean isCameraZoomSupported() {
        return false;
    }

    @Override
    public float getCameraMaxZoomFactor() {
        return 1f;
    }

    @Override
    public boolean setCameraZoomFactor(float zoomFactor) {
        return false;
    }
}
