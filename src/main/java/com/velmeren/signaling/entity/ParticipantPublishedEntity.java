package com.velmeren.signaling.entity;

import com.velmeren.room.entity.RoomUser;

import com.google.gson.annotations.SerializedName;

/**
 * 用户发布（participantPublished）
 */
public class ParticipantPublishedEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("properties")
    private RoomUser user;

    public String getId() {
        return id;
    }

    public RoomUser getUser() {
        return user;
    }
}
