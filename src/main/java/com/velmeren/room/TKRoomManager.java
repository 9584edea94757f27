/*
 * Exposes the public API for joining and running a real-time audio and video room, and forwards
 * every call to the object returned by TKRoomManagerImpl.getInstance(). Each instance method looks
 * that object up again at call time and returns its result unchanged, so this class holds no room,
 * user or stream state of its own. The only state here is the static Instance reference behind
 * getInstance(), plus public static version values and option-name strings. Setup goes through
 * init, given either a deprecated HashMap of options or a Builder that fills a TkRoomParams
 * object. destroy() tears down the implementation first and then clears Instance, so the next
 * getInstance() builds a fresh wrapper.
 */
package com.velmeren.room;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.location.Address;

import com.velmeren.room.entity.CheckRoomEntity;
import com.velmeren.room.entity.RequestUserListParams;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomEntity;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.SERVER_RECORD_STATE;
import com.velmeren.room.entity.TKAppScene;
import com.velmeren.room.entity.TKVideoMirrorMode;
import com.velmeren.room.entity.TK_VIDEO_STREAM_TYPE;
import com.velmeren.room.entity.TkRoomParams;
import com.velmeren.room.entity.VideoProfile;
import com.velmeren.room.listener.OnGetUserListListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;
import org.tkwebrtc.SurfaceViewRenderer;

/**
 * A thin wrapper whose methods have no logic of their own, apart from a few checks in init,
 * getUserList, the no-argument publish calls, leaveRoom, destroy and stopVideoTest. Integer
 * results are status codes produced by the implementation and are passed back without being read
 * here.
 */
public class TKRoomManager {

    /**
     * These four version values are public, static and non-final, so any code can reassign them.
     * Two are strings and two are ints, and nothing in this class reads them.
     */
    public static String VERSION = "20250911";
    public static String SDKVERSION = "4.1.17.250812";
    public static int version = 13;
    public static int tk_sdk_uniform_version = 14;

    /**
     * Private so that only getInstance() creates the wrapper. The check makes a second
     * construction, for example through reflection, throw while a wrapper is already stored. After
     * destroy() clears Instance, construction succeeds again.
     */
    private TKRoomManager() {
        if (Instance != null) {
            throw new RuntimeException("instance is exist!f");
        }
    }

    /**
     * Being volatile, a thread that reads a non-null value in getInstance's unlocked first check
     * also sees a fully constructed object, as the Java memory model requires for this
     * double-checked pattern.
     */
    private static volatile TKRoomManager Instance = null;

    /**
     * Deprecated. Passes the attribute map straight to the implementation with no checks here.
     */
    @Deprecated
    public void setAttributes(Map<String, Object> attrMap) {
        TKRoomManagerImpl.getInstance().setAttributes(attrMap);
    }

    public void setLocalVideoMirrorMode(TKVideoMirrorMode mode){
        TKRoomManagerImpl.getInstance().setLocalVideoMirrorMode(mode);
    }

    public boolean isInBackGround() {
        return TKRoomManagerImpl.getInstance().isInBackGround();
    }

    public void setInBackGround(boolean isBack) {
        TKRoomManagerImpl.getInstance().setInBackGround(isBack);
    }

    public void setDeviceType(String deviceType) {
        TKRoomManagerImpl.getInstance().setDeviceType(deviceType);
    }

    public boolean isAudioOnlyRoom() {
        return TKRoomManagerImpl.getInstance().isAudioOnlyRoom();
    }

    public boolean isMuteAllStream() {
        return TKRoomManagerImpl.getInstance().isMuteAllStream();
    }

    public void setMuteAllStream(boolean enable) {
        TKRoomManagerImpl.getInstance().setMuteAllStream(enable);
    }
    /**
     * Deprecated. Unlike the Builder overload, this one does no null check on the options map
     * before handing it over.
     */
    @Deprecated
    public void init(Context ctx, String appId, HashMap<String, Object> opt) {
        TKRoomManagerImpl.getInstance().init(ctx, appId, opt);
    }

    /**
     * The preferred setup path. A missing Builder is rejected here with IllegalArgumentException,
     * before the implementation is reached.
     */
    public void init(Context ctx, String appId, Builder opt) {
        if (opt == null) {
            throw new IllegalArgumentException("builder is null");
        }
        // Passes the Builder's own TkRoomParams reference. No copy is made in this class, so the
        // Builder and the implementation start out pointing at the same params object.
        TKRoomManagerImpl.getInstance().init(ctx, appId, opt.mParams);
    }

    public void setLoggerInfo(int level, String disPath) {
        TKRoomManagerImpl.getInstance().setLoggerInfo(level, disPath);
    }

    /**
     * Deprecated. Takes a bare width and height instead of the VideoProfile used by the overload
     * below.
     */
    @Deprecated
    public int setVideoProfile(int width, int height) {
        return TKRoomManagerImpl.getInstance().setVideoProfile(width, height);
    }

    public int setVideoProfile(VideoProfile videoProfile) {
        return TKRoomManagerImpl.getInstance().setVideoProfile(videoProfile);
    }

    /**
     * Double-checked creation. The unlocked test skips the lock once a wrapper exists. The second
     * test inside the class lock stops two threads that both passed the first test from each
     * creating a wrapper. This creates only the wrapper; the implementation has its own
     * getInstance.
     */
    public static TKRoomManager getInstance() {
        if (Instance == null) {
            synchronized (TKRoomManager.class) {
                if (Instance == null) {
                    Instance = new TKRoomManager();
                }
            }
        }

        return Instance;
    }

    public void setTestServer(String host, int port) {
        TKRoomManagerImpl.getInstance().setTestServer(host, port);
    }

    public void registerRoomObserver(TKRoomManagerObserver callBack) {
        TKRoomManagerImpl.getInstance().registerRoomObserver(callBack);
    }

    public void registerMediaFrameObserver(TKMediaFrameObserver mfo) {
        TKRoomManagerImpl.getInstance().registerMediaFrameObserver(mfo);
    }

    /**
     * Passes null for the implementation's second joinRoom argument, so callers of this overload
     * never supply it.
     */
    public int joinRoom(RoomParams roomParams) {
        return TKRoomManagerImpl.getInstance().joinRoom(roomParams,null);
    }

    /**
     * The token variant forwards tkToken and tkExpire together with the room and user identifiers.
     * The overload that follows leaves both out.
     */
    public int joinRoomEx(String roomId, String userName, String userId, String tkToken, long tkExpire, RoomParams roomParams){
        return TKRoomManagerImpl.getInstance().joinRoomEx(roomId, userName, userId, tkToken, tkExpire, roomParams);
    }

    public int joinRoomEx(String roomId, String userName, String userId,RoomParams roomParams){
        return TKRoomManagerImpl.getInstance().joinRoomEx(roomId, userName, userId, roomParams);
    }

    /**
     * Deprecated. Takes an explicit host, port and loose maps instead of a RoomParams object.
     */
    @Deprecated
    public int joinRoom(String host, int port, String nickName, Map<String, Object> params, Map<String, Object> userproperties) {
        return TKRoomManagerImpl.getInstance().joinRoom(host,port,nickName,params,userproperties);
    }

    @Deprecated
    public int joinRoomEx(String serial, String nickName, String userId, Map<String, Object> userproperties) {
        return TKRoomManagerImpl.getInstance().joinRoomEx(serial,nickName,userId,userproperties);
    }


    @Deprecated
    public int joinRoomEx(String serial, String nickName, String userId, Map<String, Object> userproperties , Map<String, Object> tokenIds) {
        return TKRoomManagerImpl.getInstance().joinRoomEx(serial,nickName,userId,userproperties,tokenIds);
    }


    /**
     * A map-based join with no nickname or user id arguments. The identity must travel inside
     * these maps.
     */
    public int joinRoomEx(String serial,  Map<String, Object> userproperties , Map<String, Object> tkTokenParams, Map<String,Object> extParams){
        return TKRoomManagerImpl.getInstance().joinRoomEx(serial,userproperties,tkTokenParams,extParams);
    }

    public void switchService(String serverName) {

        TKRoomManagerImpl.getInstance().switchService(serverName);
    }

    public void switchServiceToCountry(String country){
        TKRoomManagerImpl.getInstance().switchServiceToCountry(country);
    }

    /**
     * The public leave always calls the private overload with kickSelf set to false, so outside
     * callers cannot choose the other path.
     */
    public int leaveRoom() {
        return leaveRoom(false);
    }

    /**
     * Reaches the implementation through outerUseLeaveRoom rather than through a method named
     * leaveRoom.
     */
    private int leaveRoom(boolean kickSelf) {
        return TKRoomManagerImpl.getInstance().outerUseLeaveRoom(kickSelf);
    }

    @Deprecated
    public final JSONObject getRoomProperties() {
        return  TKRoomManagerImpl.getInstance().getRoomProperties();
    }

    /**
     * The room, user and form-version getters return whatever object the implementation currently
     * holds. Nothing is cached or wrapped here.
     */
    public final RoomEntity getRoomEntity() {
        return  TKRoomManagerImpl.getInstance().getRoomEntity();
    }

    public final CheckRoomEntity getCheckRoomEntity() {
        return  TKRoomManagerImpl.getInstance().getCheckRoomEntity();
    }

    public final String getFormVersion() {
        return  TKRoomManagerImpl.getInstance().getFormVersion();
    }

    public final RoomUser getMySelf() {
        return TKRoomManagerImpl.getInstance().getMySelf();
    }

    public final RoomUser getUser(String id) {
        return TKRoomManagerImpl.getInstance().getUser(id);
    }

    public final Map<String, RoomUser> getUsers() {
        return TKRoomManagerImpl.getInstance().getUsers();
    }

    /**
     * The render target is typed as Object, so any type check on it is left to the implementation.
     * The same holds for every play method below that takes obj.
     */
    public int playCameraPreview(Context mContext,  Object obj, RendererCommon.ScalingType type){
        return  TKRoomManagerImpl.getInstance().playCameraPreview(mContext, obj, type);
    }

    public int playVideo(String peerid, Object obj, RendererCommon.ScalingType type) {
        return TKRoomManagerImpl.getInstance().playVideo(peerid,obj,type);
    }

    /**
     * Same as the overload above, but also passes a cameraId so that a single device of a peer
     * with several cameras can be chosen. unPlayVideo(peerid, cameraId) further down is its
     * counterpart.
     */
    public int playVideo(String peerid, Object obj, RendererCommon.ScalingType type,String cameraId) {
        return TKRoomManagerImpl.getInstance().playVideo(peerid,obj,type,cameraId);
    }


    /**
     * A separate entry point from playVideo for rendering a peer again. It takes the same three
     * arguments.
     */
    public int rePlayVideo(String peerid, Object obj, RendererCommon.ScalingType type) {
        return TKRoomManagerImpl.getInstance().rePlayVideo(peerid,obj,type);
    }

    public int unPlayVideo(String peerid) {
        return TKRoomManagerImpl.getInstance().unPlayVideo(peerid);
    }

    public int unPlayCameraPreview(){
        return TKRoomManagerImpl.getInstance().unPlayCameraPreview();
    }

    public int unPlayVideo(String peerid,String cameraId) {
        return TKRoomManagerImpl.getInstance().unPlayVideo(peerid,cameraId);
    }

    public int playMedia(String peerid, Object obj) {
        return TKRoomManagerImpl.getInstance().playMedia(peerid,obj);
    }

    public int playScreen(String peerid, Object obj) {
        return TKRoomManagerImpl.getInstance().playScreen(peerid,obj);
    }

    public int playScreen(String peerid, Object obj, RendererCommon.ScalingType type) {
        return TKRoomManagerImpl.getInstance().playScreen(peerid,obj,type);
    }

    public int playFile(String peerid, Object obj) {
        return TKRoomManagerImpl.getInstance().playFile(peerid,obj);
    }

    public int unPlayScreen(String peerid) {
        return TKRoomManagerImpl.getInstance().unPlayScreen(peerid);
    }

    public int unPlayFile(String peerid) {
        return TKRoomManagerImpl.getInstance().unPlayFile(peerid);
    }

    public int unPlayMedia(String peerid) {
        return TKRoomManagerImpl.getInstance().unPlayMedia(peerid);
    }

    public int playAudio(String peerid) {
        return TKRoomManagerImpl.getInstance().playAudio(peerid);
    }

    public int unPlayAudio(String peerid) {
        return TKRoomManagerImpl.getInstance().unPlayAudio(peerid);
    }

    public int publishVideo(String pubId) {
        return TKRoomManagerImpl.getInstance().publishVideo(pubId);
    }

    public int publishAudio(String pubId) {
        return TKRoomManagerImpl.getInstance().publishAudio(pubId);
    }

    public int publishMedia(String pubId) {
        return TKRoomManagerImpl.getInstance().publishMedia(pubId);
    }

    public int unPublishVideo(String pubId) {
        return TKRoomManagerImpl.getInstance().unPublishVideo(pubId);
    }

    public int unPublishAudio(String pubId) {
        return TKRoomManagerImpl.getInstance().unPublishAudio(pubId);
    }

    public int unPublishMedia(String pubId) {
        return TKRoomManagerImpl.getInstance().unPublishMedia(pubId);
    }

    /**
     * With no publisher id given, this and the next three calls pass the fixed id "__all" instead
     * of a specific one.
     */
    public int publishVideo() {
        return TKRoomManagerImpl.getInstance().publishVideo("__all");
    }

    public int publishAudio() {
        return TKRoomManagerImpl.getInstance().publishAudio("__all");
    }

    public int unPublishVideo() {
        return TKRoomManagerImpl.getInstance().unPublishVideo("__all");
    }

    public int unPublishAudio() {
        return TKRoomManagerImpl.getInstance().unPublishAudio("__all");
    }

    /**
     * Changes a user property for target roles. The second overload adds one more map, forwarded
     * untouched.
     */
    public int changeUserPropertyByRole(int[] toRoles, String toWho, HashMap<String, Object> stringObjectHashMap) {
        return TKRoomManagerImpl.getInstance().changeUserPropertyByRole(toRoles,toWho,stringObjectHashMap);
    }

    /**
     * The parameter names are passed through in order, as toId and key, exactly as the
     * implementation receives them.
     */
    public int changeUserPropertyByRole(int[] toId, String key, HashMap<String, Object> stringObjectHashMap, HashMap<String, Object> hashMap) {
        return TKRoomManagerImpl.getInstance().changeUserPropertyByRole(toId,key,stringObjectHashMap,hashMap);
    }

    /**
     * Takes an array of user ids instead of roles. The overload below adds an extra map, as with
     * the role-based calls.
     */
    public int batchChangeUserProperty(String[] ids, String key, HashMap<String, Object> stringObjectHashMap) {
        return TKRoomManagerImpl.getInstance().batchChangeUserProperty(ids,key,stringObjectHashMap);
    }

    public int batchChangeUserProperty(String[] ids, String key, HashMap<String, Object> stringObjectHashMap, HashMap<String, Object> hashMap) {
        return TKRoomManagerImpl.getInstance().batchChangeUserProperty(ids,key,stringObjectHashMap,hashMap);
    }

    /**
     * Four overloads: a single attribute and value, the same with an extra map, a whole map of
     * properties, or a map plus an extra map.
     */
    public int changeUserProperty(String id, String key, String attr, Object data) {
        return TKRoomManagerImpl.getInstance().changeUserProperty(id,key,attr,data);
    }

    public int changeUserProperty(String id, String key, String attr, Object data, HashMap<String, Object> hashMap) {
        return TKRoomManagerImpl.getInstance().changeUserProperty(id,key,attr,data,hashMap);
    }

    public int changeUserProperty(String toId, String key, Map<String, Object> stringObjectHashMap) {
        return TKRoomManagerImpl.getInstance().changeUserProperty(toId,key,stringObjectHashMap);
    }

    public int changeUserProperty(String toId, String key, HashMap<String, Object> stringObjectHashMap, HashMap<String, Object> hashMap) {
        return TKRoomManagerImpl.getInstance().changeUserProperty(toId,key,stringObjectHashMap,hashMap);
    }

    /**
     * Here and in disableAudioDevice, the boolean goes straight through. Both return the
     * implementation's status code.
     */
    public int disableVideoDevice(boolean disable) {

        return TKRoomManagerImpl.getInstance().disableVideoDevice(disable);
    }

    public int disableAudioDevice(boolean disable) {
        return TKRoomManagerImpl.getInstance().disableAudioDevice(disable);
    }

    public int sendMessage(String message, String toWho, Map<String, Object> attr) {
        return TKRoomManagerImpl.getInstance().sendMessage(message,toWho,attr);
    }

    /**
     * The four pubMsg overloads differ only in their tail arguments: associated message and user
     * ids, optionally extension fields, or expiry values as longs.
     */
    public int pubMsg(String name, String id, String toID, Object data, boolean save, String associatedMsgID, String associatedUserID) {
        return TKRoomManagerImpl.getInstance().pubMsg(name,id,toID,data,save,associatedMsgID,associatedUserID);
    }

    public int pubMsg(String name, String id, String toID, Object data, boolean save, String associatedMsgID, String associatedUserID, Map<String, Object> extensionFields) {
        return TKRoomManagerImpl.getInstance().pubMsg(name,id,toID,data,save,associatedMsgID,associatedUserID,extensionFields);
    }

    public int pubMsg(String name, String id, String toID, Object data, boolean save, long expiresabs){
        return TKRoomManagerImpl.getInstance().pubMsg(name,id,toID,data,save,expiresabs);
    }

    public int pubMsg(String name, String id, String toID, Object data, boolean save, long expiresabs, long expires){
        return TKRoomManagerImpl.getInstance().pubMsg(name,id,toID,data,save,expiresabs,expires);
    }

    /**
     * Takes the same name, id, toID and data arguments as pubMsg, but has no save flag or expiry.
     */
    public int delMsg(String name, String id, String toID, Object data) {
        return TKRoomManagerImpl.getInstance().delMsg(name,id,toID,data);
    }

    public int evictUser(String userId) {
        return TKRoomManagerImpl.getInstance().evictUser(userId);
    }

    /**
     * The reason code is forwarded unchecked. The one-argument overload above leaves it out.
     */
    public int evictUser(String userId, int reason) {
        return TKRoomManagerImpl.getInstance().evictUser(userId,reason);
    }

    public int selectCameraPosition(boolean frontCamera) {
        return TKRoomManagerImpl.getInstance().selectCameraPosition(frontCamera);
    }

    public boolean isLocalVideoEnabled(){
        return TKRoomManagerImpl.getInstance().isLocalVideoEnabled();
    }

    public int enableLocalVideo(boolean enabled){
        return TKRoomManagerImpl.getInstance().enableLocalVideo(enabled);
    }

    public boolean isLocalAudioEnabled(){
        return TKRoomManagerImpl.getInstance().isLocalAudioEnabled();
    }

    public int enableLocalAudio(boolean enabled){
        return TKRoomManagerImpl.getInstance().enableLocalAudio(enabled);
    }

    /**
     * Passes volume, peerId and type in that order. The valid range of volume is not checked here.
     */
    public int setRemoteAudioVolume(double volume,String peerId,int type){
        return TKRoomManagerImpl.getInstance().setRemoteAudioVolume(volume,peerId,type);
    }

    public int useLoudSpeaker(boolean use){
        return TKRoomManagerImpl.getInstance().useLoudSpeaker(use);
    }

    public String getVersion(){
        return TKRoomManagerImpl.getInstance().getVersion();
    }

    public void pauseLocalCamera(){
        TKRoomManagerImpl.getInstance().pauseLocalCamera();
    }

    public void resumeLocalCamera(){
        TKRoomManagerImpl.getInstance().resumeLocalCamera();
    }

    public void startShareMedia(String url, boolean isVideo, String toWho,Map<String,Object> attr){
        TKRoomManagerImpl.getInstance().startShareMedia(url,isVideo,toWho,attr);
    }

    public boolean stopShareMedia(){
        return TKRoomManagerImpl.getInstance().stopShareMedia();
    }

    public void seekMedia(long sec){
        TKRoomManagerImpl.getInstance().seekMedia(sec);
    }

    /**
     * Same name as playMedia(String, Object), but the boolean form controls shared-media playback
     * rather than binding a peer's media to a view.
     */
    public void playMedia(boolean play){
        TKRoomManagerImpl.getInstance().playMedia(play);
    }

    /**
     * The parameter is named mute, yet the method is named enableOtherAudio. It is forwarded
     * unchanged, so its meaning is decided by the implementation.
     */
    public void enableOtherAudio(boolean mute){
        TKRoomManagerImpl.getInstance().enableOtherAudio(mute);
    }

    /**
     * Results of stream recording come back through the callback rather than a return value. This
     * method and stopRecordStream both return void.
     */
    public void startRecordStream(String peerid, int type, final StreamRecordCallBack callBack){
        TKRoomManagerImpl.getInstance().startRecordStream(peerid,type,callBack);
    }

    public void stopRecordStream(String peerid,final StreamRecordCallBack callBack){
        TKRoomManagerImpl.getInstance().stopRecordStream(peerid,callBack);
    }

    public SERVER_RECORD_STATE getServerRecordState() {
        return TKRoomManagerImpl.getInstance().getServerRecordState();
    }

    /**
     * Forwards the recorder parameters together with two expiry values, passed as longs in the
     * same order that pubMsg uses.
     */
    public int startServerRecord(Map<String, Object> recorderParams, long expiresabs, long expires) {
        return TKRoomManagerImpl.getInstance().startServerRecord(recorderParams,expiresabs,expires);
    }

    public int stopServerRecord(){
        return TKRoomManagerImpl.getInstance().stopServerRecord();
    }

    public int pauseServerRecord() {
        return TKRoomManagerImpl.getInstance().pauseServerRecord();
    }

    public  int resumeServerRecord() {
        return TKRoomManagerImpl.getInstance().resumeServerRecord();
    }

    public void enableSendMyVoice(boolean isSendMyVoice) {
        TKRoomManagerImpl.getInstance().enableSendMyVoice(isSendMyVoice);
    }

    public void changeDefaultServer(String serverName){

        TKRoomManagerImpl.getInstance().changeDefaultServer(serverName);
    }

    public String getDefaultServerName() {
        return TKRoomManagerImpl.getInstance().getDefaultServerName();
    }

    public void switchOnlyAudioRoom(boolean isOnlyAudio) {
        TKRoomManagerImpl.getInstance().switchOnlyAudioRoom(isOnlyAudio);
    }

    /**
     * Returns nothing. No user count comes back through this call.
     */
    public void getRoomUserNum(int[]roles,String nickname) {

        TKRoomManagerImpl.getInstance().getRoomUserNum(roles,nickname);
    }

    /**
     * Like getRoomUserNum, this returns void. start and max are forwarded without bounds checks.
     */
    public void getRoomUsers(int[]roles,int start,int max,String nickname,HashMap<String, Object> extensionFields) {

        TKRoomManagerImpl.getInstance().getRoomUsers(roles,start,max,nickname,extensionFields);
    }

    public void requestGetHistory(){
        TKRoomManagerImpl.getInstance().requestGetHistory();
    }

    public String getRoomName(){
        return  TKRoomManagerImpl.getInstance().getRoomName();
    }

    /**
     * A void request. Any status result is not given back here.
     */
    public void getStreamStatus(String id[]) {
        TKRoomManagerImpl.getInstance().getStreamStatus(id);
    }

    /**
     * The order matters: the implementation is destroyed first, and only then is Instance cleared,
     * so a later getInstance() makes a new wrapper. An old wrapper reference keeps working,
     * because each method looks up TKRoomManagerImpl.getInstance() again at call time.
     */
    public void destroy() {
        TKRoomManagerImpl.getInstance().destroy();
        Instance = null;
    }

    /**
     * Three overloads take the audio file as a uri string, an AssetFileDescriptor or an int, each
     * with a loop flag and a Progress callback. The int they return is handed back as is.
     */
    public int startPlayAudioFile(String uri, boolean isLoop, final Progress progress){
        return   TKRoomManagerImpl.getInstance().startPlayAudioFile(uri,isLoop, progress);
    }

    public int startPlayAudioFile(AssetFileDescriptor assetFileDescriptor, boolean isLoop, final Progress progress){
        return TKRoomManagerImpl.getInstance().startPlayAudioFile(assetFileDescriptor,isLoop,progress);
    }

    public int startPlayAudioFile(int resould, boolean isLoop, final Progress progress){

        return TKRoomManagerImpl.getInstance().startPlayAudioFile(resould,isLoop, progress);
    }

    /**
     * The pause, resume, stop and volume methods all take the same int id that names a playing
     * audio file.
     */
    public int stopPlayAudioFile(int IAudioPlayId){
        return  TKRoomManagerImpl.getInstance().stopPlayAudioFile(IAudioPlayId);
    }

    public int pauseAudioFile(int IAudioPlayId){

       return TKRoomManagerImpl.getInstance().pauseAudioFile(IAudioPlayId);
    }

    public int resumeAudioFile(int IAudioPlayId){
       return TKRoomManagerImpl.getInstance().resumeAudioFile(IAudioPlayId);
    }

    public int setAudioFileVolume(int IAudioPlayId, float volume){

     return    TKRoomManagerImpl.getInstance().setAudioFileVolume(IAudioPlayId,volume);
    }

    public String getHost(){
        return TKRoomManagerImpl.getInstance().getHost();
    }

    public int getPort(){
        return TKRoomManagerImpl.getInstance().getPort();
    }

    public String[] getDeviceNames(){
        return TKRoomManagerImpl.getInstance().getDeviceNames();
    }
    public void switchCameraByName(String deviceName){
        TKRoomManagerImpl.getInstance().switchCameraByName(deviceName);
    }
    public boolean isUsedCamera(){
        return TKRoomManagerImpl.getInstance().isUsedCamera();
    }
    public void startShareScreen(Intent screenData){
        TKRoomManagerImpl.getInstance().startShareScreen(screenData);
    }
    public void stopShareScreen(){
        TKRoomManagerImpl.getInstance().stopShareScreen();
    }

    /**
     * The two flags choose whether the microphone, the remote audio or both go into the file at
     * filePath.
     */
    public int startAudioRecording(String filePath, boolean isRecordMic, boolean isRecordRemote) {
        return  TKRoomManagerImpl.getInstance().startAudioRecording(filePath,isRecordMic,isRecordRemote);
    }

    public int stopAudioRecording() {
        return TKRoomManagerImpl.getInstance().stopAudioRecording();
    }

    public int pauseAudioRecording(boolean pause) {
        return TKRoomManagerImpl.getInstance().pauseAudioRecording(pause);
    }

    /**
     * 开启或关闭双流
     */
    public int enableDualStream(boolean enable) {
       // Returns the implementation's status code.
       return TKRoomManagerImpl.getInstance().enableDualStream(enable);
    }

    /**
     * 设置小流参数
     */
    public int setSmallStreamParameter(VideoProfile profile){
        // Takes a VideoProfile, the same type used by the main video profile setter.
        return TKRoomManagerImpl.getInstance().setSmallStreamParameter(profile);
    }

    /**
     * 设置接收远端流类型
     */
    public int setRemoteDefaultVideoStreamType(TK_VIDEO_STREAM_TYPE streamType){
       // The default stream type applies to all remote users. The next method sets it for one uid
       // and deviceId instead.
       return TKRoomManagerImpl.getInstance().setRemoteDefaultVideoStreamType(streamType);
    }

    /**
     * 设置接收单个远端流类型
     */
    public int setRemoteVideoStreamType(TK_VIDEO_STREAM_TYPE streamType, String uid, String deviceId){
       return TKRoomManagerImpl.getInstance().setRemoteVideoStreamType(streamType,uid,deviceId);
    }

    /**
     * 关闭扬声器
     */
    public int setPlayOutMute(boolean mute) {
      // Forwards the mute flag and returns the implementation's status code.
      return  TKRoomManagerImpl.getInstance().setPlayOutMute(mute);
    }

    public void uploadLogWithLevel(int level,String log) {
        TKRoomManagerImpl.getInstance().uploadLogWithLevel(level,log);
    }

    public void onResume() {

        TKRoomManagerImpl.getInstance().onResume();
    }

    /**
     * The outcome of joining or leaving a group reaches the caller through the listener. The int
     * returned is only the status of the request.
     */
    public int joinGroup(String groupsn, TKRoomManagerObserver.GroupJoinListener groupJoinListener) {

        return  TKRoomManagerImpl.getInstance().joinGroup(groupsn,groupJoinListener);
    }

    public int exitGroup(TKRoomManagerObserver.GroupExitListener groupExitListener) {
        return TKRoomManagerImpl.getInstance().exitGroup(groupExitListener);
    }

    public List<Address> getAddressList() {
        return TKRoomManagerImpl.getInstance().getAddressList();
    }

    public void onRecordSignInfo() {
        TKRoomManagerImpl.getInstance().onRecordSignInfo();
    }

    /**
     * 获取可用服务器列表
     */
    public void getServiceList(TKRoomManagerObserver.OnGetServerListener listener){
         TKRoomManagerImpl.getInstance().getServiceList(listener);
    }

    /**
     * 通过请求参数RequestUserListParams 获取不同身份的房间人员列表，同步或异步获取随意参数配置
     * @param sync true:同步获取。false：异步获取
     */
    public Map<String, RoomUser> getUserList(RequestUserListParams params, boolean sync, final OnGetUserListListener listListener){

        if(sync){
            return TKRoomManagerImpl.getInstance().getUserListSync(params);
        }else {
            TKRoomManagerImpl.getInstance().getUserListAsync(params, listListener);
            return  null;
        }
    }

    /**
     * Each setter writes one field of its own TkRoomParams and returns this, so calls can be
     * chained before the Builder is passed to init. Fields that are never set keep whatever the
     * TkRoomParams constructor gave them.
     */
    public static class Builder{

        private TkRoomParams mParams;

        public Builder() {

            // Every Builder creates its own params object, so two Builders never share settings.
            mParams = new TkRoomParams();
        }
        /**
         * 设置音频来源
         * @param audioSource 音频来源
         */
        public Builder setAudioSource(int audioSource) {

            // Stored as given. No range check is made on audioSource here.
            mParams.audioSource = audioSource;
            return this;
        }

        /**
         * 设置重连次数
         */
        public Builder setMaxReconnectCount(int count) {

            // Stored as given. No check is made here for zero or negative counts.
            mParams.maxReconnectCount = count;
            return this;
        }

        /**
         * 设置是否适用安全链接SSL方式
         */
        public Builder setUseSecureSocket(boolean isUse) {

            mParams.useSecureSocket = isUse;
            return this;
        }

        /**
         * 设置是否加密媒体流数据
         */
        public Builder setEncryptMediaData(boolean isEncrypt) {
            mParams.encryptMediaData = isEncrypt;
            return this;
        }

        /**
         * 设置Host
         */
        public Builder setTkHost(String host) {

            mParams.tkHost = host;
            return this;
        }

        /**
         * 设置Port
         */
        public Builder setTkPort(int port) {

            // Stored as given. The port is not range-checked here.
            mParams.tkPort = port;
            return this;
        }

        /**
         * 设置房间类型
         */
        public Builder setTkRoomType(int roomType) {

            mParams.tkRoomType = roomType;
            return this;
        }

        /**
         * 设置是否含有白板
         */
        public Builder setHasWhiteboard(boolean isWhiteboard) {

            mParams.hasWhiteboard = isWhiteboard;
            return this;
        }

        /**
         * 设置是否自动断开
         */
        public Builder setAutoDisconnect(boolean auto) {

            mParams.isAutoDisconnect = auto;
            return this;
        }

        /**
         * 设置是否关闭自动增益控制(AGC)
         */
        public Builder setDisableAgc(boolean isDisable) { mParams.isDisableAgc = isDisable; return this; }

        /**
         * 设置视频编码格式
         */
        public Builder setTkVideoCodec(int videoCodec) { mParams.tkVideoCodec = videoCodec; return this; }

        /**
         * 设置是否自动关闭摄像头
         */
        public Builder setTkAutoCloseCamera(boolean auto) {
            mParams.tkAutoCloseCamera = auto;
            return this;
        }

        /**
         * 设置是否声道为立体声
         */
        public Builder setTkAudioStereo(boolean isStereo) { mParams.tkAudioStereo = isStereo; return this; }

        /**
         * 设置checkroom失败是否中断初始化
         */
        public Builder setTkCheckroomInterrupt(boolean auto) {
            mParams.tkCheckroomInterrupt = auto;
            return this;
        }


        /**
         * 设置UI SDK的版本号
         */
        public Builder setTkUiVersion(String auto){
            mParams.tkUiVersion =auto;
            return this;
        }


        /**
         * 设置UI SDK的统一版本号
         */
        public Builder setTkUiUniformVersion(int auto){
            mParams.tkUiUniformVersion =auto;
            return this;
        }

        /**
         * 设置公司域名
         */
        public Builder setCompanyDomain(String  domain){
            mParams.companyDomain = domain;
            return this;
        }

        /**
         * 设置是否维持发布的指定分辨率的尺寸
         */
        public Builder setTkMaintainResolution(boolean isMaintain){
            mParams.tkMaintainResolution = isMaintain;
            return this;
        }
    }

    /**
     * Takes the rotation type nested inside TKRoomManagerImpl rather than a type from the entity
     * package.
     */
    public void setCameraOrientation(TKRoomManagerImpl.TKVideoRotation rotation) {
        TKRoomManagerImpl.getInstance().setCameraOrientation(rotation);
    }

    public boolean isCameraZoomSupported() {
       return TKRoomManagerImpl.getInstance().isCameraZoomSupported();
    }

    public float getCameraMaxZoomFactor() {
        return TKRoomManagerImpl.getInstance().getCameraMaxZoomFactor();
    }

    /**
     * Returns the implementation's boolean outcome as is. The factor is not compared with
     * getCameraMaxZoomFactor() here.
     */
    public boolean setCameraZoomFactor(float zoomFactor) {
        return  TKRoomManagerImpl.getInstance().setCameraZoomFactor(zoomFactor);
    }

    public void setRoomScene(TKAppScene scene){
        TKRoomManagerImpl.getInstance().setRoomScene(scene);
    }

    public void cleanViewFromTrack(Object renderObj){
           TKRoomManagerImpl.getInstance().cleanViewFromTrack(renderObj);
    }

    public List<RoomConfig.CourseAddress> getCourserList() {
        return TKRoomManagerImpl.getInstance().getCourserList();
    }

    /**
     * Reaches the device manager through the implementation and starts the test preview on the
     * given renderer.
     */
    public void startVideoTest(boolean isFrontCamera, SurfaceViewRenderer renderer){
        TKRoomManagerImpl.getInstance().getTkDeviceManager().startVideoTest(isFrontCamera,renderer);

    }

    public void stopVideoTest(){
        // Calls stopVideoTest only when both the implementation and its device manager are
        // non-null. Otherwise it does nothing.
        if(TKRoomManagerImpl.getInstance()!=null&&TKRoomManagerImpl.getInstance().getTkDeviceManager()!=null){
            TKRoomManagerImpl.getInstance().getTkDeviceManager().stopVideoTest();
        }
    }

    /**
     * Each of these option-name strings is copied from the matching TKRoomManagerImpl field once,
     * when this class is initialized. Because they are plain non-final statics, later changes on
     * either side are not reflected in the other.
     */
    public static String AudioSource = TKRoomManagerImpl.audioSource;
    public static String max_reconnect_count = TKRoomManagerImpl.maxReconnectCount;
    public static String useSecureSocket = TKRoomManagerImpl.useSecureSocket;
    public static String enctryptMediaData = TKRoomManagerImpl.encryptMediaData;
    public static String tkHost = TKRoomManagerImpl.tkHost;
    public static String tkPort = TKRoomManagerImpl.tkPort;
    public static String hasWhiteboard = TKRoomManagerImpl.hasWhiteboard;
    public static String isAutoDisconnect = TKRoomManagerImpl.isAutoDisconnect;
    public static String isDisableAGC = TKRoomManagerImpl.isDisableAGC;
    public static String tkRoomType = TKRoomManagerImpl.tkRoomType;
    public static String tkVideocodec = TKRoomManagerImpl.tkVideocodec;
    public static String tkAutoCloseCamera = TKRoomManagerImpl.tkAutoCloseCamera;
    public static String tkAudioStereo = TKRoomManagerImpl.tkAudioStereo;
    public static String tkCheckroomInterrupt = TKRoomManagerImpl.tkCheckroomInterrupt;
    public static String tkUiVersion = TKRoomManagerImpl.tkUiVersion;
    public static String tkUiUniformVersion = TKRoomManagerImpl.tkUiUniformVersion;
    public static String companyDomain = TKRoomManagerImpl.companyDomain;
    /**
     * Unlike the fields above, these four names have no matching Builder setter.
     * tkMaintainResolution, meanwhile, has a Builder setter but no string here.
     */
    public static String tkGetRoomFile = TKRoomManagerImpl.tkGetRoomFile;
    public static String tkDisableLocationRequest = TKRoomManagerImpl.tkDisableLocationRequest;
    public static String tkDisableBluetoothRequest = TKRoomManagerImpl.tkDisableBluetoothRequest;
    public static String tkDisableAutoLeaveRoom = TKRoomManagerImpl.tkDisableAutoLeaveRoom;


}
