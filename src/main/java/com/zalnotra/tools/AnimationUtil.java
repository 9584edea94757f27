package com.zalnotra.tools;

import android.view.View;

/**
 * Moves a view up out of the soft keyboard's way and back.
 */
public class AnimationUtil {

    private static final AnimationUtil INSTANCE = new AnimationUtil();
    private static final long DURATION = 200;

    public static AnimationUtil getInstance() {
        return INSTANCE;
    }

    /** Slides the view up by dp. */
    public void rolemoveUpView(View view, int dp) {
        view.animate().translationY(-KeyBoardUtil.dp2px(view.getContext(), dp)).setDuration(DURATION).start();
    }

    /** Slides the view back to its place. */
    public void roleBackView(View view) {
        view.animate().translationY(0).setDuration(DURATION).start();
    }
}
