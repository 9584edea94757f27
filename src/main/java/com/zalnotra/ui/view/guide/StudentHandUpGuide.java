/*
 * Builds a full-screen overlay that shows the hand-raise guide, inflated from a layout and padded
 * so its content sits at a top and right offset given by the caller. The constructor stores these
 * offsets before initView reads them. setMarginRight can later replace the right padding while
 * keeping the stored top. Pressing the next-step text saves the remember checkbox under the
 * "handUpGuide" preference, hides the overlay and then calls the dismiss listener if one is set.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.SharePreferencesHelper;

public class StudentHandUpGuide extends RelativeLayout implements OnClickListener {
    private RelativeLayout rlContent;
    private TextView next_step_five;
    public OnDissmissListener onDissmissListener;
    private CheckBox cb_guide_remember;

    public void setOnDissmissListener(OnDissmissListener onDissmissListener) {
        this.onDissmissListener = onDissmissListener;
    }

    /**
     * Top padding of the content area, kept so setMarginRight can reapply it when only the right
     * side changes.
     */
    private int topMargin;
    public int right;
    private Context context;
    private LinearLayout rl_hand_up;

    /**
     * Replaces the whole padding of the content area: left and bottom become 0, top goes back to
     * topMargin, and right becomes the given value.
     */
    public void setMarginRight(int padding) {
        if (rlContent != null) {
            rlContent.setPadding(0, topMargin, padding, 0);
        }
    }

    public interface OnDissmissListener {
        void onDismissClick();
    }

    /**
     * @param right   右侧边距
     * @param top     上方边距
     */
    public StudentHandUpGuide(Context context, int right, int top) {
        super(context, null, 0);
        this.right = right;
        this.context = context;
        this.topMargin = top;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        // Runs last because initView reads right and topMargin to set the padding.
        initView(context);
    }

    // 1 布局、控件初始化
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_guide_student_hand_up, this);
        ScreenScale.scaleView(view, "courseFunctionGuide");
        rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);
        rl_hand_up = (LinearLayout) view.findViewById(R.id.rl_hand_up);
        next_step_five = (TextView) view.findViewById(R.id.next_step_five);
        cb_guide_remember = (CheckBox) view.findViewById(R.id.cb_guide_remember);
        next_step_five.setOnClickListener(this);

        LinearLayout.LayoutParams prams = (LinearLayout.LayoutParams) rl_hand_up.getLayoutParams();

        rl_hand_up.setLayoutParams(prams);

        rlContent.setPadding(0, topMargin, right, 0);

        // For room type 8 the hand-up block gets a different background and white label text;
        // other room types keep the layout's own styling.
        if (RoomInfo.getInstance().getRoomType() == 8) {
            RelativeLayout rl_hand = (RelativeLayout) view.findViewById(R.id.rl_hand);
            rl_hand.setBackgroundResource(R.drawable.tk_shape_live_handup_bg);
            TextView txt_hand_up = (TextView) view.findViewById(R.id.txt_hand_up);
            txt_hand_up.setTextColor(getResources().getColor(R.color.white));
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_step_five) {
            // Stores whatever the checkbox shows at click time, true or false, before the overlay
            // is hidden.
            SharePreferencesHelper.put(getContext(), "handUpGuide", cb_guide_remember.isChecked());
            setVisibility(View.GONE);
            if (onDissmissListener != null) {
                onDissmissListener.onDismissClick();
            }
        }
    }
}
