package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quarero.view.TKChatView;
import com.zalnotra.R;
import com.zalnotra.ui.view.AdaptiveLocationTextView;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.Mp3ControlView;
import com.zalnotra.ui.view.PagesViewTemp;
import com.zalnotra.ui.view.RemarkView;
import com.zalnotra.ui.view.ToolsView;
import com.zalnotra.ui.view.TouchEventRelativeLayout;

/**
 * 教室页面共有的控件：标题栏、白板区、聊天、共享屏幕、加载中
 */
public class TKBaseRootHolder {

    public ClassRoomTitleBarView rel_tool_bar;
    public ImageView iv_root_bg;
    public RelativeLayout re_loading;

    // 白板：触摸层 > 截图区 > 原生白板、网页白板
    public TouchEventRelativeLayout rl_course_touch;
    public RelativeLayout rl_course_screenshots;
    public FrameLayout wb_proto_genesis;
    public FrameLayout wb_container;
    public ToolsView tools_include;
    public PagesViewTemp tk_page_view;
    public RemarkView tk_remark;
    public AdaptiveLocationTextView ppt_remark;

    public FrameLayout fl_share_screen;
    public Mp3ControlView mp3ControlView;
    public TKChatView tkChatView;

    // 自己或老师在后台时盖在视频上的提示
    public RelativeLayout fullscreen_inback;
    public TextView fullscreen_inback_txt;

    // 分组讨论中的提示（组内学生看到）
    public static LinearLayout play_back_ll_group_discussing;
    public static TextView play_back_tv_group_discussing;

    public View mRootView;

    public TKBaseRootHolder(View view) {
        this.mRootView = view;
        findView();
    }

    protected void findView() {
        rel_tool_bar = mRootView.findViewById(R.id.rel_tool_bar);
        iv_root_bg = mRootView.findViewById(R.id.iv_root_bg);
        re_loading = mRootView.findViewById(R.id.re_loading);
        rl_course_touch = mRootView.findViewById(R.id.rl_course_touch);
        rl_course_screenshots = mRootView.findViewById(R.id.rl_course_screenshots);
        wb_proto_genesis = mRootView.findViewById(R.id.wb_protogenesis);
        wb_container = mRootView.findViewById(R.id.wb_container);
        tools_include = mRootView.findViewById(R.id.tools_include);
        tk_page_view = mRootView.findViewById(R.id.tk_page_view);
        tk_remark = mRootView.findViewById(R.id.tk_remark);
        ppt_remark = mRootView.findViewById(R.id.ppt_remark);
        fl_share_screen = mRootView.findViewById(R.id.fl_share_screen);
        mp3ControlView = mRootView.findViewById(R.id.mp3ControlView);
        tkChatView = mRootView.findViewById(R.id.lin_bottom_chat);
        fullscreen_inback = mRootView.findViewById(R.id.fullscreen_inback);
        fullscreen_inback_txt = mRootView.findViewById(R.id.fullscreen_inback_txt);
        play_back_ll_group_discussing = mRootView.findViewById(R.id.play_back_ll_group_discussing);
        play_back_tv_group_discussing = mRootView.findViewById(R.id.play_back_tv_group_discussing);
    }
}
