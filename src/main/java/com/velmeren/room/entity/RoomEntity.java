/*
 * Holds a room's configuration as Gson builds it from a JSON object. Each field is bound to a JSON
 * key by its @SerializedName annotation and exposed through plain getters and setters. Nested JSON
 * objects map to the static nested classes at the end, and JSON arrays map to typed lists. No
 * method computes or checks anything. A key missing from the JSON leaves the field's initial
 * value: zero, false or null, except ipType. Setters overwrite without checks, so code that reads
 * these values has to handle null strings, null lists and zero numbers itself.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import java.util.List;

import com.google.gson.annotations.SerializedName;

/**
 * The class extends BaseEntity, so Gson also reads and writes any fields that base type declares.
 * Gson matches key names exactly, including letter case. A key spelled differently from its
 * annotation is ignored, and the field keeps its initial value.
 */
public class RoomEntity extends BaseEntity {
    /**
     * A response without videotype leaves 0 here, which is neither of the two values listed in the
     * comment.
     */
    @SerializedName("videotype")
    private int videoType;//1低清，2高清
    @SerializedName("audiomode")
    private String audioMode;
    @SerializedName("audioprofile")
    private int audioProfile;
    @SerializedName("videoencode")
    private String videoEncode;
    /**
     * This key is camelCase while most of its neighbours are all lower case. Because matching is
     * exact, a payload that sends audiobitrate leaves this field at 0.
     */
    @SerializedName("audioBitrate")
    private int audioBitrate;
    @SerializedName("videowidth")
    private int videoWidth;
    @SerializedName("videoheight")
    private int videoHeight;
    @SerializedName("videoframerate")
    private int videoFrameRate;
    /**
     * The field is named roomId but is filled from the key serial, not from a key called roomid.
     * Renaming the Java field keeps the mapping, because only the annotation decides which key is
     * read.
     */
    @SerializedName("serial")
    private String roomId;
    @SerializedName("servername")
    private String serverName;
    @SerializedName("pushflowaddr")
    private String pushFlowAddr;
    /**
     * startTime, endTime and the newstarttime/newendtime pair below are kept as raw JSON text.
     * Nothing here parses them, so their format is whatever the server sends, and callers convert
     * them.
     */
    @SerializedName("starttime")
    private String startTime;
    @SerializedName("endtime")
    private String endTime;
    @SerializedName("newstarttime")
    private String newStartTime;
    @SerializedName("newendtime")
    private String newEndTime;
    /**
     * A plain int read as sent. A missing key gives 0.
     */
    @SerializedName("delayOverMin")
    private int delayOverMin;
    /**
     * maxAudio is a String, while maxVideo just below is an int. If an int field receives a
     * non-numeric JSON value, Gson fails the whole parse. A String field accepts any scalar value.
     */
    @SerializedName("maxaudio")
    private String maxAudio;
    @SerializedName("maxvideo")
    private int maxVideo;
    @SerializedName("chairmancontrol")
    private String chairmanControl;
    @SerializedName("roomtype")
    private int roomType;
    @SerializedName("version")
    private String version;
    @SerializedName("userid")
    private String userId;
    @SerializedName("roomname")
    private String roomName;
    @SerializedName("companyid")
    private String companyId;
    @SerializedName("roominfo")
    private String roomInfo;
    @SerializedName("roomlayout")
    private String roomLayout;
    @SerializedName("pullid")
    private String pullId;
    @SerializedName("thirdroomid")
    private String thirdRoomId;
    @SerializedName("robotprop")
    private String robotProp;
    @SerializedName("foregroundpic")
    private String foreGroundPic;
    @SerializedName("livebypass")
    private String liveByPass;
    @SerializedName("duration")
    private String duration;
    @SerializedName("whiteboardcolor")
    private String whiteBoardColor;
    @SerializedName("colourid")
    private String colourId;
    @SerializedName("smallprogram")
    private String smallProgram;
    @SerializedName("area")
    private String area;
    @SerializedName("toplimit")
    private String topLimit;
    @SerializedName("recorduploadaddr")
    private String recordUpLoadAddr;
    @SerializedName("localrecordtype")
    private String localRecordType;
    @SerializedName("robotnum")
    private String robotNum;
    @SerializedName("voicefile")
    private String voiceFile;
    /**
     * The trophy array becomes a list of TrophyEntity. A missing key leaves null rather than an
     * empty list.
     */
    @SerializedName("trophy")
    private List<TrophyEntity> trophyList;
    @SerializedName("classroomlogo")
    private String classRoomLogo;
    @SerializedName("companyidentify")
    private String companyIdentify;
    /**
     * Like the other int fields, type reads 0 when its key is absent. So 0 cannot be told apart
     * from "not sent".
     */
    @SerializedName("type")
    private int type;
    @SerializedName("islanguagepack")
    private int isLanguagePack;

    /**
     * Kept as a plain string. Whether it is a usable address is never checked here.
     */
    @SerializedName("classoverurl")
    private String classOverUrl;

    /**
     * The share JSON object is built into a ShareEntity. This field stays null when the key is
     * absent.
     */
    @SerializedName("share")
    private ShareEntity share;

    @SerializedName("support_connection")
    private String supportConnection;

    @SerializedName("live_introduction")
    private String liveIntroduction;

    @SerializedName("tplId")
    private String tplId;

    @SerializedName("skinId")
    private String skinId;

    @SerializedName("imgUrl")
    private String imgUrl;

    @SerializedName("zipUrl")
    private String zipUrl;

    /**
     * The pullurl object holds one address per streaming protocol. See PullUrlEntity below.
     */
    @SerializedName("pullurl")
    private PullUrlEntity pullUrl;

    /**
     * The field is named bigRoom but is filled from the key bigClassRoom.
     */
    @SerializedName("bigClassRoom")
    private BigRoom bigRoom;

    @SerializedName("leaveclassurl")
    private String leaveClassUrl;

    @SerializedName("before_start")
    private String beforeStart;

    @SerializedName("backgroundimg")
    private String backgroundImg;

    @SerializedName("backgroundcolor")
    private String backgroundColor;

    @SerializedName("shadeicon")
    private String shadeIcon;

    @SerializedName("helpaddress")
    private String helpAddress;

    @SerializedName("helpcallbackurl")
    private String helpCallbackUrl;

    @SerializedName("skinResource")
    private String skinResource;

    /**
     * A numeric limit read as sent. Neither Gson nor the setter checks its range.
     */
    @SerializedName("coursemaxsize")
    private int courseMaxSize;

    @SerializedName("vcodec")
    private int vCodec;

    @SerializedName("mp4_display_logo")
    private int mp4DisplayLogo;

    @SerializedName("mobileNotSupportEnter")
    private int mobileNotSupportEnter;

    @SerializedName("warmVideo")
    private String warmVideo;

    @SerializedName("synceditingversion")
    private String syncEditingVersion;//非空并且与本地值不同时同步,对应互动白板接口version字段
    /**
     * A missing key leaves 0, so a zero interval reaches any code that schedules captures from
     * this value.
     */
    @SerializedName("screenInterval")
    private int screenInterval;//屏幕分享, 每隔多少毫秒截取一张图片

    @SerializedName("tea_dual_cameras")
    private int teaDualCameras;//老师的双摄像头，0关闭，1打开
    @SerializedName("stu_dual_cameras")
    private int stuDualCameras;//学生的双摄像头，0关闭，1打开

    /**
     * The field name starts with a capital letter and matches its key exactly. The getter and
     * setter below keep the same Wd spelling.
     */
    @SerializedName("WdMaxVideoNum")
    private int WdMaxVideoNum;//互动白板最大同屏数

    @SerializedName("headerBackgroundColor")
    private String headerBackgroundColor;//云课堂头部背景颜色

    /**
     * Gson creates this object through the implicit no-argument constructor, so this initializer
     * runs first. A response without ipType therefore reads as IP_TYPE_LEGAL (1), not as 0, which
     * is IP_TYPE_VIRTUAL. The constants are static and are set before any instance initializer
     * runs, even though they are declared further down.
     */
    @SerializedName("ipType")
    private int ipType = IP_TYPE_LEGAL;//IP类型，见IP_TYPE_LEGAL/IP_TYPE_VIRTUAL


    /**
     * This field has the same type as watermark below but is read from a separate key. The two are
     * independent objects, and either may be null.
     */
    @SerializedName("smallClassWatermark")
    private SmallClassWatermark smallClassWatermark;//小班课水印参数

    @SerializedName("rewardTitleDataList")
    private List<RewardTitleBean> rewardTitleList;//奖杯列表，用于奖章栏展示

    /**
     * In this class only Gson fills this field: there is a getter but no setter. A caller who
     * builds a RoomEntity by hand cannot set it.
     */
    @SerializedName("watermark")
    private SmallClassWatermark watermark;//水印


    @SerializedName("title")
    private String title;

    /**
     * The key subTitle differs from the int key subtitle further down only in letter case. Gson
     * treats them as distinct keys, so this String and that int never overwrite each other.
     */
    @SerializedName("subTitle")
    private String subTitle;

    @SerializedName("is_ai_class")
    private int isAIClass;  //是否AI课堂   ==1是AI课堂

    @SerializedName("delayClassTime")
    private int delayClassTime;//教室延迟开课时间  分钟为单位

    @SerializedName("delayClassTipsTime")
    private int delayClassTipsTime;//教室延迟开课时间提示，单位分钟

    /**
     * The roomUserInfo array becomes a list of RoomUserInfoBean. A missing key leaves null.
     */
    @SerializedName("roomUserInfo")
    private List<RoomUserInfoBean> roomUserInfoList;

    @SerializedName("NewWhiteboard")
    private int newWhiteboard;

    /**
     * The explicit 0 matches Java's default, so a missing key reads the same either way.
     */
    @SerializedName("uliveType")
    private int uliveType = 0;

    /**
     * The chatTabNames object carries custom tab labels. Each label inside may be null on its own.
     */
    @SerializedName("chatTabNames")
    private ChatTabNames chatTabNames;

    @SerializedName("num_display")
    private int numDisplay;


    /**
     * The field is named shopLinkBean but is filled from the key shopLinks.
     */
    @SerializedName("shopLinks")
    private ShopLinkBean shopLinkBean;

    /**
     * A missing key leaves null rather than an empty string, so a check for empty text alone does
     * not cover that case.
     */
    @SerializedName("adLink")
    private String adLink;//广告链接，为空不展示广告


    /**
     * This list is null when the key is absent, and empty only when the JSON sends an empty array.
     */
    @SerializedName("customTab")
    private List<CustomTabBean> customTabList;//公开课自定义标签

    /**
     * This int flag shares its name, apart from case, with the String key subTitle above. The
     * existing comment's values apply, and a missing key also reads as 0.
     */
    @SerializedName("subtitle")
    private int subtitle;//是否开启字幕 0未开启，1开启

    @SerializedName("tea_subtitle_language")
    private String teaSubtitleLanguage;//自动字幕语言

    @SerializedName("stu_subtitle")
    private int stuSubtitle;//学生端字幕显示类型

    @SerializedName("open_uploadfile")
    private int openUploadfile;//上传资料：0不是，1是

    /**
     * Neither Gson nor this class limits trophyList or rewardTitleList to this count. The count is
     * only a stored value.
     */
    @SerializedName("maxtrophies")
    private int maxTrophies;//学员最多装饰配置的奖杯数

    /**
     * This field is a boolean, unlike the 0/1 int flags elsewhere. Gson reads it from a JSON true
     * or false and rejects a bare number such as 1. A missing key gives false.
     */
    @SerializedName("encryptMediaStream")
    private boolean encryptMediaStream;

    /**
     * These two constants give the values expected in ipType. 0 and 1 are compared as plain ints,
     * with no enum or range check.
     */
    public static final int IP_TYPE_VIRTUAL = 0;
    public static final int IP_TYPE_LEGAL = 1;

    public int getNewWhiteboard() {
        return newWhiteboard;
    }

    public void setNewWhiteboard(int newWhiteboard) {
        this.newWhiteboard = newWhiteboard;
    }

    public int getUliveType() {
        return uliveType;
    }

    public void setUliveType(int uliveType) {
        this.uliveType = uliveType;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRoomInfo() {
        return roomInfo;
    }

    public void setRoomInfo(String roomInfo) {
        this.roomInfo = roomInfo;
    }

    public String getRoomLayout() {
        return roomLayout;
    }

    public void setRoomLayout(String roomLayout) {
        this.roomLayout = roomLayout;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
    }

    public int getDelayOverMin() {
        return delayOverMin;
    }

    public void setDelayOverMin(int delayOverMin) {
        this.delayOverMin = delayOverMin;
    }

    public String getMaxAudio() {
        return maxAudio;
    }

    public void setMaxAudio(String maxAudio) {
        this.maxAudio = maxAudio;
    }

    public int getVideoType() {
        return videoType;
    }

    public void setVideoType(int videoType) {
        this.videoType = videoType;
    }

    public int getMaxVideo() {
        return maxVideo;
    }

    public void setMaxVideo(int maxVideo) {
        this.maxVideo = maxVideo;
    }

    public int getVideoFrameRate() {
        return videoFrameRate;
    }

    public void setVideoFrameRate(int videoFrameRate) {
        this.videoFrameRate = videoFrameRate;
    }

    public String getChairmanControl() {
        return chairmanControl;
    }

    public void setChairmanControl(String chairmanControl) {
        this.chairmanControl = chairmanControl;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getThirdRoomId() {
        return thirdRoomId;
    }

    public void setThirdRoomId(String thirdRoomId) {
        this.thirdRoomId = thirdRoomId;
    }

    public String getPullId() {
        return pullId;
    }

    public void setPullId(String pullId) {
        this.pullId = pullId;
    }

    public String getRobotProp() {
        return robotProp;
    }

    public void setRobotProp(String robotProp) {
        this.robotProp = robotProp;
    }

    public String getForeGroundPic() {
        return foreGroundPic;
    }

    public void setForeGroundPic(String foreGroundPic) {
        this.foreGroundPic = foreGroundPic;
    }

    public String getPushFlowAddr() {
        return pushFlowAddr;
    }

    public void setPushFlowAddr(String pushFlowAddr) {
        this.pushFlowAddr = pushFlowAddr;
    }

    public String getLiveByPass() {
        return liveByPass;
    }

    public void setLiveByPass(String liveByPass) {
        this.liveByPass = liveByPass;
    }

    public String getWhiteBoardColor() {
        return whiteBoardColor;
    }

    public void setWhiteBoardColor(String whiteBoardColor) {
        this.whiteBoardColor = whiteBoardColor;
    }

    public int getAudioProfile() {
        return audioProfile;
    }

    public void setAudioProfile(int audioProfile) {
        this.audioProfile = audioProfile;
    }

    /**
     * The accessor keeps the field's spelling, so the v stays lower case after get. Code that
     * finds accessors by name must use getvCodec and setvCodec.
     */
    public int getvCodec() {
        return vCodec;
    }

    public void setvCodec(int vCodec) {
        this.vCodec = vCodec;
    }

    public String getColourId() {
        return colourId;
    }

    public void setColourId(String colourId) {
        this.colourId = colourId;
    }

    public String getSmallProgram() {
        return smallProgram;
    }

    public void setSmallProgram(String smallProgram) {
        this.smallProgram = smallProgram;
    }

    public String getArea() {
        return area;
    }

    public void setArea(String area) {
        this.area = area;
    }

    public String getTopLimit() {
        return topLimit;
    }

    public void setTopLimit(String topLimit) {
        this.topLimit = topLimit;
    }

    public String getNewStartTime() {
        return newStartTime;
    }

    public void setNewStartTime(String newStartTime) {
        this.newStartTime = newStartTime;
    }

    public String getNewEndTime() {
        return newEndTime;
    }

    public void setNewEndTime(String newEndTime) {
        this.newEndTime = newEndTime;
    }

    public String getRecordUpLoadAddr() {
        return recordUpLoadAddr;
    }

    public void setRecordUpLoadAddr(String recordUpLoadAddr) {
        this.recordUpLoadAddr = recordUpLoadAddr;
    }

    public String getLocalRecordType() {
        return localRecordType;
    }

    public void setLocalRecordType(String localRecordType) {
        this.localRecordType = localRecordType;
    }

    public String getVoiceFile() {
        return voiceFile;
    }

    public void setVoiceFile(String voiceFile) {
        this.voiceFile = voiceFile;
    }

    public String getClassRoomLogo() {
        return classRoomLogo;
    }

    public void setClassRoomLogo(String classRoomLogo) {
        this.classRoomLogo = classRoomLogo;
    }

    /**
     * Returns the stored list itself, without a copy. Adding or removing elements through the
     * result changes this entity's state.
     */
    public List<TrophyEntity> getTrophyList() {
        return trophyList;
    }

    public void setTrophyList(List<TrophyEntity> trophyList) {
        this.trophyList = trophyList;
    }

    public String getCompanyIdentify() {
        return companyIdentify;
    }

    public void setCompanyIdentify(String companyIdentify) {
        this.companyIdentify = companyIdentify;
    }

    public int getVideoHeight() {
        return videoHeight;
    }

    public void setVideoHeight(int videoHeight) {
        this.videoHeight = videoHeight;
    }

    public int getVideoWidth() {
        return videoWidth;
    }

    public void setVideoWidth(int videoWidth) {
        this.videoWidth = videoWidth;
    }

    public String getBeforeStart() {
        return beforeStart;
    }

    public void setBeforeStart(String beforeStart) {
        this.beforeStart = beforeStart;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public String getShadeIcon() {
        return shadeIcon;
    }

    public void setShadeIcon(String shadeIcon) {
        this.shadeIcon = shadeIcon;
    }

    public String getHelpAddress() {
        return helpAddress;
    }

    public void setHelpAddress(String helpAddress) {
        this.helpAddress = helpAddress;
    }

    public String getHelpCallbackUrl() {
        return helpCallbackUrl;
    }

    public void setHelpCallbackUrl(String helpCallbackUrl) {
        this.helpCallbackUrl = helpCallbackUrl;
    }

    public int getAudioBitrate() {
        return audioBitrate;
    }

    public void setAudioBitrate(int audioBitrate) {
        this.audioBitrate = audioBitrate;
    }

    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public int getIsLanguagePack() {
        return isLanguagePack;
    }

    public void setIsLanguagePack(int isLanguagePack) {
        this.isLanguagePack = isLanguagePack;
    }

    /**
     * The setter is declared before its getter here. The order has no effect on Gson, which reads
     * and writes fields directly rather than through accessors.
     */
    public void setType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public String getClassOverUrl() {
        return classOverUrl;
    }

    public void setClassOverUrl(String classOverUrl) {
        this.classOverUrl = classOverUrl;
    }

    public ShareEntity getShare() {
        return share;
    }

    public void setShare(ShareEntity share) {
        this.share = share;
    }

    public String getSupportConnection() {
        return supportConnection;
    }

    public void setSupportConnection(String supportConnection) {
        this.supportConnection = supportConnection;
    }

    public String getLiveIntroduction() {
        return liveIntroduction;
    }

    public void setLiveIntroduction(String liveIntroduction) {
        this.liveIntroduction = liveIntroduction;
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

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    /**
     * Returns null when the response had no pullurl object. So a chained call such as
     * getPullUrl().getFlv() needs a null check first.
     */
    public PullUrlEntity getPullUrl() {
        return pullUrl;
    }

    public void setPullUrl(PullUrlEntity pullUrl) {
        this.pullUrl = pullUrl;
    }

    /**
     * Returns null for a room sent without a bigClassRoom object.
     */
    public BigRoom getBigRoom() {
        return bigRoom;
    }

    public void setBigRoom(BigRoom bigRoom) {
        this.bigRoom = bigRoom;
    }

    public String getLeaveClassUrl() {
        return leaveClassUrl;
    }

    public void setLeaveClassUrl(String leaveClassUrl) {
        this.leaveClassUrl = leaveClassUrl;
    }

    public String getSkinResource() {
        return skinResource;
    }

    public void setSkinResource(String skinResource) {
        this.skinResource = skinResource;
    }

    public String getAudioMode() {
        return audioMode;
    }

    public void setAudioMode(String audioMode) {
        this.audioMode = audioMode;
    }

    public String getVideoEncode() {
        return videoEncode;
    }

    public void setVideoEncode(String videoEncode) {
        this.videoEncode = videoEncode;
    }

    public String getRobotNum() {
        return robotNum;
    }

    public void setRobotNum(String robotNum) {
        this.robotNum = robotNum;
    }

    public int getTeaDualCameras() {
        return teaDualCameras;
    }

    public void setTeaDualCameras(int teaDualCameras) {
        this.teaDualCameras = teaDualCameras;
    }

    public int getStuDualCameras() {
        return stuDualCameras;
    }

    public void setStuDualCameras(int stuDualCameras) {
        this.stuDualCameras = stuDualCameras;
    }

    public int getMp4DisplayLogo() {
        return mp4DisplayLogo;
    }

    public void setMp4DisplayLogo(int mp4DisplayLogo) {
        this.mp4DisplayLogo = mp4DisplayLogo;
    }

    public int getMobileNotSupportEnter() {
        return mobileNotSupportEnter;
    }

    public void setMobileNotSupportEnter(int mobileNotSupportEnter) {
        this.mobileNotSupportEnter = mobileNotSupportEnter;
    }

    public String getWarmVideo() {
        return warmVideo;
    }

    public void setWarmVideo(String warmVideo) {
        this.warmVideo = warmVideo;
    }

    public int getScreenInterval() {
        return screenInterval;
    }

    public void setScreenInterval(int screenInterval) {
        this.screenInterval = screenInterval;
    }

    public String getSyncEditingVersion() {
        return syncEditingVersion;
    }

    public void setSyncEditingVersion(String syncEditingVersion) {
        this.syncEditingVersion = syncEditingVersion;
    }

    public int getWdMaxVideoNum() {
        return WdMaxVideoNum;
    }

    /**
     * Assigns without this. because the parameter starts with a lower-case w. So it does not
     * shadow the field WdMaxVideoNum, and the plain name refers to the field.
     */
    public void setWdMaxVideoNum(int wdMaxVideoNum) {
        WdMaxVideoNum = wdMaxVideoNum;
    }

    public String getHeaderBackgroundColor() {
        return headerBackgroundColor;
    }

    public void setHeaderBackgroundColor(String headerBackgroundColor) {
        this.headerBackgroundColor = headerBackgroundColor;
    }

    public SmallClassWatermark getSmallClassWatermark() {
        return smallClassWatermark;
    }

    public void setSmallClassWatermark(SmallClassWatermark smallClassWatermark) {
        this.smallClassWatermark = smallClassWatermark;
    }

    /**
     * Like the other list getters, this returns the live list or null, never an empty default.
     */
    public List<RewardTitleBean> getRewardTitleList() {
        return rewardTitleList;
    }

    public void setRewardTitleList(List<RewardTitleBean> rewardTitleList) {
        this.rewardTitleList = rewardTitleList;
    }

    /**
     * This getter is the only public access to the watermark field. Its value comes solely from
     * deserialization.
     */
    public SmallClassWatermark getWatermark() {
        return watermark;
    }

    /**
     * Compare the result with IP_TYPE_VIRTUAL or IP_TYPE_LEGAL. Neither Gson nor setIpType rejects
     * other values, so a 2 from the server is stored and returned as is.
     */
    public int getIpType() {
        return ipType;
    }

    public void setIpType(int ipType) {
        this.ipType = ipType;
    }

    public int getCourseMaxSize() {
        return courseMaxSize;
    }

    public void setCourseMaxSize(int courseMaxSize) {
        this.courseMaxSize = courseMaxSize;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSubTitle() {
        return subTitle;
    }

    public void setSubTitle(String subTitle) {
        this.subTitle = subTitle;
    }


    /**
     * Returns the same list Gson built, so changes made by a caller are seen by every other holder
     * of this entity.
     */
    public List<RoomUserInfoBean> getRoomUserInfoList() {
        return roomUserInfoList;
    }

    public void setRoomUserInfoList(List<RoomUserInfoBean> roomUserInfoList) {
        this.roomUserInfoList = roomUserInfoList;
    }


    public ShopLinkBean getShopLinkBean() {
        return shopLinkBean;
    }

    public void setShopLinkBean(ShopLinkBean shopLinkBean) {
        this.shopLinkBean = shopLinkBean;
    }

    public String getAdLink() {
        return adLink;
    }

    public void setAdLink(String adLink) {
        this.adLink = adLink;
    }

    public List<CustomTabBean> getCustomTabList() {
        return customTabList;
    }

    public void setCustomTabList(List<CustomTabBean> customTabList) {
        this.customTabList = customTabList;
    }

    public int getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(int subtitle) {
        this.subtitle = subtitle;
    }

    public String getTeaSubtitleLanguage() {
        return teaSubtitleLanguage;
    }

    public void setTeaSubtitleLanguage(String teaSubtitleLanguage) {
        this.teaSubtitleLanguage = teaSubtitleLanguage;
    }

    public int getStuSubtitle() {
        return stuSubtitle;
    }

    public void setStuSubtitle(int stuSubtitle) {
        this.stuSubtitle = stuSubtitle;
    }

    public int getOpenUploadfile() {
        return openUploadfile;
    }

    public void setOpenUploadfile(int openUploadfile) {
        this.openUploadfile = openUploadfile;
    }

    public int getMaxTrophies() {
        return maxTrophies;
    }

    public void setMaxTrophies(int maxTrophies) {
        this.maxTrophies = maxTrophies;
    }

    public int getIsAIClass() {
        return isAIClass;
    }

    public void setIsAIClass(int isAIClass) {
        this.isAIClass = isAIClass;
    }

    public int getDelayClassTime() {
        return delayClassTime;
    }

    public void setDelayClassTime(int delayClassTime) {
        this.delayClassTime = delayClassTime;
    }

    public int getDelayClassTipsTime() {
        return delayClassTipsTime;
    }

    public void setDelayClassTipsTime(int delayClassTipsTime) {
        this.delayClassTipsTime = delayClassTipsTime;
    }

    public int getNumDisplay() {
        return numDisplay;
    }

    public void setNumDisplay(int numDisplay) {
        this.numDisplay = numDisplay;
    }

    /**
     * Uses the is prefix of bean-style boolean getters. The value is false whenever the key was
     * missing.
     */
    public boolean isEncryptMediaStream() {
        return encryptMediaStream;
    }

    public void setEncryptMediaStream(boolean encryptMediaStream) {
        this.encryptMediaStream = encryptMediaStream;
    }

    public ChatTabNames getChatTabNames() {
        return chatTabNames;
    }

    public void setChatTabNames(ChatTabNames chatTabNames) {
        this.chatTabNames = chatTabNames;
    }

    /**
     * Holds the three tab label texts read from the chatTabNames object. Each one is null when its
     * own key is absent, so callers supply their own fallback text.
     */
    public static class ChatTabNames {
        @SerializedName("chat_name")
        private String chatName;
        @SerializedName("question_name")
        private String questionName;
        @SerializedName("introduce_name")
        private String introduceName;

        public String getChatName() {
            return chatName;
        }

        public void setChatName(String chatName) {
            this.chatName = chatName;
        }

        public String getIntroduceName() {
            return introduceName;
        }

        public void setIntroduceName(String introduceName) {
            this.introduceName = introduceName;
        }

        public String getQuestionName() {
            return questionName;
        }

        public void setQuestionName(String questionName) {
            this.questionName = questionName;
        }
    }


    /**
     * This type is used for both smallClassWatermark and watermark. All four settings, including
     * opacity and image size, are kept as strings. Turning them into numbers or layout values is
     * left to callers.
     */
    public static class SmallClassWatermark {
        @SerializedName("opacity")
        private String opacity;
        @SerializedName("watermark_path")
        private String watermarkPath;
        @SerializedName("imgsize")
        private String imgsize;
        @SerializedName("position")
        private String position;

        public String getWatermarkPath() {
            return watermarkPath;
        }

        public void setWatermarkPath(String watermarkPath) {
            this.watermarkPath = watermarkPath;
        }

        public String getPosition() {
            return position;
        }

        public void setPosition(String position) {
            this.position = position;
        }

        public String getOpacity() {
            return opacity;
        }

        public void setOpacity(String opacity) {
            this.opacity = opacity;
        }

        public String getImgsize() {
            return imgsize;
        }

        public void setImgsize(String imgsize) {
            this.imgsize = imgsize;
        }
    }

    /**
     * Stores one address per playback protocol key. Nothing here chooses between them or checks
     * that any is set, so a caller that picks a protocol must handle null for any the server
     * omits.
     */
    public static class PullUrlEntity {
        @SerializedName("rtmp")
        private String rtmp;
        @SerializedName("flv")
        private String flv;
        @SerializedName("m3u8")
        private String m3u8;
        @SerializedName("webrtc")
        private String webrtc;
        /**
         * The JSON key is timeshiftUrl with a lower-case s, while the field and its accessors
         * spell it timeShiftUrl.
         */
        @SerializedName("timeshiftUrl")
        private String timeShiftUrl;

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

        public String getWebrtc() {
            return webrtc;
        }

        public void setWebrtc(String webrtc) {
            this.webrtc = webrtc;
        }

        public String getTimeShiftUrl() {
            return timeShiftUrl;
        }

        public void setTimeShiftUrl(String timeShiftUrl) {
            this.timeShiftUrl = timeShiftUrl;
        }
    }
    /**
     * Links this room to a parent room and a child room, each by an id and a serial. All four are
     * strings and may be null independently.
     */
    public static class BigRoom {
        @SerializedName("parentId")
        private String parentId;
        @SerializedName("childrenId")
        private String childrenId;
        @SerializedName("parentSerial")
        private String parentSerial;
        @SerializedName("childrenSerial")
        private String childrenSerial;

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }

        public String getChildrenId() {
            return childrenId;
        }

        public void setChildrenId(String childrenId) {
            this.childrenId = childrenId;
        }

        public String getParentSerial() {
            return parentSerial;
        }

        public void setParentSerial(String parentSerial) {
            this.parentSerial = parentSerial;
        }

        public String getChildrenSerial() {
            return childrenSerial;
        }

        public void setChildrenSerial(String childrenSerial) {
            this.childrenSerial = childrenSerial;
        }
    }

    /**
     * Holds the title, link, description and picture read from the share object. Each one may be
     * null when its key is missing.
     */
    public static class ShareEntity {
        @SerializedName("share_title")
        private String shareTitle;
        @SerializedName("share_link")
        private String shareLink;
        @SerializedName("share_description")
        private String shareDescription;
        @SerializedName("share_pic")
        private String sharePic;

        public String getSharePic() {
            return sharePic;
        }

        public void setSharePic(String sharePic) {
            this.sharePic = sharePic;
        }

        public String getShareTitle() {
            return shareTitle;
        }

        public void setShareTitle(String shareTitle) {
            this.shareTitle = shareTitle;
        }

        public String getShareDescription() {
            return shareDescription;
        }

        public void setShareDescription(String shareDescription) {
            this.shareDescription = shareDescription;
        }

        public String getShareLink() {
            return shareLink;
        }

        public void setShareLink(String shareLink) {
            this.shareLink = shareLink;
        }
    }

    /**
     * Holds one record per element of the roomUserInfo array, and extends BaseEntity like the
     * outer class. Its serial key is stored in a field named serial, while the outer class stores
     * its own serial key as roomId.
     */
    public static class RoomUserInfoBean extends BaseEntity {
        @SerializedName("serial")
        private String serial;

        @SerializedName("sendid")
        private String sendId;
        @SerializedName("receiveid")
        private String receiveId;
        /**
         * The state is kept as a string. No set of allowed values is enforced here.
         */
        @SerializedName("state")
        private String state;
        @SerializedName("expand")
        private String expand;
        /**
         * The field names use camelCase, while the JSON keys use snake_case. Only the annotations
         * connect the two spellings.
         */
        @SerializedName("front_user_id")
        private String frontUserId;
        @SerializedName("role_id")
        private String roleId;
        /**
         * The field is named nickName but is filled from the all-lower-case key nickname.
         */
        @SerializedName("nickname")
        private String nickName;

        public String getSerial() {
            return serial;
        }

        public void setSerial(String serial) {
            this.serial = serial;
        }

        public String getSendId() {
            return sendId;
        }

        public void setSendId(String sendId) {
            this.sendId = sendId;
        }

        public String getReceiveId() {
            return receiveId;
        }

        public void setReceiveId(String receiveId) {
            this.receiveId = receiveId;
        }

        public String getState() {
            return state;
        }

        public void setState(String state) {
            this.state = state;
        }

        public String getFrontUserId() {
            return frontUserId;
        }

        public void setFrontUserId(String frontUserId) {
            this.frontUserId = frontUserId;
        }

        public String getRoleId() {
            return roleId;
        }

        public void setRoleId(String roleId) {
            this.roleId = roleId;
        }

        public String getExpand() {
            return expand;
        }

        public void setExpand(String expand) {
            this.expand = expand;
        }

        public String getNickName() {
            return nickName;
        }

        public void setNickName(String nickName) {
            this.nickName = nickName;
        }
    }
}
