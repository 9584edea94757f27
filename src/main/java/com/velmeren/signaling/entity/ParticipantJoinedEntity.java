package com.velmeren.signaling.entity;

import com.velmeren.room.entity.RoomUser;

import com.google.gson.annotations.SerializedName;

/**
 * 用户进入房间（participantJoined）
 */
public class ParticipantJoinedEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("properties")
    private RoomUser roomUser;

    public String getId() {
        return id;
    }

    public RoomUser getRoomUser() {
        return roomUser;
    }
}
