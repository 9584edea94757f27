/*
 * Declares the callbacks through which room events are reported: joining and leaving the room,
 * users arriving, leaving, being kicked out or changing properties, audio and video state,
 * messages, errors, warnings and statistics. Methods without a body must be implemented, and every
 * other method is a default no-op, so an implementation overrides only the events it handles.
 * Three nested interfaces report one-off results: a server list, and the success or failure of a
 * group join or exit.
 */
package com.velmeren.room;

import com.velmeren.media.entity.RtcStats;
import com.velmeren.media.entity.TK_AUDIO_STATE;
import com.velmeren.media.entity.TK_VIDEO_STATE;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.ServiceInfo;
import com.velmeren.room.entity.TK_RECORD_STATE;
import com.velmeren.room.entity.TkAudioStatsReport;
import com.velmeren.room.entity.TkVideoStatsReport;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public interface TKRoomManagerObserver {

    /**
     * Delivers the server list in a single call; this interface has no separate failure callback.
     */
    interface OnGetServerListener {
        void onResult(List<ServiceInfo> serviceList);
    }

    /**
     * Paired outcome callbacks: onGroupJoin with the joined users, or onGroupJoinFailed with an
     * error number and message.
     */
    interface GroupJoinListener {
        void onGroupJoin(List<RoomUser> users);
        void onGroupJoinFailed(int errorno, String errMsg);
    }
    /**
     * Same pairing as GroupJoinListener, except that the success callback carries no data.
     */
    interface GroupExitListener {
        void onGroupExit();
        void onGroupExitFailed(int errorno, String errMsg);
    }


    /**
     * 房间加入成功
     */
    void onRoomJoined();

    /**
     * 房间离开
     */
    void onRoomLeaved();

    /**
     * 房间用户列表获取结果
     *
     * @param errorno 错误码
     * @param users   用户
     */
    default void onGetRoomUsersBack(int errorno, ArrayList<RoomUser> users) {
    }

    /**
     * 房间用户数量获取结果
     *
     * @param count 大小
     */
    default void onGetRoomUserNumBack(int errorno, int count) {
    }

    /**
     * 群成员加入时群消息
     */
    default void onGroupJoined(List<RoomUser> users) {
    }


    default void onAudioRoomSwitch(String id, boolean isSwitch) {
    }


    /**
     * 群成员离开时消息
     */
    default void onGroupExited() {
    }

    /**
     * 用户加入房间
     *
     * @param user     用户
     * @param isInList
     */
    void onUserJoined(RoomUser user, boolean isInList);

    /**
     * Default no-op counterpart of onUserJoined that takes only the user, without the isInList
     * flag.
     */
    default void onUserJoinedOnlyIM(RoomUser user) {

    }




    /**
     * 用户离开房间
     *
     * @param user
     * @param reason
     */
    void onUserLeft(RoomUser user, int reason);

    /**
     * 用户视频状态通知
     *
     * @param peerId
     * @param status
     */
    void onUserVideoStatus(String peerId, int status);

    /**
     * Unlike onUserVideoStatus, this reports the state as a TK_VIDEO_STATE value and names the
     * camera; the default ignores it.
     */
    default void onVideoStateChange(String peerId, String cameraId, TK_VIDEO_STATE stat){}

    /**
     * 第一帧视频通知
     *
     */
    default void onFirstVideoFrame(String peerId,int mediaType ,int width, int height) {


    }
    /**
     * Overload that adds a cameraId. Both overloads default to no-ops, so an implementation that
     * wants camera-specific first frames must override this one separately.
     */
    default void onFirstVideoFrame(String peerId,int mediaType ,int width, int height,String cameraId) {


    }


    /**
     * 用户音频状态通知
     *
     * @param peerId
     * @param status
     */
    void onUserAudioStatus(String peerId, int status);

    default void onAudioStateChange(String peerId, TK_AUDIO_STATE stat){}

    default void onFirstAudioFrame(String peerId,int mediaType) {
    }

    /**
     * 视频设备状态通知
     *
     * @param name   设备名称
     * @param status 设备状态
     */

    default void onVideoDeviceStateChanged(String name, int status) {
    }


    /**
     * 用户信息属性改变通知
     *
     * @param user    用户
     * @param map     要更新的属性
     * @param peerId  操作用户ID
     */
    void onUserPropertyChanged(RoomUser user, Map<String, Object> map, String peerId);
    /**
     * Abstract, so every implementation must handle incoming messages; it receives a string, a
     * JSONObject and a long ts alongside the sending user.
     */
    void onMessageReceived(RoomUser user, String text, JSONObject message, long ts);

    /**
     * 出错通知
     *
     * @param errorno 错误码
     * @param errDesc 错误描述
     */
    void onError(int errorno, String errDesc);

    /**
     * 警告通知
     *
     * @param warnno 警告码
     */
    void onWarning(int warnno);

    /**
     * 信息通知
     *
     * @param infoCode 信息码
     * @param infoMsg  消息描述
     */
    default void onInfo(int infoCode, String infoMsg) {

    }

    /**
     * Abstract kick-out callback. onKickedout below is a separate default no-op that takes only a
     * JSONObject.
     */
    void onKickout(RoomUser user, String nickName,int result, String msg, boolean isInlist);
    /**
     * Abstract and parameterless, so implementations get no error detail through this callback.
     */
    void onConnectionLost();

    default void onGetRoomPullUrlList(String jsonStr) {

    }

    default void onWhiteBoardUrl(List<String> mWhiteBoardHostUrlList, String mClassDocServerAddr, String mClassDocServerAddrBackup, String mHost, int mPort){

    }

    /**
     * These deprecated overloads take data as Object, and the second adds a JSONObject. Both
     * default to no-ops, and the abstract String-data form below is the one implementations must
     * provide.
     */
    @Deprecated
    default void onRemoteDelMsg(String id, String name, long ts, Object data, boolean inList, String fromID, String associatedMsgID, String associatedUserID){

    }

    @Deprecated
    default void onRemoteDelMsg(String id, String name, long ts, Object data, boolean inList, String fromID, String associatedMsgID, String associatedUserID,  JSONObject extensionObject){

    }

    void onRemoteDelMsg(String id, String name, long ts, String data, boolean inList, String fromID, String associatedMsgID, String associatedUserID);
    /**
     * Same arrangement as onRemoteDelMsg: two deprecated Object-data defaults, followed by the
     * abstract String-data version.
     */
    @Deprecated
    default void onRemotePubMsg(String id, String name, long ts, Object data, boolean inlist, String fromID, String associatedMsgID, String associatedUserID){

    }

    @Deprecated
    default void onRemotePubMsg(String id, String name, long ts, Object data, boolean inlist, String fromID, String associatedMsgID, String associatedUserID,  JSONObject extensionObject){

    }

    void onRemotePubMsg(String id, String name, long ts, String data, boolean inlist, String fromID, String associatedMsgID, String associatedUserID);
    /**
     * Properties arrive as a HashMap rather than a Map; the default is a no-op.
     */
    default void onUpdateAttributeStream(String id, long ts, boolean isPlay, HashMap<String, Object> properties){

    }
    default void onKickedout(JSONObject data){}
    default void onNetworkQuality(int networkQuality, long delay){}
    /**
     * Overload of the abstract onUserVideoStatus(String, int). This three-argument version has a
     * body, so overriding it is optional.
     */
    default void onUserVideoStatus(String peerId, int cameraType,String cameraId) {

    }

    /**
     * 反馈 我方视频流播放状态
     * 包含音频和视频
     *
     */

    default void onGetStreamStatus(int code, JSONObject data) {

    }

    /**
     * The screen, media and file share callbacks all have the same shape: a peer id, an int status
     * and a property map. All three default to no-ops.
     */
    default void onShareScreenState(String peerId, int status, Map<String,Object> properties){

    }

    default void onShareMediaState(String peerId, int status, Map<String,Object> properties){

    }
    default void onShareFileState(String peerId, int status, Map<String,Object> properties){

    }
    /**
     *  媒体错误通知
     * @param errorCode 错误码
     * @param errorMsg 错误描述
     */
    default void onMediaError(int errorCode,String errorMsg){

    }
    /**
     *  服务器录制状态改变回调
     * @param state 录制状态
     * @param userId 用户ID
     */
    @Deprecated
    default void onRoomServerRecordStateChange(TK_RECORD_STATE state,String userId,HashMap<String,Object> recordInfo){


    }
    /**
     * Replaces the deprecated form above, taking two record ids as strings instead of a HashMap of
     * record info.
     */
    default void onRoomServerRecordStateChange(TK_RECORD_STATE state,String userId,String mp4RecordId,String pptRecordId){


    }
    /**
     * 音频各项指标反馈
     */
    default void onAudioStatsReport(String peerId, TkAudioStatsReport tkAudioStatsReport) {
    }

    /**
     * 视频各项指标反馈
     */
    default void onVideoStatsReport(String peerId, TkVideoStatsReport tkVideoStatsReport) {
    }

    /**
     * 当前麦的音量
     */
    default void onAudioVolume(String peerId, int volume) {
    }

    /**
     * 通话统计指标
     */
    default void onRtcStatsReport(RtcStats rtcStats) {
    }

    default void onVideoDeviceDisableStateChanged(String userId, boolean isDisable) {

    }
}
