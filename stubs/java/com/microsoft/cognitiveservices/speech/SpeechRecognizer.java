// Stand-in for the cloud speech SDK's recognizer (its service can't be reached here): starts and never produces results.
package com.microsoft.cognitiveservices.speech;

import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

public class SpeechRecognizer extends Recognizer {
    public final RecognizerEvent<SpeechRecognitionEventArgs> recognizing = new RecognizerEvent<>();
    public final RecognizerEvent<SpeechRecognitionEventArgs> recognized = new RecognizerEvent<>();
    public final RecognizerEvent<SpeechRecognitionCanceledEventArgs> canceled = new RecognizerEvent<>();

    public SpeechRecognizer(SpeechConfig config, AudioConfig audioConfig) {
    }
}
