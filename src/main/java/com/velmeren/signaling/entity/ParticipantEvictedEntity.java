package com.velmeren.signaling.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 用户被踢出房间（participantEvicted）
 */
public class ParticipantEvictedEntity {
    @SerializedName("fromID")
    private String fromId;

    public String getFromId() {
        return fromId;
    }
}
