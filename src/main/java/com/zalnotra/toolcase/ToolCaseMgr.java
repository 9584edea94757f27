package com.zalnotra.toolcase;

import android.app.Activity;
import android.app.Application;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.groups.MinimizeGroupingPopupWindow;
import com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.forms.FormDataUtil;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.ui.synchronousediting.TKSyncEditView;
import com.zalnotra.ui.view.LotteryVideoView;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.utils.TKVoiceTestUtil;
import com.zalnotra.utils.WeiQiAndroidToJsUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 工具箱管理：教室页面 setActivity 后，在页面上加一层工具层，并监听房间消息（NotificationCenter 11 发布、10 删除消息，
 * 4/5 成员进出），把各工具的消息交给对应的窗口打开、更新、关闭。老师的操作经 pubToolMsg/delToolMsg 发到房间
 * （自己也会收到），上课前只在本地生效。
 */
public class ToolCaseMgr implements NotificationCenter.NotificationCenterDelegate, Application.ActivityLifecycleCallbacks {

    private static volatile ToolCaseMgr instance;

    public TKSyncEditView syncEditView;
    public SmallWhiteBoardPopupWindow mSmallWhiteBoardPopupWindow;
    public LotteryVideoView lotteryVideoView;

    private Activity mActivity;
    /** 盖在页面内容上的工具层：各工具窗口以它为锚点，协同编辑器、围棋、视频转盘加在它里面 */
    private RelativeLayout toolLayer;
    /** 围棋窗口（老师有关闭、最小化按钮）和其中的棋盘页面 */
    private View weiQiBoard;
    private WebView weiQiWebView;

    public static ToolCaseMgr getInstance() {
        if (instance == null) {
            synchronized (ToolCaseMgr.class) {
                if (instance == null) {
                    instance = new ToolCaseMgr();
                }
            }
        }
        return instance;
    }

    /**
     * 教室页面创建后调用：建工具层和各工具，开始接收房间消息；页面销毁时自动解除
     */
    public void setActivity(Activity activity) {
        if (mActivity == activity) {
            return;
        }
        release();
        mActivity = activity;
        toolLayer = new RelativeLayout(activity);
        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(toolLayer,
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        AnswerPopupWindow.getInstance().setActivity(activity);
        mSmallWhiteBoardPopupWindow = new SmallWhiteBoardPopupWindow(activity);
        lotteryVideoView = new LotteryVideoView(activity);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(-2, -2);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        toolLayer.addView(lotteryVideoView, params);
        syncEditView = new TKSyncEditView(activity);
        syncEditView.setRootView(toolLayer, toolLayer);
        NotificationCenter.getInstance().addObserver(this, 10);
        NotificationCenter.getInstance().addObserver(this, 11);
        NotificationCenter.getInstance().addObserver(this, 4);
        NotificationCenter.getInstance().addObserver(this, 5);
        activity.getApplication().registerActivityLifecycleCallbacks(this);
    }

    public Activity getActivity() {
        return mActivity;
    }

    /** 工具窗口的锚点 */
    public View getRootView() {
        return toolLayer;
    }

    private void release() {
        if (mActivity == null) {
            return;
        }
        cleanData(true);
        NotificationCenter.getInstance().removeObserver(this);
        mActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        if (syncEditView != null) {
            syncEditView.onDestroy();
        }
        mActivity = null;
        toolLayer = null;
    }

    /** 一对多教室里拖到白板上的视频 */
    public ArrayList<VideoItemToMany> getMovedVideoItems() {
        ArrayList<VideoItemToMany> moved = new ArrayList<>();
        if (mActivity instanceof OneToManyActivity) {
            for (VideoItemToMany item : ((OneToManyActivity) mActivity).videoItems) {
                if (item.videoState == VideoState.Move) {
                    moved.add(item);
                }
            }
        }
        return moved;
    }

    /**
     * 新建一个工具窗口：透明背景、可拖动，关闭时执行 onDismiss
     */
    PopupWindow newToolWindow(View contentView, PopupWindow.OnDismissListener onDismiss) {
        contentView.measure(0, 0);
        PopupWindow window = new PopupWindow(contentView, contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setOutsideTouchable(false);
        window.setTouchable(true);
        MovePopupwindowTouchListener moveListener = new MovePopupwindowTouchListener(window, mActivity);
        moveListener.setView(toolLayer);
        contentView.setOnTouchListener(moveListener);
        window.setOnDismissListener(onDismiss);
        return window;
    }

    /** 在工具层中间显示 */
    void showToolWindow(PopupWindow window) {
        if (!window.isShowing() && mActivity != null && !mActivity.isFinishing()) {
            window.showAtLocation(toolLayer, Gravity.CENTER, 0, 0);
        }
    }

    /** 老师的工具消息：上课后发到房间（自己也会收到），上课前只在本地处理 */
    public void pubToolMsg(String name, String id, JSONObject data) {
        if (RoomSession.isClassBegin) {
            TKRoomManager.getInstance().pubMsg(name, id, RoomPubMsgToIdUtil.getInstance().getToExauditor(), data.toString(), true, "ClassBegin", null);
        } else {
            onRemoteMsg(true, name, id, System.currentTimeMillis() / 1000, data.toString(), false, TKUserUtil.mySelf_peerId());
        }
    }

    public void delToolMsg(String name, String id) {
        if (RoomSession.isClassBegin) {
            TKRoomManager.getInstance().delMsg(name, id, RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        } else {
            onRemoteMsg(false, name, id, System.currentTimeMillis() / 1000, "", false, TKUserUtil.mySelf_peerId());
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        Activity activity = mActivity;
        if (activity == null || activity.isFinishing()) {
            return;
        }
        activity.runOnUiThread(() -> {
            if (mActivity != activity) {
                return;
            }
            if (id == 10 || id == 11) {
                onRemoteMsg(id == 11, (String) args[1], (String) args[0], (long) args[2], args[3], (boolean) args[4], (String) args[5]);
            } else if (id == 4 || id == 5) {
                AnswerPopupWindow.getInstance().onUserJoin((RoomUser) args[0], id == 4);
            }
        });
    }

    /**
     * 一条工具消息：name 为消息名，data 为消息内容（JSON 文本）
     */
    public void onRemoteMsg(boolean isPub, String name, String msgId, long ts, Object data, boolean inList, String fromId) {
        if (mActivity == null || name == null) {
            return;
        }
        JSONObject json = new JSONObject();
        if (data != null && !TextUtils.isEmpty(data.toString())) {
            try {
                json = new JSONObject(data.toString());
            } catch (JSONException e) {
                TKLog.d("ToolCaseMgr", name + " data is not json");
            }
        }
        switch (name) {
            case "Question":
                onQuestion(isPub, json, ts, inList);
                break;
            case "AnswerCommit":
                if (isPub && AnswerPopupWindow.getInstance().isShowing() && !TKUserUtil.mySelf_isStudent()) {
                    AnswerPopupWindow.getInstance().setStuCommit(json);
                }
                break;
            case "GetQuestionCount":
                // the server's answer to the teacher's count request: the count shown, then the question ends
                if (isPub) {
                    AnswerPopupWindow.getInstance().setQuestionCount(json);
                }
                break;
            case "PublishResult":
                if (isPub) {
                    AnswerPopupWindow.getInstance().publishResultOperation(json.optBoolean("hasPub"));
                }
                break;
            case "timer":
                TimerPopupWindow.getInstance().onRemoteMsg(isPub, json, ts, inList);
                break;
            case "qiangDaQi":
                ResponderPopupWindow.getInstance().onRemoteMsg(isPub, json);
                break;
            case "QiangDaZhe":
                if (isPub) {
                    ResponderPopupWindow.getInstance().onResponder(json.optString("userId", fromId), json.optString("nickName"));
                }
                break;
            case "dial":
                LotteryPopupWindow.getInstance().onRemoteMsg(isPub, json);
                break;
            case "videoDisk":
                lotteryVideoView.onRemoteMsg(isPub, json);
                break;
            case "BlackBoard_new":
                mSmallWhiteBoardPopupWindow.onRemoteMsg(isPub, json);
                break;
            case "tellall":
                if (isPub && "MiniBlackBoard_upload".equals(msgId)) {
                    mSmallWhiteBoardPopupWindow.onUpload(json);
                }
                break;
            case "ArousalQuestionnaire":
                // 老师、助教打开问卷（课件里的问卷由备注栏自己打开）：重新取本课堂的问卷列表；关闭时删除消息
                if ((TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) && !json.optBoolean("isFromPpt")) {
                    FormDataUtil.getInstance(mActivity);
                    if (isPub) {
                        FormDataUtil.tkLiveWjDialog.getFormateData("1", "", true);
                        FormDataUtil.tkLiveWjDialog.show();
                    } else {
                        FormDataUtil.tkLiveWjDialog.dismiss();
                    }
                }
                break;
            case "WeiQi":
            case "WeiQi_play":
            case "WeiQi_step":
            case "WeiQi_liberty":
                onWeiQi(isPub, name, msgId, data);
                break;
            case "DivideIntoGroup":
            case "DiscussionOrView":
            case "SynchronizeTeacherAV":
            case "AddIntoGroup":
                if (mActivity instanceof OneToManyActivity) {
                    onGrouping(isPub, name, data == null ? "" : data.toString(), inList, fromId);
                }
                break;
            case "VoiceAnswering":
                if (isPub) {
                    TKVoiceTestUtil.getInstance().setRootView(toolLayer);
                    TKVoiceTestUtil.getInstance().acceptVoiceAnswer(mActivity, data.toString(), ts, inList);
                } else {
                    TKVoiceTestUtil.getInstance().reset();
                    ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.voice_answer);
                }
                break;
            case "UpdateTime":
                if (isPub) {
                    TKVoiceTestUtil.getInstance().acceptUpdateTime(ts);
                }
                break;
            case "SendVoiceAnsweringResult":
                if (isPub) {
                    TKVoiceTestUtil.getInstance().acceptAnswerResult(data.toString());
                }
                break;
            default:
        }
    }

    private void onQuestion(boolean isPub, JSONObject json, long ts, boolean inList) {
        AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
        if (!isPub) {
            answer.dismiss();
            return;
        }
        answer.setActivity(mActivity);
        String action = json.optString("action");
        if ("open".equals(action)) {
            if (TKUserUtil.mySelf_isTeacher()) {
                answer.showPopupWindow(toolLayer);
            }
            return;
        }
        answer.showPopupWindow(toolLayer);
        if (mActivity instanceof TKBaseActivity) { // a playback screen holds the playback bar, other screens none
            answer.setPlayBackSeekPopupWindow(((TKBaseActivity) mActivity).playBackSeekPopupWindow);
        }
        if ("start".equals(action)) {
            answer.setStartData(json, ts, inList);
        } else if ("end".equals(action)) {
            answer.setEndData(json, inList);
        }
    }

    /**
     * 分组：DivideIntoGroup 分组开始/结束，DiscussionOrView 老师进组讨论或旁听，SynchronizeTeacherAV 老师音视频同步到各组，
     * AddIntoGroup 中途加入的学生。本端发出、正在显示分组窗口的老师不再重新打开窗口
     */
    private void onGrouping(boolean isPub, String name, String data, boolean inList, String fromId) {
        OneToManyActivity activity = (OneToManyActivity) mActivity;
        boolean showPop = inList || !TKUserUtil.mySelf_peerId().equals(fromId);
        switch (name) {
            case "DivideIntoGroup":
                if (isPub) {
                    StartGroupingDataUtil.remoteGroupingPubMsg(data, activity, activity.titleBarView.re_top_right, showPop, null, inList);
                    StartGroupingDataUtil.setShowStudentTitle(activity, true);
                } else {
                    StartGroupingDataUtil.delGroupingPubMsg();
                    StartGroupingDataUtil.isDiscussioning = false;
                    StartGroupingDataUtil.setShowStudentTitle(activity, false);
                    RandomGroupingDetailsPopupWindow.getInstance().dismiss();
                    ManualGroupingDetailsPopupWindow.getInstance().dismiss();
                    MinimizeGroupingPopupWindow.getInstance().dismiss();
                }
                break;
            case "DiscussionOrView":
                StartGroupingDataUtil.discussionOrView(data, showPop, activity, isPub);
                break;
            case "SynchronizeTeacherAV":
                StartGroupingDataUtil.synchronizeTeacherAV(isPub ? data : "", showPop, activity);
                break;
            default:
                if (isPub) {
                    StartGroupingDataUtil.remoteAddIntoGroupPubMsg(data, showPop);
                } else {
                    StartGroupingDataUtil.remoteAddIntoGroupDelMsg();
                }
        }
    }

    /**
     * 围棋：WeiQi 打开/关闭棋盘页面，走棋等消息转给页面；页面未加载完时先存起来，加载完再补发
     */
    private void onWeiQi(boolean isPub, String name, String msgId, Object data) {
        if ("WeiQi".equals(name)) {
            if (isPub && weiQiWebView == null) {
                WeiQiWebViewUtil.reset();
                WeiQiWebViewUtil.WEIQISHOESTATE = true;
                weiQiBoard = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_tools_weiqi, toolLayer, false);
                weiQiWebView = weiQiBoard.findViewById(R.id.tk_wv_weiqi);
                View close = weiQiBoard.findViewById(R.id.tools_img_close);
                View minimize = weiQiBoard.findViewById(R.id.tk_iv_minimize);
                close.setVisibility(TKUserUtil.mySelf_isTeacher() ? View.VISIBLE : View.GONE);
                minimize.setVisibility(close.getVisibility());
                close.setOnClickListener(v -> WeiQiWebViewUtil.showDialog());
                minimize.setOnClickListener(v -> doMinimizeWeiQi(true));
                toolLayer.addView(weiQiBoard);
                WeiQiWebViewUtil.onWebInit(mActivity, weiQiWebView);
            } else if (!isPub) {
                closeWeiQi();
            }
            return;
        }
        if (weiQiWebView == null || data == null) {
            return;
        }
        if (isPub) {
            if (WeiQiWebViewUtil.WEBVIEWPAGEFINSH) {
                WeiQiAndroidToJsUtil.remoteMsg(data.toString(), name, true);
            } else {
                WeiQiWebViewUtil.MSGMAP.put(msgId, data.toString());
            }
        } else if ("WeiQi_play".equals(name)) {
            WeiQiWebViewUtil.MSGMAP.remove(msgId);
            WeiQiAndroidToJsUtil.remoteMsg(data.toString(), name, false);
        }
    }

    private void closeWeiQi() {
        if (weiQiWebView != null) {
            toolLayer.removeView(weiQiBoard);
            weiQiWebView.destroy();
            weiQiWebView = null;
            weiQiBoard = null;
        }
        WeiQiWebViewUtil.reset();
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.wei_qi);
        ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.wei_qi);
    }

    /** 围棋最小化/还原 */
    public void doMinimizeWeiQi(boolean minimize) {
        if (weiQiWebView == null) {
            return;
        }
        weiQiBoard.setVisibility(minimize ? View.GONE : View.VISIBLE);
        if (minimize) {
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool(mActivity, ToolsMinimizeType.wei_qi, null, true);
        }
    }

    /**
     * 关掉所有工具窗口（断线、下课时）；重连后房间消息会把仍在进行的工具再打开。all 为 true 时连工具箱菜单一起关
     */
    public void cleanData(boolean all) {
        if (mActivity == null) {
            return;
        }
        AnswerPopupWindow.getInstance().dismiss();
        TimerPopupWindow.getInstance().dismiss();
        ResponderPopupWindow.getInstance().dismiss();
        LotteryPopupWindow.getInstance().dismiss();
        if (lotteryVideoView != null) {
            lotteryVideoView.onRemoteMsg(false, new JSONObject());
        }
        if (mSmallWhiteBoardPopupWindow != null) {
            mSmallWhiteBoardPopupWindow.onRemoteMsg(false, new JSONObject());
        }
        closeWeiQi();
        if (all) {
            ToolsPopupWindow.getInstance().dismiss();
            LayoutPopupWindow.getInstance().dismiss();
        }
    }

    /** 上课时关掉上课前打开的工具（那些只在本地，没有发到房间） */
    public void closePopupWindowWithClassBegin() {
        cleanData(true);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == mActivity) {
            release();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }
}
