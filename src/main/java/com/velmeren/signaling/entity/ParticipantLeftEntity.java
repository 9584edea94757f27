package com.velmeren.signaling.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 用户离开房间（participantLeft）
 */
public class ParticipantLeftEntity {
    @SerializedName("fromID")
    private String fromId;

    public String getFromId() {
        return fromId;
    }
}
