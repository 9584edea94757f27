package com.zalnotra.entity;

/**
 * 聊天消息的发送者
 */
public class ChatUserBean {
    private String nickName;
    private String peerId;
    private int role;

    public ChatUserBean(String nickName, String peerId, int role) {
        this.nickName = nickName;
        this.peerId = peerId;
        this.role = role;
    }

    public String getNickName() {
        return nickName;
    }

    public String getPeerId() {
        return peerId;
    }

    public int getRole() {
        return role;
    }
}
