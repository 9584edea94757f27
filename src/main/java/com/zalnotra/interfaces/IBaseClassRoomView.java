package com.zalnotra.interfaces;

import android.widget.CompoundButton;

import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.PagesViewTemp;
import com.zalnotra.ui.view.TKAllActionPopupView;
import com.zalnotra.ui.view.ToolsView;

/**
 * <p>
 * 整理接口
 * <p>
 */
public interface IBaseClassRoomView {
    /**
     * 处理白板资源
     *
     * @param pagesView 白板资源view
     */
    void initPagesView(PagesViewTemp pagesView);

    /**
     * 初始化所有的临时工具
     *
     * @param toolsView 临时工具总集
     */
    void initToolsView(ToolsView toolsView);

    /**
     * 初始化标题栏
     *
     * @param titleBar 标题栏
     */
    void initTitleBarView(ClassRoomTitleBarView titleBar);

    /**
     * 初始化教室功能栏
     *
     * @param onMenuListener 回调
     */
    void initTitleControlView(TKAllActionPopupView.OnTKAllActionItemClickListener onMenuListener);

    /**
     * 上课/下课
     */
    void onClickStartClass();

    /**
     * 加速模式
     */
    void onClickSpeedMode(boolean status);

    /**
     * 公告
     */
    void onClickNotice();

    /**
     * 设置
     */
    void onClickSetting(CompoundButton buttonView, boolean isChecked);

    /**
     * 用户列表
     */
    void onClickMemberList(boolean status);

    /**
     * 插入课件-动作回调
     */
    void onClickUploadFile(boolean status);

    /**
     * 文档列表
     */
    void onClickFileList();

    /**
     * 工具箱
     */
    void onClickToolCase(boolean status);

    /**
     * 退出教室
     */
    void onClickExitActivity();
}
