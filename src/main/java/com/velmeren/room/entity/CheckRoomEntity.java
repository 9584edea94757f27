/*
 * Gson-mapped response holding a room and its user list, a result code and a role, display and
 * video-type strings, class-end pages, server and local times, and nested objects for IM settings,
 * document server addresses and form data. Each field's @SerializedName fixes its JSON key, so a
 * field can be renamed without changing the wire format. Keys absent from the JSON leave numbers
 * at 0 and objects at null. Getters and setters pass values straight through, with no checks.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import java.util.ArrayList;
import java.util.List;

import com.google.gson.annotations.SerializedName;

public class CheckRoomEntity extends BaseEntity {
    @SerializedName("room")
    private RoomEntity room;

    /**
     * The roomuser key maps to this list. When the key is absent it stays null rather than empty,
     * so callers that iterate it must check for null first.
     */
    @SerializedName("roomuser")
    private List<RoomUserEntity> roomUserList;

    /**
     * If the key is absent, result stays at 0, which is the same as an explicit 0, so the two
     * cases cannot be told apart here.
     */
    @SerializedName("result")
    private int result;

    @SerializedName("roomrole")
    private int roomRole;


    /**
     * The explicit null is the same as the default value. Gson builds the object through the
     * implicit no-arg constructor, so if thirdid is absent the field stays null.
     */
    @SerializedName("thirdid")
    private String thirdId = null;


    @SerializedName("helpcallbackurl")
    private String helpCallbackUrl;

    /**
     * This key is camel case, unlike the all-lowercase helpcallbackurl above. Both spellings must
     * match the JSON exactly, or the field silently stays at its default.
     */
    @SerializedName("helpCallBackUrlMode")
    private int helpCallBackUrlMode;

    @SerializedName("realpoint")
    private String realPoint;

    @SerializedName("realsilentpoint")
    private String realSilentPoint;

    @SerializedName("videotype")
    private String videoType;

    @SerializedName("studentvideotype")
    private String studentVideoType;

    @SerializedName("nickname")
    private String nickname;

    @SerializedName("classendbg")
    private String classEndBg;

    @SerializedName("companyname")
    private String companyName;

    @SerializedName("classoverdefaulturl")
    private String classOverDefaultUrl;

    @SerializedName("classoverurl")
    private String classOverUrl;

    /**
     * The bigLiveInfo key maps to an IMConfigEntity, so the Java name and the JSON name differ;
     * search by the key when tracing the payload.
     */
    @SerializedName("bigLiveInfo")
    private IMConfigEntity imConfig;

    /**
     * Both times are kept as raw strings; nothing in this class parses or compares them.
     */
    @SerializedName("serverTime")
    private String serverTime;

    /**
     * The JSON key localTime maps to requestLocalTime.
     */
    @SerializedName("localTime")
    private String requestLocalTime;

    /**
     * Declared as long, so values beyond the int range still fit; it is 0 when the key is absent.
     */
    @SerializedName("can_enter_time")
    private long can_enter_time;

    @SerializedName("docServerAddr")
    private DocServerAddress docServerAddress;

    /**
     * This is a raw ArrayList with no element type. Under default settings Gson fills it with its
     * generic values: JSON objects become maps and numbers become Double. Readers must therefore
     * cast each element.
     */
    @SerializedName("roomFileData")
    private ArrayList  roomFileData;

    @SerializedName("form")
    private FormBean form;

    @SerializedName("adminfunctionitem")
    private String adminFunctionItem;

    @SerializedName("selfip")
    private String selfIp;

    @SerializedName("file_display")
    private int file_display;

    @SerializedName("subtitleFileName")
    private String subtitleFileName;

    public RoomEntity getRoom() {
        return room;
    }

    public void setRoom(RoomEntity room) {
        this.room = room;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made through it change this entity.
     */
    public List<RoomUserEntity> getRoomUserList() {
        return roomUserList;
    }

    public void setRoomUserList(List<RoomUserEntity> roomUserList) {
        this.roomUserList = roomUserList;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public int getRoomRole() {
        return roomRole;
    }

    public void setRoomRole(int roomRole) {
        this.roomRole = roomRole;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public String getHelpCallbackUrl() {
        return helpCallbackUrl;
    }

    public void setHelpCallbackUrl(String helpCallbackUrl) {
        this.helpCallbackUrl = helpCallbackUrl;
    }

    public int getHelpCallBackUrlMode() {
        return helpCallBackUrlMode;
    }

    public void setHelpCallBackUrlMode(int helpCallBackUrlMode) {
        this.helpCallBackUrlMode = helpCallBackUrlMode;
    }

    public String getRealPoint() {
        return realPoint;
    }

    public void setRealPoint(String realPoint) {
        this.realPoint = realPoint;
    }

    public String getRealSilentPoint() {
        return realSilentPoint;
    }

    public void setRealSilentPoint(String realSilentPoint) {
        this.realSilentPoint = realSilentPoint;
    }

    public String getVideoType() {
        return videoType;
    }

    public void setVideoType(String videoType) {
        this.videoType = videoType;
    }

    public String getStudentVideoType() {
        return studentVideoType;
    }

    public void setStudentVideoType(String studentVideoType) {
        this.studentVideoType = studentVideoType;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getClassEndBg() {
        return classEndBg;
    }

    public void setClassEndBg(String classEndBg) {
        this.classEndBg = classEndBg;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getClassOverDefaultUrl() {
        return classOverDefaultUrl;
    }

    public void setClassOverDefaultUrl(String classOverDefaultUrl) {
        this.classOverDefaultUrl = classOverDefaultUrl;
    }

    public String getClassOverUrl() {
        return classOverUrl;
    }

    public void setClassOverUrl(String classOverUrl) {
        this.classOverUrl = classOverUrl;
    }

    public IMConfigEntity getImConfig() {
        return imConfig;
    }

    public void setImConfig(IMConfigEntity imConfig) {
        this.imConfig = imConfig;
    }

    public String getServerTime() {
        return serverTime;
    }

    public void setServerTime(String serverTime) {
        this.serverTime = serverTime;
    }

    public String getRequestLocalTime() {
        return requestLocalTime;
    }

    public void setRequestLocalTime(String requestLocalTime) {
        this.requestLocalTime = requestLocalTime;
    }

    public long getCan_enter_time() {
        return can_enter_time;
    }

    public void setCan_enter_time(long can_enter_time) {
        this.can_enter_time = can_enter_time;
    }

    public DocServerAddress getDocServerAddress() {
        return docServerAddress;
    }

    public void setDocServerAddress(DocServerAddress docServerAddress) {
        this.docServerAddress = docServerAddress;
    }

    /**
     * Returns the raw list as stored; element types are unchecked, as described at the field.
     */
    public ArrayList getRoomFileData() {
        return roomFileData;
    }

    public void setRoomFileData(ArrayList roomFileData) {
        this.roomFileData = roomFileData;
    }

    public FormBean getForm() {
        return form;
    }

    public void setForm(FormBean form) {
        this.form = form;
    }

    public String getAdminFunctionItem() {
        return adminFunctionItem;
    }

    public void setAdminFunctionItem(String adminFunctionItem) {
        this.adminFunctionItem = adminFunctionItem;
    }

    public String getSelfIp() {
        return selfIp;
    }

    public void setSelfIp(String selfIp) {
        this.selfIp = selfIp;
    }

    public int getFile_display() {
        return file_display;
    }

    public void setFile_display(int file_display) {
        this.file_display = file_display;
    }

    public String getSubtitleFileName() {
        return subtitleFileName;
    }

    public void setSubtitleFileName(String subtitleFileName) {
        this.subtitleFileName = subtitleFileName;
    }
}
