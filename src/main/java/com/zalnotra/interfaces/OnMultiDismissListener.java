/*
 * Popup dismiss listener that calls OnMultiDismiss only when at least 800 ms have passed since the
 * last call it let through.
 */
package com.zalnotra.interfaces;

import android.widget.PopupWindow;

@SuppressWarnings("unused")
public abstract class OnMultiDismissListener implements PopupWindow.OnDismissListener {
    private static final int MIN_CLICK_DELAY_TIME = 800;
    /**
     * This field is static and shared by every instance, so dismissing one popup suppresses
     * another popup's callback for the same 800 ms.
     */
    private static long lastClickTime = 0;

    @Override
    public void onDismiss() {
        long currentTime = System.currentTimeMillis();
        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = currentTime;
            OnMultiDismiss();
        }
    }

    public abstract void OnMultiDismiss();
}
