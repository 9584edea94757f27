package com.zalnotra.viewutils;

/**
 * 回放进度窗：回放暂停/继续时通知监听方（答题统计的计时随之停走）
 */
public class PlayBackSeekPopupWindow {

    private PlayBackListener playBackListener;

    public interface PlayBackListener {
        void playingState(boolean isPlaying);
    }

    public void setPlayBackListener(PlayBackListener playBackListener) {
        this.playBackListener = playBackListener;
    }
}
