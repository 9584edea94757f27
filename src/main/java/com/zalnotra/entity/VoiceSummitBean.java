package com.zalnotra.entity;

/**
 * 语音答题中一个人提交的答案：SendVoiceAnsweringResult 消息的 id、nickName、audioUrl，
 * 以及识别后的时长与文字
 */
public class VoiceSummitBean {
    String id;
    String nickName;
    String audioUrl;
    long duration;
    String transContent;

    public String getId() {
        return id;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAudioUrl() {
        return audioUrl;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getTransContent() {
        return transContent;
    }

    public void setTransContent(String transContent) {
        this.transContent = transContent;
    }
}
