/*
 * Sizes one video tile to a cell of a grid of x columns by y rows. The tile's parent view,
 * background views and label all receive the same cell-sized params. The video surface is then
 * fitted inside that cell at 4:3, centered, with aspect-fit scaling.
 */
package com.zalnotra.viewutils;

import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.ui.holder.VideoItemToMany;

import org.tkwebrtc.RendererCommon;

public class LayoutSizeUilts {

	public static void videoSize(VideoItemToMany videoItemToMany,
			RelativeLayout rel_wb_container, int x, int y,
			double heightStatusBar, int wid, int hid) {
		ViewGroup.LayoutParams params = rel_wb_container.getLayoutParams();

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoItemToMany.parent
				.getLayoutParams();

		// A zero wid means no explicit size was given, so the container's layout-params size is
		// split; hid is only read when wid is nonzero.
		if (wid == 0) {
			lp.width = params.width / x;
			lp.height = params.height / y;
		} else {
			lp.width = wid / x;
			lp.height = hid / y;
		}

		videoItemToMany.parent.setLayoutParams(lp);
		videoItemToMany.re_background.setLayoutParams(lp);
		videoItemToMany.bg_video_back.setLayoutParams(lp);
		videoItemToMany.rel_video_label.setLayoutParams(lp);
		videoItemToMany.rel_video_label.setBackgroundResource(R.color.window_back_black);
		RelativeLayout.LayoutParams lpf = (RelativeLayout.LayoutParams) videoItemToMany.sf_video
				.getLayoutParams(); // 视频框的大小及位置

		int w, h;
		if (wid == 0) {
			w = params.width / x;
			h = params.height / y;
		} else {
			w = wid / x;
			h = hid / y;
		}
		// 按4:3比例放入单元格
		if (h * 4 / 3 <= w) {
			lpf.width = h * 4 / 3;
			lpf.height = h;
		} else {
			lpf.width = w;
			lpf.height = w * 3 / 4;
		}

		lpf.addRule(RelativeLayout.CENTER_IN_PARENT);
		videoItemToMany.sf_video.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
		videoItemToMany.sf_video.setLayoutParams(lpf);
	}

}
