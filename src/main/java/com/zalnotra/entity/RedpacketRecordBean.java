package com.zalnotra.entity;

/**
 * 红包领取记录：领取时间、领取人、领取个数、领取人 id
 */
public class RedpacketRecordBean {
    private String creatTime;
    private String userName;
    private String packetNum;
    private String userId;

    public RedpacketRecordBean(String creatTime, String userName, String packetNum, String userId) {
        this.creatTime = creatTime;
        this.userName = userName;
        this.packetNum = packetNum;
        this.userId = userId;
    }

    public String getCreatTime() {
        return creatTime;
    }

    public String getUserName() {
        return userName;
    }

    public String getPacketNum() {
        return packetNum;
    }
}
