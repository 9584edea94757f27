/*
 * Binds the room's user list to rows of a member list: each row shows the name with search
 * highlighting, device type, reward title, gift count and pen, audio, speaker and more buttons.
 * The look and enabled state of those buttons depend on the user's role, online flag and
 * properties, on whether class has begun, and on the local user's own role. Button clicks send
 * property changes and publish-state changes to the whole room through TKRoomManager and
 * DoubleShotUtils, and log statistics events. The speaker button moves "totalauthority" to one
 * user: it revokes it from every list member holding it, remembers the new holder in catchUser,
 * and republishes the current document page. Shared static state read here includes
 * RoomSession.isClassBegin, RoomSession.publishState, RoomSession.memberList and
 * StartGroupingDataUtil.isDiscussioning.
 */
package com.zalnotra.adapter;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardManager;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.entity.RewardTilte;
import com.zalnotra.interfaces.OnMultiClickListener;
import com.zalnotra.plusfunction.TkStatisticsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.MaxVideoUtil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.SendGiftPopUtils;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Rows are never selectable because isEnabled returns false, so all interaction goes through the
 * buttons wired in getView.
 */
public class MemberListAdapter extends BaseAdapter {
	/**
	 * Kept by reference. getCount, getItem and getView read it, and the speaker handler scans it
	 * to revoke authority from other users. Replacing it through setUserList does not notify the
	 * list, so callers must call notifyDataSetChanged for rows to redraw.
	 */
	public List<RoomUser> userList;
	private Context context;
	private boolean showKeynoteMode;
	private MoreClickListener mListener;
	/**
	 * Substring highlighted in nicknames by onSetKeyColor. The empty default means nothing is
	 * highlighted.
	 */
	private String searchKey = "";//上层给我的搜索关键字

	/**
	 * The last user this adapter made speaker. initStatue uses it to revoke that user's flags
	 * before a new speaker is set and to ignore a repeat for the same peer id. Cancelling the
	 * speaker resets it to null.
	 */
	private RoomUser catchUser;

	/**
	 * The list is stored as given, not copied, so later changes to it by the caller show up on the
	 * next redraw.
	 */
	public MemberListAdapter(Context context, ArrayList<RoomUser> roomList, MemberListAdapter.MoreClickListener mListener, boolean showKeynoteMode) {
		this.context = context;
		this.userList = roomList;
		this.mListener = mListener;
		this.showKeynoteMode = showKeynoteMode;
	}

	public void setUserList(ArrayList<RoomUser> userList) {
		this.userList = userList;
	}

	@Override
	public int getCount() {
		return userList.size();
	}

	@Override
	public Object getItem(int position) {
		return userList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids are not stable when the list is reordered or
		// replaced.
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		return false;
	}

	/**
	 * Builds or reuses a row, then applies the user's state in layers: reward title, offline early
	 * exit, device and waiting label, role-based visibility, pen and gift state, audio state,
	 * speaker state, click listeners, and finally the overrides for patrol/parent and discussion.
	 * Later layers overwrite what earlier ones set on the same view, so the order of these blocks
	 * matters.
	 */
	public View getView(final int position, View view, ViewGroup viewGroup) {
		final MemberListAdapter.ViewHolder holder;
		if (view == null) {
			holder = new MemberListAdapter.ViewHolder();
			view = LayoutInflater.from(context).inflate(R.layout.tk_layout_member_list_item, null);
			holder.tvStudentName = (TextView) view.findViewById(R.id.tv_student_name);
			holder.tvOpenvideoType = (TextView) view.findViewById(R.id.tv_openvideo_type);
			holder.tvStudentEquipment = (TextView) view.findViewById(R.id.tv_student_equipment);
			holder.tvAuditStudent = (TextView) view.findViewById(R.id.tv_audit_student);
			holder.tvRewardTitle = (TextView) view.findViewById(R.id.tv_reward_title);
			holder.ivStudentPen = (ImageView) view.findViewById(R.id.iv_student_pen);
			holder.ivStudentAudio = (ImageView) view.findViewById(R.id.iv_student_audio);
			holder.ivStudentSpeaker = (ImageView) view.findViewById(R.id.iv_student_speaker);
			holder.ivStudentMore = (ImageView) view.findViewById(R.id.iv_student_more);
			holder.icon_gif=view.findViewById(R.id.icon_gif);
			holder.vLineGifReward=view.findViewById(R.id.vLineGifReward);
			holder.txt_gift_num=view.findViewById(R.id.txt_gift_num);
			// Runs only when a row is first inflated; recycled rows skip it.
			ScreenScale.scaleView(view, "MemberListAdapter");
			view.setTag(holder);
		} else {
			holder = (MemberListAdapter.ViewHolder) view.getTag();
		}
		// A position past the end of the list returns the recycled row untouched rather than
		// throwing.
		if (userList.isEmpty() || userList.size() <= position) {
			return view;
		}

		final RoomUser user = userList.get(position);
		if (user == null) {
			return view;
		}

		// The title shows only for role 2 with a non-empty trophyTitleId. If getRewardInfo finds
		// no match, the view is still made visible and its text is left as it was.
		if (user.getRole()==2&&user.getProperties().get("trophyTitleId")!=null&&!user.getProperties().get("trophyTitleId").equals("")) {
			holder.tvRewardTitle.setVisibility(View.VISIBLE);
			String trophyTitleId=user.getProperties().get("trophyTitleId").toString();
			RewardTilte rm = getRewardInfo(trophyTitleId);
			if (rm!=null) {
				holder.tvRewardTitle.setText(rm.getName());
			}
		}else {
			holder.tvRewardTitle.setVisibility(View.GONE);
		}

		// Offline users ("0") get a dimmed name and hidden controls. The early return means no
		// listeners are attached and none of the pen, audio or speaker logic below runs for them.
		if ("0".equals(user.getOnline())) {
			holder.ivStudentAudio.setVisibility(View.INVISIBLE);
			holder.ivStudentPen.setVisibility(View.INVISIBLE);
			holder.ivStudentSpeaker.setVisibility(View.INVISIBLE);
			holder.ivStudentMore.setVisibility(View.GONE);
			holder.tvAuditStudent.setVisibility(View.GONE);
			holder.tvStudentEquipment.setVisibility(View.GONE);

			holder.tvStudentName.setTextColor(context.getColor(R.color.white_60));
			holder.tvStudentName.setText(onSetKeyColor(user.getNickName()));
			return view;
		}
		holder.tvStudentName.setTextColor(context.getColor(R.color.white));
		holder.tvStudentEquipment.setVisibility(View.VISIBLE);

		// The device text is only written when the property exists.
		if (user.getProperties().containsKey("devicetype")) {
			String device = String.valueOf(user.getProperties().get("devicetype"));
			holder.tvStudentEquipment.setText(device);
		}

		holder.ivStudentMore.setTag(position);

		// The value is parsed as an int, so a non-numeric value throws NumberFormatException.
		// Values 2 and 3 show the label; any other value hides it.
		if (user.getProperties().get("waitingPublish") != null) {
			int openVideoType = Integer.parseInt(user.getProperties().get("waitingPublish").toString());

			if (openVideoType == 2) {
				holder.tvOpenvideoType.setVisibility(View.VISIBLE);
			} else if (openVideoType == 3) {
				holder.tvOpenvideoType.setVisibility(View.VISIBLE);
			} else
				holder.tvOpenvideoType.setVisibility(View.GONE);
		} else
			holder.tvOpenvideoType.setVisibility(View.GONE);

		// The statistics event is logged only when a listener was supplied, alongside the
		// callback.
		holder.ivStudentMore.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if(mListener!=null){
					mListener.clickListener(view, user);
					TkStatisticsManager.getInstance().onEventUserListClick("click_more", "更多");
				}
			}
		});

		// Role 6 rows show only the name, the audit label and possibly the more button. They
		// return before the pen, audio and speaker listeners are attached, so those buttons stay
		// inert for this role.
		if(user.getRole()==6){
			holder.vLineGifReward.setVisibility(View.VISIBLE);
			holder.icon_gif.setVisibility(View.GONE);
			holder.txt_gift_num.setVisibility(View.GONE);
			holder.ivStudentAudio.setVisibility(View.INVISIBLE);
			holder.ivStudentPen.setVisibility(View.INVISIBLE);
			holder.ivStudentSpeaker.setVisibility(View.INVISIBLE);
			if(RoomControler.isHideKickPeople()|| TKUserUtil.mySelf_isPatrolAndParent()){
				holder.ivStudentMore.setVisibility(View.GONE);
			}else{
				holder.ivStudentMore.setVisibility(View.VISIBLE);

			}


			holder.tvAuditStudent.setVisibility(View.VISIBLE);
			holder.tvStudentName.setText(onSetKeyColor(user.getNickName()));
			return view;
		}else{
			holder.ivStudentAudio.setVisibility(View.VISIBLE);
			holder.ivStudentPen.setVisibility(View.VISIBLE);

			// The more button is shown for a teacher and hidden for patrol/parent. For any other
			// local role its visibility is left as previously set.
			if (TKUserUtil.mySelf_isTeacher()) {
				holder.ivStudentMore.setVisibility(View.VISIBLE);
			} else if (TKUserUtil.mySelf_isPatrolAndParent()) {
				holder.ivStudentMore.setVisibility(View.GONE);
			}

			holder.tvAuditStudent.setVisibility(View.GONE);

			if (user.getNickName() != null) {
				holder.tvStudentName.setText(onSetKeyColor(user.getNickName()));
			}

			// The speaker button appears only when the adapter was built with showKeynoteMode
			// true.
			if (showKeynoteMode) {
				holder.ivStudentSpeaker.setVisibility(View.VISIBLE);
			}else{
				holder.ivStudentSpeaker.setVisibility(View.GONE);
			}

		}



		// Role 1 rows never show gift widgets and their pen is always disabled; only its image
		// changes with isClassBegin.
		if (user.getRole() == 1) { // 助教
			holder.icon_gif.setVisibility(View.GONE);
			holder.txt_gift_num.setVisibility(View.GONE);
			holder.vLineGifReward.setVisibility(View.GONE);
			holder.ivStudentPen.setEnabled(false);

			if (RoomSession.isClassBegin) {

				holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_open_draw_member_disable);
			} else {
				holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_close_draw_member);
			}
		} else {

			// For other roles the three gift widgets follow the single isHideGif setting together.
			holder.icon_gif.setVisibility(RoomControler.isHideGif()?View.GONE:View.VISIBLE);
			holder.txt_gift_num.setVisibility(RoomControler.isHideGif()?View.GONE:View.VISIBLE);
			holder.vLineGifReward.setVisibility(RoomControler.isHideGif()?View.GONE:View.VISIBLE);


			if (RoomSession.isClassBegin) {
				holder.ivStudentPen.setEnabled(true);
				// A missing candraw key is treated the same as false.
				if (user.getProperties().containsKey("candraw")) {
					if (Tools.isTure(user.getProperties().get("candraw"))) {
						holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_open_draw_member);
					} else {
						holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_close_draw_member);
					}
				} else {
					holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_close_draw_member);
				}
				if (!RoomControler.isHideGif()){
					// The trophy icon is loaded only when exactly one icon is configured. With
					// zero or several, the view keeps whatever image it had. The gift count is
					// refreshed only while gifts are shown.
					if (SendGiftPopUtils.trophy_icon != null && SendGiftPopUtils.trophy_icon.size() == 1) {
						Glide.with(context).load(SendGiftPopUtils.trophy_icon.get(0)).diskCacheStrategy(DiskCacheStrategy.ALL).into(holder.icon_gif);
					}
					holder.txt_gift_num.setText(String.valueOf(TKUserUtil.getGifNumber(user)));
				}


			} else {
				holder.ivStudentPen.setEnabled(false);
				holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_open_draw_member_disable);
			}
		}

		// Audio is disabled before class begins, and for role 1 when assistant audio/video is
		// hidden. Otherwise the icon reflects the publish state.
		if ((user.getRole() == 1 && !RoomControler.isShowAssistantAV()) || !RoomSession.isClassBegin) {
			// 隐藏助教音视频
			holder.ivStudentAudio.setImageResource(R.drawable.tkedu_userlist_open_audio_disable);
			holder.ivStudentAudio.setEnabled(false);
		} else {
			holder.ivStudentAudio.setEnabled(true);
			// Publish states 1 and 3 show the open-audio icon; every other state shows the closed
			// one.
			if (user.getPublishState() == 1 ||
					user.getPublishState() == 3) {
				holder.ivStudentAudio.setImageResource(R.drawable.tkedu_userlist_open_audio);
			} else {
				holder.ivStudentAudio.setImageResource(R.drawable.tkedu_userlist_close_audio);
			}

			String audioErrorCode = "";
			// A value containing "&" keeps only the text after the last underscore, for example
			// "a&b_c" gives "c". Otherwise the whole string is used.
			if(user!=null&&user.getProperties().containsKey("audioError")){
				if(user.getProperties().get("audioError")!=null){
					String audioError = (String) user.getProperties().get("audioError");

					if(StringUtils.isNotEmpty(audioError)){
						if(audioError.contains("&")){
							String strSplit = audioError.split("_")[audioError.split("_").length-1];
							audioErrorCode = strSplit;
						}else{
							audioErrorCode = audioError;
						}
					}

					StringUtils.isNotEmpty(audioErrorCode);
				}
			}

			// A user without video gets the disabled-look audio icon, although the button stays
			// enabled.
			if (!user.isHasVideo()) {
				holder.ivStudentAudio.setImageResource(R.drawable.tkedu_userlist_open_audio_disable);
			}

		}

		if (RoomSession.isClassBegin) {
			holder.ivStudentSpeaker.setEnabled(true);

			// The speaker holder's pen is forced off and disabled, since making a speaker already
			// sets candraw together with totalauthority.
			if (user.getProperties().containsKey("totalauthority") && Tools.isTure(user.getProperties().get("totalauthority"))) {
				holder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_selected);
				holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_open_draw_member_disable);
				holder.ivStudentPen.setEnabled(false);

				holder.ivStudentAudio.setEnabled(true);
				holder.ivStudentMore.setImageResource(R.drawable.tk_button_more);

			} else {
				holder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_default);
				holder.ivStudentMore.setImageResource(R.drawable.tk_button_more);
			}
			holder.ivStudentMore.setEnabled(true);
		} else {
			holder.ivStudentSpeaker.setEnabled(false);
			holder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_default_disable);
		}

		// Roles 1, 30 and 31 can never be made speaker here. Their more button is enabled only
		// when isShowAssistantAV is on, overriding what the speaker block set.
		if (user.getRole() == 1 || user.getRole() == 31 || user.getRole() == 30) {
			holder.ivStudentSpeaker.setEnabled(false);
			holder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_default_disable);
			if (!RoomControler.isShowAssistantAV()) {
				holder.ivStudentMore.setEnabled(false);
				holder.ivStudentMore.setImageResource(R.drawable.tk_button_more_disable);
			} else {
				holder.ivStudentMore.setEnabled(true);
				holder.ivStudentMore.setImageResource(R.drawable.tk_button_more);
			}
		}

		// Listeners are attached only when the local user is not patrol/parent, class has begun,
		// and the row is not role 1 unless assistant audio/video is shown.
		if (!TKUserUtil.mySelf_isPatrolAndParent()) {
			if (RoomSession.isClassBegin && (user.getRole() != 1 || RoomControler.isShowAssistantAV())) {


				// Toggles drawing rights. Revoking clears candraw and raisehand. Granting first
				// checks capacity, may start publishing, then sets candraw and clears raisehand.
				holder.ivStudentPen.setOnClickListener(new OnMultiClickListener() {
					@Override
					public void onMultiClick(View v) {
						AliYunBuryingPoint.BuryingPointEvent("android_tool_025");
						if (user.getProperties().containsKey("candraw")) {
							if (Tools.isTure(user.getProperties().get("candraw"))) {
								// 取消画笔授权
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
										"candraw", false);
								TkStatisticsManager.getInstance().onEventUserListClick("pencil_authorization", "取消画笔授权");

								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
										"raisehand", false);

							} else {
								// Called right before RoomSession.publishState is read for the
								// capacity check.
								RoomSession.getInstance().getUserPublishStateList();
								// Blocks only users at publish state 0 or 1 when the room is full.
								// For example, with a max of 6 and 6 entries in publishState, a
								// state-0 user gets the overload toast and nothing is sent.
								if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() &&
										user.getPublishState() <= 1) {
									TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
									return;
								}
								// A user not yet publishing is pushed to state 4, unless the room
								// is draw-only. Raisehand is cleared in either case.
								if (user.getPublishState() == 0) {
									if (!RoomControler.isOnlyCanDraw()) {
										DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
												4);
									}
									TKRoomManager.getInstance().changeUserProperty(user.getPeerId(),
											RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
								}

								// An older client only triggers a warning toast; the grant still
								// goes ahead.
								if (!VersionJudgeUtil.versionTip(user, "3")) {
									TKToast.showToast(context, R.string.old_version_up_and_page_tip, Toast.LENGTH_LONG);
								}


								// 画笔授权
								synchronizationShowPage();
								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
										"candraw", true);
								TkStatisticsManager.getInstance().onEventUserListClick("pencil_authorization", "画笔授权");

								TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
										"raisehand", false);
							}
						} else {
							// With no candraw key the user is treated as not drawing and takes the
							// same grant path. Here the page is resent after candraw is set.
							RoomSession.getInstance().getUserPublishStateList();

							if (RoomSession.publishState.size() >= RoomInfo.getInstance().getMaxVideo() &&
									user.getPublishState() <= 1) {
								TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
								return;
							}
							if (user.getPublishState() == 0) {
								if (!RoomControler.isOnlyCanDraw()) {
									DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
											4);
								}
							}
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
									"raisehand", false);
							if (!VersionJudgeUtil.versionTip(user, "3")) {
								TKToast.showToast(context, R.string.old_version_up_and_page_tip, Toast.LENGTH_LONG);
							}


							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
									"candraw", true);
							TkStatisticsManager.getInstance().onEventUserListClick("pencil_authorization", "画笔授权");
							synchronizationShowPage();

						}
					}
				});

				// Toggles the microphone. A full room blocks only users below state 1. A user
				// without an audio device, or with a non-empty parsed audioError, gets a toast and
				// no change.
				holder.ivStudentAudio.setOnClickListener(new OnMultiClickListener() {
					@Override
					public void onMultiClick(View v) {
						AliYunBuryingPoint.BuryingPointEvent("android_tool_027");
						RoomSession.getInstance().getUserPublishStateList();
						if (MaxVideoUtil.isAchieveMaxVideo(user)) {
							if (user.getPublishState() < 1) {
								TKToast.showToast(context, R.string.member_overload, Toast.LENGTH_SHORT);
								return;
							}
						}
						if (user != null) {
							if (!user.isHasAudio()) {
								TKToast.customToastOnce(context, context.getString(R.string.tk_device_have_no_permissions));
								return;
							}
						}

						String audioErrorCode = "";
						if (user != null && user.getProperties().containsKey("audioError")) {
							if (user.getProperties().get("audioError") != null) {
								String audioError = (String) user.getProperties().get("audioError");

								if (StringUtils.isNotEmpty(audioError)) {
									if(audioError.contains("&")){
										// Same parsing as in getView: with "&" present, only the
										// part after the last underscore is the error code.
										String strSplit = audioError.split("_")[audioError.split("_").length-1];
										audioErrorCode = strSplit;
									}else{
										audioErrorCode = audioError;
									}
								}


								if (StringUtils.isNotEmpty(audioErrorCode)) {
									TKToast.showDeviceProblemToastAudio(context, audioErrorCode);
									return;
								}

							}
						}
						// Publish-state transitions on click: 0 and 4 go to 1, 1 goes to 4, 2 goes
						// to 3, and 3 goes to 2. Each check rereads getPublishState, and raisehand
						// is cleared only on the turning-on transitions.
						if (user.getPublishState() == 0) {
							// 打开麦克风
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
									1);
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
									"raisehand", false);
							TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio", "打开麦克风");

						}

						if (user.getPublishState() == 4) {
							// 打开麦克风
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
									1);
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
									"raisehand", false);
							TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio", "打开麦克风");

						}

						if (user.getPublishState() == 1) {
							// 关闭麦克风
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
									4);
							TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio", "关闭麦克风");
						}

						if (user.getPublishState() == 2) {
							// 打开麦克风
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
									3);
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
									"raisehand", false);
							TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio", "打开麦克风");

						}

						if (user.getPublishState() == 3) {
							// 关闭麦克风
							DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
									2);
							TkStatisticsManager.getInstance().onEventUserListClick("click_video_mic_authorizatio", "关闭麦克风");
						}
					}
				});

				// Toggles the speaker role. Unlike the pen, an older client version blocks the
				// action entirely.
				holder.ivStudentSpeaker.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						if (!VersionJudgeUtil.versionTip(user, "3")) {
							TKToast.showToast(context, R.string.old_version_speaker_tip, Toast.LENGTH_LONG);
							return;
						}

						HashMap<String, Object> tempHashMap = new HashMap<String, Object>();
						// Cancelling clears all four authority flags in one property change and
						// forgets catchUser.
						if (user.getProperties().containsKey("totalauthority") && Tools.isTure(user.getProperties().get("totalauthority"))) {
							catchUser = null;
							tempHashMap.put("totalauthority", false);
							tempHashMap.put("candraw", false);
							tempHashMap.put("canupload", false);
							tempHashMap.put("canshare", false);
							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
									tempHashMap);

							TkStatisticsManager.getInstance().onEventUserListClick("click_compere_authorizatio", "取消主讲人");

						} else {
							// When the room is full, only users already publishing (state 1 or
							// more) can be made speaker.
							if (MaxVideoUtil.isAchieveMaxVideo(user)) {
								if (user.getPublishState() < 1) {
									TKToast.showToast(context, R.string.unable_to_set_speaker, Toast.LENGTH_SHORT);
									return;
								}
							}

							// Stops when the user is null or is the same peer as catchUser. That
							// includes the case where that peer's totalauthority was cleared
							// elsewhere, so the click then does nothing.
							if (!initStatue(user)) {
								return;
							}

							// The same map is reused for every current holder and then for the new
							// speaker. If an earlier holder was found, canshare stays false in the
							// map unless isSetStudentShareScreen replaces it with true below.
							for (int i = 0; i < userList.size(); i++) {
								if (userList.get(i).getProperties().containsKey("totalauthority") && Tools.isTure(userList.get(i).getProperties().get("totalauthority"))) {
									tempHashMap.put("totalauthority", false);
									tempHashMap.put("candraw", false);
									tempHashMap.put("canupload", false);
									tempHashMap.put("canshare", false);
									TKRoomManager.getInstance().changeUserProperty(userList.get(i).getPeerId(),
											RoomPubMsgToIdUtil.getInstance().getToAll(), tempHashMap);
								}
							}
							// The new speaker is pushed to state 3 unless already there.
							if (user.getPublishState() != 3) {
								DoubleShotUtils.getInstance().pushNewState(user, RoomPubMsgToIdUtil.getInstance().getToAll(),
										3);
							}
							tempHashMap.put("totalauthority", true);
							tempHashMap.put("candraw", true);
							tempHashMap.put("canupload", true);

							if (RoomControler.isSetStudentShareScreen()) {
								tempHashMap.put("canshare", true);
							}

							tempHashMap.put("raisehand", false);

							TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
									tempHashMap);

							TkStatisticsManager.getInstance().onEventUserListClick("click_compere_authorizatio", "设为主讲人");
							// The page is sent to the exauditor target here, whereas the pen path
							// uses synchronizationShowPage to send to everyone.
							showPage();
						}
					}
				});
			}
		}

		// Patrol/parent users see the controls as INVISIBLE, which keeps their layout space,
		// regardless of what was set above.
		if (TKUserUtil.mySelf_isPatrolAndParent()) {
			holder.ivStudentAudio.setVisibility(View.INVISIBLE);
			holder.ivStudentPen.setVisibility(View.INVISIBLE);
			holder.ivStudentSpeaker.setVisibility(View.INVISIBLE);
			holder.ivStudentMore.setVisibility(View.INVISIBLE);
		}

		// While grouping discussion runs, if any role 2 member is in RoomSession.memberList, the
		// pen, speaker and audio of every row are disabled with disabled-look icons. Each matching
		// member repeats the same settings.
		if (StartGroupingDataUtil.isDiscussioning) {
			for (int i = 0; i < RoomSession.memberList.size(); i++) {
				if (RoomSession.memberList.get(i).getRole() == 2) {
					holder.ivStudentPen.setImageResource(R.drawable.tkedu_userlist_open_draw_member_disable);
					holder.ivStudentPen.setEnabled(false);
					holder.ivStudentSpeaker.setImageResource(R.drawable.tk_speaker_default_disable);
					holder.ivStudentSpeaker.setEnabled(false);
					if (user.getPublishState() == 3 ||
							user.getPublishState() == 1) {
						holder.ivStudentAudio.setImageResource(R.drawable.tkedu_userlist_open_audio_disable);
					} else {
						holder.ivStudentAudio.setImageResource(R.drawable.tkedu_userlist_open_audio_disable);
					}
					holder.ivStudentAudio.setEnabled(false);
				}
			}
		}
		return view;
	}

	/**
	 * Returns false for a null user or a repeat of catchUser. Otherwise it revokes totalauthority,
	 * candraw and canupload (but not canshare) from the previous catchUser, records the new user
	 * and returns true.
	 */
	private boolean initStatue(RoomUser user) {
		if(user==null){
			return false;
		}

		if(catchUser!=null&&catchUser.getPeerId().equals(user.getPeerId())){
			return false;
		}

		if(catchUser!=null){
			HashMap<String, Object> hashMapTemp = new HashMap<String, Object>();
			hashMapTemp.put("totalauthority", false);
			hashMapTemp.put("candraw", false);
			hashMapTemp.put("canupload", false);

			TKRoomManager.getInstance().changeUserProperty(catchUser.getPeerId(),RoomPubMsgToIdUtil.getInstance().getToAll(),
					hashMapTemp);
		}

		catchUser = user;
		return true;
	}

	/**
	 * 前台搜索条件改变时，高亮
	 */
	public SpannableString onSetKeyColor(String value) {
		SpannableString spannableString;

		if (!TextUtils.isEmpty(value) && !TextUtils.isEmpty(searchKey) && value.contains(searchKey)) {
			spannableString = new SpannableString(value);
			spannableString.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.tk_course_state)),
					value.indexOf(searchKey), value.indexOf(searchKey) + searchKey.length(), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
			return spannableString;
		}
		return new SpannableString(value);
	}

	/**
	 * Does not redraw; the caller must notify the adapter for rows to pick up the new highlight.
	 */
	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public String getSearchKey() {
		return searchKey;
	}

	/**
	 * Publishes the current whiteboard document page as a "ShowPage" message to the exauditor
	 * target. It sends nothing when no document is open.
	 */
	private void showPage() {
		ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
		if (shareDoc != null) {
			JSONObject document = Packager.pageSendData(shareDoc);
			TKRoomManager.getInstance().pubMsg("ShowPage",
					"DocumentFilePage_ShowPage",
					RoomPubMsgToIdUtil.getInstance().getToExauditor(), document.toString(),
					true, null,null);
		}
	}

	/**
	 * Receives the more-button view and its row's user; called only when passed to the constructor
	 * as non-null.
	 */
	public interface MoreClickListener {
		void clickListener(View view, RoomUser user);
	}

	/**
	 * Cached child views of one row, stored in the row's tag so findViewById runs only on first
	 * inflate.
	 */
	public class ViewHolder {
		TextView tvStudentName;
		TextView tvRewardTitle;
		TextView tvOpenvideoType;
		TextView tvStudentEquipment;
		TextView tvAuditStudent;
		ImageView ivStudentPen;
		ImageView ivStudentAudio;
		ImageView ivStudentSpeaker;
		ImageView ivStudentMore;
		ImageView icon_gif;
		View vLineGifReward;
		TextView txt_gift_num;
	}


	public static void changStuButtonState() {

	}

	/**
	 * Same message as showPage, but addressed to everyone in the room. The pen grant paths call
	 * it.
	 */
	public void synchronizationShowPage() {
		ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
		if (shareDoc != null) {
			JSONObject document = Packager.pageSendData(shareDoc);
			TKRoomManager.getInstance().pubMsg("ShowPage",
					"DocumentFilePage_ShowPage",
					RoomPubMsgToIdUtil.getInstance().getToAll(), document.toString(),
					true, null,null);
		}
	}

	/**
	 * Linear search of the room's reward titles by id, returning the first match. Returns null
	 * when the list is null, empty or has no match. id must be non-null, since equals is called on
	 * it.
	 */
	private RewardTilte getRewardInfo(String id){
		List<RewardTilte> rewardTilteList = RoomInfo.getInstance().getRewardTilteList();
		if (rewardTilteList!=null && rewardTilteList.size()>0){
			for (int i=0;i<rewardTilteList.size();i++){
				if (id.equals(rewardTilteList.get(i).getId())){
					return rewardTilteList.get(i);
				}
			}
		}
		return null;
	}

}
