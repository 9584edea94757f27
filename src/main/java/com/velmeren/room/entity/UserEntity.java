/*
 * Online-user record from JSON that pairs a peer id, a RoomUser taken from the "properties"
 * object, and the "streams" value kept as one string. The peer id comes from the top-level "id",
 * outside the properties object.
 */
package com.velmeren.room.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 在线信息
 */
public class UserEntity {

    @SerializedName("id")
    private String peerId;
    @SerializedName("properties")
    private RoomUser roomUser;
    @SerializedName("streams")
    private String stream;

    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getStream() {
        return stream;
    }

    public void setStream(String stream) {
        this.stream = stream;
    }

    /**
     * On each call, before returning the stored instance, copies this entity's peerId into it so
     * the returned user carries the top-level "id".
     */
    public RoomUser getRoomUser() {
        roomUser.setPeerId(peerId);
        return roomUser;
    }

    public void setRoomUser(RoomUser roomUser) {
        this.roomUser = roomUser;
    }
}
