/*
 * Shows a quiz round at the bottom of the screen as a dialog that holds two child views: an
 * answer-entry view for students, spectators and auditors, and a statistics view for every other
 * role. setStartData picks which view is visible from the user's role. setEndData switches to the
 * statistics view to show the results. Both views get the same answer list and the same question
 * id. Dismissing the dialog resets both views. When a teacher closes it during class, the room's
 * question and published-result messages are also deleted.
 */
package com.zalnotra.ui.vlive.anwser;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.talmeno.bean.AnswerBean;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.interfaces.ShowingPopupWindowInterface;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.answer.AnswerStatisticsView;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.PlayBackSeekPopupWindow;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKAnswerDialog extends Dialog implements View.OnClickListener, AnswerStatisticsView.StatisticsListener {
    private View mView;
    private View mRootView;
    private Context mContext;
    TKPublishAnswerVLiveView publishAnswerView;
    AnswerStatisticsView answerStatisticsView;
    /**
     * The same list object is handed to both child views in initView, and to the entry view again
     * at each start.
     */
    private List<AnswerBean> answerList = new ArrayList<>();
    private int answerCount = 0;
    private ImageView close;
    private String quesID;
    private boolean isShow = false;
    private ShowingPopupWindowInterface showingPopupWindowInterface;
    /**
     * Taken from the start payload and forwarded to whichever child view the user's role selects.
     */
    JSONArray rightOptions;
    private double moveX;
    private double movieY;
    private int offsetX;
    private int offsetY;
    private boolean isHaiping;


    public TKAnswerDialog(Context context) {
        this(context, R.style.TKLiveFormDialog);
    }

    /**
     * The order matters: initView looks up children in the view that initWindowView inflates, and
     * initListener needs close and publishAnswerView to be set already.
     */
    public TKAnswerDialog(Context context, int theme) {
        super(context, theme);
        mContext = context;
        initWindowView();
        initView();
        initListener();
    }

    //初始化布局
    private void initWindowView() {
        mView = LayoutInflater.from(mContext).inflate(R.layout.tk_layout_tools_v_live_answer, null);
        setContentView(mView);

        Window window = getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        // -1 is MATCH_PARENT, so the dialog spans the full width and, with the gravity below, sits
        // on the bottom edge.
        params.width = -1;
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        window.setWindowAnimations(R.style.AnimBottom);
        this.setCanceledOnTouchOutside(false);
    }

    private void initView() {
        publishAnswerView = mView.findViewById(R.id.publish_answer_view);
        answerStatisticsView = mView.findViewById(R.id.answer_statistics_view);
        publishAnswerView.setAnswerList(answerList);
        answerStatisticsView.setAnswerList(answerList);
        close = mView.findViewById(R.id.tools_img_close);
        // The close button is hidden when the dialog is built, so onClick can only fire once other
        // code makes it visible.
        close.setVisibility(View.GONE);
    }

    private void initListener() {
        close.setOnClickListener(this);
        // Any dismiss, including the one in closeAnswerPopup, resets the views so the next round
        // opens in entry mode.
        this.setOnDismissListener(dialog -> {
            clear();
        });
        // Passes the student's latest choice from the entry view to the statistics view, which can
        // then show it against the results.
        publishAnswerView.setLastMyAnswerListener(lastAnswer -> {
            setLastMyAnswer(lastAnswer);
        });
    }

    public void setLastMyAnswer(StringBuffer lastAnswer) {
        answerStatisticsView.setLastAnswer(lastAnswer);
    }

    //开始答题
    public void setStartData(JSONObject data, long sendTime, boolean isReload) {
        // Null data is ignored. If quesID, options or rightOptions is missing, getString or
        // getJSONArray throws, and the rest of the setup is skipped.
        if (data != null) {
            try {
                quesID = data.getString("quesID");
                answerStatisticsView.setQuestionId(quesID);
                publishAnswerView.setQuestionId(quesID);
                JSONArray options = data.getJSONArray("options");
                rightOptions = data.getJSONArray("rightOptions");
                // With four options, a student gets initData(true, 4). With an empty options
                // array, initData is skipped but the entry view is still shown.
                if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
                    if (options.length() > 0) {
                        if (publishAnswerView != null) {
                            publishAnswerView.initData(true, options.length());
                        }

                    }
                    answerStatisticsView.setVisibility(View.GONE);
                    answerStatisticsView.clear();
                    publishAnswerView.setRightOptions(rightOptions);
                    publishAnswerView.setRightAnswerSize(rightOptions.length());
                    publishAnswerView.setVisibility(View.VISIBLE);
                    publishAnswerView.setAnswerList(answerList);
                    publishAnswerView.studentStartAnswer();
                } else {
                    // Other roles see the statistics view, sized by the option count and given the
                    // correct options before counting starts.
                    publishAnswerView.setVisibility(View.GONE);
                    answerStatisticsView.setVisibility(View.VISIBLE);
                    answerStatisticsView.setAnswerCount(options.length());
                    answerStatisticsView.setRightOptions(rightOptions);
                    answerStatisticsView.answerCount();
                    answerStatisticsView.initAnswerNumber();
                    if (!TKUserUtil.mySelf_isStudent() && !TKUserUtil.mySelf_isSpectator()) {
                        answerStatisticsView.startTime(sendTime);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // This runs after the try block, so a reload asks for the current count even when
            // parsing failed partway through.
            if (isReload) {
                answerStatisticsView.getCount();
            }
        }

    }

    //结束答题
    public void setEndData(JSONObject data, boolean isReload) {
        if (data != null) {
            try {
                // state and result are read with opt calls, so result is null when either is
                // absent. quesID is still required.
                JSONObject stateResult = data.optJSONObject("state");
                JSONArray result = stateResult != null ? stateResult.optJSONArray("result") : null;
                quesID = data.getString("quesID");
                answerStatisticsView.setQuestionId(quesID);
                publishAnswerView.setQuestionId(quesID);

                // On a reload the entry view is rebuilt to the length of the result array. For
                // example, three results give initData(true, 3).
                if (isReload && publishAnswerView != null && result != null) {
                    publishAnswerView.initData(true, result.length());
                }
                setEndAnswerUi(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * If answerEnd throws, the exception reaches the caller before any visibility change, so the
     * previous view stays on screen.
     */
    public void setEndAnswerUi(JSONObject data) throws JSONException {

        answerStatisticsView.answerEnd(data, false);
        publishAnswerView.setVisibility(View.GONE);
        answerStatisticsView.setVisibility(View.VISIBLE);
    }

    //发布答题结果
    public void publishResultOperation(boolean isClear) {
        answerStatisticsView.publishResultOperation(isClear);
    }

    @Override
    public void onClick(View view) {
        // Clicks do nothing during playback.
        if (TKUserUtil.mySelf_isPlayback()) {
            return;
        }
        if (view.getId() == R.id.tools_img_close) {
            closeAnswerPopup();
        }
    }

    // 关闭弹框
    public void closeAnswerPopup() {
        dismiss();
        // Only a teacher in a class that has begun removes the room messages. The question message
        // id is "Question_" plus the room serial.
        if (RoomSession.isClassBegin && TKUserUtil.mySelf_isTeacher()) {

            String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
            TKRoomManager.getInstance().delMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap());
            TKRoomManager.getInstance().delMsg("PublishResult", "PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");

        }
    }

    /**
     * Required by StatisticsListener, but this dialog takes no action when it is called.
     */
    @Override
    public void endAnswerCallBack() {

    }

    /**
     * Puts the dialog back in its entry state: both views cleared, entry view shown, statistics
     * view hidden.
     */
    public void clear() {
        publishAnswerView.clear();
        answerStatisticsView.clear();
        publishAnswerView.setVisibility(View.VISIBLE);
        answerStatisticsView.setVisibility(View.GONE);
    }

    public void setQuestionCount(JSONObject questionCount) {
        // A null count is ignored. A JSON error from the statistics view is caught and printed.
        if (questionCount != null) {
            try {
                answerStatisticsView.setQuestionCount(questionCount, true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void setShowingPopupWindowInterface(ShowingPopupWindowInterface showingPopupWindowInterface) {
        this.showingPopupWindowInterface = showingPopupWindowInterface;
    }

    /**
     * Passes the playback seek popup straight to the statistics view.
     */
    public void setPlayBackSeekPopupWindow(PlayBackSeekPopupWindow popupWindow) {
        answerStatisticsView.setPlayBackSeekPopupWindow(popupWindow);
    }

    public void setStuCommit(JSONObject jsonObject) {
        // Passes a student's submission to the statistics view to be counted.
        answerStatisticsView.setStuCommit(jsonObject);
    }
}
