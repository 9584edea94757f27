// Stand-in for the WebRTC build's media track (native code not available here): keeps its enabled flag, carries no media.
package org.tkwebrtc;

public class MediaStreamTrack {
    private boolean enabled = true;

    MediaStreamTrack() {
    }

    public boolean setEnabled(boolean enable) {
        enabled = enable;
        return true;
    }

    public boolean enabled() {
        return enabled;
    }

    public void dispose() {
    }
}
