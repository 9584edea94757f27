/*
 * Callbacks a controller raises to its host: progress report, play by name, dismiss, intent click.
 */
package com.zalnotra.weplayer.listener;

public interface VideoNextSetListener {

    void onReportVideo(long duration, long currentTime, String mark);

    void onPlayVideo(String name);

    void onDissmissVideo();

    void onIntentClick();
}
