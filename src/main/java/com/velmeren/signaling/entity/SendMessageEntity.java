package com.velmeren.signaling.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 聊天消息（sendMessage）
 */
public class SendMessageEntity {
    @SerializedName("fromID")
    private String peerId;
    @SerializedName("nickname")
    private String nickname;
    @SerializedName("role")
    private int role;
    @SerializedName("ts")
    private long ts;
    @SerializedName("message")
    private String message;
    @SerializedName("toID")
    private String toID;

    public String getPeerId() {
        return peerId;
    }

    public String getNickname() {
        return nickname;
    }

    public int getRole() {
        return role;
    }

    public long getTs() {
        return ts;
    }

    public String getMessage() {
        return message;
    }

    public String getToID() {
        return toID;
    }
}
