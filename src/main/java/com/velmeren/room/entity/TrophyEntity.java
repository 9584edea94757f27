/*
 * Trophy record filled by Gson from JSON. It has seven string fields, each exposed through a plain
 * getter and setter that do no checks. Every key is all lowercase except "trophyIcon", which is
 * camelCase, so the key matching depends on the exact spelling in each SerializedName. A field
 * stays null when its key is absent from the input.
 */
package com.velmeren.room.entity;

import com.google.gson.annotations.SerializedName;

public class TrophyEntity {

    /**
     * Gson matches keys by exact case, so "trophyid" must stay lowercase to fill trophyId.
     */
    @SerializedName("trophyid")
    private String trophyId;
    @SerializedName("companyid")
    private String companyId;
    @SerializedName("trophyname")
    private String trophyName;
    @SerializedName("trophyimg")
    private String trophyImg;
    @SerializedName("trophyvoice")
    private String trophyVoice;
    /**
     * Unlike its sibling keys, this one is camelCase, so a lowercase "trophyicon" in the input
     * would leave the field null.
     */
    @SerializedName("trophyIcon")
    private String trophyIcon;
    @SerializedName("trophyeffect")
    private String trophyEffect;

    /**
     * Returns the stored value as it is, so it is null if never set or not present in the JSON.
     */
    public String getTrophyId() {
        return trophyId;
    }

    /**
     * Accepts any value, including null, and overwrites the previous one.
     */
    public void setTrophyId(String trophyId) {
        this.trophyId = trophyId;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getTrophyName() {
        return trophyName;
    }

    public void setTrophyName(String trophyName) {
        this.trophyName = trophyName;
    }

    public String getTrophyImg() {
        return trophyImg;
    }

    public void setTrophyImg(String trophyImg) {
        this.trophyImg = trophyImg;
    }

    public String getTrophyVoice() {
        return trophyVoice;
    }

    public void setTrophyVoice(String trophyVoice) {
        this.trophyVoice = trophyVoice;
    }

    public String getTrophyIcon() {
        return trophyIcon;
    }

    public void setTrophyIcon(String trophyIcon) {
        this.trophyIcon = trophyIcon;
    }

    public String getTrophyEffect() {
        return trophyEffect;
    }

    public void setTrophyEffect(String trophyEffect) {
        this.trophyEffect = trophyEffect;
    }
}
