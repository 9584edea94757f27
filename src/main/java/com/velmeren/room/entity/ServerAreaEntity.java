package com.velmeren.room.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 服务器线路
 */
public class ServerAreaEntity {
    @SerializedName("serverareaname")
    private String serverAreaName;

    public String getServerAreaName() {
        return serverAreaName;
    }
}
