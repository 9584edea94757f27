package com.zalnotra.thirdsource.photoview;

import android.view.MotionEvent;

/**
 * A callback to be invoked when the ImageView is
 * flung with a single touch
 *
 */
public interface OnSingleFlingListener {

    /**
     * A callback to receive the user fing
     *
     * @param e1        MotionEvent the user first touch.
     * @param e2        MotionEvent the user last touch.
     * @param velocityX distance of user's horizontal fling.
     * @param velocityY distance of user's vertical fling.
     * @return boolean Whether the user's fling was handled
     */
    boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY);
}
