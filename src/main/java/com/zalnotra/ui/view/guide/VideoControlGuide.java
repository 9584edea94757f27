/*
 * Builds a full-screen overlay for the video control guide and anchors its content box to the left
 * or right edge of the screen. Both constructors store the side, the side margin and the top
 * margin. initView then inflates the layout, swaps the alignment rule on the content box and shows
 * the arrow icon for that side. Pressing OK saves the checkbox under "courseVideoControlGuide", a
 * key shared with VideoControlDoubleGuide, hides the view and notifies the listener if one is set.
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
import com.zalnotra.utils.SharePreferencesHelper;

public class VideoControlGuide extends RelativeLayout implements OnClickListener {
    private TextView tvOk;
    private CheckBox cbJump;
    public OnVisibleListener onVisibleListener;
    private ImageView tk_iv_icon1, tk_iv_icon_right;
    private RelativeLayout rlyt_content;
    private boolean isRight;
    private int marginWidth;
    /**
     * Top margin of the content box; the three-argument constructor derives it, while the
     * four-argument one takes it as given.
     */
    private int marginTop = 0;

    /**
     * @param isRight    是右边还是左边
     * @param marginWidth 距离左边或右边的长度
     */
    public VideoControlGuide(Context context, boolean isRight, int marginWidth) {
        super(context, null, 0);
        this.isRight = isRight;
        this.marginWidth = marginWidth;
        // On the right side the box drops by a tenth of the screen height, so 1080 px gives 108;
        // on the left side it stays at the top.
        this.marginTop = isRight ? ScreenScale.getScreenHeight(context) / 10 : 0;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        // Called last because initView reads isRight, marginWidth and marginTop.
        initView(context);
    }

    /**
     * @param isRight    是右边还是左边
     * @param marginWidth 距离左边或右边的长度
     * @param marginTop   距离顶部的长度
     */
    public VideoControlGuide(Context context, boolean isRight, int marginWidth, int marginTop) {
        super(context, null, 0);
        this.isRight = isRight;
        this.marginWidth = marginWidth;
        this.marginTop = marginTop;
        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        initView(context);
    }

    // 1 布局、控件初始化
    private void initView(Context context) {
        View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_video_control, this);
        ScreenScale.scaleView(view, "courseFunctionGuide");
        tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);
        RelativeLayout rlContent= (RelativeLayout) view.findViewById(R.id.tk_rl_content);
       LinearLayout llGuide2 = (LinearLayout) view.findViewById(R.id.ll_guide2);
        TextView tv1 = (TextView) view.findViewById(R.id.tk_tv_1);
        TextView tv2 = (TextView) view.findViewById(R.id.tk_tv_2);
        cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);
        tk_iv_icon1 = (ImageView) view.findViewById(R.id.tk_iv_icon1);
        tk_iv_icon_right = (ImageView) view.findViewById(R.id.tk_iv_icon_right);
        rlyt_content = (RelativeLayout) view.findViewById(R.id.rlyt_content);
        tvOk.setOnClickListener(this);
        if (isRight) {
            // The cast needs rlyt_content's parent to be a RelativeLayout. The opposite edge rule
            // is removed first so the box is not pinned to both edges at once and stretched
            // between them.
            LayoutParams LayoutParams2 = (LayoutParams) rlyt_content.getLayoutParams();
            LayoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_LEFT);
            LayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            // Here marginWidth is measured from the right edge, and in the other branch from the
            // left edge; the side margin not in use keeps its layout value.
            LayoutParams2.rightMargin = marginWidth;
            LayoutParams2.topMargin = marginTop;
            rlyt_content.setLayoutParams(LayoutParams2);
            tk_iv_icon1.setVisibility(View.GONE);
            tk_iv_icon_right.setVisibility(View.VISIBLE);
        } else {
            // Left placement mirrors the right branch: the left icon is shown and the right icon
            // is taken out of layout.
            tk_iv_icon1.setVisibility(View.VISIBLE);
            tk_iv_icon_right.setVisibility(View.GONE);
            LayoutParams LayoutParams2 = (LayoutParams) rlyt_content.getLayoutParams();
            LayoutParams2.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            LayoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            LayoutParams2.leftMargin = marginWidth;
            LayoutParams2.topMargin = marginTop;
            rlyt_content.setLayoutParams(LayoutParams2);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tk_tv_ok) {
            // Uses the same preference key as VideoControlDoubleGuide, so ticking the box in
            // either guide sets one shared flag.
            SharePreferencesHelper.put(getContext(), "courseVideoControlGuide", cbJump.isChecked());
            setVisibility(GONE);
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
