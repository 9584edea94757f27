/*
 * Mutable holder of one stream's playback and publishing state: whether video and audio are
 * playing, which PlayType the stream is, a renderer, five publish flags, a scaling mode taken from
 * RendererCommon, and a camera id. The setters check nothing, so the flags can be set in any
 * combination. A new instance starts with every flag false, and with type, renderer, mode and
 * cameraId null.
 */
package com.velmeren.room.entity;

import org.tkwebrtc.RendererCommon;

public class PlayState {
    private boolean isPlayVideo;
    private boolean isPlayAudio;
    private PlayType type;
    /**
     * Typed as Object, so callers must cast it back to their own renderer type; this class does
     * not check it.
     */
    private Object renderer;
    private boolean isPublishVideo;
    private boolean isPublishAudio;
    private boolean isPublishScreen;
    private boolean isPublishMedia;
    private boolean isPublishFile;
    /**
     * Stays null until setMode is called; nothing here supplies a default scaling type.
     */
    private RendererCommon.ScalingType mode;
    private String cameraId;

    public boolean isPlayVideo() {
        return isPlayVideo;
    }

    public void setPlayVideo(boolean playVideo) {
        isPlayVideo = playVideo;
    }

    public boolean isPlayAudio() {
        return isPlayAudio;
    }

    public void setPlayAudio(boolean playAudio) {
        isPlayAudio = playAudio;
    }

    public PlayType getType() {
        return type;
    }

    public void setType(PlayType type) {
        this.type = type;
    }

    public Object getRenderer() {
        return renderer;
    }

    public void setRenderer(Object renderer) {
        this.renderer = renderer;
    }

    public boolean isPublishVideo() {
        return isPublishVideo;
    }

    public void setPublishVideo(boolean publishVideo) {
        isPublishVideo = publishVideo;
    }

    public boolean isPublishAudio() {
        return isPublishAudio;
    }

    public void setPublishAudio(boolean publishAudio) {
        isPublishAudio = publishAudio;
    }

    public boolean isPublishScreen() {
        return isPublishScreen;
    }

    public void setPublishScreen(boolean publishScreen) {
        isPublishScreen = publishScreen;
    }

    public boolean isPublishMedia() {
        return isPublishMedia;
    }

    public void setPublishMedia(boolean publishMedia) {
        isPublishMedia = publishMedia;
    }

    public boolean isPublishFile() {
        return isPublishFile;
    }

    public void setPublishFile(boolean publishFile) {
        isPublishFile = publishFile;
    }

    public RendererCommon.ScalingType getMode() {
        return mode;
    }

    public void setMode(RendererCommon.ScalingType mode) {
        this.mode = mode;
    }

    public String getCameraId() {
        return cameraId;
    }

    public void setCameraId(String cameraId) {
        this.cameraId = cameraId;
    }
}
