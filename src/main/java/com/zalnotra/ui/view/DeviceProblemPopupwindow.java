/*
 * Shows a device problem message in a centred popup with a title, a text and two buttons. Cancel
 * closes it, and confirm opens the app's detail settings page through PermissionUtil and then
 * closes it. A single lazily built object holds the popup. Its view is inflated on the first show
 * with that call's activity and reused by later shows, which only update the activity, title and
 * text.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.PermissionUtil;
import com.zalnotra.tools.ScreenScale;

public class DeviceProblemPopupwindow {

    private static volatile DeviceProblemPopupwindow instance = null;
    private Activity mActivity;
    private PopupWindow popupWindow;
    private TextView tk_problem_title, tk_problem_content, tk_problem_cancel, tk_problem_confirm;
    private View contentView;

    /**
     * Refuses to build a second object while one is stored.
     */
    private DeviceProblemPopupwindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static DeviceProblemPopupwindow getInstance() {
        if (instance == null) {
            synchronized (DeviceProblemPopupwindow.class) {
                if (instance == null) {
                    instance = new DeviceProblemPopupwindow();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        // Only the static reference is cleared; the next getInstance builds a new object with no
        // popup, while the old one keeps its own.
        instance = null;
    }

    public void initPopupWindow() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_device_problem_popup, null);
        tk_problem_title = contentView.findViewById(R.id.tk_problem_title);
        tk_problem_content = contentView.findViewById(R.id.tk_problem_content);
        tk_problem_cancel = contentView.findViewById(R.id.tk_problem_cancel);
        tk_problem_confirm = contentView.findViewById(R.id.tk_problem_confirm);
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(mActivity);
        }
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        popupWindow.setContentView(contentView);
        // The width is 500 units scaled to the screen width through ScreenScale.
        popupWindow.setWidth(ScreenScale.getScaleValueByWidth(mActivity, 500));
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside taps do not dismiss the popup, so only the two buttons close it.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        tk_problem_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        tk_problem_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // mActivity is read when the button is tapped, so it is the activity of the latest
                // show.
                mActivity.startActivity(PermissionUtil.getAppDetailSettingIntent(mActivity));
                popupWindow.dismiss();
            }
        });
    }

    public void showPopupWindow(Activity activity, View parent, String title, String content) {

        mActivity = activity;
        if (contentView == null)
            initPopupWindow();

        // The popup only shows while the activity is alive and has a window; the texts below are
        // set even when it is not shown.
        if (mActivity != null && !mActivity.isFinishing() && !mActivity.isDestroyed()) {
            if (mActivity.getWindow() != null) {
                popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
            }
        }
        tk_problem_title.setText(title);
        tk_problem_content.setText(content);
    }
}
