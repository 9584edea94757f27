package com.zalnotra.tools;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * Whether the soft keyboard is up.
 */
public class SoftKeyBoardListener {

    /** True when something (the keyboard) covers more than a fifth of the window's height. */
    public static boolean isSoftShowing(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = decor.getHeight();
        return height - visible.bottom > height / 5;
    }
}
