package com.talmeno.http;

/**
 * Progress of a long task (unzipping a downloaded courseware).
 */
public interface IProgress {
    void onProgress(int percent);

    void onDone();

    void onError(String msg);
}
