package com.zalnotra.room;


import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalnotra.entity.RewardTilte;
import com.zalnotra.entity.Trophy;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * checkroom 返回的教室信息（room 节点）
 */
public class RoomInfo {

    private static volatile RoomInfo mInstance = null;

    private JSONObject room = new JSONObject();
    private List<Trophy> trophyList = new ArrayList<>();
    private List<RewardTilte> rewardTilteList = new ArrayList<>();
    public String parentSerial = "";
    // 上课时间（秒）
    public long starttime;
    // 白板区最多同时显示的视频数，0 为不限
    public int onWhiteBoardMaxVideo;

    private RoomInfo() {
    }

    public static RoomInfo getInstance() {
        if (mInstance == null) {
            synchronized (RoomInfo.class) {
                if (mInstance == null) {
                    mInstance = new RoomInfo();
                }
            }
        }
        return mInstance;
    }

    /**
     * 保存 checkroom 的 room 节点
     */
    public void setRoomInfo(JSONObject room) {
        this.room = room == null ? new JSONObject() : room;
        Gson gson = new Gson();
        JSONArray trophy = this.room.optJSONArray("trophy");
        trophyList = trophy == null ? new ArrayList<Trophy>()
                : gson.<List<Trophy>>fromJson(trophy.toString(), new TypeToken<List<Trophy>>() {}.getType());
        JSONArray reward = this.room.optJSONArray("rewardTitleDataList");
        rewardTilteList = reward == null ? new ArrayList<RewardTilte>()
                : gson.<List<RewardTilte>>fromJson(reward.toString(), new TypeToken<List<RewardTilte>>() {}.getType());
        JSONObject bigRoom = this.room.optJSONObject("bigClassRoom");
        parentSerial = bigRoom == null ? "" : bigRoom.optString("parentSerial");
        starttime = this.room.optLong("starttime");
        onWhiteBoardMaxVideo = this.room.optInt("WdMaxVideoNum");
    }

    public String getChairmancontrol() {
        return room.optString("chairmancontrol");
    }

    public int getRoomType() {
        return room.optInt("roomtype");
    }

    public String getSerial() {
        return room.optString("serial");
    }

    public String getCompanyid() {
        return room.optString("companyid");
    }

    public String getRoomName() {
        return room.optString("roomname");
    }

    /**
     * 视频宽高比的宽（videowidth:videoheight，缺省 4:3）
     */
    public double getWid_ratio() {
        int width = room.optInt("videowidth");
        int height = room.optInt("videoheight");
        return width > 0 && height > 0 ? width : 4;
    }

    public double getHid_ratio() {
        int width = room.optInt("videowidth");
        int height = room.optInt("videoheight");
        return width > 0 && height > 0 ? height : 3;
    }

    public int getMaxVideo() {
        return room.optInt("maxvideo");
    }

    public int getRoomlayout() {
        return room.optInt("roomlayout");
    }

    public int getOldRoomLayout() {
        return room.optInt("roomlayout");
    }

    /**
     * 大班课（4）和超大班课（7）走直播大班界面
     */
    public boolean isLargeLiveClass() {
        return getRoomType() == 4 || getRoomType() == 7;
    }

    /**
     * 老师或学生开启了双摄像头
     */
    public boolean getDoubleShot() {
        return room.optInt("tea_dual_cameras") == 1 || room.optInt("stu_dual_cameras") == 1;
    }

    public String getLiveRtmp() {
        JSONObject pullurl = room.optJSONObject("pullurl");
        return pullurl == null ? "" : pullurl.optString("rtmp");
    }

    // 学生最多可得的奖杯数，0 为不限
    public int getMaxtrophies() {
        return room.optInt("maxtrophies");
    }

    public List<Trophy> getTrophyList() {
        return trophyList;
    }

    public List<RewardTilte> getRewardTilteList() {
        return rewardTilteList;
    }

    public String getBackgroundimg() {
        return room.optString("backgroundimg");
    }

    public String getBackgroundcolor() {
        return room.optString("backgroundcolor");
    }

    public String getShadeicon() {
        return room.optString("shadeicon");
    }

    public String getHeaderBackgroundColor() {
        return room.optString("headerBackgroundColor");
    }

    public String getWarmVideo() {
        return room.optString("warmVideo");
    }

    public String getHelpaddress() {
        return room.optString("helpaddress");
    }

    public String getAdLinkUrl() {
        return room.optString("adLink");
    }

    public String getLiveIntroduction() {
        return room.optString("live_introduction");
    }

    public String getClassOverUrl() {
        return room.optString("classoverurl");
    }

    public int getOpen_uploadfile() {
        return room.optInt("open_uploadfile");
    }

    public long getEndtime() {
        return room.optLong("endtime");
    }

    public int getDelayOverMin() {
        return room.optInt("delayOverMin");
    }

    public int isAiClass() {
        return room.optInt("is_ai_class");
    }

    public int getStu_subtitle() {
        return room.optInt("stu_subtitle");
    }

    public String getTea_subtitle_language() {
        return room.optString("tea_subtitle_language");
    }

    // 小班课视频水印
    public String getPosition() {
        return watermark("position");
    }

    public String getWatermark_path() {
        return watermark("watermark_path");
    }

    public String getOpacity() {
        return watermark("opacity");
    }

    public String getImgsize() {
        return watermark("imgsize");
    }

    private String watermark(String key) {
        JSONObject watermark = room.optJSONObject("smallClassWatermark");
        return watermark == null ? "" : watermark.optString(key);
    }
}
