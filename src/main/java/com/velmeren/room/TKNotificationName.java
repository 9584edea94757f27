package com.velmeren.room;

public interface TKNotificationName {


    int onPlayBackRoomJson = 1001;


    int onCheckRoom = 1002;//房间信息更新 优先于各种user事件回调

    int onFileList = 1003;//房间文件列表更新

    int onRemoteMsg = 1004;//历史所有带信令的用户动作(Pubmsg) 包括通知的回调

    int onRoomConnected = 1005; //房间初始化全部用户列表成功

    int onUserJoined = 1006;//用户进入房间通知

    int onUserLeft = 1007;//用户离开房间通知

    int onUserChanged = 1008; //用户属性更新通知

    int onRoomLeaved = 1009;//离开房间成功回调

    int onPlayBackClearAll = 1010;//房间不刷新时  清除所有


    int onRoomConnectFaild = 1011;//房间初始化连接房间失败回调

    int participantEvicted = 1012;//用户被踢出房间时回调

    int duration = 1013;

    int playbackEnd = 1014;

    int playback_updatetime = 1015;

    int participantPublished = 1016;

    int onWhiteBoardUrl = 1017;//房间初始化后首次回调白板url


    int onShareMediaState = 1018;//(bool isSharing)

    int onUpdateAttributeStream = 1019;//其他人用户音视频状态更新

    int onFirstVideoFrame = 1020;//屏幕共享画面首帧回调

    int msgList = 1021;//历史数据事件集合

    int onGetConfigReady = 1022;

    int onGetReadyEnterRoom = 1023;//返回是否需要重连

    int onCheckroomInterruptFinish = 1024; //checkRoom 已重新登录完毕.

    int onGetServerAddress = 1025; //返回是否需要重连

    int onGetServerAddressToCheckRoom = 1026; //返回是否需要重连

}
