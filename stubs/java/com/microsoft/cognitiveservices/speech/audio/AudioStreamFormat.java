// Stand-in for the cloud speech SDK's audio format (its service can't be reached here): no audio is sent.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioStreamFormat {

    private AudioStreamFormat() {
    }

    public static AudioStreamFormat getWaveFormatPCM(long samplesPerSecond, short bitsPerSample, short channels) {
        return new AudioStreamFormat();
    }
}
