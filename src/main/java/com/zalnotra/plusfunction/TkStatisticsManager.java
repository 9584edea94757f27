/*
 * Singleton front for recording user actions as statistics events. Each method fills one shared
 * map with the given values, then passes it under a fixed event name to whatever
 * TKPluginsManager.getStatisticsApi returns. That is a no-op when no context has been set.
 */
package com.zalnotra.plusfunction;

import android.content.Context;

import java.util.HashMap;

/**
 * 统计，类似于埋点，记录用户的一些行为。
 * 目前api的内部实现就两个：1,友盟统计;2，不统计。
 */
public class TkStatisticsManager {

    /**
     * The map is reused for every event. It is created on first use and cleared before each fill,
     * so an event never carries keys left from the previous one. The same map object is handed to
     * the statistics API each time.
     */
    private HashMap map;

    private TkStatisticsManager() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    private static volatile TkStatisticsManager mInstance = null;

    public static TkStatisticsManager getInstance() {

        if (mInstance == null) {
            synchronized (TkStatisticsManager.class) {
                if (mInstance == null)
                    mInstance = new TkStatisticsManager();
            }
        }

        return mInstance;

    }

    private Context mContext;

    /**
     * 登录页-点击角色
     */
    public void onEventLoginDeviceAndRole(String role) {
        if (map == null) {
            map = new HashMap();
        }
        map.clear();
        // The login_page_select_role event always carries device_type Android plus the chosen
        // role.
        map.put("device_type","Android");//Android
        map.put("user_identity", role);//学生、老师、巡课
        TKPluginsManager.getInstance().getStatisticsApi().onEventObject("login_page_select_role", map);
    }

    /**
     * Records video_layout with the layout type string as its single value.
     */
    public void onEventVideoLayout(String layoutType){
        if (map == null) {
            map = new HashMap();
        }
        map.clear();
        map.put("video_layout_type",layoutType);//1v1,1v3…
        TKPluginsManager.getInstance().getStatisticsApi().onEventObject("video_layout", map);
    }

    /**
     * The generic click events take a caller-chosen key and value, so each such event holds
     * exactly that one pair.
     */
    public void onEventUserListClick(String key,String value){
        if (map == null) {
            map = new HashMap();
        }
        map.clear();
        map.put(key,value);
        TKPluginsManager.getInstance().getStatisticsApi().onEventObject("user_list_icon_click", map);
    }

    public void onEventVideoListClick(String key,String value){
        if (map == null) {
            map = new HashMap();
        }
        map.clear();
        map.put(key,value);
        TKPluginsManager.getInstance().getStatisticsApi().onEventObject("video_list_icon_click", map);
    }

    public void onEventAllControlClick(String key,String value){
        if (map == null) {
            map = new HashMap();
        }
        map.clear();
        map.put(key,value);
        TKPluginsManager.getInstance().getStatisticsApi().onEventObject("all_control", map);
    }

    /**
     * 聊天页子tab页-翻译按钮
     */
    public void onEventChatPageTranslateClick(String key, String value) {
        if (map == null) {
            map = new HashMap();
        }
        map.clear();
        map.put(key, value);
        TKPluginsManager.getInstance().getStatisticsApi().onEventObject("chat_page_translate", map);
    }
}
