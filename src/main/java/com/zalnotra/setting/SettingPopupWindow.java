/*
 * A single shared settings dropdown for the classroom screen. `showPopupWindow` stores the context
 * and anchor, builds the window through `initWindow` when `settingPop` is null, places the arrow
 * and shows the window below the anchor. `onClick` toggles switches saved in SharedPreferences,
 * changes device-disable flags through `TKRoomManager`, or hands off to other shared popups and
 * then closes this one. `dissmis` clears `settingPop`, so the next show inflates fresh views. The
 * context passed to `showPopupWindow` is cast to both `TKBaseActivity` and
 * `BaseClassRoomActivity`, so it must be both.
 */
package com.zalnotra.setting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.LocationMessagePopupWindow;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.BaseClassRoomActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.activity.WebViewActivity;
import com.zalnotra.ui.view.BasePopupWindow;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.TKVideoMirrorMode;

public class SettingPopupWindow implements View.OnClickListener {

    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built instance.
     */
    private static volatile SettingPopupWindow instance;
    private View contentView;
    private View mView;
    private ImageView notification_iv, upArr;
    /**
     * In-memory copy of the "isOpenMemberNotification" preference; loaded in initWindow and
     * flipped in onClick.
     */
    private boolean isOpenMemberNotification = false;
    private View notification_v;
    private boolean isOpenMicAuto = false;

    // 功能按钮
    private LinearLayout setting_wifi_ll;
    private LinearLayout setting_location_ll;
    private View tv_setting_location_icon;
    private LinearLayout setting_fanyi_ll;
    private LinearLayout privacy_protocol_ll;
    private LinearLayout camera_ll,eye_promotion_ll;
    private TextView camera_back, camera_front;
    private TextView location_tv;
    /**
     * Null means no window is built; initWindow creates it and dissmis sets it back to null.
     */
    private BasePopupWindow settingPop;
    private ImageView disable_camera_iv, disable_audio_iv;
    private boolean disableCamera = false;
    private boolean disableAudio = false;
    private LinearLayout notification_ll;
    private TextView fanyi_tv;
    private CheckBox mic_iv;
    public CheckBox eyemode_iv;
    private LinearLayout ll_setting_buttom,llVideoMirror;
    private View viewVideoMirrorLine;
    private TextView tv_setting_beauty,tv_setting_anim,tvVideoMirror;
    /**
     * Layout params of the arrow image; showPopupWindow rewrites its rules and margins on every
     * show.
     */
    private RelativeLayout.LayoutParams arr;
    private Context mContext;
    private View iv_setting_fanyi, iv_setting_privacy, iv_camera,iv_setting_wifi,iv_eyepromotion;
    /**
     * Kept on the instance, not in views, so values set before the window exists are applied when
     * updateUiWithRole runs during the build.
     */
    private boolean isShowCamera = false,isShowEyepro = false;
    public OnDisMissListener onDisMissListener;

    public void setOnDisMissListener(OnDisMissListener onDisMissListener) {
        this.onDisMissListener = onDisMissListener;
    }

    //单例模式
    private SettingPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static SettingPopupWindow getInstance() {
        if (instance == null) {
            synchronized (SettingPopupWindow.class) {
                if (instance == null) {
                    instance = new SettingPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Inflates the layout, binds every view, seeds switches from saved state, wires listeners and
     * configures the popup; findViewById results are used without null checks, except camera_ll
     * and eye_promotion_ll.
     */
    private void initWindow() {
        // mContext is set only by showPopupWindow, so building before the first show is skipped.
        if (mContext == null) {
            return;
        }

        if (Tools.isPad()) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_setting_pop, null);
        } else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_setting_pop_phone, null);
        }
        ScreenScale.scaleView(contentView, getClass().getSimpleName());

        upArr = contentView.findViewById(R.id.up_arr);
        ConstraintLayout rootView = contentView.findViewById(R.id.tools_lin_root);
        arr = (RelativeLayout.LayoutParams) upArr.getLayoutParams();
        tv_setting_beauty = contentView.findViewById(R.id.tv_setting_beauty);
        tv_setting_anim = contentView.findViewById(R.id.tv_setting_anim);
        setting_wifi_ll = contentView.findViewById(R.id.setting_wifi_ll);
        eye_promotion_ll = contentView.findViewById(R.id.eye_mode_ll);
        camera_ll = contentView.findViewById(R.id.camera_ll);
        iv_setting_wifi = contentView.findViewById(R.id.wifi_line);
        iv_setting_fanyi = contentView.findViewById(R.id.fanyi_line);
        iv_setting_privacy = contentView.findViewById(R.id.privacy_protocol_line);
        iv_camera = contentView.findViewById(R.id.iv_camera);
        iv_eyepromotion = contentView.findViewById(R.id.iv_eyepro);
        ll_setting_buttom = contentView.findViewById(R.id.ll_setting_buttom);
        setting_fanyi_ll = contentView.findViewById(R.id.setting_fanyi_ll);
        privacy_protocol_ll = contentView.findViewById(R.id.privacy_protocol_ll);
        fanyi_tv = contentView.findViewById(R.id.fanyi_tv);
        setting_location_ll = contentView.findViewById(R.id.setting_location_ll);
        tv_setting_location_icon = contentView.findViewById(R.id.location_line);
        notification_iv = contentView.findViewById(R.id.notification_iv);
        location_tv = contentView.findViewById(R.id.location_tv);
        disable_camera_iv = contentView.findViewById(R.id.disable_camera_iv);
        notification_ll = contentView.findViewById(R.id.notification_ll);
        notification_v = contentView.findViewById(R.id.notification_v);
        disable_audio_iv = contentView.findViewById(R.id.disable_audio_iv);
        eyemode_iv  =contentView.findViewById(R.id.eyemode_iv);
        mic_iv = contentView.findViewById(R.id.mic_iv);
        camera_back = contentView.findViewById(R.id.camera_back);
        camera_front = contentView.findViewById(R.id.camera_front);
        llVideoMirror = contentView.findViewById(R.id.tk_video_mirror_ll);
        tvVideoMirror = contentView.findViewById(R.id.tk_video_mirror_tv);
        viewVideoMirrorLine = contentView.findViewById(R.id.tk_mirror_line);
        // The disable-camera/audio rows appear only when the room allows it and the user is
        // teacher, student or spectator; their icons start from the user's current disable flags.
        if (RoomControler.isDisablecamera() && (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator())) {
            disableCamera = TKUserUtil.mySelf().isDisableVideo();
            disable_camera_iv.setImageResource(disableCamera ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);

            disableAudio = TKUserUtil.mySelf().isDisableAudio();
            disable_audio_iv.setImageResource(disableAudio ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);

            contentView.findViewById(R.id.ll_disable_camera).setVisibility(View.VISIBLE);
            contentView.findViewById(R.id.view_disable_camera).setVisibility(View.VISIBLE);
        }
        // Member-notification switch defaults to off when the preference was never written.
        isOpenMemberNotification = SharePreferenceUtil.getBoolean(mContext, "isOpenMemberNotification", Boolean.valueOf(false));
        int resId = isOpenMemberNotification ? R.drawable.tk_allaction_switch_open_icon
                : R.drawable.tk_allaction_switch_close_icon;
        notification_iv.setImageResource(resId);
        isOpenMicAuto = SharePreferenceUtil.getBoolean(mContext, "isOpenMicAuto", false);
        mic_iv.setChecked(isOpenMicAuto);

        setting_location_ll.setOnClickListener(this);
        setting_fanyi_ll.setOnClickListener(this);
        privacy_protocol_ll.setOnClickListener(this);
        setting_wifi_ll.setOnClickListener(this);
        tv_setting_anim.setOnClickListener(this);
        tv_setting_beauty.setOnClickListener(this);
        notification_iv.setOnClickListener(this);
        disable_camera_iv.setOnClickListener(this);
        disable_audio_iv.setOnClickListener(this);
        llVideoMirror.setOnClickListener(this);

        camera_front.setOnClickListener(this);
        camera_back.setOnClickListener(this);

        settingPop = new BasePopupWindow(mContext);
        // The eye-mode checkbox only forwards its state to the title bar's eye-protection
        // checkbox, which holds the real setting.
        eyemode_iv.setOnCheckedChangeListener((buttonView, isChecked) -> ((BaseClassRoomActivity)mContext).titleBarView.eye_protection.setChecked(isChecked));
        // Auto-mic choice is saved on every change; nothing else in this class reads it after
        // initWindow.
        mic_iv.setOnCheckedChangeListener((buttonView, isChecked) -> {
            SharePreferenceUtil.putBoolean(mContext, "isOpenMicAuto", isChecked);
        });

        // Runs after every view is bound, since it sets visibility on nearly all of them.
        updateUiWithRole();

        contentView.findViewById(R.id.ll_disable_camera).getVisibility();

        // Width is 390 design units scaled to the screen; showPopupWindow uses this width for
        // centering and arrow placement.
        settingPop.setWidth(ScreenScale.getScaleValueByWidth(mContext, 390));
        settingPop.setContentView(contentView);
        // A background drawable plus outside-touchable lets a touch outside the window dismiss it
        // while the popup stays unfocused.
        settingPop.setBackgroundDrawable(new BitmapDrawable());
        settingPop.setFocusable(false);
        settingPop.setOutsideTouchable(true);
    }

    /**
     * Sets row visibility from role and room settings; hideNumber counts how many of the four
     * bottom groups (wifi, translation, location, privacy) end up hidden.
     */
    public void updateUiWithRole() {
        setMirrorUi();
        int hideNumber = 0;
        // Students lose the wifi row when the room hides student wifi status, or before class
        // begins unless the room is released before class.
        if (TKUserUtil.mySelf_isStudent()) {
            if (RoomControler.isHideStudentWifiStatus()) {
                setting_wifi_ll.setVisibility(View.GONE);
                iv_setting_wifi.setVisibility(View.GONE);
                hideNumber++;
            } else if(!RoomSession.isClassBegin && !RoomControler.isReleasedBeforeClass()){
                setting_wifi_ll.setVisibility(View.GONE);
                iv_setting_wifi.setVisibility(View.GONE);
                hideNumber++;
            }else{
                setting_wifi_ll.setVisibility(View.VISIBLE);
                iv_setting_wifi.setVisibility(View.VISIBLE);
            }
        }else{
            // Patrol/parent, spectator and auditor roles never see the wifi row; other non-student
            // roles follow the same class-begin rule as students.
            if(TKUserUtil.mySelf_isPatrolAndParent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
                setting_wifi_ll.setVisibility(View.GONE);
                iv_setting_wifi.setVisibility(View.GONE);
                hideNumber++;
            }else {
                if (!RoomSession.isClassBegin && !RoomControler.isReleasedBeforeClass()) {
                    setting_wifi_ll.setVisibility(View.GONE);
                    iv_setting_wifi.setVisibility(View.GONE);
                    hideNumber++;
                } else {
                    setting_wifi_ll.setVisibility(View.VISIBLE);
                    iv_setting_wifi.setVisibility(View.VISIBLE);
                }
            }
        }

        // The translation row follows the room's hide-chat setting.
        if (RoomControler.isHideChatButton()) {
            setting_fanyi_ll.setVisibility(View.GONE);
            iv_setting_fanyi.setVisibility(View.GONE);
            hideNumber++;
        } else {
            setting_fanyi_ll.setVisibility(View.VISIBLE);
            iv_setting_fanyi.setVisibility(View.VISIBLE);
        }
        /*房间ipType =1 屏蔽地址*/
        if(TKRoomManager.getInstance().getRoomEntity() != null && TKRoomManager.getInstance().getRoomEntity().getIpType() == 1){
            setting_location_ll.setVisibility(View.GONE);
            tv_setting_location_icon.setVisibility(View.GONE);
            hideNumber++;
        }else{
            setting_location_ll.setVisibility(View.VISIBLE);
            tv_setting_location_icon.setVisibility(View.VISIBLE);
            // Shows "country locality" from the first address; with an empty list or a null first
            // entry the label keeps its existing text.
            if(TKRoomManager.getInstance().getAddressList() != null &&  TKRoomManager.getInstance().getAddressList().size()>0 && TKRoomManager.getInstance().getAddressList().get(0) != null){
                location_tv.setText(((Address) TKRoomManager.getInstance().getAddressList().get(0)).getCountryName() + " " + ((Address) TKRoomManager.getInstance().getAddressList().get(0)).getLocality());
            }
        }

        // The privacy row depends on a flag in the "RoomNuberAndNick" preferences, default false.
        boolean isPrivacy = mContext.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).getBoolean("Privacy_Agreement", false);
        privacy_protocol_ll.setVisibility(isPrivacy ? View.VISIBLE : View.GONE);
        iv_setting_privacy.setVisibility(isPrivacy ? View.VISIBLE : View.GONE);
        if (!isPrivacy) {
            hideNumber++;
        }

        // 如果一个都没有 隐藏整个设置布局
        if (hideNumber == 4) {
            ll_setting_buttom.setVisibility(View.GONE);
        }

        // An empty saved language name shows the operating-system-language string instead.
        String fanyi = SharePreferenceUtil.getString(mContext, "languageName", "");
        if (TextUtils.isEmpty(fanyi)) {
            fanyi_tv.setText(mContext.getString(R.string.operating_system_language));
        } else {
            fanyi_tv.setText(fanyi);
        }

        if (TKUserUtil.mySelf_isTeacher()) {
            notification_ll.setVisibility(View.VISIBLE);
            notification_v.setVisibility(View.VISIBLE);
        } else {
            notification_ll.setVisibility(View.GONE);
            notification_v.setVisibility(View.GONE);
        }
        if(eye_promotion_ll!=null){
            // The eye-mode row needs the isShowEyepro flag and a non-teacher user.
            eye_promotion_ll.setVisibility(isShowEyepro && !TKUserUtil.mySelf_isTeacher()? View.VISIBLE:View.GONE);
            iv_eyepromotion.setVisibility(isShowEyepro && !TKUserUtil.mySelf_isTeacher()? View.VISIBLE:View.GONE);
        }

        if(camera_ll!=null){
            camera_ll.setVisibility(isShowCamera? View.VISIBLE:View.GONE);
            iv_camera.setVisibility(isShowCamera? View.VISIBLE:View.GONE);
        }

    }

    /**
     * Only students and teachers see the mirror row. Its label comes from the "tk_video_mirror"
     * preference matched against TKVideoMirrorMode names; an empty or unknown value shows the same
     * front-camera-only text as Auto.
     */
    private void setMirrorUi(){
        if(!TKUserUtil.mySelf_isStudent() && !TKUserUtil.mySelf_isTeacher()){
            llVideoMirror.setVisibility(View.GONE);
            viewVideoMirrorLine.setVisibility(View.GONE);
        }else{
            String tkMirror = SharePreferenceUtil.getString(mContext,"tk_video_mirror","");
            String video_mirror;
            if(tkMirror.equals(TKVideoMirrorMode.TKVideoMirrorModeAuto.name())){
                video_mirror = mContext.getString(R.string.tk_only_front_facing_camera);
            }else if(tkMirror.equals(TKVideoMirrorMode.TKVideoMirrorModeEnable.name())){
                video_mirror = mContext.getString(R.string.tk_on);
            }else if(tkMirror.equals(TKVideoMirrorMode.TKVideoMirrorModeDisabled.name())){
                video_mirror = mContext.getString(R.string.tk_off);
            }else{
                video_mirror = mContext.getString(R.string.tk_only_front_facing_camera);
            }
            tvVideoMirror.setText(video_mirror);
            llVideoMirror.setVisibility(View.VISIBLE);
            viewVideoMirrorLine.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the window if needed, then positions and shows it. view is stored as mView for the
     * follow-up popups opened from onClick, and root supplies the width for the arrow's right
     * margin.
     */
    public void showPopupWindow(Context context, View view, View anchorView, View root, boolean isTrace) {
        mContext = context;
        mView = view;
        if (settingPop == null) {
            initWindow();
        }

        int anchorMeasuredWidth = anchorView.getMeasuredWidth();
        // Measures the content with unspecified size specs before the window is shown.
        contentView.measure(0, 0);
        // Both alignment rules are removed first because arr is reused between shows and must
        // carry exactly one of them.
        arr.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        arr.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        int lessPaddingWidth = 20;
        // With more than half the popup width free to the anchor's right, the arrow is centered;
        // otherwise it is right-aligned. Example: root 1000, anchor right 950, anchor width 40,
        // arr.width 20 gives a right margin of 1000-950+20-10+20 = 80.
        if (((View) anchorView.getParent()).getWidth() - anchorView.getRight() > settingPop.getWidth() / 2) {
            arr.addRule(RelativeLayout.CENTER_HORIZONTAL);
        } else {
            arr.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            arr.setMargins(0, 0, root.getMeasuredWidth() - anchorView.getRight() + (anchorMeasuredWidth / 2) - arr.width / 2 + lessPaddingWidth, 0);
        }

        int yOff = ScreenScale.getScaleValueByHeight(context, 10);

        if (settingPop != null) {
            // The x offset centers the popup on the anchor: width 390 and anchor 40 give -195+20 =
            // -175.
            settingPop.showAsDropDown(anchorView, -settingPop.getWidth() / 2 + anchorMeasuredWidth / 2, yOff);
        }

        // The listener is replaced on every show and only forwards dismissal to onDisMissListener.
        settingPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (onDisMissListener != null) {
                    onDisMissListener.onDisMiss();
                }
            }
        });
        // Refreshes the front/back highlight from the activity's flag, then copies the title bar's
        // eye-protection state into eyemode_iv; that triggers its listener, which writes the same
        // value back.
        setCameraUI(((TKBaseActivity) mContext).isFrontCamera);
        if(((BaseClassRoomActivity)context).titleBarView.eye_protection!=null){
            eyemode_iv.setChecked(((BaseClassRoomActivity)context).titleBarView.eye_protection.isChecked());
        }
    }

    public boolean isShowing() {
        return settingPop != null && settingPop.isShowing();
    }

    @Override
    public void onClick(View v) {
        // Matches the clicked view by id; each branch handles one row or switch.
        if (v.getId() == R.id.notification_iv) {
            // Flips the member-notification switch and saves it right away.
            isOpenMemberNotification = !isOpenMemberNotification;
            int comma = isOpenMemberNotification ? R.drawable.tk_allaction_switch_open_icon
                    : R.drawable.tk_allaction_switch_close_icon;
            notification_iv.setImageResource(comma);
            SharePreferenceUtil.putBoolean(mContext, "isOpenMemberNotification", isOpenMemberNotification);
        } else if (v.getId() == R.id.setting_fanyi_ll) {
            // Follow-up popups receive mView and the activity before this window is closed;
            // closing clears settingPop, so the next show rebuilds.
            TranslationLanguagePopupWindow.getInstance().setViewAndActivity(mView, (Activity) mContext);
            TranslationLanguagePopupWindow.getInstance().showPopupWindow();
            dissmis();
        } else if (v.getId() == R.id.setting_wifi_ll) {
            NetworkStatusPopupWindow.getInstance().setViewAndActivity(mView, (Activity) mContext);
            NetworkStatusPopupWindow.getInstance().showPopupWindow();
            dissmis();
        } else if (v.getId() == R.id.setting_location_ll) {
            LocationMessagePopupWindow.getInstance().setViewAndActivity(mView, (Activity) mContext);
            LocationMessagePopupWindow.getInstance().showPopupWindow();
            dissmis();
        } else if (v.getId() == R.id.disable_camera_iv) {
            // Flips the camera-disable flag, tells TKRoomManager, and saves it under
            // "tk_disablevideo" with commit, which writes synchronously.
            disableCamera = !disableCamera;
            int comma = disableCamera ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon;
            disable_camera_iv.setImageResource(comma);
            TKRoomManager.getInstance().disableVideoDevice(disableCamera);

            SharedPreferences.Editor editor = mContext.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit();
            editor.putBoolean("tk_disablevideo", disableCamera);
            editor.commit();

            // Republishes only on re-enable, during class or when released before class, for a
            // non-spectator already publishing: state 1 becomes 3, 4 becomes 2, any other value is
            // sent unchanged.
            if((RoomSession.isClassBegin || RoomControler.isReleasedBeforeClass())
                    && TKUserUtil.mySelf().getPublishState() > 0 && !TKUserUtil.mySelf_isSpectator()) {
                int publishState = TKUserUtil.mySelf().getPublishState();
                if (!disableCamera) {
                    DoubleShotUtils.getInstance().pushNewStateMain(TKUserUtil.mySelf(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                            (publishState == 1) ? 3 : ((publishState == 4) ? 2 : publishState));
                }
            }

            // Before class begins, or in room type 4 with layout 13, the listener gets the new
            // disable-camera value through openMyVideo.
            if (!RoomSession.isClassBegin || (RoomInfo.getInstance().getRoomType() == 4 && RoomInfo.getInstance().getRoomlayout() == 13)) {
                if (onDisMissListener != null) {
                    onDisMissListener.openMyVideo(disableCamera);
                }
            }
        } else if (v.getId() == R.id.disable_audio_iv) {
            // Flips the audio-disable flag and tells TKRoomManager.
            disableAudio = !disableAudio;
            int comma = disableAudio ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon;
            disable_audio_iv.setImageResource(comma);
            TKRoomManager.getInstance().disableAudioDevice(disableAudio);
            SharedPreferences.Editor editor = mContext.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE).edit();
            editor.putBoolean("tk_disablevideo", disableCamera);
            editor.commit();
            // With a positive publish state the remapped state is sent to all. Disabling maps 3 to
            // 2 and 1 to 4; enabling maps 2 to 3 and 4 to 1; other states pass through. Example:
            // state 3 with audio now disabled sends 2.
            if (TKUserUtil.mySelf().getPublishState() > 0) {


                int publishState = TKUserUtil.mySelf().getPublishState();
                DoubleShotUtils.getInstance().pushNewStateMain(TKUserUtil.mySelf(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                        (disableAudio ? (publishState == 3 ? 2 : (publishState == 1 ? 4 : publishState))
                                : (publishState == 2 ? 3 : (publishState == 4 ? 1 : publishState))));
            }
        } else if (v.getId() == R.id.privacy_protocol_ll) {
            // Opens WebViewActivity with type "3" for the privacy row; this popup stays open.
            Intent intent = new Intent(mContext, WebViewActivity.class);
            intent.putExtra("type", "3");
            mContext.startActivity(intent);
        } else if (v.getId() == R.id.tk_video_mirror_ll) {
            VideoMirrorPopupWindow.getInstance().setViewAndActivity(mView, (Activity) mContext);
            VideoMirrorPopupWindow.getInstance().showPopupWindow();
            dissmis();
        } else if(v.getId() == R.id.camera_back){
            // The back button flips only when the front camera is active, by clicking the title
            // bar's flip control, then re-reads the activity flag to set the highlight.
            if(((TKBaseActivity) mContext).isFrontCamera){
                ((BaseClassRoomActivity)mContext).titleBarView.flipCamera.performClick();
                setCameraUI(((TKBaseActivity) mContext).isFrontCamera);
            }

        }else if(v.getId() == R.id.camera_front){
            // Mirror of the back-camera branch: flips only when the back camera is active.
            if(!((TKBaseActivity) mContext).isFrontCamera){
                ((BaseClassRoomActivity)mContext).titleBarView.flipCamera.performClick();
                setCameraUI(((TKBaseActivity) mContext).isFrontCamera);
            }
        }
    }

    /**
     * Re-reads the user's video-disable flag into the switch when that row is shown, then
     * refreshes the camera highlight; mContext must already be set by a show.
     */
    public void onUpdateUi() {
        if (disable_camera_iv != null && disable_camera_iv.getVisibility() == View.VISIBLE) {
            disableCamera = TKUserUtil.mySelf().isDisableVideo();
            disable_camera_iv.setImageResource(disableCamera ? R.drawable.tk_allaction_switch_open_icon : R.drawable.tk_allaction_switch_close_icon);
        }
        setCameraUI(((TKBaseActivity) mContext).isFrontCamera);
    }

    // 隐藏隐私协议
    public void hiddenPrivacy() {
        if (privacy_protocol_ll != null && iv_setting_privacy != null) {
            privacy_protocol_ll.setVisibility(View.GONE);
            iv_setting_privacy.setVisibility(View.GONE);
        }
    }

    public interface OnDisMissListener {

        void onDisMiss();

        /**
         * Called from onClick with the new disable-camera value, so true means the camera was just
         * disabled.
         */
        void openMyVideo(boolean open);
    }

    /**
     * Highlights the button of the active camera and clears the other.
     */
    public void setCameraUI(boolean isFront){
        if(isFront){
            camera_front.setBackgroundResource(R.drawable.shape_camera_select_bg);
            camera_back.setBackgroundResource(R.drawable.shape_camera_unselect_bg);
        }else{
            camera_back.setBackgroundResource(R.drawable.shape_camera_select_bg);
            camera_front.setBackgroundResource(R.drawable.shape_camera_unselect_bg);
        }
    }

    /**
     * Stores the flag for later rebuilds and applies it now if the camera row exists.
     */
    public void setCamaraVisiable(boolean isShow){
        isShowCamera = isShow;
        if(camera_ll != null){
            camera_ll.setVisibility(isShow? View.VISIBLE:View.GONE);
            iv_camera.setVisibility(isShow? View.VISIBLE:View.GONE);
        }
    }
    /**
     * Applies isShow directly, without the non-teacher condition that updateUiWithRole adds; the
     * stored flag is combined with that condition on the next update.
     */
    public void setEyePromotionVisiable(boolean isShow){
        isShowEyepro = isShow;
        if(eye_promotion_ll != null){
            eye_promotion_ll.setVisibility(isShow? View.VISIBLE:View.GONE);
            iv_eyepromotion.setVisibility(isShow? View.VISIBLE:View.GONE);
        }
    }


    /**
     * Closes the window if shown and drops it; the view fields still point at the old views until
     * showPopupWindow rebuilds them.
     */
    public void dissmis() {
        if (settingPop != null && settingPop.isShowing()) {
            settingPop.dismiss();
        }
        settingPop = null;
    }
}
