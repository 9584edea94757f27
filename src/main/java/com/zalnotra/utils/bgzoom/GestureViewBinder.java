package com.zalnotra.utils.bgzoom;

import android.content.Context;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Zooms (pinch, 1x to 3x) and pans a view with the touches that another view receives. The pan
 * is kept as a fraction (-1..1) of the room the zoom gives on each side, so that another screen
 * can show the same part of the view.
 */
public class GestureViewBinder {

    public interface OnScaleScrollListener {
        /** isDrag: the user zoomed with the fingers (not a zoom set in code or from another user). */
        void onScale(float scale, boolean isDrag);

        void onScroll();
    }

    private static final float MAX_SCALE = 3f;

    private final View target;
    private final ScaleGestureDetector scaleDetector;
    private final ScrollGestureBinder scrollDetector;
    private OnScaleScrollListener listener;
    private boolean fullGroup;
    private float scale = 1f;

    private GestureViewBinder(Context context, View target) {
        this.target = target;
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                applyScale(scale * detector.getScaleFactor(), true);
                return true;
            }
        });
        scrollDetector = new ScrollGestureBinder(context, new ScrollGestureListener(this));
    }

    /** The touches on touchView zoom and pan targetView. */
    public static GestureViewBinder bind(Context context, View touchView, View targetView) {
        GestureViewBinder binder = new GestureViewBinder(context, targetView);
        touchView.setOnTouchListener((v, event) -> {
            binder.scaleDetector.onTouchEvent(event);
            if (!binder.scaleDetector.isInProgress()) {
                binder.scrollDetector.onTouchEvent(event);
            }
            return true;
        });
        return binder;
    }

    public void setListener(OnScaleScrollListener listener) {
        this.listener = listener;
    }

    /** True when the view fills its group: then it is never moved past its own edges. */
    public void setFullGroup(boolean fullGroup) {
        this.fullGroup = fullGroup;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        applyScale(scale, false);
    }

    public void resetTranslationXY() {
        target.setTranslationX(0);
        target.setTranslationY(0);
    }

    public float getScrollPercentX() {
        float max = maxX();
        return max == 0 ? 0 : target.getTranslationX() / max;
    }

    public float getScrollPercentY() {
        float max = maxY();
        return max == 0 ? 0 : target.getTranslationY() / max;
    }

    /** Shows what another user's screen shows: its zoom and its pan fractions. */
    public void remoteWhiteBoardZoomAndScroll(float scale, float percentX, float percentY) {
        applyScale(scale, false);
        target.setTranslationX(maxX() * percentX);
        target.setTranslationY(maxY() * percentY);
    }

    void scrollBy(float dx, float dy) {
        move(target.getTranslationX() + dx, target.getTranslationY() + dy);
        if (listener != null) {
            listener.onScroll();
        }
    }

    private void applyScale(float newScale, boolean isDrag) {
        scale = Math.max(1f, Math.min(MAX_SCALE, newScale));
        target.setScaleX(scale);
        target.setScaleY(scale);
        move(target.getTranslationX(), target.getTranslationY());
        if (listener != null) {
            listener.onScale(scale, isDrag);
        }
    }

    private void move(float x, float y) {
        if (fullGroup) {
            x = Math.max(-maxX(), Math.min(maxX(), x));
            y = Math.max(-maxY(), Math.min(maxY(), y));
        }
        target.setTranslationX(x);
        target.setTranslationY(y);
    }

    private float maxX() {
        return (scale - 1) * target.getWidth() / 2;
    }

    private float maxY() {
        return (scale - 1) * target.getHeight() / 2;
    }
}
