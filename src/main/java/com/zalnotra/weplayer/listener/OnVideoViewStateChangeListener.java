package com.zalnotra.weplayer.listener;

/**
 * 监听播放器的切换事件
 */

public interface OnVideoViewStateChangeListener {

    /**
     * 监听播放器状态的变化
     */
    void onPlayerStateChanged(int playerState);

    /**
     * 监听播放状态的变化
     */
    void onPlayStateChanged(int playState);

}
