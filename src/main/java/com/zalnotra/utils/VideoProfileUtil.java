/*
 * Picks the local video capture profile from a speed level and lowers resolution and frame rate in
 * four bands. It never asks for a width above the room's configured default. The singleton
 * remembers the last band in videoProfilecType, so repeat calls in the same band send nothing.
 * setSelfVideoChangeDefult clears that band and applies the room default. Room properties are read
 * again on every default lookup.
 */
package com.zalnotra.utils;

import com.zalnotra.tools.CustomizedManage;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.VideoProfile;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频分辨率控制类
 */
public class VideoProfileUtil {
    private static volatile VideoProfileUtil mInstance = null;
    /**
     * 0 means no band is applied, and 1 to 4 mark the band last chosen by setVideoSize.
     */
    private int videoProfilecType;//标志位，防止多次setVideoProfile
    private static String defultW;
    private static String defultH;
    static VideoProfile videoProfile;
    private static JSONObject jsonObject;

    private VideoProfileUtil() {
        // Refuses a second construction once the singleton exists.
        if (null != mInstance) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked locking on the volatile field creates the single instance only once across
     * threads.
     */
    public static VideoProfileUtil getInstance() {
        if (null == mInstance) {
            synchronized (VideoProfileUtil.class) {
                if (null == mInstance) {
                    mInstance = new VideoProfileUtil();
                }
            }
        }

        return mInstance;
    }

    private static String getDefultVideoProfileWidth() {//默认分辨率
        jsonObject = TKRoomManager.getInstance().getRoomProperties();
        // The key is looked for anywhere in the JSON text, and a missing key or missing properties
        // give "0". If getString throws, the static defultW keeps its previous value.
        if (jsonObject == null || (!jsonObject.toString().contains("videowidth"))) {
            defultW = "0";
        } else {
            try {
                defultW = jsonObject.getString("videowidth");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defultW;

    }

    private static String getDefultVideoProfileHeight() {//默认分辨率
        jsonObject = TKRoomManager.getInstance().getRoomProperties();
        if (jsonObject == null || (!jsonObject.toString().contains("videoheight"))) {
            defultH = "0";
        } else {
            try {
                defultH = jsonObject.getString("videoheight");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return defultH;

    }

    /***
     * @param speedLevel 等级越高，设置的分辨率越低
     *
     */
    public void setVideoSize(int speedLevel) {
        // With fixed resolution enabled, no profile is ever changed here.
        if (CustomizedManage.getInstance().isFixedResolution()) {
            return;
        }

        // Bands: level 3 or below gives 320x240 at 15 fps, 4 to 7 gives 240x180 at 10, 8 to 13
        // gives 160x120 at 10, and above 13 gives 80x60 at 10. For example, level 5 with a room
        // width of "200" applies the room default, because 200 is at most 240.
        if (speedLevel <= 3) {
            if (videoProfilecType != 1) {
                videoProfilecType = 1;

                // The band is recorded before this check, so when the room default is used
                // instead, later calls in the same band still return early.
                if (Integer.parseInt(getDefultVideoProfileWidth()) <= 320
                ) {//如果默认宽度分辨率小于设置的最大值，则用自己默认的宽高，不可以给大于自己默认的宽高
                    setSelfDefault();
                    return;
                }
                videoProfile = new VideoProfile();
                videoProfile.setWidth(320);
                videoProfile.setHeight(240);
                videoProfile.setMaxfps(15);
                TKRoomManager.getInstance().setVideoProfile(videoProfile);
            }
        } else if (speedLevel <= 7) {
            if (videoProfilecType != 2) {
                videoProfilecType = 2;
                if (Integer.parseInt(getDefultVideoProfileWidth()) <= 240
                ) {//如果默认宽度分辨率小于设置的最大值，则用自己默认的宽高，不可以给大于自己默认的宽高
                    setSelfDefault();
                    return;
                }
                videoProfile = new VideoProfile();
                videoProfile.setWidth(240);
                videoProfile.setHeight(180);
                videoProfile.setMaxfps(10);
                TKRoomManager.getInstance().setVideoProfile(videoProfile);
            }

        } else if (speedLevel <= 13) {
            if (videoProfilecType != 3) {
                videoProfilecType = 3;
                if (Integer.parseInt(getDefultVideoProfileWidth()) <= 160) {//如果默认宽度分辨率小于设置的最大值，则用自己默认的宽高，不可以给大于自己默认的宽高
                    setSelfDefault();
                    return;
                }
                videoProfile = new VideoProfile();
                videoProfile.setWidth(160);
                videoProfile.setHeight(120);
                videoProfile.setMaxfps(10);
                TKRoomManager.getInstance().setVideoProfile(videoProfile);
            }
        } else {
            if (videoProfilecType != 4) {
                videoProfilecType = 4;
                if (Integer.parseInt(getDefultVideoProfileWidth()) <= 80) {//如果默认宽度分辨率小于设置的最大值，则用自己默认的宽高，不可以给大于自己默认的宽高
                    setSelfDefault();
                    return;
                }
                videoProfile = new VideoProfile();
                videoProfile.setWidth(80);
                videoProfile.setHeight(60);
                videoProfile.setMaxfps(10);
                TKRoomManager.getInstance().setVideoProfile(videoProfile);
            }
        }

    }

    public void setSelfVideoChangeDefult() {
        videoProfilecType = 0;
        setSelfDefault();
    }

    /**
     * Applies the room default width and height at 15 fps. A "0" default gives a 0x0 profile, and
     * a non-numeric one makes Integer.parseInt throw.
     */
    private void setSelfDefault() {

        videoProfile = new VideoProfile();
        videoProfile.setWidth(Integer.parseInt(getDefultVideoProfileWidth()));
        videoProfile.setHeight(Integer.parseInt(getDefultVideoProfileHeight()));
        videoProfile.setMaxfps(15);
        TKRoomManager.getInstance().setVideoProfile(videoProfile);
    }
}
