package com.zalnotra.ui.holder;

import android.view.View;
import android.widget.RelativeLayout;

import com.zalnotra.R;

/**
 * 一对一教室：左侧白板，右侧老师、学生两个视频
 */
public class OneToOneRootHolder extends TKBaseRootHolder {

    public RelativeLayout tk_rel_parent;
    public RelativeLayout rel_wb_container;
    // 白板和视频所在的区域，视频可以拖到白板上
    public RelativeLayout lin_menu;

    public OneToOneRootHolder(View view) {
        super(view);
    }

    @Override
    protected void findView() {
        super.findView();
        tk_rel_parent = mRootView.findViewById(R.id.tk_rel_parent);
        rel_wb_container = mRootView.findViewById(R.id.rel_wb_container);
        lin_menu = mRootView.findViewById(R.id.lin_menu);
    }
}
