// Stand-in for the WebRTC build's GL renderer (native code not available here): renders no frames.
package org.tkwebrtc;

import android.graphics.Bitmap;

public class EglRenderer {

    public interface FrameListener {
        void onFrame(Bitmap frame);
    }

    private EglRenderer() {
    }
}
