/*
 * Shows a short problem message near the top of the screen over a dimmed background. It closes
 * itself three seconds after being shown, or earlier through its close icon. setData must be
 * called before the view is built, because initView reads the message only once.
 */
package com.zalnotra.ui.dialog;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;

public class TKProblemDialog extends BaseFragmentDialog implements View.OnClickListener {

    private TextView tk_tv_content;
    private String message;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Sets the inherited vertical offset, scaled from 48 by screen width, and top gravity,
        // then dims the content behind to half.
        showY = ScreenScale.getScaleValueByWidth(getActivity(), 48);
        gravity = Gravity.TOP;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
    }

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
        ScreenScale.scaleView(view, "CourseDialog"+view.getId());
        tk_tv_content = (TextView) view.findViewById(R.id.tk_tv_content);
        // Without a message, the layout's default text stays.
        if (!TextUtils.isEmpty(message)) {
            tk_tv_content.setText(message);
        }
        view.findViewById(R.id.tk_iv_close).setOnClickListener(view1 -> dismiss());
    }

    @Override
    protected void initData() {
        // The timer is armed only if the dialog is already showing when initData runs.
        if (getDialog().isShowing()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isVisible()) {
                        // The delayed task can outlive the hosting activity, so it does nothing
                        // once the activity is gone, destroyed or finishing.
                        if (getDialog().getContext() == null || getActivity() == null || (getActivity() != null && getActivity().isDestroyed())) {
                            return;
                        }
                        if (getActivity() != null && getActivity().isFinishing()) {
                            return;
                        }

                        if (getDialog().isShowing()) {
                            // Allows state loss because the delayed call may run after the
                            // activity has saved its state.
                            dismissAllowingStateLoss();
                        }
                    }
                }
            }, 3000);
        }
    }

    public void setData(String message) {
        // Empty input keeps any earlier message.
        if (!TextUtils.isEmpty(message)) {
            this.message = message;
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void resolveBundle(Bundle args) {

    }
}
