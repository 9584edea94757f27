// Stand-in for the WebRTC build's audio track (native code not available here): no audio, so its sink is never called.
package org.tkwebrtc;

public class AudioTrack extends MediaStreamTrack {

    public interface AudioSink {
        boolean onAudioData(byte[] audioData, int bitsPerSample, int sampleRate, int numberOfChannels, int numberOfFrames);

        void onAudioVolume(int volume);
    }

    AudioTrack() {
    }

    /** No audio plays here, so there is nothing to turn up or down. */
    public void setVolume(double volume) {
    }
}
