package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.viewpager.widget.ViewPager;

import com.zalnotra.R;

/**
 * 一对多（及大班）教室：白板区、学生视频区（视频按布局放在 rel_students 里）、聊天
 */
public class OneToManyRootHolder extends TKBaseRootHolder {

    public RelativeLayout rel_parent;
    public RelativeLayout tk_rel_parent;
    public RelativeLayout rel_wb_container;
    public RelativeLayout rel_wb;
    public RelativeLayout rel_students;
    // 老师视频的占位
    public RelativeLayout speak_rl_zw;
    public ImageView tk_iv_zhanwei;
    public RelativeLayout rel_control_layout;
    // 视频分页
    public ViewPager vpVideolist;
    public LinearLayout rl_banner_dian;
    public View lin_bottom_chat;
    public RelativeLayout rlyt_chat_bg;
    public RelativeLayout rl_message;
    // 大班：直播还没开始
    public View videoNotStart;

    public OneToManyRootHolder(View view) {
        super(view);
    }

    @Override
    protected void findView() {
        super.findView();
        rel_parent = mRootView.findViewById(R.id.rel_parent);
        tk_rel_parent = mRootView.findViewById(R.id.tk_rel_parent);
        rel_wb_container = mRootView.findViewById(R.id.rel_wb_container);
        rel_wb = mRootView.findViewById(R.id.rel_wb);
        rel_students = mRootView.findViewById(R.id.rel_students);
        speak_rl_zw = mRootView.findViewById(R.id.speak_rl_zw);
        tk_iv_zhanwei = mRootView.findViewById(R.id.tk_iv_zhanwei);
        rel_control_layout = mRootView.findViewById(R.id.rel_control_layout);
        vpVideolist = mRootView.findViewById(R.id.vpVideolist);
        rl_banner_dian = mRootView.findViewById(R.id.rl_banner_dian);
        lin_bottom_chat = mRootView.findViewById(R.id.lin_bottom_chat);
        rlyt_chat_bg = mRootView.findViewById(R.id.rlyt_chat_bg);
        rl_message = mRootView.findViewById(R.id.rl_message);
        videoNotStart = mRootView.findViewById(R.id.videoNotStart);
    }
}
