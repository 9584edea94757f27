/*
 * Abstract base for the classroom screens: it wires the title bar, page bar, tools bar and
 * whiteboard containers held by a TKBaseRootHolder, and routes button clicks and checkbox toggles
 * to popups, dialogs and room operations. Room callbacks (join, lost connection, remote messages,
 * property, media and screen-share changes) update that UI and the shared session state. Line
 * switching keeps a deduplicated, renumbered list of server lines that refreshRoom steps through
 * in a ring. Photo, camera and file picking go through runtime permission requests whose codes
 * 101/102/103 come back into the same methods, and onActivityResult dispatches on request codes.
 * The class also sizes the whiteboard to an aspect ratio, syncs zoom and scroll signals, and
 * renders stored pad actions into bitmaps for saving; setTkBaseRootHolder must run before almost
 * everything else, because most methods dereference tkBaseRootHolder.
 */
package com.zalnotra.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.provider.Settings;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;
import android.widget.PopupWindow;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talmeno.Constant;
import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.bean.TL_PadAction;
import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.fragment.FaceShareFragment;
import com.talmeno.fragment.WBFragment;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.utils.PPTRemarkUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.course.CourseThumbnailDialog;
import com.zalnotra.entity.ChatData;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.entity.OnlineTimeBean;
import com.zalnotra.entity.Trophy;
import com.zalnotra.interfaces.IBaseClassRoomView;
import com.zalnotra.interfaces.UploadPhotoPopupWindowClick;
import com.zalnotra.interfaces.VideoClickCallListenerImpl;
import com.zalnotra.message.SendingSignalling;
import com.zalnotra.photoupload.PhotoSettingActivity;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.zalnotra.plusfunction.TkShareApi;
import com.zalnotra.room.RoomCheck;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.screenshare.ScreenSharePopupWindow;
import com.zalnotra.setting.SettingPopupWindow;
import com.zalnotra.toolcase.LayoutPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.skin.SkinUtil;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.PhotoUtils;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.ViewUtils;
import com.zalnotra.tools.forms.FormDataUtil;
import com.zalnotra.ui.dialog.CourseDialog;
import com.zalnotra.ui.dialog.GroupPhotoDialogFragment;
import com.zalnotra.ui.dialog.ReportProblemDialog;
import com.zalnotra.ui.dialog.TKWebViewDialog;
import com.zalnotra.ui.dialog.TkChangeLayoutToastDialog;
import com.zalnotra.ui.fragment.ScreenFragment;
import com.zalnotra.ui.fragment.VideoFragment;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.ui.live.TKLiveWjDialog;
import com.zalnotra.ui.live.helper.TKLiveConstants;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.Mp3ControlView;
import com.zalnotra.ui.view.PagesViewTemp;
import com.zalnotra.ui.view.TKAllActionPopupView;
import com.zalnotra.ui.view.ToolsView;
import com.zalnotra.ui.view.changenetline.OptimalNetworkDialog;
import com.zalnotra.ui.view.changenetline.ServiceBean;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.AutoClassBeginUtil;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.ClassEndUtil;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.OralUtil;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.utils.TKVoiceTestUtil;
import com.zalnotra.utils.ViewScaleUtils;
import com.zalnotra.utils.bgzoom.GestureViewBinder;
import com.zalnotra.viewutils.ClassFinshPop;
import com.zalnotra.viewutils.ClassOverTipsPop;
import com.zalnotra.viewutils.CommonUtil;
import com.zalnotra.viewutils.EyeProtectionUtil;
import com.zalnotra.viewutils.FullScreenControlUtil;
import com.zalnotra.viewutils.InputWindowPop;
import com.zalnotra.viewutils.JoinBlackListViewUtils;
import com.zalnotra.viewutils.MemberListPopupWindowUtils;
import com.zalnotra.viewutils.SendGiftPopUtils;
import com.zalnotra.viewutils.TimerTypePop;
import com.zalnotra.viewutils.UploadPhotoPopupWindowUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomConfig;
import com.velmeren.room.entity.RoomUser;
import com.velmeren.room.entity.TK_ROOM_TYPE;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.io.File;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

public abstract class BaseClassRoomActivity extends TKBaseActivity implements IBaseClassRoomView, View.OnClickListener, CompoundButton.OnCheckedChangeListener,
        UploadPhotoPopupWindowClick, InputWindowPop.InputSelectImageListener, PPTRemarkUtil.ChangePPtRemarkIF, PagesViewTemp.onPageViewClickLisitener, ToolsView.OnSelectedToolsListener,
        IWBStateCallBack, GestureViewBinder.OnScaleScrollListener{

    /**
     * Prefix for the lifecycle and scale lines sent through TKLog.uploadLog.
     */
    private static final String TAG = "[ BaseRoomActivity ] ";
    public PagesViewTemp pagesViewTemp;
    public ToolsView toolsView;
    /**
     * Set when cameraClickListener pauses the local camera and cleared when onActivityResult
     * resumes it, so every pause is matched by exactly one resume.
     */
    public boolean isPauseLocalVideo = false;
    /**
     * Set by cameraClickListener so that a granted result for request 102 reopens the camera only
     * when the request came from the camera path.
     */
    public boolean isOpenCamera = false;
    /**
     * Set before leaving for the camera or album. onResume then calls RoomSession.onStart once and
     * clears the flag.
     */
    public boolean isBackApp = false;
    public boolean joinRoom = false;
    /**
     * Server lines shown in the line dialog, rebuilt by getServiceList. Each entry's stringRes is
     * the numbered label "line n" in list order. The synchronized wrapper covers single calls
     * only, not the multi-step edits in getServiceList.
     */
    private List<ServiceBean> mServices = Collections.synchronizedList(new ArrayList<>());
    public VideoFragment videofragment;
    public ScreenFragment screenFragment;
    public WBFragment wbFragment;
    protected FragmentManager mediafragmentManager;
    protected FragmentTransaction ft;
    protected int beforeLeaveRole = -1000;
    protected boolean isFirstLost = true;
    public ClassRoomTitleBarView titleBarView;
    public Mp3ControlView mp3ControlView;
    /**
     * Chooses the sizing branch in setWhiteBoardCanvasSize. 1 forces 16:9, and 2 fits the board to
     * the ratio in irregular.
     */
    public int scale = 2;
    /**
     * Whiteboard width divided by height. A non-zero value at or below 1.33 sends
     * setWhiteBoardCanvasSize into its 4:3 branch before scale is looked at.
     */
    public double irregular = 16f / 9f;
    public CheckRoomBean.ShareBean shareBean;
    public TKAllActionPopupView allActionPopupView;
    /**
     * Timer display type picked in TimerTypePop and passed back into it the next time it opens. 1
     * selects the billing display.
     */
    int type = 0;
    /**
     * Becomes true once getOnlineTime gets result 0, so reopening the timer pop does not request
     * again. onDestroy resets it.
     */
    boolean isRequestOnlineTime = false;
    /**
     * Marks the album path, so that a granted result for request 101 calls photoClickListener
     * again.
     */
    public boolean isPhotoClick;
    public boolean isRewardShow;
    public boolean isTip;
    /**
     * Time in milliseconds of the last refresh that isEnableClick accepted. It starts at 0, so the
     * first call always passes.
     */
    private long lastClickTime;
    protected GestureViewBinder gestureViewBinder;
    protected TKWebViewDialog webViewDialog;
    public FaceShareFragment faceShareFragment;
    /**
     * True when the activity was recreated from saved state. The first onInfo after that refreshes
     * the room once.
     */
    private boolean isCreateSaveState;
    /**
     * Copy of the page bar's turn-page state. 0 means turning is allowed (see isAllowTurnPage).
     */
    public int turnPageState;
    /**
     * Set when PhotoSettingActivity is launched, so that the next onStop does not put the user
     * into background mode while that screen covers this one. That onStop clears it.
     */
    boolean isIntentPhoto = false;
    private ClassFinshPop classFinshPop;
    private ClassOverTipsPop classOverTipsPop;
    private CountDownTimer autoBeginTimer;
    public String doubleScreenId;
    public boolean isJoinRoomUI;
    /**
     * isNeedSaveState, savePublishState and saveRole snapshot the user's publish state and role
     * when the line dialog opens. isNeedSaveState also stops switchServiceName from unpublishing a
     * large-class student.
     */
    protected boolean isNeedSaveState;
    protected int savePublishState;
    protected int saveRole;
    protected OptimalNetworkDialog optimalNetworkDialog;
    public boolean isMediaMute = false;
    /**
     * Mirrors the user's own candraw property, kept by onUserPropertyChanged and read by
     * toolsViewSelectType.
     */
    protected boolean isCanDraw = false;

    // 设备异常信息
    public String deviceErrMsgVideo = "", deviceErrMsgAudio = "";
    public InputWindowPop mInputWindowPop;
    public MemberListPopupWindowUtils memberListPopupWindowUtils;
    public ReportProblemDialog reportProblemDialog;
    public GroupPhotoDialogFragment groupPhotoDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null bundle means this instance is being recreated, so the room state must be
        // reloaded once the room reports in.
        if (savedInstanceState != null) {
            isCreateSaveState = true;
        }
        TKLog.uploadLog(TAG + "activity:onCreate");
        shareBean = (CheckRoomBean.ShareBean) getIntent().getSerializableExtra("shareBean");
    }

    @Override
    public void onInfo(int roomInfoCode, String reason) {
        super.onInfo(roomInfoCode, reason);
        // The flag is cleared right after the refresh so that later onInfo calls do not refresh
        // again.
        if (isCreateSaveState) {
            refreshRoom();
            isCreateSaveState = false;
        }
    }

    protected TKBaseRootHolder tkBaseRootHolder;

    /**
     * Must be called before any method that touches tkBaseRootHolder. It also takes the MP3
     * control view from the holder for the media callbacks.
     */
    public void setTkBaseRootHolder(TKBaseRootHolder tkBaseRootHolder) {
        this.tkBaseRootHolder = tkBaseRootHolder;
        this.mp3ControlView = tkBaseRootHolder.mp3ControlView;
        ToolCaseMgr.getInstance().setActivity(this);
    }

    /**
     * Returns the screenshots container, which setWhiteBoardCanvasSize sizes and tags with its
     * "width_height" string.
     */
    public View getWhiteBoardView() {
        return tkBaseRootHolder.rl_course_screenshots;
    }

    @Override
    public void initToolsView(ToolsView toolsView) {
        this.toolsView = toolsView;
        toolsView.setOnSelectedToolsListener(this);
        // While class is running, for anyone but patrol or parent users, the tools keep their
        // current visibility. In every other case they start hidden.
        if (RoomSession.isClassBegin && !TKUserUtil.mySelf_isPatrolAndParent()) {
            return;
        }
        toolsView.showTools(false);
    }

    @Override
    public void initPagesView(PagesViewTemp pagesViewTemp) {
        this.pagesViewTemp = pagesViewTemp;
        if (TKUserUtil.mySelf_isStudent()) {
            // Students get the page bar in its collapsed form.
            pagesViewTemp.setCollapsed(true);
        }
        pagesViewTemp.setOnPageViewClickListener(this);
        pagesViewTemp.setDefaultLayout();
        pagesViewTemp.initStudentCanPage(pagesViewTemp.getTurnPageState());//初始化底部白板翻页功能权限
        // The remark helper is a singleton, so this activity becomes both its context and its
        // callback for remark changes.
        PPTRemarkUtil.getInstance().setActivity(this);
        PPTRemarkUtil.getInstance().setChangePPtRemarkIF(this);
    }

    @Override
    public void initTitleBarView(ClassRoomTitleBarView titleBarView) {
        this.titleBarView = titleBarView;
        titleBarView.initOnClick(this, this);
        RoomOperation.getInstance().handAction(titleBarView.iv_hand_up, titleBarView.txt_hand_up, titleBarView.rl_hand_up, this);
        titleBarView.setRecordStatus(RoomControler.isOpenRecord());  // 设置录制状态
    }

    @Override
    public void initTitleControlView(TKAllActionPopupView.OnTKAllActionItemClickListener listener) {
        allActionPopupView = new TKAllActionPopupView(this);
        allActionPopupView.setTKAllActionItemClickListener(listener);
        allActionPopupView.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // cb_control was disabled in onCheckedChanged while the popup was showing. It is
                // unchecked at once but only re-enabled 100 ms later.
                titleBarView.cb_control.setChecked(false);
                // 延迟恢复可点击
                titleBarView.cb_control.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        titleBarView.cb_control.setEnabled(true);
                    }
                }, 100L);
            }
        });
    }

    /**
     * 创建TKAllActionPopupView
     *
     * @param listener   点击事件
     * @param isOneToOne 是否是1对1 true 是
     */
    public void initTitleControlView(TKAllActionPopupView.OnTKAllActionItemClickListener listener, boolean isOneToOne) {
        // The base overload runs first so that allActionPopupView exists before the one-to-one
        // layout is applied to it.
        this.initTitleControlView(listener);
        if (isOneToOne && allActionPopupView != null) allActionPopupView.setOneToOneUI();
    }

    /**
     * 初始化数据信息
     */
    public void initData() {
        // The layout hint dialog is only for live, non-customized rooms. It needs the
        // "tkChangeLayoutToast" preference still false, a role other than patrol or parent, a room
        // that is not a large live class, and room type not 8.
        if (Constant.IS_CUSTOMZIED == false && !TKUserUtil.mySelf_isPlayback() && !SharePreferenceUtil.getBoolean(BaseClassRoomActivity.this, "tkChangeLayoutToast", false) && !TKUserUtil.mySelf_isPatrolAndParent() && !RoomInfo.getInstance().isLargeLiveClass() && RoomInfo.getInstance().getRoomType() != 8) {
            // Posted to the layout button so that positions are read after the title bar has been
            // laid out.
            tkBaseRootHolder.rel_tool_bar.cb_layout.post(() -> {
                TkChangeLayoutToastDialog dialog = new TkChangeLayoutToastDialog();
                Bundle bundle = new Bundle();
                int[] location = new int[2];
                if (TKUserUtil.mySelf_isTeacher()) {
                    tkBaseRootHolder.rel_tool_bar.cb_tool_case.getLocationInWindow(location);
                    // key_x is the distance from the screen's right edge to the anchor's center,
                    // minus 84 dp. Example: screen 2400 px, anchor at x 1800 and 100 px wide, 84
                    // dp = 168 px gives 600 - 50 - 168 = 382. Teachers anchor on the tool case
                    // button, other roles on the layout button.
                    int x = mScreenValueWidth - location[0];
                    bundle.putInt("key_x", x - tkBaseRootHolder.rel_tool_bar.cb_tool_case.getWidth() / 2 - KeyBoardUtil.dp2px(this, 84));
                } else {
                    tkBaseRootHolder.rel_tool_bar.cb_layout.getLocationInWindow(location);
                    int x = mScreenValueWidth - location[0] - tkBaseRootHolder.rel_tool_bar.cb_layout.getWidth() / 2 - KeyBoardUtil.dp2px(this, 84);
                    bundle.putInt("key_x", x);
                }
                dialog.showDialog(getSupportFragmentManager(), bundle, TkChangeLayoutToastDialog.class.getName());
            });
        }
        // The whiteboard view is created with the inherited margins. crateToolsPage later reads
        // its paint view, so this must come first.
        faceShareFragment = WhiteBoardConfig.getsInstance().CreateWhiteBoardView(allMargin);

        // 更新本地的翻页状态
        updateTurnPageState();
        // The gesture binder and the chat listener are set up after the turn-page state has been
        // synced.
        initBinder();
        initChatManager();
    }

    @Override
    public void onPlayBackClearAll() {
        super.onPlayBackClearAll();
        if (tkBaseRootHolder.tkChatView != null) {
            tkBaseRootHolder.tkChatView.notifyChange();
        }
    }

    private void initChatManager() {
        // Private chat can only be enabled in room types 0 and 3, and is off when the room shows
        // only teachers and videos.
        if (RoomInfo.getInstance().getRoomType() == 0 || RoomInfo.getInstance().getRoomType() == 3) {
            ChatManager.getInstance().setHasPrivateChat(!RoomControler.isOnlyShowTeachersAndVideos());
        }
        ChatManager.getInstance().setListener(new ChatManager.OnChatManagerOperateListener() {
            @Override
            public void onGetMsgSuccess() {
                // The chat view may not be in the layout, so each callback checks for it first.
                if (tkBaseRootHolder.tkChatView != null) {
                    tkBaseRootHolder.tkChatView.showChatGroupTitle();
                    tkBaseRootHolder.tkChatView.notifyChangeToBottom();
                }
            }

            @Override
            public void onPrivateChat(ChatData chat) {
                if (tkBaseRootHolder.tkChatView != null) {
                    // A private message joins the shared chat list only when a chat view exists to
                    // show it.
                    RoomSession.getInstance().chatList.add(chat);
                    tkBaseRootHolder.tkChatView.notifyChangeToBottom();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The debounce key includes the view id, so each button is throttled on its own.
        if (CommonUtil.isFastClick("View" + v.getId())) {
            return;
        }
        if (i == R.id.txt_class_begin) {
            //上课\下课
            startClass();
        } else if (i == R.id.flip_camera) {
            // The camera flip only works while the camera is in use. It toggles the inherited
            // isFrontCamera flag and tells the room manager which side to use.
            if (TKRoomManager.getInstance().isUsedCamera()) {
                if (isFrontCamera) {
                    isFrontCamera = false;
                    TKRoomManager.getInstance().selectCameraPosition(false);
                } else {
                    isFrontCamera = true;
                    TKRoomManager.getInstance().selectCameraPosition(true);
                }
            } else {
                TKToast.showToast(this, getString(R.string.tips_camera), Toast.LENGTH_SHORT);
            }
        } else if (i == R.id.txt_go_big_class) {
            showGoBigClassDialog();
        } else if (i == R.id.txt_list) {
            showAssembleDialog();
        } else if (i == R.id.txt_disband) {
            showDismissDialog();// 弹出解散学生弹窗
        } else if (i == R.id.tk_iv_share_screen) {
            // The publish list is refreshed first. Screen sharing may start only while fewer users
            // publish than the room's video limit.
            RoomSession.getInstance().getUserPublishStateList();
            if (RoomSession.publishState.size() < RoomInfo.getInstance().getMaxVideo()) {
                ScreenSharePopupWindow.getInstance().publishShareScreen(this);
            } else {
                TKToast.showToast(this, getString(R.string.tk_share_screen_maximum_number));
            }
        } else if (i == R.id.iv_report_problem) {  // 上报问题
            if (reportProblemDialog == null) reportProblemDialog = new ReportProblemDialog(this);
            reportProblemDialog.show();
        } else if (i == R.id.playback_list) // 切换到回放界面
        {
            if (RoomSession.isClassBegin) {   // 上课点击回放，发送一条消息提示学生正在回放
                // While class is running, a studentGotoLookPlayback message carrying the user's
                // nickname is sent to the target from getToExauditor before the playback screen
                // opens.
                JSONObject jsonMap = new JSONObject();
                try {
                    jsonMap.put("nickname", TKUserUtil.mySelf().getNickName());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                TKRoomManager.getInstance().pubMsg("studentGotoLookPlayback", "studentGotoLookPlayback", RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                        jsonMap.toString(), false, null, null);
            }
            Intent intent = new Intent(BaseClassRoomActivity.this, LivePlayBackActivity.class);
            intent.putExtra("formActivity", "largeClassRoomActivity");
            intent.putExtra("shareBean", shareBean);
            // The playback screen gets the share data and the current eye protection state, so it
            // can match this screen.
            intent.putExtra("isEye", titleBarView.eye_protection.isChecked());
            startActivityForResult(intent, 101);
        } else if (i == R.id.ll_action_bar_item_notice) {
            onClickNotice();
        } else if (i == R.id.llyt_net_line) { // 切换线路
            AliYunBuryingPoint.BuryingPointEvent("android_menu_010");
            // State is saved before the dialog opens, so switchServiceName can tell that a line
            // change was started from here.
            isNeedSaveState = true;
            savePublishState = TKUserUtil.mySelf().getPublishState();
            saveRole = TKUserUtil.mySelf_role();
            // The dialog is built once and reused. Its callback ignores empty names and the line
            // already in use, and otherwise switches and relabels the title bar.
            if (optimalNetworkDialog == null) {
                optimalNetworkDialog = new OptimalNetworkDialog();
                optimalNetworkDialog.setCallBack(serviceBean -> {
                    if (!TextUtils.isEmpty(serviceBean.serviceName) && TKUserUtil.mySelf().getServerName() != null) {
                        if (TKUserUtil.mySelf().getServerName().equals(serviceBean.serviceName)) {
                            return;
                        }
                        switchServiceName(serviceBean.serviceName);
                        titleBarView.tk_line_name.setText(serviceBean.stringRes);
                    }
                });
            }
            // Lines are reconciled before each show, so the dialog lists the current course
            // addresses with fresh numbering.
            getServiceList();
            String serviceName = TKUserUtil.mySelf().getServerName();
            optimalNetworkDialog.setData(mServices, serviceName);
            optimalNetworkDialog.showDialog(getSupportFragmentManager(), null, CourseThumbnailDialog.class.getName());
        } else if (i == R.id.tk_img_refresh_room) { // 刷新教室
            AliYunBuryingPoint.BuryingPointEvent("android_menu_011");
            // A room refresh is accepted at most once every 5 seconds. Inside that window a retry
            // toast is shown and nothing changes.
            if (isEnableClick(5)) {
                refreshRoom();
            } else {
                TKToast.showToast(this, getString(R.string.tk_please_try_again_later));
            }
        } else if (i == R.id.ll_time_text || i == R.id.ll_online_time || i == R.id.iv_time_arrow) {
            // 拥有者和主持人才能查看定时和计费
            if (TKUserUtil.mySelf_isTeacher()) {
                showTimePop();
            }
        }
    }

    /**
     * show定时pop
     */
    TimerTypePop timerTypePop;

    /**
     * A new pop is built every time. Its callback stores the chosen type, shows it in the title
     * bar and, for type 1, asks for online time only if no request has succeeded yet and
     * isAlreadyBegin is false.
     */
    private void showTimePop() {
        timerTypePop = null;
        timerTypePop = new TimerTypePop(this, type -> {
            this.type = type;
            if (titleBarView != null)
                titleBarView.showTimeType(type);
            if (this.type == 1) { // 计费
                if (!isRequestOnlineTime) {
                    if (!RoomOperation.getInstance().isAlreadyBegin) {
                        getOnlineTime();
                    }
                }
            }
        });
        timerTypePop.setTimerType(type);
        // Anchors on the time text when it is visible, and on the online time view otherwise.
        timerTypePop.ShowTipPop(titleBarView.ll_time_text.getVisibility() == View.VISIBLE ? titleBarView.ll_time_text : titleBarView.ll_online_time);
    }

    /**
     * 房间文档变更通知
     *
     * @param isDocChange docId发生变化标志
     * @param isShowData  是否显示数据
     */
    @Override
    public void onRoomDocChange(boolean isDocChange, boolean isShowData, ShareDoc shareDoc) {
        // A null document is ignored. When isShowData is false, the course dialog's copy of the
        // document is updated.
        if (null == shareDoc) return;
        if (!isShowData)
            CourseDialog.getInstance().changDocData(shareDoc);
        // The page bar is hidden only for H5 documents in rooms set to hide it there.
        pagesViewVisibility(shareDoc.isH5Document() && RoomControler.isH5HidePageBar());
        CourseDialog.getInstance().onUpdateRvCourse(WhiteBoardConfig.getsInstance().getDocList());
    }

    /**
     * 隐藏pptPageLayout
     *
     * @param invisibility
     */
    public void pagesViewVisibility(boolean invisibility) {
        // true hides the page bar with GONE, false shows it. Nothing happens before initPagesView
        // has run.
        if (pagesViewTemp != null) pagesViewTemp.setVisibility(invisibility ? View.GONE : View.VISIBLE);
    }

    /**
     * 断开连接
     */
    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // After a disconnect, the minimized tools' state is saved and tool case data is cleared.
        // Share rights are dropped and the JS whiteboard URL is reset, so the next join starts
        // from scratch.
        MinimizeToolsPopupWindow.getInstance().saveReconnectStatus();
        ToolCaseMgr.getInstance().cleanData(true);
        setCanShareLost();
        JSWhitePadInterface.getInstance().resetUrl();
    }

    /**
     * 判断刷新教室按钮是否可以点击
     *
     * @param intervalTime
     * @return
     */
    public boolean isEnableClick(int intervalTime) {
        // Example: interval 5, last accepted click at 10,000 ms, now 14,000 ms. 4,000 is not above
        // 5,000, so the click is refused and lastClickTime stays put; the next call passes only
        // after 15,000 ms.
        if ((System.currentTimeMillis() - lastClickTime) > intervalTime * 1000L) {
            lastClickTime = System.currentTimeMillis();
            return true;
        } else {
            return false;
        }
    }

    /**
     * 获取线路list
     */
    protected void getServiceList() {
        List<RoomConfig.CourseAddress> servicesTemp = TKRoomManager.getInstance().getCourserList();
        // A missing or empty course list leaves mServices as it was.
        if (servicesTemp == null || servicesTemp.isEmpty()) {
            return;
        }

        // 重复元素只会被入库一次
        LinkedHashSet<RoomConfig.CourseAddress> set = new LinkedHashSet<>(servicesTemp);
        // Duplicates are dropped by CourseAddress equality, and the first-seen order is kept.
        List<RoomConfig.CourseAddress> services = new ArrayList<>(set);
        // 首次获取线路
        if (mServices.isEmpty()) {
            // On the first fill, lines are labelled 1..n in course list order.
            for (int i = 0; i < services.size(); i++) {
                ServiceBean serviceBean = new ServiceBean();
                serviceBean.serviceName = services.get(i).getName();
                serviceBean.stringRes = getString(R.string.tk_line, i + 1);
                mServices.add(serviceBean);
            }
        } else {
            // 后续获取线路
            // 1. 遍历已有线路列表,如果在新线路列表能找到,在新线路中剔除; 不能找到,在已有线路列表中剔除
            for (int i = 0; i < mServices.size(); i++) {
                boolean isContained = false;//线路是否在新线路中存在
                for (int j = 0; j < services.size(); j++) {
                    if (mServices.get(i).serviceName.equals(services.get(j).getName())) {
                        services.remove(j);
                        // The index steps back after each removal so that the element shifted into
                        // the removed slot is still checked.
                        j--;
                        isContained = true;
                    }
                }
                if (!isContained) {
                    mServices.remove(i);
                    // Stepping back keeps the outer loop from skipping the entry that moved into
                    // slot i.
                    i--;
                }
            }

            // 2. 遍历新线路列表
            if (!services.isEmpty()) {
                for (int i = 0; i < services.size(); i++) {
                    ServiceBean serviceBean = new ServiceBean();
                    serviceBean.serviceName = services.get(i).getName();
                    serviceBean.stringRes = getString(R.string.tk_line, mServices.size() + 1);
                    mServices.add(serviceBean);
                }
            }

            // 3. 重新起线路名称
            for (int i = 0; i < mServices.size(); i++) {
                mServices.get(i).stringRes = getString(R.string.tk_line, i + 1);
            }
        }
    }

    /**
     * 切换线路
     *
     * @param serviceName
     */
    private void switchServiceName(String serviceName) {
        // The loading view is shown before any branch. Only the spectator branch hides it here.
        showRefreshRoomLoading();
        // 普通直播观众切换线路 只loading2秒
        if (TK_ROOM_TYPE.isIMClass(RoomInfo.getInstance().getRoomType()) && TKUserUtil.mySelf_isSpectator()) {
            // Spectators in an IM class only see a 2-second loading view and then return, so
            // switchService is never called for them.
            tkBaseRootHolder.iv_root_bg.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (tkBaseRootHolder != null && tkBaseRootHolder.re_loading != null)
                        tkBaseRootHolder.re_loading.setVisibility(View.GONE);
                }
            }, 2000);
            return;
        } else if (!isNeedSaveState && RoomInfo.getInstance().isLargeLiveClass() && TKUserUtil.mySelf_isStudent()) {
            //学生取消发布
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 0);
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "role", 98);
        }
        // Share rights are dropped and sharing stops before the service changes, and the course is
        // reloaded right after.
        setCanShareLost();
        TKRoomManager.getInstance().switchService(serviceName);
        if (wbFragment != null)
            wbFragment.refreshCourse();
    }

    /**
     * 点击View选择框更改时触发
     *
     * @param view
     * @param ischeck
     */
    @Override
    public void onCheckedChanged(CompoundButton view, boolean ischeck) {
        int i = view.getId();

        if (i == R.id.cb_file_person_media_list) {
            //直播&视频列表
            if (ischeck) {
                // The checkbox is disabled while the course list opens, and the tool case is
                // unchecked so the two popups never show together.
                titleBarView.cb_file_person_media_list.setEnabled(false);
                if (titleBarView.cb_tool_case.isChecked()) {
                    titleBarView.cb_tool_case.setChecked(false);
                }
                onClickFileList();
                CourseDialog.getInstance().show(getSupportFragmentManager(), CourseDialog.class.getName());
            } else {
                if (CourseDialog.getInstance().getDialog() != null) {
                    if (CourseDialog.getInstance().getDialog().isShowing())
                        CourseDialog.getInstance().dismiss();
                }
            }
        } else if (i == R.id.cb_member_list) {
            if (ischeck) {
                if (titleBarView.cb_tool_case.isChecked()) {
                    titleBarView.cb_tool_case.setChecked(false);
                }
                // The member list checkbox is disabled in the same way while open.
                // onClickMemberList receives both the open and the close state.
                titleBarView.cb_member_list.setEnabled(false);
            } else {
                if (memberListPopupWindowUtils != null)
                    memberListPopupWindowUtils.dismissPopupWindow();
            }
            onClickMemberList(ischeck);
        } else if (i == R.id.cb_layout) {
            if (ischeck) {
                AliYunBuryingPoint.BuryingPointEvent("android__menu_006");
                KeyBoardUtil.hideInputMethod(this);
                LayoutPopupWindow.getInstance().showPopupWindow(titleBarView.re_top_right);
                // Dismissing the layout popup in any way unchecks the button, so its checked state
                // follows the popup.
                LayoutPopupWindow.getInstance().getLayoutPopupWindow().setOnDismissListener(() -> titleBarView.cb_layout.setChecked(false));
            } else {
                LayoutPopupWindow.getInstance().dismiss();
            }
        } else if (i == R.id.cb_tool_case) {
            joinRoom = false;
            if (ischeck) {
                // The tool case checkbox stays disabled while its popup shows. After dismissal it
                // is unchecked at once and re-enabled 100 ms later.
                titleBarView.cb_tool_case.setEnabled(false);
                ToolsPopupWindow.getInstance().showPopupWindow(view, titleBarView.re_top_right, mLayoutState);
                ToolsPopupWindow.getInstance().setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        titleBarView.cb_tool_case.setChecked(false);
                        titleBarView.cb_tool_case.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                titleBarView.cb_tool_case.setEnabled(true);
                            }
                        }, 100L);
                    }
                });
            } else {
                ToolsPopupWindow.getInstance().dismiss();
            }
            onClickToolCase(ischeck);
        } else if (i == R.id.cb_setting) {
            // The settings hook gets every toggle, and the popup is closed only on uncheck.
            onClickSetting(view, ischeck);
            if (!ischeck) {
                SettingPopupWindow.getInstance().dissmis();
            }
        } else if (i == R.id.cb_choose_photo) {
            if (ischeck) {
                UploadPhotoPopupWindowUtils.getInstance().showPopupWindow(this, titleBarView.cb_choose_photo, this);
            } else {
                UploadPhotoPopupWindowUtils.getInstance().setDismiss();
            }
            onClickUploadFile(ischeck);
        } else if (i == R.id.cb_control) {
            if (ischeck) {
                AliYunBuryingPoint.BuryingPointEvent("android_menu_004");
                titleBarView.cb_control.setEnabled(false);
                // The control popup opens only during class once it has been built. Otherwise the
                // checkbox goes back to unchecked and enabled, and a toast says it cannot be used.
                if (null != allActionPopupView && RoomSession.isClassBegin) {
                    allActionPopupView.show(titleBarView.cb_control);
                } else {
                    titleBarView.cb_control.setChecked(false);
                    titleBarView.cb_control.setEnabled(true);
                    TKToast.customToast(this, getResources().getString(R.string.control_can_not_use));
                }
            } else {
                if (null != allActionPopupView)
                    allActionPopupView.dismiss();
            }
        } else if (i == R.id.cb_speed_mode) {
            onClickSpeedMode(ischeck);
        } else if (i == R.id.eye_protection) {
            // Eye protection needs the overlay permission. Without it, both eye checkboxes are
            // reset and the permission dialog opens; request code 100 in onActivityResult
            // re-checks them on RESULT_OK.
            if (!Settings.canDrawOverlays(this)) {
                titleBarView.eye_protection.setChecked(false);
                if (SettingPopupWindow.getInstance().eyemode_iv != null) {
                    SettingPopupWindow.getInstance().eyemode_iv.setChecked(false);
                }
                EyeProtectionUtil.showDialog(this);
            } else {
                EyeProtectionUtil.openSuspensionWindow(this, ischeck);
            }
        } else if (i == R.id.share) {
            if (ischeck) {
                if (shareBean != null) {
                    // Sharing runs only on check and only when share data exists. The plugin's
                    // dismiss callback unchecks the button.
                    TKPluginsManager.getInstance().getShareApi().onShare(this, shareBean.getShare_link(), shareBean.getShare_title(), shareBean.getShare_pic(), shareBean.getShare_description(), new TkShareApi.CallBack() {
                        @Override
                        public void dismiss() {
                            titleBarView.share.setChecked(false);
                        }
                    });
                }
            }
        }
        // The soft keyboard is hidden after every toggle, whichever checkbox changed.
        KeyBoardUtil.hideInputMethod(this);
    }

    /**
     * 刷新教室
     */
    public void refreshRoom() {
        TKLog.uploadLog("refreshRoom");
        // Lines are reconciled and chat history is reloaded before the next line is chosen.
        getServiceList();
        ChatManager.getInstance().getChatList(true);  // 获取历史聊天记录
        String serviceName = TKUserUtil.mySelf().getServerName();
        // 刷新教室再次调用权限
        TKUserUtil.mySelf().getProperties().remove("totalauthority");

        if (mServices != null && !mServices.isEmpty()) {
            // 默认线路
            String nextServiceName = mServices.get(0).serviceName;
            for (int i = 0; i < mServices.size(); i++) {
                // 如果在线路列表中找到当前线路
                if (mServices.get(i).serviceName.equals(serviceName)) {
                    // 不是最后一个元素
                    if (i + 1 < mServices.size()) {
                        nextServiceName = mServices.get(i + 1).serviceName;
                    } else {// 是最后一个元素
                        nextServiceName = mServices.get(0).serviceName;
                    }
                    break;
                }
            }
            serviceName = nextServiceName;
        }

        // With no lines the current server name is reused, and an empty name means no switch at
        // all.
        if (!TextUtils.isEmpty(serviceName)) switchServiceName(serviceName);
    }

    /**
     * 大课堂解散学生
     */
    public void showDismissDialog() {
        // Sends msgType 0 for the parent serial, which dismisses the small classes.
        Tools.showDialog(this, R.string.remind, getString(R.string.dismiss_all_students), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                sendBigClassroomMsg(0, RoomInfo.getInstance().parentSerial, false);
                dialog.dismiss();
            }
        });
    }

    public void showAssembleDialog() {
        // Sends msgType 1 for the parent serial, which calls back all small classes.
        Tools.showDialog(this, R.string.remind, getString(R.string.assemble_all_students), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                sendBigClassroomMsg(1, RoomInfo.getInstance().parentSerial, false);
                dialog.dismiss();
            }
        });
    }

    public void showGoBigClassDialog() {
        // Sends msgType 1 in appoint mode, which names this room and its parent.
        Tools.showDialog(this, R.string.remind, getString(R.string.assemble_students), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog dialog) {
                sendBigClassroomMsg(1, RoomInfo.getInstance().parentSerial, true);
                dialog.dismiss();
            }
        });
    }

    /**
     * 大课堂命令
     *
     * @param msgType 0解散上课中的小课堂  1召集上课中的小课堂
     */
    public void sendBigClassroomMsg(int msgType, String serial, boolean isGoBigClass) {
        // The endpoint is built from the room's base URL. Appoint mode sends isAppoint=1 with both
        // serials as appointSerial; otherwise only the given serial is sent.
        String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/sendBigClassroomMsg";
        RequestParams param = new RequestParams();
        try {
            param.put("msgType", msgType);
            if (isGoBigClass) {
                List<String> serials = new ArrayList<>();
                serials.add(RoomInfo.getInstance().getSerial());
                serials.add(RoomInfo.getInstance().parentSerial);
                param.put("isAppoint", 1);
                param.put("appointSerial", serials);
            } else {
                param.put("serial", serial);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance().post(url, param, new ResponseCallBack() {
            @Override
            public void success(int step, JSONObject jsonObject) {
                try {
                    jsonObject.getInt("result");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int errcode, Throwable error, JSONObject jsonObject) {
                // Any failure shows the plain toast text "failure".
                TKToast.showToast(getApplicationContext(), "failure");
            }
        });
    }

    /**
     * 开始上课
     */
    private void startClass() {
        // While class is running the same button ends it. With the end reminder on and time still
        // left before the scheduled end, the remind dialog shows; otherwise the dismiss dialog
        // shows.
        if (RoomSession.isClassBegin) {
            //判断是否需要下课提醒
            if (RoomControler.isRemindClassEnd()) {
                long timerMillis = ClassEndUtil.distanceClassEndTime(RoomOperation.serviceTime);
                if (timerMillis > 0) {
                    showRemindClassEndDialog();
                } else {
                    showClassDissMissDialog();
                }
            } else {
                showClassDissMissDialog();
            }
            return;
        }
        // 关闭之前弹出的工具箱
        ToolCaseMgr.getInstance().closePopupWindowWithClassBegin();
        // Rooms with a timed exit after class go through getSystemTime rather than startClass
        // directly.
        if (RoomControler.haveTimeQuitClassroomAfterClass()) {
            RoomOperation.getInstance().getSystemTime(BaseClassRoomActivity.this);
        } else {
            RoomOperation.getInstance().startClass();
        }
        // The subclass hook runs in both branches without waiting for the start to finish.
        onClickStartClass();
    }

    @Override
    public void cameraClickListener() {
        // Type 105 marks a photo meant for the video stream (see the 105 branch in
        // onActivityResult).
        cameraClickListener(105);
    }

    @Override
    public void photosClickListener(int type) {
        photoClickListener(type);
    }

    //拍照key
    public void cameraClickListener(int type) {
        isOpenCamera = true;
        mSelectImageType = type;
        // Code 2 from cameraIsCanUse opens the camera at once. Any other value asks for
        // permissions under request code 102: camera plus storage before Android 13, camera plus
        // the three media permissions from 13 on.
        if (PhotoUtils.cameraIsCanUse(this) == 2) {
            PhotoUtils.openCamera(this);
        } else {
            if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                } else {
                    ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}, 102);
                }
            } else {
                Tools.showPermissionDialog(BaseClassRoomActivity.this, getString(R.string.tk_permission_storage_desc) + "\n\n" + getString(R.string.tk_permission_photo_desc), dialog -> {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                    } else {
                        ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.CAMERA, Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}, 102);
                    }
                });
            }
        }
        // 暂停发视频流
        if (!isPauseLocalVideo) {
            TKRoomManager.getInstance().pauseLocalCamera();
            isPauseLocalVideo = !isPauseLocalVideo;
        }
        isBackApp = true;
    }

    //选择key
    public void chooseClickFile() {
        // With access granted, a system picker for any openable file opens under request 1001.
        // Otherwise permissions are requested under 103, which calls this method again once
        // granted.
        if (fileChooseCanUse(this) == 1) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("*/*");//文件类型*/指不指定文件类型
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, 1001);
        } else {
            if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                    ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                } else {
                    ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}, 103);
                }
            } else {
                Tools.showPermissionDialog(BaseClassRoomActivity.this, getString(R.string.tk_permission_storage_desc), dialog -> {
                    dialog.dismiss();
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
                        ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 103);
                    } else {
                        ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO}, 103);
                    }
                });
            }
        }
    }

    /**
     * Returns 1 when access is granted and 0 otherwise. Before Android 13 only write storage is
     * checked; from 13 on all three media permissions must be granted.
     */
    public static int fileChooseCanUse(Activity activity) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int permission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission == PackageManager.PERMISSION_GRANTED) {
                return 1;
            } else {
                return 0;
            }
        } else {
            int permission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_AUDIO);
            int permission1 = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_IMAGES);
            int permission2 = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_VIDEO);

            if (permission == PackageManager.PERMISSION_GRANTED && permission1 == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED) {
                return 1;
            } else {
                return 0;
            }
        }
    }


    @Override
    public void photoClickListener(int type) {
        // The type and isPhotoClick are stored first, so the permission result 101 can retry with
        // the same type.
        mSelectImageType = type;
        isBackApp = true;
        isPhotoClick = true;
        // Before Android 13 only write storage is needed. From 13 on, all three media permissions
        // must be granted before the album opens.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int permission = ContextCompat.checkSelfPermission(BaseClassRoomActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                } else {
                    Tools.showPermissionDialog(BaseClassRoomActivity.this, getString(R.string.tk_permission_storage_desc), dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    });
                }
            } else {
                PhotoUtils.openAlbum(BaseClassRoomActivity.this);
            }
        } else {
            int permission = ContextCompat.checkSelfPermission(BaseClassRoomActivity.this,
                    Manifest.permission.READ_MEDIA_AUDIO);

            int permission2 = ContextCompat.checkSelfPermission(BaseClassRoomActivity.this,
                    Manifest.permission.READ_MEDIA_VIDEO);

            int permission3 = ContextCompat.checkSelfPermission(BaseClassRoomActivity.this,
                    Manifest.permission.READ_MEDIA_IMAGES);

            if (permission != PackageManager.PERMISSION_GRANTED || permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}, 101);
                } else {
                    Tools.showPermissionDialog(BaseClassRoomActivity.this, getString(R.string.tk_permission_storage_desc), dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(BaseClassRoomActivity.this, new String[]{Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES}, 101);
                    });
                }

            } else {
                PhotoUtils.openAlbum(BaseClassRoomActivity.this);
            }
        }
    }

    @Override
    public void onRoomJoin() {
        // Oral popups are closed before the base join logic runs.
        OralUtil.getInstance().closeAllORalPop();
        super.onRoomJoin();
        SkinUtil.getInstance().setBackgroundUI(tkBaseRootHolder.iv_root_bg, titleBarView);
        // Resetting isFirstLost means the next disconnect is treated as the first one again.
        isFirstLost = true;
        getServiceList();
        if (autoBeginTimer != null) autoBeginTimer.cancel();
        autoBeginTimer = RoomControler.isAutoClassBegin() ? AutoClassBeginUtil.tryAutoBegin()
                : AutoClassBeginUtil.startClassBeginCountdown(this, titleBarView.ll_time_text, this::startClass);

        // After the lines are reconciled, the entry for the server this user joined on gives the
        // title bar label, and an open line dialog is refreshed with it.
        for (ServiceBean sb : mServices) {
            if (!TextUtils.isEmpty(TKUserUtil.mySelf().getServerName()) && StringUtils.isNotEmpty(sb.serviceName) && sb.serviceName.equals(TKUserUtil.mySelf().getServerName())) {
                titleBarView.tk_line_name.setText(sb.stringRes);
                if (optimalNetworkDialog != null && optimalNetworkDialog.isVisible()) {
                    optimalNetworkDialog.setData(mServices, sb.serviceName);
                }
                break;
            }
        }
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        super.onUserJoined(user, inList);
        if (!inList) AutoClassBeginUtil.studentJoin();
        if (memberListPopupWindowUtils != null) memberListPopupWindowUtils.updateMemberList(user, true);
    }

    @Override
    public void onUserLeft(RoomUser user) {
        super.onUserLeft(user);
        if (memberListPopupWindowUtils != null) memberListPopupWindowUtils.updateMemberList(user, false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is checked, and the event is always passed on to the normal dispatch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            // 判断是点击了切换布局按钮
            if (Tools.isInView(ev, titleBarView.cb_layout)) {
                if (!titleBarView.cb_layout.isEnabled()) {
                    String tips;
                    if (StartGroupingDataUtil.isDiscussioning) {
                        tips = getString(R.string.tk_layout_toast_enable_3);
                    } else {
                        tips = getString(R.string.tk_layout_toast_enable_2);
                    }
                    TKToast.customToast(this, tips);
                }
            }

            // Any touch lets the blacklist view hide itself.
            JoinBlackListViewUtils.getInstance().onTouchHide(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 请求权限返回结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // For request 101, a single-entry denial resets the pick type and runs the storage check,
        // and a result with every entry granted retries the album when the album path asked.
        if (requestCode == 101) {
            if (grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_DENIED) {
                mSelectImageType = 0;
                RoomCheck.getInstance().checkStorage(BaseClassRoomActivity.this);
            } else if (allGranted(grantResults)) {
                if (isPhotoClick) {
                    photoClickListener(mSelectImageType);
                }
            }
        }
        if (requestCode == 102) {
            // Request 102 retries the camera only when every entry is granted. Every other result
            // resets the pick type and runs the camera check.
            if (allGranted(grantResults)) {
                if (isOpenCamera) {
                    cameraClickListener(mSelectImageType);
                }
            } else {
                mSelectImageType = 0;
                checkCamera();
            }
        }
        if (requestCode == 103) {
            // Request 103 retries the file chooser when every entry is granted.
            if (allGranted(grantResults)) {
                chooseClickFile();
            }
        }
        if (requestCode == OralUtil.getInstance().REQUEST_CODED) {
            // A denied microphone request is recorded on the oral helper and the voice test
            // helper, so they can respond to it.
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                OralUtil.getInstance().isGrantDenied = true;
            }
        }
        if (requestCode == TKVoiceTestUtil.getInstance().REQUEST_CODED) {
            if (grantResults.length == 1 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                TKVoiceTestUtil.getInstance().setGrantDenied(true);
            }
        }
    }

    private static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) return false;
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) return false;
        }
        return true;
    }

    /**
     * 退出教室对话框
     */
    public void showExitDialog() {
        Tools.showRoomLeftDialog(this, R.string.remind, getString(R.string.logouts), dialog -> {
            // 离开教室
            onClickExitActivity();

            TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_click&message=BaseClassRoomActivity.showExitDialog");
            TKRoomManager.getInstance().leaveRoom();
            dialog.dismiss();

            // 如果已调用离开教室回调, 调用界面返回
            if (!RoomSession.isInRoom) {
                closeLeftRoom();
            }
        });
    }

    /**
     * 离开教室的回调（SDK 稍后才报告离开）；界面已关闭时不再收到
     */
    @Override
    public void onRoomLeave() {
        super.onRoomLeave();
        closeLeftRoom();
    }

    /**
     * 已离开教室：告诉宿主、销毁房间并关闭界面
     */
    private void closeLeftRoom() {
        RoomClient.getInstance().leftRoomComplete();
        TKRoomManager.getInstance().destroy();
        RoomClient.getInstance().onRoomDestroy();
        finish();
    }

    /**
     * 后退键
     */
    @Override
    public void onBackPressed() {
        // Back never closes the screen directly. It always goes through the exit confirmation.
        showExitDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PhotoUtils.REQUEST_CAMERA) {//拍照的标识码
            // The camera paused by cameraClickListener is resumed whatever the result.
            if (isPauseLocalVideo) {
                TKRoomManager.getInstance().resumeLocalCamera();
                isPauseLocalVideo = !isPauseLocalVideo;
            }
            isOpenCamera = false;
            // A cancelled or failed capture hands over to cameraLostResume and stops.
            if (resultCode != Activity.RESULT_OK) {
                cameraLostResume();
                return;
            }
            if (mSelectImageType == 105) {   // 发视频流
                Uri uri;
                // Some camera apps return no data when writing to the prepared URI, so
                // PhotoUtils.imageUri stands in for the result.
                if (data == null || data.getData() == null) {
                    uri = PhotoUtils.imageUri;
                } else {
                    uri = data.getData();
                }
                intentToPhotoSetting(uri, 3);
            } else {
                PhotoUtils.uploadCameraImage(this, requestCode, data);
                // Courseware uploads by students during class end here.
                if (mSelectImageType == 102) {//上传课件
                    if (RoomSession.isClassBegin && TKUserUtil.mySelf_isStudent()) {
                        return;
                    }
                }
            }
        } else if (requestCode == PhotoUtils.REQUEST_ALBUM) {//选择相册的标识码
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
            // Type 101 sends an image to chat. It is blocked for blacklisted users, and an
            // inblacklist value of the wrong type counts as not blacklisted.
            if (mSelectImageType == PhotoUtils.TYPE_CHAT) {   // 发消息
                RoomUser user = TKUserUtil.mySelf();
                boolean inblacklist = false;
                if (user.getProperties().containsKey("inblacklist")) {
                    try {
                        inblacklist = Tools.isTure(user.getProperties().get("inblacklist"));
                    } catch (ClassCastException e) {
                    }
                }
                if (!inblacklist) {
                    // Both input popups are closed before the upload.
                    if (mInputWindowPop != null) {
                        mInputWindowPop.dismissPopupWindow();
                        mInputWindowPop.dismissInputPopupWindow();
                    }
                    PhotoUtils.uploadAlbumImage(this, data, mSelectImageType);
                }
            } else {
                // Type 105 goes on to the photo settings screen under request 4 rather than being
                // uploaded.
                if (mSelectImageType == 105) {
                    intentToPhotoSetting(data.getData(), 4);
                } else {
                    PhotoUtils.uploadAlbumImage(this, data, mSelectImageType);
                    if (mSelectImageType == 102) {//上传课件
                        // The course list opens 1 s after a courseware upload, but not for
                        // students in class, and only when students may turn pages.
                        if (!(RoomSession.isClassBegin && TKUserUtil.mySelf_isStudent()) && RoomControler.isStudentCanTurnPage()) {
                            //非上课中的学生且允许学生翻页时弹出课件列表
                            titleBarView.eye_protection.postDelayed(() -> CourseDialog.getInstance().show(getSupportFragmentManager(), CourseDialog.class.getName()), 1000L);
                        }
                    }
                }
            }
        } else if (requestCode == 3) {// 拍照后的照片设置页返回
            // Cancelling the photo settings screen reopens the camera for another shot. Any other
            // result hands over to cameraLostResume.
            if (resultCode == Activity.RESULT_CANCELED) {
                PhotoUtils.openCamera(this);
            } else {
                cameraLostResume();
            }
        } else if (requestCode == 4) {// 选择照片后的照片设置页返回
            // Same as request 3, but a cancel reopens the album.
            if (resultCode == Activity.RESULT_CANCELED) {
                PhotoUtils.openAlbum(this);
            } else {
                cameraLostResume();
            }
        } else if (requestCode == 100) {
            // 护眼模式
            if (resultCode == RESULT_OK) {
                titleBarView.eye_protection.setChecked(true);
                if (SettingPopupWindow.getInstance().eyemode_iv != null) {
                    SettingPopupWindow.getInstance().eyemode_iv.setChecked(true);
                }
            }
        } else if (requestCode == 1001) {
            // A file picked under request 1001 goes through the same upload helper as a camera
            // image.
            if (null != data) {
                PhotoUtils.uploadCameraImage(this, requestCode, data);
            }
        } else if (requestCode == 1002) {// 准备分享屏幕
            // Request 1002 holds the screen capture consent, and sharing starts only when it was
            // granted.
            if (resultCode == RESULT_OK) {
                ScreenSharePopupWindow.getInstance().startShareScreen(data);
            }
        }
    }

    // 更改总权限时，更改翻页状态
    public void totalAuthorityUpdate(Map<String, Object> map, RoomUser srcUser) {
        // Only non-teachers react, and only to a change of their own totalauthority. Turn-page
        // state, the page bar zoom sync, the whiteboard page lock and the video controls are
        // refreshed in that order.
        if (map.containsKey("totalauthority") && !TKUserUtil.mySelf_isTeacher()) {
            if (srcUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                Tools.isTure(map.get("totalauthority"));
                updateTurnPageState();
                if (pagesViewTemp != null)
                    pagesViewTemp.updateCourseZoomSync();
                if (wbFragment != null) {
                    wbFragment.refreshInhibitTurnPage();
                }
                if (videofragment != null)
                    videofragment.onControlStateChange();
            }
        }
    }

    public void startShareScreen() {
        tkBaseRootHolder.fl_share_screen.setVisibility(View.VISIBLE);
        // The popup's callback tears down the share UI through onShareScreenCommon(0).
        ScreenSharePopupWindow.getInstance().setCallBack(() -> {
            onShareScreenCommon(0);
        });
        // The share popup opens 1 s later, while the UI switches to sharing mode at once.
        tkBaseRootHolder.fl_share_screen.postDelayed(new Runnable() {
            @Override
            public void run() {
                ScreenSharePopupWindow.getInstance().showPopupWindow(tkBaseRootHolder.iv_root_bg, tkBaseRootHolder.fl_share_screen);
            }
        }, 1000L);
        onShareScreenCommon(1);
    }

    /**
     * 跳转至设置
     *
     * @param uri
     */
    private void intentToPhotoSetting(Uri uri, int requestCode) {
        // A null URI does nothing, so the photo flag is not set.
        if (null == uri) return;
        isIntentPhoto = true;
        Intent intent = new Intent(BaseClassRoomActivity.this, PhotoSettingActivity.class);
        intent.setData(uri);
        intent.putExtra("requestCode", requestCode);
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TKLog.uploadLog(TAG + "activity:onResume");
        // Only a return from the camera or album restarts the room session. The flag is cleared
        // every time.
        if (isBackApp)
            RoomSession.getInstance().onStart();
        isBackApp = false;
    }

    @Override
    protected void onStop() {
        TKLog.uploadLog(TAG + "activity:onStop");
        //如果打开系统相机或相册那么不标记
        if (!isFinishing() && !isIntentPhoto) {
            if (RoomSession.isInRoom) {
                // 置后台停止视频流
                TKRoomManager.getInstance().setInBackGround(true);
                if (TKUserUtil.mySelf() != null) {
                    // Only students and teachers tell everyone they are in the background. Other
                    // roles only switch the local video to background mode.
                    if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isTeacher()) {
                        isBackGround = true;
                        TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "isInBackGround", true);

                    }
                }
                hidePopupWindow(false, false);
            }
        }
        isIntentPhoto = false;

        // The base onStop runs last, after the room state has been updated.
        super.onStop();

    }

    //共享MP3和MP4
    @Override
    public void onShareMediaState(String peerId, int state, Map<String, Object> map) {
        // State 0 ends the shared media, so the student share button may show again and the MP3
        // controls are cleared.
        if (state == 0) {//取消共享
            showStudentShareScreenUI();
            mp3ControlView.setMediaAttrs(null);
        } else {
            //audio Controller
            boolean audio = false;
            if (map.containsKey("audio")) {
                // Only audio media gets the MP3 controls. The audio value must be a Boolean for
                // this cast, and the share button is hidden for any media.
                audio = (Boolean) map.get("audio");
                if (audio) {
                    mp3ControlView.setMediaAttrs(map);
                }
            }
            titleBarView.ivShareScreen.setVisibility(View.GONE);
        }
        super.onShareMediaState(peerId, state, map);
    }

    @Override
    public void onShareScreenState(String peerId, int state) {
        super.onShareScreenState(peerId, state);
        // For the user's own share, state 0 stops it and state 1 starts the local share flow.
        if (TKUserUtil.mySelf().getPeerId().equals(peerId)) { // 自己发布的共享
            if (state == 0) { //关闭共享
                stopShareScreen();
            } else if (state == 1) {//准备开启共享
                startShareScreen();
            }
        } else {  // 其他用户发布的共享
            if (state == 0) {//取消共享
                // When another user stops sharing, the fragment is removed and the remote screen
                // is unplayed.
                removeScreenFragment();
                // 归还资源
                TKRoomManager.getInstance().unPlayScreen(peerId);
            } else if (state == 1) {//开始共享，订阅
                // A teacher hides the share container for a sharer who is not in the session and
                // goes no further.
                if (!RoomSession.getInstance().containUser(peerId)) {
                    if (TKUserUtil.mySelf_isTeacher()) {
                        tkBaseRootHolder.fl_share_screen.setVisibility(View.GONE);
                        return;
                    }
                }

                // ScreenFragment is a shared instance. It is only added when not already attached,
                // and commitAllowingStateLoss lets the commit go through even after state has been
                // saved.
                screenFragment = ScreenFragment.getInstance();
                screenFragment.setPeerId(peerId);
                if (!screenFragment.isAdded()) {
                    mediafragmentManager = getSupportFragmentManager();
                    ft = mediafragmentManager.beginTransaction();
                    tkBaseRootHolder.fl_share_screen.setVisibility(View.VISIBLE);
                    ft.replace(R.id.fl_share_screen, screenFragment);
                    ft.commitAllowingStateLoss();
                }
            }
        }
        // The shared UI update runs for every state. The teacher early return skips it.
        onShareScreenCommon(state);
    }

    public void onShareScreenCommon(int state) {
        titleBarView.onShareScreenTabbarUi(state != 0);
        // 关闭共享
        if (state == 0) {
            tkBaseRootHolder.fl_share_screen.setVisibility(View.GONE);
            setPopupWindowVisibilityWithShareScreen(View.VISIBLE);
            showStudentShareScreenUI();
            // When sharing ends, tools come back for the teacher, and for users allowed to draw in
            // class who are not patrol, parent or auditor.
            if ((!TKUserUtil.mySelf_isPatrolAndParent() && !TKUserUtil.mySelf_isAuditors() && RoomSession.isClassBegin
                    && TKUserUtil.mySelf().isCanDraw()) || TKUserUtil.mySelf_isTeacher()) {
                if (toolsView != null) {
                    toolsView.showTools(true);
                }
            }
        } else if (state == 1) {// 开始共享，隐藏其它布局
            titleBarView.ivShareScreen.setVisibility(View.GONE);
            setPopupWindowVisibilityWithShareScreen(View.GONE);
            // While sharing, a teacher also asks remote users to close their popups.
            if (TKUserUtil.mySelf_isTeacher()) sendDismissPopRemoteMsgWithShareScreen();
            if (wbFragment != null) { //关闭当前电影
                WhiteBoardConfig.getsInstance().closeNewPptVideo();
            }
            hidePopupWindow(false, false);
        }
        // Local whiteboard full screen is left unless the room itself is in full screen mode.
        if (!RoomSession.fullScreen) {
            WhiteBoardManager.getInstance().fullScreenLocal(false, false);
        }
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
        super.onRemotePubMsg(id, name, ts, data, inList, fromId);
        JSONObject msgObj = null;
        // String payloads are parsed as JSON and map payloads are wrapped. The handlers below that
        // read msgObj rely on a payload being present.
        if (null != data) {
            if (data instanceof String) {
                try {
                    msgObj = new JSONObject((String) data);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                msgObj = new JSONObject((Map) data);
            }
        }
        if (name.equals("doubleClickVideo")) {
            boolean isScreen = msgObj.optBoolean("isScreen");
            runOnUiThread(() -> {
                // A double click on the screen video stops sharing only when this user is the
                // current sharer.
                if (RoomSession.isShareScreen && isScreen && TKUserUtil.mySelf().getPeerId().equals(RoomSession.shareId)) {
                    stopShareScreen();
                }
            });
        } else if (name.equals("cancelDesktopShare")) {
            // A cancel request is handled as if the user had ended their own share.
            onShareScreenState(TKUserUtil.mySelf().getPeerId(), 0);
        }
        // This chain is separate from the one above, so a message name is matched against both.
        if (name.equals("videoDraghandle")) {
            if (allActionPopupView != null) {
                allActionPopupView.setIsVideoDrag(true);
            }
        } else if (name.equals("WhiteBoardZoomAndScroll")) {
            if (inList) {//历史记录里的白板状态回放
                // History entries are replayed 2 s later. Live entries sent by this user are
                // skipped, because they were applied locally already.
                tkBaseRootHolder.rl_course_touch.postDelayed(() -> acceptWhiteBoardZoomAndScroll(data, inList), 2000L);
            } else {//白板状态
                if (!TKRoomManager.getInstance().getMySelf().getPeerId().equals(fromId)) {
                    acceptWhiteBoardZoomAndScroll(data, false);
                }
            }
        } else if (name.equals("SyncCourse")) {
            // Stores the course sync flag on PagesViewTemp, which sendWhiteBoardZoomAndScroll
            // checks before broadcasting.
            PagesViewTemp.courseWorkSync = msgObj.optBoolean("isSyncCourse");
            updateTurnPageState();
            if (pagesViewTemp != null) pagesViewTemp.updateLargeAndSmallState();
        } else if (name.equals("allTurnPage")) { // 全体翻页权限
            boolean allTurnPage = msgObj.optBoolean("allTurnPage");
            PagesViewTemp.allTurnPage = allTurnPage;
            // Students, auditors, and spectators whose TX video is set up get a toast and updated
            // paging. The teacher only mirrors the flag in the control popup.
            if ((TKUserUtil.mySelf_isStudent() || (TKUserUtil.mySelf_isSpectator() && RoomMediaManager.getInstance().initTxVideo()) || TKUserUtil.mySelf_isAuditors())) { // 学生
                TKToast.customToastTop(this, getString((allTurnPage) ? R.string.turn_the_page : R.string.no_flipping));
                updateTurnPageState();
            } else if (TKUserUtil.mySelf_isTeacher()) {
                if (allActionPopupView != null)
                    allActionPopupView.setAllTurnPageState(allTurnPage);
            }
        } else if (name.equals("ShowPage")) {
            // The teacher page is taken as the local current page. A live page turn by this user
            // resets the pan and broadcasts zoom with zero scroll.
            PagesViewTemp.teacherCurrentPage = WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage();
            if (pagesViewTemp != null) pagesViewTemp.updateLargeAndSmallState();
            if (TKUserUtil.mySelf().getPeerId().equals(fromId)) {  // 自己翻页
                if (!inList) {// 白板的缩放比例、移动位置恢复
                    gestureViewBinder.resetTranslationXY();
                    sendWhiteBoardZoomAndScroll(true);
                }
            }
        } else if (name.equals("FileRename")) {
            String fileId = msgObj.optString("fileid");
            String fileName = msgObj.optString("filename");
            // The first document with a matching id is renamed. The current file and media
            // documents are renamed separately, because they may be other objects.
            for (ShareDoc doc : WhiteBoardConfig.getsInstance().getDocList()) {
                if (doc != null)
                    if (TextUtils.equals(doc.getFileid(), fileId)) {
                        doc.setFilename(fileName);
                        break;
                    }
            }
            if (TextUtils.equals(WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid(), fileId)) {
                WhiteBoardManager.getInstance().getCurrentFileDoc().setFilename(fileName);
            }
            if (TextUtils.equals(WhiteBoardManager.getInstance().getCurrentMediaDoc().getFileid(), fileId)) {
                WhiteBoardManager.getInstance().getCurrentMediaDoc().setFilename(fileName);
            }
            CourseDialog.getInstance().onUpdateRvCourse(WhiteBoardConfig.getsInstance().getDocList());
        } else if (name.equals("ClassBegin")) {
            // isAlreadyBegin is true only when class began live, and false when the message comes
            // from history.
            RoomOperation.getInstance().isAlreadyBegin = !inList;
            if (titleBarView != null)
                titleBarView.isShowTimeArrow();
        } else if (name.equals("switchLayout")) {
            // Non-teachers close the layout popup when the teacher switches layout.
            if (TKUserUtil.mySelf_isTeacher()) return;
            LayoutPopupWindow.getInstance().dismiss();
        } else if (name.equals("ClearChat")) {// 老师清除聊天记录
            // Only a live clear resets the unread badge to 0 and refreshes the chat view.
            if (!inList) {
                if (tkBaseRootHolder.tkChatView != null) {
                    // 数字标识重置0
                    tkBaseRootHolder.tkChatView.setNoReadChatMessage(0);
                    tkBaseRootHolder.tkChatView.showChatGroupTitle();
                    tkBaseRootHolder.tkChatView.notifyChange();
                }
            }
        } else if (name.equals(TKLiveConstants.PUB_QUESTION_NAIRE_IN)) { // 问卷
            TKLiveWjDialog wjDialog = FormDataUtil.getInstance(this).tkLiveWjDialog;
            String action = msgObj.optString("action");
            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                if (action.equals("end")) wjDialog.endQuestionnaireTeacher(msgObj.optString("id"));
                else wjDialog.refreshFormDataStatus(msgObj);
            } else if (action.equals("end")) {
                wjDialog.endQuestionnaire();
            } else {
                wjDialog.setFormId(msgObj.optString("id")).setFormNum(msgObj.optString("form_number")).loadUrl();
                wjDialog.show();
            }
        } else if (name.equals("GroupPhoto") && TKUserUtil.mySelf_isStudent()) { // 合影：id 与倒计时秒数
            groupPhotoDialog = new GroupPhotoDialogFragment();
            groupPhotoDialog.setActivity(this, isFrontCamera);
            groupPhotoDialog.setData(msgObj.optString("id"), msgObj.optInt("time"), false);
            groupPhotoDialog.showDialog(getSupportFragmentManager(), GroupPhotoDialogFragment.class.getName());
        }
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean inList, long ts, String fromId) {
        super.onRemoteDelMsg(name, data, inList, ts, fromId);
        // Deleting videoDraghandle clears the drag flag that the matching pub message set.
        if (name.equals("videoDraghandle")) {
            if (allActionPopupView != null) {
                allActionPopupView.setIsVideoDrag(false);
            }
        } else if (name.equals("GroupPhoto") && groupPhotoDialog != null && groupPhotoDialog.isAdded()) {
            groupPhotoDialog.dismissAllowingStateLoss();
        }
    }

    //----------------------------信令-------------------------------
    public void acceptSignalingClassBegin(boolean classBegin) {
        // The settings button and paging are refreshed on class begin signalling whatever the
        // value of classBegin.
        setSettingBtnUi(titleBarView.cb_setting);
        updateTurnPageState();
    }

    //----------------------------加载文档/图片完成-----------------------
    public void setWhiteBoardCanvasSize(int width, int height) {
        int rl_course_width = 0, rl_course_height = 0;

        // 4:3 branch. Example: 800x600 area gives width 600*4/3 = 800 and height 600; a narrower
        // area clamps the width to the area and recomputes the height.
        if (irregular != 0 && irregular <= 1.33f) { // 4 : 3
            rl_course_width = height * 4 / 3;
            rl_course_height = rl_course_width * 3 / 4;
            if (rl_course_width > width) {
                rl_course_width = width;
                rl_course_height = rl_course_width * 3 / 4;
            }

        } else if (scale == 1) {// 16 : 9
            rl_course_width = height * 16 / 9;
            rl_course_height = rl_course_width * 9 / 16;

            if (rl_course_width >= width) {
                rl_course_width = width;
                rl_course_height = rl_course_width * 9 / 16;
            }
            irregular = 16f / 9f;
        } else if (scale == 2) {
            // Fits by ratio. Example: irregular 16/9 in 1000x600 gives 600*1.78 = 1066 > 1000, so
            // width 1000 and height (int)(1000/1.78) = 562.
            if ((height * irregular) <= width) {
                rl_course_width = (int) (height * irregular);
                rl_course_height = height;
            } else {
                rl_course_width = width;
                rl_course_height = (int) (width / irregular);
            }
        }

        // rl_course_touch + rl_course_screenshots
        int rl_course_screenshots_width = 0, rl_course_screenshots_height = 0;

        // The inner board uses the same ratio, clamped to the outer width. Integer casts can make
        // it a pixel smaller than the outer size.
        rl_course_screenshots_width = (int) (rl_course_height * irregular);
        rl_course_screenshots_height = (int) (rl_course_screenshots_width / irregular);

        if (rl_course_screenshots_width > rl_course_width) {
            rl_course_screenshots_width = rl_course_width;
            rl_course_screenshots_height = (int) (rl_course_screenshots_width / irregular);
        }
        tkBaseRootHolder.rl_course_touch.getLayoutParams().width = rl_course_width;
        tkBaseRootHolder.rl_course_touch.getLayoutParams().height = rl_course_height;

        // rl_course_screenshots + 2个白板容器
        tkBaseRootHolder.rl_course_screenshots.getLayoutParams().width = rl_course_screenshots_width;
        tkBaseRootHolder.rl_course_screenshots.getLayoutParams().height = rl_course_screenshots_height;

        // 记录白板尺寸
        tkBaseRootHolder.rl_course_screenshots.setTag(rl_course_screenshots_width + "_" + rl_course_screenshots_height);
        tkBaseRootHolder.rl_course_screenshots.postInvalidate();
        tkBaseRootHolder.rl_course_screenshots.requestLayout();

        // The whiteboard layers and the video sizes follow only once the whiteboard page has
        // finished loading.
        if (wbFragment != null && WBSession.isPageFinish) {
            WhiteBoardConfig.getsInstance().setFaceShareSize(rl_course_screenshots_width, rl_course_screenshots_height);
            ViewScaleUtils.getInstance().SetFaceShareSize(rl_course_screenshots_width, rl_course_screenshots_height);
            tkBaseRootHolder.wb_proto_genesis.getLayoutParams().width = rl_course_screenshots_width;
            tkBaseRootHolder.wb_proto_genesis.getLayoutParams().height = rl_course_screenshots_height;
            tkBaseRootHolder.wb_container.getLayoutParams().width = rl_course_screenshots_width;
            tkBaseRootHolder.wb_container.getLayoutParams().height = rl_course_screenshots_height;
            if (videofragment != null) {
                videofragment.updateVideoSize();
            }
        }

        // Each layout pass applies pending zoom and scroll data once and then clears it. Passes
        // with no pending data do nothing.
        if (wbLayoutListener == null) {
            wbLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // 布局完成后恢复保存的白板缩放和移动状态
                    if (saveWhiteBoardZoomAndScrollData != null) {
                        acceptWhiteBoardZoomAndScroll(saveWhiteBoardZoomAndScrollData, true);
                        saveWhiteBoardZoomAndScrollData = null;
                    }
                }
            };
            tkBaseRootHolder.rl_course_touch.getViewTreeObserver().addOnGlobalLayoutListener(wbLayoutListener);
        }
    }

    private ViewTreeObserver.OnGlobalLayoutListener wbLayoutListener;

    /**
     * Zoom and scroll data waiting for the next layout of the touch layer.
     */
    public Object saveWhiteBoardZoomAndScrollData;

    public void stopShareScreen() {
        ScreenSharePopupWindow.getInstance().stopShareScreen();
    }

    protected void removeScreenFragment() {
        // Popups hidden for sharing are shown again before the fragment is removed. The shared
        // reference is cleared afterwards.
        setPopupWindowVisibilityWithShareScreen(View.VISIBLE);
        screenFragment = ScreenFragment.getInstance();
        mediafragmentManager = getSupportFragmentManager();
        ft = mediafragmentManager.beginTransaction();

        if (screenFragment.isAdded()) {
            ft.remove(screenFragment);
            ft.commitAllowingStateLoss();
        }
        screenFragment = null;
    }

    @Override
    public void onGetRoomUsersBack(ArrayList<RoomUser> users) {
        if (memberListPopupWindowUtils != null) memberListPopupWindowUtils.setBigRoomUserList(users);
    }

    @Override
    public void onUserPropertyChanged(RoomUser targetUser, Map<String, Object> tMap, String fromID) {
        super.onUserPropertyChanged(targetUser, tMap, fromID);
        if (memberListPopupWindowUtils != null) memberListPopupWindowUtils.notifyMemberListAdapter();
        // In room types 0 and 3, a change to the user's own publish state that turns on a stream
        // without the matching device runs the device check. It also adds "undetect" to that
        // device's error tag.
        if (RoomInfo.getInstance().getRoomType() == 0 || RoomInfo.getInstance().getRoomType() == 3) {
            if (targetUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                if (tMap.containsKey("publishstate")) {
                    // States 1 and 3 include audio. Example: "" becomes "undetect", "x" becomes
                    // "x&undetect", and a tag already containing "undetect" stays as it is.
                    if ((targetUser.getPublishState() == 3 || targetUser.getPublishState() == 1) && !targetUser.isHasAudio()) {
                        checkMicrophone();
                        if (StringUtils.isNotEmpty(deviceErrMsgAudio)) {
                            if (!deviceErrMsgAudio.contains("undetect")) {
                                deviceErrMsgAudio += "&undetect";
                            }
                        } else {
                            deviceErrMsgAudio = "undetect";
                        }
                        setChangeUerPropertyAudio(deviceErrMsgAudio);
                    }
                    // States 2 and 3 include video, and the video tag follows the same rule.
                    if ((targetUser.getPublishState() == 3 || targetUser.getPublishState() == 2) && !targetUser.isHasVideo()) {
                        checkCamera();
                        if (StringUtils.isNotEmpty(deviceErrMsgVideo)) {
                            if (!deviceErrMsgVideo.contains("undetect")) {
                                deviceErrMsgVideo += "&undetect";
                            }
                        } else {
                            deviceErrMsgVideo = "undetect";
                        }
                        setChangeUerPropertyVideo(deviceErrMsgVideo);
                    }
                }
            }
        }

        if (RoomInfo.getInstance().isLargeLiveClass() && tMap.containsKey("publishstate")
                && TKUserUtil.isMyself(targetUser.getPeerId()) && !TKUserUtil.mySelf_isPatrolAndParent()) {  // 大班课切换线路
            // In a large live class, when the line UI shows but no lines are known yet, lines are
            // loaded 300 ms later and the title label is matched to the current server.
            if (titleBarView.llyt_net_line.getVisibility() == View.VISIBLE) {
                if (mServices == null || mServices.isEmpty()) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            getServiceList();
                            for (int i = 0; i < mServices.size(); i++) {
                                if (!TKUserUtil.mySelf().getServerName().isEmpty() && mServices.get(i).serviceName.equals(TKUserUtil.mySelf().getServerName())) {
                                    titleBarView.tk_line_name.setText(mServices.get(i).stringRes);
                                }
                            }
                        }
                    }, 300);
                }
            }
        } else if (tMap.containsKey("canshare") && targetUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId()) && !TKUserUtil.mySelf_isTeacher()) {
            // A non-teacher's own canshare shows the share button only when the room also allows
            // student screen sharing. Otherwise the tip and button are hidden.
            if (Tools.isTure(tMap.get("canshare")) && RoomControler.isSetStudentShareScreen()) {
                showStudentShareScreenUI();
            } else {
                ScreenSharePopupWindow.getInstance().dismissStudentShareTips();
                titleBarView.ivShareScreen.setVisibility(View.GONE);
            }
        }

        if (targetUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
            if (tMap.containsKey("candraw")) {
                // The drawing right is pushed to the sync edit view and the touch layer, and the
                // paging is refreshed.
                isCanDraw = Tools.isTure(tMap.get("candraw"));
                if (ToolCaseMgr.getInstance().syncEditView != null) {
                    ToolCaseMgr.getInstance().syncEditView.setPropertyCanDraw(isCanDraw);
                }
                if (tkBaseRootHolder.rl_course_touch != null) {
                    tkBaseRootHolder.rl_course_touch.setIsCanCanvas(isCanDraw);
                }
                updateTurnPageState();
            }
        }
        // Total authority changes are checked after every property update.
        totalAuthorityUpdate(tMap, targetUser);
    }

    /**
     * 展示开始/停止共享按钮
     */
    public void showStudentShareScreenUI() {
        // 学生、没有共享、非mp3/4、布局允许且有共享权限时显示共享按钮
        RoomUser mySelf = TKUserUtil.mySelf();
        // Role 2 is a student. The button shows only with nothing being shared, no MP3 or MP4
        // publishing, layout state other than 2 or 3, the button still hidden, and canshare true.
        if (TKUserUtil.mySelf_role() == 2 && !RoomSession.isShareScreen && !RoomSession.isPublishMp3 && !RoomSession.isPublishMp4 && titleBarView.ivShareScreen.getVisibility() != View.VISIBLE && mLayoutState != 2 && mLayoutState != 3) {
            if (mySelf.getProperties().containsKey("canshare")) {
                if (Tools.isTure(mySelf.getProperties().get("canshare"))) {
                    titleBarView.ivShareScreen.setVisibility(View.VISIBLE);
                    // The tip waits 1 s and shows only if the button is still visible then.
                    titleBarView.ivShareScreen.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (titleBarView.ivShareScreen.getVisibility() == View.VISIBLE) {
                                ScreenSharePopupWindow.getInstance().showStudentShareButtonTips(titleBarView.ivShareScreen);
                            }
                        }
                    }, 1000);
                }
            }
        }
    }

    /**
     * 失去共享
     */
    public void setCanShareLost() {
        stopShareScreen();
        ScreenSharePopupWindow.getInstance().dismissStudentShareTips();
        titleBarView.ivShareScreen.setVisibility(View.GONE);
        // Only students and spectators broadcast losing canshare. Other roles only reset the local
        // UI.
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) {
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canshare", false);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (autoBeginTimer != null) autoBeginTimer.cancel();
        // The oral countdown lives on a singleton, so it must be cancelled here or it outlives
        // this screen.
        if (OralUtil.getInstance().cdTimer != null) {
            OralUtil.getInstance().cdTimer.cancel();
            OralUtil.getInstance().cdTimer = null;
        }
        if (webViewDialog != null) {
            webViewDialog.dismiss();
            webViewDialog = null;
        }
        if (tkBaseRootHolder.tkChatView != null)
            tkBaseRootHolder.tkChatView.release();
        // Static paging and online-time state is reset so that the next classroom starts clean.
        PagesViewTemp.teacherCurrentPage = -1;
        isRequestOnlineTime = false;
        // The online-time timer is a static field on RoomOperation, so it is cancelled and cleared
        // here.
        if (RoomOperation.timerOnlineTime != null) {
            RoomOperation.timerOnlineTime.cancel();
            RoomOperation.timerOnlineTime = null;
        }
        stopShareScreen();
    }

    /**
     * 检查SD卡的读写权限
     */
    public static boolean checkStoragePermission(Activity activity) {
        // Returns true only when all listed permissions are granted, and the microphone is one of
        // them. From Android 13 the three media permissions replace the storage pair.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int permission_storage = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO);
            int permission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int readpermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            return permission_storage == PackageManager.PERMISSION_GRANTED && permission == PackageManager.PERMISSION_GRANTED && readpermission == PackageManager.PERMISSION_GRANTED;
        } else {
            int permission_storage = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.RECORD_AUDIO);

            int permission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_VIDEO);

            int readpermission = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_AUDIO);

            int permission2 = ContextCompat.checkSelfPermission(activity,
                    Manifest.permission.READ_MEDIA_IMAGES);

            return permission_storage == PackageManager.PERMISSION_GRANTED && permission == PackageManager.PERMISSION_GRANTED && readpermission == PackageManager.PERMISSION_GRANTED && permission2 == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 保存白板
     */
    @Override
    public void onSaveWhiteBord(View view) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            int permission = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            // Missing storage access triggers request 101 and returns. The save does not resume by
            // itself after the grant.
            if (permission != PackageManager.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                } else {
                    Tools.showPermissionDialog(this, getString(R.string.tk_permission_storage_desc), dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                    });
                }
                return;
            }
        } else {
            int permission2 = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_VIDEO);

            int permission3 = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_IMAGES);
            int permission4 = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_MEDIA_AUDIO);

            if (permission2 != PackageManager.PERMISSION_GRANTED || permission3 != PackageManager.PERMISSION_GRANTED || permission4 != PackageManager.PERMISSION_GRANTED) {
                if (FunctionSetManage.getInstance().isHidePermissionDialog()) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES}, 101);
                } else {
                    Tools.showPermissionDialog(this, getString(R.string.tk_permission_storage_desc), dialog -> {
                        dialog.dismiss();
                        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO, Manifest.permission.READ_MEDIA_IMAGES}, 101);
                    });
                }

                return;
            }
        }

        HashMap<String, List<TL_PadAction>> hashMapPads = new HashMap<>();
        Paint paint = new Paint();
        // Without a current shared document nothing is saved.
        if (SharePadMgr.getInstance().mCurrentShareDoc == null) {
            return;
        }

        ShowPageBean mCurrentShareDoc = SharePadMgr.getInstance().mCurrentShareDoc;
        if (!SharePadMgr.getInstance().mSumLetty.isEmpty()) {
            // The cast is SharePadMgr's own map and not a copy, so reordering finger actions below
            // changes its lists.
            hashMapPads = (HashMap<String, List<TL_PadAction>>) SharePadMgr.getInstance().mSumLetty;
        }
        ArrayList<Bitmap> pageArray = new ArrayList<>();
        // Pages are numbered from 1 to pagenum, and each gets a bitmap the size of the given view.
        for (int i = 1; i < mCurrentShareDoc.getFileData().getPagenum() + 1; i++) {
            RectF rect = new RectF(0f, 0f, view.getWidth(), view.getHeight());
            Bitmap alBitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(alBitmap);
            pageArray.add(alBitmap);
            if (SharePadMgr.getInstance().mCurrentShareDoc != null) {
                if (paint == null) {
                    paint = new Paint();
                }
                // Only the blank whiteboard, file id "0", gets a background fill here.
                if (SharePadMgr.getInstance().mCurrentShareDoc.getFileData().getFileid().equals("0")) {//白板
                    if (RoomControler.isCustomizeWhiteboard()) {
                        if (!TextUtils.isEmpty(WBSession.whiteboardcolorIndex)) {
                            // whiteboardcolorIndex is 1-based. Example: "3" selects palette slot
                            // 2. An out-of-range value keeps the earlier colorIndex.
                            int temp = Integer.parseInt(WBSession.whiteboardcolorIndex) - 1;
                            if (temp >= 0 && temp < whiteBoardbackground.length) {
                                colorIndex = temp;
                            }
                        }
                        paint.setColor(Color.parseColor(whiteBoardbackground[colorIndex]));

                    } else if (WhiteBoardConfig.getsInstance().getWhiteBoardPosition() == 0 || RoomControler.enterpriseCustomWhiteboard()) {
                        paint.setColor(Color.WHITE);
                    } else {
                        paint.setColor(Color.TRANSPARENT);
                    }
                    canvas.drawRect(rect, paint);
                }
            }
            // With no stored actions every page stays as its background.
            if (hashMapPads.isEmpty()) {
                continue;
            }
            List<TL_PadAction> markList = null;
            // Actions are stored per page under "fileid-page".
            String key = mCurrentShareDoc.getFileData().getFileid() + "-" + i;
            if (hashMapPads.containsKey(key)) {
                List<TL_PadAction> SendActionFinger = new ArrayList<>();
                markList = hashMapPads.get(key);
                for (int j = 0; j < hashMapPads.get(key).size(); j++) {
                    TL_PadAction tl_padAction = hashMapPads.get(key).get(j);
                    // Finger actions are taken out of the list and appended again in their order,
                    // so they are drawn on top.
                    if (tl_padAction.nActionMode.equals(TL_PadAction.factoryType.ft_finger)) {
                        SendActionFinger.add(hashMapPads.get(key).get(j));
                        hashMapPads.get(key).remove(j);
                        j--;
                    }
                }
                markList.addAll(SendActionFinger);
            }
            if (null == markList) {
                continue;
            }
            for (int j = 0; j < markList.size(); j++) {
                PaintPadAction(rect, markList.get(j), canvas);
            }
        }
        // All page bitmaps go to the file helper together, along with the view size.
        ViewUtils.saveWhiteBordFile(this, pageArray, view.getWidth(), view.getHeight());
    }

    /**
     * Palette slot used for the saved blank whiteboard background. 0 is the default.
     */
    private int colorIndex = 0;//保存图片 默认白板背景色

    /**
     * Background palette indexed by colorIndex.
     */
    private String[] whiteBoardbackground = new String[]{"#ffffff", "#000000", "#415646", "#ffc973", "#5d4245", "#9ad0ea", "#756691", "#558289",};


    /**
     * Maps a point in 0..1 into the rectangle. Example: rect 0,0,1920,1080 and point (0.5, 0.25)
     * give (960, 270). A null point gives (0, 0).
     */
    public PointF unRelativePoint(RectF rect, PointF pointF) {
        PointF unRelativePoint = new PointF();
        if (pointF != null) {
            unRelativePoint.x = (rect.left + (rect.width() * pointF.x));
            unRelativePoint.y = (rect.top + (rect.height() * pointF.y));
        }
        return unRelativePoint;
    }

    /**
     * Draws one stored action onto the page canvas. Shapes and text first convert their raw points
     * to 0..1 values in alActionPoint, then map them into rect.
     */
    void PaintPadAction(RectF rect, TL_PadAction pad, Canvas canvas) {
        switch (pad.nActionMode) {
            case ft_arrowLine://箭头
                String strLinesucceed = UnWhithXYLine(pad);
                if (StringUtils.isEmpty(strLinesucceed)) {
                    return;
                }
                PointF ptStartArrow = null;
                PointF ptEndArrow = null;
                if (pad.alActionPoint.size() == 2) {
                    ptStartArrow = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEndArrow = unRelativePoint(rect, pad.alActionPoint.get(1));
                } else if (pad.alActionPoint.size() == 1) {
                    ptStartArrow = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEndArrow = unRelativePoint(rect, pad.ptSizingEnd);
                }
                if (ptStartArrow != null && ptEndArrow != null) {
                    getArrowPath(canvas, ptStartArrow, ptEndArrow, pad.nPenColor, (int) pad.nPenWidth);
                }
                break;
            case ft_line://直线
                // Lines use the two stored points, or one point plus ptSizingEnd. Other point
                // counts draw nothing.
                PointF ptStart1 = null;
                PointF ptEnd1 = null;

                Paint paint = new Paint();
                paint.setColor(pad.nPenColor);
                paint.setStrokeWidth(pad.nPenWidth);
                paint.setStrokeCap(Paint.Cap.ROUND);
                paint.setAntiAlias(true);

                if (pad.alActionPoint.size() == 2) {
                    ptStart1 = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEnd1 = unRelativePoint(rect, pad.alActionPoint.get(1));
                } else if (pad.alActionPoint.size() == 1) {
                    ptStart1 = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEnd1 = unRelativePoint(rect, pad.ptSizingEnd);
                }
                if (ptStart1 != null && ptEnd1 != null) {
                    canvas.drawLine(ptStart1.x, ptStart1.y, ptEnd1.x, ptEnd1.y, paint);
                }
                break;
            case ft_markerPen://真实点，点相连form写法
                Paint mRailPaint = new Paint();
                mRailPaint.setAntiAlias(true);
                mRailPaint.setStyle(Paint.Style.STROKE);
                mRailPaint.setStrokeCap(Paint.Cap.ROUND);
                mRailPaint.setStrokeJoin(Paint.Join.ROUND);
                mRailPaint.setColor(pad.nPenColor);
                mRailPaint.setStrokeWidth(pad.nPenWidth);
                // When no converted points exist yet, raw points are divided by 960 and stored, so
                // later calls reuse them.
                if (pad.alActionPoint.size() <= 0) {   // 真实比例转换成960
                    for (int j = 0; j < pad.points.size(); j++) {
                        PointF pt = UnWhithXYLinePath(pad.points.get(j));
                        pad.alActionPoint.add(pt);
                    }
                }

                int len = pad.alActionPoint.size();
                // One or two points also get a dot, so a tap leaves a visible mark.
                if (len <= 2 && len > 0) {
                    PointF ptScreen = unRelativePoint(rect, pad.alActionPoint.get(0));
                    canvas.drawPoint(ptScreen.x, ptScreen.y, mRailPaint);
                }
                canvas.drawPath(getMarkPenPath(rect, pad), mRailPaint);
                break;
            case ft_Eraser:      // 橡皮擦
                Paint Epaint = new Paint();
                // CLEAR turns the covered pixels transparent in the ARGB bitmap rather than
                // painting a color.
                Epaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                Epaint.setAntiAlias(true);
                Epaint.setStyle(Paint.Style.STROKE);
                Epaint.setStrokeJoin(Paint.Join.ROUND);
                Epaint.setStrokeCap(Paint.Cap.ROUND);
                Epaint.setStrokeWidth(pad.nPenWidth);

                // Eraser points are rebuilt from the raw points on every call.
                pad.alActionPoint.clear();
                for (int j = 0; j < pad.points.size(); j++) {
                    PointF pt = UnWhithXYLinePath(pad.points.get(j));
                    pad.alActionPoint.add(pt);
                }

                int lens = pad.alActionPoint.size();
                if (lens <= 2) {
                    PointF ptScreen = unRelativePoint(rect, pad.alActionPoint.get(0));
                    canvas.drawPoint(ptScreen.x, ptScreen.y, Epaint);
                } else {
                    canvas.drawPath(getMarkPenPath(rect, pad), Epaint);
                }
                break;
            case ft_Ellipse://圆形
                // UnWhithXYLine returns null when there is not enough data, and the action is then
                // skipped.
                String strPEllipsesucceed = UnWhithXYLine(pad);
                if (StringUtils.isEmpty(strPEllipsesucceed)) {
                    return;
                }
                PointF ptStart2 = null;
                PointF ptEnd2 = null;

                Paint mpaint = new Paint();
                mpaint.setColor(pad.nPenColor);
                mpaint.setStrokeWidth(pad.nPenWidth);
                mpaint.setAntiAlias(true);
                if (!pad.bIsFill)
                    mpaint.setStyle(Paint.Style.STROKE);

                if (pad.alActionPoint.size() == 2) {
                    ptStart2 = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEnd2 = unRelativePoint(rect, pad.alActionPoint.get(1));
                } else if (pad.alActionPoint.size() == 1) {
                    ptStart2 = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEnd2 = unRelativePoint(rect, pad.ptSizingEnd);
                }
                if (ptStart2 != null && ptEnd2 != null) {
                    RectF r = new RectF();
                    PointF pointF = new PointF();
                    r.left = Math.min(ptStart2.x, ptEnd2.x);
                    r.top = Math.min(ptStart2.y, ptEnd2.y);
                    r.right = Math.max(ptStart2.x, ptEnd2.x);
                    r.bottom = Math.max(ptStart2.y, ptEnd2.y);
                    // A zero-size oval is widened by one stroke width so that it still shows.
                    if (r.top == r.bottom && r.left == r.right) {
                        r.right = Math.max(ptStart2.x, ptEnd2.x + mpaint.getStrokeWidth());
                        r.bottom = Math.max(ptStart2.y, ptEnd2.y + mpaint.getStrokeWidth());

                        pointF.x = ptEnd2.x + mpaint.getStrokeWidth();
                        canvas.drawOval(r, mpaint);
                    } else {
                        pointF.x = ptEnd2.x;
                        canvas.drawOval(r, mpaint);

                    }
                    // A filled shape gets a stroke outline in the same color drawn over the fill.
                    if (pad.bIsFill) {
                        mpaint.setStyle(Paint.Style.STROKE);
                        canvas.drawOval(r, mpaint);
                    }
                }
                break;
            case ft_Rectangle://矩形
                String strRectsucceed = UnWhithXYLine(pad);
                if (StringUtils.isEmpty(strRectsucceed)) {
                    return;
                }
                PointF ptStart3 = null;
                PointF ptEnd3 = null;

                Paint rectpaint = new Paint();
                rectpaint.setColor(pad.nPenColor);
                rectpaint.setStrokeWidth(pad.nPenWidth);
                rectpaint.setAntiAlias(true);
                if (!pad.bIsFill)
                    rectpaint.setStyle(Paint.Style.STROKE);

                if (pad.alActionPoint.size() == 2) {
                    ptStart3 = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEnd3 = unRelativePoint(rect, pad.alActionPoint.get(1));
                } else if (pad.alActionPoint.size() == 1) {
                    ptStart3 = unRelativePoint(rect, pad.alActionPoint.get(0));
                    ptEnd3 = unRelativePoint(rect, pad.ptSizingEnd);
                }
                if (ptStart3 != null && ptEnd3 != null) {
                    RectF rectf = new RectF();
                    rectf.left = Math.min(ptStart3.x, ptEnd3.x);
                    rectf.top = Math.min(ptStart3.y, ptEnd3.y);

                    PointF pointF = new PointF();
                    if (rectf.top == rectf.bottom && rectf.left == rectf.right) {
                        rectf.right = Math.max(ptStart3.x, ptEnd3.x + rectpaint.getStrokeWidth());
                        rectf.bottom = Math.max(ptStart3.y, ptEnd3.y + rectpaint.getStrokeWidth());

                        pointF.x = ptEnd3.x + rectpaint.getStrokeWidth();
                    } else {
                        rectf.right = Math.max(ptStart3.x, ptEnd3.x);
                        rectf.bottom = Math.max(ptStart3.y, ptEnd3.y);

                        pointF.x = ptEnd3.x;
                    }
                    canvas.drawRect(rectf, rectpaint);

                    // As with ovals, a filled rectangle also gets a stroke outline.
                    if (pad.bIsFill) {
                        rectpaint.setStyle(Paint.Style.STROKE);
                        canvas.drawRect(rectf, rectpaint);
                    }
                }

                break;
            case ft_Text:  // 文本
                // Text uses only its first point, and the pen width is used as the text size.
                String strPtextsucceed = UnWhithXYText(pad);
                if (StringUtils.isEmpty(strPtextsucceed)) {
                    return;
                }
                TextPaint mTextPaint = new TextPaint();
                mTextPaint.setColor(pad.nPenColor);
                mTextPaint.setTextSize(pad.nPenWidth);
                PointF ptStartText = unRelativePoint(rect, pad.alActionPoint.get(0));

                canvas.save();
                if (ptStartText == null) return;
                StaticLayout myStaticLayout;
                // The layout width is the room left to the canvas's right edge, so text wraps
                // before it. A start past the edge falls back to the full canvas width.
                if (canvas.getWidth() > ptStartText.x) {
                    myStaticLayout = new StaticLayout(pad.sText, mTextPaint, (int) (canvas.getWidth() - ptStartText.x), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                } else {
                    myStaticLayout = new StaticLayout(pad.sText, mTextPaint, canvas.getWidth(), Layout.Alignment.ALIGN_NORMAL, 1.0F, 0.0F, true);
                }
                // Translating to the start point lets the layout draw at its own origin. restore
                // undoes the translation.
                canvas.translate(ptStartText.x, ptStartText.y);
                myStaticLayout.draw(canvas);
                canvas.restore();
                break;
        }
    }

    // 点相连ft_markPen
    private PointF UnWhithXYLinePath(PointF pt) {
        PointF pF = new PointF();
        // Raw points use a 960 base on both axes. Example: (480, 240) gives (0.5, 0.25).
        pF.x = (float) (pt.x / 960.0);
        pF.y = (float) (pt.y / 960.0);
        return pF;
    }

    /**
     * Returns null for any mode other than marker pen or eraser. Each segment uses the previous
     * point as its control point, so the path is a chain of straight pieces through the points.
     */
    public Path getMarkPenPath(RectF rect, TL_PadAction pad) {
        if (pad.nActionMode != TL_PadAction.factoryType.ft_markerPen && pad.nActionMode != TL_PadAction.factoryType.ft_Eraser) {
            return null;
        }
        float mx = 0;
        float my = 0;
        Path path = new Path();
        for (int i = 0; i < pad.alActionPoint.size(); i++) {
            PointF point = unRelativePoint(rect, pad.alActionPoint.get(i));
            if (i == 0) {
                path.moveTo(point.x, point.y);
                mx = point.x;
                my = point.y;
            } else {
                path.quadTo(mx, my, (point.x), (point.y));
                mx = point.x;
                my = point.y;
            }
        }
        return path;
    }

    public void getArrowPath(Canvas canvas, PointF startP, PointF endP, int a, int linelong) {
        float len = linelong;
        // The head depth is 1.5 times len, and the half angle is atan(2/3), about 0.588 rad.
        // Example: len 10 gives depth 15 and side length sqrt(100 + 225), about 18.03.
        double par0 = ((4.5d * len) / 3d);
        double angle = Math.atan(len / (par0));// 箭头角度
        double arraow_len = Math.sqrt(len * len + par0
                * par0);// 箭头的长度

        double arrXY_11;
        double arrXY_12;
        double arrXY_21;
        double arrXY_22;

        boolean flag = false;
        // A line shorter than 1 px in both axes gets its end moved len to the right. endP is
        // changed in place, so the caller's point moves too.
        if (((endP.x - startP.x) <= 1) && ((endP.x - startP.x) >= 0)
                && ((endP.y - startP.y) <= 1) && (((endP.y - startP.y) >= 0))) {
            endP.x += len;
            flag = true;
        }
        double par1 = Math.sqrt((endP.x - startP.x)
                * (endP.x - startP.x) + (endP.y - startP.y)
                * (endP.y - startP.y));

        double sum = (par0 + par1);
        // x_s and y_s come to the direction times par0 / par1, so the tip lies par0 past the end.
        // Example: start (0,0), end (30,40), len 10 give par1 50, x_s 9, y_s 12 and tip (39, 52).
        double x_s = (endP.x - startP.x) * sum / par1
                - (endP.x - startP.x);
        double y_s = (endP.y - startP.y) * sum / par1
                - (endP.y - startP.y);

        float X;
        if (flag)
            X = (float) (startP.x + x_s);
        else
            X = (float) (endP.x + x_s);
        float Y = (float) (endP.y + y_s);

        // The tip-from-start vector is rotated by plus and minus the half angle and scaled to the
        // side length. Subtracting each result from the tip gives the two back corners.
        double[] tmpDouble = rotateVec(X - startP.x, Y - startP.y,
                angle, true, arraow_len);
        arrXY_11 = tmpDouble[0];
        arrXY_12 = tmpDouble[1];

        double[] tmpDouble2 = rotateVec(X - startP.x, Y - startP.y,
                -angle, true, arraow_len);
        arrXY_21 = tmpDouble2[0];
        arrXY_22 = tmpDouble2[1];

        double x_3 = (X - arrXY_11);
        double y_3 = (Y - arrXY_12);
        double x_4 = (X - arrXY_21);
        double y_4 = (Y - arrXY_22);

        int mX3 = new Double(x_3).intValue();
        int mY3 = new Double(y_3).intValue();
        int mX4 = new Double(x_4).intValue();
        int mY4 = new Double(y_4).intValue();

        Paint linePaint = new Paint();
        linePaint.setColor(a);
        linePaint.setAntiAlias(true);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(len);
        // For a dot-sized arrow only a zero-length round cap is drawn at the start, and then the
        // head.
        if (flag) {
            canvas.drawLine(startP.x, startP.y, startP.x, startP.y, linePaint);
        } else {
            canvas.drawLine(startP.x, startP.y, endP.x, endP.y, linePaint);
        }
        Path triangle = new Path();
        triangle.moveTo(X, Y);
        triangle.lineTo(mX3, mY3);
        triangle.lineTo(mX4, mY4);
        triangle.close();

        Paint trianglePaint = new Paint();
        trianglePaint.setColor(a);
        trianglePaint.setAntiAlias(true);
        canvas.drawPath(triangle, trianglePaint);
    }

    /**
     * Standard 2D rotation by ang in radians. With isChLen the result is scaled to newLen; without
     * it the returned array stays {0, 0}. A zero input vector gives NaN components.
     */
    public double[] rotateVec(double px, double py, double ang, boolean isChLen, double newLen) {

        double mathstr[] = new double[2];
        // 矢量旋转函数，参数含义分别是x分量、y分量、旋转角、是否改变长度、新长度
        double vx = px * Math.cos(ang) - py * Math.sin(ang);
        double vy = px * Math.sin(ang) + py * Math.cos(ang);
        if (isChLen) {
            double d = Math.sqrt(vx * vx + vy * vy);
            vx = vx / d * newLen;
            vy = vy / d * newLen;
            mathstr[0] = vx;
            mathstr[1] = vy;
        }
        return mathstr;
    }

    /**
     * Returns null when the action cannot be placed: no raw points, or one point with no
     * ptSizingEndPointf. Otherwise it rebuilds alActionPoint and returns "success" as a non-empty
     * marker. Other point counts leave both points at (0, 0).
     */
    private String UnWhithXYLine(TL_PadAction padAction) {
        if (padAction.points.size() == 0) {
            return null;
        }
        padAction.alActionPoint.clear();
        PointF ptStart = new PointF();
        PointF ptEnd = new PointF();

        if (padAction.points.size() == 2) {
            ptStart = padAction.points.get(0);
            ptEnd = padAction.points.get(1);

        } else if (padAction.points.size() == 1) {
            ptStart = padAction.points.get(0);

            if (padAction.ptSizingEndPointf == null) {
                return null;
            }
            ptEnd = padAction.ptSizingEndPointf;
        }
        // For rectangles and ellipses the second raw point is a size added to the start. Example:
        // start (96, 192) and size (192, 96) give (0.1, 0.2) and (0.3, 0.3).
        if (padAction.nActionMode == TL_PadAction.factoryType.ft_Rectangle || padAction.nActionMode == TL_PadAction.factoryType.ft_Ellipse) {
            PointF pt1 = new PointF();
            PointF pt2 = new PointF();
            pt1.x = (float) (ptStart.x / 960.0);
            pt1.y = (float) (ptStart.y / 960.0);

            pt2.x = (float) ((ptEnd.x + ptStart.x) / 960.0);
            pt2.y = (float) ((ptEnd.y + ptStart.y) / 960.0);
            padAction.alActionPoint.add(pt1);
            padAction.alActionPoint.add(pt2);
        } else if (padAction.nActionMode == TL_PadAction.factoryType.ft_Text) {
            PointF pt1 = new PointF();
            pt1.x = (float) (ptStart.x / 960.0);
            pt1.y = (float) (ptStart.y / 960.0);
            padAction.alActionPoint.add(pt1);
        } else {
            PointF pt1 = new PointF();
            PointF pt2 = new PointF();
            pt1.x = (float) (ptStart.x / 960.0);
            pt1.y = (float) (ptStart.y / 960.0);
            pt2.x = (float) (ptEnd.x / 960.0);
            pt2.y = (float) (ptEnd.y / 960.0);
            padAction.alActionPoint.add(pt1);
            padAction.alActionPoint.add(pt2);
        }
        return "success";
    }


    /**
     * Only exactly one raw point is taken as the text start. Other counts leave the start at (0,
     * 0), and an empty list returns null.
     */
    private String UnWhithXYText(TL_PadAction padAction) {

        if (padAction.points.size() == 0) {
            return null;
        }
        padAction.alActionPoint.clear();
        PointF ptStart = new PointF();
        if (padAction.points.size() == 1) {
            ptStart = padAction.points.get(0);
        }

        if (padAction.nActionMode == TL_PadAction.factoryType.ft_Text) {
            PointF pt1 = new PointF();
            pt1.x = (float) (ptStart.x / 960.0);
            pt1.y = (float) (ptStart.y / 960.0);
            padAction.alActionPoint.add(pt1);
        }
        return "success";
    }

    @Override
    public void onUpdateAttributeStream(String peerId, long type, boolean inList, Map<String, Object> attr) {
        super.onUpdateAttributeStream(peerId, type, inList, attr);
        boolean video = false;
        // The video value must be a Boolean for this cast. Only a true value is handled here;
        // anything else goes to the MP3 controls.
        if (attr.containsKey("video")) {
            video = (boolean) attr.get("video");
            if (video) {
                // Without a video fragment the media is a courseware movie. The PPT video is
                // closed, mute is reset and the course dialog marks the media document.
                if (videofragment == null) {// 弹出课件 电影
                    if (wbFragment != null)
                        WhiteBoardConfig.getsInstance().closeNewPptVideo();
                    isMediaMute = false;
                    CourseDialog.getInstance().updateMediaDoc(String.valueOf(attr.get("fileid")));
                    return;
                }
                // Users without control rights only sync seeking. Teachers, users with total
                // authority, and students or auditors before class pass the full attributes to the
                // video controls.
                if (!(TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isTotalAuthority() || (!RoomSession.isClassBegin && (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors())))) {
                    videofragment.updateSek(inList, type);
                    return;
                }
                videofragment.controlMedia(attr, type, inList);
                return;
            }
        }

        if (mp3ControlView != null)
            mp3ControlView.onUpdateAttributeStream(peerId, type, inList, attr);
    }

    //================== start class begain =========================

    /**
     * 展示音频权限
     */
    protected void checkAudio() {
        // Nothing happens once the activity is going away or the user is unknown.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        RoomUser user = TKUserUtil.mySelf();
        if (user == null) {
            return;
        }
        if (!user.isHasAudio()) {
            TKToast.customToastOnce(this, getString(R.string.tk_device_have_no_permissions));
            return;
        }
        // States 0, 2 and 4 mean audio is not published, so the helpers are told audio is off and
        // the method returns.
        if (user.getPublishState() == 0 ||
                user.getPublishState() == 2 ||
                user.getPublishState() == 4) {
            OralUtil.getInstance().isOpenAudio = false;
            TKVoiceTestUtil.getInstance().setAudioPublish(false);
            return;
        }
        // With audio published, the helpers are told audio is on and onAudioChange is called,
        // which for these states sends the audio-off state.
        OralUtil.getInstance().isOpenAudio = true;
        TKVoiceTestUtil.getInstance().setAudioPublish(true);
        onAudioChange();
    }

    protected void onAudioChange() {
        RoomUser user = TKUserUtil.mySelf();
        if (user == null) {
            return;
        }
        if (!user.isHasAudio()) {
            TKToast.customToastOnce(this, getString(R.string.tk_device_have_no_permissions));
            return;
        }
        // Published audio is turned off: 3 becomes 2 and 1 becomes 4. Unpublished audio is turned
        // on: 0 or 4 become 1, and 2 becomes 3.
        int pPublishState = user.getPublishState();
        if (user.getPublishState() != 0 &&
                user.getPublishState() != 2 &&
                user.getPublishState() != 4) {
            // 音频已发布，关闭音频
            DoubleShotUtils.getInstance().pushNewStateMain(user, RoomPubMsgToIdUtil.getInstance().getToAll(), pPublishState == 3 ? 2 : 4);
            return;
        }
        // 音频未发布，打开音频
        DoubleShotUtils.getInstance().pushNewStateMain(user, RoomPubMsgToIdUtil.getInstance().getToAll(), (pPublishState == 0 || pPublishState == 4) ? 1 : 3);
    }

    //===================== start int whiteBoard =====================

    /*
     * 白板工具初始化
     */
    public void crateToolsPage(View view) {
        // The tools and page views must be set up before they are handed to the touch layer, and
        // the paint view is added only if the whiteboard view exists.
        initToolsView(tkBaseRootHolder.tools_include);
        initPagesView(tkBaseRootHolder.tk_page_view);
        tkBaseRootHolder.rl_course_touch.setPageTools(pagesViewTemp, toolsView);
        if (null != faceShareFragment)
            tkBaseRootHolder.rl_course_touch.setPaintView(faceShareFragment.getPaintTopView());

        tkBaseRootHolder.tk_remark.setDefaultLayout();
        tkBaseRootHolder.ppt_remark.setDefaultLayout();

        // Courseware notes show only for teachers, and only when notes are enabled.
        if (!RoomControler.isHasCoursewareNotes() || !TKUserUtil.mySelf_isTeacher()) {
            if (tkBaseRootHolder.tk_page_view != null) tkBaseRootHolder.tk_page_view.setVisibilityRemark(false);
        }
    }

    /**
     * 设置白板默认选中工具及可画状态
     *
     * @param isVisible 是否选中默认工具
     */
    @Override
    public void toolsViewSelectType(boolean isVisible) {
        tkBaseRootHolder.rl_course_touch.setSelectedDefault(isVisible);
        // Drawing is enabled for teachers, and otherwise only when the user holds candraw.
        tkBaseRootHolder.rl_course_touch.setIsCanCanvas(TKUserUtil.mySelf_isTeacher() || isCanDraw);
    }

    /**
     * 白板缩放
     *
     * @param scale
     */
    @Override
    public void onScaleWhiteBoard(float scale) {
        // The binder is created if needed before the scale is applied to it and to the touch
        // layer. The new state is then broadcast.
        initBinder();
        gestureViewBinder.setScale(scale);
        tkBaseRootHolder.rl_course_touch.setItemScale(scale);
        sendWhiteBoardZoomAndScroll(false);
    }

    public boolean isAllowTurnPage() {
        // Turning is allowed only in state 0.
        return turnPageState == 0;
    }

    /**
     * 放大缩小后调用
     *
     * @param scale
     * @param isDrag
     */
    @Override
    public void onScale(float scale, boolean isDrag) {
        // Only drag-driven scale changes update the page bar and broadcast. The touch layer's item
        // scale always follows.
        if (isDrag) {
            if (pagesViewTemp != null) {
                pagesViewTemp.setLargeAndSmall(scale);
            }
            sendWhiteBoardZoomAndScroll(false);
        }

        tkBaseRootHolder.rl_course_touch.setItemScale(scale);
    }

    @Override
    public void onScroll() {
        sendWhiteBoardZoomAndScroll(false);
    }

    private void initBinder() {
        // The binder is created once, linking the touch layer to the screenshots container. Later
        // calls reuse it.
        if (gestureViewBinder == null) {
            gestureViewBinder = GestureViewBinder.bind(this, tkBaseRootHolder.rl_course_touch, tkBaseRootHolder.rl_course_screenshots);
            gestureViewBinder.setFullGroup(true);
            gestureViewBinder.setListener(this);
        }
    }

    /**
     * Last whiteboard scale written to the log, so only changes are logged.
     */
    private float wbScale;

    /**
     * 白板动作回调
     */
    @Override
    public void onWhiteBoardAction(String json, boolean fromSelf) {
        // Whiteboard callbacks can arrive off the main thread, so all work is moved onto it.
        runOnUiThread(() -> {
            if (null != tkBaseRootHolder) {
                if(wbScale != tkBaseRootHolder.rl_course_screenshots.getScaleX()){
                    wbScale = tkBaseRootHolder.rl_course_screenshots.getScaleX();
                    TKLog.uploadLog(TAG + "wbScale="+wbScale);
                }
            }
            try {
                JSONObject jsonObject = new JSONObject(json);
                // On a successful load, the page bar follows the message's isHideToolbar value, or
                // the room's H5 setting if the message has none. A JSON parse failure is rethrown
                // unchecked.
                if (null != pagesViewTemp && jsonObject.has("isLoadSuccess") && jsonObject.optBoolean("isLoadSuccess"))
                    pagesViewVisibility(jsonObject.has("isHideToolbar") ? jsonObject.optBoolean("isHideToolbar") : RoomControler.isH5HidePageBar());
            } catch (JSONException e) {
                throw new RuntimeException(e);
            }
            updateTurnPageState();
        });
    }

    public void updateTurnPageState() {
        if (pagesViewTemp != null) {
            // The page bar's state is copied locally before paging and whiteboard touch are
            // updated from it.
            turnPageState = pagesViewTemp.getTurnPageState();
            pagesViewTemp.initStudentCanPage(turnPageState);
        }
        if (WhiteBoardConfig.getsInstance().getWbFragment() != null) {
            // Whiteboard touch is enabled only while turning is allowed.
            WhiteBoardConfig.getsInstance().getWbFragment().setEnableTouch(isAllowTurnPage());
        }
    }

    public void acceptWhiteBoardZoomAndScroll(Object signalContent, boolean inList) {
        try {
            JSONObject itDic = new JSONObject(signalContent.toString());

            // Missing fields read as NaN. The teacher page is recorded before the check below.
            float scale = (float) itDic.optDouble("zoom");
            float x = (float) itDic.optDouble("scrollLeftAndRight");
            float y = (float) itDic.optDouble("scrollUpAndDown");
            PagesViewTemp.teacherCurrentPage = itDic.optInt("currpage");
            // Zoom and scroll are applied only when the teacher's page matches the local current
            // page.
            if (PagesViewTemp.teacherCurrentPage == WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage()) {
                if (gestureViewBinder == null) {
                    initBinder();
                }
                gestureViewBinder.remoteWhiteBoardZoomAndScroll(scale, x, y);
                if (pagesViewTemp != null) pagesViewTemp.setLargeAndSmall(scale);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 发送白板状态
     */
    public void sendWhiteBoardZoomAndScroll(boolean isMove) {
        // Only a teacher broadcasts, and only while course sync is on. The gesture binder must
        // already exist here.
        if (TKUserUtil.mySelf_isTeacher() && PagesViewTemp.courseWorkSync) {
            // With isMove both scroll values are sent as 0, which resets the pan after a page
            // turn. Otherwise the current scroll percentages are sent.
            SendingSignalling.getInstance().sendWhiteBoardZoomAndScroll(gestureViewBinder.getScale(), isMove ? 0 : gestureViewBinder.getScrollPercentX(), !isMove ? gestureViewBinder.getScrollPercentY() : 0);
        }
    }

    /**
     * 课件演示状态的切换
     *
     * @param state
     */
    @Override
    public void courseWorkSync(boolean state) {
        SendingSignalling.getInstance().sendSyncCourse(state);
        // Turning sync on also sends the current zoom, so other users catch up at once.
        if (state) {
            if (gestureViewBinder != null) {
                sendWhiteBoardZoomAndScroll(false);
            }
        }
    }

    //----------------计费人数----------------
    public void getOnlineTime() {

        RequestParams params = new RequestParams();
        try {
            // Without a room serial no request is made.
            if (StringUtils.isEmpty(RoomVariable.serial)) {
                return;
            }
            params.put("companyid", RoomInfo.getInstance().getCompanyid());
            params.put("serial", RoomVariable.serial);
            params.put("userid", TKUserUtil.mySelf_peerId());
        } catch (Exception e) {
            e.printStackTrace();
        }

        HttpHelp.getInstance().post("https://" + RoomClient.webServer + "/ClientAPI/getOnLineUserPayTime", params, (errcode, jsonObject) -> {
            int state;
            try {
                state = jsonObject.getInt("result");
                // Result 0 marks the request as done and starts the counter from the server's paid
                // time.
                if (state == 0) {
                    isRequestOnlineTime = true;
                    Gson gson = new Gson();
                    OnlineTimeBean onlineTimeBean = gson.fromJson(jsonObject.toString(), OnlineTimeBean.class);
                    if (onlineTimeBean != null && onlineTimeBean.getData() != null) {
                        startCountOnlineTime(onlineTimeBean.getData().getPaytime());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

        });
    }

    private void startCountOnlineTime(long startTime) {
        // Counting starts only during class, and only one static timer is ever created.
        if (RoomSession.isClassBegin) {
            // A one-element array lets the timer task change the count it captured.
            long[] newTime = {startTime};

            if (RoomOperation.timerOnlineTime == null) {
                RoomOperation.timerOnlineTime = new Timer();
                // The first tick runs at once, so the display begins one second after the server
                // value. Example: paytime 120 shows 121, then 122, once a second, with each update
                // posted to the UI thread.
                RoomOperation.timerOnlineTime.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        newTime[0]++;
                        runOnUiThread(() -> {
                            if (titleBarView != null)
                                titleBarView.updateOnlineTime(false, newTime[0]);
                        });
                    }
                }, 0, 1000);
            }
        }
    }

    //----------------------------标题栏按钮、上课计时、白板备注（各教室页面共用）-------------------------------

    @Override
    public void onClickStartClass() {
    }

    @Override
    public void onClickSpeedMode(boolean status) {
    }

    @Override
    public void onClickNotice() {
    }

    @Override
    public void onClickSetting(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            SettingPopupWindow.getInstance().showPopupWindow(this, tkBaseRootHolder.mRootView, buttonView, tkBaseRootHolder.mRootView, false);
        }
    }

    @Override
    public void onClickMemberList(boolean status) {
        if (!status) return;
        if (memberListPopupWindowUtils == null) {
            memberListPopupWindowUtils = new MemberListPopupWindowUtils(this, false, new VideoClickCallListenerImpl() {
                @Override
                public void onSendGift(int type, Trophy trophy, HashMap<String, RoomUser> users, boolean isAllUser) {
                    // 1: the room has several trophies to choose from
                    if (type == 1) new SendGiftPopUtils(BaseClassRoomActivity.this).showSendGiftPop(titleBarView, users);
                    else RoomOperation.getInstance().sendGift(users, null, BaseClassRoomActivity.this);
                }
            });
            memberListPopupWindowUtils.setPopupWindowClick(() -> {
                titleBarView.cb_member_list.setChecked(false);
                titleBarView.cb_member_list.setEnabled(true);
            });
        }
        memberListPopupWindowUtils.showMemberListPopupWindow(tkBaseRootHolder.mRootView, titleBarView.cb_member_list, mScreenValueWidth / 2, mScreenValueHeight);
    }

    @Override
    public void onClickUploadFile(boolean status) {
    }

    @Override
    public void onClickFileList() {
        // The list's "+" menu picks courseware (type 102) or a file, and its closing frees the title bar button
        CourseDialog.getInstance().setPopupWindowClick(new CourseDialog.PopupWindowClick() {
            @Override
            public void choose_photo() {
                photoClickListener(102);
            }

            @Override
            public void take_photo() {
                cameraClickListener(102);
            }

            @Override
            public void chooseFile() {
                chooseClickFile();
            }

            @Override
            public void close_window() {
                titleBarView.cb_file_person_media_list.setChecked(false);
                titleBarView.cb_file_person_media_list.setEnabled(true);
            }
        });
    }

    @Override
    public void onClickToolCase(boolean status) {
    }

    @Override
    public void onClickExitActivity() {
        stopTimeCount();
    }

    protected void startTimeCount() {
        if (RoomOperation.timerAddTime == null) {
            RoomOperation.timerAddTime = new Timer();
            RoomOperation.timerAddTime.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!TKUserUtil.mySelf_isPlayback()) RoomOperation.serviceTime = RoomOperation.serviceTime + 1;
                    RoomOperation.localTime = RoomOperation.serviceTime - RoomOperation.classStartTime;
                    if (RoomSession.isClassBegin) {
                        runOnUiThread(() -> showTime());
                    }
                }
            }, 1000, 1000);
        }
    }

    protected void stopTimeCount() {
        if (RoomOperation.timerAddTime != null) {
            RoomOperation.timerAddTime.cancel();
            RoomOperation.timerAddTime = null;
        }
    }

    public void showTime() {
        titleBarView.updateTime(false);
    }

    @Override
    public void setPopupWindowVisibilityWithShareScreen(int visibility) {
        if (ToolCaseMgr.getInstance().getRootView() != null) {
            ToolCaseMgr.getInstance().getRootView().setVisibility(visibility);
        }
    }

    /**
     * The page bar's full screen (zoom) or back: the board takes the screen's area, with the teacher's video over it
     * where the room shows it in full screen.
     */
    @Override
    public void onWhiteBoardZoom(boolean zoom, boolean isEnd) {
        runOnUiThread(() -> {
            pagesViewTemp.setFull(zoom, isEnd);
            setWhiteBoardNarrow(zoom);
            FullScreenControlUtil.changeFullScreenState(this, tkBaseRootHolder.mRootView.findViewById(R.id.rel_fullscreen_video),
                    StartGroupingDataUtil.getTeacherRoomUser(), zoom);
        });
    }

    /** The board fills the screen's area, videos and chat hidden (zoom), or the screen's layout comes back. */
    public abstract void setWhiteBoardNarrow(boolean zoom);

    @Override
    public void showRemark() {
        tkBaseRootHolder.tk_remark.setVisibility(View.VISIBLE);
    }

    @Override
    public void hideRemark() {
        tkBaseRootHolder.tk_remark.setVisibility(View.GONE);
    }

    @Override
    public void changePPtRemark(String fileid, int page, String remark) {
        tkBaseRootHolder.tk_remark.tv_remark.setText(remark);
    }

    @Override
    public void onCourseScreenshots(View view) {
    }

    @Override
    public void onCourseScreenshotsFinish(File fileUrl) {
    }

}
