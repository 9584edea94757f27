// Stand-in for the WebRTC build's audio device settings (native code not available here): no audio device to set.
package org.tkwebrtc.voiceengine;

public class WebRtcAudioManager {
    private WebRtcAudioManager() {
    }

    public static void setStereoInput(boolean enable) {
    }
}
