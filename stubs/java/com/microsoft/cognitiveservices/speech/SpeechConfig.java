// Stand-in for the cloud speech SDK's settings (its service can't be reached here): nothing is sent, so nothing is kept.
package com.microsoft.cognitiveservices.speech;

public class SpeechConfig {

    protected SpeechConfig() {
    }

    public static SpeechConfig fromAuthorizationToken(String authorizationToken, String region) {
        return new SpeechConfig();
    }

    public void setSpeechRecognitionLanguage(String language) {
    }
}
