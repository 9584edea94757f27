/*
 * A Dialog that hides the status and navigation bars while shown and can be set to ignore dismiss
 * calls. show applies immersive sticky flags before displaying, then onStart replaces them with a
 * second set that also keeps the layout stable. The visibility callback re-applies the first set
 * whenever the system changes them.
 */
package com.zalnotra.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

public class UiLibHideMenuDialog extends Dialog implements View.OnSystemUiVisibilityChangeListener {
    private View mDecorView;
    /**
     * Applied by hideBottomUIMenu and re-applied in onSystemUiVisibilityChange.
     */
    private int mUiOptions = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    private boolean isDilogNoDissmiss;      //是否保持对话框不消失

    public UiLibHideMenuDialog(Context context) {
        super(context);
    }

    public UiLibHideMenuDialog(Context context, int theme) {
        super(context, theme);
    }

    protected UiLibHideMenuDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void show() {
        // Runs before super.show so the decor view carries the flags from the first frame.
        hideBottomUIMenu();
        super.show();

    }

    public void setDilogNoDissmiss(boolean isDilogNoDissmiss) {
        this.isDilogNoDissmiss = isDilogNoDissmiss;

    }

    @Override
    protected void onStart() {
        super.onStart();
        Window window = getWindow();
        View decorView = window.getDecorView();
        // onStart runs during show, after hideBottomUIMenu, so these non-sticky flags replace the
        // sticky ones set there.
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN);
    }

    @Override
    public void dismiss() {
        // While the flag is true, dismiss and cancel both leave the dialog open until the flag is
        // cleared.
        if (!isDilogNoDissmiss) {
            super.dismiss();
        }
    }

    /**
     * 隐藏虚拟按键，并且全屏
     */
    private void hideBottomUIMenu() {
        //隐藏虚拟按键，并且全屏
        mDecorView = getWindow().getDecorView();
        mDecorView.setSystemUiVisibility(mUiOptions);
    }

    @Override
    public void onSystemUiVisibilityChange(int i) {
        // mDecorView is assigned only in hideBottomUIMenu, so this relies on show having run
        // first.
        mDecorView.setSystemUiVisibility(mUiOptions);
    }
}
