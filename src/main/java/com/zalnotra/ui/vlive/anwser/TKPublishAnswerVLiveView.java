/*
 * Implements an answer card for an in-class quiz: a grid of lettered options where a teacher sets
 * the option count and marks the correct options, and students, auditors and spectators pick
 * options and submit them. Checkbox changes come back from AnswerAdapter through
 * checkedChangeCallBack, which either resizes the option list or refreshes the summary text. The
 * bottom button reaches onClick, which sends students to studentCommitAnswer and the teacher to
 * teacherPublishAnswer; both build JSON and publish it through TKRoomManager. The shared state is
 * answerList, answerNum, the last submission in actions and the isChangeAnswer flag, and clear()
 * resets all of these for a new question.
 */
package com.zalnotra.ui.vlive.anwser;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.TextView;

import com.talmeno.bean.AnswerBean;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.AnswerAdapter;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TKPublishAnswerVLiveView extends FrameLayout implements AnswerAdapter.CheckBoxCallBack, View.OnClickListener {
    /**
     * Bounds for answerNum used by addNum and deleteNum: the option count never drops below MIN or
     * grows past MAX through those two methods.
     */
    private static final int MIN = 2;
    public static final int MAX = 8;
    /**
     * Option letters are taken by position, so initData's num must not exceed this array's 14
     * entries.
     */
    public static final String[] answerNames = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N"};

    private GridView gridView;
    private List<AnswerBean> answerList = new ArrayList<>();
    private AnswerAdapter answerAdapter;
    /**
     * Names of the two control cells. checkedChangeCallBack and teacherPublishAnswer compare
     * against the literals "ADD" and "DELETE", so these values must stay equal to those literals.
     */
    private final String strAdd = "ADD";
    private final String strDel = "DELETE";
    /**
     * Zero-based indexes of the correct options, read only by isRight when a student's submission
     * is scored.
     */
    private JSONArray rightOptions;
    //    当前答案  提交按钮
    private TextView tvAnswerPreinstallOrMy, tvAnswerButton;
    /**
     * Set from outside for students; teacherPublishAnswer overwrites it with a new time-based ID
     * on each publish.
     */
    private String questionId;
    /**
     * False until the first student submission, after which every later submission is sent with
     * modify set to 1.
     */
    private boolean isChangeAnswer = false;
    /**
     * Number of lettered options only, not counting the ADD and DELETE cells; the default is 4.
     */
    private int answerNum = 4;
    private int rightAnswerSize = 1;
    private LastMyAnswerListener lastMyAnswerListener;
    // 答案差异値
    private Map<String, Integer> actions;
    private StringBuffer lastAnswer;

    /**
     * Also pushes the resulting single or multiple selection mode into the adapter once it exists,
     * so the grid follows a change made after construction.
     */
    public void setRightAnswerSize(int rightAnswerSize) {
        this.rightAnswerSize = rightAnswerSize;
        if (answerAdapter != null) {
            answerAdapter.setSingleSelect(isSingleSelect());
        }
    }

    public void setRightOptions(JSONArray rightOptions) {
        this.rightOptions = rightOptions;
    }

    //单选：非老师本人 && 正确答案个数不超过一个
    private boolean isSingleSelect() {
        // Example: a student with rightAnswerSize 1 gets single selection and with 2 gets
        // multiple; a teacher is never in single-select mode.
        return !TKUserUtil.mySelf_isTeacher() && rightAnswerSize <= 1;
    }

    public interface LastMyAnswerListener {
        /**
         * 当前答案
         *
         * @param stringBuffer 我的答案
         */
        void setLastAnswer(StringBuffer stringBuffer);
    }


    /**
     * A null argument is ignored and the current list is kept. The new list reaches the adapter
     * only when studentStartAnswer or clear pass answerList to it again.
     */
    public void setAnswerList(List<AnswerBean> answerList) {
        if (answerList != null) {
            this.answerList = answerList;
        }
    }

    Context context;

    public TKPublishAnswerVLiveView(Context context) {
        super(context);
        this.context = context;
        setContentView();
    }

    public TKPublishAnswerVLiveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setContentView();
    }

    public TKPublishAnswerVLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        setContentView();
    }

    public TKPublishAnswerVLiveView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setContentView();
    }


    private void setContentView() {
        // Inflates the layout directly into this FrameLayout, so the found views are children of
        // this view.
        View view = inflate(context, R.layout.tk_answer_publish_v_live, this);
        gridView = view.findViewById(R.id.gridview);
        tvAnswerPreinstallOrMy = view.findViewById(R.id.answer_preinstall_or_my);
        if (answerAdapter == null) {
            answerAdapter = new AnswerAdapter(context);
        }
        answerAdapter.setData(answerList);
        gridView.setAdapter(answerAdapter);
        answerAdapter.setCallBack(this);
        //巡课和家长不显示提示
        if (TKUserUtil.mySelf_isPatrolAndParent()) {
            tvAnswerPreinstallOrMy.setText("");
        } else {
            tvAnswerPreinstallOrMy.setText(context.getString(R.string.answer_preinstall));
        }
        tvAnswerButton = view.findViewById(R.id.tv_answer_button);
        tvAnswerButton.setOnClickListener(this);
        if (TKUserUtil.mySelf_isTeacher()) {
            tvAnswerButton.setText(context.getText(R.string.answer_release));
        } else {
            tvAnswerButton.setText(context.getText(R.string.answer_commit));
        }

        if (TKUserUtil.mySelf_isPatrolAndParent()) {
            tvAnswerButton.setVisibility(View.GONE);
        }
        // Builds the default four options. With addDel false, non-student roles also get the ADD
        // and DELETE cells.
        initData(false, this.answerNum);
    }

    public void setQuestionId(String questionId) {
        this.questionId = questionId;
    }

    /**
     * Rebuilds answerList in place. Example: a teacher calling it with num 4 gets A, B, C, D, ADD,
     * DELETE (six entries), while a student gets only A to D. Passing true for addDel skips the
     * control cells for every role.
     */
    public void initData(boolean addDel, int num) {
        answerNum = num;
        answerList.clear();
        for (int i = 0; i < num; i++) {
            answerList.add(new AnswerBean(answerNames[i], false));
        }
        if (!addDel && !TKUserUtil.mySelf_isPatrolAndParent()) {
            //添加 和 删除按钮
            if (!TKUserUtil.mySelf_isStudent()) {
                //学生隐藏
                answerList.add(new AnswerBean(strAdd, false));
                answerList.add(new AnswerBean(strDel, false));
            }
        }
    }

    /**
     * Switches the card into answering mode: it hides the hint, restyles the button, re-enables it
     * and makes the options checkable again.
     */
    public void studentStartAnswer() {
        tvAnswerPreinstallOrMy.setVisibility(View.GONE);
        tvAnswerButton.setTextColor(context.getColor(R.color.white));
        tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
        tvAnswerButton.setText(context.getString(R.string.answer_commit));
        tvAnswerButton.setClickable(true);
        // Uses at most five columns. For example, 4 options give 4 columns, and 8 options give 5
        // columns spread over two rows.
        gridView.setNumColumns(Math.min(answerList.size(), 5));
        answerAdapter.setCheckable(true);
        answerAdapter.clear();
        answerAdapter.setData(answerList);
        answerAdapter.notifyDataSetChanged();
    }

    /**
     * Reports the extra height of a second grid row, which is one item height plus the vertical
     * spacing, when the adapter holds more than five cells, and 0 otherwise.
     */
    public int getGridHeight() {
        if (answerAdapter.getCount() > 5) {
            return answerAdapter.getItemHeight() + gridView.getVerticalSpacing();
        }
        return 0;
    }

    public void onDismiss() {
        answerAdapter.setCheckable(true);
    }

    @Override
    public void checkedChangeCallBack(CompoundButton buttonView, boolean isChecked) {
        // The position comes from the button's tag, so the adapter must tag each checkbox with its
        // Integer position, or this cast fails.
        int pos = (int) buttonView.getTag();
        AnswerBean bean = (AnswerBean) answerAdapter.getItem(pos);
        String text = bean.getName();
        //如果“增加”“删除”按钮被选中，执行相应数据改变和取消按钮的选中状态
        if (text.equals("ADD")) {
            addNum();
        } else if (text.equals("DELETE")) {
            deleteNum();
        } else {
            // Rewrites the summary from every checked item in the adapter's list.
            tvAnswerPreinstallOrMy.setText(getAnswer(answerAdapter.getList()));
            if (isChecked) {
                for (AnswerBean answerBean : answerAdapter.getList()) {
                    answerBean.isChecked();
                }
                // Re-applies the current selection mode to the adapter after a check.
                setRightAnswerSize(rightAnswerSize);
            }
        }
        //多选时：不需要后台刷新。
        if (isSingleSelect()) {
            answerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Inserts the new option just before the two trailing control cells, taking its letter from
     * the pre-insert size minus 2. Trace: A–G, ADD, DELETE (size 9) becomes A–H, ADD, DELETE, and
     * since answerNum is now 8, remove(8) drops ADD, leaving A–H, DELETE.
     */
    public void addNum() {
        List<AnswerBean> list = answerAdapter.getList();
        int size = list.size();
        // This relies on both control cells being present whenever the count is below MAX, which
        // deleteNum restores.
        if ((answerNum + 1) <= MAX) {
            answerNum++;
            if (list.size() > 0) {
                list.add(list.size() - 2, new AnswerBean(answerNames[size - 2], false));
                //如果增加答案后达到8个答案选项
                if (answerNum == MAX) {
                    list.remove(size - 1);//移除“增加”按钮
                }
                answerAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes the last letter, which sits 3 from the end when ADD is present or 2 from the end at
     * MAX. Trace: A–H, DELETE (size 9) drops H at index 7, and because the count is now 7, ADD is
     * put back before DELETE. A–E, ADD, DELETE drops E at index 4.
     */
    public void deleteNum() {
        // 前提是存在一个以上的增加和删除按钮
        List<AnswerBean> list = answerAdapter.getList();
        if ((answerNum - 1) >= MIN) {
            answerNum--;
            list.remove(list.size() - (answerNum == (MAX - 1) ? 2 : 3));
            if (answerNum == (MAX - 1)) {
                list.add(list.size() - 1, new AnswerBean(strAdd, false));
            }
            answerAdapter.notifyDataSetChanged();
            // Refreshes the summary because the removed option may have been checked.
            tvAnswerPreinstallOrMy.setText(getAnswer(list));

        }
    }

    //    返回答案；学生显示我的答案，老师显示正确答案
    private String getAnswer(List<AnswerBean> list) {
        if (list != null) {
            StringBuilder sb = new StringBuilder();
            if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
                sb.append(context.getString(R.string.answer_my));
            } else {
                sb.append(context.getString(R.string.answer_right));
            }
            int j = 0;
            boolean isHas = false;
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).isChecked()) {
                    if (j == 0) {
                        sb.append("" + list.get(i).getName());
                    } else {
                        sb.append("," + list.get(i).getName());
                    }
                    j++;
                    isHas = true;
                }
            }
            if (isHas) {
                return sb.toString();
            } else {
                if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
                    return context.getString(R.string.answer_my);
                } else {
                    return context.getString(R.string.answer_preinstall);
                }
            }
        }
        return null;
    }

    @Override
    public void onClick(View v) {
        //回放不响应
        if (TKUserUtil.mySelf_isPlayback()) {
            return;
        }
        if (v.getId() == R.id.tv_answer_button) {
            // Answering roles need at least one checked option, otherwise the click does nothing;
            // only the teacher is shown a prompt when nothing is selected.
            if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors() || TKUserUtil.mySelf_isSpectator()) {
                //执行学生本轮答题操作
                if (isSelectAnswer()) {
                    studentCommitAnswer();
                }
            } else if (TKUserUtil.mySelf_isTeacher()) {
                if (isSelectAnswer()) {
                    //执行老师发布答案操作
                    teacherPublishAnswer();
                } else {
                    if (context != null) {
                        tvAnswerPreinstallOrMy.setText(context.getString(R.string.answer_lastone));
                    }
                }
            }
        }
    }

    public void setLastMyAnswerListener(LastMyAnswerListener lastMyAnswerListener) {
        this.lastMyAnswerListener = lastMyAnswerListener;
    }

    private void studentCommitAnswer() {

        if (lastAnswer == null) {
            lastAnswer = new StringBuffer();
        }
        // Empties the reused buffer so that repeated submissions don't pile up earlier answers.
        lastAnswer.setLength(0);
        lastAnswer.append(context.getString(R.string.answer_my));

        for (int i = 0; i < answerAdapter.getList().size(); i++) {
            if (answerAdapter.getList().get(i).isChecked()) {
                // Names are appended with no separator, for example header plus "AC", unlike the
                // comma-joined text from getAnswer.
                lastAnswer.append(answerAdapter.getList().get(i).getName());
            }
        }
        //学生答题时，把答案返回给答题窗口checkTextView
        if (lastMyAnswerListener != null) {
            lastMyAnswerListener.setLastAnswer(lastAnswer);
        }


        //    发送给老师的答案为普通的数组，发送给其他客户端的答案为统计之后的结果
        JSONObject json = new JSONObject();// 存储答案
        // Builds the difference from the previous submission. On the first submission each checked
        // index maps to 1. Later, an index kept from last time is left out, an index that was
        // dropped maps to -1, and a newly checked index maps to 1. Example: submitting A and C
        // gives {"0":1,"2":1}; resubmitting C and D gives {"0":-1,"3":1}.
        JSONObject actionss = new JSONObject();// 存储答案差异
        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < answerAdapter.getList().size(); i++) {
                JSONObject obj = new JSONObject();
                obj.put("hasChose", answerAdapter.getList().get(i).isChecked());// 是否选择
                obj.put("answer", answerAdapter.getList().get(i).getName()); // 答案
                obj.put("answerIndex", i);  // 位置（上课用不到）
                jsonArray.put(obj);
                if (actions == null) {
                    //第初次点击提交
                    if (answerAdapter.getList().get(i).isChecked()) {
                        actionss.put("" + i, 1);
                    }
                } else {
                    //与上次提交的答案比较
                    if (actions.containsKey("" + i)) {
                        if (answerAdapter.getList().get(i).isChecked()) {
                            actionss.remove("" + i);
                        } else {
                            actionss.put("" + i, -1);
                        }
                    } else {
                        if (answerAdapter.getList().get(i).isChecked()) {
                            actionss.put("" + i, 1);
                        }
                    }
                }
            }
            // 发送给老师的答案
            json.put("clientStudentId", TKUserUtil.mySelf().getPeerId());
            json.put("clientClasses", RoomInfo.getInstance().getRoomName());
            json.put("options", jsonArray);
            json.put("actions", actionss);
            if (isChangeAnswer) {
                json.put("modify", 1);
            } else {
                json.put("modify", 0);
            }

            json.put("stuName", TKUserUtil.mySelf().getNickName());
            json.put("quesID", questionId);
            // Sends 1 only when the selection exactly matches rightOptions, as computed by
            // isRight.
            int isRight = isRight() ? 1 : 0;
            json.put("isRight", isRight);
            //发送给客户端的统计结果
            HashMap<String, Object> attr = new HashMap<>();
            attr.put("type", "count");
            attr.put("write2DB", true);
            attr.put("toRoles", new int[]{0, 1, 4});
            if (isChangeAnswer) {
                attr.put("modify", 1);
            } else {
                attr.put("modify", 0);
            }
            attr.put("actions", actionss);
            //学生提交答案
            String roomSerial = TKRoomManager.getInstance().getRoomProperties().optString("serial");// 房间号
            // The message ID is "Question_" plus the room serial, the same ID teacherPublishAnswer
            // uses for its Question message.
            TKRoomManager.getInstance().pubMsg("AnswerCommit", "Question_" + roomSerial, RoomPubMsgToIdUtil.getInstance().getToAll(), json.toString(), false, "Question", null, attr);
            // After sending, it locks the selection and records the current checked indexes in
            // actions. Only the keys matter for the next comparison; the -1 values are not read.
            isChangeAnswer = true;
            answerAdapter.setCheckable(false);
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
        // 提交答案，并设置已提交不可再次点击
        tvAnswerButton.setText(context.getString(R.string.submitted));
        tvAnswerButton.setTextColor(context.getColor(R.color.color_848493));
        tvAnswerButton.setBackground(context.getDrawable(R.drawable.bg_babdc1_23));
        tvAnswerButton.setClickable(false);

    }

    //老师发布答案

    public void teacherPublishAnswer() {
        String roomSerial = TKRoomManager.getInstance().getRoomProperties().optString("serial");// 房间号
        JSONObject json = new JSONObject();
        JSONArray optionsArray = new JSONArray();// 所有选项
        JSONArray rightOptionsArray = new JSONArray();// 正确答案
        JSONArray result = new JSONArray();// 答案的结果
        // Counts the trailing control cells to skip. With A–D, ADD, DELETE the second-to-last item
        // is ADD, so num is 2 and options 0–3 are sent. At MAX only DELETE remains, so num stays
        // 1.
        int num = 1;
        if (answerAdapter.getList().size() > 2 && answerAdapter.getList().get(answerAdapter.getList().size() - 2).getName().equals("ADD")) {
            num = 2;
        }
        /**
         *   num = 2有增加和删除两个选项
         *   num = 1有删除一个选项
         */
        try {
            for (int i = 0; i < answerAdapter.getList().size() - num; i++) {
                JSONObject obj = new JSONObject();
                obj.put("hasChose", answerAdapter.getList().get(i).isChecked());
                obj.put("answer", answerAdapter.getList().get(i).getName());
                obj.put("answerIndex", i);
                optionsArray.put(obj);
                // Records the indexes of the checked options as the correct ones, for example
                // [1,3] for B and D, and puts one zero in result for each option.
                if (answerAdapter.getList().get(i).isChecked()) {
                    rightOptionsArray.put(i);
                }
                result.put(0);
            }
            JSONObject state = new JSONObject();
            state.put("options", optionsArray);
            state.put("result", result);
            state.put("rightOptions", rightOptionsArray);
            state.put("result", result);
            setStateData(state);
            json.put("options", optionsArray);
            json.put("action", "start");
            json.put("rightOptions", rightOptionsArray);
            // Each publish creates a new question ID from the current time in milliseconds.
            questionId = "ques_" + System.currentTimeMillis();
            json.put("quesID", questionId);// 题目的唯一 ID
            json.put("state", state);

            HashMap<String, Object> map = new HashMap<>();
            map.put("userId", TKUserUtil.mySelf().getPeerId());
            map.put("roomId", roomSerial);
            map.put("answerId", questionId);
            map.put("role", TKUserUtil.mySelf_role());
            map.put("write2DB", true);

            // The message is broadcast to the room only after class has begun; otherwise the start
            // data goes to the local AnswerPopupWindow.
            if (RoomSession.isClassBegin) {
                TKRoomManager.getInstance().pubMsg("Question", "Question_" + roomSerial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), json.toString(), true, "ClassBegin", null, map);
            } else {
                AnswerPopupWindow.getInstance().setStartData(json, System.currentTimeMillis(), false);
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the fixed initial fields of the question state. JSON errors are passed up to
     * teacherPublishAnswer's catch, which stops the publish.
     */
    private void setStateData(JSONObject state) throws JSONException {
        state.put("show", true);
        state.put("questionState", "RUNNING");
        JSONObject page = new JSONObject();
        page.put("index", "STATISTICS");
        page.put("data", new JSONObject());
        state.put("page", page);
        state.put("hasPub", false);
        state.put("ansTime", 0);
        state.put("resultNum", 0);
        state.put("detailData", new JSONArray());
        state.put("resizeInfo", new JSONObject().put("width", 5.2).put("height", 3.26));
        state.put("detailPageInfo", new JSONObject().put("current", 1).put("total", 1));
        state.put("hintShow", false);
        state.put("role", TKUserUtil.mySelf_role());
        JSONObject owner = new JSONObject();
        setOwnerData(owner);
        state.put("owner", owner);
        JSONObject event = new JSONObject();
        event.put("type", "roompubmsg");
        event.put("message", new JSONObject());
        state.put("event", event);
    }

    /**
     * Copies the local user's details into the owner object, using a fixed colour string when the
     * user has no primaryColor property.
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
        String color;
        if (TKUserUtil.mySelf().getProperties().containsKey("primaryColor")) {
            color = (String) TKUserUtil.mySelf().getProperties().get("primaryColor");
        } else {
            color = "#00000000";
        }
        owner.put("pointerstate", false);
        owner.put("primaryColor", color);
        owner.put("version", "");
        owner.put("appType", "");
        owner.put("codeVersion", "");
        // getString throws when the room properties have no servername, which aborts the whole
        // publish through the caller's catch.
        owner.put("servername", TKRoomManager.getInstance().getRoomProperties().getString("servername"));
        owner.put("tk_ip", "");
        owner.put("tk_area", "");
        owner.put("tk_carrier", "");

    }

    /**
     * Counts the checked entries, then requires that count to equal the number of correct indexes
     * and every correct index to be checked. Example with rightOptions [0,2]: A and C give true; A
     * alone fails the count; A and B pass the count but index 2 is unchecked, giving false. A null
     * or empty rightOptions, or no selection, gives false.
     */
    public boolean isRight() {
        boolean isRight = false;
        int isRightNum = 0;
        if (rightOptions != null) {
            for (int i = 0; i < answerAdapter.getList().size(); i++) {
                if (answerList.get(i).isChecked()) {
                    isRightNum++;
                }
            }
            if (rightOptions.length() == isRightNum && isRightNum > 0 && rightOptions.length() > 0) {
                for (int i = 0; i < rightOptions.length(); i++) {
                    try {
                        // An index outside the adapter's list throws IndexOutOfBoundsException,
                        // which this catch does not handle.
                        int index = rightOptions.getInt(i);
                        if (answerAdapter.getList().get(index).isChecked()) {
                            isRight = true;
                        } else {
                            isRight = false;
                            break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return isRight;
    }

    /**
     * Returns at the first checked cell it finds, scanning every cell in the adapter's list,
     * including any control cells.
     */
    public boolean isSelectAnswer() {
        List<AnswerBean> list = answerAdapter.getList();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets the card for the next question: it restores four default options, clears the
     * submission history so the next submit counts as a first one, and re-enables the button and
     * hint.
     */
    public void clear() {
        lastAnswer = null;
        answerNum = 4;
        initData(false, answerNum);
        answerAdapter.setData(answerList);
        answerAdapter.clear();
        actions = null;
        isChangeAnswer = false;
        tvAnswerButton.setTextColor(context.getColor(R.color.white));
        tvAnswerButton.setBackground(context.getDrawable(R.drawable.tk_shape_btn_answer_bg));
        tvAnswerButton.setClickable(true);
        if (TKUserUtil.mySelf_isPatrolAndParent()) {
            tvAnswerPreinstallOrMy.setText("");
        } else {
            tvAnswerPreinstallOrMy.setText(context.getString(R.string.answer_preinstall));

        }
    }
}
