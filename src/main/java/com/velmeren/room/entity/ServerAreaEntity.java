package com.velmeren.room.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器线路
 */
public class ServerAreaEntity {
    @SerializedName("name")
    private String serverAreaName;

    public String getServerAreaName() {
        return serverAreaName;
    }
}
