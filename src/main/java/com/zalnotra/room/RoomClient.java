package com.zalnotra.room;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.gson.Gson;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKPlayBackManager;
import com.talmeno.manage.WBSession;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.utils.JsonUtils;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.interfaces.JoinmeetingCallBack;
import com.zalnotra.interfaces.MeetingNotify;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.utils.BreakUrlMachining;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 宿主进入教室的入口：检查教室 → 设备检测页（可跳过）→ 按教室类型进入上课页面；结果回调给宿主
 */
public class RoomClient {

    /**
     * 教室服务器主机名（可带 :端口），界面用它拼 ClientAPI 地址；宿主或测试在进入教室前设置
     */
    public static String webServer = "global.rtc-host.example";
    /**
     * 是否用 https / wss 连接教室服务器
     */
    public static boolean useSecureSocket = true;

    private static final String ACTIVITY_PACKAGE = "com.zalnotra.ui.activity.";

    private static volatile RoomClient mInstance = null;

    private JoinmeetingCallBack callBack;
    private MeetingNotify notify;
    private Activity activity;
    private boolean isJoining;
    private CheckRoomBean checkRoomBean;

    private RoomClient() {
    }

    public static RoomClient getInstance() {
        if (mInstance == null) {
            synchronized (RoomClient.class) {
                if (mInstance == null) {
                    mInstance = new RoomClient();
                }
            }
        }
        return mInstance;
    }

    public void regiestInterface(JoinmeetingCallBack callBack, MeetingNotify notify) {
        this.callBack = callBack;
        this.notify = notify;
    }

    public void setCallBack(JoinmeetingCallBack callBack) {
        this.callBack = callBack;
    }

    public void setNotify(MeetingNotify notify) {
        this.notify = notify;
    }

    public CheckRoomBean getCheckRoomBean() {
        return checkRoomBean;
    }

    /**
     * 按参数进入教室：serial、nickname、userrole、password、userid，可带 host、port（缺省 webServer:443）
     */
    public void joinRoom(Activity activity, Map params) {
        HashMap<String, Object> map = new HashMap<>();
        for (Object key : params.keySet()) {
            if (params.get(key) != null) {
                map.put(String.valueOf(key), params.get(key));
            }
        }
        if (!map.containsKey("host")) {
            map.put("host", webServer);
        }
        if (!map.containsKey("port")) {
            map.put("port", 443);
        }
        if (!map.containsKey("clientType")) {
            map.put("clientType", "2");
        }
        setHost(String.valueOf(map.get("host")), Integer.parseInt(String.valueOf(map.get("port"))));
        RoomVariable.serial = map.containsKey("serial") ? String.valueOf(map.get("serial")) : "";
        RoomVariable.userid = map.containsKey("userid") ? String.valueOf(map.get("userid")) : "";
        RoomVariable.finalnickname = map.containsKey("nickname") ? String.valueOf(map.get("nickname")) : "";
        RoomVariable.path = "";
        activity.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit()
                .putString("userName", RoomVariable.finalnickname).putString("userId", RoomVariable.userid).apply();

        this.activity = activity;
        checkRoomBean = null;
        isJoining = true;
        startRoomManager(activity);
        RoomParams roomParams = JsonUtils.jsonToInstance(map, RoomParams.class);
        roomParams.setHost(RoomVariable.host);
        roomParams.setPort(RoomVariable.port);
        roomParams.setNickname(RoomVariable.finalnickname);
        TKLog.uploadLog("RoomClient joinRoom " + RoomVariable.host + ":" + RoomVariable.port + " serial=" + RoomVariable.serial);
        int ret = TKRoomManager.getInstance().joinRoom(roomParams);
        if (ret != 0) {
            onJoinRoomResult(ret, "joinRoom");
        }
        requestPermissions(activity);
    }

    /**
     * 按进入教室的链接进入：链接中只有 param 一个参数，主机和端口取链接的（缺省 webServer:443）
     */
    public void joinRoom(Activity activity, String url) {
        Uri uri = Uri.parse(BreakUrlMachining.machiningUrl(url));
        HashMap<String, Object> map = new HashMap<>();
        map.put("host", TextUtils.isEmpty(uri.getHost()) ? webServer : uri.getHost());
        map.put("port", uri.getPort() > 0 ? uri.getPort() : 443);
        map.put("param", uri.isHierarchical() ? uri.getQueryParameter("param") : null);
        joinRoom(activity, map);
    }

    /**
     * 进入回放：serial、recordtitle、path、domain 等，可带 host、port
     */
    public void joinPlayBackRoom(Activity activity, Map params) {
        HashMap<String, Object> map = new HashMap<>();
        for (Object key : params.keySet()) {
            if (params.get(key) != null) {
                map.put(String.valueOf(key), params.get(key));
            }
        }
        setHost(map.containsKey("host") ? String.valueOf(map.get("host")) : webServer,
                map.containsKey("port") ? Integer.parseInt(String.valueOf(map.get("port"))) : 443);
        map.put("host", RoomVariable.host);
        map.put("port", RoomVariable.port);
        String nickname = map.containsKey("nickname") ? String.valueOf(map.get("nickname")) : "";
        map.put("type", 3);
        RoomVariable.serial = map.containsKey("serial") ? String.valueOf(map.get("serial")) : "";
        RoomVariable.userid = map.containsKey("userid") ? String.valueOf(map.get("userid")) : "";
        RoomVariable.finalnickname = nickname;
        RoomVariable.path = map.containsKey("path") ? String.valueOf(map.get("path")) : "";

        this.activity = activity;
        checkRoomBean = null;
        isJoining = true;
        startRoomManager(activity);
        int ret = TKPlayBackManager.getInstance().joinPlayBackRoom(RoomVariable.host, RoomVariable.port, nickname, map, null);
        if (ret != 0) {
            onJoinRoomResult(ret, "joinPlayBackRoom");
        }
    }

    /**
     * 播放录制课件的媒体地址
     */
    public void joinRoomWithMediaUrl(Activity activity, String url) {
        Intent intent = new Intent().setClassName(activity, "com.zalnotra.weplayer.ui.PlayBackMp4Activity");
        intent.putExtra("mp4Url", url);
        activity.startActivity(intent);
    }

    /**
     * 不进教室，只做设备检测
     */
    public void joinDynamicDeviceTesting(Activity activity, String domain, String userid) {
        setHost(webServer, 443); // the device report goes to the classroom server
        RoomVariable.userid = userid;
        RoomInfo.getInstance().setRoomInfo(null); // no room: the report names none of an earlier class
        Intent intent = new Intent().setClassName(activity, ACTIVITY_PACKAGE + "DeviceTestingActivity");
        intent.putExtra("domain", domain);
        intent.putExtra("userid", userid);
        activity.startActivity(intent);
    }

    /**
     * 权限申请有结果后，把摄像头、麦克风的有无告诉教室
     */
    public void checkPermissionsFinishJoinRoom(Activity activity) {
        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
        if (mySelf != null && RoomSession.isInRoom) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("hasvideo", mySelf.isHasVideo());
            properties.put("hasaudio", mySelf.isHasAudio());
            TKRoomManager.getInstance().changeUserProperty(mySelf.getPeerId(), "__all", properties);
        }
    }

    public void leftRoomComplete() {
        if (notify != null) {
            notify.onLeftRoomComplete();
        }
    }

    public void onEnterRoomFailed(int code, String message) {
        if (notify != null) {
            notify.onEnterRoomFailed(code, message);
        }
    }

    /**
     * 房间管理已销毁（离开教室后），告诉宿主
     */
    public void onRoomDestroy() {
        if (notify != null) {
            notify.onRoomDestroy();
        }
    }

    /**
     * 主机可带端口（host:port，如 webServer），此时用它的端口
     */
    private void setHost(String host, int port) {
        int colon = host.indexOf(':');
        RoomVariable.host = colon < 0 ? host : host.substring(0, colon);
        RoomVariable.port = colon < 0 ? port : Integer.parseInt(host.substring(colon + 1));
    }

    private void startRoomManager(Activity activity) {
        HashMap<String, Object> options = new HashMap<>();
        options.put("tk_use_secure_socket", useSecureSocket);
        options.put("hasWhiteboard", true);
        TKRoomManager.getInstance().init(activity.getApplicationContext(), "", options);
        WBSession.getInstance(); // the whiteboard hears the room from checkroom on (files, document servers)
        RoomSession.getInstance().resetRoomSession();
        RoomOperation.getInstance().isAlreadyBegin = false; // a class begun in an earlier room is not this one's
        RoomSession.getInstance().onStart();
    }

    private void requestPermissions(Activity activity) {
        List<String> permissions = new ArrayList<>();
        for (String permission : new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                permissions.add(permission);
            }
        }
        RoomUser mySelf = TKRoomManager.getInstance().getMySelf();
        if (mySelf != null) {
            mySelf.setHasVideo(!permissions.contains(Manifest.permission.CAMERA));
            mySelf.setHasAudio(!permissions.contains(Manifest.permission.RECORD_AUDIO));
        }
        if (!permissions.isEmpty()) {
            ActivityCompat.requestPermissions(activity, permissions.toArray(new String[0]), 0);
        }
    }

    /**
     * 进入教室过程中的结果（checkroom、getconfig 等）；返回 false 表示不是进房结果
     */
    boolean onJoinRoomResult(int code, String desc) {
        if (!isJoining) {
            return false;
        }
        if (code == 0) {
            if (!"checkroom".equals(desc)) {
                return false;
            }
            onCheckRoomSuccess(TKRoomManager.getInstance().getRoomProperties());
            return true;
        }
        if (desc != null && (desc.startsWith("camera") || desc.startsWith("no "))) {
            return false;
        }
        isJoining = false;
        TKLog.uploadLog("RoomClient join failed " + code + " " + desc);
        if (callBack != null) {
            callBack.callBack(code);
        }
        return true;
    }

    void onPlayBackRoomJson(int code, JSONObject room) {
        if (code != 0) {
            onJoinRoomResult(code, "getPlayBackRoomJson");
            return;
        }
        RoomInfo.getInstance().setRoomInfo(room);
        checkRoomBean = new Gson().fromJson(room.toString(), CheckRoomBean.class);
        startActivity(classScreen());
    }

    private void onCheckRoomSuccess(JSONObject room) {
        RoomInfo.getInstance().setRoomInfo(room);
        if (TextUtils.isEmpty(RoomVariable.serial)) { // a join by link: its room and user are the link's
            RoomVariable.serial = RoomInfo.getInstance().getSerial();
            RoomVariable.userid = TKRoomManager.getInstance().getMySelf().getPeerId();
            RoomVariable.finalnickname = TKRoomManager.getInstance().getMySelf().getNickName();
            activity.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit()
                    .putString("userName", RoomVariable.finalnickname).putString("userId", RoomVariable.userid).apply();
        }
        checkRoomBean = room == null ? null : new Gson().fromJson(room.toString(), CheckRoomBean.class);
        if (!TextUtils.isEmpty(RoomInfo.getInstance().parentSerial)) {
            activity.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit()
                    .putString("parentSerial", RoomInfo.getInstance().parentSerial).apply();
        }
        if (TKRoomManager.getInstance().getCheckRoomEntity() != null) {
            RoomOperation.getInstance().setServerTime(TKRoomManager.getInstance().getCheckRoomEntity().getServerTime());
        }
        if (FunctionSetManage.getInstance().isSkipDeviceTesting(activity)) {
            startActivity(classScreen());
        } else {
            startActivity(new Intent().setClassName(activity, ACTIVITY_PACKAGE + "DeviceTestingActivity"));
        }
    }

    /**
     * 与设备检测页 joinMetting 相同的选择：暖场视频、一对一、大班直播、旁路直播或一对多
     */
    private Intent classScreen() {
        String name;
        int roomType = RoomInfo.getInstance().getRoomType();
        if (!TextUtils.isEmpty(RoomInfo.getInstance().getWarmVideo())) {
            name = "WarmFieldVideoActivity";
        } else if (roomType == 0 && !RoomControler.isShowAssistantAV()) {
            name = RoomInfo.getInstance().getDoubleShot() ? "OneToManyActivity" : "OneToOneActivity";
        } else if (RoomInfo.getInstance().isLargeLiveClass()) {
            int livePullType = RoomInfo.getInstance().getLiveRtmp().startsWith("webrtc") ? 1 : 0;
            TKRoomManager.getInstance().getMySelf().getProperties().put("livePullType", livePullType);
            name = "LiveClassActivity";
        } else if (roomType == 8) {
            name = RoomInfo.getInstance().getRoomlayout() == 14 ? "LiveVerticalActivity" : "LiveTxVideoRoomActivity";
        } else {
            name = "OneToManyActivity";
        }
        return new Intent().setClassName(activity, ACTIVITY_PACKAGE + name);
    }

    private void startActivity(Intent intent) {
        if (checkRoomBean != null && checkRoomBean.getShare() != null) {
            intent.putExtra("shareBean", checkRoomBean.getShare());
        }
        TKLog.uploadLog("RoomClient open " + intent.getComponent());
        activity.startActivity(intent);
    }

    void joinRoomComplete() {
        isJoining = false;
        if (notify != null) {
            notify.joinRoomComplete();
        }
    }

    void onClassBegin() {
        if (notify != null) {
            notify.onClassBegin();
        }
    }

    void onClassDismiss() {
        if (notify != null) {
            notify.onClassDismiss();
        }
    }

    void onWarning(int warning) {
        if (notify != null) {
            notify.onWarning(warning);
        }
    }

    void onCameraDidOpenError() {
        if (notify != null) {
            notify.onCameraDidOpenError();
        }
    }

    void onKickOut(int reason, String msg) {
        if (notify != null) {
            notify.onKickOut(reason, msg == null ? "" : msg);
        }
    }
}
