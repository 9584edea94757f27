package com.zalnotra.ui.activity;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;

import androidx.appcompat.app.AppCompatActivity;

import com.talmeno.Constant;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.room.RoomCheck;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.dialog.TKVPNDialog;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.PlayBackSeekPopupWindow;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Map;

/**
 * 教室各页面的基类：算出布局用的屏幕尺寸，接收 RoomSession 转来的房间事件（NotificationCenter），
 * 在主线程交给子类覆盖的 onRoomJoin、onUserJoined 等方法
 */
public class TKBaseActivity extends AppCompatActivity {

    // 整个屏幕的宽高（横屏）
    public static int wid, hid;
    // 教室可用的宽高：刘海屏时左右各让出 heightStatusBar
    public static int mScreenValueWidth, mScreenValueHeight;
    // 标题栏高度
    public static int toolBarHeight;
    // 教室四周的边距、视频之间的间距
    public static int allMargin, videoMargin;
    public static boolean isHaiping;
    // 刘海的高度；刘海屏时为让出的宽度
    public static int haipingHeight, heightStatusBar;

    // 视频布局：0 一对一默认 1 视频在右侧（默认） 2 主讲 3 视频平铺 4 双师 5 视频在上 6 视频在下
    public int mLayoutState = 1;
    public boolean isFrontCamera = true;
    // 选图的用途：101 聊天 102 课件 105 视频流
    public int mSelectImageType = 0;
    // 自己已告诉房间在后台
    public boolean isBackGround = false;
    // 摄像头在上课中丢失，回到前台时重新打开
    public boolean cameraLost = false;

    private Dialog classEndDialog;
    // 回放时页面底部的回放进度条（答题窗口的计时随它停走），随页面关闭
    public PlayBackSeekPopupWindow playBackSeekPopupWindow;

    private static final int[] ROOM_EVENTS = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 14, 15, 16, 17, 18, 21, 26};

    private final NotificationCenter.NotificationCenterDelegate roomObserver = (id, args) -> runOnUiThread(() -> {
        if (!isFinishing() && !isDestroyed()) {
            onRoomEvent(id, args);
        }
    });

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        initScreenValue();
        for (int id : ROOM_EVENTS) {
            NotificationCenter.getInstance().addObserver(roomObserver, id);
        }
        if (TKUserUtil.mySelf_isPlayback()) {
            playBackSeekPopupWindow = new PlayBackSeekPopupWindow(this);
        }
    }

    /**
     * 页面建好时已经进了房间（进房回调早于页面），补一次 onRoomJoin
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (playBackSeekPopupWindow != null) {
            // 窗口挂上后才能显示
            View decor = getWindow().getDecorView();
            decor.post(() -> playBackSeekPopupWindow.showPopupWindow(decor));
        }
        if (RoomSession.isInRoom) {
            onRoomJoin();
        }
    }

    private void initScreenValue() {
        wid = ScreenScale.getScreenWidth(this);
        hid = Math.min(ScreenScale.getScreenHeight(this), wid);
        isHaiping = FullScreenTools.hasNotchInScreen(this) || FullScreenTools.hasNotchInOppo(this)
                || FullScreenTools.hasNotchInScreenAtVoio(this) || FullScreenTools.hasNotchForXiaoMi(this);
        haipingHeight = isHaiping ? ScreenScale.getStatusBarHeight(this) : 0;
        heightStatusBar = haipingHeight;
        mScreenValueWidth = wid - heightStatusBar * 2;
        mScreenValueHeight = hid;
        toolBarHeight = ScreenScale.getScaleValueByHeight(this, Tools.isPad() ? 50 : 40);
        allMargin = ScreenScale.getScaleValueByWidth(this, 6);
        videoMargin = ScreenScale.getScaleValueByWidth(this, 4);
        Constant.toolBarHeight = toolBarHeight;
        Constant.allMargin = allMargin;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        initScreenValue();
    }

    private void onRoomEvent(int id, Object[] args) {
        switch (id) {
            case 1:
                hideLoading();
                onRoomJoin();
                break;
            case 2:
                onConnectionLost();
                break;
            case 3:
                onRoomLeave();
                break;
            case 4:
                onUserJoined((RoomUser) args[0], (Boolean) args[1]);
                break;
            case 5:
                onUserLeft((RoomUser) args[0]);
                break;
            case 6:
                onUserAudioStatus((String) args[0], (Integer) args[1]);
                break;
            case 7:
                onUserPropertyChanged((RoomUser) args[0], (Map<String, Object>) args[1], (String) args[2]);
                break;
            case 8:
                onUserVideoStatus((String) args[0], (Integer) args[1], (String) args[2]);
                break;
            case 9:
                onMessageReceived((RoomUser) args[0], (JSONObject) args[1]);
                break;
            case 10:
                // 子类按信令名分支，第一个参数给信令名
                onRemoteDelMsg((String) args[1], args[3], (Boolean) args[4], (Long) args[2], (String) args[5]);
                break;
            case 11:
                hideLoading();
                onRemotePubMsg((String) args[0], (String) args[1], (Long) args[2], args[3], (Boolean) args[4], (String) args[5]);
                break;
            case 12:
                onInfo((Integer) args[0], (String) args[1]);
                break;
            case 14:
                if (args[1] != null && ((String) args[1]).startsWith("cameralost")) {
                    cameraLost = true;
                }
                // 112: the SDK found a proxy or VPN on the network
                if ((Integer) args[0] == 112) {
                    new TKVPNDialog().showDialog(getSupportFragmentManager(), TKVPNDialog.class.getName());
                }
                break;
            case 15:
                onShareScreenState((String) args[0], (Integer) args[1]);
                break;
            case 16:
                onShareMediaState((String) args[0], (Integer) args[1], (Map<String, Object>) args[2]);
                break;
            case 17:
                onShareFileState((String) args[0], (Integer) args[1], (Map<String, Object>) args[2]);
                break;
            case 18:
                onUpdateAttributeStream((String) args[0], (Long) args[1], (Boolean) args[2], (Map<String, Object>) args[3]);
                break;
            case 21:
                onGetRoomUsersBack((ArrayList<RoomUser>) args[1]);
                break;
            case 26:
                onPlayBackClearAll();
                break;
            default:
                break;
        }
    }

    //----------------------------房间事件，子类按需覆盖-------------------------------

    public void onRoomJoin() {
        TKLog.uploadLog("[ TKBaseActivity ] onRoomJoin " + getClass().getSimpleName());
    }

    public void onRoomLeave() {
    }

    public void onRoomRelease() {
    }

    public void onConnectionLost() {
    }

    public void onInfo(int infoCode, String reason) {
    }

    public void onUserJoined(RoomUser user, boolean inList) {
    }

    public void onUserLeft(RoomUser user) {
    }

    public void onUserPropertyChanged(RoomUser user, Map<String, Object> properties, String fromId) {
    }

    public void onUserAudioStatus(String peerId, int state) {
    }

    public void onUserVideoStatus(String peerId, int state, String cameraId) {
    }

    public void onMessageReceived(RoomUser fromUser, JSONObject message) {
    }

    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
    }

    public void onRemoteDelMsg(String name, Object data, boolean inList, long ts, String fromId) {
    }

    public void onShareScreenState(String peerId, int state) {
    }

    public void onShareMediaState(String peerId, int state, Map<String, Object> attrs) {
    }

    public void onShareFileState(String peerId, int state, Map<String, Object> attrs) {
    }

    public void onUpdateAttributeStream(String peerId, long position, boolean isPlay, Map<String, Object> attrs) {
    }

    /**
     * 大班：服务器返回的一页用户（getRoomUsers）
     */
    public void onGetRoomUsersBack(ArrayList<RoomUser> users) {
    }

    /**
     * 回放跳转：回放会重发跳转点之前的消息，先清空聊天列表、关掉工具窗口；有聊天区的页面覆盖以刷新显示
     */
    public void onPlayBackClearAll() {
        ChatManager.getInstance().clearAll();
        ToolCaseMgr.getInstance().cleanData(false);
    }

    /**
     * 离开页面前释放播放器等资源，子类覆盖
     */
    public void release() {
    }

    //----------------------------教室页面共用的操作-------------------------------

    @Override
    protected void onResume() {
        super.onResume();
        cameraLostResume();
        // 回到前台：告诉房间
        if (isBackGround && RoomSession.isInRoom && TKUserUtil.mySelf() != null) {
            isBackGround = false;
            TKRoomManager.getInstance().setInBackGround(false);
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(),
                    RoomPubMsgToIdUtil.getInstance().getToAll(), "isInBackGround", false);
        }
    }

    /**
     * 摄像头丢失后回到前台，由子类重新播放自己的视频并清除 cameraLost
     */
    protected void cameraLostResume() {
    }

    /**
     * 加载中（切换线路、分组等待回应），进房或收到信令时隐藏
     */
    public void showLoading() {
        showRefreshRoomLoading();
    }

    public void showRefreshRoomLoading() {
        View loading = findViewById(R.id.re_loading);
        if (loading != null) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    private void hideLoading() {
        View loading = findViewById(R.id.re_loading);
        if (loading != null) {
            loading.setVisibility(View.GONE);
        }
    }

    /**
     * 下课确认
     */
    public void showClassDissMissDialog() {
        if (classEndDialog != null && classEndDialog.isShowing()) {
            return;
        }
        classEndDialog = Tools.showDialog(this, R.string.remind, getString(R.string.tk_class_dismiss_confirm), dialog -> {
            sendClassDissMiss();
            dialog.dismiss();
        });
    }

    /**
     * 离预定下课时间还早时的下课确认
     */
    public void showRemindClassEndDialog() {
        if (classEndDialog != null && classEndDialog.isShowing()) {
            return;
        }
        classEndDialog = Tools.showDialog(this, R.string.remind, getString(R.string.tk_class_dismiss_early), dialog -> {
            sendClassDissMiss();
            dialog.dismiss();
        });
    }

    private void sendClassDissMiss() {
        TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", RoomPubMsgToIdUtil.getInstance().getToAll(), new JSONObject().toString());
    }

    public void checkCamera() {
        RoomCheck.getInstance().checkCamera(this);
    }

    public void checkMicrophone() {
        RoomCheck.getInstance().checkMicrophone(this);
    }

    /**
     * 把设备异常告诉房间（用户属性 audioError / videoError）
     */
    public void setChangeUerPropertyAudio(String errMsg) {
        TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "audioError", errMsg);
    }

    public void setChangeUerPropertyVideo(String errMsg) {
        TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "videoError", errMsg);
    }

    /**
     * 设置按钮：巡课、家长没有设置
     */
    public void setSettingBtnUi(CheckBox cbSetting) {
        if (cbSetting != null) {
            cbSetting.setVisibility(TKUserUtil.mySelf_isPatrolAndParent() ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 隐藏教室里弹出的窗口，教室页面覆盖
     */
    public void hidePopupWindow(boolean hideChat, boolean hideTools) {
    }

    /**
     * 共享屏幕时隐藏/恢复教室里的弹窗，教室页面覆盖
     */
    public void setPopupWindowVisibilityWithShareScreen(int visibility) {
    }

    /**
     * 老师开始共享时让其他人关闭弹窗；其他人收到共享开始（onShareScreenState）时已各自隐藏，教室页面需要时覆盖
     */
    public void sendDismissPopRemoteMsgWithShareScreen() {
    }

    @Override
    protected void onDestroy() {
        NotificationCenter.getInstance().removeObserver(roomObserver);
        if (playBackSeekPopupWindow != null) {
            playBackSeekPopupWindow.dismiss();
        }
        if (classEndDialog != null && classEndDialog.isShowing()) {
            classEndDialog.dismiss();
        }
        super.onDestroy();
    }
}
