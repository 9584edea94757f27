// Stand-in for the cloud speech SDK's cancel event (its service can't be reached here): holds what it is given.
package com.microsoft.cognitiveservices.speech;

public class SpeechRecognitionCanceledEventArgs {
    private final CancellationErrorCode errorCode;
    private final String reason;
    private final String errorDetails;

    public SpeechRecognitionCanceledEventArgs(CancellationErrorCode errorCode, String reason, String errorDetails) {
        this.errorCode = errorCode;
        this.reason = reason;
        this.errorDetails = errorDetails;
    }

    public CancellationErrorCode getErrorCode() {
        return errorCode;
    }

    public String getReason() {
        return reason;
    }

    public String getErrorDetails() {
        return errorDetails;
    }
}
