// Stand-in for the live player SDK's player (its decoder and service can't be had here): accepts a stream and plays nothing.
package com.tencent.live2.impl;

import android.content.Context;

import com.tencent.live2.V2TXLiveDef;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.rtmp.ui.TXCloudVideoView;

public class V2TXLivePlayerImpl implements V2TXLivePlayer {
    private V2TXLivePlayerObserver observer;

    public V2TXLivePlayerImpl(Context context) {
    }

    @Override
    public void setObserver(V2TXLivePlayerObserver observer) {
        this.observer = observer;
    }

    @Override
    public void setRenderView(TXCloudVideoView view) {
    }

    @Override
    public void setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode) {
    }

    @Override
    public void setCacheParams(float minTime, float maxTime) {
    }

    @Override
    public void enableVolumeEvaluation(int intervalMs) {
    }

    /** Returns 0: the stream is taken, though no picture or sound ever comes of it. */
    @Override
    public int startLivePlay(String url) {
        return 0;
    }

    @Override
    public void stopPlay() {
    }

    @Override
    public void pauseAudio() {
    }

    @Override
    public void resumeAudio() {
    }

    @Override
    public void pauseVideo() {
    }

    @Override
    public void resumeVideo() {
    }

    /** Nothing has been shown, so the snapshot holds no image. */
    @Override
    public void snapshot() {
        if (observer != null) {
            observer.onSnapshotComplete(this, null);
        }
    }
}
