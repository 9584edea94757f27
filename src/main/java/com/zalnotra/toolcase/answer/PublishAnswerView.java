/*
 * Builds an answer card for an in-class quiz: a teacher sets the number of options and marks the
 * correct ones, then publishes the question, while a student checks options and submits them or
 * has an earlier submission restored from the server. The options live in answerList as AnswerBean
 * items shown by an AnswerAdapter in a GridView, and each checkbox change comes back through
 * checkedChangeCallBack to update labels and enable the buttons. The static fields answerNames,
 * answerNum, isSelectedType and numberSnap are shared by every instance, and getAnswerNames
 * recomputes them, so initData must run before the list or names are read. Students go through
 * studentStartAnswer, which either asks the server first or calls studentRealStartAnswer directly,
 * and then studentCommitAnswer. Teachers end in teacherPublishAnswer, which sends the question and
 * its initial state to the room.
 */
package com.zalnotra.toolcase.answer;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.AnswerBean;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.zalnotra.adapter.AnswerAdapter;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The view is its own checkbox callback for the adapter, its own click listener for the add,
 * delete, publish, commit and description-area controls, and its own text watcher for the
 * description input.
 */
public class PublishAnswerView extends FrameLayout implements AnswerAdapter.CheckBoxCallBack, View.OnClickListener, TextWatcher {
    /**
     * 答案名称
     */
    public static String[] answerNames = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    /**
     * Static, so the current option count is shared by all instances; setContentView resets it to
     * 4, and addNum and deleteNum move it between MIN and MAX.
     */
    public static int answerNum = 4;

    /**
     * 最大、最小选项个数
     */
    public static final int MAX = 8;
    /**
     * addNum never goes above MAX and deleteNum never goes below MIN, so a choice question has
     * from two to eight options.
     */
    private static final int MIN = 2;

    private AnswerAdapter answerAdapter;
    /**
     * Backing list of options; initData clears and refills it in place, and refreshView or setData
     * pushes it into the adapter.
     */
    private List<AnswerBean> answerList = new ArrayList<>();

    public LinearLayout llyt_content, llyt_control_item;
    public ImageView tk_item_delete, tk_item_add;

    private TextView tv_answer_commit, tvAnswerButton;

    /**
     * Static, so a judge-question setting made through one instance carries over to later ones,
     * including new views, because setContentView does not reset it.
     */
    public static boolean isSelectedType = false; //是否是判断题

    /**
     * Count given to the last initData call; getAnswerNames falls back to 4 when it is 0.
     */
    public static int numberSnap = 0; // 选项个数快照

    /**
     * checkedChangeCallBack compares the checked item's name with these two strings to route a tap
     * to addNum or deleteNum instead of treating it as an answer.
     */
    private final String strAdd = "ADD";
    private final String strDel = "DELETE";

    Context context;

    private TextView tvAnswerPreinstallOrMy;

    private TextView tk_tv_number, tk_tv_desc, tk_answer_desc;
    private EditText tk_edt_input_desc;
    private LinearLayout llyt_title_desc, llyt_answer_desc;
    private RelativeLayout rlyt_content;

    public GridView gridView;
    /**
     * Question text shown above the student's options in studentRealStartAnswer; it must be set
     * before that call to appear.
     */
    private String questionDescState;
    /**
     * False until the first submission; after it every commit sends modify as 1 instead of 0.
     * clear sets it back to false.
     */
    private boolean isChangeAnswer = false;
    /**
     * Label of the student's last submission, the "my answer" string followed by the checked names
     * with no separator, handed to AnswerPopupWindow.
     */
    private StringBuffer lastAnswer;
    /**
     * Set from outside for students, or generated by teacherPublishAnswer; sent as quesID in both
     * messages and as id in the answered-check request.
     */
    private String questionId;
    /**
     * Indexes of the correct options; isRight returns false while this is null.
     */
    private JSONArray rightOptions;
    /**
     * Option index as a string mapped to -1 for each option checked at the last submission; null
     * before the first one and after clear. studentCommitAnswer compares against it to build the
     * change list.
     */
    private Map<String, Integer> actions;
    /**
     * Number of correct answers; above 1 lets a student check several options.
     */
    private int rightAnswerSize = 1;

    /**
     * Every constructor stores the context first and then calls setContentView, which needs it to
     * inflate the layout and build the first option list.
     */
    public PublishAnswerView(Context context) {
        super(context);
        this.context = context;
        setContentView();
    }

    public PublishAnswerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setContentView();
    }

    /**
     * Only read by studentRealStartAnswer, so setting it later has no effect on a card already
     * shown.
     */
    public void setquestionDescState(String questionDescState) {
        this.questionDescState = questionDescState;
    }

    public PublishAnswerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setContentView();
    }

    /**
     * Besides returning the names it rewrites the static count: a judge question always gets 2, a
     * choice question gets numberSnap, or 4 when that is 0. For example, with isSelectedType false
     * and numberSnap 6 the names are A to N and answerNum becomes 6.
     */
    public static String[] getAnswerNames() {
        if (isSelectedType) {
            answerNames = new String[]{"√", "×"};
            answerNum = 2;
        } else {
            answerNames = new String[]{"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};
            if (numberSnap == 0) {
                answerNum = 4;
            } else {
                answerNum = numberSnap;
            }
        }
        return answerNames;
    }

    /**
     * Pushes the new single- or multi-select mode to the adapter at once when the adapter already
     * exists.
     */
    public void setRightAnswerSize(int size) {
        this.rightAnswerSize = size;
        if (answerAdapter != null) {
            answerAdapter.setSingleSelect(isSingleSelect());
        }
    }

    /**
     * The question's right option indexes, which isRight checks the student's choice against.
     */
    public void setRightOptions(JSONArray rightOptions) {
        this.rightOptions = rightOptions;
    }

    /**
     * A judge question is always single choice; for a choice question a teacher may always check
     * several, and anyone else may only when more than one answer is right. For example, a student
     * with rightAnswerSize 2 gets false, so several options can be checked.
     */
    private boolean isSingleSelect() {
        if (isSelectedType) {
            return true;
        }
        return !TKUserUtil.mySelf_isTeacher() && rightAnswerSize <= 1;
    }

    public PublishAnswerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setContentView();
    }

    /**
     * A null argument is ignored; the adapter is not told about the new list until refreshView or
     * another setData call.
     */
    public void setAnswerList(List<AnswerBean> answerList) {
        if (answerList != null) {
            this.answerList = answerList;
        }
    }

    /**
     * Only the teacher gets the preset-answer prompt; the text is left unchanged for other roles.
     */
    public void setDefaultDesc() {
        if (TKUserUtil.mySelf_isTeacher()) {
            if (tvAnswerPreinstallOrMy != null && context != null)
                tvAnswerPreinstallOrMy.setText(context.getString(R.string.answer_preinstall));
        }
    }

    /**
     * Inflates the pad or phone layout into this view, wires all listeners and builds the first
     * option list, so every constructor ends with a ready card.
     */
    private void setContentView() {
        View view;
        if (Tools.isPad()) {
            view = View.inflate(context, R.layout.tk_answer_publish, this);
        } else {
            view = View.inflate(context, R.layout.tk_answer_publish_phone, this);
        }
        // Each new view starts with four options; the static type flag is kept, so a judge setting
        // from an earlier view still applies in the initData call below.
        answerNum = 4;

        gridView = (GridView) view.findViewById(R.id.gridview);
        llyt_content = (LinearLayout) view.findViewById(R.id.llyt_content);
        llyt_control_item = (LinearLayout) view.findViewById(R.id.llyt_control_item);
        tk_item_add = (ImageView) view.findViewById(R.id.tk_item_add);
        tk_item_delete = (ImageView) view.findViewById(R.id.tk_item_delete);
        rlyt_content = (RelativeLayout) view.findViewById(R.id.rlyt_content);
        llyt_title_desc = (LinearLayout) view.findViewById(R.id.llyt_title_desc);
        tk_tv_number = (TextView) view.findViewById(R.id.tk_tv_number);
        tk_edt_input_desc = (EditText) view.findViewById(R.id.tk_edt_input_desc);
        tk_tv_desc = (TextView) view.findViewById(R.id.tk_tv_desc);
        tv_answer_commit = (TextView) view.findViewById(R.id.tv_answer_commit);
        llyt_answer_desc = (LinearLayout) view.findViewById(R.id.llyt_answer_desc);
        tk_answer_desc = (TextView) view.findViewById(R.id.tk_answer_desc);

        // In playback the watcher is not attached, so the character counter is not updated.
        if (!TKUserUtil.mySelf_isPlayback()) {
            tk_edt_input_desc.addTextChangedListener(this);
            tk_edt_input_desc.setFocusable(true);
        }

        tk_edt_input_desc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes the Enter key so the description cannot get a line break; any other
                // editor action returns false and gets the default handling.
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });

        tk_item_add.setOnClickListener(this);
        tk_item_delete.setOnClickListener(this);
        rlyt_content.setOnClickListener(this);
        tv_answer_commit.setOnClickListener(this);

        tvAnswerPreinstallOrMy = (TextView) view.findViewById(R.id.answer_preinstall_or_my);
        // The adapter is created once and reused, so its callback and data are set on the same
        // object every time.
        if (answerAdapter == null) {
            answerAdapter = new AnswerAdapter(context);
        }
        answerAdapter.setData(answerList);
        gridView.setAdapter(answerAdapter);
        answerAdapter.setCallBack(this);
        if (TKUserUtil.mySelf_isTeacher()) {
            tvAnswerPreinstallOrMy.setText(context.getString(R.string.answer_preinstall));
        } else {
            tvAnswerPreinstallOrMy.setText("");
        }
        tvAnswerButton = (TextView) view.findViewById(R.id.tv_answer_button);
        tvAnswerButton.setOnClickListener(this);

        // The teacher's publish button starts greyed and unclickable; checkedChangeCallBack
        // enables it once any option is checked.
        if (TKUserUtil.mySelf_isTeacher()) {
            tvAnswerButton.setText(context.getText(R.string.answer_release));
            tvAnswerButton.setTextColor(context.getColor(R.color.white));
            tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_bgffda27_22));
            tvAnswerButton.setClickable(false);
        } else {
            tvAnswerButton.setText(context.getText(R.string.answer_commit));
        }

        // Patrol and parent roles never see the publish or commit button.
        if (TKUserUtil.mySelf_isPatrolAndParent()) {
            tvAnswerButton.setVisibility(GONE);
        }

        // Uses the count just reset and the static type flag to fill answerList with unchecked
        // options.
        initData(false, answerNum, isSelectedType);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return super.dispatchTouchEvent(ev);
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Writes the shared static fields, then lets getAnswerNames correct the count, which is why
     * the loop below reads this.answerNum and not the parameter. For example, initData(false, 0,
     * false) sets numberSnap to 0, getAnswerNames turns the count into 4, and the list becomes A
     * to D unchecked; a judge question always gets two items.
     */
    public void initData(boolean isQuestion, int answerNum, boolean isSelectedType) {
        this.isSelectedType = isSelectedType;
        this.numberSnap = answerNum;
        this.answerNum = answerNum;
        // The list is cleared and refilled in place, so every option is unchecked again after this
        // call.
        answerList.clear();
        getAnswerNames();
        for (int i = 0; i < this.answerNum; i++) {
            answerList.add(new AnswerBean(answerNames[i], false));
        }

        // Only non-student, non-patrol roles outside question mode see the add/delete row, shown
        // with a dark grid background for a choice question and hidden with a transparent one for
        // a judge question.
        if (!isQuestion && !TKUserUtil.mySelf_isPatrolAndParent() && !TKUserUtil.mySelf_isStudent()) {
            if (!isSelectedType) {//选择题
                llyt_control_item.setVisibility(View.VISIBLE);
                gridView.setBackground(context.getResources().getDrawable(R.drawable.tk_bg_black6_16));
            } else {//判断题
                llyt_control_item.setVisibility(View.GONE);
                gridView.setBackground(context.getResources().getDrawable(R.drawable.transparent));
            }
        }

        // The setting hint and the preset-answer label depend on the question type; a judge
        // question hides the label.
        if (tk_tv_desc != null) {
            if (!isSelectedType) {//选择题
                tvAnswerPreinstallOrMy.setVisibility(View.VISIBLE);
                tk_tv_desc.setText(context.getResources().getString(R.string.tk_setting_choice));
            } else {//判断题
                tvAnswerPreinstallOrMy.setVisibility(View.GONE);
                tk_tv_desc.setText(context.getResources().getString(R.string.tk_setting_right_choice));
            }
        }

        // Both icons get their enabled images whatever the new count is.
        resetAddandDeleStatus();


    }

    /**
     * Passing true asks the server whether this student already answered; the reply either
     * restores that answer or falls through to studentRealStartAnswer.
     */
    public void studentStartAnswer(boolean isRequestAnswer) {
        if (isRequestAnswer) {
            requestCheckIsAnswered();
        } else {
            studentRealStartAnswer();
        }
    }

    /**
     * Switches the card into student mode: hides teacher controls and the description input, shows
     * the inline commit button and reloads the options as checkable.
     */
    private void studentRealStartAnswer() {
        if (StringUtils.isNotEmpty(questionDescState)) {
            llyt_answer_desc.setVisibility(View.VISIBLE);
            tk_answer_desc.setText(questionDescState);
        } else {
            llyt_answer_desc.setVisibility(View.GONE);
        }
        tvAnswerPreinstallOrMy.setVisibility(View.GONE);
        llyt_control_item.setVisibility(View.GONE);
        llyt_title_desc.setVisibility(View.GONE);
        rlyt_content.setVisibility(View.GONE);

        tv_answer_commit.setVisibility(VISIBLE);
        tvAnswerButton.setVisibility(GONE);
        gridView.setBackground(context.getResources().getDrawable(R.drawable.transparent));

        // Resets the bottom button to its commit label and clickable state after any earlier
        // submission.
        setAnswerButtonStatus(false);

        setStudentCommitStatus(false);

        // Uses one column per option up to eight, and never fewer than four columns. For example,
        // six options give six columns and update(6), two options give four columns and update(4).
        if (answerList.size() >= 4) {
            gridView.setNumColumns(Math.min(answerList.size(), 8));
            if (poPuPWindowUpdate != null) {
                poPuPWindowUpdate.update(answerList.size());
            }
        } else {
            gridView.setNumColumns(4);
            if (poPuPWindowUpdate != null) {
                poPuPWindowUpdate.update(4);
            }
        }
        // Re-enables checking, which a previous submission turned off, before reloading the
        // options.
        answerAdapter.setCheckable(true);
        answerAdapter.clear();
        answerAdapter.setData(answerList);
        answerAdapter.notifyDataSetChanged();

        // Posted so it runs after layout, when the grid's measured height is known; it sets the
        // commit button's top margin so the button is centred against the grid.
        gridView.post(new Runnable() {
            @Override
            public void run() {
                LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) tv_answer_commit.getLayoutParams();
                layoutParams.topMargin = gridView.getMeasuredHeight() / 2 - tv_answer_commit.getHeight() / 2;
                tv_answer_commit.setLayoutParams(layoutParams);
            }
        });

        // Runs after setStudentCommitStatus(false), so the commit button ends greyed and
        // unclickable until the first option is checked.
        tv_answer_commit.setTextColor(context.getColor(R.color.white));
        tv_answer_commit.setBackground(context.getDrawable(R.drawable.tk_bgffda27_22));
        tv_answer_commit.setClickable(false);
    }

    /**
     * Optional host callback told how many grid columns are used so it can resize its popup.
     */
    public PoPuPWindowUpdate poPuPWindowUpdate;

    public void setPoPuPWindowUpdate(PoPuPWindowUpdate poPuPWindowUpdate) {
        this.poPuPWindowUpdate = poPuPWindowUpdate;
    }

    /**
     * Reloads the adapter from answerList; call it after setAnswerList for the change to show.
     */
    public void refreshView() {
        answerAdapter.clear();
        answerAdapter.setData(answerList);
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * With more than five options returns one item height plus the vertical spacing, otherwise 0.
     * For example, six options give getItemHeight() plus getVerticalSpacing().
     */
    public int getGridHeight() {
        if (answerAdapter.getCount() > 5) {
            return answerAdapter.getItemHeight() + gridView.getVerticalSpacing();
        } else {
            return 0;
        }
    }

    public interface PoPuPWindowUpdate {
        void update(int count);
    }

    /**
     * Turns checking back on when the hosting popup closes.
     */
    public void onDismiss() {
        answerAdapter.setCheckable(true);
    }

    /**
     * Called on every option toggle; the teacher branch handles the ADD and DELETE items and
     * updates the answer label, then for all roles the checked count decides whether the publish
     * and commit buttons are enabled.
     */
    @Override
    public void checkedChangeCallBack(CompoundButton buttonView, boolean isChecked) {
        if (TKUserUtil.mySelf_isTeacher()) {
            // The button's tag must hold the item's Integer position in the adapter, otherwise the
            // cast fails.
            String iName = ((AnswerBean) answerAdapter.getItem((int) buttonView.getTag())).getName();
            if (iName.equals(strAdd)) {
                addNum();
            } else if (iName.equals(strDel)) {
                deleteNum();
            } else {
                tvAnswerPreinstallOrMy.setText(getAnswer(answerAdapter.getList()));
                if (isChecked) {
                    for (AnswerBean chat : answerAdapter.getList()) {
                        if (chat.isChecked()) {

                        }
                    }
                    // Re-applies the select mode to the adapter after a teacher checks an option.
                    setRightAnswerSize(rightAnswerSize);
                }
            }
        }
        int checkedNum = 0;
        for (AnswerBean chat : answerAdapter.getList()) {
            if (chat.isChecked()) {
                checkedNum++;
            }
        }
        // At least one checked option enables both the publish and commit buttons; none greys both
        // and makes them unclickable.
        if (checkedNum > 0) {
            tvAnswerButton.setTextColor(context.getColor(R.color.white));
            tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
            tvAnswerButton.setClickable(true);

            tv_answer_commit.setTextColor(context.getColor(R.color.white));
            tv_answer_commit.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
            tv_answer_commit.setClickable(true);
        } else {
            tvAnswerButton.setTextColor(context.getColor(R.color.white));
            tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_bgffda27_22));
            tvAnswerButton.setClickable(false);

            tv_answer_commit.setTextColor(context.getColor(R.color.white));
            tv_answer_commit.setBackground(context.getDrawable(R.drawable.tk_bgffda27_22));
            tv_answer_commit.setClickable(false);
        }

        // In single-select mode the whole grid is redrawn so every item reflects the adapter's
        // current checks.
        if (isSingleSelect()) { //单选 刷新页面
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Appends the next letter as a new unchecked option while the count is below MAX. For example,
     * with four options the count becomes 5 and answerNames[4], E, is added; reaching eight greys
     * the add icon. The delete icon is re-enabled first because removing is possible again.
     */
    public void addNum() {

        tk_item_delete.setImageResource(R.drawable.tk_item_delete);

        List<AnswerBean> list = answerAdapter.getList();
        int size = list.size();
        if (this.answerNum + 1 <= MAX) {
            this.answerNum++;
            if (list.size() > 0) {
                // The current size is used both as insert position and as index into answerNames,
                // so names stay in order only while the list size equals the count; the item is
                // only appended when the list already has items.
                list.add(size, new AnswerBean(answerNames[size], false));
                answerAdapter.notifyDataSetChanged();
            }
        }

        if (this.answerNum == MAX) {
            tk_item_add.setImageResource(R.drawable.tk_item_add_disable);
        }

    }

    public void resetAddandDeleStatus() {
        tk_item_add.setImageResource(R.drawable.tk_item_add);
        tk_item_delete.setImageResource(R.drawable.tk_item_delete);
    }

    /**
     * Removes the last option while the count is above MIN; for example three options become two
     * and the delete icon is greyed. The add icon is re-enabled first because adding is possible
     * again.
     */
    public void deleteNum() {

        tk_item_add.setImageResource(R.drawable.tk_item_add);

        List<AnswerBean> list = answerAdapter.getList();
        if (this.answerNum - 1 >= MIN) {
            this.answerNum--;
            list.remove(list.size() - 1);
            answerAdapter.notifyDataSetChanged();
            // The removed option may have been checked, so the answer label is rebuilt from the
            // remaining list.
            tvAnswerPreinstallOrMy.setText(getAnswer(list));
        }

        if (this.answerNum == MIN) {
            tk_item_delete.setImageResource(R.drawable.tk_item_delete_disable);
        }

    }

    /**
     * 获取答案
     */
    private String getAnswer(List<AnswerBean> list) {
        // Builds a label from the role's prefix and the checked names joined by commas; for
        // example, a teacher with B and D checked gets the right-answer string followed by B,D.
        // With nothing checked it returns the bare "my answer" string for student-like roles and
        // the preset prompt for others, and a null list gives null.
        if (list != null) {
            StringBuilder answer = new StringBuilder();
            boolean isShowMore = false;
            // Students, spectators and auditors see their own answer; every other role sees the
            // right answer.
            if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
                answer.append(context.getString(R.string.answer_my));
            } else {
                answer.append(context.getString(R.string.answer_right));
            }
            int c = 0;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    if (c == 0) {
                        answer.append("" + list.get(i).getName());
                    } else {
                        answer.append("," + list.get(i).getName());
                    }
                    c++;
                    isShowMore = true;
                }
            }
            if (isShowMore) {
                return answer.toString();
            }
            if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
                return context.getString(R.string.answer_my);
            } else {
                return context.getString(R.string.answer_preinstall);
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {

        // Nothing in the card reacts to clicks during playback.
        if (TKUserUtil.mySelf_isPlayback()) {
            return;
        }

        int id = v.getId();
        // Student-like roles submit only when something is checked; a teacher with nothing checked
        // gets a prompt in the label instead of publishing.
        if (id == R.id.tv_answer_button) {
            if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors() || TKUserUtil.mySelf_isSpectator()) {
                if (isSelectAnswer()) {
                    studentCommitAnswer();
                }
            } else if (TKUserUtil.mySelf_isTeacher()) {
                if (isSelectAnswer()) {
                    /**
                     * 布置答案
                     */
                    teacherPublishAnswer();
                } else {
                    if (context != null)
                        tvAnswerPreinstallOrMy.setText(context.getString(R.string.answer_lastone));
                }
            }
        } else if (id == R.id.tk_item_add) {
            addNum();
        } else if (id == R.id.tk_item_delete) {
            deleteNum();
        } else if (id == R.id.tv_answer_commit) {
            if (isSelectAnswer()) {
                studentCommitAnswer();
            }
        } else if (id == R.id.rlyt_content) {
            // Tapping the content area makes the description input focusable by touch, focuses it
            // and toggles the soft keyboard.
            tk_edt_input_desc.setFocusableInTouchMode(true);
            tk_edt_input_desc.requestFocus();
            InputMethodManager mInputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            mInputManager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Records the student's choice, publishes it as an AnswerCommit message with the per-option
     * changes since the last submission, then locks the card as submitted.
     */
    private void studentCommitAnswer() {

        // Reuses one buffer and clears it each time, so the label only ever holds the latest
        // submission.
        if (lastAnswer == null) {
            lastAnswer = new StringBuffer();
        }
        lastAnswer.setLength(0);
        lastAnswer.append(context.getString(R.string.answer_my));
        for (int i = 0; i < answerAdapter.getList().size(); i++) {
            if (answerAdapter.getList().get(i).isChecked()) {
                lastAnswer.append(answerAdapter.getList().get(i).getName());
            }
        }

        AnswerPopupWindow.getInstance().setLastMyAnswer(lastAnswer);

        JSONObject jsObj = new JSONObject();
        JSONObject jsActionsObj = new JSONObject();
        JSONArray array = new JSONArray();
        try {
            for (int i = 0; i < answerAdapter.getList().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("hasChose", answerAdapter.getList().get(i).isChecked());
                object.put("answer", answerAdapter.getList().get(i).getName());
                object.put("answerIndex", i);
                array.put(object);

                // The actions object lists changes against the previous submission: 1 for a newly
                // checked option and -1 for one unchecked since. For example, a first submission
                // of A and C gives {"0":1,"2":1}; a second submission of C and D then gives
                // {"0":-1,"3":1}, because C was already counted.
                if (actions == null) {
                    if (answerAdapter.getList().get(i).isChecked()) {
                        jsActionsObj.put("" + i, 1);
                    }
                } else {
                    if (actions.containsKey("" + i)) {
                        if (answerAdapter.getList().get(i).isChecked()) {
                            jsActionsObj.remove("" + i);
                        } else {
                            jsActionsObj.put("" + i, -1);
                        }
                    } else {
                        if (answerAdapter.getList().get(i).isChecked()) {
                            jsActionsObj.put("" + i, 1);
                        }
                    }
                }
            }

            // The body carries the student's peer id, room name, full option list, changes, modify
            // flag, nickname, question id and whether the answer is right.
            jsObj.put("clientStudentId", TKUserUtil.mySelf().getPeerId());
            jsObj.put("clientClasses", RoomInfo.getInstance().getRoomName());
            jsObj.put("options", array);
            jsObj.put("actions", jsActionsObj);
            if (isChangeAnswer) {
                jsObj.put("modify", 1);
            } else
                jsObj.put("modify", 0);

            jsObj.put("stuName", TKUserUtil.mySelf().getNickName());
            jsObj.put("quesID", questionId);
            jsObj.put("isRight", isRight() ? 1 : 0);

            // Extra options for pubMsg; the change list and modify flag are sent here as well as
            // in the message body.
            Map<String, Object> tellMap = new HashMap<String, Object>();
            tellMap.put("type", "count");
            tellMap.put("write2DB", true);
            tellMap.put("toRoles", new int[]{0, 1, 4});
            if (isChangeAnswer) {
                tellMap.put("modify", 1);
            } else
                tellMap.put("modify", 0);

            tellMap.put("actions", jsActionsObj);

            // The message id is built from the room serial the same way as the teacher's Question
            // message.
            String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
            TKRoomManager.getInstance().pubMsg("AnswerCommit", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToAll(), jsObj.toString(),
                    false, "Question", null, tellMap);
            // Later commits count as changes, and the grid stays locked until onDismiss, clear or
            // a new start re-enables it.
            isChangeAnswer = true;
            answerAdapter.setCheckable(false);

            // Stores the options checked now as -1 entries so the next submission can tell which
            // of them were unchecked.
            if (actions == null) {
                actions = new HashMap<>();
            } else {
                actions.clear();
            }
            for (int i = 0; i < answerAdapter.getList().size(); i++) {
                if (answerAdapter.getList().get(i).isChecked()) {
                    actions.put("" + i, -1);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The inline commit button is switched to submitted in a posted runnable, so it changes
        // after the current click handling finishes.
        setAnswerButtonStatus(true);

        tv_answer_commit.post(new Runnable() {
            @Override
            public void run() {
                setStudentCommitStatus(true);
            }
        });

    }

    /**
     * true shows the submitted label, greys the bottom button and also locks the adapter; false
     * restores the commit label and makes it clickable but leaves the adapter's checkable state
     * alone.
     */
    private void setAnswerButtonStatus(boolean isCommit) {
        if (isCommit) {
            tvAnswerButton.setText(context.getString(R.string.submitted));

            tvAnswerButton.setTextColor(context.getColor(R.color.white));
            tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_bgffda27_22));
            tvAnswerButton.setClickable(false);

            answerAdapter.setCheckable(false);
        } else {
            tvAnswerButton.setText(context.getString(R.string.answer_commit));

            tvAnswerButton.setTextColor(context.getColor(R.color.white));
            tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
            tvAnswerButton.setClickable(true);
        }
    }

    /**
     * Same two states for the inline commit button, without touching the adapter.
     */
    private void setStudentCommitStatus(boolean isCommit) {
        if (isCommit) {
            tv_answer_commit.setText(context.getString(R.string.submitted));

            tv_answer_commit.setTextColor(context.getColor(R.color.white));
            tv_answer_commit.setBackground(context.getDrawable(R.drawable.tk_bgffda27_22));
            tv_answer_commit.setClickable(false);
        } else {
            tv_answer_commit.setText(context.getString(R.string.tk_commit));
            tv_answer_commit.setTextColor(context.getColor(R.color.white));
            tv_answer_commit.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
            tv_answer_commit.setClickable(true);
        }
    }

    /**
     * Builds the start message from the current options: each option's checked flag, name and
     * index, the indexes of the checked ones as rightOptions, and a zero result per option. For
     * example, four options with B checked give rightOptions [1] and result [0,0,0,0].
     */
    public void teacherPublishAnswer() {
        String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
        JSONObject js = new JSONObject();
        JSONArray array = new JSONArray();
        JSONArray arrRightOpetion = new JSONArray();
        JSONArray arrResult = new JSONArray();
        try {
            for (int i = 0; i < answerAdapter.getList().size(); i++) {
                JSONObject object = new JSONObject();
                object.put("hasChose", answerAdapter.getList().get(i).isChecked());
                object.put("answer", answerAdapter.getList().get(i).getName());
                object.put("answerIndex", i);
                array.put(object);
                if (answerAdapter.getList().get(i).isChecked()) {
                    arrRightOpetion.put(i);
                }
                arrResult.put(0);
            }

            JSONObject jsState = new JSONObject();
            if (isSelectedType) {
                jsState.put("questionType", "JudgeQuestion");
            } else {
                jsState.put("questionType", "ChoiceQuestion");
            }
            jsState.put("options", array);
            jsState.put("result", arrResult);//0
            jsState.put("rightOptions", arrRightOpetion);
            jsState.put("result", arrResult);

            // The question text is added only when the description input is not empty.
            if (StringUtils.isNotEmpty(tk_edt_input_desc.getText())) {
                jsState.put("questionDesc", tk_edt_input_desc.getText().toString());
            }
            // Fills the rest of the initial question state before it is nested in the message.
            setStateData(jsState);

            js.put("options", array);
            js.put("action", "start");
            js.put("rightOptions", arrRightOpetion);

            // Each publish gets a new id from the current time, and the field keeps it for later
            // use by this view.
            questionId = "ques_" + System.currentTimeMillis();
            js.put("quesID", questionId);
            js.put("state", jsState);

            // Extra options for pubMsg naming the sender, room, question and role.
            Map<String, Object> map = new HashMap<String, Object>();
            map.put("userId", TKUserUtil.mySelf().getPeerId());
            map.put("roomId", serial);
            map.put("answerId", questionId);
            map.put("role", TKUserUtil.mySelf_role());
            map.put("write2DB", true);

            // Once class has begun the question goes to the room through pubMsg; before that it is
            // only handed to AnswerPopupWindow together with the current time.
            if (RoomSession.isClassBegin) {
                TKRoomManager.getInstance().pubMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), js.toString(), true, "ClassBegin", null, map);
            } else {
                long timestamp = System.currentTimeMillis();
                AnswerPopupWindow.getInstance().setStartData(js, timestamp, false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds the fixed starting values for a running question: the statistics page, zero answer time
     * and count, an empty detail list on page 1 of 1, the owner's details and an empty event. Any
     * JSONException goes back to teacherPublishAnswer, which then sends nothing.
     */
    private void setStateData(JSONObject jsState) throws JSONException {
        jsState.put("show", true);
        jsState.put("questionState", "RUNNING");
        JSONObject page = new JSONObject();
        page.put("index", "STATISTICS");
        page.put("data", new JSONObject());
        jsState.put("page", page);
        jsState.put("hasPub", false);
        jsState.put("ansTime", 0);
        jsState.put("resultNum", 0);
        jsState.put("detailData", new JSONArray());

        JSONObject resizeInfo = new JSONObject();
        resizeInfo.put("width", 5.2);
        resizeInfo.put("height", 3.26);
        jsState.put("resizeInfo", resizeInfo);

        JSONObject detailPageInfo = new JSONObject();
        detailPageInfo.put("current", 1);
        detailPageInfo.put("total", 1);
        jsState.put("detailPageInfo", detailPageInfo);

        jsState.put("hintShow", false);
        jsState.put("role", TKUserUtil.mySelf_role());

        JSONObject owner = new JSONObject();
        setOwnerData(owner);
        jsState.put("owner", owner);

        JSONObject event = new JSONObject();
        event.put("type", "roompubmsg");
        event.put("message", new JSONObject());
        jsState.put("event", event);
    }

    /**
     * Copies the local user's id, role, name, media and drawing flags into the owner object.
     * getString throws when the room properties have no servername, which aborts the whole
     * publish.
     */
    private void setOwnerData(JSONObject owner) throws JSONException {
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
        // Used unless the user's properties hold a primaryColor entry.
        String primaryColor = "#00000000";
        if (TKUserUtil.mySelf().getProperties().containsKey("primaryColor")) {
            primaryColor = (String) TKUserUtil.mySelf().getProperties().get("primaryColor");
        }
        owner.put("pointerstate", false);
        owner.put("primaryColor", primaryColor);
        //servername
        owner.put("servername", TKRoomManager.getInstance().getRoomProperties().getString("servername"));
    }

    /**
     * True only when the number of checked options equals the number of right options, that number
     * is above zero, and every right index is checked. For example, with rightOptions [1,3]
     * checking B and D gives true, while checking B and C matches the count but fails on index 3.
     */
    public boolean isRight() {
        if (rightOptions != null) {
            int selectNum = 0;
            for (int i = 0; i < answerAdapter.getList().size(); i++) {
                if (answerList.get(i).isChecked()) {
                    selectNum++;
                }
            }

            if (rightOptions.length() == selectNum && selectNum > 0 && rightOptions.length() > 0) {
                boolean isRight = false;
                for (int i = 0; i < rightOptions.length(); i++) {
                    try {
                        if (answerAdapter.getList().get(rightOptions.getInt(i)).isChecked()) {
                            isRight = true;
                        } else {
                            isRight = false;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                return isRight;
            }
        }
        return false;
    }

    /**
     * 是否有答案选项被选中
     */
    public boolean isSelectAnswer() {
        // Stops at the first checked option; an empty list gives false.
        List<AnswerBean> list = answerAdapter.getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Rebuilds unchecked options with the current count and type and forgets the last submission,
     * so the next commit is sent as a first answer with modify 0 and no earlier changes.
     */
    public void clear() {
        lastAnswer = null;
        initData(false, answerNum, isSelectedType);
        answerAdapter.setData(answerList);
        answerAdapter.clear();
        actions = null;
        isChangeAnswer = false;

        // Leaves the bottom button enabled and clickable even though nothing is checked yet.
        tvAnswerButton.setTextColor(context.getColor(R.color.white));
        tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
        tvAnswerButton.setClickable(true);

        if (TKUserUtil.mySelf_isTeacher()) {
            tvAnswerPreinstallOrMy.setText(context.getString(R.string.answer_preinstall));
        } else {
            tvAnswerPreinstallOrMy.setText("");
        }
    }

    /**
     * Posts the question id, is_all 1 and the room serial to the simplifyAnswer endpoint on the
     * web server at the file server port. If the reply lists an answer from this student's peer
     * id, the card is restored as submitted; otherwise the student starts answering. On failure
     * the student also starts answering.
     */
    public void requestCheckIsAnswered() {
        String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
        String url = "https://" + RoomClient.webServer + ":" + WhiteBoardConfig.getsInstance().getFileServerPort() + "/ClientAPI/simplifyAnswer";
        RequestParams requestParams = new RequestParams();
        requestParams.put("id", questionId);
        requestParams.put("is_all", 1);
        requestParams.put("serial", serial);
        HttpHelp.getInstance().post(url, requestParams, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject jsonObject) {
                try {
                    // A non-zero result or no entry for this student falls through to
                    // studentRealStartAnswer; a missing result or data key throws and also starts
                    // answering.
                    if (jsonObject.getInt("result") == 0) {
                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.optJSONObject(i);
                                if (jsonObject1 != null && TKUserUtil.mySelf().getPeerId().equals(jsonObject1.optString("clientStudentId"))) {
                                    // The entry's options array holds the indexes of the options
                                    // this student chose.
                                    updateAnswerList(jsonObject1.optJSONArray("options"));

                                    answerAdapter.setData(answerList);
                                    answerAdapter.notifyDataSetChanged();

                                    // Rebuilds the "my answer" label from the restored checks the
                                    // same way a fresh submission does.
                                    if (lastAnswer == null) {
                                        lastAnswer = new StringBuffer();
                                    }
                                    lastAnswer.setLength(0);
                                    lastAnswer.append(context.getString(R.string.answer_my));
                                    for (int j = 0; j < answerAdapter.getList().size(); j++) {
                                        if (answerAdapter.getList().get(j).isChecked()) {
                                            lastAnswer.append(answerAdapter.getList().get(j).getName());
                                        }
                                    }

                                    AnswerPopupWindow.getInstance().setLastMyAnswer(lastAnswer);

                                    setAnswerButtonStatus(true);

                                    setStudentCommitStatus(true);

                                    // Posted so the teacher-only sections are hidden after any
                                    // pending layout work.
                                    rlyt_content.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            rlyt_content.setVisibility(View.GONE);
                                            llyt_control_item.setVisibility(View.GONE);
                                            llyt_title_desc.setVisibility(View.GONE);
                                            gridView.setBackground(context.getResources().getDrawable(R.drawable.transparent));
                                        }
                                    });
                                    return;
                                }
                            }
                        }
                    }
                    // 尚未作答，开始答题
                    studentRealStartAnswer();
                } catch (JSONException e) {
                    e.printStackTrace();
                    studentRealStartAnswer();
                }
            }

            @Override
            public void failure(int statusCode, Throwable throwable, JSONObject errorResponse) {
                studentRealStartAnswer();
            }
        });
    }

    /**
     * Each integer in the array is an option index; values 0 to 7 check that option and any other
     * value is ignored. Existing checks are not cleared, so [0,2] adds checks to A and C.
     */
    private void updateAnswerList(JSONArray jsonArray) {
        if (jsonArray != null && jsonArray.length() != 0) {
            for (int i = 0; i < jsonArray.length(); i++) {
                if (jsonArray.optInt(i) == 0) {
                    answerList.get(0).setChecked(true);
                } else if (jsonArray.optInt(i) == 1) {
                    answerList.get(1).setChecked(true);
                } else if (jsonArray.optInt(i) == 2) {
                    answerList.get(2).setChecked(true);
                } else if (jsonArray.optInt(i) == 3) {
                    answerList.get(3).setChecked(true);
                } else if (jsonArray.optInt(i) == 4) {
                    answerList.get(4).setChecked(true);
                } else if (jsonArray.optInt(i) == 5) {
                    answerList.get(5).setChecked(true);
                } else if (jsonArray.optInt(i) == 6) {
                    answerList.get(6).setChecked(true);
                } else if (jsonArray.optInt(i) == 7) {
                    answerList.get(7).setChecked(true);
                }
            }
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Shows the current length over 50, so twelve characters display as 12/50.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (s != null)
            tk_tv_number.setText(s.length() + "/50");
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Returns the live map itself, which is null before the first submission and after clear.
     */
    public Map<String, Integer> getActions() {
        return actions;
    }
}
