package com.velmeren.room.entity;

/**
 * 视频参数：宽、高、最大帧率
 */
public class VideoProfile {
    private int width;
    private int height;
    private int maxfps;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public int getMaxfps() {
        return maxfps;
    }

    public void setMaxfps(int maxfps) {
        this.maxfps = maxfps;
    }

    @Override
    public String toString() {
        return "VideoProfile{width=" + width + ", height=" + height + ", maxfps=" + maxfps + "}";
    }
}
