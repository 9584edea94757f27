/*
 * Shows a small dialog anchored at the top-right, below the toolbar. Pressing the OK text saves
 * whether the remember box is ticked under a fixed preference key, then closes the dialog.
 */
package com.zalnotra.ui.dialog;

import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.utils.SharePreferenceUtil;

public class TkChangeLayoutToastDialog extends BaseFragmentDialog {

    private CheckBox cbRemember;
    private TextView tvOk;

    /**
     * Preference key that receives the checkbox state when OK is pressed; callers can read the
     * saved flag with this same key.
     */
    public static final String SpKey = "tkChangeLayoutToast";

    @Override
    protected int getLayoutResId() {
        return R.layout.tk_dialog_change_layout_toast;
    }

    @Override
    protected void initView(View view) {
        cbRemember = view.findViewById(R.id.cbRemember);
        tvOk = view.findViewById(R.id.tvOk);

        tvOk.setOnClickListener(v -> {
            // The box state at tap time is written, so an unticked box stores false rather than
            // leaving the key unset.
            SharePreferenceUtil.putBoolean(mContext, SpKey, cbRemember.isChecked());
            dismiss();
        });
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void resolveBundle(Bundle bundle) {
        // The horizontal offset comes from the bundle's key_x, or 0 when it is absent; the
        // vertical offset is the activity's toolbar height, combined with right-top gravity.
        showX = bundle.getInt("key_x", 0);
        showY = TKBaseActivity.toolBarHeight;
        gravity = Gravity.RIGHT | Gravity.TOP;
    }
}
