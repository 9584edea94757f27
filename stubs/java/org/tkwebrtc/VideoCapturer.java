// Stand-in for the WebRTC build's video capturer (native code not available here): captures nothing.
package org.tkwebrtc;

import android.content.Context;

public interface VideoCapturer {
    void initialize(SurfaceTextureHelper surfaceTextureHelper, Context context, CapturerObserver capturerObserver);

    void startCapture(int width, int height, int framerate);

    void stopCapture() throws InterruptedException;

    void dispose();

    /** Sends stand-in frames while the camera has failed; there are no frames here. */
    void startInsertFrame();
}
