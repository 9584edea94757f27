/*
 * Two mutable flags, enableMuteVideo and enableMuteAudio, that are both false on a new instance;
 * the class holds no other logic.
 */
package com.velmeren.room.entity;

public class PlayingInfo {
    private boolean enableMuteVideo;
    private boolean enableMuteAudio;

    public boolean isEnableMuteVideo() {
        return enableMuteVideo;
    }

    public void setEnableMuteVideo(boolean enableMuteVideo) {
        this.enableMuteVideo = enableMuteVideo;
    }

    public boolean isEnableMuteAudio() {
        return enableMuteAudio;
    }

    public void setEnableMuteAudio(boolean enableMuteAudio) {
        this.enableMuteAudio = enableMuteAudio;
    }
}
