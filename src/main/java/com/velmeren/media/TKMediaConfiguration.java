package com.velmeren.media;

/**
 * 媒体配置：音视频编码、带宽、接收视频格式、摄像头位置
 */
public class TKMediaConfiguration {

    public enum NBMAudioCodec {
        OPUS, ISAC
    }

    public enum NBMVideoCodec {
        VP8, VP9, H264
    }

    public enum NBMCameraPosition {
        ANY, BACK, FRONT
    }

    /**
     * 视频格式：宽、高、图像格式（android.graphics.ImageFormat）、帧率
     */
    public static class NBMVideoFormat {
        public final int width;
        public final int height;
        public final int imageFormat;
        public final double frameRate;

        public NBMVideoFormat(int width, int height, int imageFormat, double frameRate) {
            this.width = width;
            this.height = height;
            this.imageFormat = imageFormat;
            this.frameRate = frameRate;
        }
    }

    private final NBMAudioCodec audioCodec;
    private final int audioBandwidth;
    private final NBMVideoCodec videoCodec;
    private final int videoBandwidth;
    private final NBMVideoFormat receiverVideoFormat;
    private final NBMCameraPosition cameraPosition;
    private final boolean maintainResolution;

    public TKMediaConfiguration(NBMAudioCodec audioCodec, int audioBandwidth, NBMVideoCodec videoCodec, int videoBandwidth,
                                NBMVideoFormat receiverVideoFormat, NBMCameraPosition cameraPosition, boolean maintainResolution) {
        this.audioCodec = audioCodec;
        this.audioBandwidth = audioBandwidth;
        this.videoCodec = videoCodec;
        this.videoBandwidth = videoBandwidth;
        this.receiverVideoFormat = receiverVideoFormat;
        this.cameraPosition = cameraPosition;
        this.maintainResolution = maintainResolution;
    }

    public NBMAudioCodec getAudioCodec() {
        return audioCodec;
    }

    public int getAudioBandwidth() {
        return audioBandwidth;
    }

    public NBMVideoCodec getVideoCodec() {
        return videoCodec;
    }

    public int getVideoBandwidth() {
        return videoBandwidth;
    }

    public NBMVideoFormat getReceiverVideoFormat() {
        return receiverVideoFormat;
    }

    public NBMCameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public boolean isMaintainResolution() {
        return maintainResolution;
    }
}
