// Stand-in for the cloud speech SDK's audio input settings (its service can't be reached here): no audio is sent.
package com.microsoft.cognitiveservices.speech.audio;

public class AudioConfig {

    private AudioConfig() {
    }

    public static AudioConfig fromStreamInput(PushAudioInputStream stream) {
        return new AudioConfig();
    }
}
