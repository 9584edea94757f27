/*
 * Maps one JSON object onto fields for audio and video flags and their disable switches, a role,
 * an id and nickname, a publish state, a drawing flag, a background flag, a UI version, an address
 * string, a UDP state and a target id. Gson binds each field through its SerializedName key, and
 * each field has a plain getter and setter with no checks or derived values.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import com.google.gson.annotations.SerializedName;

/**
 * When a key is missing from the JSON, Gson leaves the field at its Java default, so absent flags
 * read as false, absent numbers as 0 and absent strings as null.
 */
public class PropertyEntity extends BaseEntity {

    @SerializedName("hasaudio")
    private boolean hasAudio;

    @SerializedName("hasvideo")
    private boolean hasVideo;

    @SerializedName("role")
    private int role;

    @SerializedName("id")
    private String id;

    @SerializedName("nickname")
    private String nickName;

    @SerializedName("publishstate")
    private int publishState;

    @SerializedName("disablevideo")
    private boolean disableVideo;

    @SerializedName("disableaudio")
    private boolean disableAudio;

    /**
     * Unlike the other keys this one is camel-case, and Gson matches keys by exact spelling, so
     * the JSON must carry isInBackGround with this capitalisation.
     */
    @SerializedName("isInBackGround")
    private boolean isInBackGround;

    @SerializedName("uiversion")
    private String uiVersion;

    @SerializedName("candraw")
    private boolean canDraw;

    @SerializedName("tk_ip")
    private String tkIp;

    @SerializedName("udpstate")
    private int udpState;

    /**
     * Also matched case-sensitively, so a key spelled in any other case leaves this field null.
     */
    @SerializedName("toID")
    private String toID;

    public String getToID() {
        return toID;
    }

    public void setToID(String toID) {
        this.toID = toID;
    }

    public boolean isHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(boolean hasAudio) {
        this.hasAudio = hasAudio;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public int getRole() {
        return role;
    }

    public void setRole(int role) {
        this.role = role;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public int getPublishState() {
        return publishState;
    }

    public void setPublishState(int publishState) {
        this.publishState = publishState;
    }

    public boolean isDisableVideo() {
        return disableVideo;
    }

    public void setDisableVideo(boolean disableVideo) {
        this.disableVideo = disableVideo;
    }

    public boolean isDisableAudio() {
        return disableAudio;
    }

    public void setDisableAudio(boolean disableAudio) {
        this.disableAudio = disableAudio;
    }

    public boolean isInBackGround() {
        return isInBackGround;
    }

    /**
     * The field name already starts with is, so the accessor pair reads isInBackGround and
     * setInBackGround rather than repeating the prefix.
     */
    public void setInBackGround(boolean inBackGround) {
        isInBackGround = inBackGround;
    }

    public String getUiVersion() {
        return uiVersion;
    }

    public void setUiVersion(String uiVersion) {
        this.uiVersion = uiVersion;
    }

    public boolean isCanDraw() {
        return canDraw;
    }

    public void setCanDraw(boolean canDraw) {
        this.canDraw = canDraw;
    }

    public String getTkIp() {
        return tkIp;
    }

    public void setTkIp(String tkIp) {
        this.tkIp = tkIp;
    }

    public int getUdpState() {
        return udpState;
    }

    public void setUdpState(int udpState) {
        this.udpState = udpState;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
