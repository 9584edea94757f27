// Stand-in for the WebRTC build's camera capturer (native code not available here): opens no camera.
package org.tkwebrtc;

public interface CameraVideoCapturer extends VideoCapturer {

    interface CameraEventsHandler {
        void onCameraError(String errorDescription);

        void onCameraError(int errorCode);

        void onCameraDisconnected();

        void onCameraFreezed(String errorDescription);

        void onCameraOpening(String cameraName);

        void onFirstFrameAvailable();

        void onCameraClosed();
    }

    interface CameraSwitchHandler {
        void onCameraSwitchDone(boolean isFrontCamera);

        void onCameraSwitchError(String errorDescription);
    }

    void switchCamera(CameraSwitchHandler switchHandler, String cameraName);

    boolean isCameraZoomSupported();

    float getCameraMaxZoomFactor();

    boolean setCameraZoomFactor(float zoomFactor);
}
