// Stand-in for the cloud speech SDK's recognition result (its service can't be reached here): holds the text it is given.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionResult {
    private final String text;

    public SpeechRecognitionResult(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
