/*
 * Gson-mapped settings that CheckRoomEntity holds under the bigLiveInfo key: an app id, a user
 * signature, a group id and a login account, all strings. Each JSON key matches its field name
 * exactly, and a missing key leaves that field null.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import com.google.gson.annotations.SerializedName;

public class IMConfigEntity extends BaseEntity{
    @SerializedName("appId")
    private String appId;

    @SerializedName("userSign")
    private String userSign;

    @SerializedName("groupId")
    private String groupId;

    @SerializedName("loginAccount")
    private String loginAccount;


    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getUserSign() {
        return userSign;
    }

    public void setUserSign(String userSign) {
        this.userSign = userSign;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getLoginAccount() {
        return loginAccount;
    }

    public void setLoginAccount(String loginAccount) {
        this.loginAccount = loginAccount;
    }
}
