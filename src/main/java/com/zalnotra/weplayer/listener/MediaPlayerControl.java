package com.zalnotra.weplayer.listener;

/**
 * 控制器对播放器的操作
 */
public interface MediaPlayerControl {

    void start();

    void pause();

    long getDuration();

    long getCurrentPosition();

    void seekTo(long pos);

    boolean isPlaying();

    int getBufferedPercentage();

    void startFullScreen();

    void stopFullScreen();

    boolean isFullScreen();

    String getTitle();

    void setLock(boolean isLocked);

    void setSpeed(float speed);
}
