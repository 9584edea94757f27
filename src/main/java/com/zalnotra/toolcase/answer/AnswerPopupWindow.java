/*
 * Runs one floating answer-card popup for a classroom quiz, in one of two modes chosen by the
 * user's role. Students, spectators and auditors answer through the publish view, while the other
 * roles pick a question type and then follow results in the statistics view. setActivity must come
 * before initPopupWindow, which inflates the layout, gives both views the same answer list and
 * builds the PopupWindow; showPopupWindow rebuilds it lazily after dismiss has torn it down. Start
 * and end messages arrive through setStartData and setEndData, which parse the question JSON, size
 * the window and switch which view is visible. The position from external moves and from drags is
 * stored, so hiding and re-showing, including minimizing, puts the window back where it was.
 */
package com.zalnotra.toolcase.answer;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talmeno.bean.AnswerBean;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.interfaces.ShowingPopupWindowInterface;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.LayoutPopupWindow;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.PlayBackSeekPopupWindow;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnswerPopupWindow implements View.OnClickListener, View.OnTouchListener, AnswerStatisticsView.StatisticsListener , MovePopupwindowTouchListener.onMoveListener {
    /**
     * Lazily created shared instance; it is volatile so the double-checked locking in getInstance
     * hands other threads a fully constructed object.
     */
    private static volatile AnswerPopupWindow instance = null;
    public View contentView;

    private Activity mActivity;
    private PopupWindow popupWindow;
    private ImageView close;
    private ImageView ivMinimize;
    PublishAnswerView publishAnswerView;
    AnswerStatisticsView answerStatisticsView;
    /**
     * The same list object is handed to both the publish view and the statistics view in
     * initPopupWindow.
     */
    private List<AnswerBean> answerList = new ArrayList<>();
    private ShowingPopupWindowInterface showingPopupWindowInterface;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private int answerCount = 0;
    /**
     * Set by showPopupWindow and cleared only by dismiss. setVisibility(VISIBLE) re-shows the
     * window only while this is true, so a hide caused by layout or minimizing can be undone
     * later.
     */
    private boolean isShow = false;
    /**
     * Last position passed to movePopupWindow, kept so setVisibility can replay the move when
     * either coordinate is non-zero.
     */
    private double moveX;
    private double movieY;
    private boolean isHaiping;
    private View mRootView;
    /**
     * Last drag offsets reported by the move listener through onMove. An axis whose offset is zero
     * stays centred when the window is shown.
     */
    private int offsetX;
    private int offsetY;
    private TextView answer_title, answer_student_title, tv_judgment,
            tv_selected;
    /**
     * Correct options from the latest start message, forwarded to whichever view is active.
     */
    JSONArray rightOptions;
    private LinearLayout llyt_type;
    /**
     * True for a JudgeQuestion (true/false), false for multiple choice. It survives setEndData
     * calls whose state carries no questionType.
     */
    private boolean isSelectedType = false;
    private String quesID;

    private AnswerPopupWindow() {
        // Refuses a second construction while an instance is held; resetInstance clears the field
        // so getInstance can build a new one.
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static AnswerPopupWindow getInstance() {

        // Double-checked locking: the unsynchronized test skips the lock once the instance exists,
        // and the inner test stops two threads that both passed the first test from creating two
        // instances.
        if (instance == null) {
            synchronized (AnswerPopupWindow.class) {
                if (instance == null) {
                    instance = new AnswerPopupWindow();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        // Only drops the static reference; a showing popup is not dismissed here.
        instance = null;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     * 教师端设置学生端设置我的最后一次答案
     *
     * @param answer
     */
    public void setLastMyAnswer(StringBuffer answer) {
        // answerStatisticsView is only assigned in initPopupWindow, so this must not run before
        // it.
        answerStatisticsView.setLastAnswer(answer);
    }

    public void initPopupWindow() {

        // mActivity must already be set by setActivity, because it supplies the inflater here and
        // the screen size and resources used later.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_tools_answer_pad, null);
        publishAnswerView = contentView.findViewById(R.id.publish_answer_view);
        answerStatisticsView = contentView.findViewById(R.id.answer_statistics_view);
        answer_title = contentView.findViewById(R.id.answer_title);
        answer_student_title = contentView.findViewById(R.id.answer_student_title);
        llyt_type = contentView.findViewById(R.id.llyt_type);
        tv_selected = contentView.findViewById(R.id.tv_selected);
        tv_judgment = contentView.findViewById(R.id.tv_judgment);
        tv_selected.setOnClickListener(this);
        tv_judgment.setOnClickListener(this);
        publishAnswerView.setAnswerList(answerList);
        answerStatisticsView.setAnswerList(answerList);
        close = contentView.findViewById(R.id.tools_img_close);
        close.setOnClickListener(this);

        ivMinimize = contentView.findViewById(R.id.tk_iv_minimize);
        // The minimize button is offered to every role except patrol and parent users, and its
        // click does nothing in playback.
        if (!TKUserUtil.mySelf_isPatrolAndParent()) {
            ivMinimize.setVisibility(View.VISIBLE);
            ivMinimize.setOnClickListener(view -> {
                if(!TKUserUtil.mySelf_isPlayback()){
                    doMinimizeEvent(true);
                }
            });
        }
        // Roles that publish questions get the type selector instead of a title, starting on
        // multiple choice with four options.
        if (!(TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isParent() || TKUserUtil.mySelf_isSpectator()|| TKUserUtil.mySelf_isAuditors())) {
            answer_title.setVisibility(View.GONE);
            llyt_type.setVisibility(View.VISIBLE);
            selectedType(false);
            if (publishAnswerView != null) {
                publishAnswerView.initData(false, 4, isSelectedType);
                publishAnswerView.refreshView();
            }
        } else {
            answer_title.setVisibility(View.VISIBLE);
        }
        // Measuring with unspecified specs fills the measured width and height, which the
        // centre-offset math in showPopupWindow and setVisibility depends on.
        contentView.measure(0, 0);
        // The window object is reused across re-inits; dismiss sets it to null, so a new window is
        // built after a dismiss.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mActivity);
        }
        publishAnswerView.setPoPuPWindowUpdate(new PublishAnswerView.PoPuPWindowUpdate() {

            @Override
            public void update(int count) {
                // Resizes only a showing window of a live activity. The width is 519/1024 of the
                // screen for up to four options, plus a quarter of 300/1024 of the screen for each
                // extra option; height -2 is WRAP_CONTENT. On a 1024-px-wide screen, six options
                // give 519 + 75 × 2 = 669.
                if (mActivity != null && !mActivity.isDestroyed() && !mActivity.isFinishing() &&popupWindow != null && popupWindow.isShowing()) {
                    if (count <= 4) {
                        popupWindow.update(ScreenScale.getScreenWidth(mActivity) * 519 / 1024, -2);
                    } else {
                        popupWindow.update((int) (ScreenScale.getScreenWidth(mActivity) * 519 / 1024
                                + (ScreenScale.getScreenWidth(mActivity)) * 300 / 1024 / 4 * (count - 4)), -2);
                    }
                }
            }
        });
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // On Android 10 and later, turning off touch-modal lets touches outside the popup reach
        // the windows behind it.
        if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) {
            popupWindow.setTouchModal(false);
        }

        // Playback viewers get a non-focusable window.
        if(TKUserUtil.mySelf_isPlayback()){
            popupWindow.setFocusable(false);
        }else{
            popupWindow.setFocusable(true);
        }
        contentView.setTag(1);
        // The drag listener is created once per window build and reports each drag offset back
        // through onMove.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setType(1);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);
        // Any dismissal, whatever its path, resets the answer entry in the tools menu.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.answer);
            }
        });
    }

    public void setFocus(boolean isTrue) {
        // popupWindow is used without a null check, so this needs initPopupWindow to have run.
        if (isTrue) {
            popupWindow.setFocusable(true);
        } else {
            popupWindow.setFocusable(false);
        }
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /**
     * GONE dismisses only the window, leaving isShow, the views and stored positions intact.
     * VISIBLE re-shows it only if showPopupWindow ran before, then replays the stored external
     * move and then the drag offsets, so a later drag wins. The final update also runs after a
     * GONE.
     */
    public void setVisibility(int type) {
        if (popupWindow != null) {
            if (type == View.GONE) {
                popupWindow.dismiss();
            } else if (type == View.VISIBLE) {
                if (mRootView != null && isShow) {
                    showPopupWindow(mRootView);
                    if (moveX != 0 || movieY != 0) {
                        // Converts a stored absolute position into an offset from the centred
                        // position: x − (screenWidth − popupWidth) / 2. With a 1920-px screen, a
                        // 600-px popup and x = 660, the offset is 0, so the window stays centred.
                        movePopupWindow(mRootView, moveX - (ScreenScale.getScreenWidth(mActivity) - popupWindow.getContentView().getMeasuredWidth()) / 2, movieY - (ScreenScale.getScreenHeight(mActivity) - popupWindow.getContentView().getMeasuredHeight()) / 2, isHaiping);
                    }
                    if (offsetX != 0 || offsetY != 0) {
                        PopupWindowTools.movePopupWindow(popupWindow, offsetX - (ScreenScale.getScreenWidth(mActivity) - popupWindow.getContentView().getMeasuredWidth()) / 2, offsetY - (ScreenScale.getScreenHeight(mActivity) - popupWindow.getContentView().getMeasuredHeight()) / 2);
                    }
                }
            }
            popupWindow.update();
        }
    }

    /**
     * Applies a question-start message. The answering roles get a fresh publish view sized from
     * the options; the other roles get the statistics view primed for counting. When isRed is set,
     * it also asks the statistics view for current results.
     */
    public void setStartData(JSONObject data, long time, boolean isRed) {

        if (data != null && answerStatisticsView != null && publishAnswerView != null) {
            try {
                String quesId = data.getString("quesID");
                quesID = quesId;
                answerStatisticsView.setQuestionId(quesId);
                publishAnswerView.setQuestionId(quesId);
                JSONArray array = data.getJSONArray("options");
                JSONObject jsonObject = data.optJSONObject("state");
                // state must contain questionType; if it is missing, a JSONException skips the
                // rest of the parsing. questionDesc is optional and stays empty when absent.
                String questionType = jsonObject.getString("questionType");
                String questionDesc = "";
                if (jsonObject.has("questionDesc")){
                    questionDesc = jsonObject.getString("questionDesc");
                }
                rightOptions = data.getJSONArray("rightOptions");
                // Answering roles: statistics are hidden and cleared, and the publish view gets
                // the right options, one slot per entry of options (an empty array keeps the
                // previous layout), and then starts answering.
                if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()|| TKUserUtil.mySelf_isAuditors()) {
                    isSelectedType = questionType.equals("JudgeQuestion");
                    if(popupWindow != null && popupWindow.isShowing() && popupWindow.isAttachedInDecor()){
                        if (isSelectedType) {
                            popupWindow.update(ScreenScale.getScreenWidth(mActivity) * 519 / 1024, -2);
                        } else {
                            popupWindow.update(ScreenScale.getScreenWidth(mActivity) * 519 / 1024, -2);
                        }
                    }
                    publishAnswerView.setquestionDescState(questionDesc);
                    selectedType(isSelectedType);
                    if (array.length() > 0) {
                        if (publishAnswerView != null)
                            publishAnswerView.initData(true, array.length(), isSelectedType);
                    }

                    answerStatisticsView.setVisibility(View.GONE);
                    answerStatisticsView.clear();
                    publishAnswerView.setRightOptions(rightOptions);
                    publishAnswerView.setRightAnswerSize(rightOptions.length());
                    publishAnswerView.setVisibility(View.VISIBLE);
                    publishAnswerView.setAnswerList(answerList);
                    publishAnswerView.studentStartAnswer(isRed);
                } else {
                    // The other roles watch results. The type title replaces the selector, the
                    // static type flags shared by both view classes are set, and the statistics
                    // view is loaded with the option count, the right answers, the unanswered list
                    // and the user number.
                    if(popupWindow != null && popupWindow.isShowing() && popupWindow.isAttachedInDecor()){
                        popupWindow.update(ScreenScale.getScreenWidth(mActivity) * 519 / 1024, -2);
                    }
                    answer_title.setVisibility(View.VISIBLE);
                    llyt_type.setVisibility(View.GONE);
                    isSelectedType = questionType.equals("JudgeQuestion");
                    PublishAnswerView.isSelectedType = isSelectedType;
                    AnswerStatisticsView.isSelectedType = isSelectedType;
                    if (isSelectedType) {
                        answer_title.setText(mActivity.getResources().getString(R.string.tk_true_or_false));
                    } else {
                        answer_title.setText(mActivity.getResources().getString(R.string.tk_choice));
                    }
                    publishAnswerView.setVisibility(View.GONE);
                    answerStatisticsView.setVisibility(View.VISIBLE);
                    answerStatisticsView.setAnswerCount(array.length());
                    answerStatisticsView.setRightOptions(rightOptions);
                    answerStatisticsView.answerCount();
                    answerStatisticsView.initAnswerNumber();
                    answerStatisticsView.getNoAnswerList();
                    answerStatisticsView.setUserNumber();
                    if (!(TKUserUtil.mySelf_isStudent() ||TKUserUtil.mySelf_isSpectator())) {
                        answerStatisticsView.startTime(time);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();

            }
            // Runs even when the parsing above failed. If isRed is set, the statistics view either
            // loads per-option details from the options array or requests counts, as its
            // isRequestDetail flag decides.
            if (isRed) {
                if (answerStatisticsView.isRequestDetail()) {
                    answerStatisticsView.getDetailsData(data.optJSONArray("options"));
                } else {
                    answerStatisticsView.getCount();
                }
            }
        }
    }

    /**
     * Applies a question-end message. It resets the width, settles the question type and title,
     * then switches to the statistics view through setEndAnswerUi.
     */
    public void setEndData(JSONObject data, boolean isRed) {
        // The width goes back to the base 519/1024 of the screen, whatever the option count.
        if(popupWindow != null && popupWindow.isShowing()){
            popupWindow.update(ScreenScale.getScreenWidth(mActivity) * 519 / 1024, -2);
        }
        if (data != null) {
            try {
                JSONObject state = data.getJSONObject("state");
                JSONArray result = state.optJSONArray("result");
                String quesId = data.getString("quesID");
                quesID = quesId;
                if (publishAnswerView != null && answerStatisticsView != null) {
                    answerStatisticsView.setQuestionId(quesId);
                    publishAnswerView.setQuestionId(quesId);
                    // A questionType in state overrides the stored type. Without it, the type from
                    // the last start or tab selection is kept.
                    if (state.has("questionType")) {
                        String questionType = state.getString("questionType");
                        isSelectedType = questionType.equals("JudgeQuestion");
                        // When isRed is set, the publish view is rebuilt with one slot for each
                        // entry of state.result.
                        if (isRed && result != null) {
                            publishAnswerView.initData(true, result.length(), isSelectedType);
                        }
                        PublishAnswerView.isSelectedType = questionType.equals("JudgeQuestion");
                        AnswerStatisticsView.isSelectedType = questionType.equals("JudgeQuestion");
                        if (questionType.equals("JudgeQuestion")) {
                            answer_title.setText(mActivity.getResources().getString(R.string.tk_true_or_false));
                        } else {
                            answer_title.setText(mActivity.getResources().getString(R.string.tk_choice));
                        }
                    } else {
                        if (isRed && result != null) {
                            publishAnswerView.initData(true, result.length(), isSelectedType);
                        }
                        PublishAnswerView.isSelectedType = isSelectedType;
                        AnswerStatisticsView.isSelectedType = isSelectedType;
                        if (isSelectedType) {
                            answer_title.setText(mActivity.getResources().getString(R.string.tk_true_or_false));
                        } else {
                            answer_title.setText(mActivity.getResources().getString(R.string.tk_choice));
                        }
                    }
                    setEndAnswerUi(data, isRed);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both views must exist. Exceptions go to the caller; the statistics view renders the end data
     * and then becomes the only visible view.
     */
    public void setEndAnswerUi(JSONObject data, boolean isRed) throws JSONException, ClassCastException {
        answerStatisticsView.answerEnd(data, isRed);
        publishAnswerView.setVisibility(View.GONE);
        answerStatisticsView.setVisibility(View.VISIBLE);
    }

    /**
     * 处理教师端答题发布状态
     *
     * @param isPublish
     */
    public void publishResultOperation(boolean isPublish) {
        // Null-guarded, so it does nothing before initPopupWindow.
        if (answerStatisticsView != null) {
            answerStatisticsView.publishResultOperation(isPublish);
        }
    }


    public void showPopupWindow(View view) {
        // The anchor and the wish to be shown are recorded even if nothing ends up displayed, so
        // that setVisibility(VISIBLE) can try again later.
        this.mRootView = view;
        isShow = true;
        // dismiss nulls contentView, so the whole window is rebuilt here after a dismiss.
        if (contentView == null) {
            initPopupWindow();
        }
        // Nothing is shown while the window is already showing or while the answer tool sits in
        // the minimize bar.
        if (!popupWindow.isShowing() && !MinimizeToolsPopupWindow.getInstance().isMinimize(ToolsMinimizeType.answer)) {
            if(!TKUserUtil.mySelf_isTeacher()) {
                //非教师隐藏关闭按钮
                close.setVisibility(View.GONE);
            }
            if (showingPopupWindowInterface != null) {
                showingPopupWindowInterface.popupWindowShowing(1);
            }
            movePopupwindowTouchListener.setView(view.getRootView());
            // Shows only when the anchor's context is an Activity that is neither finishing nor
            // destroyed and still has a window.
            if (view.getRootView() != null &&
                    view.getContext() !=null && view.getContext() instanceof Activity &&
                    !((Activity) view.getContext()).isFinishing() &&
                    !((Activity) view.getContext()).isDestroyed() &&
                    ((Activity) view.getContext()).getWindow() != null
            ) {
                TKLog.uploadLog("TOOLS_DATIQI  showAtLocation" + "   X:" + (offsetX == 0 ? 0 : (offsetX - (ScreenScale.getScreenWidth(mActivity) - popupWindow.getContentView().getMeasuredWidth())/2))  + "    ---Y:"  + (offsetY == 0 ? 0 :(offsetY - (ScreenScale.getScreenHeight(mActivity) -  popupWindow.getContentView().getMeasuredHeight()) / 2)) );
                // An axis with a zero drag offset is centred; otherwise the stored offset is
                // converted to a centre-relative one, as in setVisibility.
                popupWindow.showAtLocation(view.getRootView(), Gravity.CENTER, offsetX == 0 ? 0 : (offsetX - (ScreenScale.getScreenWidth(mActivity) - popupWindow.getContentView().getMeasuredWidth()) / 2),
                        offsetY == 0 ? 0 : (offsetY - (ScreenScale.getScreenHeight(mActivity) - popupWindow.getContentView().getMeasuredHeight()) / 2));
            }
            // Room type 0 hides the window in layout state 3. Room types 4 and 7 return without
            // checking the layout. Other rooms hide it in layout states 2 and 3. Hiding goes
            // through setVisibility(GONE), which keeps isShow set so the window can come back.
            if (RoomInfo.getInstance().getRoomType() == 0) {//一对一 小房间，不需要显示
                if (LayoutPopupWindow.getInstance().layoutState == 3) {
                    TKLog.uploadLog("TOOLS_DATIQI GONE1");
                    instance.setVisibility(View.GONE);
                }
            } else {
                if(RoomInfo.getInstance().getRoomType() == 4 || RoomInfo.getInstance().getRoomType() == 7){
                    return;
                }
                if (LayoutPopupWindow.getInstance().layoutState == 2 || LayoutPopupWindow.getInstance().layoutState == 3) {
                    TKLog.uploadLog("TOOLS_DATIQI GONE2");
                    instance.setVisibility(View.GONE);
                }
            }
        }else {
            TKLog.uploadLog("TOOLS_DATIQI GONE");
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * Full teardown. The views are cleared only if the window is showing, and the static type
     * flags return to multiple choice. The drag listener, content and window are released so the
     * next showPopupWindow rebuilds from scratch, and any minimize entry is removed.
     */
    public void dismiss() {
        isShow = false;
        if (popupWindow != null && popupWindow.isShowing()) {
            clear();
            popupWindow.dismiss();
        }
        PublishAnswerView.isSelectedType = false;
        AnswerStatisticsView.isSelectedType = false;
        movePopupwindowTouchListener = null;
        contentView = null;
        popupWindow = null;
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.answer);

    }

    @Override
    public void onClick(View v) {
        // Every click is ignored in playback.
        if(TKUserUtil.mySelf_isPlayback()){
            return;
        }
        int id = v.getId();
        if (id == R.id.tools_img_close) {
            closeAnswerPopup();
        } else if (id == R.id.tv_selected) {
            selectedType(false);
            if (publishAnswerView != null) {
                publishAnswerView.initData(false, 4, isSelectedType);
                // Multiple choice uses as many columns as the shared answer list has entries,
                // capped at five.
                publishAnswerView.gridView.setNumColumns(Math.min(answerList.size(), 5));
                publishAnswerView.refreshView();

                publishAnswerView.setDefaultDesc();
            }
        } else if (id == R.id.tv_judgment) {
            selectedType(true);
            if (publishAnswerView != null) {
                // True/false always uses two options in two columns, and both tabs restore the
                // default description.
                publishAnswerView.initData(false, 2, isSelectedType);
                publishAnswerView.gridView.setNumColumns(2);
                publishAnswerView.refreshView();

                publishAnswerView.setDefaultDesc();
            }
        }
    }

    /**
     * Stores the type, shows the title or the selector according to role, and marks the chosen tab
     * with the darker colour at 16 sp, against 14 sp for the other tab.
     */
    private void selectedType(boolean isSelectedType) {
        this.isSelectedType = isSelectedType;

        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()|| TKUserUtil.mySelf_isAuditors()) {
            answer_title.setVisibility(View.VISIBLE);
            llyt_type.setVisibility(View.GONE);
            if (this.isSelectedType) {
                answer_title.setText(mActivity.getResources().getString(R.string.tk_true_or_false));
            } else {
                answer_title.setText(mActivity.getResources().getString(R.string.tk_choice));
            }
        } else {
            answer_title.setVisibility(View.GONE);
            llyt_type.setVisibility(View.VISIBLE);
        }

        if (isSelectedType) {
            tv_judgment.setTextColor(mActivity.getResources().getColor(R.color.color_99232325));
            tv_judgment.setTextSize(16);
            tv_selected.setTextColor(mActivity.getResources().getColor(R.color.color_232325_p30));
            tv_selected.setTextSize(14);
        } else {
            tv_selected.setTextColor(mActivity.getResources().getColor(R.color.color_99232325));
            tv_selected.setTextSize(16);
            tv_judgment.setTextColor(mActivity.getResources().getColor(R.color.color_232325_p30));
            tv_judgment.setTextSize(14);
        }
    }

    public void closeAnswerPopup() {
        // Closes the popup locally first. Only a teacher in a started class also deletes the
        // Question_<serial> and PublishResult room messages, addressed to the recipients that
        // getToExauditor returns.
        dismiss();
        if(RoomSession.isClassBegin && TKUserUtil.mySelf_isTeacher()){
            String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
            TKRoomManager.getInstance().delMsg("Question","Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
            TKRoomManager.getInstance().delMsg("PublishResult","PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        }
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // Consumes every touch it receives by returning true.
        return true;
    }


    public void clear() {
        // Needs both views, so it must follow initPopupWindow; it resets them and leaves the
        // publish view showing.
        publishAnswerView.clear();
        answerStatisticsView.clear();
        publishAnswerView.setVisibility(View.VISIBLE);
        answerStatisticsView.setVisibility(View.GONE);
    }

    public void setQuestionCount(JSONObject message) {
        if (message != null && answerStatisticsView != null) {
            try {
                // JSON errors are logged and dropped, leaving the displayed counts as they were.
                answerStatisticsView.setQuestionCount(message, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    public void movePopupWindow(View view, double x, double y, boolean isHaiping) {
        // The arguments are stored so that setVisibility can replay this move after a re-show.
        this.mRootView = view;
        this.moveX = x;
        this.movieY = y;
        this.isHaiping = isHaiping;
        PopupWindowTools.movePopupWindow(popupWindow, view, x, y, isHaiping);
    }

    public void setShowingPopupWindowInterface(ShowingPopupWindowInterface showingPopupWindowInterface) {
        this.showingPopupWindowInterface = showingPopupWindowInterface;
    }

    @Override
    public void endAnswerCallBack() {

    }


    public void setPlayBackSeekPopupWindow(PlayBackSeekPopupWindow seekPopupWindow) {
        answerStatisticsView.setPlayBackSeekPopupWindow(seekPopupWindow);
    }

    @Override
    public void onMove(int offsetX, int offsetY) {
        // Called by the drag listener; showPopupWindow and setVisibility later turn these offsets
        // back into a centre-relative position.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    public void setStuCommit(JSONObject jsonObject) {
       answerStatisticsView.setStuCommit(jsonObject);
    }

    public void doMinimizeEvent(boolean minimize) {
        // Builds the window if needed. Minimizing hides it and registers the answer tool with the
        // minimize bar; restoring goes through setVisibility, which re-shows only if
        // showPopupWindow ran earlier.
        if(popupWindow == null){
            initPopupWindow();
        }
        if (minimize) {
            setVisibility(View.GONE);
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool(mActivity, ToolsMinimizeType.answer, null,true);
        } else {
            setVisibility(View.VISIBLE);
        }
    }

    public void onUserJoin(RoomUser roomUser,boolean isJoin) {
        // Null-guarded; passes the user and the join flag on so the statistics view can update its
        // unanswered list.
        if(answerStatisticsView != null){
            answerStatisticsView.updateNoAnswerList(roomUser,isJoin);
        }
    }

    public void upDateBigRoom() {
        if(answerStatisticsView != null){
            answerStatisticsView.upDateBigRoom();
        }
    }

    public Map<String, Integer> getMyOption() {
        // Falls back to a new empty map when the publish view has not been built.
        if(publishAnswerView != null){
            return publishAnswerView.getActions();
        }
        return new HashMap<>();
    }
}
