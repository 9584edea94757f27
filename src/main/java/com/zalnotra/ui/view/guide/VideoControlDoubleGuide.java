/*
 * Shows the two-camera video control guide as an overlay inflated from its own layout. Pressing OK
 * stores the checkbox state under "courseVideoControlGuide", the same key VideoControlGuide
 * writes, then hides the view and calls the listener if one is set.
 */
package com.zalnotra.ui.view.guide;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.SharePreferencesHelper;

public class VideoControlDoubleGuide extends RelativeLayout implements OnClickListener {
	private TextView tvOk;
	private CheckBox cbJump;
	public OnVisibleListener onVisibleListener;

	/**
	 * Unlike the other guides, this one sets no MATCH_PARENT params, so its size is left to
	 * whoever adds the view.
	 */
	public VideoControlDoubleGuide(Context context) {
		super(context, null, 0);
		initView(context);
	}

	// 1 布局、控件初始化
	private void initView(Context context) {
		View view = LayoutInflater.from(context).inflate(R.layout.tk_layout_video_double_control, this);
		ScreenScale.scaleView(view, "courseFunctionGuide");
		tvOk = (TextView) view.findViewById(R.id.tk_tv_ok);
		cbJump = (CheckBox) view.findViewById(R.id.tk_cb_jump);
		tvOk.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tk_tv_ok) {
			SharePreferencesHelper.put(getContext(), "courseVideoControlGuide", cbJump.isChecked());
			// Hidden before the callback, so the listener sees the guide already gone.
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
