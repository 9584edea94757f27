/*
 * Displays a fixed notice near the top of the screen over a half-dimmed background, with a single
 * OK button that closes it. It takes no arguments and loads no data.
 */
package com.zalnotra.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;

public class TKVPNDialog extends BaseFragmentDialog implements View.OnClickListener {

    private TextView tvOk;

    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The inherited offset, scaled from 48 by screen width, and top gravity place the notice;
        // dimAmount 0.5 dims what lies behind it.
        showY = ScreenScale.getScaleValueByWidth(getActivity(), 48);
        gravity = Gravity.TOP;
        Window window = getDialog().getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.dimAmount = 0.5f;
        window.setAttributes(lp);
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.tk_vpn_toast;
    }

    @Override
    protected void initView(View view) {
        tvOk = view.findViewById(R.id.tvOk);
        tvOk.setOnClickListener((view1) -> {
            dismiss();
        });
        getDialog().setOnDismissListener(di -> {
        });
    }

    @Override
    protected void initData() {
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void resolveBundle(Bundle args) {

    }
}
