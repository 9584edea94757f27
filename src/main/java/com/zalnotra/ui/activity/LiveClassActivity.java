/*
 * Adds a live-stream player, LargeClassLiveView, to the large-class room for users who watch
 * rather than publish, and switches them between watching and being on stage. onResume creates the
 * player for spectator, patrol/parent and auditor roles. Room callbacks then show, hide, play or
 * pause it: on join, on ClassBegin being published or deleted, on pauseLive, and when the user's
 * own publishstate changes. The chat view is moved between the player and the control layout as
 * the user goes on or off stage. onLiveState is the one place that maps a LiveState to a player
 * call, and the methods here check largeClassLiveView for null before using it. onCreate registers
 * the streaming licence when both URL and key are configured.
 */
package com.zalnotra.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.setting.SettingPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.LargeClassLiveView;
import com.zalnotra.ui.view.LargeClassLiveView.LiveState;
import com.zalnotra.utils.ActivityManagerUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.OnetoManyLayoutUtil;
import com.zalnotra.viewutils.UploadPhotoPopupWindowUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class LiveClassActivity extends LargeClassRoomActivity {

	/**
	 * Stays null until onResume creates it for a watching role, so every use checks it first.
	 */
	public LargeClassLiveView largeClassLiveView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String tx_licenceUrl = FunctionSetManage.getInstance().getTxLicenceUrl();
		String tx_licenceKey = FunctionSetManage.getInstance().getTxLicenceKey();
		// The licence is set only when both the URL and the key are non-empty; the listener just
		// logs the load result.
		if (!TextUtils.isEmpty(tx_licenceUrl) && !TextUtils.isEmpty(tx_licenceKey)) {
			// 初始化 licence 方法
			TXLiveBase.setListener(new TXLiveBaseListener() {
				@Override
				public void onLicenceLoaded(int result, String reason) {
					TKLog.uploadLog("onLicenceLoaded: result:" + result + ", reason:" + reason);
				}
			});
			TXLiveBase.getInstance().setLicence(this, tx_licenceUrl, tx_licenceKey);
		}
	}

	@Override
	public void onRoomJoin() {
		//是否需要保存用户状态
		if (saveRole == 2 && isNeedSaveState) {
			mRootHolder.re_loading.setVisibility(View.GONE);
			isJoinRoom = false;
			isFirstLost = true;
			//改变用户权限
			HashMap<String, Object> properties = new HashMap<String, Object>();
			properties.put("publishstate", savePublishState);
			properties.put("role", saveRole);
			TKLog.i("onRoomJoin", "savePublishState:" + savePublishState + " saveRole:" + saveRole);
			TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf_peerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), properties);
			isNeedSaveState = false;
			super.onRoomJoin();
			return;
		}
		//家长和巡课可以播放直播
		if (((TKUserUtil.mySelf_isPatrolAndParent() && !RoomSession.isClassBegin) || (!TKUserUtil.mySelf_isPatrolAndParent() && (TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf().getPublishState() == 0))) && largeClassLiveView != null) {
			largeClassLiveView.setVisibility(View.VISIBLE);
			largeClassLiveView.onRoomJoin();
			largeClassLiveView.setImView(mRootHolder.tkChatView);
		} else {
			if (Tools.isPad()) {
				setUpStageChatQaView(mRootHolder.rel_control_layout, mRootHolder.tkChatView);
			}
		}
		//如果已经开始上课,那么如果自己是大会场或旁听才会播放
		if (largeClassLiveView != null && RoomSession.isClassBegin && (TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors())) {
			largeClassLiveView.onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
		}
		// super.onRoomJoin runs only after the live view is prepared, and chat layout params are
		// applied after it.
		super.onRoomJoin();
		setChatLayoutParams();
		//如果是作为大会场和巡课和旁听的时候要隐藏控制图标
		if (TKUserUtil.mySelf_isSpectator() || (TKUserUtil.mySelf_isPatrolAndParent() && !RoomSession.isClassBegin) || TKUserUtil.mySelf_isAuditors()) {
			OnetoManyLayoutUtil.hideView(mRootHolder, mScreenValueWidth, hid - toolBarHeight);
			if (TKUserUtil.mySelf_isAuditors()) {
				titleBarView.rl_hand_up.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void initData() {
		super.initData();
		if (!TKUserUtil.mySelf_isTeacher()) {
			titleBarView.ivRefreshRoom.setVisibility(View.GONE);// 屏蔽刷新按钮
			titleBarView.llyt_net_line.setVisibility(View.GONE);// 屏蔽网络质量按钮
		}
		SettingPopupWindow.getInstance().setOnDisMissListener(new SettingPopupWindow.OnDisMissListener() {
			@Override
			public void onDisMiss() {
				// When the settings popup closes, the settings checkbox is unchecked so it matches
				// the popup state.
				if (titleBarView.cb_setting.getVisibility() == View.VISIBLE) {
					titleBarView.cb_setting.setChecked(false);
				}
			}

			@Override
			public void openMyVideo(boolean isClose) {
				if (TKUserUtil.mySelf_isStudent()) {
					// A student looks for their own video item by peer id and handles only the
					// first match. isClose stops rendering and shows the disabled-camera icon;
					// otherwise the icon is hidden and rendering restarts in the item's surface.
					for (VideoItemToMany videoItem : videoItems) {
						if (videoItem.getPeerid().equals(TKUserUtil.mySelf().getPeerId())) {
							if (isClose) {
								TKRoomManager.getInstance().unPlayVideo(videoItem.getPeerid());
								videoItem.sf_video.setVisibility(View.GONE);
								videoItem.img_video_back.setVisibility(View.VISIBLE);
								videoItem.img_video_back.setImageResource(R.drawable.tk_icon_disable_camera);
							} else {
								videoItem.img_video_back.setVisibility(View.GONE);
								videoItem.img_video_back.setImageResource(R.drawable.tk_icon_camera_close);
								TKRoomManager.getInstance().playVideo(videoItem.getPeerid(), videoItem.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
								videoItem.sf_video.setVisibility(View.VISIBLE);
							}
							break;
						}
					}
				} else if (RoomInfo.getInstance().getRoomlayout() == 13 && largeClassLiveView != null) {
					largeClassLiveView.openMyVideo(isClose);

				}
			}
		});
	}

	@Override
	public void onRemotePubMsg(String msgID, String msgName, long ts, Object data, boolean inList, String fromID) {
		// super handles the message first; a published ClassBegin starts the live class here and
		// pauseLive shows the pause overlay.
		super.onRemotePubMsg(msgID, msgName, ts, data, inList, fromID);
		switch (msgName) {
			case "pauseLive"://暂停直播=yes
				if (largeClassLiveView != null) {
					largeClassLiveView.showPause(true);
				}
				break;
			case "ClassBegin":
				liveStartClass();
				break;
			default:
				break;
		}
	}

	@Override
	public void onConnectionLost() {
		super.onConnectionLost();
		// After a lost connection, students and spectators have the network-quality and refresh
		// buttons hidden again.
		if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) // 学生和大会场应该影藏网络设置和刷新
		{
			if (titleBarView != null) {
				titleBarView.llyt_net_line.setVisibility(View.GONE);
				titleBarView.ivRefreshRoom.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onRemoteDelMsg(String msgName, Object msgID, boolean inList, long ts, String fromID) {
		super.onRemoteDelMsg(msgName, msgID, inList, ts, fromID);
		// Deleting pauseLive removes the overlay, and deleting ClassBegin ends the live class.
		switch (msgName) {
			case "pauseLive"://暂停直播=yes
				if (largeClassLiveView != null) {
					largeClassLiveView.showPause(false);
				}
				break;
			case "ClassBegin":
				liveStopClass();
				break;
			default:
				break;
		}
	}


	@Override
	public void showTime() {
		// The live view's clock is updated on every tick that the base class handles.
		super.showTime();
		if (largeClassLiveView != null) {
			largeClassLiveView.updateTime();
		}
	}

	@Override
	public void onMessageReceived(RoomUser fromUser, JSONObject message) {
		super.onMessageReceived(fromUser, message);
	}


	@Override
	public void onUserPropertyChanged(RoomUser tkUser, Map<String, Object> properties, String operatorId) {
		super.onUserPropertyChanged(tkUser, properties, operatorId);
		// publishstate 0 for this user means leaving the stage. The branch stops every video item
		// before clearing the list and closes the first shared screen, file or media fragment that
		// exists. It then sets role 98 locally and for everyone, shows the replay and share
		// buttons where allowed, and brings the live view back.
		if (properties.containsKey("publishstate")) {
			if (tkUser.getPublishState() == 0) {// 下台
				if (tkUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
					hidePopupWindow(false, false);
					mRootHolder.rel_control_layout.setBackground(null);
					UploadPhotoPopupWindowUtils.getInstance().setDismiss();
					titleBarView.cb_choose_photo.setVisibility(View.GONE);
					// Each item must be unplayed before videoItems.clear() drops the references.
					for (int i = 0; i < videoItems.size(); i++) {
						doUnPlay(videoItems.get(i));
					}
					setChatLayoutParams();
					videoItems.clear();
					do1vsnStudentVideoLayout();
					if (mRootHolder.fl_share_screen.getVisibility() == View.VISIBLE) {
						if (screenFragment != null) {
							TKRoomManager.getInstance().unPlayScreen(screenFragment.getPeerIdScreen());
							removeScreenFragment();
						} else if (videofragment != null) {
							TKRoomManager.getInstance().unPlayFile(videofragment.getPeerIdScreen());
							removeVideoFragment();
						} else if (movieFragment != null) {
							TKRoomManager.getInstance().unPlayMedia(movieFragment.getMediaId());
							removeMovieFragment();
						}
						mRootHolder.fl_share_screen.setVisibility(View.GONE);
					}

					OnetoManyLayoutUtil.hideView(mRootHolder, mScreenValueWidth, hid - toolBarHeight);
					if (!RoomControler.isHideNetworkAndRefresh() && !TKUserUtil.mySelf_isTeacher()) {
						titleBarView.llyt_net_line.setVisibility(View.GONE);//屏蔽网络质量按钮
						titleBarView.ivRefreshRoom.setVisibility(View.GONE);// 屏蔽刷新按钮
					}
					titleBarView.cb_choose_photo.setVisibility(View.GONE);
					stopShareScreen();
					RoomSession.isShareScreen = false;

					if (ToolCaseMgr.getInstance().lotteryVideoView != null) {
						ToolCaseMgr.getInstance().lotteryVideoView.setVisibility(View.GONE);//隐藏并清除抽奖
					}
					ToolCaseMgr.getInstance().cleanData(true);
					//发送完成以后修改角色下台
					TKUserUtil.mySelf().setRole(98);
					TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "role", 98);
					if (!FunctionSetManage.getInstance().isHideLiveBigRoomPlayBackButton()){//如果显示回放
						if (RoomInfo.getInstance().getRoomlayout()!= 13){
							titleBarView.playBackList.setVisibility(View.VISIBLE);
						}
					}
					if (FunctionSetManage.getInstance().isOpenUmengShare()) {
						if (TKPluginsManager.getInstance().getShareApi().isShowShareButton(LiveClassActivity.this)) {
							titleBarView.share.setVisibility(View.VISIBLE);
						}
					}

					if (isZoom) {
						setWhiteBoardNarrow(false);
					}

					onLargeClassLiveView(true);
					// onLargeClassLiveView(true) only makes the view visible, so playback is
					// resumed separately, and only if class has begun.
					if (RoomSession.isClassBegin) {
						onLiveState(LiveState.resume);
					}
					setImView(mRootHolder.tkChatView);
				}
			} else if ((tkUser.getPublishState() == 3 || tkUser.getPublishState() == 1 || tkUser.getPublishState() == 2) && tkUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) // 上台
			{
				if (!RoomControler.isHideNetworkAndRefresh() && !TKUserUtil.mySelf_isTeacher() && !TKUserUtil.mySelf_isParent()) {
					titleBarView.llyt_net_line.setVisibility(View.VISIBLE);//显示网络质量按钮
					titleBarView.ivRefreshRoom.setVisibility(View.VISIBLE);// 显示刷新按钮
				}
				showStudentShareScreenUI();


				if (tkUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) // 仅自己
				{
					onLiveState(LiveState.stop);
				}
			}
		}
	}

	@Override
	public void onUserVideoStatus(String peerid, int width, String nickname) {
		super.onUserVideoStatus(peerid, width, nickname);

	}


	@Override
	public void onClickExitActivity() {
		// The player is released after the base exit handling.
		super.onClickExitActivity();
		onLiveState(LiveState.release);
	}

	@Override
	public void onStageMyself() {
		super.onStageMyself();
		// Hiding the live view also pauses its playback.
		onLargeClassLiveView(false);
		// The chat view is taken from the live view, when one exists, and added to the control
		// layout; without a live view it already sits there.
		ViewGroup rootView = (ViewGroup) mRootHolder.tkChatView.getParent();
		if (rootView != null && rootView instanceof ViewGroup) {
			if (largeClassLiveView != null) {
				rootView.removeView(mRootHolder.tkChatView);
			}
		}
		// On a phone the chat view is re-added only if it is detached; on a pad the live view lays
		// out chat and Q&A instead.
		if (!Tools.isPad()) {
			if (mRootHolder.tkChatView.getParent() == null) {
				mRootHolder.rel_control_layout.addView(mRootHolder.tkChatView);
			}
		} else {
			setUpStageChatQaView(mRootHolder.rel_control_layout, mRootHolder.tkChatView);
		}
	}

	/**
	 * 设置直播View
	 */
	public void onLargeClassLiveView(boolean value) {
		if (largeClassLiveView != null) {
			largeClassLiveView.setVisibility(value ? View.VISIBLE : View.GONE);
			if (!value) {
				onLiveState(LiveState.pause);
			}
		}
	}


	/**
	 * 对直播进行操作
	 */
	public void onLiveState(final LiveState state) {
		if (largeClassLiveView != null) {
			switch (state) {
				case pause:
					largeClassLiveView.onPauseLive();
					break;
				case resume:
					largeClassLiveView.onResumeLive();
					break;
				case stop:
					largeClassLiveView.stopPlay();
					break;
				case release:
					largeClassLiveView.onRelease();
					break;
				default:
					break;
			}
		}
	}

	/**
	 * 上课
	 */
	public void liveStartClass() {
		// Patrol/parent users get the control layout back when mLayoutState is 0 or 1, have the
		// live view hidden and have chat moved into the control layout.
		if (TKUserUtil.mySelf_isPatrolAndParent()) {
			if (mLayoutState == 0 || mLayoutState == 1) {
				OnetoManyLayoutUtil.showView(mRootHolder);//显示控制界面
			}
			onLargeClassLiveView(false);
			ViewGroup rootView = (ViewGroup) mRootHolder.tkChatView.getParent();
			if (rootView != null && rootView instanceof ViewGroup) {
				rootView.removeView(mRootHolder.tkChatView);
			}
			mRootHolder.rel_control_layout.addView(mRootHolder.tkChatView);
			if (Tools.isPad()) {
				setUpStageChatQaView(mRootHolder.rel_control_layout, mRootHolder.tkChatView);
			}
		}
		if (largeClassLiveView != null) {
			// Because the block above just set the view to GONE, patrol/parent users never reach
			// this playback start. Other viewers start only while the view is visible and this
			// activity is the current one.
			if (largeClassLiveView.getVisibility() == View.VISIBLE && ActivityManagerUtil.getInstance().getCurrentActivityName(this).equals(LiveClassActivity.class.getName())) {
				largeClassLiveView.setOnClickClassBegin(true);
				largeClassLiveView.onPlayLive(RoomInfo.getInstance().getLiveRtmp(), true);
				largeClassLiveView.onClassOver(false);
				largeClassLiveView.isVideoLoading(false);
				largeClassLiveView.onLiveViewState(true);
			}
		}
	}

	/**
	 * 下课
	 */
	public void liveStopClass() {
		// If class ends while the view is hidden, for example for a user on stage, the view is
		// shown again, given the chat, released and reset before the base class-over handling
		// runs. A visible view is only marked class-over.
		if (largeClassLiveView != null && largeClassLiveView.getVisibility() != View.VISIBLE) {
			largeClassLiveView.setVisibility(View.VISIBLE);
			largeClassLiveView.setImView(mRootHolder.tkChatView);
			onLiveState(LiveState.release);
			largeClassLiveView.onLiveViewState(false);
			largeClassLiveView.onStatus(false);
			acceptSignalingClassOver();
		} else if (largeClassLiveView != null && largeClassLiveView.getVisibility() == View.VISIBLE) {
			largeClassLiveView.onLiveViewState(false);
			largeClassLiveView.onClassOver(true);
		}
	}

	/**
	 * 上台时聊天和问答的布局
	 */
	public void setUpStageChatQaView(RelativeLayout chat_layout, RelativeLayout tkChatView) {
		if (largeClassLiveView != null) {
			largeClassLiveView.setUpStageChatQaView(chat_layout, tkChatView);
		}
	}

	/**
	 * 设置直播View的聊天View
	 */
	public void setImView(RelativeLayout tkChatView) {
		if (largeClassLiveView != null) {
			largeClassLiveView.setImView(tkChatView);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Playback keeps running while isPhotoClick is set, so photo picking does not pause the
		// stream.
		if (!isPhotoClick) {
			onLiveState(LiveState.pause);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The live view is built on the first resume for a watching role and later resumed only if
		// visible, class has begun and the user is a spectator or auditor. Other roles have it
		// hidden.
		if (!isPhotoClick && (TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isPatrolAndParent() || TKUserUtil.mySelf_isAuditors())) {
			if (largeClassLiveView == null) {
				largeClassLiveView = new LargeClassLiveView(this);
				largeClassLiveView.setActivity(this, RoomInfo.getInstance().getRoomlayout(), heightStatusBar, isHaiping);
				// Inserted at childCount minus 3, so the last three children stay drawn above it;
				// with 10 children it goes in at index 7.
				mRootHolder.tk_rel_parent.addView(largeClassLiveView, mRootHolder.tk_rel_parent.getChildCount() - 3);
				RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) largeClassLiveView.getLayoutParams();
				// The params come from the parent after addView; the top margin scales 10 by
				// screen width, and the view sits below the title bar.
				mParams.topMargin = ScreenScale.getScaleValueByWidth(this, 10);
				mParams.addRule(RelativeLayout.BELOW, R.id.title_bar);
				largeClassLiveView.setImView(mRootHolder.tkChatView);
			} else {
				if (largeClassLiveView.getVisibility() == View.VISIBLE && RoomSession.isClassBegin && (TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors())) {
					onLiveState(LiveState.resume);
				}
			}
		} else {
			if (!isPhotoClick && largeClassLiveView != null) {
				largeClassLiveView.setVisibility(View.GONE);
			}
		}
	}
}
