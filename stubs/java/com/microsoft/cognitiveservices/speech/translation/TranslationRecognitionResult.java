// Stand-in for the cloud speech SDK's translation result (its service can't be reached here): holds what it is given.
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.SpeechRecognitionResult;

import java.util.Map;

public class TranslationRecognitionResult extends SpeechRecognitionResult {
    private final Map<String, String> translations;

    public TranslationRecognitionResult(String text, Map<String, String> translations) {
        super(text);
        this.translations = translations;
    }

    public Map<String, String> getTranslations() {
        return translations;
    }
}
