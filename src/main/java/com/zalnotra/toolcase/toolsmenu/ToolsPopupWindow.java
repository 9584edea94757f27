package com.zalnotra.toolcase.toolsmenu;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.screenshare.ScreenSharePopupWindow;
import com.zalnotra.toolcase.LotteryPopupWindow;
import com.zalnotra.toolcase.ResponderPopupWindow;
import com.zalnotra.toolcase.TimerPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.groups.GroupingPopupWindow;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.dialog.SendRedPacketsDialog;
import com.zalnotra.utils.GroupingNumsUtil;
import com.zalnotra.utils.TKVoiceTestUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 工具箱菜单：列出老师可用的工具，点一项即打开该工具并关闭菜单；打开着的工具在菜单里是选中状态、不能再点，
 * 工具关闭时 setSmallToolReset 恢复
 */
public class ToolsPopupWindow {

    private static volatile ToolsPopupWindow instance;

    private PopupWindow popupWindow;
    private SmallToolsAdapter adapter;
    private PopupWindow.OnDismissListener onDismissListener;
    private View toolBar;
    private boolean grouping;

    public static ToolsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (ToolsPopupWindow.class) {
                if (instance == null) {
                    instance = new ToolsPopupWindow();
                }
            }
        }
        return instance;
    }

    /** 菜单里的工具：一对一没有分组 */
    private static List<SmallToolsEnum> tools() {
        List<SmallToolsEnum> list = new ArrayList<>();
        for (SmallToolsEnum tool : SmallToolsEnum.values()) {
            if (tool != SmallToolsEnum.group || RoomInfo.getInstance().getRoomType() != 0) {
                list.add(tool);
            }
        }
        return list;
    }

    public void showPopupWindow(CompoundButton button, LinearLayout toolBar, int layoutState) {
        this.toolBar = toolBar;
        Activity activity = (Activity) button.getContext();
        ToolCaseMgr.getInstance().setActivity(activity);
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_tools_menu, null);
        RecyclerView recyclerView = contentView.findViewById(R.id.tk_rv_tools);
        recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
        adapter = new SmallToolsAdapter(activity, tools());
        adapter.setNeedScaleView(false);
        adapter.setOnItemClickListener((a, view, position) -> {
            SmallToolsEnum tool = tools().get(position);
            dismiss();
            openTool(activity, tool);
        });
        recyclerView.setAdapter(adapter);
        popupWindow = new PopupWindow(contentView, -2, -2, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> {
            if (onDismissListener != null) {
                onDismissListener.onDismiss();
            }
        });
        popupWindow.showAsDropDown(button);
    }

    private void openTool(Activity activity, SmallToolsEnum tool) {
        ToolCaseMgr mgr = ToolCaseMgr.getInstance();
        switch (tool) {
            case answer:
                AnswerPopupWindow.getInstance().setActivity(activity);
                AnswerPopupWindow.getInstance().showPopupWindow(mgr.getRootView());
                break;
            case small_white_board:
                mgr.mSmallWhiteBoardPopupWindow.open();
                break;
            case turntable:
                LotteryPopupWindow.getInstance().open();
                break;
            case timer:
                TimerPopupWindow.getInstance().open();
                break;
            case responder:
                ResponderPopupWindow.getInstance().open();
                break;
            case video_turntable:
                mgr.lotteryVideoView.open();
                break;
            case group:
                RoomSession.getInstance().getMemberList();
                GroupingNumsUtil.initData();
                GroupingPopupWindow.getInstance().setPopVisibility(activity, toolBar, true);
                return;
            case screen_share:
                RoomSession.getInstance().getUserPublishStateList();
                if (RoomSession.publishState.size() < RoomInfo.getInstance().getMaxVideo()) {
                    ScreenSharePopupWindow.getInstance().publishShareScreen(activity);
                } else {
                    TKToast.showToast(activity, activity.getString(R.string.tk_share_screen_maximum_number));
                }
                return;
            case red_packets:
                SendRedPacketsDialog.getInstance().show(((FragmentActivity) activity).getSupportFragmentManager(), SendRedPacketsDialog.class.getName());
                return;
            case wei_qi:
                WeiQiWebViewUtil.openWeiQi(true);
                break;
            case associate:
                mgr.pubToolMsg("ArousalQuestionnaire", "ArousalQuestionnaire", new JSONObject());
                return;
            case voice_answer:
                TKVoiceTestUtil.getInstance().setRootView(mgr.getRootView());
                TKVoiceTestUtil.getInstance().openVoiceAnswer();
                break;
            default:
                return;
        }
        tool.setCheck(true);
    }

    /** 工具关闭后在菜单里恢复可点 */
    public void setSmallToolReset(SmallToolsEnum tool) {
        tool.setCheck(tool == SmallToolsEnum.group && grouping);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        onDismissListener = listener;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /** 屏幕共享中菜单里的共享为选中状态 */
    public void screenShare() {
        SmallToolsEnum.screen_share.setCheck(RoomSession.isShareScreen);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /** 分组讨论中不能再开分组 */
    public void updateForGrouping(boolean isGrouping) {
        grouping = isGrouping;
        SmallToolsEnum.group.setCheck(isGrouping);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
