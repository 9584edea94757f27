/*
 * Shows a short message near the top of the screen over a dimmed background, with a close icon,
 * and dismisses itself after 3 seconds. setData must store the message before the view is built,
 * because initView reads it only once. initData schedules the automatic dismissal, which checks
 * that the dialog and its activity are still alive before closing.
 */
package com.zalnotra.ui.dialogFragment;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.talmeno.tools.ScreenScale;
import com.zalnotra.R;

public class TKProblemDialog extends BaseFragmentDialog implements View.OnClickListener {

    private String message;
    private TextView tk_tv_content;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the position fields inherited from the base dialog: top gravity with a vertical
        // offset scaled from 48 by screen width.
        showY = ScreenScale.getScaleValueByWidth(48);
        gravity = Gravity.TOP;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        params.dimAmount = 0.5f;
        window.setAttributes(params);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }


    @Override
    protected int getLayoutResId() {
        return R.layout.tk_layout_problem_toast_view;
    }

    @Override
    protected void initView(View view) {
        com.zalnotra.tools.ScreenScale.scaleView(view, "CourseDialog" + view.getId());
        tk_tv_content = view.findViewById(R.id.tk_tv_content);

        if (!TextUtils.isEmpty(message)) {
            tk_tv_content.setText(message);
        }

        view.findViewById(R.id.tk_iv_close).setOnClickListener(v -> {
            dismiss();
        });
    }

    @Override
    protected void initData() {

        // The timer is scheduled only if the dialog is already showing when initData runs.
        if (getDialog().isShowing()) {
            Handler handler = new Handler();
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    // Skips the dismissal if the user already closed the dialog or the activity is
                    // finishing or destroyed. dismissAllowingStateLoss still works after the state
                    // has been saved.
                    if (isVisible() && getDialog().getContext() != null && getActivity() != null && !getActivity().isDestroyed() && !getActivity().isFinishing() && getDialog().isShowing()) {
                        TKProblemDialog.this.dismissAllowingStateLoss();
                    }
                }
            };
            handler.postDelayed(runnable, 3000);//3秒后自动关闭
        }
    }


    /**
     * Empty input is ignored, so any earlier message is kept.
     */
    public void setData(String message) {
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    @Override
    public void onClick(View view) {

    }

    @Override
    protected void resolveBundle(Bundle bundle) {

    }
}
