/*
 * Holds one user's network readings as display strings: a nickname plus up and down figures for
 * rate, packet loss and delay. All are passed in at construction and can be replaced through
 * setters.
 */
package com.zalnotra.entity;

public class NetworkStatusBean {

    private String nickName;
    private String upNetWork;
    private String downNetWork;
    /**
     * Stored as text rather than numbers, so any arithmetic on loss or delay must parse the string
     * first and cope with whatever format the caller wrote.
     */
    private String upLossPact;
    private String downLossPact;
    private String upNetWorkLelay;
    private String downNetWorkLelay;

    /**
     * All seven parameters are Strings, so swapping two of them, such as the up and down loss
     * values, still compiles. The order is name, up rate, down rate, up loss, down loss, up delay,
     * down delay.
     */
    public NetworkStatusBean(String nickName,String upNetWork, String downNetWork, String upLossPact, String downLossPact, String upNetWorkLelay, String downNetWorkLelay) {
        this.nickName = nickName;
        this.upNetWork = upNetWork;
        this.downNetWork = downNetWork;
        this.upLossPact = upLossPact;
        this.downLossPact = downLossPact;
        this.upNetWorkLelay = upNetWorkLelay;
        this.downNetWorkLelay = downNetWorkLelay;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUpNetWork() {
        return upNetWork;
    }

    public void setUpNetWork(String upNetWork) {
        this.upNetWork = upNetWork;
    }

    public String getDownNetWork() {
        return downNetWork;
    }

    public void setDownNetWork(String downNetWork) {
        this.downNetWork = downNetWork;
    }

    public String getUpLossPact() {
        return upLossPact;
    }

    public void setUpLossPact(String upLossPact) {
        this.upLossPact = upLossPact;
    }

    public String getDownLossPact() {
        return downLossPact;
    }

    public void setDownLossPact(String downLossPact) {
        this.downLossPact = downLossPact;
    }

    public String getUpNetWorkLelay() {
        return upNetWorkLelay;
    }

    public void setUpNetWorkLelay(String upNetWorkLelay) {
        this.upNetWorkLelay = upNetWorkLelay;
    }

    public String getDownNetWorkLelay() {
        return downNetWorkLelay;
    }

    public void setDownNetWorkLelay(String downNetWorkLelay) {
        this.downNetWorkLelay = downNetWorkLelay;
    }
}
