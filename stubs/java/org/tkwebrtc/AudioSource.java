// Stand-in for the WebRTC build's audio source (native code not available here): no audio.
package org.tkwebrtc;

public class AudioSource {
    AudioSource() {
    }

    public void dispose() {
    }
}
