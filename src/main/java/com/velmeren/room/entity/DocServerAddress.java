/*
 * Gson-mapped pair of document server address strings, a primary and a backup, which
 * CheckRoomEntity holds under its docServerAddr key.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import com.google.gson.annotations.SerializedName;

public class DocServerAddress extends BaseEntity {
    @SerializedName("ClassDocServerAddr")
    private String ClassDocServerAddress;
    @SerializedName("ClassDocServerAddrBackup")
    private String ClassDocServerAddressBackup;

    public String getClassDocServerAddress() {
        return ClassDocServerAddress;
    }

    public void setClassDocServerAddress(String classDocServerAddress) {
        ClassDocServerAddress = classDocServerAddress;
    }

    public String getClassDocServerAddressBackup() {
        return ClassDocServerAddressBackup;
    }

    public void setClassDocServerAddressBackup(String classDocServerAddressBackup) {
        ClassDocServerAddressBackup = classDocServerAddressBackup;
    }
}
