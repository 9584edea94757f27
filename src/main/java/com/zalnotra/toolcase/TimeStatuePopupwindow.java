/*
 * Keeps one shared popup that shows a fixed description layout below an anchor view, centred
 * horizontally on it. showPopupWindow rebuilds the popup each time through initPopupWindow, which
 * first dismisses any popup already showing, so only the latest one is on screen. recycle
 * dismisses and drops the popup and clears the singleton.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.ui.view.BasePopupWindow;

public class TimeStatuePopupwindow{
    private static volatile TimeStatuePopupwindow instance = null;
    public PopupWindow timeStatuePopupWindow;
    private View contentView;

    /**
     * Construction throws while an instance is already set.
     */
    private TimeStatuePopupwindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static TimeStatuePopupwindow getInstance() {
        if (instance == null) {
            synchronized (TimeStatuePopupwindow.class) {
                if (instance == null) {
                    instance = new TimeStatuePopupwindow();
                }
            }
        }
        return instance;
    }

    public void resetInstance(){
        instance = null;
    }

    /**
     * The popup is not focusable, but it has a background and is outside-touchable, so a tap
     * outside closes it without taking focus.
     */
    public void initPopupWindow(Context context){
        dismiss();
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_time_statue_desc, null);
        timeStatuePopupWindow = new BasePopupWindow(context);
        timeStatuePopupWindow.setContentView(contentView);
        timeStatuePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        timeStatuePopupWindow.setFocusable(false);
        timeStatuePopupWindow.setOutsideTouchable(true);
    }

    public void showPopupWindow(Context context,View v){
        initPopupWindow(context);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        timeStatuePopupWindow.getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content is measured unspecified first so its width is known. For example, a 200px
        // anchor and 120px content give x = 100 - 60 = 40, and the popup sits 10px below the
        // anchor.
        int clReviseX = v.getWidth()/2 - timeStatuePopupWindow.getContentView().getMeasuredWidth() / 2;
        int clReviseY = 10; // 设置相对偏移量
        if (timeStatuePopupWindow != null) {
            timeStatuePopupWindow.showAsDropDown(v, clReviseX, clReviseY);
        }
    }

    public void dismiss() {
        if (timeStatuePopupWindow != null  && timeStatuePopupWindow.isShowing()) {
            timeStatuePopupWindow.dismiss();
        }
    }

    public void recycle() {
        if (timeStatuePopupWindow != null) {
            if (timeStatuePopupWindow.isShowing()) {
                timeStatuePopupWindow.dismiss();
            }
            timeStatuePopupWindow = null;
        }
        instance = null;
    }
}
