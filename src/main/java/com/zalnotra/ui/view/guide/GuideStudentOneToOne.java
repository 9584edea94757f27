/*
 * Full-screen overlay for the one-to-one student guide. It inflates the guide layout, sizes one
 * row to the shared toolbar height, and pads the content by the given top margin and right offset.
 * Tapping the next-step text saves the "remember" checkbox under a preference key, hides the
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

import com.talmeno.Constant;
import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.SharePreferencesHelper;

public class GuideStudentOneToOne extends RelativeLayout implements View.OnClickListener {

    private RelativeLayout rlContent;
    private TextView next_step_five;
    private CheckBox cb_guide_remember;
    public OnDissmissListener onDissmissListener;
    /**
     * Used only as right padding inside initView, so changing it after construction has no effect.
     */
    public int right;
    public LinearLayout llyt_five;
    private RelativeLayout rlyt_five;
    private Context context;
    private int topMargin;

    public void setOnDissmissListener(OnDissmissListener onDissmissListener) {
        this.onDissmissListener = onDissmissListener;
    }

    public GuideStudentOneToOne(Context context, int parentRight, int topMargin) {
        super(context, null, 0);
        this.right = parentRight;
        this.context = context;
        this.topMargin = topMargin;
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Runs after the fields are set, because initView reads topMargin and right.
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View view = mInflater.inflate(R.layout.layout_guide_student_one_to_one, this);
        ScreenScale.scaleView(view, "courseFunctionGuide");
        rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);
        llyt_five = (LinearLayout) view.findViewById(R.id.llyt_five);
        rlyt_five = view.findViewById(R.id.rlyt_five);
        next_step_five = (TextView) view.findViewById(R.id.next_step_five);
        cb_guide_remember = (CheckBox) view.findViewById(R.id.cb_guide_remember);
        next_step_five.setOnClickListener(this);
        // The toolbar height is read once, at construction time. Later changes to it do not resize
        // this row.
        int toolBar_back_height = Constant.toolBarHeight;
        // The cast requires rlyt_five to sit directly inside a LinearLayout in this layout.
        // Otherwise a ClassCastException is thrown here.
        LinearLayout.LayoutParams rlyt_five_params = (LinearLayout.LayoutParams)
                rlyt_five.getLayoutParams();
        rlyt_five_params.height = toolBar_back_height;
        rlyt_five.setLayoutParams(rlyt_five_params);
        rlContent.setPadding(0, topMargin, right, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.next_step_five) {

            // Stores the checkbox state as a boolean under "isNewGuideStudent". This happens only
            // on this click.
            SharePreferencesHelper.put(getContext(), "isNewGuideStudent", cb_guide_remember.isChecked());
            setVisibility(GONE);
            if (onDissmissListener != null) onDissmissListener.onDismissClick();
        }
    }


    public interface OnDissmissListener {
        void onDismissClick();
    }

}
