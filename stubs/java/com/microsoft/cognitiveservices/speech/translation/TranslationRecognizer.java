// Stand-in for the cloud speech SDK's translating recognizer (its service can't be reached here): starts and never produces results.
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.Recognizer;
import com.microsoft.cognitiveservices.speech.RecognizerEvent;
import com.microsoft.cognitiveservices.speech.audio.AudioConfig;

public class TranslationRecognizer extends Recognizer {
    public final RecognizerEvent<TranslationRecognitionEventArgs> recognizing = new RecognizerEvent<>();
    public final RecognizerEvent<TranslationRecognitionEventArgs> recognized = new RecognizerEvent<>();
    public final RecognizerEvent<TranslationRecognitionCanceledEventArgs> canceled = new RecognizerEvent<>();

    public TranslationRecognizer(SpeechTranslationConfig config, AudioConfig audioConfig) {
    }
}
