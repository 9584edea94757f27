/*
 * Shows a popup menu of per-user controls beside one video tile in a live class: drawing
 * permission, microphone, camera, going on or off stage, trophies, video reset, swap, desktop
 * sharing, page turning and zoom. setBundle packs the tile's position, layout and stream id.
 * resolveBundle reads them back and looks up the room user; it also decides whether the main or
 * the vice camera stream was tapped. initData needs both resolveBundle and initView to have run:
 * it fills the shared controlVisibility array through onViewShow, applies it to the controls and
 * refreshes their icons, then places the arrow using the count of visible rows. onClick turns a
 * tap into room property changes, published messages or listener callbacks, then dismisses the
 * dialog unless a check failed.
 */
package com.zalnotra.ui.dialogFragment;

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
import android.widget.Toast;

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

public class TkVideoToolsDialogFragment extends BaseFragmentDialog {
    /**
     * Bundle keys that setBundle writes and resolveBundle reads; both sides must use the same
     * constant for each value.
     */
    public static final String KEY_LAYOUT = "key_layout";
    public static final String KEY_GRAVITY = "key_gravity";
    public static final String KEY_X = "key_x";
    public static final String KEY_Y = "key_Y";
    /**
     * Receives the actions that the host screen handles itself; click paths call it without a null
     * check, so it must be set before the dialog is shown.
     */
    private OnVideoClickCallbackListener onCallbackListener;
    public static final String KEY_USERVIDEO = "key_user_video";
    public static final String KEY_USERVIDEOPEERID = "key_user_video_peerid";
    /**
     * Full stream id of the tapped tile; when it contains ':' it names one camera stream of the
     * user rather than the user alone.
     */
    private String videoPeerid;
    public static final String KEY_VIDEOHEIGHT = "key_video_height";
    public static final String KEY_ROOMUSER = "key_room_user";
    public static final String KEY_SOLEONLYID = "key_sole_only_id";
    /**
     * "only" is a sentinel meaning no specific peer was passed; onViewShow then tests the target's
     * role instead of comparing peer ids.
     */
    private String soleOnlyId="only";

    private VideoState videoState;
    private RoomUser roomUser;
    /**
     * After resolveBundle at most one of these two holds a camera id; the other is "", which tells
     * later code which camera stream the menu targets.
     */
    private String tk_maincamera;
    private String tk_vicecamera;
    /**
     * Arrow views in the order up, down, right, left; initData positions only the first one that
     * is visible.
     */
    private View[] arrs;
    /**
     * Menu rows by index: 0 candraw, 1 audio, 2 video control, 3 up/down stage, 4 gift, 5 gift
     * delete, 6 single fuwe, 7 change, 8 share, 9 page flip, 10 all fuwe, 11 zoom; indices must
     * match controlVisibility.
     */
    private View[] controls;
    /**
     * Per-row visibility using Android constants (8 is View.GONE, 0 is View.VISIBLE); the default
     * shows only audio and video control, and initData resets it before each computation.
     */
    private int[] controlVisibility = new int[]{8, 0, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8};
    private int mLayoutState;
    private int videoHeight;
    /**
     * Distance in pixels from the bottom of the tapped video to the bottom of the screen, computed
     * in resolveBundle.
     */
    private int videoBottom;

    @Override
    protected int getLayoutResId() {
        // Layout must contain every arrow and control id that initView looks up, or findViewById
        // returns null and setOnClickListener fails.
        return R.layout.tk_dialog_video_tools;
    }

    @Override
    protected void initView(View view) {
        // The array sizes here must match the number of ids looked up below and the length of
        // controlVisibility.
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
        // Every row routes to onClick, which tells them apart by view id.
        for (View control : controls) {
            control.setOnClickListener(this);
        }
    }


    /**
     * Works out which rows to show for the target user, starting from the defaults in
     * controlVisibility. It first applies rules by role, then rules by room type, and then
     * override blocks that can hide rows set earlier. Last, it writes the array to the views and
     * refreshes row appearance. Later blocks win, so reordering them changes the result.
     */
    private void onViewShow(final RoomUser roomUser) {
        // The zoom row appears only in split-screen mode, and only when the viewer is not the
        // teacher.
        if (videoState == VideoState.SplitScreen){
            if (TKUserUtil.mySelf_isTeacher()){
                controlVisibility[11]=View.GONE;
            }else {
                controlVisibility[11]=View.VISIBLE;
            }
        }else {
            controlVisibility[11]=View.GONE;
        }

        // Role 0 target: it gets change, single fuwe and all fuwe rows depending on layout state,
        // video state and class start; the per-user rows from onOneStudent are not applied.
        if (roomUser.getRole() == 0) {

            if (mLayoutState == 2 && RoomInfo.getInstance().getRoomType() == 0) {
                controlVisibility[7] = View.VISIBLE;
            }

            // Single and all fuwe rows are offered only outside layout states 2 and 3; all fuwe
            // also needs the class to have begun.
            if (mLayoutState != 2 && mLayoutState != 3) {
                if (videoState != VideoState.defult) {
                    controlVisibility[6] = View.VISIBLE;
                }


                if (RoomSession.isClassBegin) {
                    controlVisibility[10] = View.VISIBLE;
                }
            }
        } else if (roomUser.getRole() == 2) {

            // An empty vice camera id means the main camera or the user's only stream was tapped;
            // for a vice camera stream just the audio row is hidden, and the other rows keep their
            // defaults.
            if (TextUtils.isEmpty(tk_vicecamera)) {


                // Both branches run onOneStudent; only the extra rows differ. In room type 0
                // without assistant AV, layout 2 adds change. Otherwise split screen hides both
                // trophy rows that onOneStudent may have shown.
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
                    if (videoState != VideoState.defult && TKUserUtil.mySelf_isTeacher()) {

                        controlVisibility[6] = View.VISIBLE;
                    }
                    if (videoState == VideoState.SplitScreen) {
                        controlVisibility[4] = View.GONE;
                        controlVisibility[5] = View.GONE;
                    }
                }
            } else {
                controlVisibility[1] = View.GONE;
            }
        } else if (roomUser.getRole() == 1) {

            onOneStudent(roomUser);

            if (videoState != VideoState.defult && TKUserUtil.mySelf_isTeacher()) {

                controlVisibility[6] = View.VISIBLE;
            }
        }
        // Adds the change row for a teacher in layout state 2 in the listed room types. Without a
        // sole id it excludes role 0 targets; with one it excludes the peer whose id equals
        // soleOnlyId.
        if ((RoomInfo.getInstance().getRoomType() == 3 || RoomInfo.getInstance().getRoomType() == 4 || (RoomInfo.getInstance().getRoomType() == 0 && RoomControler.isShowAssistantAV())) && TKUserUtil.mySelf_isTeacher()
                && mLayoutState == 2 &&  (soleOnlyId.equals("only") ? roomUser.getRole()!=0 : !roomUser.getPeerId().equals(soleOnlyId))) {
            controlVisibility[7] = View.VISIBLE;
        }

        // A role 2 target in a non-0 room type whose "totalauthority" property is true keeps only
        // the audio and video rows; a missing key counts as false.
        if (roomUser.getRole() == 2 && RoomInfo.getInstance().getRoomType() != 0) {

            if (roomUser.getProperties().containsKey("totalauthority") ? Tools.isTure(roomUser.getProperties().get("totalauthority")) : false) {
                controlVisibility[0] = View.GONE;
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
        }

        // Student, patrol and auditor viewers in split screen get no rows on another user's video
        // except zoom, which was set above.
        if ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isPatrol() || TKUserUtil.mySelf_isAuditors()) && videoState == VideoState.SplitScreen && !TKUserUtil.mySelf().getPeerId().equals(roomUser.getPeerId())) {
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
        // A student on their own video during a group discussion keeps only audio and video, each
        // shown only if the room allows closing it. If it is not allowed, the value set earlier
        // stays.
        if (TKUserUtil.mySelf_isStudent() && TKUserUtil.mySelf().getPeerId().equals(roomUser.getPeerId()) && StartGroupingDataUtil.isDiscussioning) {
            controlVisibility[0] = View.GONE;
            if (RoomControler.isAlowdCloseAudio()){
                controlVisibility[1] = View.VISIBLE;
            }
            if (RoomControler.isAlowdCloseVideo()){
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
        // Relies on controls and controlVisibility having equal length, both 12 here.
        for (int i = 0; i < controls.length; i++) {

            controls[i].setVisibility(controlVisibility[i]);

        }
        // These refresh calls read each row's view visibility and skip GONE rows, so they must run
        // after the loop above.
        onCandrawUI();
        onAudiooControlUI();
        onVideoControlUI();
        onDownUpUI();
        onGiftDelUI();
        onPageFlipUI();
        onDesktopShareUI();

        // For a menu anchored top-right the arrow must point right, so the left arrow is hidden
        // and the right one shown.
        if (gravity == (Gravity.TOP | Gravity.RIGHT)) {
            arrs[3].setVisibility(View.GONE);
            arrs[2].setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sets the rows shared by per-user targets. Later checks in onViewShow can still override any
     * of them, and the gift-hiding room option here overrides the trophy rows set just above.
     */
    private void onOneStudent(RoomUser roomUser) {

        //画笔
        controlVisibility[0] = (!TKUserUtil.mySelf_isStudent() && roomUser.getRole() != 1) ?
                View.VISIBLE : View.GONE;
        //麦克风
        controlVisibility[1] = View.VISIBLE;
        // Students may switch the target's audio or video only when the room allows closing it;
        // for other viewers the video row keeps its current value.
        if (TKUserUtil.mySelf_isStudent()) {
            controlVisibility[1] = RoomControler.isAlowdCloseAudio() ? View.VISIBLE : View.GONE;
            controlVisibility[2] = RoomControler.isAlowdCloseVideo() ? View.VISIBLE : View.GONE;
        }
        //上下台
        controlVisibility[3] = TKUserUtil.mySelf_isTeacher() ? View.VISIBLE : View.GONE;


        //奖励奖杯
        if (roomUser.getRole() != 1 && !roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
            // Trophy rewards are not offered to role 1 users or to the viewer's own video.
            controlVisibility[4] = View.VISIBLE;
        }

        //删除奖杯
        if (roomUser.getRole() == 2 && TKUserUtil.mySelf_isTeacher() && !TextUtils.isEmpty(roomUser.getTkVersion()) && Integer.parseInt(roomUser.getTkVersion()) > 1 && RoomSession.isClassBegin) {
            // Deleting trophies needs a teacher, a role 2 target, a class in progress and a
            // numeric tkVersion above 1; the version string is parsed as an integer.
            controlVisibility[5] = View.VISIBLE;
        }

        // Swap appears for non role 1 targets only in layout state 2 of room type 0.
        if (roomUser.getRole() != 1) {
            if (mLayoutState == 2 && RoomInfo.getInstance().getRoomType() == 0) {
                controlVisibility[7] = View.VISIBLE;
            }
        }


        // Desktop sharing needs a teacher in a started class with student sharing enabled, a
        // target that is neither role 0 nor 1, and a known device type. The device must be one of
        // the listed desktop types or pass the version check against "11".
        if (TKUserUtil.mySelf_isTeacher() && RoomSession.isClassBegin && RoomControler.isSetStudentShareScreen() && roomUser.getRole() != 1 && roomUser.getRole() != 0 && !roomUser.getDeviceType().equals("DeviceUnknown") && (roomUser.getDeviceType().equals("WindowClient") || roomUser.getDeviceType().equals("WindowPC") || roomUser.getDeviceType().equals("MacClient") || roomUser.getDeviceType().equals("MacPC") || VersionJudgeUtil.isNewVersion(roomUser,"11"))) {
            //桌面共享
            controlVisibility[8] = View.VISIBLE;
        }

        // Page flip control is for non-student viewers of non role 1 targets in room type 0.
        if (roomUser.getRole() != 1 && !TKUserUtil.mySelf_isStudent()) {
            if (RoomInfo.getInstance().getRoomType() == 0) {
                //翻页控制
                controlVisibility[9] = View.VISIBLE;
            }
        }

        // The hide-gift room option runs last so it overrides both trophy rows.
        if (RoomControler.isHideGif()) {
            controlVisibility[4] = View.GONE;
            controlVisibility[5] = View.GONE;
        }
    }

    @Override
    protected void resolveBundle(Bundle bundle) {
        // Missing keys default to 0, so a bundle without layout or position data gives layout
        // state 0 at position 0.
        mLayoutState = bundle.getInt(KEY_LAYOUT, 0);
        // The bundle stores only the peer id part of the stream id (text before ':'), so this
        // returns the user and not a specific camera stream; it is null if the user is not in the
        // room.
        roomUser = TKRoomManager.getInstance().getUser(bundle.getString(KEY_ROOMUSER));
        // A missing video state falls back to VideoState.defult, which keeps the later comparisons
        // off null.
        videoState = bundle.getParcelable(KEY_USERVIDEO);
        if (videoState == null) {
            videoState = VideoState.defult;
        }
        videoPeerid = bundle.getString(KEY_USERVIDEOPEERID);
        // A camera-specific id keeps whichever of the user's main or vice camera ids it contains
        // and blanks the other. For example, with main camera "camA" and stream id "peer:camA",
        // tk_maincamera stays "camA" and tk_vicecamera becomes "".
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
        // Example: screen height 1080, showY 700 and video height 200 give videoBottom 180.
        videoBottom = ScreenScale.getScreenHeight() - showY - videoHeight;
        // An absent key yields the "only" sentinel, matching the field's initial value.
        soleOnlyId = bundle.getString(KEY_SOLEONLYID,"only");
    }


    @Override
    protected void initData() {
        // Resets the array so rows shown for a previous user or state do not carry over into this
        // computation.
        controlVisibility = new int[]{8, 0, 0, 8, 8, 8, 8, 8, 8, 8, 8, 8};
        // With no room user no rows are computed, and onClick will just dismiss.
        if (roomUser == null) {
            return;
        }
        onViewShow(roomUser);
        int countNum = 0;
        // The loop variable shadows the field but iterates its values; it counts every non-GONE
        // row to estimate the menu height.
        for (int controlVisibility : controlVisibility) {
            if (controlVisibility != View.GONE) {
                countNum++;
            }
        }
        // Height estimate is 34dp per visible row plus 14dp of padding. For example, 3 visible
        // rows give 34 * 3 + 14 = 116dp, converted to pixels.
        int getdptopx = ScreenScale.getdptopx(34 * countNum + 14);
        for (View view : arrs) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            // Vertical centering is removed first so that a top margin can take effect; it is
            // re-added only when the menu is no taller than the video.
            layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
            // If the menu would run past the screen bottom from showY, the arrow is pushed down by
            // the overflow. The overflow is the menu height minus the space below the video, minus
            // the padding and half the video height, which keeps the arrow pointing at the video.
            if (showY + getdptopx > ScreenScale.getScreenHeight()) {
                layoutParams.topMargin = getdptopx - videoBottom - ScreenScale.getdptopx(14) - videoHeight / 2;
            } else {
                // A video shorter than the menu gets an arrow at its vertical middle; otherwise
                // the arrow is centred in the menu.
                if (videoHeight < getdptopx) {
                    layoutParams.topMargin = videoHeight / 2;
                } else {
                    layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
                }
            }
            view.setLayoutParams(layoutParams);
            // Only one arrow is positioned, the first visible one in arrs order.
            break;
        }

    }


    /**
     * Dispatches a tap by the view id of each row. Returning early keeps the dialog open so the
     * user sees the toast; every path that falls through ends in dismiss.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (roomUser == null) {
            dismiss();
            return;
        }
        if (v.getId() == controls[0].getId()) {
            onCandraw();
        } else if (v.getId() == controls[1].getId()) {
            // A target without audio permission only gets a toast; nothing is sent and the dialog
            // stays open.
            if (roomUser != null && !roomUser.isHasAudio()) {
                TKToast.customToastOnce(getActivity(), getContext().getString(R.string.tk_device_have_no_permissions));
                return;
            }
            // When the error text contains '&', only the part after the last '_' is kept; for
            // example "x_y&z_q" becomes "q". A non-empty result blocks the toggle with a
            // device-problem toast.
            if(roomUser!=null && roomUser.getProperties().containsKey("audioError") && roomUser.getProperties().get("audioError") != null ) {
                String audioError = (String) roomUser.getProperties().get("audioError");
                if (StringUtils.isNotEmpty(audioError)) {
                    if (audioError.contains("&")){
                        audioError = audioError.split("_")[audioError.split("_").length - 1];
                    }

                } else {
                    audioError = "";
                }
                if (StringUtils.isNotEmpty(audioError)){
                    TKToast.showDeviceProblemToastAudio(getActivity(),audioError);
                    return;
                }
            }

            onAudioControl();
            // The listener is told only after the microphone state change has been pushed.
            onCallbackListener.onAudioClick();
        } else if (v.getId() == controls[2].getId()) {
            if (roomUser != null && !roomUser.isHasVideo()) {
                TKToast.customToastOnce(getActivity(), getContext().getString(R.string.tk_device_have_no_permissions));
                return;
            }
            // Same error handling as the audio branch, applied to the "videoError" property.
            if(roomUser!=null && roomUser.getProperties().containsKey("videoError") && roomUser.getProperties().get("videoError") != null ) {
                String videoError = (String) roomUser.getProperties().get("videoError");
                if (StringUtils.isNotEmpty(videoError)) {
                    if (videoError.contains("&")){
                        videoError = videoError.split("_")[videoError.split("_").length - 1];
                    }
                } else {
                    videoError = "";
                }
                if (StringUtils.isNotEmpty(videoError)){
                    TKToast.showDeviceProblemToastAudio(getActivity(),videoError);
                    return;
                }
            }
            // True means the room is audio-only; the menu then stays open and nothing is sent.
            if (onVideoControl()) return;
        } else if (v.getId() == controls[3].getId()) {
            onDownUp();
        } else if (v.getId() == controls[4].getId()) {
            onSendGift();
        } else if (v.getId() == controls[5].getId()) {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_reduce_awardcup", "减少奖杯");
            AliYunBuryingPoint.BuryingPointEvent("android_tool_030");
            // The deletion goes through a single-entry map keyed by peer id, the same shape
            // onSendGift builds.
            HashMap<String, RoomUser> roomUserMap = new HashMap<>();
            roomUserMap.put(roomUser.getPeerId(), roomUser);
            RoomOperation.getInstance().delGift(roomUserMap, null, getActivity());
        } else if (v.getId() == controls[6].getId()) {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_videoreset", "单个视频复位");
            // In split screen the reset is also signalled to the room, so it is not only applied
            // locally through the listener.
            if (videoState == VideoState.SplitScreen) {
                SendingSignalling.getInstance().sendDoubleClickVideoRecovery(roomUser.getPeerId());
            }
            onCallbackListener.onFuweClick();
        } else if (v.getId() == controls[7].getId()) {
            // Room type 0 without assistant AV swaps tiles through the host; other rooms publish
            // an exchange message to everyone.
            if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {
                onCallbackListener.onVideoChange(videoPeerid);
            } else {
                onChangeVideoLoca();
            }
        } else if (v.getId() == controls[8].getId()) {
            if (onDesktopShare()) return;
        } else if (v.getId() == controls[9].getId()) {
            if (onPageFlip()) return;
        } else if (v.getId() == controls[10].getId()) {
            onCallbackListener.onAllFuweClick();
        }else if (v.getId() == controls[11].getId()) {
            onCallbackListener.onVideoZoomChange(videoPeerid);
        }
        dismiss();
    }

    /**
     * Toggles the target's microphone by pushing a new publish state. The states are numbered so
     * that 0, 2 and 4 are those the UI treats as audio off. Off states map 0→1, 4→1 and 2→3; on
     * states map 3→2 and any other value to 4 (so 1→4).
     */
    private void onAudioControl() {
        AliYunBuryingPoint.BuryingPointEvent("android_tool_027");
        if (roomUser == null) {
            return;
        }
        // Turning audio on also clears the target's raised hand.
        if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 2 || roomUser.getPublishState() == 4) {
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_mic_authorizatio", "打开麦克风");
        } else {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_mic_authorizatio", "关闭麦克风");
        }
        int publishState;
        // A camera-specific tile reads the per-camera "publishstate:<id>" property, which must
        // hold an Integer for the cast. A vice camera tile has an empty main id, so nothing is
        // pushed.
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {
                publishState = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
                if (publishState == 0 || publishState == 2 || publishState == 4) {
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), (publishState == 0 || publishState == 4) ? 1 : 3);
                } else {
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), publishState == 3 ? 2 : 4);
                }
            }
        } else {
            publishState = roomUser.getPublishState();
            if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 2 || roomUser.getPublishState() == 4) {
                DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), (publishState == 0 || publishState == 4) ? 1 : 3);
            } else {
                DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), publishState == 3 ? 2 : 4);
            }
        }
    }

    /**
     * Toggles the target's camera and returns true only for an audio-only room. The code treats 0,
     * 1 and 4 as video off. Off states map 0→2, 4→2 and 1→3; on states map 2→4 and any other value
     * to 1 (so 3→1).
     */
    private boolean onVideoControl() {
        if(RoomSession.isOnlyAudioRoom){
            return true;
        }
        AliYunBuryingPoint.BuryingPointEvent("android_tool_028");
        int publishState;
        // A teacher cannot open a disabled camera directly when the room disables cameras. Instead
        // the target's "waitingPublish" is set to 2 and nothing else changes; the dialog then
        // dismisses.
        if (TKUserUtil.mySelf_isTeacher() && roomUser.getRole() != 0 && RoomControler.isDisablecamera() && roomUser.isDisableVideo() && roomUser.getPublishState() != 2 && roomUser.getPublishState() != 3) {
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "waitingPublish", 2);
            return false;
        }

        // When the target has video disabled, the device disable is lifted, "waitingPublish" is
        // reset to 0 and the stored "tk_disablevideo" flag is cleared. commit writes it
        // synchronously before the state is toggled.
        if (roomUser != null && roomUser.isDisableVideo()) {
            //解除摄像头禁用并清除等待发布状态
            TKRoomManager.getInstance().disableVideoDevice(false);
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "waitingPublish", 0);
            SharedPreferences sharedPreferences = mContext.getSharedPreferences("RoomNuberAndNick", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("tk_disablevideo", false);
            editor.commit();
        }
        // Three routes by stream: a main camera tile goes through DoubleShotUtils, a vice camera
        // tile writes its own "publishstate:<id>" property, and a plain tile writes
        // "publishstate".
        if (videoPeerid.contains(":")) {
            if (!TextUtils.isEmpty(tk_maincamera)) {
                publishState = (int) roomUser.getProperties().get("publishstate:" + tk_maincamera);
                if (publishState == 0 || publishState == 1 || publishState == 4) {
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), (publishState == 0 || publishState == 4) ? 2 : 3);
                } else {
                    DoubleShotUtils.getInstance().pushNewStateMain(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), publishState == 2 ? 4 : 1);
                }
            } else if (!TextUtils.isEmpty(tk_vicecamera)) {
                publishState = (int) roomUser.getProperties().get("publishstate:" + tk_vicecamera);
                if (publishState == 0 || publishState == 1 || publishState == 4) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate:" + tk_vicecamera, (publishState == 0 || publishState == 4) ? 2 : 3);
                } else {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(),
                            RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate:" + tk_vicecamera, publishState == 2 ? 4 : 1);
                }
            } else {
                publishState = roomUser.getPublishState();
                if (publishState == 0 || publishState == 1 || publishState == 4) {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 2 : 3);
                } else {
                    TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 2 ? 4 : 1);
                }
            }
        } else {
            publishState = roomUser.getPublishState();
            if (publishState == 0 || publishState == 1 || publishState == 4) {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 0 || roomUser.getPublishState() == 4 ? 2 : 3);
            } else {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", roomUser.getPublishState() == 2 ? 4 : 1);
            }
        }
        // Statistics use the state read before the toggle, so an off state logs "open camera".
        if (publishState == 0 || publishState == 1 || publishState == 4) {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_camera_authorizatio", "打开摄像头");
        } else {
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_camera_authorizatio", "关闭摄像头");
        }
        return false;
    }

    /**
     * Any publish state above 0 counts as on stage. Taking a user off pushes 0 and, except for
     * role 1, revokes drawing.
     */
    private void onDownUp() {
        AliYunBuryingPoint.BuryingPointEvent("android_tool_026");

        if (roomUser.getPublishState() > 0) {
            DoubleShotUtils.getInstance().pushNewState(roomUser, RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_updownfloor", "下台");
            if (roomUser.getRole() != 1) {
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
            }
        } else {
            // Bringing a user on stage publishes 3 unless the teacher-close-camera setting is on
            // without the open-camera option; in that case it publishes 1. The raised hand is
            // cleared as well.
            DoubleShotUtils.getInstance().pushNewState(roomUser,
                    RoomPubMsgToIdUtil.getInstance().getToAll(), (!RoomControler.isTeaClosecamera() || RoomControler.isOpenmcamera()) ? 3 : 1);
            TkStatisticsManager.getInstance().onEventVideoListClick("click_video_updownfloor", "上台");
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
        }
    }

    /**
     * The icon and text show the action a tap will take; a missing "candraw" key counts as false.
     */
    private void onCandrawUI() {
        if (controls[0].getVisibility() == View.GONE) {
            return;
        }
        boolean candraw = false;
        if (roomUser.getProperties().containsKey("candraw")) {
            candraw = Tools.isTure(roomUser.getProperties().get("candraw"));
        }
        ((ImageView) ((LinearLayout) controls[0]).getChildAt(0)).setImageResource(candraw ? R.drawable.tk_button_open_draw_member :
                R.drawable.tk_button_close_draw);

        ((TextView) ((LinearLayout) controls[0]).getChildAt(1)).setText(candraw ? R.string.no_candraw : R.string.candraw);
    }


    /**
     * Label and icon follow the main camera's per-camera state when the user has one, otherwise
     * the user's publish state. After that, a reported audio error or missing permission overrides
     * the icon with the disabled one.
     */
    private void onAudiooControlUI() {
        if (controls[1].getVisibility() == View.GONE) {
            return;
        }
        int publishState;
        if (!StringUtils.isEmpty(roomUser.getTkMainCamera())) {
            publishState = (int) roomUser.getProperties().get("publishstate:" + roomUser.getTkMainCamera());
        } else {
            publishState = roomUser.getPublishState();
        }
        ((ImageView) ((LinearLayout) controls[1]).getChildAt(0)).setImageResource(publishState == 0 ||
                        publishState == 2 || publishState == 4 ? R.drawable.tk_button_close_audio :
                R.drawable.tk_button_open_audio);

        ((TextView) ((LinearLayout) controls[1]).getChildAt(1)).setText(publishState == 0 || publishState == 2 || publishState == 4 ? R.string.open_audio
                : R.string.close_audio);
        if(roomUser!=null && roomUser.getProperties().containsKey("audioError") && roomUser.getProperties().get("audioError") != null ) {
            String audioError = (String) roomUser.getProperties().get("audioError");
            if (StringUtils.isNotEmpty(audioError)){
                if (audioError.contains("&")){
                    audioError = audioError.split("_")[audioError.split("_").length - 1];
                }
            }else {
                audioError = "";
            }
            if (StringUtils.isNotEmpty(audioError)){
                ((ImageView) ((LinearLayout) controls[1]).getChildAt(0)).setImageResource(R.drawable.tk_button_close_audio_disable);
            }
        }
        // Missing audio permission also greys the label; onClick refuses the tap for the same
        // condition.
        if (!roomUser.isHasAudio()) {
            ((ImageView) ((LinearLayout) controls[1]).getChildAt(0)).setImageResource(R.drawable.tk_button_close_audio_disable);
            ((TextView) ((LinearLayout) controls[1]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        }
    }

    /**
     * Reads the publish state of the tapped stream the same way onVideoControl does. It shows the
     * disabled look instead of the toggle when a publish is pending, the target has no video, or
     * the teacher-close-camera rule applies to another user.
     */
    private void onVideoControlUI() {
        if (controls[2].getVisibility() == View.GONE) {
            return;
        }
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
        int pubState = 0;
        // The pending value is parsed from its string form, so both Integer and Long property
        // values work.
        if (roomUser.getProperties().get("waitingPublish") != null) {
            pubState = Integer.parseInt(roomUser.getProperties().get("waitingPublish").toString());

        }
        if (pubState == 2 || pubState == 3 || !roomUser.isHasVideo() || (!roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId()) && TKUserUtil.mySelf_isTeacher() && RoomControler.isTeaClosecamera() && !RoomControler.isOpenmcamera())) {
            ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource(R.drawable.tk_button_close_video_disable);
            ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
            // Returning here leaves the label text as laid out, so only the greyed icon and color
            // mark the state.
            return;
        }
        ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource(publishState == 0 || publishState == 1 || publishState == 4 ? R.drawable.tk_button_close_video : R.drawable.tk_button_open_video);

        ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setText(publishState == 0 || publishState == 1 || publishState == 4 ? R.string.video_on
                : R.string.video_off);
        // A reported video error, filtered like the audio one, greys the row even when the toggle
        // looks available.
        if(roomUser!=null && roomUser.getProperties().containsKey("videoError") && roomUser.getProperties().get("videoError") != null ) {
            String videoError = (String) roomUser.getProperties().get("videoError");
            if (StringUtils.isNotEmpty(videoError)){
                if (videoError.contains("&")){
                    videoError = videoError.split("_")[videoError.split("_").length - 1];
                }
            }else {
                videoError = "";
            }
            if (StringUtils.isNotEmpty(videoError)){
                ((ImageView) ((LinearLayout) controls[2]).getChildAt(0)).setImageResource(R.drawable.tk_button_close_video_disable);
                ((TextView) ((LinearLayout) controls[2]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
            }
        }
    }

    private void onDownUpUI() {
        if (controls[3].getVisibility() == View.GONE) {
            return;
        }
        ((ImageView) ((LinearLayout) controls[3]).getChildAt(0)).setImageResource(roomUser.getPublishState() > 0 ?
                R.drawable.tk_button_shangjiangtai : R.drawable.tk_button_xiajiangtai);
        ((TextView) ((LinearLayout) controls[3]).getChildAt(1)).setText(roomUser.getPublishState() > 0 ? R.string.down_std : R.string.up_std);
    }

    /**
     * The delete-trophy row is disabled and greyed when the target has no trophies, so onClick
     * never sees a tap on it then.
     */
    private void onGiftDelUI() {
        if (controls[5].getVisibility() == View.GONE) {
            return;
        }
        long giftnumber = 0;
        if (roomUser.getProperties().containsKey("giftnumber")) {
            // Trophy counts may arrive as Integer or Long, so both are read into a long; a missing
            // key counts as 0.
            if (roomUser.getProperties().get("giftnumber") instanceof Integer) {
                giftnumber = (int) roomUser.getProperties().get("giftnumber");
            } else {
                giftnumber = (long) roomUser.getProperties().get("giftnumber");
            }

        }
        if (giftnumber <= 0) {
            ((ImageView) ((LinearLayout) controls[5]).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy_no));
            controls[5].setEnabled(false);
            ((TextView) ((LinearLayout) controls[5]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
        } else {
            ((ImageView) ((LinearLayout) controls[5]).getChildAt(0)).setImageDrawable(getResources().getDrawable(R.drawable.tk_icon_delete_trophy));
            controls[5].setEnabled(true);
            ((TextView) ((LinearLayout) controls[5]).getChildAt(1)).setTextColor(getResources().getColor(R.color.white));
        }
    }

    private void onDesktopShareUI() {
        if (controls[8].getVisibility() == View.GONE) {
            return;
        }
        // Users failing the version check against "3" see a greyed row with the allow-sharing
        // label.
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setTextColor(getResources().getColor(R.color.tk_4DFFFFFF));
            ((ImageView) ((LinearLayout) controls[8]).getChildAt(0)).setImageResource(R.drawable.allow_desktop_sharing_click_black_disable);
            ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setText(R.string.can_esktop_sharing);
            return;
        }

        boolean canshare = Tools.isTure(roomUser.getProperties().get("canshare"));
        // Sharing shows as granted only when the user's flag and the room-wide student sharing
        // option are both on.
        boolean canshare2 = canshare && RoomControler.isSetStudentShareScreen();
        ((ImageView) ((LinearLayout) controls[8]).getChildAt(0)).setImageResource(canshare2 ? R.drawable.allow_desktop_sharing_click : R.drawable.disable_desktop_sharing_click);
        ((TextView) ((LinearLayout) controls[8]).getChildAt(1)).setText(canshare2 ? R.string.prohibit_esktop_sharing : R.string.can_esktop_sharing);
    }

    private void onPageFlipUI() {
        if (controls[9].getVisibility() == View.GONE) {
            return;
        }
        // A per-user "canTurnPage" property overrides the room default from RoomControler.
        if (roomUser.getProperties().containsKey("canTurnPage")) {
            boolean canTurnPage = Tools.isTure(roomUser.getProperties().get("canTurnPage"));
            ((ImageView) ((LinearLayout) controls[9]).getChildAt(0)).setImageResource(canTurnPage ? R.drawable.tk_no_turn_pages : R.drawable.tk_turn_page);
            ((TextView) ((LinearLayout) controls[9]).getChildAt(1)).setText(canTurnPage ? R.string.forbid_page_flip : R.string.allow_page_flip);
        } else {
            ((ImageView) ((LinearLayout) controls[9]).getChildAt(0)).setImageResource(RoomControler.isStudentCanTurnPage() ? R.drawable.tk_no_turn_pages : R.drawable.tk_turn_page);
            ((TextView) ((LinearLayout) controls[9]).getChildAt(1)).setText(RoomControler.isStudentCanTurnPage() ? R.string.forbid_page_flip : R.string.allow_page_flip);
        }
    }

    /**
     * Revoking drawing just clears "candraw". Granting warns about old clients but still proceeds;
     * it first republishes the current document page so the target draws on the page everyone else
     * sees.
     */
    private void onCandraw() {
        AliYunBuryingPoint.BuryingPointEvent("android_tool_025");

        if (roomUser != null && roomUser.getProperties() != null) {
            boolean candraw = false;
            if (roomUser.getProperties().containsKey("candraw")) {
                candraw = Tools.isTure(roomUser.getProperties().get("candraw"));
            }
            if (candraw) {
                //取消画笔
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", false);
                TkStatisticsManager.getInstance().onEventVideoListClick("pencil_authorization", "取消画笔授权");
            } else {
                if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
                    TKToast.showToast(getActivity(), R.string.old_version_up_and_page_tip,Toast.LENGTH_LONG);
                }
                synchronizationShowPage();
                //授予画笔
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "candraw", true);
                TkStatisticsManager.getInstance().onEventVideoListClick("pencil_authorization", "画笔授权");
            }
        }

    }

    /**
     * Toggles the target's page turning, sending the change to the recipient set from
     * getToExauditor. The current value comes from the user's property if present, otherwise from
     * the room default. Returns true only when the version check blocks it.
     */
    private boolean onPageFlip() {
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            TKToast.showToast(getActivity(), R.string.old_version_speaker_tip,Toast.LENGTH_LONG);
            return true;
        }
        if (roomUser.getProperties().containsKey("canTurnPage") ? Tools.isTure(roomUser.getProperties().get("canTurnPage")) : RoomControler.isStudentCanTurnPage()) {// 禁止翻页
            // Before page turning is forbidden, the current page is republished so that the target
            // is left on the page everyone else sees.
            synchronizationShowPage();
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "canTurnPage", false);
        } else {// 允许翻页
            TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToExauditor(), "canTurnPage", true);
        }
        return false;
    }

    /**
     * Rewards one trophy to the target. It stops with no send when checkUsersBeforeSend reports a
     * block, and only a teacher sees the limit toast.
     */
    private void onSendGift() {
        TkStatisticsManager.getInstance().onEventVideoListClick("click_video_add_awardcup", "奖励奖杯");
        AliYunBuryingPoint.BuryingPointEvent("android_tool_029");


        HashMap<String, RoomUser> roomUserMap = new HashMap<>();
        // A target without a peer id leaves the map empty, so the check loop is skipped and an
        // empty map is sent on.
        if (roomUser != null && !TextUtils.isEmpty(roomUser.getPeerId())) {
            roomUserMap.put(roomUser.getPeerId(), roomUser);
        }

        int trophySize = RoomInfo.getInstance().getTrophyList().size();
        for (RoomUser user : roomUserMap.values()) {
            if (RoomOperation.getInstance().checkUsersBeforeSend(user)) {
                if (TKUserUtil.mySelf_isTeacher()) {
                    TKToast.showToast(getContext(), R.string.trophy_max_limit);
                }
                return;
            }
        }
        // With one trophy type the host gets mode 0 and that trophy; with several, mode 1 and the
        // first as a default. With none, the gift is sent directly with no trophy.
        if (trophySize == 1) {
            onCallbackListener.onSendGift(0, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), roomUserMap, false);
        } else if (trophySize > 1) {
            onCallbackListener.onSendGift(1, (Trophy) RoomInfo.getInstance().getTrophyList().get(0), roomUserMap, false);
        }else {
            RoomOperation.getInstance().sendGift(roomUserMap, null, getActivity());
        }
    }

    /**
     * Publishes a "MainPeopleExchangeVideo" message to everyone with the target's peer id under
     * "doubleId". A JSONException from building the payload is only printed, and nothing is sent.
     */
    private void onChangeVideoLoca() {
        TkStatisticsManager.getInstance().onEventVideoListClick("click_video_videochange", "视频交换");
        try {
            JSONObject data = new JSONObject();
            data.put("doubleId",  roomUser.getPeerId());
            TKRoomManager.getInstance().pubMsg("MainPeopleExchangeVideo", "MainPeopleExchangeVideo", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true and keeps the menu open when the target's version is too old or the target uses
     * a mobile browser.
     */
    private boolean onDesktopShare() {
        if (!VersionJudgeUtil.versionTip(roomUser, "3")) {
            TKToast.showToast(getActivity(), R.string.old_version_speaker_tip,Toast.LENGTH_LONG);
            return true;
        }
        if(VersionJudgeUtil.isMobileBrowser(roomUser)){
            TKToast.showToast(getActivity(), getActivity().getString(R.string.tk_mobile_browser_unavailable));
            return true;
        }
        AliYunBuryingPoint.BuryingPointEvent("android_tool_009");
        // The current value counts as granted only if the room-wide option is also on, so with the
        // option off every tap writes "canshare" true.
        boolean canshare = roomUser.getProperties().containsKey("canshare") && Tools.isTure(roomUser.getProperties().get("canshare")) && RoomControler.isSetStudentShareScreen();
        TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "canshare", !canshare);
        return false;
    }

    /**
     * 同步文档显示页
     */
    public void synchronizationShowPage() {
        // Does nothing when no document is open; otherwise it publishes the document's page data
        // to everyone as "ShowPage".
        ShareDoc currentFileDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
        if (currentFileDoc != null) {
            JSONObject doc = Packager.pageSendData(currentFileDoc);
            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), doc.toString(), true, null, null);
        }
    }

    /**
     * Builds the arguments resolveBundle expects. The room-user key gets the text before ':'; for
     * example "peer1:camA" stores "peer1" there and the full id under KEY_USERVIDEOPEERID.
     */
    public Bundle setBundle(VideoState videoState, int mLayoutState, int showX, int showY, int videoHeight, int gravity, String VideoPeerid, String soleOnlyId) {
        Bundle bundle = new Bundle();
        bundle.putParcelable(KEY_USERVIDEO, videoState);
        bundle.putInt(KEY_LAYOUT, mLayoutState);
        bundle.putInt(KEY_X, showX);
        bundle.putInt(KEY_Y, showY);
        bundle.putInt(KEY_VIDEOHEIGHT, videoHeight);
        bundle.putInt(KEY_GRAVITY, gravity);
        bundle.putString(KEY_ROOMUSER, VideoPeerid.contains(":") ? VideoPeerid.substring(0, VideoPeerid.indexOf(":")) : VideoPeerid);
        bundle.putString(KEY_USERVIDEOPEERID, VideoPeerid);
        bundle.putString(KEY_SOLEONLYID, soleOnlyId);
        return bundle;
    }

    private void showToastAudio(Context mContext, String audioError) {
    }


    /**
     * Set this before the dialog handles taps; audio, fuwe, change, zoom and gift paths call the
     * listener directly.
     */
    public void setOnCallbackListener(OnVideoClickCallbackListener onCallbackListener) {
        this.onCallbackListener = onCallbackListener;
    }

}
