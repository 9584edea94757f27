/*
 * Callbacks a player reports to its listener: info codes, video size, prepare, error, seek and
 * completion events.
 */
package com.zalnotra.weplayer.listener;

import android.media.MediaPlayer;

public interface PlayerEventListener {

    void onInfo(int what, int extra);

    void onVideoSizeChanged(int width, int height);

    void onPrepared();

    void onError();

    void onCompletion();

    /**
     * Implementers must supply both completion overloads.
     */
    void onCompletion(MediaPlayer mp);

    void onSeekComplete();
}
