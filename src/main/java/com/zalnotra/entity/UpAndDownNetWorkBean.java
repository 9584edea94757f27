/*
 * Combines a peer's upload and download network statistics into one row for display. Upload
 * figures are kept as strings and download figures as longs, matching how they are supplied to the
 * constructor. A static helper looks up a nickname by peer id in the shared
 * RoomSession.playingList.
 */
package com.zalnotra.entity;

import com.zalnotra.room.RoomSession;
import com.velmeren.room.entity.RoomUser;

import java.util.List;

public class UpAndDownNetWorkBean {
    private String peerId;
    private String nickName;
    /**
     * Upload values stay as received strings; no parsing or validation happens here.
     */
    private String upBitsPerSecond;  //上行码率
    private String upPacketsLost;  //上行丢包数
    private String upTotalPackets;  //上行总包数
    private String upTurrentDelay;//上行延时
    /**
     * Download values are numeric, unlike the string-typed upload values above.
     */
    private long downCurrentDelay;  //下游延时
    private long downBitsPerSecond; //下行码率
    private long downPacketsLost;  //下行丢包数
    private long downTotalPackets;  //下行总包数


    public UpAndDownNetWorkBean(String peerId, String nickName, String upBitsPerSecond, String upPacketsLost, String upTotalPackets, String upTurrentDelay, long downCurrentDelay, long downBitsPerSecond, long downPacketsLost, long downTotalPackets){
        this.peerId = peerId;
        this.nickName = nickName;
        this.upBitsPerSecond = upBitsPerSecond;
        this.upPacketsLost = upPacketsLost;
        this.upTotalPackets = upTotalPackets;
        this.upTurrentDelay = upTurrentDelay;
        this.downCurrentDelay = downCurrentDelay;
        this.downBitsPerSecond = downBitsPerSecond;
        this.downPacketsLost = downPacketsLost;
        this.downTotalPackets = downTotalPackets;
    }
    public String getPeerId() {
        return peerId;
    }

    public void setPeerId(String peerId) {
        this.peerId = peerId;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getUpBitsPerSecond() {
        return upBitsPerSecond;
    }

    public void setUpBitsPerSecond(String upBitsPerSecond) {
        this.upBitsPerSecond = upBitsPerSecond;
    }

    public String getUpPacketsLost() {
        return upPacketsLost;
    }

    public void setUpPacketsLost(String upPacketsLost) {
        this.upPacketsLost = upPacketsLost;
    }

    public String getUpTotalPackets() {
        return upTotalPackets;
    }

    public void setUpTotalPackets(String upTotalPackets) {
        this.upTotalPackets = upTotalPackets;
    }

    public String getUpTurrentDelay() {
        return upTurrentDelay;
    }

    public void setUpTurrentDelay(String upTurrentDelay) {
        this.upTurrentDelay = upTurrentDelay;
    }

    public long getDownCurrentDelay() {
        return downCurrentDelay;
    }

    public void setDownCurrentDelay(long downCurrentDelay) {
        this.downCurrentDelay = downCurrentDelay;
    }

    public long getDownBitsPerSecond() {
        return downBitsPerSecond;
    }

    public void setDownBitsPerSecond(long downBitsPerSecond) {
        this.downBitsPerSecond = downBitsPerSecond;
    }

    public long getDownPacketsLost() {
        return downPacketsLost;
    }

    public void setDownPacketsLost(long downPacketsLost) {
        this.downPacketsLost = downPacketsLost;
    }

    public long getDownTotalPackets() {
        return downTotalPackets;
    }

    public void setDownTotalPackets(long downTotalPackets) {
        this.downTotalPackets = downTotalPackets;
    }

    /**
     * Reads the static list shared through RoomSession on every call, so a lookup always sees that
     * list's current contents.
     */
    private static List<RoomUser> getPlayingList(){
        return RoomSession.playingList;
    }


    /**
     * Scans the whole playing list and returns the nickname of the last user whose peer id equals
     * str, or "" when none matches. str must be non-null, since str.equals is called on it.
     */
    public static String getNickNameToPeerId(String str) {
        String strnickNam = "";
        for (int i = 0; i < getPlayingList().size(); i++) {
            if(str.equals(getPlayingList().get(i).getPeerId())) {
                strnickNam =  getPlayingList().get(i).getNickName();
            }
        }
        return strnickNam;
    }


    /**
     * Includes only peerId and nickName; the statistic fields are left out.
     */
    @Override
    public String toString() {
        return "UpAndDownNetWorkBean{" +
                "peerId='" + peerId + '\'' +
                ", nickName='" + nickName + '\'' +
                '}';
    }
}
