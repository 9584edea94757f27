package com.talmeno.http;

/**
 * Progress of a long job (such as unpacking a download): percent steps, then done or an error.
 */
public interface IProgress {

    void onProgress(int percent);

    void onDone();

    void onError(String message);
}
