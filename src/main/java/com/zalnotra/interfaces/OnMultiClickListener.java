/*
 * Click listener that drops any click arriving within 500 ms of the last accepted one and passes
 * the rest to onMultiClick.
 */
package com.zalnotra.interfaces;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {
    private static final int MIN_CLICK_DELAY_TIME = 500;
    /**
     * This field is static, so the 500 ms window is shared by all instances: a click on one view
     * blocks a click on another view for that time.
     */
    private static long lastClickTime = 0;

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            onMultiClick(v);
        }
    }

    public abstract void onMultiClick(View v);
}
