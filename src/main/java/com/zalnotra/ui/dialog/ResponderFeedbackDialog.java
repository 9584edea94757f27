/*
 * Shows the result of a responder round in a transparent, non-cancelable window that lets touches
 * outside it reach the screen behind. Callers get the dialog through getInstance or
 * showWithContext, which share one static instance and build a new one when the context changes.
 * showResponderSuccess or showResponderFailure then picks which views are visible. The restart
 * button publishes a new responder message and a drag position to everyone, close deletes that
 * message, and after a success the speech button changes the student's publish state.
 */
package com.zalnotra.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.plusfunction.TkStatisticsManager;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.MaxVideoUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ResponderFeedbackDialog extends Dialog {

    private ImageView ivBox;
    private TextView tvNobodyToSnatch;
    private TextView tvStudentName;
    private TextView tvResponderAlready;
    private TextView tvSpeech;
    private TextView tvRestartResponder;
    private ImageView ivClose;
    private Context mActivity;
    /**
     * Shared by getInstance and showWithContext, and replaced by either one when it is given a
     * different context.
     */
    private static ResponderFeedbackDialog instance;

    private ResponderFeedbackDialog(Context activity) {
        super(activity);
        mActivity = activity;
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Passing FLAG_NOT_TOUCH_MODAL as both value and mask sets only that flag, so touches
        // outside the dialog reach the windows behind it, while back presses and outside taps
        // still cannot dismiss it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        init(activity);
    }

    private void init(Context activity) {
        View view = LayoutInflater.from(activity).inflate(R.layout.tk_dialog_responder_result, null);
        setContentView(view);
        // Removes the default dimming so the classroom behind stays at full brightness.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        ivBox = view.findViewById(R.id.ivBox);
        tvNobodyToSnatch = view.findViewById(R.id.tvNobodyToSnatch);
        tvStudentName = view.findViewById(R.id.tvStudentName);
        tvResponderAlready = view.findViewById(R.id.tvResponderAlready);
        tvSpeech = view.findViewById(R.id.tvSpeech);
        tvRestartResponder = view.findViewById(R.id.tvRestartResponder);
        ivClose = view.findViewById(R.id.ivClose);

        tvRestartResponder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismisses before building any JSON, so the panel closes even when publishing
                // fails; the message marks the responder shown but not begun, with no user
                // recorded.
                dismiss();
                try {
                    JSONObject object = new JSONObject();
                    object.put("isShow", true);
                    object.put("begin", false);
                    object.put("userAdmin", "");
                    object.put("blinkTime", 3);
                    TKRoomManager.getInstance().pubMsg("qiangDaQi", "qiangDaQiMesg", RoomPubMsgToIdUtil.getInstance().getToAll(), object.toString(), true, null, null);

                    JSONObject jsonObject2 = new JSONObject();
                    // Sends 0.5 for both left and top so every client puts the responder at the
                    // same position.
                    jsonObject2.put("percentLeft", 0.5);
                    jsonObject2.put("percentTop", 0.5);
                    TKRoomManager.getInstance().pubMsg("ResponderDrag", "ResponderDrag", RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject2.toString(), false, "ClassBegin", null);
                } catch (JSONException e) {
                    // On failure only the stack trace is printed and the dialog stays dismissed.
                    e.printStackTrace();
                }
            }
        });
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Close deletes the responder message instead of publishing a reset, addressed to
                // the getToExauditor id with no extra data.
                TKRoomManager.getInstance().delMsg("qiangDaQi", "qiangDaQiMesg",
                        RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
            }
        });
    }

    /**
     * Compares contexts with equals; on a mismatch it builds a new dialog and drops the old
     * reference without dismissing it.
     */
    public static ResponderFeedbackDialog getInstance(Context activity) {
        if (instance == null) {
            instance = new ResponderFeedbackDialog(activity);
        } else {
            if (!instance.mActivity.equals(activity)) {
                instance = new ResponderFeedbackDialog(activity);
            }
        }
        return instance;
    }

    /**
     * Compares contexts by reference and ignores a null context. When the context differs it
     * stores a new dialog as the shared instance and shows that one instead of this. Showing is
     * skipped when the target is already visible.
     */
    public void showWithContext(Context activity) {
        ResponderFeedbackDialog dialog = this;
        if (mActivity != activity) {
            if (activity != null) {
                instance = new ResponderFeedbackDialog(activity);
                dialog = instance;
            }
        }

        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * The speech listener captures id and looks the user up again on each click, so it acts on the
     * student's state at click time and warns when the student has left.
     */
    public void showResponderSuccess(String studentName, String id) {
        tvStudentName.setVisibility(View.VISIBLE);
        tvResponderAlready.setVisibility(View.VISIBLE);
        tvSpeech.setVisibility(View.VISIBLE);
        tvRestartResponder.setVisibility(View.VISIBLE);
        tvRestartResponder.setBackground(getContext().getDrawable(R.drawable.tk_shape_0f8690ae_r25));
        tvRestartResponder.setTextColor(Color.parseColor("#848493"));

        tvNobodyToSnatch.setVisibility(View.GONE);
        ivBox.setVisibility(View.GONE);
        tvStudentName.setText(studentName);
        tvSpeech.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RoomUser user = TKUserUtil.getRoomUser(id);
                if (user == null) {
                    TKToast.customToastOnce(mActivity, mActivity.getString(R.string.student_left_classroom));
                    return;
                }
                int type = -1;
                int publishState = user.getPublishState();
                // 根据当前状态，设置推送新的状态和提示
                if (publishState < 1) { // 当前未上台
                    // Here a missing microphone only warns; the student still goes on stage unless
                    // the video seat limit is reached.
                    if (!user.isHasAudio()) {
                        TKToast.customToastOnce(mActivity, mActivity.getString(R.string.tk_student_mic_abnormal_cannot_speak));
                    }
                    if (MaxVideoUtil.isAchieveMaxVideo(user)) {
                        TKToast.customToastOnce(mActivity, mActivity.getString(R.string.member_overload));
                        return;
                    } else {
                        handleUserGoToStage(user);
                    }

                    return;
                }
                if (!user.isHasAudio()) {
                    TKToast.customToastOnce(mActivity, mActivity.getString(R.string.tk_student_mic_abnormal_cannot_speak));
                    return;
                }
                // States 1 and 3 only show the on-stage toast; 2 maps to type 3 and 4 to type 1,
                // so publishState 2 pushes type 3 to everyone; any other state leaves type at -1
                // and nothing is sent.
                switch (publishState) {
                    case 1:
                    case 3:
                        TKToast.customToastOnce(mActivity, mActivity.getString(R.string.tk_student_on_stage_mic_ok));
                        return;
                    case 2:
                        type = 3;
                        break;
                    case 4:
                        type = 1;
                        break;
                }
                if (type != -1)
                    DoubleShotUtils.getInstance().pushNewStateMain(user, RoomPubMsgToIdUtil.getInstance().getToAll(), type);
            }
        });
    }

    /**
     * A speech listener set by an earlier success stays attached, but its button is hidden here,
     * so it cannot be clicked.
     */
    public void showResponderFailure() {
        tvStudentName.setVisibility(View.GONE);
        tvResponderAlready.setVisibility(View.GONE);
        tvSpeech.setVisibility(View.GONE);
        tvRestartResponder.setBackground(getContext().getDrawable(R.drawable.bg_3997f8_30));
        tvRestartResponder.setTextColor(getContext().getColor(R.color.white));

        tvNobodyToSnatch.setVisibility(View.VISIBLE);
        ivBox.setVisibility(View.VISIBLE);
    }

    /**
     * Picks type 3 only when the user's video is not disabled, the room is not audio-only and the
     * camera is not closed; any one of these keeps type 1, as in an audio-only room. It then
     * clears the user's raisehand property for everyone and logs the stage event.
     */
    private void handleUserGoToStage(RoomUser selectedChatUser) {
        boolean videodisable = Tools.isTure(selectedChatUser.getProperties().get("tk_disablevideo"));
        boolean onlyAudio = RoomSession.isOnlyAudioRoom;
        boolean isNoCamera = RoomControler.isClosecamera();
        int type = 1;
        if (!videodisable && !onlyAudio && !isNoCamera) {
            type = 3;
        }
        DoubleShotUtils.getInstance().pushNewState(selectedChatUser, RoomPubMsgToIdUtil.getInstance().getToAll(), type);
        TKRoomManager.getInstance().changeUserProperty(selectedChatUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);
        TkStatisticsManager.getInstance().onEventUserListClick("click_video_updownfloor", "上台");
    }
}
