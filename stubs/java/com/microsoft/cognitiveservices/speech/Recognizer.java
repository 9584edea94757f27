// Stand-in for the cloud speech SDK's recognizer (its service can't be reached here): starts and never produces results.
package com.microsoft.cognitiveservices.speech;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public abstract class Recognizer {
    public final RecognizerEvent<SessionEventArgs> sessionStopped = new RecognizerEvent<>();
    private boolean running;

    public void setAuthorizationToken(String token) {
    }

    public Future<Void> startContinuousRecognitionAsync() {
        running = true;
        return CompletableFuture.completedFuture(null);
    }

    /** Stopping a started session ends it, which is reported on sessionStopped. */
    public Future<Void> stopContinuousRecognitionAsync() {
        if (running) {
            running = false;
            sessionStopped.fire(this, new SessionEventArgs());
        }
        return CompletableFuture.completedFuture(null);
    }

    /** Closing ends a session that still runs. */
    public void close() {
        stopContinuousRecognitionAsync();
    }
}
