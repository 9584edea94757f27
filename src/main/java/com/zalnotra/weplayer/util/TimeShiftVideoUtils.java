/*
 * Process-wide holder for one TXVodPlayer used for time-shift playback. getInstance creates the
 * holder lazily. onCreatePlayer must run before the play, pause, resume and stop wrappers do
 * anything. onRelease tears the player down and drops the holder, so the next getInstance starts
 * fresh.
 */
package com.zalnotra.weplayer.util;

import android.content.Context;

import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class TimeShiftVideoUtils {

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance.
     */
    private volatile static TimeShiftVideoUtils INSTANCE;

    public TXVodPlayer txVodPlayer;

    private TimeShiftVideoUtils() {
    }

    public static TimeShiftVideoUtils getInstance() {
        if (INSTANCE == null) {
            synchronized (TimeShiftVideoUtils.class) {
                if (INSTANCE == null) {
                    INSTANCE = new TimeShiftVideoUtils();
                }
            }
        }
        return INSTANCE;
    }

    public TXVodPlayer onCreatePlayer(Context context, TXCloudVideoView videoView, ITXVodPlayListener listener) {
        txVodPlayer = new TXVodPlayer(context);
        txVodPlayer.setRenderMode(1);
        txVodPlayer.setPlayerView(videoView);
        txVodPlayer.setVodListener(listener);

        return txVodPlayer;
    }


    public void playTimeShift(String path) {
        // Calls made before onCreatePlayer, or after onRelease, do nothing.
        if (txVodPlayer != null) {
            txVodPlayer.startVodPlay(path);
        }
    }

    public void pauseTimeShift() {
        if (txVodPlayer != null) {
            txVodPlayer.pause();
        }
    }

    public void resumeTimeShift() {
        if (txVodPlayer != null) {
            txVodPlayer.resume();
        }
    }


    public void stopTimeShift() {
        if (txVodPlayer != null) {
            txVodPlayer.stopPlay(true);
        }
    }

    public void onRelease() {
        if (txVodPlayer != null) {
            txVodPlayer.stopPlay(true);
            // The listener is cleared so the released player no longer calls back into the caller.
            txVodPlayer.setVodListener(null);
            txVodPlayer = null;
        }
        INSTANCE = null;
    }

}
