package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

/**
 * 标题栏时间的显示方式：0 上课计时，1 计费时长。选中后回调并关闭
 */
public class TimerTypePop {
    private final Activity mActivity;
    private final OnTimerTypeListener listener;
    private int timerType;

    public interface OnTimerTypeListener {
        void onTimerType(int type);
    }

    public TimerTypePop(Activity activity, OnTimerTypeListener listener) {
        mActivity = activity;
        this.listener = listener;
    }

    public void setTimerType(int type) {
        timerType = type;
    }

    public void ShowTipPop(View anchor) {
        View contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_timer_type_pop, null);
        PopupWindow popupWindow = new PopupWindow(contentView, -2, -2, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        TextView[] items = {contentView.findViewById(R.id.tk_tv_timer_class), contentView.findViewById(R.id.tk_tv_timer_billing)};
        for (int i = 0; i < items.length; i++) {
            final int type = i;
            items[i].setSelected(type == timerType);
            items[i].setOnClickListener(v -> {
                timerType = type;
                popupWindow.dismiss();
                if (listener != null) {
                    listener.onTimerType(type);
                }
            });
        }
        popupWindow.showAsDropDown(anchor);
    }
}
