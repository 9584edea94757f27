// Stand-in for the live player SDK (its player and service can't be had here): plays no stream.
package com.tencent.live2;

import com.tencent.rtmp.ui.TXCloudVideoView;

public interface V2TXLivePlayer {
    void setObserver(V2TXLivePlayerObserver observer);

    void setRenderView(TXCloudVideoView view);

    void setRenderFillMode(V2TXLiveDef.V2TXLiveFillMode mode);

    void setCacheParams(float minTime, float maxTime);

    void enableVolumeEvaluation(int intervalMs);

    int startLivePlay(String url);

    void stopPlay();

    void pauseAudio();

    void resumeAudio();

    void pauseVideo();

    void resumeVideo();

    void snapshot();
}
