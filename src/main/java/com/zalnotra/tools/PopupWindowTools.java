package com.zalnotra.tools;

import android.view.View;
import android.widget.Chronometer;
import android.widget.PopupWindow;

/**
 * Placing the tool pop-ups that the user (or the teacher, remotely) drags.
 */
public class PopupWindowTools {

    /** Moves the shown pop-up to x, y (in the frame of the gravity it was shown with). */
    public static void movePopupWindow(PopupWindow popupWindow, int x, int y) {
        popupWindow.update(x, y, -1, -1);
    }

    /** Moves the pop-up to x, y from the view's top left on the screen; past the notch when isHaiping. */
    public static void movePopupWindow(PopupWindow popupWindow, View view, double x, double y, boolean isHaiping) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int notch = isHaiping ? ScreenScale.getStatusBarHeight(view.getContext()) : 0;
        popupWindow.update(location[0] + notch + (int) x, location[1] + (int) y, -1, -1);
    }

    /** The time a chronometer shows ("[H]H:MM:SS" or "MM:SS") in seconds. */
    public static int getChronometerSeconds(Chronometer chronometer) {
        int seconds = 0;
        for (String part : chronometer.getText().toString().trim().split(":")) {
            seconds = seconds * 60 + Integer.parseInt(part.trim());
        }
        return seconds;
    }

    /** Runs release once the root view leaves its window (its screen is torn down). */
    public static void releaseOnDetach(View rootView, Runnable release) {
        rootView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                release.run();
            }
        });
    }
}
