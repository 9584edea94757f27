// Stand-in for the cloud speech SDK's translation cancel event (its service can't be reached here): holds what it is given.
package com.microsoft.cognitiveservices.speech.translation;

import com.microsoft.cognitiveservices.speech.CancellationErrorCode;
import com.microsoft.cognitiveservices.speech.SpeechRecognitionCanceledEventArgs;

public class TranslationRecognitionCanceledEventArgs extends SpeechRecognitionCanceledEventArgs {
    public TranslationRecognitionCanceledEventArgs(CancellationErrorCode errorCode, String reason, String errorDetails) {
        super(errorCode, reason, errorDetails);
    }
}
