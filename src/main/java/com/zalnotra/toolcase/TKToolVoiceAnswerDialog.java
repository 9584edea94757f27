/*
 * Shows the voice-answer classroom dialog, whose layout depends on the shared TKVoiceTestUtil
 * answer bean and on the local user's role. In the open state a teacher or assistant picks a
 * language and a time limit, and tvStart hands both to the VoiceActionListener. In the start state
 * teachers see the submitted answers with counts, while students see a ready animation followed by
 * submit and redo controls. initData registers the dialog as TKVoiceTestUtil's VoiceTestListener,
 * so the submit, start, tick, finish, skip and upload callbacks drive later refreshes. updateView,
 * updateData and updateSize each branch on the same state and role checks, so a new state has to
 * be handled in all three.
 */
package com.zalnotra.toolcase;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cz.msebera.android.httpclient.util.TextUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.zalnotra.R;
import com.zalnotra.adapter.VoiceAnswerAdapter;
import com.zalnotra.entity.VoiceLangEnum;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.BaseClassRoomActivity;
import com.zalnotra.ui.dialog.BaseFragmentDialog;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.utils.TKVoiceTestUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Arrays;

public class TKToolVoiceAnswerDialog extends BaseFragmentDialog implements TKVoiceTestUtil.VoiceTestListener {

    /**
     * timePos indexes this array and timeDescArray together, so both arrays must keep the same
     * length and order.
     */
    private final Integer[] timeArray = new Integer[]{
            10, 20, 30, 60
    };
    private final String[] timeDescArray = new String[]{
            "10s", "20s", "30s", "60s"
    };

    /**
     * One shared dialog is handed out by getInstance. dismissDialog clears it, so the next
     * getInstance call builds a fresh fragment.
     */
    private static volatile TKToolVoiceAnswerDialog mInstance;
    private TextView tvLang;
    private View mRootView;
    private ImageView ivClose;
    private TextView tvTime;
    private ConstraintLayout clLang, clTime, clPermission, clParent;
    private TextView tvStart;
    private Group groupStu, groupTeaStart, groupTeaOpen;

    /**
     * The adapter is rebuilt on every updateResult, and the previous one releases its media player
     * first. onDetach releases the last adapter and drops it.
     */
    private VoiceAnswerAdapter answerAdapter;
    private LottieAnimationView lavLoading;
    private LottieAnimationView lavReady;
    private LottieAnimationView lavRecord;

    /**
     * langPos indexes VoiceLangEnum.values() and timePos indexes timeArray. initData resets them
     * to 1 and 0 before its updateData call.
     */
    private int langPos;
    private int timePos;
    private TextView tvStuTimer;
    private TextView tvSubmit;
    private TextView tvRedo;
    private TextView tvTeaTimer;
    private TextView tvTotalNum;
    private TextView tvSubmitNum;
    private TextView tvUnsubmittedNum;
    private RecyclerView rvAnswer;
    /**
     * lang and time are the values passed to listener.onStart. updateData sets them from the
     * positions, and the selection popups change them. onClick sends them only when time is above
     * zero and lang is not empty.
     */
    private String lang;
    private int time;
    private TextView tvTeaTitle;
    private CheckBox chTransVoice;
    private TextView tvSubmitEmpty;
    /**
     * Receives the user's actions: start, ready end, permission request, redo and submit. Every
     * call site checks for null, so without a listener those taps do nothing.
     */
    private TKVoiceTestUtil.VoiceActionListener listener;

    /**
     * Uses double-checked locking on the volatile field, so concurrent first calls still create
     * only one dialog.
     */
    public static TKToolVoiceAnswerDialog getInstance() {
        if (mInstance == null) {
            synchronized (TKToolVoiceAnswerDialog.class) {
                if (mInstance == null) {
                    mInstance = new TKToolVoiceAnswerDialog();
                }
            }
        }
        return mInstance;
    }

    public void setListener(TKVoiceTestUtil.VoiceActionListener listener) {
        this.listener = listener;
    }

    /**
     * The stored view is passed to configViewPercent in updateSize.
     */
    public void setRootView(View rootView) {
        mRootView = rootView;
    }

    @Override
    protected int getLayoutResId() {
        // Tablets get their own layout. updateSize also picks different fractions for them.
        if (Tools.isPad()) {
            return R.layout.tk_dialog_voice_answer_pad;
        }
        return R.layout.tk_dialog_voice_answer;
    }

    @Override
    protected void resolveBundle(Bundle bundle) {

    }

    /**
     * Only looks up views and wires some clicks. Visibility is decided later in updateView, and
     * tvSubmit and tvRedo get their click listeners only in updateView's student branch.
     */
    @Override
    protected void initView(View view) {
        clParent = view.findViewById(R.id.tl_cl_av_parent);

        tvTeaTitle = view.findViewById(R.id.tk_tv_va_title);
        ivClose = view.findViewById(R.id.tk_iv_va_close);
        ivClose.setOnClickListener(this);

        tvLang = view.findViewById(R.id.tk_tv_select_lang);
        tvTime = view.findViewById(R.id.tk_tv_va_select_time);
        clLang = view.findViewById(R.id.tk_va_cl_lang);
        clTime = view.findViewById(R.id.tk_va_cl_time);
        tvStart = view.findViewById(R.id.tk_tv_va_start);
        groupTeaOpen = view.findViewById(R.id.tk_group_va_tea_open);
        tvStart.setOnClickListener(this);

        groupTeaStart = view.findViewById(R.id.tk_group_va_tea_start);
        tvTeaTimer = view.findViewById(R.id.tk_tv_va_tea_time);
        tvTotalNum = view.findViewById(R.id.tk_tv_va_user_num);
        tvSubmitNum = view.findViewById(R.id.tk_tv_va_submitted);
        tvUnsubmittedNum = view.findViewById(R.id.tk_tv_va_unsubmitted);
        tvSubmitEmpty = view.findViewById(R.id.tk_tv_va_submit_empty);
        rvAnswer = view.findViewById(R.id.tk_rv_va_submit);
        chTransVoice = view.findViewById(R.id.tk_cb_trans_voice);
        // Passes the checked state to the adapter's setShowContent and redraws all rows. Before
        // updateResult has created an adapter, toggling changes nothing.
        chTransVoice.setOnCheckedChangeListener((compoundButton, b) -> {
            if (answerAdapter != null) {
                answerAdapter.setShowContent(b);
                answerAdapter.notifyDataSetChanged();
            }
        });

        lavReady = view.findViewById(R.id.tk_av_lav_ready);
        clPermission = view.findViewById(R.id.tk_cl_av_permission);
        clPermission.setOnClickListener(this);
        lavRecord = view.findViewById(R.id.tv_lav_av_record);

        groupStu = view.findViewById(R.id.tk_group_av_stu);
        tvStuTimer = view.findViewById(R.id.tk_tv_va_stu_time);
        tvRedo = view.findViewById(R.id.tk_tv_va_redo);
        tvSubmit = view.findViewById(R.id.tk_tv_va_summit);
        lavLoading = view.findViewById(R.id.tk_lav_av_loading);
    }

    /**
     * Open is checked before start, and within each state the role picks the branch. Students in
     * the open state, and users who are neither teacher, assistant nor student, get no changes
     * here.
     */
    private void updateView() {
        if (TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isOpen()) {
            // 设置弹框
            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                tvTeaTitle.setVisibility(View.VISIBLE);
                ivClose.setVisibility(View.VISIBLE);
                groupTeaStart.setVisibility(View.GONE);
                groupTeaOpen.setVisibility(View.VISIBLE);
                clParent.setBackground(mContext.getResources().getDrawable(R.drawable.tk_dialog_shadow));
            }
        } else if (TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isStart()) {
            // 答题弹框
            if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
                // 老师/助教
                groupTeaOpen.setVisibility(View.GONE);
                tvTeaTitle.setVisibility(View.GONE);
                ivClose.setVisibility(View.GONE);
                // When isInList is true, the ready animation is skipped and the result panel shows
                // at once. Otherwise the panel appears only when the animation ends.
                if (TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isInList()) {
                    onTeaStart();
                } else {
                    // The background is cleared so only the ready animation shows while it plays.
                    clParent.setBackground(null);
                    clParent.setBackgroundColor(mContext.getColor(R.color.transparent));
                    // 准备动画
                    lavReady.setVisibility(View.VISIBLE);
                    lavReady.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            // When the animation ends, the result panel is revealed and onReadyEnd
                            // is reported to the listener.
                            onTeaStart();
                            if (listener != null) {
                                listener.onReadyEnd();
                            }
                        }
                    });
                }
            } else if (TKUserUtil.mySelf_isStudent()) {
                // 学生
                tvSubmit.setOnClickListener(this);
                tvRedo.setOnClickListener(this);
                ivClose.setVisibility(View.GONE);
                tvTeaTitle.setVisibility(View.GONE);
                groupTeaStart.setVisibility(View.GONE);
                clParent.setBackground(null);
                clParent.setBackgroundColor(mContext.getColor(R.color.transparent));
                // When isTimerTick is true, the countdown is already running, so the animation is
                // skipped. Both paths end with the shadow background, submit enabled, the student
                // group shown and, if storage permission is missing, the permission panel.
                if (!TKVoiceTestUtil.getInstance().isTimerTick()) {
                    // 准备动画
                    lavReady.setVisibility(View.VISIBLE);
                    lavReady.addAnimatorListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            lavReady.setVisibility(View.GONE);
                            clParent.setBackground(mContext.getResources().getDrawable(R.drawable.tk_dialog_shadow));
                            // Submit is enabled each time the controls appear, because onClick
                            // disables it after a submit.
                            tvSubmit.setEnabled(true);
                            groupStu.setVisibility(View.VISIBLE);
                            if (listener != null) {
                                listener.onReadyEnd();
                            }
                            // Tapping the permission panel calls listener.onRequestPermission.
                            if (!BaseClassRoomActivity.checkStoragePermission(requireActivity())) {
                                clPermission.setVisibility(View.VISIBLE);
                            }
                        }
                    });
                } else {
                    lavReady.setVisibility(View.GONE);
                    clParent.setBackground(mContext.getResources().getDrawable(R.drawable.tk_dialog_shadow));
                    tvSubmit.setEnabled(true);
                    groupStu.setVisibility(View.VISIBLE);
                    if (!BaseClassRoomActivity.checkStoragePermission(requireActivity())) {
                        clPermission.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * This is the shared ending of the teacher start path. updateData rebuilds the answer list and
     * updateSize resizes the window before the panel is revealed. If the box was unchecked,
     * setChecked(true) fires its listener, which turns content display on in the new adapter.
     */
    private void onTeaStart() {
        updateData();
        updateSize();
        clParent.setBackground(mContext.getResources().getDrawable(R.drawable.tk_dialog_shadow));
        tvTeaTitle.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        groupTeaStart.setVisibility(View.VISIBLE);
        chTransVoice.setChecked(true);
        lavReady.setVisibility(View.GONE);
    }

    @Override
    protected void initData() {
        updateView();
        // With cancel turned off, back presses and outside touches do not close the dialog. Only
        // the close button or dismissDialog does.
        setCancelable(false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            Window window = getDialog().getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            params.flags |= WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL; // 弹框外的触摸传给下层
            window.setAttributes(params);
        }
        // These defaults are set after updateView but before updateData, so the teacher pickers
        // start on the second language entry and the first time option.
        langPos = 1;
        timePos = 0;

        // After this, TKVoiceTestUtil calls back into this dialog. Each callback except onUpload
        // first checks getDialog and isAdded and returns when the dialog is gone.
        TKVoiceTestUtil.getInstance().setListener(this);
        updateData();
    }

    /**
     * Sizing runs here because updateSize returns early until getDialog is non-null and the
     * fragment is added.
     */
    @Override
    public void onStart() {
        super.onStart();
        updateSize();
    }

    /**
     * In the open state, teachers get the pickers filled from the stored positions. Each click
     * opens VoiceAnswerSelectPopWindow, whose callback updates the position, label and value
     * together. In the start state the answer list is rebuilt instead, and students are left
     * untouched.
     */
    public void updateData() {
        if ((TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant())
                && TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isOpen()) {
            // For example, with langPos 1 the second VoiceLangEnum constant supplies both lang and
            // the shown text.
            lang = VoiceLangEnum.values()[langPos].getLang();
            tvLang.setText(VoiceLangEnum.values()[langPos].getDesc());
            clLang.setOnClickListener(view -> VoiceAnswerSelectPopWindow.getInstance().showPopupWindow(requireActivity(), clLang, Arrays.asList(VoiceLangEnum.values()), langPos,
                    position -> {
                        langPos = position;
                        VoiceLangEnum voiceLangEnum = VoiceLangEnum.values()[position];
                        tvLang.setText(voiceLangEnum.getDesc());
                        lang = voiceLangEnum.getLang();
                    }));

            // For example, timePos 0 gives time 10 and the label 10s. Picking position 3 later
            // sets 60 and 60s.
            time = timeArray[timePos];
            tvTime.setText(timeDescArray[timePos]);
            clTime.setOnClickListener(view -> VoiceAnswerSelectPopWindow.getInstance().showPopupWindow(requireActivity(), clTime, Arrays.asList(timeDescArray), timePos,
                    position -> {
                        timePos = position;
                        tvTime.setText(timeDescArray[position]);
                        time = timeArray[position];
                    }));
        } else if ((TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant())
                && TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isStart()) {
            updateResult();
        }
    }

    /**
     * Releases the old adapter's media player before replacing it, then binds a new adapter over
     * the bean's submitted-user list. The counts are refreshed at the end.
     */
    private void updateResult() {
        if (answerAdapter != null) {
            answerAdapter.releaseMediaPlayer();
        }
        answerAdapter = null;
        answerAdapter = new VoiceAnswerAdapter(requireContext(), TKVoiceTestUtil.getInstance().getVoiceAnswerBean().getSummitUserBeanList(), R.layout.item_voice_answer);
        answerAdapter.setNeedScaleView(false);
        rvAnswer.setAdapter(answerAdapter);
        rvAnswer.setLayoutManager(new LinearLayoutManager(requireContext()));
        // 只添加一次，避免间距叠加
        if (rvAnswer.getItemDecorationCount() == 0) {
            rvAnswer.addItemDecoration(new RecyclerView.ItemDecoration() {
                @Override
                public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                    super.getItemOffsets(outRect, view, parent, state);
                    // Each row gets a 2dp gap below it.
                    outRect.bottom = KeyBoardUtil.dp2px(requireContext(), 2f);
                }
            });
        }

        // An empty submission list shows the empty text in place of the list.
        if (TKVoiceTestUtil.getInstance().getVoiceAnswerBean().getSummitUserBeanList().isEmpty()) {
            tvSubmitEmpty.setVisibility(View.VISIBLE);
            rvAnswer.setVisibility(View.GONE);
        } else {
            tvSubmitEmpty.setVisibility(View.GONE);
            rvAnswer.setVisibility(View.VISIBLE);
            if (answerAdapter != null) {
                answerAdapter.notifyDataSetChanged();
            }
        }
        updateUserNum();
    }

    /**
     * The total counts role-2 users now in the room, and the submitted number is the size of the
     * submit map. The unsubmitted number is their difference clamped at zero: for example, 5
     * students and 7 entries give 0, not -2.
     */
    public void updateUserNum() {
        int stuNum = getStuNum();
        int submitNum = TKVoiceTestUtil.getInstance().getVoiceAnswerBean().getSummitBeanMap().size();
        tvTotalNum.setText(String.format(getString(R.string.tk_user_num), stuNum));
        tvSubmitNum.setText(String.format(getString(R.string.tk_submitted), submitNum));
        tvUnsubmittedNum.setText(String.format(getString(R.string.tk_unsubmitted), Math.max(stuNum - submitNum, 0)));
    }

    /**
     * Reads the room manager's user map at call time, so joins and leaves change the total only on
     * the next refresh.
     */
    private int getStuNum() {
        int iStuNum = 0;
        for (RoomUser roomUser : TKRoomManager.getInstance().getUsers().values()) {
            // 2 为学生角色
            if (roomUser.getRole() == 2) {
                iStuNum++;
            }
        }
        return iStuNum;
    }

    /**
     * Each new submission rebuilds the whole list and the counts.
     */
    @Override
    public void onReceiveSubmit() {
        if (getDialog() == null || !isAdded()) {
            return;
        }
        updateResult();
    }

    /**
     * Re-running updateView switches from the setup layout to the answering layout for the current
     * role.
     */
    @Override
    public void onReceiveStart() {
        if (getDialog() == null || !isAdded()) {
            return;
        }
        updateView();
    }

    /**
     * The two fractions passed to configViewPercent depend on state, role and device. Teacher
     * setup uses 0.35/0.6 on a tablet and 0.5/0.9 otherwise. Teacher results use 0.6/0.7 or
     * 0.7/0.9, and student answering uses 0.4/0.55 or 0.6/0.9. Any other combination leaves the
     * size unchanged.
     */
    private void updateSize() {
        if (getDialog() == null || !isAdded()) {
            return;
        }
        if ((TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant())
                && TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isOpen()) {
            configViewPercent(Gravity.CENTER, Tools.isPad() ? 0.35f : 0.5f, Tools.isPad() ? 0.6f : 0.9f, mRootView);
        } else if ((TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) && TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isStart()) {
            configViewPercent(Gravity.CENTER, Tools.isPad() ? 0.6f : 0.7f, Tools.isPad() ? 0.7f : 0.9f, mRootView);
        } else if (TKUserUtil.mySelf_isStudent() && TKVoiceTestUtil.getInstance().getVoiceAnswerBean().isStart()) {
            configViewPercent(Gravity.CENTER, Tools.isPad() ? 0.4f : 0.6f, Tools.isPad() ? 0.55f : 0.9f, mRootView);
        }
    }

    /**
     * Releases the adapter's media player once the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        if (answerAdapter != null) {
            answerAdapter.releaseMediaPlayer();
            answerAdapter = null;
        }
    }

    /**
     * Dismisses, allowing state loss, and clears the singleton only when a dialog exists.
     * Otherwise mInstance stays set.
     */
    public void dismissDialog() {
        if (getDialog() != null) {
            dismissAllowingStateLoss();
            mInstance = null;
        }
    }

    /**
     * Does nothing before initView has found clPermission.
     */
    public void isShowPermission(boolean isShow) {
        if (clPermission != null) {
            clPermission.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        if (view == tvStart) {
            if (listener != null && time > 0 && !TextUtils.isEmpty(lang)) {
                listener.onStart(time, lang);
            }
        } else if (view == ivClose) {
            //关闭窗口
            TKRoomManager.getInstance().delMsg("VoiceAnswering", "VoiceAnswering",
                    "__allExceptAuditor", "");
            dismiss();
        } else if (view == clPermission) {
            // 获取权限
            if (listener != null) {
                listener.onRequestPermission();
            }
        } else if (view == tvRedo) {
            if (listener != null) {
                listener.onRedo();
            }
        } else if (view == tvSubmit) {
            if (listener != null) {
                listener.onSubmit();
            }
            // Submit is disabled right after the tap. It is enabled again when the student
            // controls are shown or when onSkipReady runs.
            tvSubmit.setEnabled(false);
        }
    }

    /**
     * Only visible timers are updated. The teacher timer uses formatDurationRest, which reads the
     * value as whole seconds; the student timer shows the raw number with an S. For example, 75
     * shows 01:15 for the teacher and 75S for the student.
     */
    @Override
    public void onTick(long millisUntilFinished) {
        if (getDialog() == null || !isAdded()) {
            return;
        }
        if (tvTeaTimer != null && tvTeaTimer.getVisibility() == View.VISIBLE) {
            long countDown = millisUntilFinished;
            tvTeaTimer.setText(formatDurationRest(countDown));
        }
        if (tvStuTimer != null && tvStuTimer.getVisibility() == View.VISIBLE) {
            tvStuTimer.setText(millisUntilFinished + "S");
        }
    }

    /**
     * A student's dialog closes when time runs out. A teacher's stays open, with the timer cleared
     * and, while the empty text is visible, that text replaced by the no-submission message.
     */
    @Override
    public void onFinish() {
        if (getDialog() == null || !isAdded()) {
            return;
        }
        if (TKUserUtil.mySelf_isStudent()) {
            // 关闭弹框
            TKToolVoiceAnswerDialog.getInstance().dismissDialog();
        } else if (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isAssistant()) {
            if (tvTeaTimer != null && tvTeaTimer.getVisibility() == View.VISIBLE) {
                tvTeaTimer.setText("");
            }
            if (tvSubmitEmpty != null && tvSubmitEmpty.getVisibility() == View.VISIBLE) {
                tvSubmitEmpty.setText(R.string.tk_voice_answer_no_submit);
            }
        }
    }

    /**
     * Converts milliseconds to mm:ss, so 75000 becomes 75 seconds and shows as 01:15. Minutes are
     * not capped, so 3600000 shows 60:00.
     */
    public String formatDuration(long durationMillis) {
        int totalSeconds = (int) (durationMillis / 1000);
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Uses the same layout as formatDuration, but the input is already in seconds, so 75 gives
     * 01:15.
     */
    public String formatDurationRest(long durationMillis) {
        int totalSeconds = (int) durationMillis;
        int minutes = totalSeconds / 60;
        int seconds = totalSeconds % 60;
        return String.format("%02d:%02d", minutes, seconds);
    }

    /**
     * Stops a visible ready animation and hides it, then enables submit without waiting for the
     * animation to end. The permission panel is shown if storage permission is missing.
     */
    @Override
    public void onSkipReady() {
        if (getDialog() == null || !isAdded()) {
            return;
        }
        if (lavReady != null && lavReady.getVisibility() == View.VISIBLE) {
            lavReady.cancelAnimation();
            lavReady.setVisibility(View.GONE);
        }
        tvSubmit.setEnabled(true);
        if (!BaseClassRoomActivity.checkStoragePermission(requireActivity())) {
            isShowPermission(true);
        }
    }

    /**
     * Shows the loading animation when the listener reports an upload.
     */
    @Override
    public void onUpload() {
        lavLoading.setVisibility(View.VISIBLE);
    }
}
