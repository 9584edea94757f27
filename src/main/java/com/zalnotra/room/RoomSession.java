package com.zalnotra.room;

import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKPlayBackManagerObserver;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.entity.ChatData;
import com.zalnotra.entity.DownNetWorkBean;
import com.zalnotra.toolcase.RaseHandTipPopWindow;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.TKUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 的房间回调都到这里：更新教室状态，再经 NotificationCenter 转给各个页面（白板的通知由 WBSession 发）。
 * 通知号与参数：
 * 1 进入房间 ()（暖场视频页听 117，同时发）；2 连接断开 ()；3 离开房间 ()；4 用户进入 (RoomUser, boolean inList)；
 * 5 用户离开 (RoomUser, int reason)；6 音频状态 (peerId, int)；7 用户属性变更 (RoomUser, Map, fromId)；
 * 8 视频状态 (peerId, int, cameraId)；9 收到聊天 (RoomUser, JSONObject, long ts)；
 * 10 删除信令 (id, name, long ts, data, boolean inList, fromId)；11 发布信令 (id, name, long ts, data, boolean inList, fromId)；
 * 12 onInfo (int, String)；13 警告 (int)；14 错误 (int, String)；15 屏幕共享 (peerId, int, Map)；
 * 16 媒体共享 (peerId, int, Map)；17 文件共享 (peerId, int, Map)；18 流属性更新 (id, long ts, boolean, Map)；
 * 19 音量 (peerId, int)；20 房间用户数 (int errorno, int count)；21 房间用户列表 (int errorno, ArrayList)；
 * 22 回放时长 (long, long)；23 回放进度 (long)；24 被踢出 (JSONObject)；25 回放结束 ()；26 回放清屏 ()。
 */
public class RoomSession implements TKPlayBackManagerObserver {

    private static volatile RoomSession mInstance = null;

    public static boolean isClassBegin = false;
    public static boolean isInRoom = false;
    public static boolean isRoomLeaved = false;
    public static boolean isPublishMp3 = false;
    public static boolean isPublishMp4 = false;
    public static boolean isOnlyAudioRoom = false;
    public static boolean isShareScreen = false;
    public static boolean fullScreen = false;
    public static boolean _bigroom = false;
    public static String shareId;

    // 除自己和巡课外的房间成员
    public static ArrayList<RoomUser> memberList = new ArrayList<>();
    // 台上（正在发布）的用户，老师在前
    public static List<RoomUser> playingList = new ArrayList<>();
    // 正在发布的用户
    public static List<RoomUser> publishState = new ArrayList<>();
    public static List<ChatData> chatList = new ArrayList<>();
    public static List<ChatData> chatDataCache = new ArrayList<>();
    public static List<DownNetWorkBean> downListData = new ArrayList<>();

    // 家长端只看这些学生的视频
    private final List<String> userIds = new ArrayList<>();
    // 学生的奖杯数
    private final Map<String, Long> studentTrophy = new HashMap<>();

    private RoomSession() {
    }

    public static RoomSession getInstance() {
        if (mInstance == null) {
            synchronized (RoomSession.class) {
                if (mInstance == null) {
                    mInstance = new RoomSession();
                }
            }
        }
        return mInstance;
    }

    /**
     * 接收 SDK 的房间回调
     */
    public void onStart() {
        TKRoomManager.getInstance().registerRoomObserver(this);
    }

    public void onStop() {
        TKRoomManager.getInstance().registerRoomObserver(null);
        if (RoomOperation.numberTimer != null) {
            RoomOperation.numberTimer.cancel();
            RoomOperation.numberTimer = null;
        }
    }

    public void onClearErrorMsg() {
    }

    public void resetRoomSession() {
        isClassBegin = false;
        isInRoom = false;
        isPublishMp3 = false;
        isPublishMp4 = false;
        isOnlyAudioRoom = false;
        isShareScreen = false;
        fullScreen = false;
        _bigroom = false;
        shareId = null;
        memberList.clear();
        playingList.clear();
        publishState.clear();
        chatList.clear();
        chatDataCache.clear();
        downListData.clear();
        userIds.clear();
        studentTrophy.clear();
    }

    public List<String> getUserIds() {
        return userIds;
    }

    public Map<String, Long> getStudentTrophy() {
        return studentTrophy;
    }

    public boolean containUser(String peerId) {
        return TKRoomManager.getInstance().getUser(peerId) != null;
    }

    public void getMemberList() {
        memberList.clear();
        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (user.getRole() != 4 && (mySelf == null || !user.getPeerId().equals(mySelf.getPeerId()))) {
                memberList.add(user);
            }
        }
    }

    public void getUserPublishStateList() {
        publishState.clear();
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (user.getPublishState() > 0) {
                publishState.add(user);
            }
        }
    }

    public void getPlatformMemberList() {
        playingList.clear();
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (user.getPublishState() > 0) {
                playingList.add(user);
            }
        }
        Collections.sort(playingList, (a, b) -> Boolean.compare(a.getRole() != 0, b.getRole() != 0));
    }

    private void refreshLists() {
        getMemberList();
        getUserPublishStateList();
        getPlatformMemberList();
    }

    private void post(int id, Object... args) {
        NotificationCenter.getInstance().postNotificationName(id, args);
    }

    @Override
    public void onRoomJoined() {
        isInRoom = true;
        isRoomLeaved = false;
        refreshLists();
        post(1);
        post(117);
        RoomClient.getInstance().joinRoomComplete();
    }

    @Override
    public void onRoomLeaved() {
        isInRoom = false;
        isRoomLeaved = true;
        post(3);
    }

    @Override
    public void onUserJoined(RoomUser user, boolean isInList) {
        refreshLists();
        post(4, user, isInList);
    }

    @Override
    public void onUserLeft(RoomUser user, int reason) {
        refreshLists();
        post(5, user, reason);
    }

    @Override
    public void onUserVideoStatus(String peerId, int status) {
        post(8, peerId, status, null);
    }

    @Override
    public void onUserVideoStatus(String peerId, int status, String cameraId) {
        post(8, peerId, status, cameraId);
    }

    @Override
    public void onUserAudioStatus(String peerId, int status) {
        post(6, peerId, status);
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> map, String fromId) {
        if (map.containsKey("raisehand") && TKUserUtil.isMyself(user.getPeerId()) && !Tools.isTure(map.get("raisehand"))) {
            RaseHandTipPopWindow.getInstance().dismiss(); // 手被放下（自己或老师）
        }
        if (map.containsKey("publishstate")) {
            refreshLists();
        }
        post(7, user, map, fromId);
    }

    @Override
    public void onMessageReceived(RoomUser user, String text, JSONObject message, long ts) {
        // text is the message's toID; the chat list takes it before the screens are told
        ChatManager.getInstance().handleChatData(null, user, ChatManager.getInstance().getChatData(user, text, message), message, ts);
        post(9, user, message, ts);
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, String data, boolean inlist, String fromID, String associatedMsgID, String associatedUserID) {
        if ("ClassBegin".equals(name)) {
            isClassBegin = true;
            RoomOperation.classStartTime = ts;
            RoomOperation.updateServiceTime();
            RoomClient.getInstance().onClassBegin();
        } else if ("OnlyAudioRoom".equals(name)) {
            isOnlyAudioRoom = true;
        } else if ("FullScreen".equals(name)) {
            fullScreen = true;
        } else if ("BigRoom".equals(name)) {
            _bigroom = true;
        }
        post(11, id, name, ts, data, inlist, fromID);
    }

    @Override
    public void onRemoteDelMsg(String id, String name, long ts, String data, boolean inList, String fromID, String associatedMsgID, String associatedUserID) {
        if ("ClassBegin".equals(name)) {
            isClassBegin = false;
            RoomClient.getInstance().onClassDismiss();
        } else if ("OnlyAudioRoom".equals(name)) {
            isOnlyAudioRoom = false;
        } else if ("FullScreen".equals(name)) {
            fullScreen = false;
        } else if ("BigRoom".equals(name)) {
            _bigroom = false;
        }
        post(10, id, name, ts, data, inList, fromID);
    }

    /**
     * checkroom 的结果也走这里：errorno 为 0 表示教室检查通过
     */
    @Override
    public void onError(int errorno, String errDesc) {
        TKLog.uploadLog("RoomSession onError " + errorno + " " + errDesc);
        if (errDesc != null && errDesc.startsWith("camera")) {
            RoomClient.getInstance().onCameraDidOpenError();
        }
        if (!RoomClient.getInstance().onJoinRoomResult(errorno, errDesc)) {
            post(14, errorno, errDesc);
        }
    }

    @Override
    public void onWarning(int warnno) {
        RoomClient.getInstance().onWarning(warnno);
        post(13, warnno);
    }

    @Override
    public void onInfo(int infoCode, String infoMsg) {
        post(12, infoCode, infoMsg);
    }

    @Override
    public void onKickout(RoomUser user, String nickName, int result, String msg, boolean isInlist) {
        isInRoom = false;
        RoomClient.getInstance().onKickOut(result, msg);
    }

    @Override
    public void onKickedout(JSONObject data) {
        isInRoom = false;
        RoomClient.getInstance().onKickOut(data == null ? 0 : data.optInt("reason"), data == null ? "" : data.optString("fromID"));
        post(24, data);
    }

    @Override
    public void onConnectionLost() {
        post(2);
    }

    @Override
    public void onShareScreenState(String peerId, int status, Map<String, Object> properties) {
        isShareScreen = status != 0;
        shareId = isShareScreen ? peerId : null;
        post(15, peerId, status, properties);
    }

    @Override
    public void onShareMediaState(String peerId, int status, Map<String, Object> properties) {
        boolean video = properties != null && Boolean.TRUE.equals(properties.get("video"));
        isPublishMp4 = status != 0 && video;
        isPublishMp3 = status != 0 && !video;
        post(16, peerId, status, properties);
    }

    @Override
    public void onShareFileState(String peerId, int status, Map<String, Object> properties) {
        post(17, peerId, status, properties);
    }

    @Override
    public void onUpdateAttributeStream(String id, long ts, boolean isPlay, HashMap<String, Object> properties) {
        post(18, id, ts, isPlay, properties);
    }

    @Override
    public void onAudioVolume(String peerId, int volume) {
        post(19, peerId, volume);
    }

    @Override
    public void onGetRoomUserNumBack(int errorno, int count) {
        post(20, errorno, count);
    }

    @Override
    public void onGetRoomUsersBack(int errorno, ArrayList<RoomUser> users) {
        post(21, errorno, users);
    }

    // 回放

    @Override
    public void onPlayBackRoomJson(int code, String msg) {
        JSONObject room = null;
        if (code == 0) {
            try {
                room = new JSONObject(msg).optJSONObject("room");
            } catch (JSONException e) {
                TKLog.uploadLog("RoomSession onPlayBackRoomJson " + e);
            }
        }
        RoomClient.getInstance().onPlayBackRoomJson(room == null ? (code == 0 ? -1 : code) : 0, room);
    }

    @Override
    public void onPlayBackDuration(long duration, long whiteboardRecordDuration) {
        RoomOperation.getInstance().setServerTime(String.valueOf(duration)); // 回放的服务器时间即回放时间（毫秒）
        post(22, duration, whiteboardRecordDuration);
    }

    @Override
    public void onPlayBackUpdateTime(long time) {
        RoomOperation.getInstance().setServerTime(String.valueOf(time));
        post(23, time);
    }

    @Override
    public void onPlayBackEnd() {
        post(25);
    }

    @Override
    public void onPlayBackClearAll() {
        post(26);
    }
}
