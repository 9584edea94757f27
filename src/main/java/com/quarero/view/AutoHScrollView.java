/*
 * Scrolls its content horizontally by itself. onStartScroll posts a Runnable that moves 4 px and
 * reposts itself every 16 ms until the end is reached. It then snaps back to the start and stops
 * until started again. onStopScroll and detaching from the window cancel any pending step.
 */
package com.quarero.view;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class AutoHScrollView extends HorizontalScrollView {

    /**
     * @see HorizontalScrollView#HorizontalScrollView(Context, AttributeSet, int)
     */
    public AutoHScrollView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * @see HorizontalScrollView#HorizontalScrollView(Context, AttributeSet)
     */
    public AutoHScrollView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * @see HorizontalScrollView#HorizontalScrollView(Context)
     */
    public AutoHScrollView(final Context context) {
        super(context);
    }

    private final Runnable scroller = new Runnable() {
        // Counts the pixels requested so far rather than reading the real scroll position. It
        // persists across stop and start because it lives in the Runnable.
        int currentScroll = 0; // Your variable to save scrolling state

        @Override
        public void run() {
                // Requires a first child. For example, with a 1000 px child and a 400 px view the
                // limit is 600: after 150 steps of 4 px the next run scrolls to 0 without
                // reposting.
                if(currentScroll >= getChildAt(0).getWidth() - getWidth()) {
                currentScroll = 0;
                AutoHScrollView.this.smoothScrollTo(0, 0);
            } else {
                currentScroll = currentScroll + scrollDistance;
                AutoHScrollView.this.smoothScrollBy(scrollDistance, 0);
                handler.postDelayed(this, scrollDuration);
            }
        }
    };

    final int scrollDistance = 4;
    /**
     * 16 ms is roughly one frame at 60 Hz.
     */
    final int scrollDuration = 16;

    Handler handler = new Handler();

    public void onStartScroll(){
        handler.post(scroller);
    }

    public void onStopScroll(){
        handler.removeCallbacks(scroller);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the loop from posting scroll steps to a view that is no longer attached.
        handler.removeCallbacks(scroller);
    }
}
