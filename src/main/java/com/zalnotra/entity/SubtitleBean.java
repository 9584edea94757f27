/*
 * Holds one subtitle line: who spoke it, the speaker's user id, the text, and the time range
 * during which it applies.
 */
package com.zalnotra.entity;

public class SubtitleBean {
    private String speaker;
    private String userId;
    private long beginTime;
    private long endTime;
    private String text;

    public SubtitleBean(String speaker, String userId, long beginTime, long endTime, String text) {
        this.speaker = speaker;
        this.userId = userId;
        this.beginTime = beginTime;
        this.endTime = endTime;
        this.text = text;
    }

    public SubtitleBean() {

    }

    public void setSpeaker(String speaker) {
        this.speaker = speaker;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setBeginTime(long beginTime) {
        this.beginTime = beginTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getSpeaker() {
        return speaker;
    }

    public String getUserId() {
        return userId;
    }

    public long getBeginTime() {
        return beginTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public String getText() {
        return text;
    }

    /**
     * Both ends are inclusive. With beginTime 1000 and endTime 2000, times 1000 and 2000 are
     * active, while 999 and 2001 are not.
     */
    public boolean isActiveAt(long time) {
        return time >= beginTime && time <= endTime;
    }
}
