package com.zalnotra.entity;

/**
 * DiscussionOrView 消息的数据：老师进入的组 groupid，type 为 "view"（旁听）或 "discussion"（参与讨论）
 */
public class DiscussionOrViewBean {
    private String groupid;
    private String type;

    public String getGroupid() {
        return groupid;
    }

    public String getType() {
        return type;
    }
}
