/*
 * Shows the statistics panel for a classroom choice or true/false question. It has up to eight
 * option rows, A to H. Each row uses a SeekBar as a bar whose max is the number of respondents and
 * whose progress is the number who picked that option, plus a details list of who answered and who
 * did not. Data arrives in three ways: setStuCommit adds one student commit at a time, answerEnd
 * applies a finished question's state message, and getDetailsData posts to the simplifyAnswer
 * endpoint and rebuilds the details list from the reply. Teachers end, restart and publish the
 * question through room messages built in sendEnd and onClick. Roles that get only partial results
 * (isRequestDetail) rebuild the bar counts themselves from the detail records. Correctness,
 * accuracy and gifts all compare each answer string with rightAnswerStringBuilder, so the right
 * options must be set (setRightOptions or answerEnd) before details are fetched.
 */
package com.zalnotra.toolcase.answer;

import android.content.Context;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeno.bean.AnswerBean;
import com.talmeno.bean.AnswerDetailsBean;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.viewUi.TimerChronometer;
import com.zalnotra.R;
import com.zalnotra.adapter.AnswerDetailsAdapter;
import com.zalnotra.entity.Trophy;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.FixItemListView;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.PlayBackSeekPopupWindow;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the answered/unanswered tabs, the end/restart button, the
 * publish button and the details toggle, and as the touch listener of all eight bars.
 */
public class AnswerStatisticsView extends FrameLayout implements View.OnClickListener ,View.OnTouchListener {

    private Context context;
    /**
     * answer_tv_a and answer_tv_b hold the first two option labels, which switch between letters
     * and √/× for true/false questions; the *_number views show the per-option count text.
     */
    private TextView answer_detail,tvAnswerYes,tvAnswerNo,answer_tv_a,answer_tv_b,answer_tv_a_number,
            answer_tv_b_number,answer_tv_c_number,answer_tv_d_number, tvAnswerRightOrMy,
            answer_tv_e_number,answer_tv_f_number,answer_tv_g_number,answer_tv_h_number;
    private TimerChronometer answer_time;
    /**
     * The bars hold the live tally: getQuestionCount reads their progress back as the published
     * "result", and setStuCommit adds one to a bar's current progress. Whatever is drawn here is
     * what gets sent.
     */
    private SeekBar answer_sbar_a,answer_sbar_b,answer_sbar_c,answer_sbar_d,answer_sbar_e,answer_sbar_f,
            answer_sbar_g,answer_sbar_h;
    /**
     * The ll rows are hidden only for 2 or 3 options, the rl rows for every count from 2 to 7;
     * initAnswerCount makes all of them visible again before answerCount() hides the unused ones.
     */
    private LinearLayout answer_ll_content,answer_ll_a,answer_ll_b,answer_ll_c,answer_ll_d,
            llAnswerTabSelect,
            answer_rl_a,answer_rl_b,answer_rl_c,answer_rl_d,answer_rl_e,answer_rl_f,    //查看更多所需的布局
            answer_rl_g,answer_rl_h;
    private LinearLayout answer_ll_details;
    private FixItemListView listView;
    private TextView tvAnswerPeopleCount,tvAnswerEndOrRestart,tvAnswerPublic,tvAnswerAccuracy,amswer_nodata;
    /**
     * answerCount is the number of options and bounds getQuestionCount and the row hiding;
     * answerPeopleCount is the number of respondents and becomes the bar max.
     */
    private int answerCount, answerPeopleCount = 0;
    private String questionId;
    private ImageView ivAnswerPeopleCountIcon;
    private List<AnswerBean> answerList;
    private StringBuilder rightAnswerStringBuilder;
    /**
     * isDetail is true while the statistics page is shown and the toggle button offers the details
     * page; isPub keeps the last publish state so a later details reply can redraw the student
     * text with it.
     */
    private boolean isDetail = true,isPub;
    private List<AnswerDetailsBean> detailsBeanList = new ArrayList<>(),noAnswerBeanList = new ArrayList<>();
    /**
     * These static flags are shared by every instance. isSelectedType here drives the √/× labels
     * in answerCount and onClick, while answerEnd and getAnswerDetailsBean use the separate
     * PublishAnswerView.isSelectedType.
     */
    public static boolean isAnswerSend, isSelectedType;
    /**
     * Holds the "my answer" line for the student display; null means this user has no committed
     * answer, and getDetailsData refills it from the user's own record.
     */
    private StringBuffer lastAnswerBuffer;
    private JSONArray rightOptions = new JSONArray(); //正确答案
    /**
     * Picks which list the flat adapter shows: true for those who answered (detailsBeanList),
     * false for those who did not (noAnswerBeanList).
     */
    private boolean isAnsweredSelect = true;
    /**
     * Per-option counters for partial-result roles. answerEnd or getDetailsData(JSONArray) fills
     * it with one zero per option, each matching detail record adds one at its chosen indexes, and
     * it is set to null again after being drawn.
     */
    private JSONArray paintSeekResult;  //普通老师、普通家长、巡课老师、巡课家长 收到题目绘制承载结果集
    private ExpandableListView expandableListView;
    private AnswerGroupAdapter expandableListAdapter;
    private List<String> groupList;
    private List<List<AnswerDetailsBean>> groupDetailsList;
    /**
     * Running accumulator of the form {answerCount, values} built from live student commits;
     * sendEnd sets it to null so the next question starts from zero.
     */
    private JSONObject stuCommitJson; //缓存学生提交的答题统计
    /**
     * Elapsed-realtime stamp taken when playback pauses, used on resume to move the chronometer
     * base forward by the paused span.
     */
    private long mRecordTime;

    /**
     * sendEnd walks this list to build the "options" payload, so it has to be set before a teacher
     * ends a question during class.
     */
    public void setAnswerList(List<AnswerBean> list) {
        this.answerList = list;
    }

    /**
     * Every constructor creates the right-answer builder before inflating, because
     * setRightOptions, answerEnd and the detail beans all append to it or compare against it.
     */
    public AnswerStatisticsView(Context context) {
        super(context);
        this.context = context;
        rightAnswerStringBuilder = new StringBuilder();
        setContentView();
    }

    public AnswerStatisticsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        rightAnswerStringBuilder = new StringBuilder();
        setContentView();
    }

    public AnswerStatisticsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        rightAnswerStringBuilder = new StringBuilder();
        setContentView();
    }

    /**
     * A null array is ignored and the previous right options stay. Otherwise the builder is
     * cleared and each index is mapped through PublishAnswerView.getAnswerNames(), so [0,2]
     * becomes names[0]+names[2]. The result is shown in the right-answer text and isAnswerSend is
     * set.
     */
    public void setRightOptions(JSONArray mRightOptions ){
        if (mRightOptions == null) { return;  }
        this.rightOptions = mRightOptions;
        // Clearing first keeps repeated calls from joining old and new answers into one string.
        rightAnswerStringBuilder.delete(0,rightAnswerStringBuilder.length());
        if (mRightOptions.length() > 0) {
            for (int i = 0; i < mRightOptions.length(); i++) {
                try {
                    int rightOption = (int)mRightOptions.get(i);
                    rightAnswerStringBuilder.append(PublishAnswerView.getAnswerNames()[rightOption]);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        isAnswerSend = true;
        tvAnswerRightOrMy.setText(context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString());
    }

    private String END_ANSWER_STRING,RESTART_ANSWER_STRING;
    /**
     * The end and restart labels are cached because onClick decides what the end/restart button
     * does by comparing its current text with these two strings.
     */
    private void setContentView() {
        END_ANSWER_STRING = context.getString(R.string.answer_end);
        RESTART_ANSWER_STRING = context.getString(R.string.answer_restart);
        View view = View.inflate(context, R.layout.tk_tools_answer_statistcs, this);
        llAnswerTabSelect = view.findViewById(R.id.tk_layout_answer_select);
        // The answered/unanswered tabs are shown only when the room type is 3 and it is not a big
        // room, the same condition setUserNumber uses for its "x/y" format.
        if (RoomSession._bigroom || RoomInfo.getInstance().getRoomType() != 3){
            llAnswerTabSelect.setVisibility(View.GONE);
        }
        tvAnswerYes = view.findViewById(R.id.tk_tv_answer_yes);
        tvAnswerNo = view.findViewById(R.id.tk_tv_answer_no);
        // The answered tab starts selected, matching the initial isAnsweredSelect value of true.
        tvAnswerYes.setSelected(true);  // default is yes;
        tvAnswerNo.setOnClickListener(this);
        tvAnswerYes.setOnClickListener(this);

        answer_ll_a = view.findViewById(R.id.answer_ll_a);
        answer_ll_b = view.findViewById(R.id.answer_ll_b);
        answer_ll_c = view.findViewById(R.id.answer_ll_c);
        answer_ll_d = view.findViewById(R.id.answer_ll_d);

        answer_tv_a = view.findViewById(R.id.answer_tv_a);
        answer_tv_b = view.findViewById(R.id.answer_tv_b);

        answer_rl_a = view.findViewById(R.id.answer_rl_a);
        answer_rl_b = view.findViewById(R.id.answer_rl_b);
        answer_rl_c = view.findViewById(R.id.answer_rl_c);
        answer_rl_d = view.findViewById(R.id.answer_rl_d);
        answer_rl_e= view.findViewById(R.id.answer_rl_e);
        answer_rl_f = view.findViewById(R.id.answer_rl_f);
        answer_rl_g= view.findViewById(R.id.answer_rl_g);
        answer_rl_h = view.findViewById(R.id.answer_rl_h);

        answer_sbar_a = view.findViewById(R.id.answer_sbar_a);
        answer_sbar_b = view.findViewById(R.id.answer_sbar_b);
        answer_sbar_c = view.findViewById(R.id.answer_sbar_c);
        answer_sbar_d = view.findViewById(R.id.answer_sbar_d);
        answer_sbar_e= view.findViewById(R.id.answer_sbar_e);
        answer_sbar_f = view.findViewById(R.id.answer_sbar_f);
        answer_sbar_g= view.findViewById(R.id.answer_sbar_g);
        answer_sbar_h = view.findViewById(R.id.answer_sbar_h);
        answer_sbar_a.setOnTouchListener(this);
        answer_sbar_b.setOnTouchListener(this);
        answer_sbar_c.setOnTouchListener(this);
        answer_sbar_d.setOnTouchListener(this);
        answer_sbar_e.setOnTouchListener(this);
        answer_sbar_f.setOnTouchListener(this);
        answer_sbar_g.setOnTouchListener(this);
        answer_sbar_h.setOnTouchListener(this);

        answer_tv_a_number = view.findViewById(R.id.answer_tv_a_number);
        answer_tv_b_number = view.findViewById(R.id.answer_tv_b_number);
        answer_tv_c_number = view.findViewById(R.id.answer_tv_c_number);
        answer_tv_d_number = view.findViewById(R.id.answer_tv_d_number);
        answer_tv_e_number= view.findViewById(R.id.answer_tv_e_number);
        answer_tv_f_number = view.findViewById(R.id.answer_tv_f_number);
        answer_tv_g_number= view.findViewById(R.id.answer_tv_g_number);
        answer_tv_h_number = view.findViewById(R.id.answer_tv_h_number);

        tvAnswerEndOrRestart = view.findViewById(R.id.tv_answer_end_or_restart);
        tvAnswerPublic = view.findViewById(R.id.answer_public);
        tvAnswerEndOrRestart.setOnClickListener(this);
        tvAnswerPublic.setOnClickListener(this);

        tvAnswerPeopleCount = view.findViewById(R.id.tv_answer_people_count);
        ivAnswerPeopleCountIcon = view.findViewById(R.id.ivAnswerPeopleCountIcon);
        answer_time = view.findViewById(R.id.answer_time);
        answer_detail = view.findViewById(R.id.answer_detail);
        answer_detail.setOnClickListener(this);
        answer_ll_content = view.findViewById(R.id.answer_ll_content);
        answer_ll_details = view.findViewById(R.id.answer_ll_details);
        listView = view.findViewById(R.id.answer_details_lv);
        expandableListView = view.findViewById(R.id.answer_details_lv1);
        amswer_nodata = view.findViewById(R.id.amswer_nodata);
        tvAnswerRightOrMy = view.findViewById(R.id.tv_answer_right_or_my);
        tvAnswerAccuracy = view.findViewById(R.id.tv_answer_accuracy);
        tvAnswerAccuracy.setText(context.getString(R.string.answer_accuracy)+"0.00%");

        // Only one list is built: in group offline mode an expandable list keyed by class name,
        // otherwise the flat adapter. Later methods test the same RoomControler flag to decide
        // which structures to touch, because the other set is never created.
        if (RoomControler.isGroupOfflineAnswer()){
            listView.setVisibility(GONE);
            groupList = new ArrayList<>();
            groupDetailsList = new ArrayList<>();
            expandableListAdapter = new AnswerGroupAdapter(context,groupList,groupDetailsList);
            expandableListView.setAdapter(expandableListAdapter);
        } else {
            if (answerDetailsAdapter == null) {
                answerDetailsAdapter = new AnswerDetailsAdapter(context);
            }
            listView.setAdapter(answerDetailsAdapter);
            answerDetailsAdapter.setData(detailsBeanList);
            // With the flat list, the no-data view takes the list's place while the adapter holds
            // no rows.
            listView. setEmptyView(amswer_nodata);
        }
        //只显示部分结果的角色不显示详情入口和人数
        if (isRequestDetail()){
            answer_detail.setVisibility(View.GONE);
            tvAnswerPeopleCount.setVisibility(View.GONE);
            ivAnswerPeopleCountIcon.setVisibility(View.GONE);
        }

        //巡课家长 取消结果公布、结束答题按钮
        if (TKUserUtil.mySelf_isPatrolAndParent()){
            tvAnswerPublic.setVisibility(View.GONE);
            tvAnswerEndOrRestart.setVisibility(View.GONE);
        }
    }

    /**
     * Re-shows every option row and sets the bar max to 0, which also clamps any progress to 0, so
     * answerCount() can then hide the rows that are not needed.
     */
    public void initAnswerCount() {
        answer_ll_a.setVisibility(View.VISIBLE);
        answer_ll_b.setVisibility(View.VISIBLE);
        answer_ll_c.setVisibility(View.VISIBLE);
        answer_ll_d.setVisibility(View.VISIBLE);
        answer_rl_a.setVisibility(View.VISIBLE);
        answer_rl_b.setVisibility(View.VISIBLE);
        answer_rl_c.setVisibility(View.VISIBLE);
        answer_rl_d.setVisibility(View.VISIBLE);
        answer_rl_e.setVisibility(View.VISIBLE);
        answer_rl_f.setVisibility(View.VISIBLE);
        answer_rl_g.setVisibility(View.VISIBLE);
        answer_rl_h.setVisibility(View.VISIBLE);
        setSeeBarMax(0);
    }

    /**
     * Handles one live student commit. Every key from "0" to "7" found in "actions" adds its
     * letter to the answer, in option order. The bean is filed under its class group or in the flat list, and
     * a fresh values object is built with every bar's current progress plus one for each key in
     * actions, then redrawn through setQuestionCount.
     */
    public void setStuCommit(JSONObject json){
        if (stuCommitJson == null){ stuCommitJson = new JSONObject(); }
        JSONObject actions = json.optJSONObject("actions");
        try {
            AnswerDetailsBean bean = new AnswerDetailsBean();
            StringBuffer stringBuffer = new StringBuffer();
            if (actions.has("0")){
                stringBuffer.append("A");
            }
            if (actions.has("1")){
                stringBuffer.append("B");
            }
            if (actions.has("2")){
                stringBuffer.append("C");
            }
            if (actions.has("3")){
                stringBuffer.append("D");
            }
            if (actions.has("4")){
                stringBuffer.append("E");
            }
            if (actions.has("5")){
                stringBuffer.append("F");
            }
            if (actions.has("6")){
                stringBuffer.append("G");
            }
            if (actions.has("7")){
                stringBuffer.append("H");
            }
            bean.setAnswer(stringBuffer.toString());
            // The letter string must match rightAnswerStringBuilder exactly, so the right options
            // need to be set before commits arrive or every commit is marked wrong.
            bean.setCorrect(stringBuffer.toString().equals(rightAnswerStringBuilder.toString()) ? true : false);
            bean.setNickname(json.optString("stuName"));
            // The answer time is whatever the running chronometer shows when the commit is
            // handled, not a time sent by the student.
            bean.setTime(answer_time.getText().toString());
            bean.setPeerId(json.optString("clientStudentId"));

            if (RoomControler.isGroupOfflineAnswer()) {
                // Records with no class name fall back to the room name, so they all share one
                // group.
                String groupName = json.optString("clientClasses");
                if (TextUtils.isEmpty(groupName)){
                    groupName = RoomInfo.getInstance().getRoomName();
                }
                if (!groupList.contains(groupName)){
                    groupList.add(groupName);
                    List<AnswerDetailsBean> answerDetailsBeans = new ArrayList<>();
                    answerDetailsBeans.add(bean);
                    groupDetailsList.add(answerDetailsBeans);
                } else {
                    int index = groupList.indexOf(groupName);
                    List<AnswerDetailsBean> answerDetailsBeans = groupDetailsList.get(index);
                    answerDetailsBeans.add(bean);
                }
                expandableListAdapter.notifyDataSetChanged();
                // Only the first group is expanded after each change.
                expandableListView.expandGroup(0);
            } else {
                if (detailsBeanList == null) {
                    detailsBeanList = new ArrayList<>();
                }
                detailsBeanList.add(bean);
                // A new responder must leave the unanswered list, so that list is rebuilt before
                // the adapter gets whichever list the current tab shows.
                getNoAnswerList();
                if (isAnsweredSelect) {
                    answerDetailsAdapter.setData(detailsBeanList);
                } else {
                    answerDetailsAdapter.setData(noAnswerBeanList);
                }
                // Caps the visible list height at 6 rows on a pad and 4 otherwise.
                listView.setFixItemCount(Tools.isPad() ? 6 : 4);
            }

            // optInt gives 0 when the key is missing, so the first commit after a reset makes
            // answerCount 1.
            stuCommitJson.put("answerCount",stuCommitJson.optInt("answerCount")+1);
            JSONObject values = new JSONObject();
            // Each value is the bar's current count plus this commit. For example, if bar B shows
            // 2 and actions has "1", then "1" becomes "3". The bars therefore serve as the running
            // tally between commits.
            values.put("0", String.valueOf(answer_sbar_a.getProgress()+ (actions.has("0") ? 1 : 0)));
            values.put("1", String.valueOf(answer_sbar_b.getProgress()+ (actions.has("1") ? 1 : 0)));
            values.put("2", String.valueOf(answer_sbar_c.getProgress()+ (actions.has("2") ? 1 : 0)));
            values.put("3", String.valueOf(answer_sbar_d.getProgress()+ (actions.has("3") ? 1 : 0)));
            values.put("4", String.valueOf(answer_sbar_e.getProgress()+ (actions.has("4") ? 1 : 0)));
            values.put("5", String.valueOf(answer_sbar_f.getProgress()+ (actions.has("5") ? 1 : 0)));
            values.put("6", String.valueOf(answer_sbar_g.getProgress()+ (actions.has("6") ? 1 : 0)));
            values.put("7", String.valueOf(answer_sbar_h.getProgress()+ (actions.has("7") ? 1 : 0)));
            stuCommitJson.put("values",values);
            setQuestionCount(stuCommitJson,false);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 题目实际人数
     * @param json
     * @throws JSONException
     */
    public void setQuestionCount(JSONObject json,boolean isEnd) throws JSONException {
        // The order matters: the max is set to 0 and the bars are zeroed to drop old values, then
        // the max is set to the respondent count before any setProgress. A SeekBar clamps progress
        // to its max, so with max 0 every count would draw as empty. For example, answerCount 5
        // and values {"0":"3","1":"2"} give bar A at 3/5 and bar B at 2/5.
        answerPeopleCount = json.getInt("answerCount");
        setUserNumber();
        setSeeBarMax(0);
        initAnswerNumber();
        initAnswerSeeBar();
        setAnswerAccuracy();
        setSeeBarMax(answerPeopleCount);
        JSONObject values = json.getJSONObject("values");
        Iterator<String>  iterator = values.keys();
        while(iterator.hasNext()){
            String key = iterator.next();
            String value = values.getString(key);
            // Keys are parsed as option indexes; any index outside 0 to 7 matches no row and is
            // skipped.
            int pressureInt = Integer.parseInt(key);
            int percentNumber = Integer.parseInt(value);
            String peopleNumber =  (percentNumber + " " + context.getString(R.string.answer_people));
            // Partial-result roles still see the bars but get no count text.
            if (isRequestDetail()) {
                peopleNumber = "";
            }
            if (pressureInt == 0){
                answer_sbar_a.setProgress(percentNumber);
                answer_tv_a_number.setText(peopleNumber);
            } else if (pressureInt == 1){
                answer_sbar_b.setProgress(percentNumber);
                answer_tv_b_number.setText(peopleNumber);
            } else if (pressureInt == 2){
                answer_sbar_c.setProgress(percentNumber);
                answer_tv_c_number.setText(peopleNumber);
            } else if (pressureInt == 3){
                answer_sbar_d.setProgress(percentNumber);
                answer_tv_d_number.setText(peopleNumber);
            } else if (pressureInt == 4){
                answer_sbar_e.setProgress(percentNumber);
                answer_tv_e_number.setText(peopleNumber);
            } else if (pressureInt == 5){
                answer_sbar_f.setProgress(percentNumber);
                answer_tv_f_number.setText(peopleNumber);
            } else if (pressureInt == 6){
                answer_sbar_g.setProgress(percentNumber);
                answer_tv_g_number.setText(peopleNumber);
            } else if (pressureInt == 7){
                answer_sbar_h.setProgress(percentNumber);
                answer_tv_h_number.setText(peopleNumber);
            }
        }

        // Only the caller's isEnd flag triggers ending the question; sendEnd itself returns at
        // once for anyone but the teacher.
        if (isEnd){
            sendEnd();
        }
    }


    /**
     * 按选项索引设置进度条和人数
     * @param json
     */
    public void setSeeBarProgress(JSONArray json) {
        // The array position is the option index and each value is that option's count, e.g.
        // [3,0,2] sets A to 3, B to 0 and C to 2. A null array is ignored and positions past 7 are
        // skipped. The caller must set the bar max first or the progress is clamped.
        if (json == null) {
            return;
        }
        try {
            for (int i = 0; i < json.length(); i++) {
                int pressureInt = json.getInt(i);
                String peopleNumber =  pressureInt + context.getString(R.string.answer_people);

                if (isRequestDetail()){
                    peopleNumber = "";
                }
                if (i == 0) {
                    answer_sbar_a.setProgress(pressureInt);
                    answer_tv_a_number.setText(peopleNumber);
                } else if (i == 1) {
                    answer_sbar_b.setProgress(pressureInt);
                    answer_tv_b_number.setText(peopleNumber);
                } else if (i == 2) {
                    answer_sbar_c.setProgress(pressureInt);
                    answer_tv_c_number.setText(peopleNumber);
                } else if (i == 3) {
                    answer_sbar_d.setProgress(pressureInt);
                    answer_tv_d_number.setText(peopleNumber);
                } else if (i == 4) {
                    answer_sbar_e.setProgress(pressureInt);
                    answer_tv_e_number.setText(peopleNumber);
                } else if (i == 5) {
                    answer_sbar_f.setProgress(pressureInt);
                    answer_tv_f_number.setText(peopleNumber);
                } else if (i == 6) {
                    answer_sbar_g.setProgress(pressureInt);
                    answer_tv_g_number.setText(peopleNumber);
                } else if (i == 7) {
                    answer_sbar_h.setProgress(pressureInt);
                    answer_tv_h_number.setText(peopleNumber);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The buffer is kept by reference, and getDetailsData later clears and rewrites this same
     * object when it finds the user's own record.
     */
    public void setLastAnswer(StringBuffer lastAnswerBuffer) {
        this.lastAnswerBuffer = lastAnswerBuffer;
    }

    /**
     * Returns a student-side viewer to the statistics page, hides the accuracy line and the
     * teacher buttons, and shows either the stored "my answer" text or the "uncommitted" text.
     */
    public void studentAnswerEnd() {
        isDetail = true;
        answer_detail.setText(context.getString(R.string.answer_details));
        answer_ll_content.setVisibility(View.VISIBLE);
        answer_ll_details.setVisibility(View.GONE);
        tvAnswerAccuracy.setVisibility(View.GONE);

        if (lastAnswerBuffer != null){
            tvAnswerRightOrMy.setVisibility(View.VISIBLE);
            tvAnswerRightOrMy.setText(lastAnswerBuffer.toString());
        } else {
            tvAnswerRightOrMy.setVisibility(View.VISIBLE);
            tvAnswerRightOrMy.setText(context.getString(R.string.answer_my) + context.getString(R.string.answer_my_uncommit));
        }

        tvAnswerEndOrRestart.setVisibility(View.GONE);
        tvAnswerPublic.setVisibility(View.GONE);
    }

    /**
     * stopTime may make the publish button visible, so the patrol/parent check runs after it and
     * hides both buttons again for those roles.
     */
    public void teacherAnswerEnd() {
        stopTime();

        //巡课老师、巡课家长 取消结果公布按钮
        if (TKUserUtil.mySelf_isPatrolAndParent()){
            tvAnswerPublic.setVisibility(View.GONE);
            tvAnswerEndOrRestart.setVisibility(View.GONE);
        }

        tvAnswerRightOrMy.setText(context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString());
    }

    /**
     * 答题结束时根据状态更新统计结果
     *
     * @param json
     * @throws JSONException
     */
    public void answerEnd(JSONObject json,boolean isStudentClear) throws JSONException,ClassCastException {
        // Applies a finished question's state. The length of "result" gives the option count,
        // "resultNum" the respondents, "rightOptions" the key and "ansTime" the seconds taken.
        // After the role-specific end view, partial-result roles rebuild the bar counts from a
        // details fetch, and the other roles draw "result" directly.
        JSONObject info = json.getJSONObject("state");
        JSONArray result = info.optJSONArray("result");
        // Without a result array the previous answerCount is kept and used for row hiding.
        if (result != null){ answerCount = result.length(); }
        answerPeopleCount = info.optInt("resultNum");
        answerCount();
        initAnswerNumber();

        rightAnswerStringBuilder.delete(0,rightAnswerStringBuilder.length());
        // getJSONArray throws when "rightOptions" is missing, and the exception goes to the
        // caller.
        rightOptions = info.getJSONArray("rightOptions");

        if (info.has("questionType")){
            String questionType = info.getString("questionType");
            if (!StringUtils.isEmpty(questionType)){
                // A non-empty type sets the flag, an empty string leaves it unchanged and a
                // missing key clears it. getAnswerDetailsBean uses it to write 0 and 1 as √/×.
                PublishAnswerView.isSelectedType = questionType.equals("JudgeQuestion") ? true : false;
            }
        } else {
            PublishAnswerView.isSelectedType = false;
        }

        if (rightOptions.length() > 0) {
            for (int i = 0; i < rightOptions.length(); i++) {
                // The (int) cast on each entry is why the method declares ClassCastException.
                int rightOption = (int)rightOptions.get(i);
                rightAnswerStringBuilder.append(PublishAnswerView.getAnswerNames()[rightOption]);
            }
        }
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
            studentAnswerEnd();
        } else {
            teacherAnswerEnd();
        }
        if (RoomControler.isGroupOfflineAnswer()){
            expandableListAdapter.setRightOptionString(rightAnswerStringBuilder.toString());
        }
        int ansTime = info.getInt("ansTime");
        // ansTime is in seconds; the formatter gets milliseconds, so 75 becomes 75000.
        answer_time.setText(com.talmeno.utils.Tools.formatTime((long) (ansTime * 1000)));

        if (isRequestDetail()){
            // One zero is appended per option so the detail callback has a counter slot for each
            // index; without this slot the counting step is skipped.
            if (paintSeekResult == null){
                paintSeekResult = new JSONArray();
            }
            if (result != null && result.length() > 0){
                for (int i=0;i<result.length();i++){
                    paintSeekResult.put(0);
                }
            }
            getDetailsData(false);
            // A student counts only their own record (see the filter in getDetailsData), so their
            // bar max is 1; other partial-result roles count every online user.
            setSeeBarMax(TKUserUtil.mySelf_isStudent() ? 1 : RoomSession.getInstance().getUserIds().size());

        }else{
            // A student-side viewer whose answer state was cleared fetches the details again so
            // their own answer can be rebuilt from the server record.
            if ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) && isStudentClear){
                getDetailsData(false);
            }
            // The max must come before setSeeBarProgress so the counts are not clamped.
            setSeeBarMax(answerPeopleCount);
            setSeeBarProgress(result);
        }

        // Both lists feed the counts, so the unanswered list is rebuilt before setUserNumber
        // formats them.
        getNoAnswerList();
        setUserNumber();
    }

    /**
     * Applies one max to all eight bars, visible or not; with max 0 every bar draws empty.
     */
    public void setSeeBarMax(int max){
        answer_sbar_a.setMax(max);
        answer_sbar_b.setMax(max);
        answer_sbar_c.setMax(max);
        answer_sbar_d.setMax(max);
        answer_sbar_e.setMax(max);
        answer_sbar_f.setMax(max);
        answer_sbar_g.setMax(max);
        answer_sbar_h.setMax(max);
    }

    /**
     * 初始化答题统计人数
     */
    public void initAnswerNumber() {
        // The placeholder count text is blanked for a parent while users are online, or for a
        // student in teachers-only mode. This matches isRequestDetail except for playback viewers.
        String initString = context.getString(R.string.answer_peoples);
        if ((TKUserUtil.mySelf_isParent() && RoomSession.getInstance().getUserIds().size() > 0) || TKUserUtil.mySelf_isStudent() && RoomControler.isOnlyShowTeachersAndVideos()) {
            initString = "";
        }
        answer_tv_a_number.setText(initString);
        answer_tv_b_number.setText(initString);
        answer_tv_c_number.setText(initString);
        answer_tv_d_number.setText(initString);
        answer_tv_e_number.setText(initString);
        answer_tv_f_number.setText(initString);
        answer_tv_g_number.setText(initString);
        answer_tv_h_number.setText(initString);
    }

    /**
     * Zeroes every bar; the count text is reset separately by initAnswerNumber.
     */
    public void initAnswerSeeBar(){
        answer_sbar_a.setProgress(0);
        answer_sbar_b.setProgress(0);
        answer_sbar_c.setProgress(0);
        answer_sbar_d.setProgress(0);
        answer_sbar_e.setProgress(0);
        answer_sbar_f.setProgress(0);
        answer_sbar_g.setProgress(0);
        answer_sbar_h.setProgress(0);
    }

    @Override
    public void onClick(View v) {
        if (TKUserUtil.mySelf_isPlayback()){
            return;
        }
        int id = v.getId();
        // The tabs switch the flat adapter between the answered and unanswered lists; group mode
        // keeps its data and only redraws.
        if (id == R.id.tk_tv_answer_yes) {
            isAnsweredSelect = true;
            if (RoomControler.isGroupOfflineAnswer()) {
                expandableListAdapter.notifyDataSetChanged();
            } else {
                answerDetailsAdapter.setIsAnsweredSelect(true);
                answerDetailsAdapter.setData(detailsBeanList);
            }
            tvAnswerYes.setSelected(true);
            tvAnswerNo.setSelected(false);
            setUserNumber();
        } else if (id == R.id.tk_tv_answer_no) {
            isAnsweredSelect = false;
            if (RoomControler.isGroupOfflineAnswer()) {
                expandableListAdapter.notifyDataSetChanged();
            }else{
                answerDetailsAdapter.setIsAnsweredSelect(false);
                // The unanswered list is rebuilt from the current member list just before it is
                // shown.
                getNoAnswerList();
                answerDetailsAdapter.setData(noAnswerBeanList);
            }
            tvAnswerNo.setSelected(true);
            tvAnswerYes.setSelected(false);
            setUserNumber();
        } else if (id == R.id.tv_answer_end_or_restart) {
            // The button's current text decides the action; stopTime and sendEnd switch it to the
            // restart label, and clear switches it back to the end label.
            String answerEndOrRestart = ((TextView) v).getText().toString();
            if (answerEndOrRestart.equals(END_ANSWER_STRING)) { //结束答题
                // Ending goes through the details request with isEnd true. On success it sends the
                // count request and gifts to correct answerers; when the server returns 15002 it
                // calls sendEnd.
                getDetailsData(true);
            } else if (answerEndOrRestart.equals(RESTART_ANSWER_STRING)) { //重新答题
                // Restarting resets the panel locally, closes the popup, deletes the current
                // Question message and publishes a new "open" one under the same Question_<serial>
                // id.
                clear();
                AnswerPopupWindow.getInstance().dismiss();
                JSONObject mRoomProperties = TKRoomManager.getInstance().getRoomProperties();
                String serial = mRoomProperties.optString("serial");
                TKRoomManager.getInstance().delMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
                JSONObject jso = new JSONObject();
                try {
                    jso.put("action", "open");
                    TKRoomManager.getInstance().pubMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), jso.toString(), true, "ClassBegin", null);// 老师重新答题，发布
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // This is a separate if chain from the one above, so the details toggle is checked for
        // every click id.
        if (id == R.id.answer_detail) {
            // Opening the details page triggers a fresh fetch so the list and accuracy are
            // current; the accuracy line is not shown in group mode.
            if (isDetail) {
                answer_detail.setText(context.getString(R.string.answer_statistics));
                answer_ll_content.setVisibility(View.GONE);
                answer_ll_details.setVisibility(View.VISIBLE);
                if (!RoomControler.isGroupOfflineAnswer()){
                    tvAnswerAccuracy.setVisibility(View.VISIBLE);
                }
                getDetailsData(false);
            } else {
                // On return to the statistics page the first two labels are redrawn for the
                // current question type.
                if (isSelectedType) {
                    answer_tv_a.setText("√");
                    answer_tv_b.setText("×");
                } else {
                    answer_tv_a.setText("A");
                    answer_tv_b.setText("B");
                }

                answer_detail.setText(context.getString(R.string.answer_details));
                answer_ll_content.setVisibility(View.VISIBLE);
                answer_ll_details.setVisibility(View.GONE);
                tvAnswerAccuracy.setVisibility(View.GONE);
            }
            // The flag is flipped after the branch so the next click takes the other path; the
            // counts are then redrawn in the format for the new page.
            isDetail = !isDetail;
            getNoAnswerList();
            setUserNumber();
        } else if (id == R.id.answer_public) {
            // During class the counts, respondent number, time and right options are broadcast
            // with hasPub true; outside class the button is only marked as published.
            try {
                if (RoomSession.isClassBegin) {
                    JSONObject json = new JSONObject();
                    json.put("result", getQuestionCount());
                    json.put("resultNum", answerPeopleCount);
                    json.put("ansTime", PopupWindowTools.getChronometerSeconds(answer_time));
                    json.put("rightOptions",rightOptions);
                    json.put("hasPub", true);

                    TKRoomManager.getInstance().pubMsg("PublishResult", "PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), json.toString(), true, "ClassBegin", null);
                } else {
                    tvAnswerPublic.setText(context.getString(R.string.answer_published));
                    tvAnswerPublic.setEnabled(false);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This number sets how many bars getQuestionCount reads and which rows answerCount() hides.
     */
    public void setAnswerCount(int answerCount) {
        this.answerCount = answerCount;
    }

    public void setAnswerPeopleCount(int answerPeopleCount) {
        this.answerPeopleCount = answerPeopleCount;
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * 根据答题个数显示答题按钮个数
     */
    public void answerCount() {
        if (answerCount == 2) {
            // With two options the first two labels become √/× when the static isSelectedType is
            // set, and A/B otherwise.
            if (isSelectedType) {
                answer_tv_a.setText("√");
                answer_tv_b.setText("×");
            } else {
                answer_tv_a.setText("A");
                answer_tv_b.setText("B");
            }

            answer_rl_e.setVisibility(View.GONE);
            answer_rl_f.setVisibility(View.GONE);
            answer_ll_c.setVisibility(View.GONE);
            answer_ll_d.setVisibility(View.GONE);
        } else if (answerCount == 3) {
            answer_rl_e.setVisibility(View.GONE);
            answer_rl_f.setVisibility(View.GONE);
            answer_rl_g.setVisibility(View.GONE);
            answer_ll_d.setVisibility(View.GONE);
        } else if (answerCount == 4) {
            answer_rl_e.setVisibility(View.GONE);
            answer_rl_f.setVisibility(View.GONE);
            answer_rl_g.setVisibility(View.GONE);
            answer_rl_h.setVisibility(View.GONE);
        } else if (answerCount == 5) {
            answer_rl_f.setVisibility(View.INVISIBLE);
            answer_rl_g.setVisibility(View.INVISIBLE);
            answer_rl_h.setVisibility(View.INVISIBLE);
        } else if (answerCount == 6) {
            answer_rl_g.setVisibility(View.INVISIBLE);
            answer_rl_h.setVisibility(View.INVISIBLE);
        }else if (answerCount == 7){
            answer_rl_h.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * In playback the chronometer follows the player. On pause the stop time is recorded, and on
     * resume the base moves forward by the paused span so the pause is not counted. For example,
     * pausing at 100 s and resuming at 130 s adds 30 s to the base. A first play with no recorded
     * stamp restarts the clock from zero.
     */
    public void setPlayBackSeekPopupWindow(PlayBackSeekPopupWindow popupWindow){
        if (popupWindow != null) {
            popupWindow.setPlayBackListener(new PlayBackSeekPopupWindow.PlayBackListener() {
                @Override
                public void playingState(boolean isPlaying) {
                    if (TKUserUtil.mySelf_isPlayback()) {
                        if (isPlaying) {
                            if (mRecordTime != 0) {
                                answer_time.setBase(answer_time.getBase() + (SystemClock.elapsedRealtime() - mRecordTime));
                            } else {
                                answer_time.setBase(SystemClock.elapsedRealtime());
                            }
                            answer_time.start();
                        } else {
                            answer_time.stop();
                            mRecordTime = SystemClock.elapsedRealtime();
                        }
                    }
                }
            });
        }
    }

    /**
     * 获取答题详情
     *
     */
    public void getDetailsData(boolean isEnd) {
        // Posts the question id, is_all=1 and the room serial to the simplifyAnswer endpoint. Only
        // a reply with result 0 is used: with isEnd it sends the count request and gifts, and
        // otherwise it rebuilds the details. A network failure ends the question directly when
        // isEnd is set; otherwise the panel keeps its last data.
        JSONObject jso = TKRoomManager.getInstance().getRoomProperties();
        String serial = jso.optString("serial");

        String str = "https://" + RoomClient.webServer + ":" + WhiteBoardConfig.getsInstance().getFileServerPort() + "/ClientAPI/simplifyAnswer";
        RequestParams rp = new RequestParams();
        rp.put("id", questionId);
        rp.put("is_all",1);  // 统计获取所有答题人数
        rp.put("serial", serial);

        HttpHelp.getInstance().post(str, rp, new ResponseCallBack() {

            @Override
            public void success(int statusCode, JSONObject json) {
                try {
                    int resultNumber = json.getInt("result");
                    if (resultNumber == 0) {
                        JSONArray dataArray = json.getJSONArray("data");
                        if (isEnd) {
                            getCount();
                            sendGift(dataArray);
                        } else {
                            // An empty or missing data array leaves the existing lists, buffer and
                            // bars untouched.
                            if (dataArray != null && dataArray.length() > 0) {
                                if (RoomControler.isGroupOfflineAnswer()) {
                                    groupList.clear();
                                    groupDetailsList.clear();
                                } else {
                                    if (detailsBeanList == null) {
                                        detailsBeanList = new ArrayList<>();
                                    } else {
                                        detailsBeanList.clear();
                                    }
                                }

                                for (int i = 0; i < dataArray.length(); i++) {
                                    JSONObject subJson = (JSONObject)dataArray.get(i);
                                    AnswerDetailsBean bean = getAnswerDetailsBean(subJson);
                                    // The user's own record refreshes the "my answer" buffer, and
                                    // the student display is redrawn with the last publish state.
                                    if (TKUserUtil.isMyself(bean.getPeerId())){
                                        if (lastAnswerBuffer == null){
                                            lastAnswerBuffer = new StringBuffer();
                                        }
                                        lastAnswerBuffer.setLength(0);
                                        lastAnswerBuffer.append(context.getString(R.string.answer_my));
                                        lastAnswerBuffer.append(bean.getAnswer());
                                        publishResultOperation(isPub);
                                    }
                                    //普通老师、普通家长、巡课老师、巡课家长 ，通过学生数据获取柱状百分比(索引+data个数)
                                    if (isRequestDetail()){  //普通学生是1 其余是当时全部在线userid
                                        // For partial-result roles a student counts only their own
                                        // record, and other roles count only records from users
                                        // who are online now. Skipped records also stay out of the
                                        // details list.
                                        if (TKUserUtil.mySelf_isStudent() ?  !TKUserUtil.isMyself(bean.getPeerId()) : !RoomSession.getInstance().getUserIds().contains(bean.getPeerId())){
                                            continue;
                                        }
                                        if (subJson.has("options")){
                                            JSONArray optionsJsonArray = subJson.getJSONArray("options");
                                            if (optionsJsonArray.length() > 0
                                                    && paintSeekResult != null
                                                    && paintSeekResult.length() > 0){
                                                //处理承载绘制内容
                                                for (int j=0;j<optionsJsonArray.length();j++){
                                                    // Each chosen index adds one to its counter, so
                                                    // options [1,3] raise slots 1 and 3 by one.
                                                    paintSeekResult.put(optionsJsonArray.optInt(j),paintSeekResult.optInt(optionsJsonArray.optInt(j))+1);
                                                }
                                            }
                                        }
                                    }

                                    if (RoomControler.isGroupOfflineAnswer()) {
                                        String groupName = subJson.optString("clientClasses");
                                        if (TextUtils.isEmpty(groupName)){
                                            groupName = RoomInfo.getInstance().getRoomName();
                                        }
                                        if (!groupList.contains(groupName)){
                                            groupList.add(groupName);
                                            List<AnswerDetailsBean> answerDetailsBeans = new ArrayList<>();
                                            answerDetailsBeans.add(bean);
                                            groupDetailsList.add(answerDetailsBeans);
                                        } else {
                                            int index = groupList.indexOf(groupName);
                                            List<AnswerDetailsBean> answerDetailsBeans = groupDetailsList.get(index);
                                            answerDetailsBeans.add(bean);
                                        }
                                    } else {
                                        detailsBeanList.add(bean);
                                    }
                                }

                                //普通老师、普通家长、巡课老师、巡课家长 绘制百分比
                                if (isRequestDetail()){
                                    // The counters are drawn and then dropped, so the next fetch
                                    // counts only after answerEnd or getDetailsData(JSONArray)
                                    // sizes them again.
                                    setSeeBarProgress(paintSeekResult);
                                    paintSeekResult = null;
                                }

                                getNoAnswerList();
                                if (RoomControler.isGroupOfflineAnswer()) {
                                    expandableListAdapter.notifyDataSetChanged();
                                    expandableListView.expandGroup(0);
                                } else {
                                    // Accuracy is computed only after detailsBeanList holds the
                                    // full rebuilt set, and the adapter gets the right-answer
                                    // string so it can mark each row.
                                    setAnswerAccuracy();
                                    answerDetailsAdapter.setRightOptionString(rightAnswerStringBuilder.toString());
                                    if (isAnsweredSelect) {
                                        answerDetailsAdapter.setData(detailsBeanList);
                                    } else {
                                        answerDetailsAdapter.setData(noAnswerBeanList);
                                    }
                                    listView.setFixItemCount(Tools.isPad() ? 6 : 4);
                                }
                                setUserNumber();
                            }
                        }
                    } else if (resultNumber == 15002 && isEnd) {
                        sendEnd();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void failure(int errorNo, Throwable strMsg, JSONObject info) {
                if (isEnd) {
                    sendEnd();
                }
            }
        });
    }

    /**
     * 计算正确率
     */
    private void setAnswerAccuracy() {
        // Counts the answers equal to the right-answer string, divides by the number of answers
        // and rounds half-up to two places. For example, 2 right of 3 gives 66.666… and shows
        // 66.67%. With no answers the text is left as it was, which is "0.00%" after construction.
        if (tvAnswerAccuracy != null) {
            if (detailsBeanList != null && detailsBeanList.size() > 0) {
                int yesNumberInt = 0;
                for (AnswerDetailsBean bean : detailsBeanList) {
                    if (bean.getAnswer().equals(rightAnswerStringBuilder.toString())) {
                        yesNumberInt += 1;
                    }
                }
                double correctNumber = yesNumberInt * 100.0f / detailsBeanList.size();

                BigDecimal b = new BigDecimal(correctNumber).setScale(2, RoundingMode.HALF_UP);

                tvAnswerAccuracy.setText(context.getString(R.string.answer_accuracy) + b.toString() + "%");
            }
        }
    }

    /**
     * 获取答题详情数据
     *
     * @param json
     * @return
     * @throws JSONException
     */
    private AnswerDetailsBean getAnswerDetailsBean(JSONObject json) throws JSONException {
        // Builds one row from a server record. studentname, timestr and options are required
        // (getString and getJSONArray throw without them), while clientStudentId is optional.
        // Indexes become letters in array order, so [0,2] gives "AC", and 0 and 1 become √/× when
        // PublishAnswerView.isSelectedType is set. An index outside 0 to 7 adds nothing.
        AnswerDetailsBean bean = new AnswerDetailsBean();
        bean.setPeerId(json.optString("clientStudentId"));
        bean.setNickname(json.getString("studentname"));
        bean.setTime(json.getString("timestr"));
        JSONArray array = json.getJSONArray("options");
        StringBuffer stringBuffer = new StringBuffer();
        for (int j = 0; j < array.length(); j++) {
            if (array.getInt(j) == 0) {
                if (PublishAnswerView.isSelectedType) {
                    stringBuffer.append("√");
                } else {
                    stringBuffer.append("A");
                }
            } else if (array.getInt(j) == 1) {
                if (PublishAnswerView.isSelectedType) {
                    stringBuffer.append("×");
                } else {
                    stringBuffer.append("B");
                }
            } else if (array.getInt(j) == 2) {
                stringBuffer.append("C");
            } else if (array.getInt(j) == 3) {
                stringBuffer.append("D");
            } else if (array.getInt(j) == 4) {
                stringBuffer.append("E");
            } else if (array.getInt(j) == 5) {
                stringBuffer.append("F");
            } else if (array.getInt(j) == 6) {
                stringBuffer.append("G");
            } else if (array.getInt(j) == 7) {
                stringBuffer.append("H");
            }
        }
        bean.setAnswer(stringBuffer.toString());
        // Correctness is an exact string match with the right-answer string, so the order of the
        // options in the record matters.
        bean.setCorrect(stringBuffer.toString().equals(rightAnswerStringBuilder.toString()) ? true : false);
        return bean;
    }

    /**
     * Reads the first answerCount bars in option order, e.g. answerCount 3 gives [A,B,C] progress.
     * With answerCount 0 the array is empty; this array is the "result" sent when ending or
     * publishing.
     */
    public JSONArray getQuestionCount() {
        JSONArray jsonArray = new JSONArray();
        for (int i = 0; i < answerCount; i++) {
            if (i == 0) {
                int temp = answer_sbar_a.getProgress();
                jsonArray.put(temp);
            } else if (i == 1) {
                int temp = answer_sbar_b.getProgress();
                jsonArray.put(temp);
            } else if (i == 2) {
                int temp = answer_sbar_c.getProgress();
                jsonArray.put(temp);
            } else if (i == 3) {
                int temp = answer_sbar_d.getProgress();
                jsonArray.put(temp);
            } else if (i == 4) {
                int temp = answer_sbar_e.getProgress();
                jsonArray.put(temp);
            } else if (i == 5) {
                int temp = answer_sbar_f.getProgress();
                jsonArray.put(temp);
            } else if (i == 6) {
                int temp = answer_sbar_g.getProgress();
                jsonArray.put(temp);
            } else if (i == 7) {
                int temp = answer_sbar_h.getProgress();
                jsonArray.put(temp);
            }
        }
        return jsonArray;
    }

    /**
     * 开始答题进入课堂或申请答题时记时
     *
     * @param currentServerTime
     */
    public void startTime(long currentServerTime) {
        // A server time of 0, or one not earlier than RoomOperation.serviceTime, starts the clock
        // from zero. Otherwise the gap is treated as seconds and the base is moved back by that
        // much, so the clock resumes where the question already is. In the two start-from-zero
        // branches the hour value is computed just after the base is set, so the prefix is "00:";
        // in the catch-up branch a 4000 s gap gives hour 1 and "01:".
        if (currentServerTime == 0) {
            answer_time.setBase(SystemClock.elapsedRealtime());
            int hour = (int) ((SystemClock.elapsedRealtime() - answer_time.getBase()) / 1000 / 60);
            answer_time.setFormat("0" + String.valueOf(hour) + ":%s");
            answer_time.start();
        } else {
            if (RoomOperation.serviceTime - currentServerTime > 0) {
                long s = RoomOperation.serviceTime - currentServerTime;
                answer_time.setBase(SystemClock.elapsedRealtime() - s * 1000);
                int hour = (int) ((SystemClock.elapsedRealtime() - answer_time.getBase()) / 1000 / 60 / 60);
                answer_time.setFormat("0" + String.valueOf(hour) + ":%s");
                answer_time.start();
            } else {
                answer_time.setBase(SystemClock.elapsedRealtime());
                int hour = (int) ((SystemClock.elapsedRealtime() - answer_time.getBase()) / 1000 / 60);
                answer_time.setFormat("0" + String.valueOf(hour) + ":%s");
                answer_time.start();
            }

        }
    }

    /**
     * Stops the clock and turns the end button into the greyed restart button; onClick reads that
     * label to choose restart on the next press. The publish button is offered only when the
     * answer card is configured to show at the end.
     */
    public void stopTime() {
        boolean showEndOfTheAnswer = RoomControler.isShowEndOfTheAnswerCard();
        if (showEndOfTheAnswer) {
            tvAnswerPublic.setVisibility(View.VISIBLE);
            tvAnswerPublic.setText(context.getString(R.string.answer_publish));
            tvAnswerPublic.setEnabled(true);
        }
        answer_time.stop();
        tvAnswerEndOrRestart.setText(context.getString(R.string.answer_restart));
        tvAnswerEndOrRestart.setTextColor(context.getColor(R.color.color_848493));
        tvAnswerEndOrRestart.setBackground(context.getDrawable(R.drawable.tk_shape_0f8690ae_r25));
    }

    /**
     * Only the teacher ends a question. Outside class the panel only switches to the ended state
     * locally. During class it publishes a Question "end" message whose state carries the result,
     * resultNum, rightOptions, ansTime and questionType fields that answerEnd reads, and then a
     * PublishResult message with the same counts.
     */
    public void sendEnd() {
        if (!TKUserUtil.mySelf_isTeacher()) {
            return;
        }
        // The live-commit accumulator is dropped here so commits for a later question start from
        // zero.
        stuCommitJson = null;
        if (!RoomSession.isClassBegin) {
            stopTime();
            tvAnswerEndOrRestart.setText(context.getText(R.string.answer_restart));
            tvAnswerPublic.setVisibility(View.VISIBLE);
            return;
        }
        JSONObject jso = TKRoomManager.getInstance().getRoomProperties();
        String serial = jso.optString("serial");
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            // Each option is sent with its checked flag, name and position; the position is the
            // index the counts and rightOptions refer to.
            for (int i = 0; i < answerList.size(); i++) {
                JSONObject json = new JSONObject();
                json.put("hasChose", answerList.get(i).isChecked());
                json.put("answer", answerList.get(i).getName());
                json.put("answerIndex", i);
                array.put(json);
            }
            JSONObject info = new JSONObject();
            info.put("show", true);
            info.put("questionState", "FINISHED");

            if (isSelectedType) {
                info.put("questionType", "JudgeQuestion");  // 兼容WEB
            } else {
                info.put("questionType", "ChoiceQuestion");// 兼容WEB
            }

            JSONObject page = new JSONObject();
            page.put("index", "STATISTICS");
            page.put("data", new JSONObject());
            info.put("page", page);
            info.put("options", array);
            info.put("result", getQuestionCount());
            info.put("hasPub", false);
            info.put("ansTime", PopupWindowTools.getChronometerSeconds(answer_time));
            info.put("resultNum", answerPeopleCount);
            info.put("rightOptions",rightOptions);
            info.put("detailData", new JSONArray());
            JSONObject resizeInfo = new JSONObject();
            resizeInfo.put("width", 5.2);
            resizeInfo.put("height", 3.26);
            info.put("resizeInfo", resizeInfo);
            JSONObject detailPageInfo = new JSONObject();
            detailPageInfo.put("current", 1);
            detailPageInfo.put("total", 1);
            info.put("detailPageInfo", detailPageInfo);
            info.put("hintShow", false);
            info.put("role", TKUserUtil.mySelf_role());
            JSONObject owner = new JSONObject();
            owner.put("id", TKUserUtil.mySelf().getPeerId());
            owner.put("watchStatus", 0);
            owner.put("role", TKUserUtil.mySelf_role());
            owner.put("nickname", TKUserUtil.mySelf().getNickName());
            owner.put("publishstate", TKUserUtil.mySelf().getPublishState());
            owner.put("hasvideo", TKUserUtil.mySelf().isHasVideo());
            owner.put("hasaudio", TKUserUtil.mySelf().isHasAudio());
            owner.put("raisehand", false);
            owner.put("giftnumber", 0);
            owner.put("candraw", TKUserUtil.mySelf().isCanDraw());
            // The user's primaryColor property is used when present, otherwise a transparent
            // default.
            String primaryColor = "#00000000";
            if (TKUserUtil.mySelf().getProperties().containsKey("primaryColor")) {
                primaryColor = (String) TKUserUtil.mySelf().getProperties().get("primaryColor");
            }
            owner.put("pointerstate", false);
            owner.put("primaryColor", primaryColor);
            // getString throws if the room properties have no servername; the catch below then
            // drops both messages.
            owner.put("servername", TKRoomManager.getInstance().getRoomProperties().getString("servername"));
            info.put("owner", owner);
            JSONObject event = new JSONObject();
            event.put("type", "roompubmsg");
            event.put("message", new JSONObject());
            info.put("event", event);

            jsonObject.put("options", array);
            jsonObject.put("action", "end");
            jsonObject.put("rightOptions", rightOptions);
            jsonObject.put("quesID", questionId);
            jsonObject.put("state", info);

            TKRoomManager.getInstance().pubMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), jsonObject.toString(), true, "ClassBegin", null); // 老师结束答题，发布
            JSONObject json = new JSONObject();
            json.put("result", getQuestionCount());
            json.put("resultNum", answerPeopleCount);
            json.put("ansTime", PopupWindowTools.getChronometerSeconds(answer_time));
            json.put("rightOptions",rightOptions);
            TKRoomManager.getInstance().pubMsg("PublishResult", "PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), json.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * During class this publishes a GetQuestionCount message to the user's own peer id with a
     * type=getCount extension, using Question_<serial> as its id; outside class or without room
     * properties it does nothing.
     */
    public void getCount() {
        if (RoomSession.isClassBegin) {
            JSONObject mRoomProperties = TKRoomManager.getInstance().getRoomProperties();
            if (mRoomProperties != null) {
                String serial = mRoomProperties.optString("serial");
                HashMap extensionMap = new HashMap<>();
                extensionMap.put("type", "getCount");
                TKRoomManager.getInstance().pubMsg("GetQuestionCount", "Question_" + serial, TKUserUtil.mySelf().getPeerId(), new JSONObject().toString(), false, "Question", null, extensionMap);
            }
        }
    }

    /**
     * Puts the panel back to the start of a question: statistics page shown, end button restored,
     * respondent count 0, all rows visible, bars and count text zeroed, and the list data emptied
     * through the mode's adapter.
     */
    public void clear() {
        isDetail = true;
        answer_detail.setText(context.getString(R.string.answer_details));
        answer_ll_content.setVisibility(View.VISIBLE);
        answer_ll_details.setVisibility(View.GONE);
        tvAnswerAccuracy.setVisibility(View.GONE);
        tvAnswerPublic.setVisibility(View.GONE);
        tvAnswerEndOrRestart.setText(context.getString(R.string.answer_end));
        tvAnswerEndOrRestart.setTextColor(context.getColor(R.color.white));
        tvAnswerEndOrRestart.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
        tvAnswerPeopleCount.setText(context.getString(R.string.answer_peoples));

        lastAnswerBuffer = null;
        answerPeopleCount = 0;
        initAnswerCount();
        initAnswerNumber();
        initAnswerSeeBar();
        if (RoomControler.isGroupOfflineAnswer()) {
            groupList.clear();
            groupDetailsList.clear();
            expandableListAdapter.notifyDataSetChanged();
        } else{
            answerDetailsAdapter.clear();
            detailsBeanList.clear();
            noAnswerBeanList.clear();
        }
        setUserNumber();
    }

    /**
     * Student-side roles get the right-answer and my-answer text. For example, when published with
     * key "AC" and a stored answer, it shows the right line, a newline, then the buffer.
     * Unpublished, the text is hidden while no key is known and otherwise shows only the user's
     * own answer. Other roles only switch the publish button between published and publishable,
     * when the answer card is configured to show.
     */
    public void publishResultOperation(boolean hasPub) {
        isPub = hasPub;
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
            if (hasPub) {
                String rightAnswerAndMyAnswerString = "";
                if (lastAnswerBuffer != null) {
                    if (rightAnswerStringBuilder != null){
                        rightAnswerAndMyAnswerString = context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString() + "\n" + lastAnswerBuffer.toString();
                    } else {
                        rightAnswerAndMyAnswerString = lastAnswerBuffer.toString();
                    }
                } else {
                    if (rightAnswerStringBuilder != null) {
                        rightAnswerAndMyAnswerString = context.getString(R.string.answer_right) + rightAnswerStringBuilder.toString() + "\n" + context.getString(R.string.answer_my) + context.getString(R.string.answer_my_uncommit);
                    }
                }
                tvAnswerRightOrMy.setVisibility(View.VISIBLE);
                tvAnswerRightOrMy.setText(rightAnswerAndMyAnswerString);
            } else {
                // An empty key means the result cannot be shown yet, so the text view is hidden
                // instead of showing an empty "right answer".
                if (TextUtils.isEmpty(rightAnswerStringBuilder.toString())) {
                    tvAnswerRightOrMy.setVisibility(View.GONE);
                } else {
                    if (!TextUtils.isEmpty(lastAnswerBuffer)) {
                        tvAnswerRightOrMy.setText(lastAnswerBuffer.toString());
                    }
                }
            }
        } else {
            if (RoomControler.isShowEndOfTheAnswerCard()) {
                if (hasPub) {
                    tvAnswerPublic.setText(context.getString(R.string.answer_published));
                    tvAnswerPublic.setEnabled(false);
                } else {
                    tvAnswerPublic.setText(context.getString(R.string.answer_publish));
                    tvAnswerPublic.setEnabled(true);
                }
            }
        }
    }

    /**
     * Only the array's length is used: it makes one zero counter per option before the fetch
     * recounts them from detail records. The bar max becomes the number of online users, the base
     * the counts are drawn against.
     */
    public void getDetailsData(JSONArray jsonArray) {
        if (paintSeekResult == null){
            paintSeekResult = new JSONArray();
        }
        for (int i=0;i<jsonArray.length();i++){
            paintSeekResult.put(0);
        }
        setSeeBarMax(RoomSession.getInstance().getUserIds().size());
        getDetailsData(false);
    }

    /**
     * Runs only for the teacher with automatic gifts on and gift effects not hidden. Each correct
     * answerer in the room is skipped when RoomOperation reports them at the trophy limit;
     * answerers not in the room get a stand-alone RoomUser with just nickname and peer id. Gifts
     * go to everyone collected, using the first configured trophy's effect, voice, name and image.
     */
    private void sendGift(JSONArray jsonArray) throws JSONException {

        if (RoomControler.isHideGif() || !RoomControler.autoSendGift() || !TKUserUtil.mySelf_isTeacher()) {
            return;
        }
        HashMap<String,RoomUser> userHashMap = new HashMap<>();
        int temp = 0;
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject subJson = (JSONObject)jsonArray.get(i);
            String peerId = subJson.optString("clientStudentId");
            AnswerDetailsBean bean = getAnswerDetailsBean(subJson);
            if (bean.getAnswer().equals(rightAnswerStringBuilder.toString())) {
                RoomUser user;
                if (TKUserUtil.getRoomUser(peerId) != null) {
                    user = TKUserUtil.getRoomUser(peerId);
                    //  查看是否超过奖杯上限
                    if (RoomOperation.getInstance().checkUsersBeforeSend(user)) {
                        temp+=1;
                        continue;
                    }
                } else { //不在房间的用户，仅用于显示昵称
                    user = new RoomUser();
                    user.setNickName(bean.getNickname());
                    user.setPeerId(peerId);
                }
                userHashMap.put(peerId, user);
            }
        }
        // The limit toast appears only when every record in the reply was a correct answer held
        // back by the limit, e.g. 3 records all over the limit; a single wrong answer prevents it.
        if (jsonArray.length()>0 && temp == jsonArray.length()){
            TKToast.showToast(getContext(), R.string.trophy_max_limit);
        }
        if(!userHashMap.values().isEmpty()){
            List<Trophy> trophyList = RoomInfo.getInstance().getTrophyList();
            Map<String, Object> param = new HashMap<>();
            if (trophyList != null && !trophyList.isEmpty()) {
                Trophy troId = trophyList.get(0);
                param.put("trophyeffect", troId.getTrophyeffect());
                param.put("trophyvoice", troId.getTrophyvoice());
                param.put("trophyname", troId.getTrophyname());
                param.put("trophyimg", troId.getTrophyimg());
            }
            RoomOperation.getInstance().sendGift(userHashMap, param,getContext());
        }
    }

    private AnswerDetailsAdapter answerDetailsAdapter;

    /**
     * Rebuilds the unanswered list from scratch. A student or auditor adds themselves if their
     * peer id is not in detailsBeanList. Then every member with role 2 or 6 whose peer id is not
     * among the answers is added. Empty answers take the short path of adding all such members.
     */
    public void getNoAnswerList() {
        noAnswerBeanList.clear();
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) {
            boolean isAnswer = false;
            for (AnswerDetailsBean bean : detailsBeanList) {
                if (bean.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                    isAnswer = true;
                    break;
                }
            }
            if (!isAnswer){
                AnswerDetailsBean ansBean = new AnswerDetailsBean(TKUserUtil.mySelf().getNickName(), TKUserUtil.mySelf().getPeerId());
                noAnswerBeanList.add(ansBean);
            }
        }

        if (RoomSession.memberList != null && RoomSession.memberList.size() > 0) {
            if (detailsBeanList.isEmpty()){
                for (RoomUser user : RoomSession.memberList){
                    if (user.getRole() == 2 || user.getRole() == 6) {
                        AnswerDetailsBean ansBean = new AnswerDetailsBean(user.getNickName(), user.getPeerId());
                        noAnswerBeanList.add(ansBean);
                    }
                }
            } else {
                for (RoomUser user : RoomSession.memberList){
                    if (user.getRole() != 2 && user.getRole() != 6) {
                        continue;
                    }
                    boolean isHas = false;
                    for (AnswerDetailsBean bean : detailsBeanList) {
                        if (bean.getPeerId().equals(user.getPeerId())) {
                            isHas = true;
                            break;
                        }
                    }
                    if (isHas) {
                        continue;
                    }
                    AnswerDetailsBean ansBean = new AnswerDetailsBean(user.getNickName(), user.getPeerId());
                    noAnswerBeanList.add(ansBean);
                }
            }
        }

    }

    /**
     * Formats the respondent count for the role and page. In a type 3 non-big room, a teacher with
     * 5 respondents, 3 answer rows and 4 unanswered sees "5/7" on statistics and "3/7" on details.
     * Students see a plain "5" on statistics. Other rooms show the count followed by the people
     * label. The tab labels always show the sizes of both lists.
     */
    public void setUserNumber(){
        if (tvAnswerPeopleCount != null){
            if (RoomInfo.getInstance().getRoomType() == 3 && !RoomSession._bigroom) {
                if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) {
                    if (isDetail){
                        tvAnswerPeopleCount.setText(String.valueOf(answerPeopleCount));
                    } else {
                        tvAnswerPeopleCount.setText(detailsBeanList.size() + "/" + (detailsBeanList.size() + noAnswerBeanList.size()));
                    }
                } else {
                    if (isDetail) {
                        tvAnswerPeopleCount.setText(answerPeopleCount + "/" + (detailsBeanList.size() + noAnswerBeanList.size()));
                    } else {
                        tvAnswerPeopleCount.setText(detailsBeanList.size() + "/" + (detailsBeanList.size() + noAnswerBeanList.size()));
                    }
                }
            } else {
                if (isDetail){
                    tvAnswerPeopleCount.setText(answerPeopleCount + context.getString(R.string.answer_people));
                } else {
                    tvAnswerPeopleCount.setText(detailsBeanList.size() + context.getString(R.string.answer_people));
                }
            }

            if (tvAnswerYes != null)
                tvAnswerYes.setText(context.getString(R.string.tk_answer_yes) + "(" + detailsBeanList.size() + ")");
            if (tvAnswerNo != null)
                tvAnswerNo.setText(context.getString(R.string.tk_answer_no) + "(" + noAnswerBeanList.size() + ")");
        }
    }

    /**
     * Keeps the unanswered list current as members join or leave; only roles 2 and 6 are tracked.
     * A joining member is added unless they already have an answer, and a leaving member's first
     * matching entry is removed before the counts are redrawn.
     */
    public void updateNoAnswerList(RoomUser user, boolean isAdd) {
        if (user.getRole() != 2 && user.getRole() != 6) {
            return;
        }
        if (isAdd) {
            boolean isHas = false;
            for (AnswerDetailsBean bean : detailsBeanList) {
                if (bean.getPeerId().equals(user.getPeerId())) {
                    isHas = true;
                    break;
                }
            }
            if (!isHas) {
                AnswerDetailsBean ansBean = new AnswerDetailsBean();
                ansBean.setPeerId(user.getPeerId());
                ansBean.setNickname(user.getNickName());
                noAnswerBeanList.add(ansBean);
            }
        } else {
            for (int i = 0; i < noAnswerBeanList.size(); i++) {
                if (noAnswerBeanList.get(i).getPeerId().equals(user.getPeerId())) {
                    noAnswerBeanList.remove(i);
                    break;
                }
            }
        }
        if (answerDetailsAdapter != null)
            answerDetailsAdapter.notifyDataSetChanged();
        setUserNumber();
    }

    /**
     * Returning false leaves the touch unconsumed, so the bar's own touch handling still runs.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }

    /**
     * Switching to a big room hides the tabs and shows the answered list in the flat adapter.
     */
    public void upDateBigRoom(){
        if (llAnswerTabSelect != null) {
            llAnswerTabSelect.setVisibility(View.GONE);
        }
        if (answerDetailsAdapter != null) {
            answerDetailsAdapter.setData(detailsBeanList);
        }
    }

    public interface StatisticsListener{
        void endAnswerCallBack();
    }

    /**
     * True for roles that receive only partial results: a student in teachers-only mode, or a
     * parent or playback viewer while any user ids are online. These roles get no count text, no
     * details entry and no people count, and they rebuild the bars from detail records.
     */
    public boolean isRequestDetail(){
        return (TKUserUtil.mySelf_isStudent() && RoomControler.isOnlyShowTeachersAndVideos())
                || ((TKUserUtil.mySelf_isParent() || TKUserUtil.mySelf_isPlayback()) && RoomSession.getInstance().getUserIds().size() > 0);
    }
}
