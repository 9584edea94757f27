// Stand-in for the cloud speech SDK's cancel error codes (its service can't be reached here): the code the app reads.
package com.microsoft.cognitiveservices.speech;

public enum CancellationErrorCode {
    AuthenticationFailure
}
