/*
 * Shows a subtitle strip at the bottom of an activity that never takes touches or focus. The
 * constructor inflates the popup layout, links its RecyclerView to a SubtitleAdapter, and gives
 * that adapter to a SubtitleManager. loadSubtitles and updateSubtitles pass straight to the
 * manager, while show and dismiss only toggle the window. release frees the manager but leaves the
 * window up, so callers dismiss it separately.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.adapter.SubtitleAdapter;
import com.zalnotra.manager.SubtitleManager;

/**
 * 字幕浮窗管理工具类
 */
public class SubtitlePopupWindow {
    private Activity activity;
    private PopupWindow popupWindow;
    private View rootView;
    private SubtitleManager subtitleManager;
    private RecyclerView recyclerView;
    private SubtitleAdapter adapter;
    /**
     * Read only when show() places the window, so a new value takes effect at the next show after
     * a dismiss.
     */
    private int yOffset = 0; // Y轴偏移量

    public SubtitlePopupWindow(Activity activity, View rootView) {
        this.activity = activity;
        this.rootView = rootView;
        initPopupWindow();
    }

    /**
     * 设置Y轴偏移量
     * @param yOffset 距屏幕底部的偏移量（像素）
     */
    public void setYOffset(int yOffset) {
        this.yOffset = yOffset;
    }

    /**
     * 初始化 PopupWindow
     */
    private void initPopupWindow() {
        // Inflating with a null parent drops the layout root's own size params; the PopupWindow
        // constructor below sets full width and content height instead.
        View popupView = LayoutInflater.from(activity).inflate(R.layout.popup_subtitle, null);

        // 初始化 RecyclerView
        recyclerView = popupView.findViewById(R.id.subtitle_recycler_view);
        adapter = new SubtitleAdapter();
        adapter.setRecyclerView(recyclerView); // 设置 RecyclerView 引用
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);

        // 初始化字幕管理器
        subtitleManager = new SubtitleManager(adapter);

        // 创建 PopupWindow
        popupWindow = new PopupWindow(
            popupView,
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        );

        // 设置透明背景，不可触摸、不可获取焦点
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // With touch and focus turned off, taps pass through to the activity beneath and the
        // keyboard and back key stay with it.
        popupWindow.setTouchable(false);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setFocusable(false);
    }

    /**
     * 从JSON数据加载字幕
     * @param jsonData 字幕JSON字符串
     */
    public void loadSubtitles(String jsonData) {
        if (subtitleManager != null) {
            subtitleManager.loadSubtitlesFromJson(jsonData);
        }
    }

    /**
     * 根据时间更新字幕显示
     * @param recordTimeMs 时间（毫秒）
     */
    public void updateSubtitles(long recordTimeMs) {
        if (subtitleManager != null) {
            subtitleManager.updateSubtitlesForTime(recordTimeMs);
        }
    }

    /**
     * 显示浮窗
     */
    public void show() {
        // Calling this while the window is already up does nothing, so yOffset is not applied
        // again.
        if (popupWindow != null && !popupWindow.isShowing()) {
            // 将 PopupWindow 显示在屏幕底部居中，允许穿透触摸事件，根据 yOffset 指定底部边距
            popupWindow.showAtLocation(rootView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, yOffset);
        }
    }

    /**
     * 隐藏浮窗
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * 释放资源
     */
    public void release() {
        // The manager field is not cleared, so later load or update calls still reach the released
        // manager.
        if (subtitleManager != null) {
            subtitleManager.release();
        }
    }
}
