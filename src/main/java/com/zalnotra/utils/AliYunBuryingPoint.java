/*
 * Records a user operation event with a single HTTP GET. The URL starts from the system property
 * classroom.event.url, or a localhost track path when that property is unset. It carries the API
 * version, a millisecond timestamp, room serial, company id, user id, action, device model,
 * current role, room type and OS release as query fields, while item and the nickname go as
 * separate request parameters. The private helpers read their values from the room and user
 * singletons at call time, and both response callbacks are empty, so the outcome is never acted
 * on.
 */
package com.zalnotra.utils;

import android.os.Build;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomVariable;

import java.util.Calendar;
import java.util.TimeZone;

import org.json.JSONObject;

/**
 * 阿里云埋点工具类
 */
public class AliYunBuryingPoint {
    private static final String APIVersion = "0.6.0";
    private static String companyId = "10076";
    //action 默认click
    private static String action = "click";
    /**
     * Filled once when the class loads; BuryingPointEvent overwrites it before each use.
     */
    private static String role = TKUserUtil.mySelf_role() + "";

    /**
     * 直播中埋点 api
     */
    public static void BuryingPointEvent(String item) {
        // Re-read here so the event carries the role at send time rather than the value captured
        // at class load.
        role = TKUserUtil.mySelf_role() + "";
        //请求地址
        StringBuilder stringBuffer = new StringBuilder();
        //构建参数
        stringBuffer.append(System.getProperty("classroom.event.url", "https://localhost/logstores/user-op/track"));
        stringBuffer.append("?APIVersion=");
        stringBuffer.append(APIVersion);
        stringBuffer.append("&ts=");
        stringBuffer.append(getUTCTimeStr());
        stringBuffer.append("&serial=");
        stringBuffer.append(getCurrentSerial());
        stringBuffer.append("&companyid=");
        stringBuffer.append(companyId);
        stringBuffer.append("&userid=");
        stringBuffer.append(getUserId());
        stringBuffer.append("&action=");
        stringBuffer.append(action);
        stringBuffer.append("&device_type=");
        stringBuffer.append(getSystemModelType());
        stringBuffer.append("&role=");
        stringBuffer.append(role);
        stringBuffer.append("&room_type=");
        stringBuffer.append(getRoomType());
        stringBuffer.append("&os=");
        stringBuffer.append(getPhoneSystemVersion());
        // item and name go as parameters: the client decodes a given URL before it sends it
        RequestParams params = new RequestParams();
        params.put("item", item);
        params.put("name", getUserNickName());
    // Failure and success are both ignored: nothing is retried or logged here.
    HttpHelp.getInstance().onGet(stringBuffer.toString(), params, new ResponseCallBack() {
      @Override
      public void failure(int code, Throwable e, JSONObject response) {}
 
      @Override
      public void success(int code, JSONObject response) {}
    });
    }
    /**
     * 获取时间戳
     */
    private static String getUTCTimeStr() {
        Calendar cal = Calendar.getInstance();
        // Setting the zone does not change getTimeInMillis, which is milliseconds since the epoch
        // in any zone.
        cal.setTimeZone(TimeZone.getTimeZone("GMT"));
        return String.valueOf(cal.getTimeInMillis());
    }
    /**
     * 获取当前serial
     */
    private static String getCurrentSerial() {
        return RoomInfo.getInstance().getSerial();
    }

    /**
     * 获取当前userId
     */
    private static String getUserId() {
        return TKUserUtil.mySelf().getPeerId();
    }
    /**
     * 获取当前userName
     */
    private static String getUserNickName(){
        return RoomVariable.finalnickname;
    }
    /**
     * 获取房间类型
     */
    private static int getRoomType() {
        return RoomInfo.getInstance().getRoomType();
    }
    /**
     * 获取手机型号
     */
    private static String getSystemModelType(){
        return android.os.Build.MODEL; // 手机型号
    }
    /**
     * 获取手机系统版本号
     */
    private static String getPhoneSystemVersion(){
        // 系统版本号
        return  Build.VERSION.RELEASE ;
    }
}
