/*
 * Carries a stream's extension id and user id, mapped from extensionid and userid; the extension
 * id starts as an empty string and the user id as null.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import com.google.gson.annotations.SerializedName;

public class StreamBean extends BaseEntity {

    @SerializedName("extensionid") private String extenSionid = "";
    @SerializedName("userid") private String userId;

    public String getExtenSionid() {
        return extenSionid;
    }

    public void setExtenSionid(String extenSionid) {
        this.extenSionid = extenSionid;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
