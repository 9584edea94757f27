/*
 * Builds a full-screen overlay that points at the student video area and places its content with
 * padding from the offsets given to the constructor. The istop flag picks which of two arrow icons
 * shows and whether the vertical offset becomes top or bottom padding. setLeftMarg can later
 * change only the left padding. Pressing the OK text saves the checkbox under
 * "courseVideoControlGuideStudent", hides the overlay and notifies the visibility listener if one
 * is set.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.utils.SharePreferencesHelper;

public class StudentVideoGuide extends RelativeLayout implements OnClickListener {
    private RelativeLayout rlContent;
    private TextView tvOk;
    private CheckBox cbJump;
    private LinearLayout llGuide2;
    public OnVisibleListener onVisibleListener;
    private ImageView tk_iv_icon1, tk_iv_icon2;
    /**
     * Last left padding set through setLeftMarg; until that is called, the constructor's
     * studentVideoLeft is the one in use.
     */
    private int leftMarg = 0;
    private int studentVideoLeft;
    private int studentVideoButtom;
    private OneToManyRootHolder mRootHolder;
    /**
     * Assigned in the constructor before initView runs, so the default false never reaches the
     * layout choice.
     */
    private boolean istop = false;

    /**
     * Only the left padding changes; top, right and bottom are read back from the content view, so
     * the istop placement survives.
     */
    public void setLeftMarg(int leftMarg) {
        this.leftMarg = leftMarg;
        if (rlContent != null) {
            rlContent.setPadding(leftMarg, rlContent.getPaddingTop(),
                    rlContent.getPaddingRight(), rlContent.getPaddingBottom());
        }
    }

    /**
     * @param studentVideoLeft   左侧边距
     * @param studentVideoButtom istop 时为上边距，否则为下边距
     */
    public StudentVideoGuide(Context context, OneToManyRootHolder mRootHolder,int studentVideoLeft,int studentVideoButtom,boolean istop) {
        super(context, null, 0);
        this.mRootHolder = mRootHolder;
        this.istop = istop;
        this.studentVideoLeft = studentVideoLeft;
        this.studentVideoButtom = studentVideoButtom;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        // Must come after the field assignments, since initView reads istop and both offsets.
        initView(context);
    }

    // 1 布局、控件初始化
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_student_guide, this);
        ScreenScale.scaleView(view, "courseFunctionGuide");
        tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);
        rlContent = (RelativeLayout) view.findViewById(R.id.tk_rl_content);
        llGuide2 = (LinearLayout) view.findViewById(R.id.ll_guide2);
        TextView tv1 = (TextView) view.findViewById(R.id.tk_tv_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tk_tv_2);
        cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);
        tk_iv_icon1 = (ImageView) view.findViewById(R.id.tk_iv_icon1);
        tk_iv_icon2 = (ImageView) view.findViewById(R.id.tk_iv_icon2);
        tvOk.setOnClickListener(this);
        // Example: left 40 and vertical 120 give padding (40, 120, 0, 0) when istop is true and
        // (40, 0, 0, 120) otherwise. The matching icon is shown and the other is removed from
        // layout.
        if (istop) {
            tk_iv_icon1.setVisibility(View.GONE);
            tk_iv_icon2.setVisibility(View.VISIBLE);
            rlContent.setPadding(studentVideoLeft,studentVideoButtom,0,0);
        } else {
            tk_iv_icon2.setVisibility(View.GONE);
            tk_iv_icon1.setVisibility(View.VISIBLE);
            rlContent.setPadding(studentVideoLeft,0,0,studentVideoButtom);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tk_tv_ok) {
            // Saves the checkbox state as it is at click time, so an unchecked box is stored as
            // false.
            SharePreferencesHelper.put(getContext(), "courseVideoControlGuideStudent", cbJump.isChecked());
            setVisibility(View.GONE);
            if (onVisibleListener != null) {
                onVisibleListener.onVisibleClick();
            }
        }
    }

    public interface OnVisibleListener {
        void onVisibleClick();
    }

    public void setOnVisibleListener(OnVisibleListener onVisibleListener) {
        this.onVisibleListener = onVisibleListener;
    }
}
