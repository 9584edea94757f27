/*
 * Room connection options read through Gson, where each field's JSON key is given by its
 * SerializedName. The field initializers are the values used when a key is missing. Only
 * useSecureSocket and hasWhiteboard start as true. Fields with no initializer take Java defaults:
 * false for booleans and null for strings. The int defaults fall into two sentinel groups, -100
 * and -1, and any code that reads them must test for those before using the value.
 */
package com.velmeren.room.entity;

import com.velmeren.base.data.BaseEntity;

import com.google.gson.annotations.SerializedName;

public class TkRoomParams extends BaseEntity {

    /**
     * Writing SerializedName with or without "value =" maps the key the same way.
     */
    @SerializedName(value = "tk_auto_subscribe_stream")
    public boolean autoSubAv = false;//是否自动接收音视频
    @SerializedName("AudioSource")
    public int audioSource = -100; //音频来源
    @SerializedName(value = "tk_max_reconnect_count")
    public int maxReconnectCount = -100;//断开后尝试重连的次数
    @SerializedName(value = "tk_use_secure_socket")
    public boolean useSecureSocket = true;//判断socket连接采用 https 还是 http
    @SerializedName(value = "encryptMediaData")
    public boolean encryptMediaData = false;//媒体数据是否加密传输
    @SerializedName(value = "tk_port")
    public int tkPort = -100;//端口号
    @SerializedName(value = "tk_room_type")
    public int tkRoomType = TK_ROOM_TYPE.NULL;
    @SerializedName(value = "hasWhiteboard")
    public boolean hasWhiteboard = true;//是否需要白板（画布）
    @SerializedName(value = "isAutoDisconnect")
    public boolean isAutoDisconnect = false;// socketio 是否自动断开
    @SerializedName(value = "isDisableAGC")
    public boolean isDisableAgc = false;//禁用音频自动增益
    @SerializedName(value = "tk_videocodec")
    public int tkVideoCodec = -1;//视频编解码类型
    @SerializedName(value = "tk_companyDomain")
    public String companyDomain;//公司域名
    @SerializedName("tk_auto_close_camera")
    public boolean tkAutoCloseCamera = false;//进房是否要关闭所有视频
    @SerializedName("tk_audio_stereo")
    public boolean tkAudioStereo = false;//是否双声道
    @SerializedName(value = "tk_maintain_resolution")
    public boolean tkMaintainResolution;//是否强制对齐原始分辨率
    @SerializedName("tk_disable_auto_leave_room")
    public boolean tkDisableAutoLeaveRoom;//是否禁止自动退出（即便收到被踢的通知也不退出）
    @SerializedName("tk_checkroom_interrupt")
    public boolean tkCheckroomInterrupt = false;//是否1v1只限手机端进入，手机端进房后，后续端链接进入，提示并退出
    @SerializedName("tk_host")
    public String tkHost;//私有化接入的主机地址
    @SerializedName(value = "tk_getroomfile")
    public boolean tkGetRoomFile;// 是否要请求私有化附件信息
    @SerializedName("tk_ui_version")
    public String tkUiVersion;//私有化接入的 UI 版本
    @SerializedName("tk_ui_uniform_version")
    public int tkUiUniformVersion = -100;//私有化接入的统一 UI 版本
    @SerializedName("tk_disable_bluetooth_request")
    public boolean tkDisableBluetoothRequest = false;//是否禁用蓝牙请求
}
