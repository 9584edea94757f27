/*
 * Gson response wrapper in which the result key maps to code and serverarealist maps to a list of
 * ServerAreaEntity, both exposed through plain getters and setters.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

public class ServerAreaRespose extends BaseEntity {
    @SerializedName("result")
    private int code;

    @SerializedName("serverarealist")
    private List<ServerAreaEntity> serverAreaList;

    public List<ServerAreaEntity> getServerAreaList() {
        return serverAreaList;
    }

    public void setServerAreaList(List<ServerAreaEntity> serverAreaList) {
        this.serverAreaList = serverAreaList;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }
}
