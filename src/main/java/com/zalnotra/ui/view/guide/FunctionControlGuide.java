/*
 * Full-screen overlay that shows the function-control hint and positions its content box. The
 * content is centred vertically in the screen space below marginTop and padded on the right by
 * marginWidth. Tapping OK saves the "don't show again" checkbox under a preference key, hides the
 * overlay and notifies the listener if one is set.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.SharePreferencesHelper;

//功能控制提示指引页面
public class FunctionControlGuide extends RelativeLayout implements View.OnClickListener {
    public OnDissmissListener onDissmissListener;
    private boolean isRight;
    private TextView tvOk;
    private LinearLayout llGuide2;
    private CheckBox cbJump;
    private int marginWidth;
    /**
     * Stays 0 when the three-argument constructor is used, so the content is centred on the whole
     * screen height.
     */
    private int marginTop=0;
    public void setOnDissmissListener(OnDissmissListener onDissmissListener) {
        this.onDissmissListener = onDissmissListener;
    }


    public FunctionControlGuide(Context context, boolean isRight, int marginWidth) {
        super(context, null, 0);
        this.isRight = isRight;
        this.marginWidth = marginWidth;

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // initView has to come after the fields are assigned, because the padding it computes
        // reads marginTop and marginWidth.
        initView(context);
    }

    public FunctionControlGuide(Context context, boolean isRight, int marginWidth,int marginTop) {
        super(context, null, 0);
        this.isRight = isRight;
        this.marginTop = marginTop;
        this.marginWidth = marginWidth;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        initView(context);
    }


    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.tk_layout_function_control, this);

        ScreenScale.scaleView(view, "courseFunctionGuide");

        tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);

        RelativeLayout rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);


        llGuide2 = (LinearLayout) view.findViewById(R.id.ll_guide2);

        cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);


        tvOk.setOnClickListener(this);

        // This centres a box 170 units tall, scaled by screen height, within the space below
        // marginTop. For example, with a screen height of 1080, marginTop 100 and a scaled value
        // of 170: (1080 - 100 - 170) / 2 + 100 = 505. If the box is taller than the remaining
        // space, the result can fall below marginTop.
        int top = (ScreenScale.getScreenHeight(context) - marginTop - ScreenScale.getScaleValueByHeight(context, 170)) / 2
                +marginTop;
        rlContent.setPadding(0, top, marginWidth, 0);
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tk_tv_ok) {
            // Stores the checkbox state as a boolean under "courseFunctionControlGuide". The value
            // is written only when OK is tapped.
            SharePreferencesHelper.put(getContext(), "courseFunctionControlGuide", cbJump.isChecked());
            setVisibility(GONE);
            if (onDissmissListener != null) onDissmissListener.onDismissClick();
        }
    }


    public interface OnDissmissListener {
        void onDismissClick();
    }

}
