/*
 * Holds a trophy's configuration: owning company id, name, and references to its image, voice,
 * icon and effect, all kept as strings.
 */
package com.zalnotra.entity;

public class Trophy {
    /**
     * Fields are package-private, so classes in com.zalnotra.entity can read or change them
     * without the accessors.
     */
    String companyid;
    String trophyname;
    String trophyimg;
    String trophyvoice;
    String trophyIcon;
    String trophyeffect;

    public String getCompanyid() {
        return companyid;
    }

    public void setCompanyid(String companyid) {
        this.companyid = companyid;
    }

    public String getTrophyname() {
        return trophyname;
    }

    public void setTrophyname(String trophyname) {
        this.trophyname = trophyname;
    }

    public String getTrophyimg() {
        return trophyimg;
    }

    public void setTrophyimg(String trophyimg) {
        this.trophyimg = trophyimg;
    }

    public String getTrophyvoice() {
        return trophyvoice;
    }

    public void setTrophyvoice(String trophyvoice) {
        this.trophyvoice = trophyvoice;
    }

    public String getTrophyIcon() {
        return trophyIcon;
    }

    public void setTrophyIcon(String trophyIcon) {
        this.trophyIcon = trophyIcon;
    }

    public String getTrophyeffect() {
        return trophyeffect;
    }

    public void setTrophyeffect(String trophyeffect) {
        this.trophyeffect = trophyeffect;
    }
}
