// Stand-in for the WebRTC build's camera helpers (native code not available here): there are no camera frames to rotate.
package org.tkwebrtc;

public class CameraEnumerationAndroid {
    private CameraEnumerationAndroid() {
    }

    public static void setCameraOrientation(int orientation) {
    }
}
