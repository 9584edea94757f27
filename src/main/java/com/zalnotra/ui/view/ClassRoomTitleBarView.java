/*
 * A classroom title bar that, once its XML tag is inflated, inflates its own child layout, caches
 * the children in public fields and sizes its icons for tablet or phone. The hosting screen then
 * calls initOnClick to send every click and check change to its own two listeners. It also calls
 * the other public methods to show or hide controls by role and room state, and to write hh:mm:ss
 * text. A CountDownTimer fills the hour, minute and second text views before class, while
 * updateTime and updateOnlineTime render elapsed seconds from RoomOperation.localTime into the
 * same or the online set. Some views sit in static fields so the static setToolsBg can reach
 * cb_control; each new inflation overwrites them with its own views.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.skin.SkinUtil;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;

import java.text.DecimalFormat;

public class ClassRoomTitleBarView extends RelativeLayout {
	/**
	 * Icon side lengths that setViewSize writes straight into LayoutParams width and height, so
	 * they are pixels: padWidth on tablets and phoneWidth on phones.
	 */
	public int padWidth = 34;
	public int phoneWidth = 27;
	public TextView txt_hand_up;
	public RelativeLayout rl_hand_up;
	public ImageView iv_hand_up;
	public TextView tv_statue;
	public View view_statue;
	public TextView txt_hour;
	public TextView txt_min;
	public TextView txt_mao_01;
	public TextView txt_mao_02;
	public TextView txt_ss;
	public TextView txt_min_online;
	public TextView txt_class_begin;
	public TextView txt_go_big_class;
	public TextView txt_list;
	public TextView txt_disband;

	public CheckBox cb_setting;
	public ImageView flipCamera;

	public CheckBox eye_protection;
	public CheckBox cb_file_person_media_list;
	/**
	 * Static, so it holds the view from the most recently inflated title bar and stays null until
	 * one has run initView; hideToolView keeps its hidden mark in this view's tag.
	 */
	public static CheckBox cb_tool_case;
	public CheckBox cb_layout;
	/**
	 * Static so that the static setToolsBg can change it without an instance.
	 */
	public static CheckBox cb_control;
	public CheckBox cb_choose_photo;
	public CheckBox share;
	public CheckBox cb_member_list;
	public RelativeLayout rl_member_list;
	public static CheckBox cb_speed_mode;
	public static TextView tv_group_discussing;


	public ImageView img_status;
	public ImageView playBackList;
	public LinearLayout re_top_right;
	public LinearLayout ll_top;

	public LinearLayout ll_action_bar_container;
	public LinearLayout ll_action_bar_item_notice;
	public View view_actionbar_item_notice_line;
	public ImageView ivShareScreen;
	public ImageView ivReportProblem;
	public ImageView iv_actionbar_notice;

	public ImageView img_back;

	public ImageView iv_arrow_net;
	public ImageView iv_time_arrow;

	public TextView tv_actionbar_notice;


	public LinearLayout llyt_back;
    public LinearLayout llyt_net_line;

	public ImageView ivRefreshRoom;
	public ImageView ivFocusMode;
	public ImageView ivChangeNetLine;
	public TextView tk_line_name;
	public static LinearLayout ll_group_discussing;
	public TextView txt_hour_online;
	public TextView txt_ss_online;
	public TextView txt_mao_01_online;
	public TextView txt_mao_02_online;

	public LinearLayout llRewardTitle;
	public String rewardId;
	public MarqueeTextView tvRewardTitle;
	public ImageView iconGif;
	public ImageView ivRewardTitle;
	public TextView tvGiftNum;
	public View vLineGifReward;


	//**************   线上时间    *************
	public LinearLayout ll_time_text;
	public LinearLayout ll_online_time;

	private Context mContext;
	/**
	 * Pads each time part to at least two digits: 5 becomes "05", while 123 stays "123".
	 */
	private final DecimalFormat decimalFormat = new DecimalFormat("00");
	/**
	 * The running pre-class countdown, or null when none is running; only onStartNoInClassTime and
	 * onStopTime replace or clear it.
	 */
	private CountDownTimer countdownToClass;

	public LinearLayout llyt_time;
	public LinearLayout llyt_time_content;
	public RelativeLayout title_bar_parent;

	/**
	 * The one constructor that stores mContext; the other two delegate here, so the context is set
	 * before onFinishInflate uses it.
	 */
	public ClassRoomTitleBarView(Context context , AttributeSet attrs , int defStyleAttr) {
		super(context , attrs , defStyleAttr);
		mContext = context;
	}

	public ClassRoomTitleBarView(Context context) {
		this(context, null);
	}

	public ClassRoomTitleBarView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// attachToRoot is true, so the inflated views become children here and the findViewById
		// calls in initView can find them; initView must run after this line.
		LayoutInflater.from(mContext).inflate(R.layout.tk_class_room_title_bar, this, true);
		initView();
		initData();
	}

    @Override
    protected void onMeasure(int widthMeasureSpec , int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec , heightMeasureSpec);
	}

	/**
	 * Each cast must match the view type in tk_class_room_title_bar, or a ClassCastException is
	 * thrown here; an id missing from the layout leaves its field null.
	 */
	private void initView() {
		this.txt_hand_up = (TextView) findViewById(R.id.txt_hand_up);
		this.rl_hand_up = (RelativeLayout) findViewById(R.id.rl_hand_up);
		this.iv_hand_up = (ImageView) findViewById(R.id.iv_hand_up);

		this.txt_class_begin = (TextView) findViewById(R.id.txt_class_begin);
		this.txt_go_big_class = (TextView) findViewById(R.id.txt_go_big_class);
		this.txt_list = (TextView) findViewById(R.id.txt_list);
		this.txt_disband = (TextView) findViewById(R.id.txt_disband);
		this.cb_setting = (CheckBox) findViewById(R.id.cb_setting);
		this.flipCamera = (ImageView) findViewById(R.id.flip_camera);
		this.eye_protection = (CheckBox) findViewById(R.id.eye_protection);
		this.cb_file_person_media_list = (CheckBox) findViewById(R.id.cb_file_person_media_list);

		this.cb_tool_case = (CheckBox) findViewById(R.id.cb_tool_case);

		this.cb_layout = (CheckBox) findViewById(R.id.cb_layout);
		this.cb_control = (CheckBox) findViewById(R.id.cb_control);
		this.cb_choose_photo = (CheckBox) findViewById(R.id.cb_choose_photo);
		this.share = (CheckBox) findViewById(R.id.share);
		this.playBackList = (ImageView) findViewById(R.id.playback_list);
		this.rl_member_list = (RelativeLayout) findViewById(R.id.rl_member_list);
		this.cb_member_list = (CheckBox) findViewById(R.id.cb_member_list);
		this.cb_speed_mode = (CheckBox) findViewById(R.id.cb_speed_mode);
		this.ll_action_bar_container = (LinearLayout) findViewById(R.id.ll_action_bar_container);
		this.ll_action_bar_item_notice = (LinearLayout) findViewById(R.id.ll_action_bar_item_notice);
		this.view_actionbar_item_notice_line = findViewById(R.id.view_actionbar_item_notice_line);
		this.ivShareScreen = (ImageView) findViewById(R.id.tk_iv_share_screen);
		this.ivReportProblem = (ImageView) findViewById(R.id.iv_report_problem);
		this.iv_actionbar_notice = (ImageView) findViewById(R.id.iv_actionbar_notice);

		this.tv_actionbar_notice = (TextView) findViewById(R.id.tv_actionbar_notice);
		this.re_top_right = (LinearLayout) findViewById(R.id.re_top_right);
		this.txt_mao_01 = (TextView) findViewById(R.id.txt_mao_01);
		this.txt_mao_02 = (TextView) findViewById(R.id.txt_mao_02);
		this.txt_mao_02_online = (TextView) findViewById(R.id.txt_mao_02_online);
		this.txt_mao_01_online = (TextView) findViewById(R.id.txt_mao_01_online);
		this.txt_hour = (TextView) findViewById(R.id.txt_hour);
		this.txt_min = (TextView) findViewById(R.id.txt_min);
		this.txt_ss = (TextView) findViewById(R.id.txt_ss);
		this.tv_statue = (TextView) findViewById(R.id.tv_statue);
		this.view_statue = (View) findViewById(R.id.view_statue);
		this.ll_online_number = (LinearLayout) findViewById(R.id.ll_online_number);
		this.tv_online_number = (TextView) findViewById(R.id.tv_online_number);
		this.iv_online_number = (ImageView) findViewById(R.id.iv_online_number);
		this.llyt_time = (LinearLayout) findViewById(R.id.llyt_time);
		this.llyt_time_content = (LinearLayout) findViewById(R.id.llyt_time_content);


		this.ll_top = (LinearLayout) findViewById(R.id.ll_top);
		this.img_back = (ImageView) findViewById(R.id.img_back);
		this.llyt_back = (LinearLayout) findViewById(R.id.llyt_back);
		this.ll_group_discussing = (LinearLayout) findViewById(R.id.ll_group_discussing);
		this.tv_group_discussing = (TextView) findViewById(R.id.tv_group_discussing);
		this.member_red_tip = (View) findViewById(R.id.member_red_tip);
		this.title_bar_parent = (RelativeLayout)findViewById(R.id.title_bar_parent);
		this.ivRefreshRoom = (ImageView) findViewById(R.id.tk_img_refresh_room);
		this.ivFocusMode = (ImageView) findViewById(R.id.tk_img_focus);
		this.ivChangeNetLine = (ImageView) findViewById(R.id.tk_img_change_net_line);
        this.llyt_net_line = (LinearLayout)findViewById(R.id.llyt_net_line);
		this.tk_line_name = (TextView) findViewById(R.id.tk_line_name);

		this.iv_arrow_net = (ImageView) findViewById(R.id.iv_arrow_net);

		this.llRewardTitle = (LinearLayout)findViewById(R.id.ll_reward_title);
		this.iconGif = (ImageView) findViewById(R.id.icon_gif);
		this.tvGiftNum = (TextView) findViewById(R.id.txt_gift_num);
		this.vLineGifReward = findViewById(R.id.vLineGifReward);
		this.ivRewardTitle = (ImageView) findViewById(R.id.iv_reward_title);
		this.tvRewardTitle = (MarqueeTextView) findViewById(R.id.tv_reward_title);

		//*********   线上  ***************
		this.ll_time_text = (LinearLayout) findViewById(R.id.ll_time_text);
		this.ll_online_time = (LinearLayout) findViewById(R.id.ll_online_time);
		this.txt_hour_online = (TextView) findViewById(R.id.txt_hour_online);
		this.txt_min_online = (TextView) findViewById(R.id.txt_min_online);
		this.txt_ss_online = (TextView) findViewById(R.id.txt_ss_online);
		this.iv_time_arrow = (ImageView) findViewById(R.id.iv_time_arrow);
		this.img_status = (ImageView) findViewById(R.id.img_status);
		// The line name and its arrow are shown only on tablets.
		tk_line_name.setVisibility(Tools.isPad() ? VISIBLE : GONE);
		iv_arrow_net.setVisibility(Tools.isPad() ? VISIBLE : GONE);
		// Runs last because it rewrites LayoutParams that the views receive only once they are
		// attached.
		setViewSize();
	}

	/**
	 * The time arrow is shown only when the local user is a teacher and RoomSession reports that
	 * the class has begun; the null check makes a call before inflation a no-op.
	 */
	public void isShowTimeArrow() {
		if (iv_time_arrow != null) {
			if (TKUserUtil.mySelf_isTeacher() && RoomSession.isClassBegin) {
				iv_time_arrow.setVisibility(VISIBLE);
			} else {
				iv_time_arrow.setVisibility(GONE);
			}
		}
	}

	/**
	 * Shows the recording indicator img_status for true and hides it for false; before inflation
	 * nothing happens.
	 */
	public void setRecordStatus(boolean isRecord) {
		if (img_status != null) {
			img_status.setVisibility(isRecord ? View.VISIBLE : View.GONE);
		}
		if (img_status != null) {
			if (isRecord) {
				img_status.setVisibility(View.VISIBLE);
			} else {
				img_status.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * These four fields are filled by initView like the ones declared above.
	 */
	public View member_red_tip;
	public ImageView iv_online_number;
	public TextView tv_online_number;
	public LinearLayout ll_online_number;

	/**
	 * Overwrites width and height in each icon's existing params. On a tablet img_back becomes
	 * 34×34, and on a phone 27×27. The cast type must match each view's parent container, or a
	 * ClassCastException is thrown.
	 */
	private void setViewSize() {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) img_back.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		img_back.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) ivShareScreen.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		ivShareScreen.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) ivReportProblem.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		ivReportProblem.setLayoutParams(lp);

		lp = (LinearLayout.LayoutParams) cb_speed_mode.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_speed_mode.setLayoutParams(lp);

		// cb_member_list is laid out with RelativeLayout params, unlike the other icons, so this
		// cast must follow its parent type in the layout.
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams)cb_member_list.getLayoutParams();
		lp2.width = Tools.isPad() ? padWidth : phoneWidth;
		lp2.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_member_list.setLayoutParams(lp2);
		lp = (LinearLayout.LayoutParams) playBackList.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		playBackList.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) share.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		share.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) cb_file_person_media_list.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_file_person_media_list.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) cb_tool_case.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_tool_case.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) cb_layout.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_layout.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) cb_control.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_control.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) cb_choose_photo.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_choose_photo.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) eye_protection.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		eye_protection.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) flipCamera.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		flipCamera.setLayoutParams(lp);
		lp = (LinearLayout.LayoutParams) cb_setting.getLayoutParams();
		lp.width = Tools.isPad() ? padWidth : phoneWidth;
		lp.height = Tools.isPad() ? padWidth : phoneWidth;
		cb_setting.setLayoutParams(lp);

		LinearLayout.LayoutParams lpp = (LinearLayout.LayoutParams) ivRefreshRoom.getLayoutParams();
		lpp.width = Tools.isPad() ? padWidth : phoneWidth;
		lpp.height = Tools.isPad() ? padWidth : phoneWidth;
		ivRefreshRoom.setLayoutParams(lpp);

		// The net-line icon and the record indicator use smaller fixed sizes, 20 on tablets and 16
		// on phones, rather than padWidth and phoneWidth.
		LinearLayout.LayoutParams lpp1 = (LinearLayout.LayoutParams) ivChangeNetLine.getLayoutParams();
		lpp1.width = Tools.isPad() ? 20 : 16;
		lpp1.height = Tools.isPad() ? 20 : 16;
		ivChangeNetLine.setLayoutParams(lpp1);

		LinearLayout.LayoutParams lp3 = (LinearLayout.LayoutParams) img_status.getLayoutParams();
		lp3.width = Tools.isPad() ? 20 : 16;
		lp3.height = Tools.isPad() ? 20 : 16;
		img_status.setLayoutParams(lp3);

	}

	/**
	 * One click listener and one checked-change listener are shared by all controls, so the host
	 * must tell them apart by view. Check boxes get the checked-change listener; image views,
	 * layouts and text views get the click listener. Call this only after inflation, since every
	 * field used here is null before initView. A second call replaces the listeners.
	 */
	public void initOnClick(OnClickListener onclick, CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		txt_class_begin.setOnClickListener(onclick);
		llyt_back.setOnClickListener(onclick);
		flipCamera.setOnClickListener(onclick);
		llyt_time.setOnClickListener(onclick);
		// A checked-change listener also fires when the checked state is changed in code through
		// setChecked, not only when the user taps.
		cb_choose_photo.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_control.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_setting.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_file_person_media_list.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_tool_case.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_layout.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_member_list.setOnCheckedChangeListener(onCheckedChangeListener);
		cb_speed_mode.setOnCheckedChangeListener(onCheckedChangeListener);


		txt_go_big_class.setOnClickListener(onclick);
		txt_list.setOnClickListener(onclick);
		txt_disband.setOnClickListener(onclick);
		ivShareScreen.setOnClickListener(onclick);
		ivReportProblem.setOnClickListener(onclick);
		rl_hand_up.setOnClickListener(onclick);


		eye_protection.setOnCheckedChangeListener(onCheckedChangeListener);
		share.setOnCheckedChangeListener(onCheckedChangeListener);
		playBackList.setOnClickListener(onclick);
		ll_action_bar_item_notice.setOnClickListener(onclick);

		llyt_net_line.setOnClickListener(onclick);
		ivRefreshRoom.setOnClickListener(onclick);

		ll_time_text.setOnClickListener(onclick);
		ll_online_time.setOnClickListener(onclick);
		iv_time_arrow.setOnClickListener(onclick);

	}

	private void initData() {
	}

	/**
	 * Joins whatever the three time views last showed, from the countdown or from updateTime:
	 * "01", "05" and "09" give "01:05:09".
	 */
	public String getTimeString() {
		return txt_hour.getText().toString() + ":" + txt_min.getText().toString() + ":"
				+ txt_ss.getText().toString();
	}

	/**
	 * The multiplication by 1000 treats starttime and time as seconds. With starttime 10000 and
	 * time 6000, mtime is 4000 and the timer runs for 4000000 ms. If mtime is zero or negative,
	 * CountDownTimer produces no ticks, and the views keep their old text.
	 */
	public void onStartNoInClassTime(long time) {
        long mtime = RoomInfo.getInstance().starttime - time;

        // Any earlier countdown is stopped first so that two timers never write into the same text
        // views.
        if (countdownToClass != null) {
            countdownToClass.cancel();
            countdownToClass.onFinish();
			countdownToClass = null;
        }

		txt_hour.setVisibility(View.VISIBLE);
		txt_min.setVisibility(View.VISIBLE);
		txt_mao_01.setVisibility(View.VISIBLE);
		txt_mao_02.setVisibility(View.VISIBLE);
		txt_ss.setVisibility(View.VISIBLE);

		// Ticks every second. CountDownTimer posts ticks through a Handler bound to the creating
		// thread's Looper, so this must be called on the UI thread for the view updates to be
		// valid.
		countdownToClass = new CountDownTimer(mtime * 1000, 1000) {
			@Override
			public void onTick(long l) {
				// Remaining milliseconds are truncated to whole seconds. Take l = 90061500: that
				// gives 90061 s, then 1501 minutes, 25 hours and 1 day. Seconds are 90061 −
				// 1501·60 = 1, minutes are 1501 − 25·60 = 1, and hours are 25 − 24 = 1. The
				// display reads 01:01:01, with one day in the status text.
				l /= 1000;
				long minutes = l / 60;
				long hours = minutes / 60;
				long days = hours / 24;
				long seconds;
				if (days > 0) {
					seconds = l - minutes * 60;
					minutes = minutes - hours * 60;
					// whole days are shown separately in the status text
					hours = hours - days * 24;
				} else {
					// With no whole days, hours are already below 24, so only seconds and minutes
					// need reducing.
					seconds = l - minutes * 60;
					minutes = minutes - hours * 60;
				}

				String finalHours = decimalFormat.format(hours);
				String finalMinutes = decimalFormat.format(minutes);
				String finalTiming = decimalFormat.format(seconds);
				txt_hour.setText(finalHours);
				txt_min.setText(finalMinutes);
				txt_ss.setText(finalTiming);
				// The status is the countdown label, two spaces, and the day phrase only when at
				// least one whole day remains.
				tv_statue.setText(mContext.getString(R.string.tk_countdown_to_class) + "  "
						+ (days > 0 ? mContext.getString(R.string.tk_countdown_to_class_in_day, String.valueOf(days)) : ""));

			}

			@Override
			public void onFinish() {
			}
		};
		countdownToClass.start();
	}

	/**
	 * Stops the ticks and drops the timer; the time views keep their last text. Without a running
	 * timer, nothing happens.
	 */
	public void onStopTime() {
		if (countdownToClass != null) {
			countdownToClass.cancel();
			countdownToClass.onFinish();
			countdownToClass = null;
		}
	}


    /**
     * Teachers and patrol users lose the file and media list button while sharing. Everyone else
     * has the photo-upload button set opposite to the sharing state through onImageUpload, which
     * may still hide it. In every case ToolsPopupWindow is told about screen sharing afterwards.
     */
    public void onShareScreenTabbarUi(boolean isSharing) {
		if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isPatrol()) {
            cb_file_person_media_list.setVisibility(isSharing ? View.GONE : View.VISIBLE);
		} else {
            onImageUpload(!isSharing);
		}
		ToolsPopupWindow.getInstance().screenShare();
	}

	/**
	 * For non-students the button is always hidden. For students, visibility first follows the
	 * argument. A "canupload" user property, when present, then decides: truthy per Tools.isTure
	 * keeps that state, and anything else hides the button. Without the property, the room-wide
	 * RoomControler.isShowUploadImageCourse decides the same way. So false always ends hidden, and
	 * true ends visible only if the permission check passes.
	 */
	public void onImageUpload(boolean isImageUpload) {
		// 学生才有本地上传设置
		if (!TKUserUtil.mySelf_isStudent()) {
			cb_choose_photo.setVisibility(View.GONE);
			return;
		}
		cb_choose_photo.setVisibility(isImageUpload ? View.VISIBLE : View.GONE);

		if (TKUserUtil.mySelf().getProperties().containsKey("canupload")){
			if(Tools.isTure(TKUserUtil.mySelf().getProperties().get("canupload"))){
				return;
			}else{
				this.cb_choose_photo.setVisibility(View.GONE);
			}
		} else {
			if(RoomControler.isShowUploadImageCourse()){
				return;
			}else{
				this.cb_choose_photo.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * true resets the display to 00:00:00. Otherwise RoomOperation.localTime, in seconds, is split
	 * into parts: 3725 gives min 62 and hour 1, shown as "01", "02", "05". Hours are not capped at
	 * 24, so 90000 shows "25:00:00".
	 */
	public void updateTime(boolean isOnlineLogin) {
		if (isOnlineLogin) {
			txt_hour.setText("00");
			txt_min.setText("00");
			txt_ss.setText("00");
		} else {
			long time = RoomOperation.localTime;
			long min = time / 60;
			long hour = min / 60;

			String hourStr = decimalFormat.format(hour);
			String minStr = decimalFormat.format(min - hour * 60);
			String ss = decimalFormat.format(time - min * 60);
			txt_hour.setText(hourStr);
			txt_min.setText(minStr);
			txt_ss.setText(ss);
		}
	}

	/**
	 * Uses the same split as updateTime but for onlineTime, capped so it never exceeds
	 * RoomOperation.localTime. With localTime 100 and onlineTime 300, it shows 00:01:40.
	 */
	public void updateOnlineTime(boolean isOnlineLogin, long onlineTime) {
		if (isOnlineLogin) {
			txt_hour_online.setText("00");
			txt_min_online.setText("00");
			txt_ss_online.setText("00");
		} else {
			if (RoomOperation.localTime <= onlineTime){
				onlineTime = RoomOperation.localTime;
			}
            long time = onlineTime;
            long min = time / 60;
            long hour = min / 60;

            String hourStr = decimalFormat.format(hour);
            String minStr = decimalFormat.format(min - hour * 60);
            String ss = decimalFormat.format(time - min * 60);
			txt_hour_online.setText(hourStr);
			txt_min_online.setText(minStr);
			txt_ss_online.setText(ss);
		}
	}

	/**
	 * Only before the class has begun: flag 0 shows the text time, and any other value shows the
	 * online time. After the class begins, the current visibility is left as is.
	 */
	public void showTimeType(int timeFlag) {
		if(!RoomOperation.getInstance().isAlreadyBegin) {
			ll_time_text.setVisibility(timeFlag == 0 ? VISIBLE : GONE);
			ll_online_time.setVisibility(timeFlag == 0 ? GONE : VISIBLE);
		}
	}

	/**
	 * LayoutParams here resolves to RelativeLayout.LayoutParams because this class extends
	 * RelativeLayout. The cast throws if the parent supplied another params type, and the result
	 * is null while no params have been set.
	 */
	public RelativeLayout.LayoutParams getTitleBarLayoutParams() {
		return (LayoutParams)getLayoutParams();
	}

	/**
	 * The tag marks that this method did the hiding. Hide only acts on a visible button and sets
	 * the mark; show only acts when the mark exists, and clears it. So a button hidden elsewhere
	 * is never shown here, and repeated hide calls keep the mark.
	 */
	public void hideToolView(boolean isHide) {
        if(isHide) {
            if(cb_tool_case.getVisibility() == VISIBLE) {
                cb_tool_case.setTag(true);
                cb_tool_case.setVisibility(GONE);
            }
        }
        else {
            if(cb_tool_case.getTag() != null) {
                cb_tool_case.setTag(null);
                cb_tool_case.setVisibility(VISIBLE);
            }
        }
	}

	/**
	 * Acts on the static cb_control of the most recently inflated bar and throws
	 * NullPointerException if none exists yet. The drawable is chosen by the enabled state and by
	 * whether deep color mode equals 1; any other mode value uses the light variant.
	 * ToolsPopupWindow then gets the inverse of enable as its grouping state.
	 */
	public static void setToolsBg(boolean enable) {
		if (enable) {
			if(SkinUtil.getInstance().isDeepColorMode() == 1) {
				cb_control.setBackgroundResource(R.drawable.tk_selector_control_black);
			}else{
				cb_control.setBackgroundResource(R.drawable.tk_selector_control);
			}
		} else {
			if(SkinUtil.getInstance().isDeepColorMode() == 1) {
				cb_control.setBackgroundResource(R.drawable.tk_control_unselect_deep);
			}else{
				cb_control.setBackgroundResource(R.drawable.tk_control_unselect_undeep);
			}
		}
		cb_control.setEnabled(enable);
		ToolsPopupWindow.getInstance().updateForGrouping(!enable);
	}

}
