/*
 * Sizes and places one video tile within the rel_wb_container area, then gives the same width and
 * height to each layer of the holder: label, background, group, renderer and back images.
 * screenLessThree first picks the box, either by fitting RoomInfo's width-to-height ratio into the
 * container or by fitting 4:3 into the given wid and hid, centres it, then adds offsets chosen by
 * the activity's mLayoutState. It creates the holder's renderer on first use, and only when the
 * room knows the user named by the peer id.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.velmeren.room.TKRoomManager;

public class VideoTtemLayoutUtils {

	/**
	 * 视频流布局
	 */
	public static void screenLessThree(Activity act, VideoItemToMany videoAroundVideoItemToMany , RelativeLayout rel_wb_container, double yuan_x, int wid, int hid,
									   int heightStatusBar) {
		// Requires rel_wb_container to carry RelativeLayout params and act to be a TKBaseActivity,
		// since both are cast without checks.
		RelativeLayout.LayoutParams rel_wb_las = (RelativeLayout.LayoutParams) rel_wb_container.getLayoutParams();

		int top_margin = rel_wb_las.topMargin;
		int videoposition_wid = 0;
		int videoposition_hid = 0;

		// wid of 0 means fit into the container by RoomInfo's ratio; for example an 800x600
		// container with a 16:9 ratio gives 800*9/16 = 450, not above 600, so the box is 800x450,
		// while a taller result would keep the height and shrink the width.
		if (wid == 0) {
			if (rel_wb_las.width * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio() > rel_wb_las.height) {
				videoposition_hid = rel_wb_las.height;
				videoposition_wid = (int) ((videoposition_hid * RoomInfo.getInstance().getWid_ratio()) / RoomInfo.getInstance().getHid_ratio());
			} else {
				videoposition_wid = rel_wb_las.width;
				videoposition_hid = (int) ((videoposition_wid * RoomInfo.getInstance().getHid_ratio()) / RoomInfo.getInstance().getWid_ratio());
			}

			// The container size replaces wid and hid so the centring below is measured against
			// the container.
			wid = rel_wb_las.width;
			hid = rel_wb_las.height;
		} else {
			// Otherwise the box is 4:3: with wid 1000 and hid 600, 1000*3/4 = 750 exceeds 600, so
			// the height becomes 600 and the width 600*4/3 = 800.
			videoposition_hid = (wid * 3) / 4;

			if (videoposition_hid > hid) {
				videoposition_hid = hid;
				videoposition_wid = (videoposition_hid * 4) / 3;
			} else {
				videoposition_wid = wid;
			}
		}

		// Centres the box; continuing the 1000x600 case with an 800x600 box gives left 100 and top
		// 0.
		int videoposition_left = Math.abs((wid - videoposition_wid) / 2);
		int videoposition_top = (hid - videoposition_hid) / 2;

		RelativeLayout.LayoutParams las = new RelativeLayout.LayoutParams(videoposition_wid, videoposition_hid);
		// Layout state 5 pushes the tile down by twice allMargin; state 1 measures the left offset
		// from the container's left edge less heightStatusBar and allMargin, and every other state
		// uses allMargin alone.
		las.topMargin = videoposition_top + top_margin + (((TKBaseActivity) act).mLayoutState == 5 ? ((TKBaseActivity) act).allMargin * 2 : 0);
		las.leftMargin = videoposition_left + (((TKBaseActivity) act).mLayoutState == 1 ? rel_wb_container.getLeft() - heightStatusBar - ((TKBaseActivity) act).allMargin : ((TKBaseActivity) act).allMargin);
		videoAroundVideoItemToMany.parent.setLayoutParams(las);

		RelativeLayout.LayoutParams labellp = (RelativeLayout.LayoutParams) videoAroundVideoItemToMany.rel_video_label.getLayoutParams();
		labellp.width = videoposition_wid;
		labellp.height = videoposition_hid;
		videoAroundVideoItemToMany.rel_video_label.setLayoutParams(labellp);


		ViewGroup.LayoutParams lp_video_back = videoAroundVideoItemToMany.re_background.getLayoutParams();
		lp_video_back.width = videoposition_wid;
		lp_video_back.height = videoposition_hid;
		videoAroundVideoItemToMany.re_background.setLayoutParams(lp_video_back);

		ViewGroup.LayoutParams lp_rel_group = videoAroundVideoItemToMany.rel_group.getLayoutParams();
		lp_rel_group.width = videoposition_wid;
		lp_rel_group.height = videoposition_hid;
		videoAroundVideoItemToMany.rel_group.setLayoutParams(lp_rel_group);

		String peerId = videoAroundVideoItemToMany.peerid;
		// s is the peer id up to the first colon, or the whole id when there is none; only s is
		// used for the user lookup, while the full peerid still keys the renderer. peerid must be
		// non-null here.
		String s = peerId;
		if (peerId.contains(":")) {
			s = peerId.substring(0, peerId.indexOf(":"));
			String id_end = peerId.substring(peerId.indexOf(":") + 1, peerId.length());
		}

		if (TKRoomManager.getInstance().getUser(s) != null) {
			// The renderer is fetched and added only once per holder, at child index 1 of
			// rel_group, so later calls just resize it.
			if (videoAroundVideoItemToMany.sf_video == null) {
				videoAroundVideoItemToMany.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(act, videoAroundVideoItemToMany.peerid);
				videoAroundVideoItemToMany.rel_group.addView(videoAroundVideoItemToMany.sf_video, 1);
			}

			// Only RelativeLayout or FrameLayout params are resized; a renderer with any other
			// params type keeps its size.
			if (videoAroundVideoItemToMany.sf_video.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
				RelativeLayout.LayoutParams sd_las = (RelativeLayout.LayoutParams) videoAroundVideoItemToMany.sf_video.getLayoutParams();
				sd_las.width = videoposition_wid;
				sd_las.height = videoposition_hid;

				videoAroundVideoItemToMany.sf_video.setLayoutParams(sd_las);
			} else if (videoAroundVideoItemToMany.sf_video.getLayoutParams() instanceof FrameLayout.LayoutParams) {
				FrameLayout.LayoutParams sd_las = (FrameLayout.LayoutParams) videoAroundVideoItemToMany.sf_video.getLayoutParams();
				sd_las.width = videoposition_wid;
				sd_las.height = videoposition_hid;

				videoAroundVideoItemToMany.sf_video.setLayoutParams(sd_las);
			}
		}

		// The back views are resized whether or not the user was found.
		RelativeLayout.LayoutParams bg_las = (RelativeLayout.LayoutParams) videoAroundVideoItemToMany.bg_video_back.getLayoutParams();
		bg_las.width = videoposition_wid;
		bg_las.height = videoposition_hid;
		videoAroundVideoItemToMany.bg_video_back.setLayoutParams(bg_las);


		RelativeLayout.LayoutParams im_las = (RelativeLayout.LayoutParams) videoAroundVideoItemToMany.img_video_back.getLayoutParams();
		im_las.width = videoposition_wid;
		im_las.height = videoposition_hid;
		videoAroundVideoItemToMany.img_video_back.setLayoutParams(im_las);
	}
}
