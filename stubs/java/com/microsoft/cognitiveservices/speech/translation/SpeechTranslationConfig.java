// Stand-in for the cloud speech SDK's translation settings (its service can't be reached here): nothing is sent, so nothing is kept.
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.SpeechConfig;

public class SpeechTranslationConfig extends SpeechConfig {

    private SpeechTranslationConfig() {
    }

    public static SpeechTranslationConfig fromAuthorizationToken(String authorizationToken, String region) {
        return new SpeechTranslationConfig();
    }

    public void addTargetLanguage(String language) {
    }
}
