package com.zalnotra.weplayer.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 奖杯数减少时的动画：在给定的视图上方浮出 "-1" 并上移淡出
 */
public class TkEduGifManager {

    private static volatile TkEduGifManager mInstance;

    public static TkEduGifManager getInstance() {
        if (mInstance == null) {
            synchronized (TkEduGifManager.class) {
                if (mInstance == null) {
                    mInstance = new TkEduGifManager();
                }
            }
        }
        return mInstance;
    }

    public void onDelGiftNumber(Activity activity, View anchor) {
        if (activity == null || anchor == null || activity.isFinishing()) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        int[] anchorXY = new int[2];
        int[] contentXY = new int[2];
        anchor.getLocationInWindow(anchorXY);
        content.getLocationInWindow(contentXY);
        final TextView text = new TextView(activity);
        text.setText("-1");
        text.setTextColor(Color.RED);
        text.setTextSize(18);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = anchorXY[0] - contentXY[0];
        params.topMargin = anchorXY[1] - contentXY[1];
        content.addView(text, params);
        text.animate().translationY(-anchor.getHeight() - 60).alpha(0).setDuration(1000)
                .withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        content.removeView(text);
                    }
                }).start();
    }
}
