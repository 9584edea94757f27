package com.velmeren.signaling.entity;

import com.google.gson.annotations.SerializedName;

/**
 * 流属性更新（onUpdateAttributeStream）
 */
public class OnUpdateAttributeStreamEntity {
    @SerializedName("id")
    private String id;
    @SerializedName("attrs")
    private String attrs;

    public String getId() {
        return id;
    }

    public String getAttrs() {
        return attrs;
    }
}
