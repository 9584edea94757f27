/*
 * Keeps the whiteboard's video-collection grid in step with room messages. The Activity-facing
 * onPubmsgVideoCollection checks the video limit, builds an order array of peer ids and publishes
 * it as a VideoCollection message; the map overload publishes an un-collect order, and delMsg
 * deletes the message. onVideoCollection reads such an order and attaches or returns each tile's
 * views. It fills the singleton's videoTemp list in order, and on first load or a board size
 * change computes the grid and places each cell through doLayout. onVideoLeft removes a tile and
 * reruns doLayout on the cached geometry.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class VideoCollectionUtil {

	/**
	 * Volatile so the double-checked locking in getInstance never hands out a partly built
	 * instance.
	 */
	private static volatile VideoCollectionUtil mInstance = null;

	/**
	 * Grid cells in display order, placeholders included; it is rebuilt only when an order is
	 * applied outside screenshot mode.
	 */
	private ArrayList<VideoItemToMany> videoTemp;

	/**
	 * Board size from the last layout pass, compared against the next pass to skip relayout when
	 * nothing changed.
	 */
	private int width;
	private int height;
	/**
	 * Grid geometry kept between calls so that onVideoLeft can relayout without an order.
	 */
	private double line;
	private double column;
	private double layoutTopMargin;
	private double layoutLeftMargin;
	private double videoWidth, videoHeight;
	private int videoMargin;

	/**
	 * Throws if the singleton already exists, so a second construction cannot replace the shared
	 * grid state.
	 */
	private VideoCollectionUtil() {
		if(mInstance != null){  
            throw new RuntimeException("instance is exist!");  
        }  
	}

	public static VideoCollectionUtil getInstance() {
		if (mInstance == null) {
			synchronized (VideoCollectionUtil.class) {
				if (mInstance == null) {
					mInstance = new VideoCollectionUtil();
				}
			}
		}
		return mInstance;
	}
	
	public void onPubmsgVideoCollection(ArrayList<VideoItemToMany> videoItemToManyList, Activity activity, ArrayList<VideoItemToMany> onVideoList) {
		// 视频总数超过白板允许的最大视频数时给出提示
		// 老师视频只在已离开默认位置时计入
		boolean isHostPlaying = false;
		int hostplaynum = 0;
		for (int x = 0; x < videoItemToManyList.size(); x++) {
			// Role 0 tiles mark the host; they count toward the limit only once they have left the
			// default state.
			if (videoItemToManyList.get(x).role == 0) {
				isHostPlaying = true;
				if (videoItemToManyList.get(x).videoState != VideoState.defult) {
					hostplaynum++;
				}
			}
		}
		RoomSession.getInstance().getPlatformMemberList();
		// A limit of zero or less disables the check. With 5 playing, the host present and still
		// at default, 5 - 1 + 0 = 4, which fits a limit of 4; once the host has moved, 5 - 1 + 1 =
		// 5 shows the toast and publishes nothing.
		if (RoomInfo.getInstance().onWhiteBoardMaxVideo > 0
				&& RoomSession.playingList.size() - (isHostPlaying ? 1 : 0) + hostplaynum > RoomInfo.getInstance().onWhiteBoardMaxVideo) {

			TKToast.customToast(activity, activity.getString(R.string.tk_white_bord_size_video_collection_desc, RoomInfo.getInstance().onWhiteBoardMaxVideo));
			return;
		}

		JSONObject order = new JSONObject();
		JSONArray ordeys = new JSONArray();
		boolean isNewVersion = true;
		for (VideoItemToMany videoItemToMany : videoItemToManyList) {
			// Tiles at their default position are collected only when they have role 2 and no vice
			// camera.
			if (videoItemToMany.videoState == VideoState.defult) {
				if (!TextUtils.isEmpty(videoItemToMany.tk_vicecamera) || videoItemToMany.role != 2) {
					continue;
				}
			}

			// Any peer that fails the version check clears isNewVersion, which leaves order empty,
			// yet the message is still published below.
			if (!VersionJudgeUtil.isNewVersion(videoItemToMany.peerid, "8")) {
				//老版本
				isNewVersion = false;
				continue;
			}

			JSONObject jsonObject = new JSONObject();
			try {
				// For roles other than 0 and 1, the publish state is set to 3 if the user
				// currently has state 2 or higher, otherwise to 1. Any ":device" suffix is cut off
				// so the user id is addressed.
				if (videoItemToMany.role != 0 && videoItemToMany.role != 1) {
					if (videoItemToMany.peerid.indexOf(":") != -1) {
						TKRoomManager.getInstance().changeUserProperty(videoItemToMany.peerid.substring(0, videoItemToMany.peerid.indexOf(":"))
								, RoomPubMsgToIdUtil.getInstance().getToExauditor(), "publishstate", TKRoomManager.getInstance().getUser(videoItemToMany.peerid.substring(0, videoItemToMany.peerid.indexOf(":"))).getPublishState() >= 2 ? 3 : 1);
					} else {
						TKRoomManager.getInstance().changeUserProperty(videoItemToMany.peerid, RoomPubMsgToIdUtil.getInstance().getToExauditor(), "publishstate", TKRoomManager.getInstance().getUser(videoItemToMany.peerid).getPublishState() >= 2 ? 3 : 1);
					}

				}
				// Each order entry is a one-key object mapping peer id to true; onVideoCollection
				// reads only the first key.
				jsonObject.put(videoItemToMany.peerid, true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			ordeys.put(jsonObject);
		}
		if (isNewVersion) {
			try {
				order.put("order", ordeys);
				order.put("isCollect", true);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			TKToast.customToast(activity, activity.getString(R.string.tk_video_collection_toast1));
		}
		TKToast.customToast(activity, activity.getString(R.string.tk_video_collection_toast));
		TKRoomManager.getInstance().pubMsg("VideoCollection", "VideoCollection", RoomPubMsgToIdUtil.getInstance().getToExauditor(), order, true, null, null);

	}

	/**
	 * Publishes an un-collect order under the same message name and id. Entries keep the map's
	 * insertion order, so grid slots match it; an empty map sends an empty order.
	 */
	public void onPubmsgVideoCollection(LinkedHashMap<String, Boolean> videoCollectOrder) {
		JSONObject order = new JSONObject();
		try {
			JSONArray arr = new JSONArray();
			Iterator<Map.Entry<String, Boolean>> it = videoCollectOrder.entrySet().iterator();
			while(it.hasNext()) {
				JSONObject json = new JSONObject();
				Map.Entry<String, Boolean> entry = it.next();
				json.put(entry.getKey(), entry.getValue());
				arr.put(json);
			}
			order.put("order", arr);
			order.put("isCollect", false);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		TKRoomManager.getInstance().pubMsg("VideoCollection", "VideoCollection", RoomPubMsgToIdUtil.getInstance().getToExauditor(), order, true, null, null);
	}

	/**
	 * Applies a VideoCollection order. Outside screenshot mode it rebuilds videoTemp; then it
	 * sizes the grid from the whiteboard and lays it out only when needed.
	 */
	public void onVideoCollection(RelativeLayout rel_web, RelativeLayout relStudent,
								  List<VideoItemToMany> videoItemToManyList, JSONObject videoItemToManyOrder,
								  int widRatio, int hidRatio, boolean isOnScreenShot,
								  int fromY,
								  boolean isSpeedSelected, boolean isFirstLoadVideoCollection) {
		videoMargin = ScreenScale.getScaleValueByWidth(1);

		// Without an order array, nothing is changed, including videoTemp.
		if (videoItemToManyOrder.optJSONArray("order") == null) {
			return;
		}
		if (videoTemp == null) {
			videoTemp = new ArrayList<>();
		}
		// In screenshot mode the previous videoTemp is reused and only the layout is recomputed.
		if (!isOnScreenShot) {
			videoTemp.clear();
			JSONArray arr = videoItemToManyOrder.optJSONArray("order");
			for (int i = 0; i < arr.length(); i++) {
				JSONObject object = null;
				try {
					object = (JSONObject) arr.get(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				String keyList = object.keys().next().toString();
				// True entries attach the matching tile; false entries return it to its pager slot
				// and reserve a hidden cell.
				if (object.optBoolean(keyList)) {

					for (int j = 0; j < videoItemToManyList.size(); j++) {
						if (keyList.equals(videoItemToManyList.get(j).peerid)) {

							videoItemToManyList.get(j).videoState = VideoState.VideoCollection;
							videoItemToManyList.get(j).moveScale = 0;
							String id;
							String deviceID = null;
							// A "user:device" key plays that device's stream for the user before
							// the colon.
							if (keyList.contains(":")) {
								id = keyList.substring(0, keyList.indexOf(":"));
								deviceID = keyList.substring(keyList.indexOf(":") + 1, keyList.length());
							} else {
								id = keyList;
							}
							RoomUser roomUser = TKRoomManager.getInstance().getUser(id);
							if (!videoItemToManyList.get(j).isOnlyShowTeachersAndVideos) {
								// Publish state 2 or 3 carries video, so a renderer is created on
								// first use, inserted at child index 1 and played; state 1 or 3
								// carries audio.
								if (roomUser.getPublishState() == 3 || roomUser.getPublishState() == 2) {
									if (videoItemToManyList.get(j).sf_video == null) {
										videoItemToManyList.get(j).sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(rel_web.getContext(), keyList, KeyBoardUtil.dp2px(rel_web.getContext(), 4));
										videoItemToManyList.get(j).rel_group.addView(videoItemToManyList.get(j).sf_video, 1);
										videoItemToManyList.get(j).sf_video.setZOrderMediaOverlay(false);
									}
									videoItemToManyList.get(j).sf_video.setVisibility(View.VISIBLE);
									// Mirroring is applied to remote peers only; the local user's
									// renderer is not changed here.
									if (!TKUserUtil.mySelf().getPeerId().equals(id)) {
										if (RoomControler.isRemoteVideoMirror())
											videoItemToManyList.get(j).sf_video.setMirror(true);
										else
											videoItemToManyList.get(j).sf_video.setMirror(false);
									}
									TKRoomManager.getInstance().playVideo(id, videoItemToManyList.get(j).sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, deviceID);
								}
								if (roomUser.getPublishState() == 3 || roomUser.getPublishState() == 1) {
									TKRoomManager.getInstance().playAudio(id);
								}
								videoItemToManyList.get(j).parent.setVisibility(View.VISIBLE);
								if (VideoViewPagerManager.getInstance().isOpenViewPager() && relStudent.indexOfChild(videoItemToManyList.get(j).parent) == -1) {
									relStudent.addView(videoItemToManyList.get(j).parent);
								}
							}
							if (isSpeedSelected) {
								if ((roomUser.getPublishState() == 3 || roomUser.getPublishState() == 2) && videoItemToManyList.get(j).sf_video != null) {
									videoItemToManyList.get(j).img_video_back.setVisibility(View.GONE);
									videoItemToManyList.get(j).txt_name.setVisibility(View.VISIBLE);
									videoItemToManyList.get(j).tv_name_new.setVisibility(View.GONE);
									videoItemToManyList.get(j).sf_video.setVisibility(View.VISIBLE);
									TKRoomManager.getInstance().playVideo(id, videoItemToManyList.get(j).sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, deviceID);
								}
							}
							// Removing and re-adding the surface at index 1 restores its place in
							// the child order after the earlier steps.
							if (videoItemToManyList.get(j).sf_video != null) {
								videoItemToManyList.get(j).rel_group.removeView(videoItemToManyList.get(j).sf_video);
								videoItemToManyList.get(j).rel_group.addView(videoItemToManyList.get(j).sf_video, 1);
								videoItemToManyList.get(j).sf_video.setZOrderMediaOverlay(false);
							}
							// With the view pager open, tiles off the current page are played
							// again, and tiles shown in the pager leave a placeholder there before
							// being detached and re-added under relStudent.
							if (VideoViewPagerManager.getInstance().isOpenViewPager()) {
								if (videoItemToManyList.get(j).page != VideoViewPagerManager.getInstance().getmCurrent()) {
									TKRoomManager.getInstance().playVideo(id, videoItemToManyList.get(j).sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, deviceID);
								}
								if (videoItemToManyList.get(j).isOnlyShowTeachersAndVideos) {
									VideoViewPagerManager.getInstance().onShowPlaceView(videoItemToManyList.get(j).page,
											videoItemToManyList.get(j).number, View.VISIBLE);
									TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyList.get(j).parent);
								}
								if (relStudent.indexOfChild(videoItemToManyList.get(j).parent) == -1) {
									relStudent.addView(videoItemToManyList.get(j).parent);
								}
							}
							// Under audio isolation, each collected non-host peer other than the
							// local user has its audio played.
							if (videoItemToManyList.get(j).role != 0 && !id.equals(TKUserUtil.mySelf().getPeerId())) {
								if (((OneToManyActivity) rel_web.getContext()).isAudioIsolation)
									TKRoomManager.getInstance().playAudio(id);
							}
							videoTemp.add(videoItemToManyList.get(j));
							break;
						} else {
							// 未找到对应视频时用隐藏的占位视图保持顺序
							if (j == videoItemToManyList.size() - 1) {
								VideoItemToMany videoview = new VideoItemToMany(
										(Activity) rel_web.getContext());
								videoview.parent.setVisibility(View.GONE);
								videoTemp.add(videoview);
							}
						}
					}
				} else {
					for (int j = 0; j < videoItemToManyList.size(); j++) {
						if (keyList.equals(videoItemToManyList.get(j).peerid)) {
							VideoItemToMany videoItemToMany = videoItemToManyList.get(j);
							if (videoItemToManyList.get(j).videoState == VideoState.VideoCollection) {
								videoItemToManyList.get(j).videoState = VideoState.defult;
							}
							// A tile being moved is left where it is; otherwise a pager tile under
							// relStudent goes back to its page and number, and its placeholder is
							// hidden.
							if (videoItemToMany.videoState != VideoState.Move) {
								if (videoItemToMany.isOnlyShowTeachersAndVideos) {
									if (VideoViewPagerManager.getInstance().isOpenViewPager()) {
										if ((videoItemToMany.role != 0
												|| (videoItemToMany.role == 0
												&& !TextUtils.isEmpty(videoItemToMany.tk_vicecamera))) && videoItemToMany.parent.getParent() != null) {
											if (videoItemToMany.parent.getParent() == relStudent) {
												VideoViewPagerManager.getInstance().onShowPlaceView(
														videoItemToMany.page, videoItemToMany.number, View.GONE);
												VideoViewPagerManager.getInstance().addView(videoItemToMany,
														videoItemToMany.page, videoItemToMany.number);
											}
										}
									}
								}
							}
							break;
						}
					}
					// Every false entry adds a hidden cell, whether or not a tile matched.
					VideoItemToMany videoview = new VideoItemToMany((Activity) rel_web.getContext());
					videoview.parent.setVisibility(View.GONE);
					videoTemp.add(videoview);
				}
			}
		}

		int w2;// 白板宽
		int h2;// 白板高
		// The measured size is used when the layout params ask for more than was measured, except
		// in screenshot mode, which always takes the params.
		if (rel_web.getLayoutParams().width > rel_web.getMeasuredWidth() && !isOnScreenShot) {
			w2 = rel_web.getMeasuredWidth();
		} else {
			w2 = rel_web.getLayoutParams().width;
		}
		if (rel_web.getLayoutParams().height > rel_web.getMeasuredHeight() && !isOnScreenShot) {
			h2 = rel_web.getMeasuredHeight();
		} else {
			h2 = rel_web.getLayoutParams().height;
		}
		// Width and height are cached before the empty check, so an empty order still records the
		// board size.
		if (isFirstLoadVideoCollection || w2 != width || h2 != height) {
			width = w2;
			height = h2;
			if (videoTemp.size() <= 0)
				return;
			// Line counts rise with tile count: 7 tiles give 3 lines and ceil(7 / 3) = 3 columns;
			// 3 tiles give 2 lines and 2 columns.
			if (videoTemp.size() > 20) {
				line = 5;
			} else if (videoTemp.size() > 12) {
				line = 4;
			} else if (videoTemp.size() > 6) {
				line = 3;
			} else if (videoTemp.size() > 2) {
				line = 2;
			} else {
				line = 1;
			}
			column = Math.ceil((double) videoTemp.size() / line);

			// Cells are sized from the height first and switch to width-limited when they
			// overflow. On a 1000x600 board with 10 tiles at 4:3 and margin 1, there are 3 lines
			// and 4 columns; the height gives 200 x 266.7, but 4 x 266.7 > 996, so cells become
			// 250 x 187.5.
			videoHeight = height / line;
			videoWidth = videoHeight * widRatio / hidRatio;
			if (videoWidth * column > width - videoMargin * column) {
				videoWidth = (double) width / column;
				videoHeight = videoWidth * hidRatio / widRatio;
			}

			// The grid is centered on the board, then shifted by the board's top, fromY and the
			// Activity's layout state.
			layoutTopMargin = (height - videoHeight * line) / 2 + rel_web.getTop() - fromY;
			layoutLeftMargin = (width - videoWidth * column) / 2;
			if (((OneToManyActivity) rel_web.getContext()).mLayoutState == 1) {
				layoutLeftMargin += ((OneToManyActivity) rel_web.getContext()).wid - width - fromY * 3
						- (OneToManyActivity.isHaiping ? ((OneToManyActivity) rel_web.getContext()).heightStatusBar : 0);
			} else {
				layoutLeftMargin += fromY;
			}
			doLayout();
		}

	}

	/**
	 * Places each videoTemp entry through OneToManyFreeLayoutUtil using the cached geometry; index
	 * 0 is the top-left cell.
	 */
	private void doLayout() {
		// Three tiles use two in the top row and the third below the first.
		if (videoTemp.size() == 3) {
			OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(0), (int) layoutTopMargin, (int) layoutLeftMargin, videoMargin);
			OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(1), (int) layoutTopMargin, (int) (layoutLeftMargin + videoWidth), videoMargin);
			OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(2), (int) (layoutTopMargin + videoHeight), (int) layoutLeftMargin, videoMargin);
		} else if (videoTemp.size() == 5) {
			for (int x = 0; x < 5; x++) {
				OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(x), (int) (layoutTopMargin + (x > 2 ? videoHeight : 0)), (int) (layoutLeftMargin + videoWidth * (x % 3)), videoMargin);
			}
		} else {
			for (int x = 0; x < videoTemp.size(); x++) {
				int y = (int) (((double) (x + 1)) / column);
				int row = (int) ((double) (x + 1) % column);
				if (row == 0) {
					row = (int) column;
					y = y - 1;
				}
				OneToManyFreeLayoutUtil.getInstance().doLayout((int) videoWidth, (int) videoHeight, videoTemp.get(x), (int) (layoutTopMargin + videoHeight * y), (int) (layoutLeftMargin + videoWidth * (row - 1)), videoMargin);
			}
		}
	}

	/**
	 * Removes the first tile with this peer id and relays the grid; the geometry is not
	 * recomputed, so the remaining cells keep their size.
	 */
	public void onVideoLeft(String peerId) {

		if (videoTemp != null) {
			Iterator<VideoItemToMany> iterator = videoTemp.iterator();

			while (iterator.hasNext()) {
				VideoItemToMany videoItemToMany = iterator.next();
				if (videoItemToMany.peerid.equals(peerId)) {
					// Removing from the list while iterating is followed at once by return, so the
					// iterator is never advanced again.
					videoTemp.remove(videoItemToMany);
					doLayout();
					return;
				}
			}
		}
	}

	/**
	 * Returns the live list, or a new empty list that is not stored when no order has been
	 * applied.
	 */
	public ArrayList<VideoItemToMany> getVideoTemp() {
		if (videoTemp == null) {
			return new ArrayList<>();
		}
		return videoTemp;
	}

	/**
	 * Deletes the published VideoCollection message.
	 */
	public void delMsg() {
		TKRoomManager.getInstance().delMsg("VideoCollection", "VideoCollection", RoomPubMsgToIdUtil.getInstance().getToExauditor(), null);
	}

}
