/*
 * Carries a room's settings as plain fields, each with its own getter and setter, plus two nested
 * holders: ShareBean for sharing text, picture and link, and PullurlBean for stream addresses in
 * flv, m3u8, rtmp and timeshift forms. Nothing is computed or checked. A field that is never set
 * keeps its Java default, so the strings and nested objects read as null and the int flags as 0.
 */
package com.zalnotra.entity;

import java.io.Serializable;

/**
 * Only the nested ShareBean implements Serializable; the outer class and PullurlBean do not.
 */
public class CheckRoomBean {

    /**
     * Stored as an int rather than a boolean, so callers compare it against numbers; it reads 0
     * until set.
     */
    private int is_expired;
    private String support_connection;
    private String live_introduction;
    private String colourid;
    private String roomlayout;
    private String tplId;
    private String skinId;
    /**
     * An int like is_expired, so it reads 0 until its setter runs.
     */
    private int islanguagepack;
    private String helpaddress;
    private String area;
    /**
     * A plain int with no range check, so any value passed to setLivemaxvideo, including zero or a
     * negative number, is kept as given.
     */
    private int livemaxvideo;
    /**
     * Null until setPullurl runs, so a call such as getPullurl().getFlv() throws
     * NullPointerException on a bean that never received stream addresses.
     */
    private PullurlBean pullurl;
    private String shadeicon;
    private String backgroundimg;
    private String backgroundcolor;
    private String roomname;
    private String roomtype;
    /**
     * Null until setShare runs. The setter stores the reference it is given, so later changes made
     * to that ShareBean through another reference also show here.
     */
    private ShareBean share;
    /**
     * Kept as a String, so any version comparison has to work on text.
     */
    private String synceditingversion;



    public void setSynceditingversion(String ver) {
        this.synceditingversion=ver;
    }

    public String getSynceditingversion() {
        return synceditingversion;
    }

    public ShareBean getShare() {
        return share;
    }

    public void setShare(ShareBean share) {
        this.share = share;

    }

    public String getRoomname() {
        return roomname;
    }

    public void setRoomname(String roomname) {
        this.roomname = roomname;
    }

    public String getRoomtype() {
        return roomtype;
    }

    public void setRoomtype(String roomtype) {
        this.roomtype = roomtype;
    }

    public int getIs_expired() {
        return is_expired;
    }

    public void setIs_expired(int is_expired) {
        this.is_expired = is_expired;
    }

    public String getSupport_connection() {
        return support_connection;
    }

    public void setSupport_connection(String support_connection) {
        this.support_connection = support_connection;
    }

    public String getLive_introduction() {
        return live_introduction;
    }

    public void setLive_introduction(String live_introduction) {
        this.live_introduction = live_introduction;
    }

    public String getColourid() {
        return colourid;
    }

    public void setColourid(String colourid) {
        this.colourid = colourid;
    }

    public String getRoomlayout() {
        return roomlayout;
    }

    public void setRoomlayout(String roomlayout) {
        this.roomlayout = roomlayout;
    }

    public String getTplId() {
        return tplId;
    }

    public void setTplId(String tplId) {
        this.tplId = tplId;
    }

    public String getSkinId() {
        return skinId;
    }

    public void setSkinId(String skinId) {
        this.skinId = skinId;
    }

    public int getIslanguagepack() {
        return islanguagepack;
    }

    public void setIslanguagepack(int islanguagepack) {
        this.islanguagepack = islanguagepack;
    }

    public String getHelpaddress() {
        return helpaddress;
    }

    public void setHelpaddress(String helpaddress) {
        this.helpaddress = helpaddress;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public int getLivemaxvideo() {
        return livemaxvideo;
    }

    public void setLivemaxvideo(int livemaxvideo) {
        this.livemaxvideo = livemaxvideo;
    }

    public PullurlBean getPullurl() {
        return pullurl;
    }

    public void setPullurl(PullurlBean pullurl) {
        this.pullurl = pullurl;
    }

    public void setShadeicon(String value) {
        this.shadeicon = value;
    }

    public String getShadeicon() {
        return shadeicon;
    }

    public void setBackgroundimg(String value) {
        this.backgroundimg = value;
    }

    public String getBackgroundcolor() {
        return backgroundcolor;
    }

    public void setBackgroundcolor(String value) {
        this.backgroundcolor = value;
    }

    public String getBackgroundimg() {
        return backgroundimg;
    }

    /**
     * Static nested and Serializable, so it can be built without a CheckRoomBean and written with
     * Java object streams; its only state is four strings.
     */
    public static class ShareBean implements Serializable{

        private String share_pic;
        private String share_title;
        private String share_description;
        private String share_link;

        public String getShare_pic() {
            return share_pic;
        }

        public void setShare_pic(String share_pic) {
            this.share_pic = share_pic;
        }

        public String getShare_title() {
            return share_title;
        }

        public void setShare_title(String share_title) {
            this.share_title = share_title;
        }

        public String getShare_description() {
            return share_description;
        }

        public void setShare_description(String share_description) {
            this.share_description = share_description;
        }

        public String getShare_link() {
            return share_link;
        }

        public void setShare_link(String share_link) {
            this.share_link = share_link;
        }

        /**
         * Wraps every field in single quotes even when it is null, so an unset title prints as
         * share_title='null' and cannot be told apart from the literal text null.
         */
        @Override
        public String toString() {
            return "ShareBean{" +
                    "share_pic='" + share_pic + '\'' +
                    ", share_title='" + share_title + '\'' +
                    ", share_description='" + share_description + '\'' +
                    ", share_link='" + share_link + '\'' +
                    '}';
        }
    }

    /**
     * Static nested holder of four stream addresses. None is required, so a reader must check a
     * form for null before using it.
     */
    public static class PullurlBean {

        private String flv;
        private String m3u8;
        private String rtmp;
        private String timeshiftUrl;

        public String getFlv() {
            return flv;
        }

        public void setFlv(String flv) {
            this.flv = flv;
        }

        public String getM3u8() {
            return m3u8;
        }

        public void setM3u8(String m3u8) {
            this.m3u8 = m3u8;
        }

        public String getRtmp() {
            return rtmp;
        }

        public void setRtmp(String rtmp) {
            this.rtmp = rtmp;
        }

        public String getTimeshiftUrl() {
            return timeshiftUrl;
        }

        public void setTimeshiftUrl(String timeshiftUrl) {
            this.timeshiftUrl = timeshiftUrl;
        }
    }
}
