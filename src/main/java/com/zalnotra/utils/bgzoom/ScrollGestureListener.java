package com.zalnotra.utils.bgzoom;

import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Moves the zoomed view of a GestureViewBinder with the finger.
 */
public class ScrollGestureListener extends GestureDetector.SimpleOnGestureListener {

    private final GestureViewBinder binder;

    ScrollGestureListener(GestureViewBinder binder) {
        this.binder = binder;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        binder.scrollBy(-distanceX, -distanceY);
        return true;
    }
}
