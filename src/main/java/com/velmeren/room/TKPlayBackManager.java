package com.velmeren.room;

import android.content.Context;

import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

/**
 * desc : 连接SDK SDK操作管理类
 */
public class TKPlayBackManager {

    private static volatile TKPlayBackManager instance = null;

    //service参数 -- 是否需要订阅其他音频流
    public static String AudioSource = TKRoomManagerImpl.audioSource;
    //service参数 -- 断线重连-最大重连次数
    public static String max_reconnect_count = TKRoomManagerImpl.maxReconnectCount;
    //service参数 -- 是否开启白板
    public static String hasWhiteboard = TKRoomManagerImpl.hasWhiteboard;

    private TKPlayBackManager(){
        if (instance != null){
            throw new RuntimeException("instance is exist!");
        }
    }



    /**
     * 单例模式获取SDK管理类实例（首先初始化）
     * 创建对象
     */
    public static TKPlayBackManager getInstance(){
        if (instance == null){
            synchronized (TKPlayBackManager.class){
                if (instance == null){
                    instance = new TKPlayBackManager();
                }
            }
        }
        return instance;
    }

    /**
     * 注册回调
     * @param callBack
     */
    public void registerRoomObserver(TKPlayBackManagerObserver callBack) {
        TKRoomManagerImpl.getInstance().registerRoomObserver(callBack);
    }

    /**
     * 注册音视频帧回调
     * @param mfo
     */
    public void registerMediaFrameObserver(TKMediaFrameObserver mfo) { TKRoomManagerImpl.getInstance().registerMediaFrameObserver(mfo); }

    /**
     * 切换服务器 可提前调用
     * @param serverName
     */
    public void switchService(String serverName){
        TKRoomManagerImpl.getInstance().switchService(serverName);
    }

    /**
     *  初始化
     *
     */
    public void init(final Context context, final String appId, HashMap<String, Object> params){
        TKRoomManagerImpl.getInstance().init(context, appId, params);
    }


    public boolean isInBackGround() {
        return TKRoomManagerImpl.getInstance().isInBackGround();
    }
    public void setInBackGround(boolean isInBackGround) {
        TKRoomManagerImpl.getInstance().setInBackGround(isInBackGround);
    }

    public boolean isAudioOnlyRoom() {
        return TKRoomManagerImpl.getInstance().isAudioOnlyRoom();
    }

    public boolean isMuteAllStream() {
        return TKRoomManagerImpl.getInstance().isMuteAllStream();
    }

    public void setLoggerInfo(final int level, final String filePath) { TKRoomManagerImpl.getInstance().setLoggerInfo(level, filePath); }

    @Deprecated
    public int joinPlayBackRoom(final String host, final int port, final String nickname, Map<String, Object> params, Map<String, Object> properties){

        return TKRoomManagerImpl.getInstance().joinPlayBackRoom(host,port,nickname,params,properties);
    }

    public int joinPlayBackRoom(final String host, final int port, final String nickname, RoomParams params){
        return TKRoomManagerImpl.getInstance().joinPlayBackRoom(host,port,nickname,params,null);
    }
    /**
     * 退出整个SDK
     */
    public int leaveRoom() {
        return leaveRoom(false);
    }
    /**
     * 退出整个SDK
     */
    private int leaveRoom(boolean force) {
       return TKRoomManagerImpl.getInstance().leaveRoom();
    }

    /**
     * 获得JSON类型自定义房间属性
     *
     * @return JSONObject 自定义属性
     */
    @Deprecated
    public final JSONObject getRoomProperties() {
        return TKRoomManagerImpl.getInstance().getRoomProperties();
    }

    /**
     * 获得本地用户
     *
     * @return RoomUser 本地用户模型
     */
    public final RoomUser getMySelf() {
        return TKRoomManagerImpl.getInstance().getMySelf();
    }

    /**
     * 获得指定ID的User
     *
     * @param id 用户ID
     * @return User 用户模型
     */
    public final RoomUser getUser(String id) {
        return TKRoomManagerImpl.getInstance().getUser(id);
    }

    /**
     * 获得当前房间用户列表
     *
     * @return Map 房间用户列表
     */
    public final Map<String, RoomUser> getUsers() {
        return TKRoomManagerImpl.getInstance().getUsers();
    }

    /**
     * 播放视频流
     *
     * @param id 流id
     * @param renderer 容器窗口
     * @return int 播放结果
     */
    public int playVideo(String id, Object renderer, RendererCommon.ScalingType scaleType) {
        return TKRoomManagerImpl.getInstance().playVideo(id, renderer, scaleType);
    }

    public int playVideo(String id, Object renderer, RendererCommon.ScalingType scaleType, String cameraId) {
        return TKRoomManagerImpl.getInstance().playVideo(id, renderer, scaleType, cameraId);
    }
    /**
     * 停止播放摄像头流
     * @param id 流id
     * @return int 停止播放结果
     */
    public int unPlayVideo(String id) {
        return TKRoomManagerImpl.getInstance().unPlayVideo(id);
    }

    /**
     * 停止播放指定摄像头流
     * @param id 流id
     * @return int 停止播放结果
     */
    public int unPlayVideo(String id, String cameraId) {
        return TKRoomManagerImpl.getInstance().unPlayVideo(id, cameraId);
    }

    /**
     * 播放音视频流
     *
     * @param id 流id
     * @param renderer 容器窗口
     * @return int 播放结果
     */
    public int playMedia(String id, Object renderer) {
        return TKRoomManagerImpl.getInstance().playMedia(id, renderer);
    }

    /**
     * 播放屏幕共享流
     *
     * @param id 流id
     * @param renderer 容器窗口
     * @return int 播放结果
     */
    public int playScreen(String id, Object renderer) {
        return TKRoomManagerImpl.getInstance().playScreen(id, renderer);
    }

    /**
     * 播放文件流
     *
     * @param id 流id
     * @param renderer 容器窗口
     * @return int 播放结果
     */
    public int playFile(String id, Object renderer){
        return TKRoomManagerImpl.getInstance().playFile(id, renderer);
    }

    /**
     * 停止播放屏幕共享流
     * @param id 流id
     * @return int 停止播放结果
     */
    public int unPlayScreen(String id) {
        return TKRoomManagerImpl.getInstance().unPlayScreen(id);
    }

    /**
     * 停止播放文件流
     * @param id 流id
     * @return int 停止播放结果
     */
    public int unPlayFile(String id){
        return TKRoomManagerImpl.getInstance().unPlayFile(id);
    }

    /**
     * 停止播放音视频流
     * @param id 流id
     * @return int 停止播放结果
     */
    public int unPlayMedia(String id) {
        return TKRoomManagerImpl.getInstance().unPlayMedia(id);
    }

    /**
     * 播放音频流
     * @param id 流id
     * @return int 播放结果
     */
    public int playAudio(String id) {
        return TKRoomManagerImpl.getInstance().playAudio(id);
    }

    /**
     * 停止播放音频流
     * @param id 流id
     * @return int 停止播放结果
     */
    public int unPlayAudio(String id) {
        return TKRoomManagerImpl.getInstance().unPlayAudio(id);
    }

    /**
     * 使用扬声器
     * @param v 是否使用扬声器
     * @return int 设置结果
     */
    public int useLoudSpeaker(boolean v){
        return TKRoomManagerImpl.getInstance().useLoudSpeaker(v);
    }


    /**
     * 获取当前SDK版本号
     * @return String 当前SDK版本号
     */
    public String getVersion() {
        return TKRoomManagerImpl.getInstance().getVersion();
    }

    /**
     * 播放/暂停媒体
     * @param startBtnEnabled 播放状态，true开始，false暂停
     */
    public void playMedia(boolean startBtnEnabled) {
        TKRoomManagerImpl.getInstance().playMedia(startBtnEnabled);
    }

    /**
     * seekPlayback
     * @param value
     */
    public void seekPlayback(long value){
        TKRoomManagerImpl.getInstance().seekPlayback(value);
    }

    /**
     * pausePlayback
     */
    public void pausePlayback() {
        TKRoomManagerImpl.getInstance().pausePlayback();
    }

    /**
     * resumePlayBack
     */
    public void resumePlayBack(){
        TKRoomManagerImpl.getInstance().resumePlayBack();
    }

    /**
     * 获取回放房间信息
     * @param url
     */
    public void getPlayBackRoomJson(String url) { TKRoomManagerImpl.getInstance().getPlayBackRoomJson(url); }

    public int removeUserProperty(String id, String tellwhom,String[] key) { return TKRoomManagerImpl.getInstance().removeUserProperty(id,tellwhom,key); }

    /**
     * 销毁SDK对象 重新初始化需要重新获取实例
     * 清空对象 一般不使用
     */
    public void destroy() {
        TKRoomManagerImpl.getInstance().destroy();
        instance = null;
    }


}
