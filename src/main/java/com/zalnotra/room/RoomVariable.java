package com.zalnotra.room;

import com.talmeno.Config;

/**
 * 当前房间的进入参数（主机、端口、房间号、用户）和被踢原因码
 */
public class RoomVariable {

    // participantEvicted 的 reason：老师踢出（evictUser(id, 1)）、账号在别处登录（IM 下线 400）、下课、课程取消
    public static final int Kickout_ChairmanKickout = 1;
    public static final int Kickout_Repeat = 400;
    public static final int Kickout_ClassFinsh = 2;
    public static final int Kickout_ClassCancel = 3;

    public static String host = "";
    public static int port = 443;
    public static String serial = "";
    public static String userid = "";
    public static String finalnickname = "";
    // 回放路径，直播房间为空
    public static String path = "";

    private static volatile RoomVariable mInstance = null;

    private RoomVariable() {
    }

    public static RoomVariable getInstance() {
        if (mInstance == null) {
            synchronized (RoomVariable.class) {
                if (mInstance == null) {
                    mInstance = new RoomVariable();
                }
            }
        }
        return mInstance;
    }

    public String getBaseUrl() {
        return Config.REQUEST_HEADERS + host + ":" + port;
    }
}
