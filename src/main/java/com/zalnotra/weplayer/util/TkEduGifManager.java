package com.zalnotra.weplayer.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 奖杯动画：减少奖杯时在按钮上方飘出“-1”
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
        if (activity == null || activity.isFinishing() || anchor == null) {
            return;
        }
        final ViewGroup content = activity.findViewById(android.R.id.content);
        int[] anchorLocation = new int[2];
        int[] contentLocation = new int[2];
        anchor.getLocationInWindow(anchorLocation);
        content.getLocationInWindow(contentLocation);
        final TextView minus = new TextView(activity);
        minus.setText("-1");
        minus.setTextColor(0xffeb4e3d);
        minus.setTextSize(18);
        minus.setGravity(Gravity.CENTER);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.leftMargin = anchorLocation[0] - contentLocation[0] + anchor.getWidth() / 2;
        params.topMargin = anchorLocation[1] - contentLocation[1];
        content.addView(minus, params);
        minus.animate().translationYBy(-anchor.getHeight() * 2f - 40).alpha(0f).setDuration(800)
                .withEndAction(() -> content.removeView(minus)).start();
    }
}
