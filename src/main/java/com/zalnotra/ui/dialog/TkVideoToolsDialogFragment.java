/*
 * Shows a pop-up menu of up to twelve actions for one participant's video tile, and carries out
 * the action that is tapped. The caller builds the arguments with setBundle. resolveBundle turns
 * them into the target RoomUser, the tile's full id, its layout, position and size, and, for an id
 * with a camera suffix, which camera the tile shows. initData depends on those fields: it resets
 * controlVisibility, lets onViewShow apply the room, role and layout rules, pushes the result onto
 * the control views and styles each visible one from the user's properties, then places the arrow
 * from the number of visible rows. onClick dispatches on the tapped control to handlers that
 * change user properties, publish room messages or call the OnVideoClickCallbackListener, then
 * dismisses the menu unless a handler kept it open.
 */
package com.zalnotra.ui.dialog;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardManager;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.tools.VersionJudgeUtil;
import com.zalnotra.R;
import com.zalnotra.entity.Trophy;
import com.zalnotra.interfaces.OnVideoClickCallbackListener;
import com.zalnotra.message.SendingSignalling;
import com.zalnotra.plusfunction.TkStatisticsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Overrides the BaseFragmentDialog hooks for layout, view lookup, argument parsing and data
 * binding, and uses the showX, showY, gravity and mContext fields it inherits from that base
 * class.
 */
public class TkVideoToolsDialogFragment extends BaseFragmentDialog {
    /**
     * Distance in pixels from the tile's bottom edge to the bottom of the screen, set in
     * resolveBundle as screen height minus showY minus videoHeight. For example 1920 - 1200 - 300
     * = 420.
     */
    private int videoBottom;
    private int videoHeight;
    private RoomUser roomUser;
    private VideoState videoState;
    /**
     * Holds one visibility value per entry of controls, with matching indices. By default only
     * audio (1) and video (2) are visible. initData replaces it before each run of onViewShow,
     * because onViewShow changes entries in place.
     */
    private int[] controlVisibility = new int[]{View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
            View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE};
    /**
     * After resolveBundle, at most one of these two camera ids is non-empty, and it names the
     * camera this tile shows. Both are empty when the tile id has no ":" suffix or no user was
     * found.
     */
    private String tk_maincamera;
    private String tk_vicecamera;
    /**
     * Full tile id as passed to setBundle, possibly in the form "peer:camera". The room user is
     * looked up by the part before ":" only.
     */
    private String videoPeerid;
    private OnVideoClickCallbackListener onCallbackListener;
    /**
     * Argument keys shared by setBundle (writer) and resolveBundle (reader). Both sides must use
     * the same key for each value.
     */
    public static final String KEY_USERVIDEO = "key_user_video";
    public static final String KEY_USERVIDEOPEERID = "key_user_video_peerid";
    public static final String KEY_LAYOUT = "key_layout";
    public static final String KEY_X = "key_x";
    public static final String KEY_Y = "key_Y";
    public static final String KEY_VIDEOHEIGHT = "key_video_height";
    public static final String KEY_GRAVITY = "key_gravity";
    public static final String KEY_ROOMUSER = "key_room_user";
    public static final String KEY_SOLEONLYID = "key_sole_only_id";

    /**
     * Four arrow views in the order up, down, right, left. initData repositions only the first one
     * that is visible.
     */
    private View[] arrs;
    /**
     * Twelve menu rows. Their order must match controlVisibility and the branches in onClick,
     * which identify the tapped row by comparing its view id with controls[i].
     */
    private View[] controls;
    /**
     * "only" is the value for no single-screen peer. Any other value is the peer id shown alone on
     * the main screen.
     */
    private String soleOnlyId = "only";
    /**
     * Layout code read from KEY_LAYOUT, default 0. Values 2 and 3 change which switch and reset
     * rows appear.
     */
    private int mLayoutState;

    @Override
    protected int getLayoutResId() {
        return R.layout.tk_dialog_video_tools;
    }

    @Override
    protected void initView(View view) {
        // The index order set here is the contract with controlVisibility and onClick. Reordering
        // these lookups without updating both of them would show the wrong rows and run the wrong
        // actions.
        arrs = new View[4];
        controls = new View[12];
        arrs[0] = view.findViewById(R.id.up_arr);
        arrs[1] = view.findViewById(R.id.down_arr);
        arrs[2] = view.findViewById(R.id.right_arr);
        arrs[3] = view.findViewById(R.id.left_arr);
        controls[0] = view.findViewById(R.id.lin_candraw);
        controls[1] = view.findViewById(R.id.lin_audio);
        controls[2] = view.findViewById(R.id.lin_video_control);
        controls[3] = view.findViewById(R.id.lin_up_sd);
        controls[4] = view.findViewById(R.id.lin_gift);
        controls[5] = view.findViewById(R.id.lin_gift_del);
        controls[6] = view.findViewById(R.id.lin_single_fuwe);
        controls[7] = view.findViewById(R.id.lin_change);
        controls[8] = view.findViewById(R.id.lin_share);
        controls[9] = view.findViewById(R.id.lin_page_flip);
        controls[10] = view.findViewById(R.id.lin_all_fuwe);
        controls[11] = view.findViewById(R.id.lin_video_zoonm);
        // Every row sends its clicks to this dialog's onClick.
        for (View view1 : controls) {
            view1.setOnClickListener(this);
        }
    }

    /**
     * Fills controlVisibility in stages, where later stages overwrite earlier ones: zoom, then the
     * role-specific rules, the switch rule for layout 2, the totalauthority override, the
     * split-screen restriction for non-teacher viewers, and the group-discussion override. It then
     * applies the result to the views and restyles them. Changing the order of the stages changes
     * which rule wins.
     */
    private void onViewShow(RoomUser roomUser) {
        // Zoom is offered only in split screen, and only to viewers who are not the teacher. Every
        // other state hides it.
        if (VideoState.SplitScreen == videoState) {// 分屏
            if (TKUserUtil.mySelf_isTeacher()) {// 老师
                controlVisibility[11] = View.GONE;// 视频缩放
            } else {// 非老师
                controlVisibility[11] = View.VISIBLE;// 视频缩放
            }
        } else {
            controlVisibility[11] = View.GONE;// 视频缩放
        }

        // onOneStudent is never called for a role 0 target. Drawing, down-stage and gift rows keep
        // their default GONE unless a later stage sets them.
        if (roomUser.getRole() == 0) {
            // For a role 0 target, switch appears in layout 2 only when the room type is 0.
            if (mLayoutState == 2 && RoomInfo.getInstance().getRoomType() == 0) {
                controlVisibility[7] = View.VISIBLE;
            }
            // Reset rows are considered only outside layouts 2 and 3. Single reset also needs a
            // non-default video state, and global reset needs the class to have begun.
            if (mLayoutState != 2 &&
                    mLayoutState != 3) {
                if (videoState != VideoState.defult) {
                    controlVisibility[6] = View.VISIBLE;
                }
                if (RoomSession.isClassBegin) {
                    controlVisibility[10] = View.VISIBLE;//全局复位
                }
            }
        } else if (roomUser.getRole() == 2) {
            // An empty vice camera means the tile shows the main camera or a single stream. A
            // vice-camera tile gets only its audio row hidden, with no onOneStudent rules.
            if (TextUtils.isEmpty(tk_vicecamera)) {// 没有辅视频
                // Both branches apply onOneStudent and the single-reset rule. The first also adds
                // switch in layout 2; the second hides both gift rows in split screen.
                if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {
                    onOneStudent(roomUser);
                    if (mLayoutState == 2) {
                        controlVisibility[7] = View.VISIBLE;
                    }
                    if (TKUserUtil.mySelf_isTeacher() && videoState != VideoState.defult) {
                        controlVisibility[6] = View.VISIBLE;
                    }
                } else {
                    onOneStudent(roomUser);
                    if (TKUserUtil.mySelf_isTeacher() && videoState != VideoState.defult) {
                        controlVisibility[6] = View.VISIBLE;
                    }
                    if (VideoState.SplitScreen == videoState) {
                        controlVisibility[4] = View.GONE;
                        controlVisibility[5] = View.GONE;
                    }
                }
            } else {
                controlVisibility[1] = View.GONE;
            }
        } else if (roomUser.getRole() == 1) {
            // For a role 1 target, the role != 1 checks inside onOneStudent keep the drawing,
            // gift, switch, share and page-flip rows off.
            onOneStudent(roomUser);
            if (TKUserUtil.mySelf_isTeacher() && videoState != VideoState.defult) {
                controlVisibility[6] = View.VISIBLE;
            }
        }
        // 老师在布局 2 下显示切换按钮
        if ((RoomInfo.getInstance().getRoomType() == 3
                || RoomInfo.getInstance().getRoomType() == 4
                || RoomInfo.getInstance().getRoomType() == 0 && RoomControler.isShowAssistantAV())
                && TKUserUtil.mySelf_isTeacher() && mLayoutState == 2) {
            // With no single-screen peer, switch is added for any target that is not role 0.
            // Otherwise it is added for anyone but the main-screen peer. Example: soleOnlyId "p7"
            // on p7's own tile adds nothing here, though earlier stages may already have set
            // switch.
            if (soleOnlyId.equals("only")) {// 非单屏
                if (roomUser.getRole() != 0) {
                    controlVisibility[7] = View.VISIBLE;
                }
            } else {// 单屏
                if (!roomUser.getPeerId().equals(soleOnlyId)) {//非主屏此人视频
                    controlVisibility[7] = View.VISIBLE;
                }
            }

        }

        // A role 2 target with totalauthority set, in a room type other than 0, loses every row
        // except audio, video and the two gift rows. The gift rows are shown only when gifts are
        // not hidden and the tile is not the viewer's own.
        if (roomUser.getRole() == 2
                && RoomInfo.getInstance().getRoomType() != 0) {
            if (roomUser.getProperties().containsKey("totalauthority")
                    && Tools.isTure(roomUser.getProperties().get("totalauthority"))) {
                controlVisibility[0] = View.GONE;//涂鸦
                controlVisibility[3] = View.GONE;//下台
                if (!RoomControler.isHideGif() && !TKUserUtil.isMyself(roomUser.getPeerId())) {
                    controlVisibility[4] = View.VISIBLE;//奖励
                    controlVisibility[5] = View.VISIBLE;//删除奖杯
                }
                controlVisibility[6] = View.GONE;//复位
                controlVisibility[7] = View.GONE;//切换
                controlVisibility[8] = View.GONE;//桌面共享
                controlVisibility[9] = View.GONE;//翻页
                controlVisibility[10] = View.GONE;//全局复位
                controlVisibility[11] = View.GONE;//视频缩放
            }
        }

        // A student, patrol/parent or auditor viewer in split screen, looking at someone else's
        // tile, has rows 0 to 10 cleared. Zoom (11) keeps the value set at the top, so it can be
        // the only row left.
        if ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isPatrolAndParent() || TKUserUtil.mySelf_isAuditors()) && VideoState.SplitScreen == videoState) {//分屏
            if (!TKUserUtil.mySelf().getPeerId().equals(roomUser.getPeerId())) {
                controlVisibility[0] = View.GONE;
                controlVisibility[1] = View.GONE;
                controlVisibility[2] = View.GONE;
                controlVisibility[3] = View.GONE;
                controlVisibility[4] = View.GONE;
                controlVisibility[5] = View.GONE;
                controlVisibility[6] = View.GONE;
                controlVisibility[7] = View.GONE;
                controlVisibility[8] = View.GONE;
                controlVisibility[9] = View.GONE;
                controlVisibility[10] = View.GONE;
            }
        }

        // During a group discussion, a student's own tile offers only audio and video, each one
        // only if the room allows closing it. All other rows are hidden, zoom included.
        if (TKUserUtil.mySelf_isStudent() && TKUserUtil.mySelf().getPeerId().equals(roomUser.getPeerId()) &&
                StartGroupingDataUtil.isDiscussioning) {
            controlVisibility[0] = View.GONE;
            if (RoomControler.isAlowdCloseAudio()) {
                controlVisibility[1] = View.VISIBLE;
            }
            if (RoomControler.isAlowdCloseVideo()) {
                controlVisibility[2] = View.VISIBLE;
            }
            controlVisibility[3] = View.GONE;
            controlVisibility[4] = View.GONE;
            controlVisibility[5] = View.GONE;
            controlVisibility[6] = View.GONE;
            controlVisibility[7] = View.GONE;
            controlVisibility[8] = View.GONE;
            controlVisibility[9] = View.GONE;
            controlVisibility[10] = View.GONE;
            controlVisibility[11] = View.GONE;
        }


        // controls and controlVisibility must both have twelve entries. A shorter array here would
        // throw.
        for (int i = 0; i < controls.length; i++) {
            controls[i].setVisibility(controlVisibility[i]);
        }


        // Each styling method returns early when its row is GONE. They therefore have to run after
        // the visibilities have been applied.
        onCandrawUI();
        onAudiooControlUI();
        onVideoControlUI();
        onDownUpUI();
        onGiftDelUI();
        onPageFlipUI();
        onDesktopShareUI();

        // When the menu is anchored at top-right, the right arrow (index 2) replaces the left one
        // (index 3).
        if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
            arrs[3].setVisibility(View.GONE);
            arrs[2].setVisibility(View.VISIBLE);
        }
    }

    private void onOneStudent(RoomUser roomUser) {
        // Sets the base rows for a role 1 or role 2 target. Drawing needs a viewer who is not a
        // student and a target that is not role 1. Audio starts visible, but for a student viewer
        // both audio and video follow the room's allow-close settings.
        controlVisibility[0] = !TKUserUtil.mySelf_isStudent() && roomUser.getRole() != 1 ? View.VISIBLE : View.GONE; //涂鸦
        controlVisibility[1] = View.VISIBLE;//麦克风
        if (TKUserUtil.mySelf_isStudent()) {
            controlVisibility[1] = RoomControler.isAlowdCloseAudio() ? View.VISIBLE : View.GONE;
            controlVisibility[2] = RoomControler.isAlowdCloseVideo() ? View.VISIBLE : View.GONE;
        }
        // Down-stage needs a teacher viewer. It is refused for a student target in room type 0,
        // and for an assistant target when assistant audio/video is not shown.
        boolean isShowDown = TKUserUtil.mySelf_isTeacher()
                && !(RoomInfo.getInstance().getRoomType() == 0 && TKUserUtil.isStudent(roomUser))
                && !(TKUserUtil.isAssistant(roomUser) && !RoomControler.isShowAssistantAV());
        controlVisibility[3] = isShowDown ? View.VISIBLE : View.GONE;//下台
        // The gift row needs a target that is not role 1 and is not the viewer.
        if (roomUser.getRole() != 1 && !roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
            controlVisibility[4] = View.VISIBLE;//奖励
        }
        // Delete-trophy needs a role 2 target seen by a teacher, a numeric version string above 1,
        // and a class in progress. For example a version of "3" passes and "1" does not.
        if (roomUser.getRole() == 2
                && TKUserUtil.mySelf_isTeacher()
                && !TextUtils.isEmpty(roomUser.getTkVersion()) && Integer.parseInt(roomUser.getTkVersion()) > 1
                && RoomSession.isClassBegin
        ) {
            controlVisibility[5] = View.VISIBLE;//删除奖杯
        }
        if (roomUser.getRole() != 1 && mLayoutState == 2 && RoomInfo.getInstance().getRoomType() == 0) {
            controlVisibility[7] = View.VISIBLE;//切换
        }
        // Desktop share needs a teacher viewer, a class in progress, the room's share setting, a
        // role 2 target with a known device type, and either a desktop client or browser type or a
        // version that VersionJudgeUtil treats as new against "11".
        if (TKUserUtil.mySelf_isTeacher() && RoomSession.isClassBegin
                && RoomControler.isSetStudentShareScreen()
                && roomUser.getRole() != 1
                && roomUser.getRole() != 0
                && !roomUser.getDeviceType().equals("DeviceUnknown")
                && (roomUser.getDeviceType().equals("WindowClient")
                || roomUser.getDeviceType().equals("WindowPC")
                || roomUser.getDeviceType().equals("MacClient")
                || roomUser.getDeviceType().equals("MacPC")
                || VersionJudgeUtil.isNewVersion(roomUser, "11"))) {
            controlVisibility[8] = View.VISIBLE;//桌面共享
        }
        // Page flip is offered for a target that is not role 1, to a viewer who is not a student,
        // in room type 0.
        if (roomUser.getRole() != 1
                && !TKUserUtil.mySelf_isStudent() && RoomInfo.getInstance().getRoomType() == 0) {
            controlVisibility[9] = View.VISIBLE;//翻页
        }
        // The hide-gift setting is applied last in this method, so it overrides both gift rows set
        // above.
        if (RoomControler.isHideGif()) {
            controlVisibility[4] = View.GONE;//奖励
            controlVisibility[5] = View.GONE;//删除奖杯
        }


    }

    @Override
    protected void resolveBundle(Bundle bundle) {
        // The layout falls back to 0 when the key is missing.
        mLayoutState = bundle.getInt(KEY_LAYOUT, 0);
        // KEY_ROOMUSER holds only the peer part of the tile id. If that peer is not in the room,
        // roomUser is null and initData leaves the views untouched.
        roomUser = TKRoomManager.getInstance().getUser(bundle.getString(KEY_ROOMUSER));
        videoState = (VideoState) bundle.getParcelable(KEY_USERVIDEO);
        if (videoState == null) {
            videoState = VideoState.defult;
        }
        videoPeerid = bundle.getString(KEY_USERVIDEOPEERID);
        // For a "peer:camera" id, the camera ids are read from the user's properties and one of
        // them is cleared. Example: with "u1:camA" and tk_maincamera "camA", the main camera stays
        // "camA" and vice becomes "". With "u1:camB", main becomes "" and vice keeps its stored
        // value.
        if (videoPeerid.contains(":") && roomUser != null) {
            tk_maincamera = (String) roomUser.getProperties().get("tk_maincamera");
            tk_vicecamera = (String) roomUser.getProperties().get("tk_vicecamera");
            if (videoPeerid.contains(tk_maincamera)) {
                tk_vicecamera = "";
            } else {
                tk_maincamera = "";
            }
        } else {
            tk_maincamera = "";
            tk_vicecamera = "";
        }
        videoHeight = bundle.getInt(KEY_VIDEOHEIGHT, 0);
        showX = bundle.getInt(KEY_X, 0);
        showY = bundle.getInt(KEY_Y, 0);
        gravity = bundle.getInt(KEY_GRAVITY, 0);
        // Uses the showY inherited from the base class, so it must come after showY is read from
        // the bundle.
        videoBottom = ScreenScale.getScreenHeight(mContext) - showY - videoHeight;
        // A missing value falls back to "only", meaning no single-screen peer.
        soleOnlyId = bundle.getString(KEY_SOLEONLYID, "only");
    }

    @Override
    protected void initData() {
        // A fresh default array is made on every call so that rows shown for a previous user or
        // state do not carry over.
        controlVisibility = new int[]{View.GONE, View.VISIBLE, View.VISIBLE, View.GONE, View.GONE,
                View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE, View.GONE};

        // When roomUser is null, no visibilities are applied and the arrow keeps its layout
        // position.
        if (roomUser != null) {

            onViewShow(roomUser);

            //控制上下箭头
            int g = 0;
            for (int i : controlVisibility) {
                if (i != View.GONE) {
                    g++;
                }
            }
            // Estimated menu height is 14dp plus 34dp per visible row. Example: 3 rows give 14 +
            // 102 = 116dp, converted to pixels.
            int viewheight = KeyBoardUtil.dp2px(mContext, 14 + g * 34);

            // Only the first visible arrow is adjusted; the loop stops after it.
            for (View arr : arrs) {
                if (arr.getVisibility() == View.VISIBLE) {
                    int marginTop;
                    RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) arr.getLayoutParams();
                    // The centering rule is removed first so that topMargin takes effect. It is
                    // added back only when the video is at least as tall as the menu.
                    lp.removeRule(RelativeLayout.CENTER_VERTICAL);
                    // When the menu would run past the bottom of the screen, the arrow is shifted
                    // by the overflow. Example: viewheight 400, videoBottom 100, 14dp = 42px,
                    // videoHeight 300 gives 400 - 100 - 42 - 150 = 108.
                    if (showY + viewheight > ScreenScale.getScreenHeight(mContext)) {
                        marginTop = (viewheight - videoBottom - KeyBoardUtil.dp2px(mContext, 14)) - videoHeight / 2;
                        lp.topMargin = marginTop;
                    } else {
                        // A video shorter than the menu puts the arrow at half the video's height.
                        // Otherwise the arrow is centered vertically.
                        if (videoHeight < viewheight) {
                            lp.topMargin = videoHeight / 2;
                        } else {
                            lp.addRule(RelativeLayout.CENTER_VERTICAL);
                        }
                    }
                    arr.setLayoutParams(lp);
                    break;
                }
            }


        }
    }

    /**
     * Packs the arguments for resolveBundle. videoPeerId must be non-null. KEY_ROOMUSER gets the
     * text before ":", so "u1:camA" is stored as "u1", while the full id goes under
     * KEY_USERVIDEOPEERID.
     */
    public Bundle setBundle(VideoState videoState, int layout, int x, int y,
                            int videoHeight, int gravity, String videoPeerId
            , String soleOnlyId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USERVIDEO, videoState);
        bundle.putInt(KEY_LAYOUT, layout);
        bundle.putInt(KEY_X, x);
        bundle.putInt(KEY_Y, y);
        bundle.putInt(KEY_VIDEOHEIGHT, videoHeight);
        bundle.putInt(KEY_GRAVITY, gravity);
        bundle.putString(KEY_ROOMUSER, videoPeerId.contains(":") ? videoPeerId.substring(0, videoPeerId.indexOf(":")) : videoPeerId);
        bundle.putString(KEY_USERVIDEOPEERID, videoPeerId);
        bundle.putString(KEY_SOLEONLYID, soleOnlyId);
        return bundle;
    }

    /**
     * Used by the audio, single-reset, global-reset, switch, zoom and gift paths. It has to be set
     * before the menu can be tapped.
     */
    public void setOnCallbackListener(OnVideoClickCallbackListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (roomUser == null) {
            dismiss();
            return;
        }

        if (v.getId() == controls[0].getId()) {// 画笔
            onCandraw();
        } else if (v.getId() == controls[1].getId()) {// 麦克风
            // With no audio device, the user sees a toast and the menu stays open.
            if (roomUser != null && !roomUser.isHasAudio()) {
                TKToast.customToastOnce(getActivity(),
                        getContext().getString(R.string.tk_device_have_no_permissions));
                return;
            }
            // The error code is the whole property value, or, when the value contains "&", the
            // text after its last "_". Example: "a&b_12" gives "12". Any non-empty code shows the
            // device-problem toast and stops.
            String errorcode = "";
            if (roomUser != null && roomUser.getProperties().containsKey("audioError")) {
                if (roomUser.getProperties().get("audioError") != null) {
                    String str = (String) roomUser.getProperties().get("audioError");
                    if (StringUtils.isNotEmpty(str)) {
                        if (str.contains("&")) {
                            errorcode = str.split("_")[str.split("_").length - 1];
                        } else {
                            errorcode = str;
                        }
                    }
                    if (StringUtils.isNotEmpty(errorcode)) {
                        TKToast.showDeviceProblemToastAudio(getActivity(), errorcode);
                        return;
                    }
                }
            }
            // The listener is told about the audio tap only after the state has been changed.
            onAudioControl();
            onCallbackListener.onAudioClick();
        } else if (v.getId() == controls[2].getId()) {// 摄像头
            // Applies the same device and error-code checks as audio to the camera.
            if (roomUser != null && !roomUser.isHasVideo()) {
                TKToast.customToastOnce(getActivity(), getContext().getString(R.string.tk_device_have_no_permissions));
                return;
            }
            String errorcode = "";
            if (roomUser != null && roomUser.getProperties().containsKey("videoError")) {
                if (roomUser.getProperties().get("videoError") != null) {
                    String str = (String) roomUser.getProperties().get("videoError");
                    if (StringUtils.isNotEmpty(str)) {
                        if (str.contains("&")) {
                            errorcode = str.split("_")[str.split("_").length - 1];

                        } else {
                            errorcode = str;
                        }
                    }
                    if (StringUtils.isNotEmpty(errorcode)) {
                        TKToast.showDeviceProblemToastAudio(getActivity(), errorcode);
                        return;
                    }
                }
            }
            // onVideoControl returns true only in an audio-only room, which keeps the menu open.
            if (onVideoControl()) return;
        } else if (v.getId() == controls[3].getId()) {// 上下台
            onDownUp();
        } else if (v.getId() == controls[4].getId()) {// 奖杯
            onSendGift();
        } else if (v.getId() == controls[5].getId()) {// 删除奖励
            // Removing an award goes through RoomOperation with a map that holds only this user.
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_reduce_awardcup", "减少奖杯");
            AliYunBuryingPoint.BuryingPointEvent("android_tool_030");
            HashMap<String, RoomUser> map = new HashMap<>();
            map.put(roomUser.getPeerId(), roomUser);
            RoomOperation.getInstance().delGift(map, null, getActivity());
        } else if (v.getId() == controls[6].getId()) {// 单个复位
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_videoreset", "单个视频复位");
            // 分屏时发送复位信令
            if (VideoState.SplitScreen == videoState) {
                SendingSignalling.getInstance().sendDoubleClickVideoRecovery(roomUser.getPeerId());
            }
            onCallbackListener.onSingleResetClick();
        } else if (v.getId() == controls[7].getId()) {// 切换
            // In room type 0 without assistant audio/video, the listener swaps tiles using the
            // full tile id. Otherwise the exchange is broadcast to the room.
            if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {
                onCallbackListener.onVideoChange(videoPeerid);
            } else {
                onChangeVideoLoca();
            }
        } else if (v.getId() == controls[8].getId()) {//桌面共享
            // onDesktopShare and onPageFlip return true after a toast for a target that is too old
            // or unsupported, which keeps the menu open.
            if (onDesktopShare()) return;
        } else if (v.getId() == controls[9].getId()) {// 翻页
            if (onPageFlip()) return;
        } else if (v.getId() == controls[10].getId()) {// 全局复位
            onCallbackListener.onAllResetClick();
        } else if (v.getId() == controls[11].getId()) {// 视频缩放
            onCallbackListener.onVideoZoomChange(videoPeerid);
        }

        // Reached by every path that did not return early.
        dismiss();// 点击之后视频菜单栏消失

    }

    /**
     * 点击麦克风
     */
    private void onAudioControl() {
        // Toggles the target's microphone. When the publish state is 0, 2 or 4 the action turns
        // audio on, and raisehand is cleared first. The new state follows this map: 0 or 4 becomes
        // 1, 2 becomes 3, 3 becomes 2, and any other state becomes 4.
        AliYunBuryingPoint.BuryingPointEvent("android_tool_027");
        if (roomUser == null) {
            return;
        }
        if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 2 || roomUser.getPublishState() == 4) {// 再次点击为开
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                    "raisehand", false);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_mic_authorizatio", "打开麦克风");
        } else {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_mic_authorizatio", "关闭麦克风");
        }

        // A camera-suffixed tile on the main camera reads that camera's own
        // "publishstate:<camera>" property, not the user's overall state.
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {
                int publishState = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
                if (publishState == 0 || publishState == 2 || publishState == 4) {// 再次点击为开
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), publishState == 0 || publishState == 4 ? 1 : 3);
                } else {// 关
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), publishState == 3 ? 2 : 4);
                }
            } else if (!TextUtils.isEmpty(tk_vicecamera)) {
            } else {

            }

        } else {
            // A plain tile uses the user's overall publish state with the same map. For example,
            // state 2 pushes 3.
            int publishState = roomUser.getPublishState();
            if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 2 || roomUser.getPublishState() == 4) {// 再次点击为开
                DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), publishState == 0 || publishState == 4 ? 1 : 3);
            } else {// 关
                DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), publishState == 3 ? 2 : 4);
            }
        }


    }

    /**
     * 点击摄像头
     */
    private boolean onVideoControl() {
        // In an audio-only room, nothing is changed and the menu stays open.
        if (RoomSession.isOnlyAudioRoom) {
            return true;
        }
        AliYunBuryingPoint.BuryingPointEvent("android_tool_028");
        // When a teacher taps a target that is not role 0, while camera disabling is on and the
        // target's video is disabled and its state is neither 2 nor 3, only waitingPublish is set
        // to 2. The publish state is not changed.
        if (TKUserUtil.mySelf_isTeacher() && roomUser.getRole() != 0 && RoomControler.isDisablecamera() && roomUser.isDisableVideo()

                && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 3) {
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                    RoomPubMsgToIdUtil.getInstance().getToAll(),
                    "waitingPublish", 2);
            return false;
        }

        // Otherwise, a target with disabled video is re-enabled: the device is re-enabled,
        // waitingPublish is set to 0, and tk_disablevideo is stored as false. commit writes the
        // preference synchronously.
        if (roomUser != null && roomUser.isDisableVideo()) {
            TKRoomManager.getInstance().disableVideoDevice(false);
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                    RoomPubMsgToIdUtil.getInstance().getToAll(),
                    "waitingPublish", 0);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("tk_disablevideo", false);
            editor.commit();
        }


        // This state is read before the change, and both the toggle and the statistics branch
        // below use it.
        int publishState;
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {
                publishState = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
                // The camera counts as off for states 0, 1 and 4, so the tap turns it on: 0 or 4
                // becomes 2, and 1 becomes 3. Otherwise 2 becomes 4, and 3 or any other state
                // becomes 1. Example: state 1 pushes 3.
                boolean open = publishState == 0 || publishState == 1 || publishState == 4;// 再次点击为开
                if (open) {
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser,
                            RoomPubMsgToIdUtil.getInstance().getToAll(),
                            publishState == 0 || publishState == 4 ? 2 : 3);
                } else {// 关

                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(),
                            publishState == 2 ? 4 : 1);
                }
            } else if (!TextUtils.isEmpty(tk_vicecamera)) {
                // A vice-camera tile writes its own "publishstate:<camera>" property directly,
                // using the same map as the main camera.
                publishState = (int) roomUser.getProperties().get("publishstate:" + tk_vicecamera);
                boolean open = publishState == 0 || publishState == 1 || publishState == 4;// 再次点击为开
                if (open) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(),
                            "publishstate:" + tk_vicecamera, publishState == 0 || publishState == 4 ? 2 : 3);
                } else {// 关
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(),
                            "publishstate:" + tk_vicecamera, publishState == 2 ? 4 : 1);
                }
            } else {
                // A camera-suffixed id with neither camera resolved falls back to the overall
                // "publishstate" property.
                publishState = roomUser.getPublishState();
                boolean open = roomUser.getPublishState() == 0 || roomUser.getPublishState() == 1 || roomUser.getPublishState() == 4;// 再次点击为开
                if (open) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(),
                            "publishstate", roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 2 : 3);
                } else {// 关
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(),
                            "publishstate", roomUser.getPublishState() == 2 ? 4 : 1);
                }
            }
        } else {
            publishState = roomUser.getPublishState();
            boolean open = roomUser.getPublishState() == 0 || roomUser.getPublishState() == 1 || roomUser.getPublishState() == 4;// 再次点击为开
            if (open) {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                        RoomPubMsgToIdUtil.getInstance().getToAll(),
                        "publishstate", roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 2 : 3);
            } else {// 关
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                        RoomPubMsgToIdUtil.getInstance().getToAll(),
                        "publishstate", roomUser.getPublishState() == 2 ? 4 : 1);
            }
        }
        // Chooses the open or close statistics event from the pre-change state.
        boolean open = publishState == 0 || publishState == 1 || publishState == 4;// 再次点击为开
        if (open) {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_camera_authorizatio", "打开摄像头");
        } else {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_camera_authorizatio", "关闭摄像头");
        }
        return false;
    }

    /**
     * 点击上下台
     */
    private void onDownUp() {
        // A publish state above 0 means the target is on stage, so the tap takes them down by
        // pushing 0. For targets other than role 1, drawing permission is also revoked.
        AliYunBuryingPoint.BuryingPointEvent("android_tool_026");
        if (roomUser.getPublishState() > 0) {// 下台
            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_updownfloor", "下台");

            if (roomUser.getRole() != 1) {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                        "candraw", false);
            }

        } else {// 上台
            // Bringing a target up pushes state 1 when closecamera is on and openmcamera is off,
            // and 3 otherwise. raisehand is then cleared.
            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(),
                    RoomControler.isClosecamera() && !RoomControler.isOpenmcamera() ? 1 : 3);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_updownfloor", "上台");
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                    "raisehand", false);
        }
    }

    /**
     * 画笔UI
     */
    private void onCandrawUI() {
        // Row children are the icon (index 0) and the label (index 1). A granted candraw shows the
        // label that revokes drawing.
        if (controls[0].getVisibility() == View.GONE) return;
        boolean isTure = false;
        if (roomUser.getProperties().containsKey("candraw")) {
            isTure = Tools.isTure(roomUser.getProperties().get("candraw"));
        }
        ((ImageView) ((LinearLayout) controls[0]).getChildAt(0)).setImageResource(isTure ? R.drawable.tk_button_open_draw_member : R.drawable.tk_button_close_draw);
        ((TextView) ((LinearLayout) controls[0]).getChildAt(1)).setText(isTure ? R.string.no_candraw : R.string.candraw);
    }

    /**
     * 音频UI
     */
    private void onAudiooControlUI() {
        if (controls[1].getVisibility() == View.GONE) return;
        int publishState;
        // Reads the state of the user's main camera when it has one, via getTkMainCamera rather
        // than this tile's camera fields. States 0, 2 and 4 show the open-audio icon and label.
        if (!StringUtils.isEmpty(roomUser.getTkMainCamera())) {
            publishState = (int) roomUser.getProperties().get("publishstate:" + roomUser.getTkMainCamera());
        } else {
            publishState = roomUser.getPublishState();
        }
        ((ImageView) ((LinearLayout) controls[1]).getChildAt(0)).setImageResource(publishState == 0 || publishState == 2 || publishState == 4 ? R.drawable.tk_button_close_audio : R.drawable.tk_button_open_audio);
        ((TextView) ((LinearLayout) controls[1]).getChildAt(1)).setText(publishState == 0 || publishState == 2 || publishState == 4 ? R.string.open_audio : R.string.close_audio);

        // A device error code, extracted as in onClick, replaces the icon with the disabled one
        // but keeps the label.
        if (roomUser != null && roomUser.getProperties().containsKey("audioError")) {
            if (roomUser.getProperties().get("audioError") != null) {
                String str = (String) roomUser.getProperties().get("audioError");
                String errorcode = "";
                if (StringUtils.isNotEmpty(str)) {
                    if (str.contains("&")) {
                        errorcode = str.split("_")[str.split("_").length - 1];
                    } else {
                        errorcode = str;
                    }
                }
                if (StringUtils.isNotEmpty(errorcode)) {
                    ((ImageView) ((LinearLayout) controls[1]).getChildAt(0)).setImageResource(R.drawable.tk_button_close_audio_disable);
                }
            }
        }


        // With no audio device, the icon is shown disabled and the label text is dimmed.
        if (!roomUser.isHasAudio()) {
            ((ImageView) ((LinearLayout) controls[1]).getChildAt(0)).setImageResource(R.drawable.tk_button_close_audio_disable);
            ((TextView) ((LinearLayout) controls[1]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        }
    }

    /**
     * 视频UI
     */
    private void onVideoControlUI() {
        // Picks the publish state the same way onVideoControl does, so the label matches what a
        // tap would do.
        if (controls[2].getVisibility() == View.GONE) return;
        int publishState;
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {
                publishState = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
            } else if (!TextUtils.isEmpty(tk_vicecamera)) {
                publishState = (int) roomUser.getProperties().get("publishstate:" + tk_vicecamera);
            } else {
                publishState = roomUser.getPublishState();
            }
        } else {
            publishState = roomUser.getPublishState();
        }

        boolean canjiangStage = false;

        // waitingPublish is parsed from its string form, so both numeric and text values are
        // accepted. A missing value counts as 0.
        int waitingPublish = 0;
        if (roomUser.getProperties().get("waitingPublish") != null) {
            waitingPublish = Integer.parseInt(roomUser.getProperties().get("waitingPublish").toString());
        }
        // The row looks disabled when waitingPublish is 2 or 3, when the user has no video device,
        // or when a teacher views someone else while closecamera is on and openmcamera is off. In
        // that case the label text is left as it was.
        canjiangStage = waitingPublish == 2 || waitingPublish == 3
                || !roomUser.isHasVideo()

                || (!roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId()) && TKUserUtil.mySelf_isTeacher()
                && RoomControler.isClosecamera() && !RoomControler.isOpenmcamera());

        if (canjiangStage) {
            ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource(R.drawable.tk_button_open_video_black_disable);
            ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        } else {
            ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource(publishState == 0 || publishState == 1 || publishState == 4 ? R.drawable.tk_button_close_video : R.drawable.tk_button_open_video);
            ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setText(publishState == 0 || publishState == 1 || publishState == 4 ? R.string.video_on : R.string.video_off);
            // A video error code, extracted as in onClick, also greys the row. It is checked only
            // when the row is not already disabled.
            if (roomUser != null && roomUser.getProperties().containsKey("videoError")) {
                if (roomUser.getProperties().get("videoError") != null) {
                    String str = (String) roomUser.getProperties().get("videoError");
                    String errorcode = "";
                    if (StringUtils.isNotEmpty(str)) {
                        if (str.contains("&")) {
                            errorcode = str.split("_")[str.split("_").length - 1];

                        } else {
                            errorcode = str;
                        }
                    }

                    if (StringUtils.isNotEmpty(errorcode)) {
                        ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource(R.drawable.tk_button_open_video_black_disable);
                        ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
                    }
                }
            }
        }
    }

    /**
     * 上台下台UI
     */
    private void onDownUpUI() {
        if (controls[3].getVisibility() == View.GONE) return;
        // A publish state above 0 shows the down-stage label; 0 shows up-stage.
        int publishState = roomUser.getPublishState();
        ((ImageView) ((LinearLayout) controls[3]).getChildAt(0)).setImageResource(publishState > 0 ? R.drawable.tk_button_shangjiangtai : R.drawable.tk_button_xiajiangtai);
        ((TextView) ((LinearLayout) controls[3]).getChildAt(1)).setText(publishState > 0 ? R.string.down_std : R.string.up_std);
    }

    /**
     * 删除奖杯UI
     */
    private void onGiftDelUI() {
        // giftnumber may be stored as an Integer or a Long, and a missing value counts as 0.
        if (controls[5].getVisibility() == View.GONE) return;
        long s = 0;
        if (roomUser.getProperties().containsKey("giftnumber")) {
            Object gift = roomUser.getProperties().get("giftnumber");
            if (gift instanceof Integer) {
                s = (int) roomUser.getProperties().get("giftnumber");
            } else {
                s = (long) roomUser.getProperties().get("giftnumber");
            }

        }
        // With zero awards the row is disabled, so it ignores taps and cannot reach the delete
        // branch in onClick.
        if (s <= 0) {
            ((ImageView) ((LinearLayout) controls[5]).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
            controls[5].setEnabled(false);
            ((TextView) ((LinearLayout) controls[5]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        } else {
            ((ImageView) ((LinearLayout) controls[5]).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy));
            controls[5].setEnabled(true);
            ((TextView) ((LinearLayout) controls[5]).getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        }

    }

    /**
     * 桌面共享UI
     */
    private void onDesktopShareUI() {
        if (controls[8].getVisibility() == View.GONE) return;
        // A target that VersionJudgeUtil reports as below "3" gets a greyed row with the
        // allow-share label.
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
            ((ImageView) ((LinearLayout) controls[8]).getChildAt(0)).setImageResource(R.drawable.allow_desktop_sharing_click_black_disable);
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setText(R.string.can_esktop_sharing);
        } else {
            // Sharing counts as on only when the canshare property is true and the room's share
            // setting is also on.
            boolean canShare = false;

            if (Tools.isTure(roomUser.getProperties().get("canshare")) && RoomControler.isSetStudentShareScreen()) {
                canShare = true;
            }
            ((ImageView) ((LinearLayout) controls[8]).getChildAt(0)).setImageResource(canShare == true ? R.drawable.allow_desktop_sharing_click : R.drawable.disable_desktop_sharing_click);
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setText(canShare == true ? R.string.prohibit_esktop_sharing : R.string.can_esktop_sharing);
        }
    }

    /**
     * 翻页UI
     */
    private void onPageFlipUI() {
        if (controls[9].getVisibility() == View.GONE) return;
        // An explicit canTurnPage property takes priority over the room's default for students.
        if (roomUser.getProperties().containsKey("canTurnPage")) {
            boolean canTurnedPages = Tools.isTure(roomUser.getProperties().get("canTurnPage"));
            ((ImageView) ((LinearLayout) controls[9]).getChildAt(0)).setImageResource(canTurnedPages ? R.drawable.tk_no_turn_pages : R.drawable.tk_turn_page);
            ((TextView) ((LinearLayout) controls[9]).getChildAt(1)).setText(canTurnedPages ? R.string.forbid_page_flip : R.string.allow_page_flip);
        } else {
            ((ImageView) ((LinearLayout) controls[9]).getChildAt(0)).setImageResource(RoomControler.isStudentCanTurnPage() ? R.drawable.tk_no_turn_pages : R.drawable.tk_turn_page);
            ((TextView) ((LinearLayout) controls[9]).getChildAt(1)).setText(RoomControler.isStudentCanTurnPage() ? R.string.forbid_page_flip : R.string.allow_page_flip);
        }
    }

    /**
     * 画笔授权
     */
    private void onCandraw() {
        // Toggles drawing permission. A missing candraw property counts as not granted.
        AliYunBuryingPoint.BuryingPointEvent("android_tool_025");
        if (roomUser == null) {
            return;
        }

        if (roomUser != null && roomUser.getProperties() != null) {
            boolean canDraw = false;

            if (roomUser.getProperties().containsKey("candraw")) {
                canDraw = Tools.isTure(roomUser.getProperties().get("candraw"));
            } else {
                canDraw = false;
            }
            if (canDraw) {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                        "candraw", false);
                TkStatisticsManager.getInstance().onEventVideoListClick("pencil_authorization", "取消画笔授权");
            } else {
                // An old-version target gets a warning toast, but drawing is still granted.
                if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
                    TKToast.showToast(getActivity(), R.string.old_version_up_and_page_tip, 1);
                }

                // The current document page is broadcast before candraw is set to true.
                synchronizationShowPage();
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                        "candraw", true);
                TkStatisticsManager.getInstance().onEventVideoListClick("pencil_authorization", "画笔授权");
            }
        }
    }

    /**
     * 允许翻页
     */
    private boolean onPageFlip() {
        // Page-flip changes go to the recipient from getToExauditor, not getToAll like the other
        // property changes in this class.
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            TKToast.showToast(getActivity(), R.string.old_version_speaker_tip, 1);
            return true;
        }
        if (roomUser.getProperties().containsKey("canTurnPage")) {
            // Before turning page flipping off, the current page is broadcast with
            // synchronizationShowPage.
            if (Tools.isTure(roomUser.getProperties().get("canTurnPage"))) {// 禁止翻页
                synchronizationShowPage();
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                        "canTurnPage", false);
            } else {// 允许翻页
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                        "canTurnPage", true);
            }
        } else {
            // With no canTurnPage property, the room's default decides the current state to toggle
            // away from.
            if (RoomControler.isStudentCanTurnPage()) {// 禁止翻页
                synchronizationShowPage();
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                        "canTurnPage", false);
            } else {// 允许翻页
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(),
                        "canTurnPage", true);
            }
        }
        return false;
    }

    /**
     * 点击奖杯
     */
    private void onSendGift() {
        // The map holds at most this one user. If checkUsersBeforeSend returns true for it,
        // nothing is sent, and a teacher sees the trophy limit toast.
        TkStatisticsManager.getInstance().onEventVideoListClick("click_video_add_awardcup", "奖励奖杯");
        AliYunBuryingPoint.BuryingPointEvent("android_tool_029");
        HashMap<String, RoomUser> hashMap = new HashMap<>();
        if (roomUser != null && !TextUtils.isEmpty(roomUser.getPeerId())) {
            hashMap.put(roomUser.getPeerId(), roomUser);
        }

        int size = RoomInfo.getInstance().getTrophyList().size();
        for (RoomUser user : hashMap.values()) {
            if (RoomOperation.getInstance().checkUsersBeforeSend(user)) {
                if (TKUserUtil.mySelf_isTeacher()) {
                    TKToast.showToast(getContext(), R.string.trophy_max_limit);
                }
                return;
            }
        }

        // With one trophy type, the listener gets mode 0 and that trophy. With several, it gets
        // mode 1 and the first trophy. With none, RoomOperation sends the award directly.
        if (size == 1) {
            onCallbackListener.onSendGift(0, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), hashMap, false);
        } else if (size > 1) {
            onCallbackListener.onSendGift(1, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), hashMap, false);
        } else {
            RoomOperation.getInstance().sendGift(hashMap, null, getActivity());
        }


    }

    /**
     * 教师切换视频位置
     */
    private void onChangeVideoLoca() {
        // Broadcasts MainPeopleExchangeVideo with this user's peer id as doubleId, tied to
        // "ClassBegin". A JSONException from building the body is only printed.
        TkStatisticsManager.getInstance().onEventVideoListClick("click_video_videochange", "视频交换");
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("doubleId", roomUser.getPeerId());
            TKRoomManager.getInstance().pubMsg("MainPeopleExchangeVideo", "MainPeopleExchangeVideo", RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 学生桌面共享
     */
    private boolean onDesktopShare() {
        // A target older than version "3", or one on a mobile browser, gets a toast and the menu
        // stays open.
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            TKToast.showToast(getActivity(), R.string.old_version_speaker_tip, 1);
            return true;
        }

        if (VersionJudgeUtil.isMobileBrowser(roomUser)) {
            TKToast.showToast(getActivity(), getActivity().getString(R.string.tk_mobile_browser_unavailable));
            return true;
        }

        AliYunBuryingPoint.BuryingPointEvent("android_tool_009");
        // Writes the opposite of the effective share state. Example: canshare true with the room
        // setting off counts as false, so true is written.
        boolean canShare = false;
        if (roomUser.getProperties().containsKey("canshare")) {
            canShare = Tools.isTure(roomUser.getProperties().get("canshare")) && RoomControler.isSetStudentShareScreen();
        }

        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                RoomPubMsgToIdUtil.getInstance().getToAll(),
                "canshare", !canShare);
        return false;
    }


    public void synchronizationShowPage() {
        // Does nothing when no document is open. Otherwise it packs the current page with Packager
        // and publishes it to everyone as ShowPage.
        ShareDoc cFileInfo = WhiteBoardManager.getInstance().getCurrentFileDoc();
        if (cFileInfo != null) {
            JSONObject pageFileMsgObj = Packager.pageSendData(cFileInfo);
            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage",
                    RoomPubMsgToIdUtil.getInstance().getToAll(), pageFileMsgObj.toString(), true, null, null);
        }
    }

    private void showToastAudio(Context context, String s) {}
}
