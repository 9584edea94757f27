/*
 * Holds the parameters for a room session as Gson-mapped fields: room and user identity,
 * credentials and token, server host and port, media and drawing flags, version numbers, and a
 * path with title and type for recordings. Numeric fields whose absence matters start at
 * sentinels, -100 for most and -1 for type and userRole. The other ints, longs and booleans fall
 * back to 0 or false. Only getPathByDecode does more than get or set: it URL-decodes the stored
 * path through Android's Uri. Fields and accessors are interleaved, so find a member by name
 * rather than by position.
 */
package com.velmeren.room.entity;

import android.net.Uri;

import com.velmeren.base.data.BaseEntity;

import com.google.gson.annotations.SerializedName;

public class RoomParams extends BaseEntity {
    /**
     * Both are kept as raw strings. param is never parsed here, and path is returned raw by
     * getPath but decoded by getPathByDecode.
     */
    @SerializedName("param")
    private String param;
    @SerializedName("path")
    private String path;
    @SerializedName("recordtitle")
    private String recordTitle;
    /**
     * Defaults to -1 rather than 0, so an unset type stays distinguishable from a real 0.
     */
    @SerializedName("type")
    private int type = -1;


    /**
     * Has no initializer, so it reads 0 until setLocalTime or the "localTime" key supplies a
     * value. Nothing in this class records the current time.
     */
    @SerializedName("localTime")
    private long localTime;//获取从1970年1月1日0时0分00秒开始计时到现在的毫秒级时间戳

    /**
     * Accessors for serverName, volume, roomId, thirdRoomId and tkVersion come before their
     * fields. Java lets methods use fields declared later, so the order has no effect on
     * behaviour.
     */
    public String getServerName() {
        return serverName;
    }

    public void setServerName(String serverName) {
        this.serverName = serverName;
    }

    public String getVolume() {
        return volume;
    }

    public void setVolume(String volume) {
        this.volume = volume;
    }

    public String getRoomId() {
        return roomId;
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    public String getThirdRoomId() {
        return thirdRoomId;
    }

    public void setThirdRoomId(String thirdRoomId) {
        this.thirdRoomId = thirdRoomId;
    }

    public String getTkVersion() {
        return tkVersion;
    }

    public void setTkVersion(String tkVersion) {
        this.tkVersion = tkVersion;
    }

    @SerializedName("tk_version")
    private String tkVersion;

    /**
     * A long sentinel: -100 is the initial value, distinct from the 0 that a plain long with no
     * initializer would hold.
     */
    @SerializedName("tk_privilegeExpiredTs")
    private long tkPrivilegeExpiredTs=-100;

    @SerializedName("tk_sdk_uniform_version")
    private int tkSdkUniformVersion = -100;

    @SerializedName("devicetype")
    private String deviceType;

    @SerializedName("version")
    private String version;

    @SerializedName("tk_token")
    private String tkToken;

    /**
     * Audio, video, drawing and publish state are strings, not booleans, so callers must compare
     * text. This class fixes no allowed values, and a missing key leaves null.
     */
    @SerializedName("hasaudio")
    private String hasAudio;

    @SerializedName("hasvideo")
    private String hasVideo;

    @SerializedName("candraw")
    private String canDraw;

    @SerializedName("publishstate")
    private String publishState;

    @SerializedName("key")
    private String key;

    /**
     * instFlag, roomType and port share the -100 sentinel. Reading -100 from any of them means the
     * JSON and setters never filled it, unless -100 was passed explicitly.
     */
    @SerializedName("instflag")
    private int instFlag = -100;

    @SerializedName("roomtype")
    private int roomType = -100;

    @SerializedName("password")
    private String password;

    @SerializedName("host")
    private String host;

    @SerializedName("port")
    private int port = -100;

    /**
     * Defaults to -1, which is also the value of RoomRole.PLAY_BACK, so an unset role compares
     * equal to the playback role wherever code checks against that constant.
     */
    @SerializedName("userrole")
    private int userRole = -1;

    @SerializedName("mobilenameOnList")
    private boolean mobileNameOnList;

    @SerializedName("servername")
    private String serverName;

    /**
     * Unlike the sentinel ints, giftNumber starts at 0, so a missing key and a real zero look the
     * same.
     */
    @SerializedName("giftnumber")
    private int giftNumber;

    @SerializedName("volume")
    private String volume;

    @SerializedName("tk_use_secure_socket")
    private boolean tkUseSecureSocket;

    /**
     * This is a string, not a boolean, despite the "is" prefix. getIsRequirePassword returns it
     * unchanged, so it may be null.
     */
    @SerializedName("isRequirePassword")
    private String isRequirePassword;

    /**
     * Mapped from "serial", the key RoomConfig also reads into its roomId.
     */
    @SerializedName("serial")
    private String roomId;

    @SerializedName("userid")
    private String userId;

    @SerializedName("thirdroomid")
    private String thirdRoomId;

    @SerializedName("lang")
    private String lang;

    @SerializedName("clientType")
    private String clientType;

    @SerializedName("appType")
    private String appType;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("domain")
    private String domain;

    /**
     * The field names are lower-case, while their accessors are isDisableVideo and isDisableAudio.
     * The explicit false equals the boolean default.
     */
    @SerializedName("tk_disablevideo")
    private boolean disablevideo=false;

    @SerializedName("tk_disableaudio")
    private boolean disableaudio=false;

    //0，1，2   2,已有子账号,只允许登录
    @SerializedName("logintype")
    private String loginType;

    /**
     * A plain boolean, so a missing "reentry" key reads as false.
     */
    @SerializedName("reentry")
    private boolean reentry;

    public String getDomain() {
        return domain;
    }

    public void setDomain(String domain) {
        this.domain = domain;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getTkToken() {
        return tkToken;
    }

    public void setTkToken(String tkToken) {
        this.tkToken = tkToken;
    }

    public long getTkPrivilegeExpiredTs() {
        return tkPrivilegeExpiredTs;
    }

    public void setTkPrivilegeExpiredTs(long tkPrivilegeExpiredTs) {
        this.tkPrivilegeExpiredTs = tkPrivilegeExpiredTs;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public int getTkSdkUniformVersion() {
        return tkSdkUniformVersion;
    }

    public void setTkSdkUniformVersion(int tkSdkUniformVersion) {
        this.tkSdkUniformVersion = tkSdkUniformVersion;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getAppType() {
        return appType;
    }

    public void setAppType(String appType) {
        this.appType = appType;
    }

    public String getHasAudio() {
        return hasAudio;
    }

    public void setHasAudio(String hasAudio) {
        this.hasAudio = hasAudio;
    }

    public String getHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(String hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String getCanDraw() {
        return canDraw;
    }

    public void setCanDraw(String canDraw) {
        this.canDraw = canDraw;
    }

    public String getPublishState() {
        return publishState;
    }

    public void setPublishState(String publishState) {
        this.publishState = publishState;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public int getInstFlag() {
        return instFlag;
    }

    public void setInstFlag(int instFlag) {
        this.instFlag = instFlag;
    }

    public int getRoomType() {
        return roomType;
    }

    public void setRoomType(int roomType) {
        this.roomType = roomType;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public int getUserRole() {
        return userRole;
    }

    public void setUserRole(int userRole) {
        this.userRole = userRole;
    }

    public String getIsRequirePassword() {
        return isRequirePassword;
    }

    public void setIsRequirePassword(String isRequirePassword) {
        this.isRequirePassword = isRequirePassword;
    }

    public String getClientType() {
        return clientType;
    }

    public void setClientType(String clientType) {
        this.clientType = clientType;
    }

    public boolean isMobileNameOnList() {
        return mobileNameOnList;
    }

    public void setMobileNameOnList(boolean mobileNameOnList) {
        this.mobileNameOnList = mobileNameOnList;
    }

    public int getGiftNumber() {
        return giftNumber;
    }

    public void setGiftNumber(int giftNumber) {
        this.giftNumber = giftNumber;
    }

    public boolean isTkUseSecureSocket() {
        return tkUseSecureSocket;
    }

    public void setTkUseSecureSocket(boolean tkUseSecureSocket) {
        this.tkUseSecureSocket = tkUseSecureSocket;
    }

    public String getParam() {
        return param;
    }

    public void setParam(String param) {
        this.param = param;
    }

    public String getPath() {
        return path;
    }

    /**
     * Decodes the stored path on each call without changing it. For example, "a%20b" comes back as
     * "a b" here, while getPath still returns "a%20b".
     */
    public String getPathByDecode() {
        return Uri.decode(path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getRecordTitle() {
        return recordTitle;
    }

    public void setRecordTitle(String recordTitle) {
        this.recordTitle = recordTitle;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getLocalTime() {
        return localTime;
    }

    public void setLocalTime(long localTime) {
        this.localTime = localTime;
    }

    public boolean isDisableVideo() {
        return disablevideo;
    }

    public void setDisableVideo(boolean disableVideo) {
        this.disablevideo = disableVideo;
    }

    public boolean isDisableAudio() {
        return disableaudio;
    }

    public void setDisableAudio(boolean disableAudio) {
        this.disableaudio = disableAudio;
    }

    /**
     * Declared apart from the other tk_ version fields, but uses the same -100 sentinel as
     * tkSdkUniformVersion.
     */
    @SerializedName("tk_ui_uniform_version")
    private int tkUiUniformVersion = -100;


    public int getTkUiUniformVersion() {
        return tkUiUniformVersion;
    }

    public void setTkUiUniformVersion(int tkUiUniformVersion) {
        this.tkUiUniformVersion = tkUiUniformVersion;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    /**
     * Returned as stored text. Since it is a String, a check for the login-only case must compare
     * against the text "2", not the int 2.
     */
    public String getLoginType() {
        return loginType;
    }

    public void setLoginType(String loginType) {
        this.loginType = loginType;
    }

    public boolean isReentry() {
        return reentry;
    }

    public void setReentry(boolean reentry) {
        this.reentry = reentry;
    }
}
