/*
 * Runs the full-screen panel where a teacher reviews a random grouping, starts, continues or ends
 * the group discussion, or regroups, minimizes or leaves it. setPopVisibility stores the activity,
 * root view, group count, bean list and send data, then inflates and shows the window. Button
 * clicks and confirm dialogs change the shared bean list and publish or delete room messages
 * through TKRoomManager, such as DivideIntoGroup, SynchronizeTeacherAV and DiscussionOrView.
 * Callbacks from the regroup popup and from the list adapter feed new beans or item toggles back
 * in. Minimizing shrinks the window to one pixel and registers a floating tool; dismissing also
 * clears the singleton.
 */
package com.zalnotra.toolcase.groups;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.adapter.RandomGroupingDetailsAdapter;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.LotteryPopupWindow;
import com.zalnotra.toolcase.ResponderPopupWindow;
import com.zalnotra.toolcase.SmallWhiteBoardPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.LotteryVideoView;
import com.zalnotra.utils.GroupingNumsUtil;
import com.zalnotra.utils.ManualGroupDataHoldingUtil;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance handles its own button clicks, receives results from AgainGroupingPopupWindow
 * through SendJsonData, and receives item toggles from RandomGroupingDetailsAdapter through
 * clickItem.
 */
public class RandomGroupingDetailsPopupWindow implements View.OnClickListener, AgainGroupingPopupWindow.SendJsonData, RandomGroupingDetailsAdapter.clickItem {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a half-built object;
     * set back to null by resetInstance on every dismiss.
     */
    private static volatile RandomGroupingDetailsPopupWindow instance;
    /**
     * The list object given in setPopVisibility is also handed to the adapter, and every state
     * change edits this same list before calling notifyDataSetChanged.
     */
    private List<RandomGroupingDetailsBean> mDetailsBeans;
    private TextView view_random_title, tv_random_people_num, tv_random_exit, tv_random_grouping_nums, tv_random_group_again, tv_random_synchronize_teacher, tv_random_start_discussion, tv_random_end_discussion;
    private RecyclerView rv_random_grouping;
    private ConstraintLayout cl_random_bg, cl_random_parent;
    private CheckBox cb_random_synchronize_teacher;
    private View view_random_top, view_random_fold, view_random_mantle;
    private RandomGroupingDetailsAdapter randomGroupingDetailsAdapter;
    /**
     * Created lazily in initPopupWindow and set to null in dismiss, so a null value means the
     * panel has been closed rather than minimized.
     */
    private PopupWindow popupWindow;
    /**
     * isDiscussioning picks which buttons show and what the minimized tool displays;
     * containUnGrouped is true once any bean has group id "unGrouped".
     */
    private boolean isShow = false, isDiscussioning = false, containUnGrouped = false;
    private View contentView, mRootView;
    private Activity mActivity;
    private LinearLayoutManager linearLayoutManager;
    /**
     * saveWidth and saveHeight hold the content size from before the window shrinks to 1x1, so it
     * can be restored. groupNumber starts at -1, meaning no group is discussing.
     */
    private int saveWidth, saveHeight,groupNumber = -1;
    /**
     * sendData holds the last DivideIntoGroup payload, so ending a discussion can republish a
     * changed copy of it.
     */
    private String mGroupNum,sendData;
    private Animation animation;
    /**
     * Set to true only by operationItem when a group's side-lines state is turned on.
     */
    private boolean buttomState = false;

    /**
     * Private, and guarded so that reflection cannot make a second object while one exists.
     */
    private RandomGroupingDetailsPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Holds a list index from initData, a position-based number from changeDVButton, or the value
     * the adapter passed to operationItem, so its meaning depends on which of these ran last.
     */
    public int getGroupNumber() {
        return groupNumber;
    }

    /**
     * Double-checked locking: the outer test skips the lock once the instance exists, and the
     * inner test stops two threads that both saw null from each building one.
     */
    public static RandomGroupingDetailsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (RandomGroupingDetailsPopupWindow.class) {
                if (instance == null) {
                    instance = new RandomGroupingDetailsPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * True only while a window exists and is on screen; after dismiss the field is null, so this
     * returns false.
     */
    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;

    }

    /**
     * setChecked does not fire the checkbox's OnClickListener, so syncing the box from outside
     * publishes no SynchronizeTeacherAV message.
     */
    public void changeAVButton(boolean AV) {
        cb_random_synchronize_teacher.setChecked(AV);
    }

    /**
     * Applies a remote discussion or view toggle to the bean whose group id equals stuId. type
     * "view" sets the side-lines state, and any other type sets the participate state.
     */
    public void changeDVButton(String stuId, String type, boolean btnFlag) {
        // Becomes 1 if any bean is the "unGrouped" entry, so the loop below can offset its
        // numbering.
        int grouped = 0;
        for (int i = 0; i < mDetailsBeans.size(); i++) {
            if (mDetailsBeans.get(i).getGroupId().equals("unGrouped"))
                grouped = 1;
        }
        for (int j = 0; j < mDetailsBeans.size(); j++) {
            if (mDetailsBeans.get(j).getGroupId().equals(stuId)) {
                if (btnFlag){
                    // 1 ^ grouped is 0 when an unGrouped entry exists and 1 when none does. With
                    // no unGrouped entry and a match at j = 2, the title shows group 3; with one,
                    // the same match shows group 2.
                    groupNumber = j + (1 ^ grouped);
                    ClassRoomTitleBarView.tv_group_discussing.setText(mActivity.getString(R.string.group_discussing, groupNumber));
                    ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);
                    // In playback the holder's own title views get the same text, since playback
                    // shows its own copy of the discussing banner.
                    if (TKUserUtil.mySelf_isPlayback()){
                        TKBaseRootHolder.play_back_tv_group_discussing.setText(mActivity.getString(R.string.group_discussing, groupNumber));
                        TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
                    }
                }
                if ("view".equals(type)) {
                    mDetailsBeans.get(j).setSidelinesState(btnFlag ? 1 : 0);
                } else {
                    mDetailsBeans.get(j).setParticipateDiscussionState(btnFlag ? 1 : 0);
                }
            }
        }
        // The adapter is null until initData has run, so a remote toggle before the panel is first
        // shown only updates the beans.
        if (randomGroupingDetailsAdapter !=null ){
            randomGroupingDetailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Every call replaces the activity, root view, beans and send data first, so dismiss and the
     * rebuild both work on the latest arguments.
     */
    public void setPopVisibility(Activity act, View view, boolean isShow, String groupNum, List<RandomGroupingDetailsBean> beans, boolean discussioning, String sendData) {
        mRootView = view;
        mActivity = act;
        mGroupNum = groupNum;
        mDetailsBeans = beans;
        this.sendData = sendData;
        isDiscussioning = discussioning;
        // Closing goes through dismiss, which also drops the singleton, so the next getInstance
        // call returns a fresh object.
        if (!isShow) {
            // dismiss() 已释放 popupWindow
            dismiss();
        } else {
            // Re-inflates the layout on every show, so views and listeners are rebuilt from the
            // current beans each time.
            initPopupWindow();
            showPopupWindow(mRootView);
            // Touchability is set again and update is called so the change takes effect on a
            // window that is already showing.
            popupWindow.setTouchable(true);
            popupWindow.update();
        }
    }

    // 初始化
    private void initPopupWindow() {
        // Tablets and phones use different layouts, but both must hold every view id looked up
        // below.
        if (Tools.isPad()) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_random_grouping_details, null);
        } else {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_random_grouping_details_phone, null);
        }
        // Measures with unspecified specs so the content has a measured size before the window
        // first lays it out.
        contentView.measure(0, 0);
        // The window is reused while it exists and is rebuilt only after dismiss has set it to
        // null.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupWindow.setContentView(contentView);
        // The semi-transparent fill covers the whole screen behind the panel, since the window is
        // MATCH_PARENT both ways.
        popupWindow.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.color_99000000)));
        popupWindow.setOutsideTouchable(false); // 设置泡泡窗外边不可触摸
        popupWindow.setTouchable(true); // 设置泡泡窗可触摸
        popupWindow.setAnimationStyle(R.style.tk_group_in);
        cl_random_bg = contentView.findViewById(R.id.cl_random_bg);
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cl_random_bg.getLayoutParams();
        // Pushes the panel down by the root view's current height. If the root view has not been
        // laid out, its height is 0 and the panel starts at the top.
        lp.topMargin = mRootView.getHeight();
        cl_random_bg.setLayoutParams(lp);
        tv_random_people_num = contentView.findViewById(R.id.tv_random_people_num);
        view_random_top = contentView.findViewById(R.id.view_random_top);
        view_random_title = contentView.findViewById(R.id.view_random_title);
        view_random_fold = contentView.findViewById(R.id.view_random_fold);
        tv_random_exit = contentView.findViewById(R.id.tv_random_exit);
        tv_random_grouping_nums = contentView.findViewById(R.id.tv_random_grouping_nums);
        rv_random_grouping = contentView.findViewById(R.id.rv_random_grouping);
        tv_random_group_again = contentView.findViewById(R.id.tv_random_group_again);
        cb_random_synchronize_teacher = contentView.findViewById(R.id.cb_random_synchronize_teacher);
        tv_random_synchronize_teacher = contentView.findViewById(R.id.tv_random_synchronize_teacher);
        tv_random_start_discussion = contentView.findViewById(R.id.tv_random_start_discussion);
        tv_random_end_discussion = contentView.findViewById(R.id.tv_random_end_discussion);
        view_random_mantle = contentView.findViewById(R.id.view_random_mantle);
        cl_random_parent = contentView.findViewById(R.id.cl_random_parent);
        // initData needs every view found above, so this must run last.
        initData();
    }

    private void initData() {
        // The head count is the room member list minus the audit students; with 30 members and 2
        // auditors the text reads 28 followed by the "people" string.
        tv_random_people_num.setText((RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()) + mActivity.getResources().getString(R.string.people));
        if (linearLayoutManager != null) {
            linearLayoutManager = null;
        }
        // A new layout manager and adapter are made on each show, since the RecyclerView itself is
        // freshly inflated.
        linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        // The adapter is given the checkbox and its label as well as the beans.
        randomGroupingDetailsAdapter = new RandomGroupingDetailsAdapter(mActivity, mDetailsBeans, cb_random_synchronize_teacher, tv_random_synchronize_teacher);
        rv_random_grouping.setLayoutManager(linearLayoutManager);
        rv_random_grouping.setAdapter(randomGroupingDetailsAdapter);
        randomGroupingDetailsAdapter.setClick(this);
        // mGroupNum is appended as it is given, so a null value shows as the text "null".
        tv_random_grouping_nums.setText(mActivity.getString(R.string.number_of_groups) + mGroupNum);
        // Finds the active group: after the loop, groupNumber is the last index whose participate
        // or side-lines state is 1.
        if (mDetailsBeans !=null){
            for (int i = 0; i < mDetailsBeans.size(); i++) {
                if (mDetailsBeans.get(i).getGroupId().equals("unGrouped")) {
                    containUnGrouped = true;
                }
                // If no bean has either state set, groupNumber keeps its earlier value, which on a
                // fresh instance is -1.
                if (mDetailsBeans.get(i).getParticipateDiscussionState() == 1 || mDetailsBeans.get(i).getSidelinesState() == 1){
                    groupNumber = i;
                }
            }
            if (-1 != groupNumber){
                // Adds 1 only when there is no unGrouped entry. With an unGrouped entry at index 0
                // and the active group at index 2, the title shows 2; without one, index 2 shows
                // 3.
                ClassRoomTitleBarView.tv_group_discussing.setText(mActivity.getString(R.string.group_discussing,groupNumber + (containUnGrouped ? 0 : 1)));
                ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);
                if(TKUserUtil.mySelf_isPlayback()){
                    TKBaseRootHolder.play_back_tv_group_discussing.setText(mActivity.getString(R.string.group_discussing,groupNumber + (containUnGrouped ? 0 : 1)));
                    TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
                }

                ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);
            }
        }
        // End-discussion shows only during a discussion; start, regroup and exit show only outside
        // one.
        tv_random_end_discussion.setVisibility(isDiscussioning ? View.VISIBLE : View.GONE);
        tv_random_start_discussion.setVisibility(isDiscussioning ? View.GONE : View.VISIBLE);
        tv_random_group_again.setVisibility(isDiscussioning ? View.GONE : View.VISIBLE);
        tv_random_exit.setVisibility(isDiscussioning ? View.GONE : View.VISIBLE);
        // The title bar's tools background follows the inverse of the discussion state, the same
        // pairing used when a discussion starts, ends or the group is exited.
        ClassRoomTitleBarView.setToolsBg(!isDiscussioning);
        // randomButtonState is written by minThisPop and exitGroup, so a rebuilt panel keeps the
        // start or continue label it had when last minimized.
        tv_random_start_discussion.setText(mActivity.getString(ManualGroupDataHoldingUtil.randomButtonState ? R.string.start_discussion : R.string.continue_discussion));
        initClick();
    }

    /**
     * All plain buttons share onClick; the top strip, title and checkbox get their own listeners
     * below.
     */
    private void initClick() {
        tv_random_exit.setOnClickListener(this);
        tv_random_group_again.setOnClickListener(this);
        tv_random_start_discussion.setOnClickListener(this);
        tv_random_end_discussion.setOnClickListener(this);
        view_random_fold.setOnClickListener(this);
        // Tapping the top strip minimizes the panel.
        view_random_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Acts on the finger lifting or the gesture being cancelled, so one tap minimizes
                // once.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    minThisPop();
                }
                // Consuming every event stops touches from passing through to the views beneath.
                return true;
            }
        });
        view_random_title.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    minThisPop();
                }
                return true;
            }
        });
        // A click listener, not a checked-change listener, so only user taps publish;
        // changeAVButton can flip the box silently.
        cb_random_synchronize_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isSelectSyn = ((CheckBox) v).isChecked();
                // Outside a discussion the tap only toggles the box, and its state is read when a
                // discussion starts.
                if (isDiscussioning) {
                    // Checking publishes a persistent SynchronizeTeacherAV message with
                    // synchronize true, tied to "ClassBegin".
                    if (isSelectSyn) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("synchronize", isSelectSyn);
                            TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Unchecking deletes that same message rather than publishing synchronize
                        // false.
                        TKRoomManager.getInstance().delMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                    }
                    // During a discussion, a sync change also minimizes the panel.
                    minThisPop();
                }
            }
        });
    }

    /**
     * isShow is set before the window is shown, so it reads true even if the activity is finishing
     * and nothing appears.
     */
    private void showPopupWindow(View mRootView) {
        isShow = true;
        // setPopVisibility has already inflated the content, so this path only runs if the method
        // is reached some other way.
        if (contentView == null) {
            initPopupWindow();
        }
        // Showing a window that is already on screen is skipped.
        if (!popupWindow.isShowing()) {
            int[] location = new int[2];
            mRootView.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int width = mRootView.getMeasuredWidth();
            int height = mRootView.getMeasuredHeight();
            int popwidth = popupWindow.getWidth();
            int popheight = popupWindow.getHeight();
            // Showing on a finishing activity is skipped, because a window cannot be attached to
            // it.
            if (mActivity != null && !mActivity.isFinishing()) {
                popupWindow.showAtLocation(mRootView, Gravity.BOTTOM, 0, 0);
                // The grouping setup popup is closed once this panel is on screen.
                GroupingPopupWindow.getInstance().dismiss();
            }
        }
    }

    // 重置单例
    public void resetInstance() {
        // Only clears the static reference; the current object and its window stay as they are.
        instance = null;
    }

    /**
     * Full close as opposed to minimize: hides the window, drops it, and clears the singleton.
     */
    public void dismiss() {
        isShow = false;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Nulling the window makes doMinimizeEvent return early and makes the next
            // initPopupWindow build a new one.
            popupWindow = null;
        }
        resetInstance();
    }

    /**
     * Each branch is chosen by view id; confirm dialogs pass a type code (1 exit, 2 continue, 3
     * end) to showExceptionRemind.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.view_random_fold) {
            minThisPop();
        } else if (view.getId() == R.id.tv_random_exit) {
            // Exit needs confirmation; on OK exitGroup runs.
            showExceptionRemind(R.string.quit_group, mActivity.getString(R.string.quit_group_tip), mActivity.getString(R.string.no), mActivity.getString(R.string.exit), 1, null);
        } else if (view.getId() == R.id.tv_random_group_again) {
            // Resets the grouping counts before the regroup popup opens, then shows a mantle over
            // this panel. The mantle is hidden again by randomJsonContent or close.
            GroupingNumsUtil.initData();
            AgainGroupingPopupWindow.getInstance().setPopVisibility(mActivity, mRootView, true, true);
            view_random_mantle.setVisibility(View.VISIBLE);
            AgainGroupingPopupWindow.getInstance().setSendJsonData(this);
        } else if (view.getId() == R.id.tv_random_start_discussion) {
            // Large classes cannot start group discussion, so only a toast is shown.
            if (OneToManyActivity.isBigClass) {
                TKToast.showToast(mActivity, R.string.big_class_tip);
                return;
            }
            // The label tells a first start from a resume: the start label starts at once, and the
            // continue label asks for confirmation as type 2.
            if (tv_random_start_discussion.getText().equals(mActivity.getString(R.string.start_discussion))) {
                isDiscussioning = true;
                tv_random_end_discussion.setVisibility(View.VISIBLE);
                tv_random_start_discussion.setVisibility(View.GONE);
                tv_random_group_again.setVisibility(View.GONE);
                tv_random_exit.setVisibility(View.GONE);
                // Every group gets its buttons shown with both states cleared, so no group starts
                // out as active.
                for (int i = 0; i < mDetailsBeans.size(); i++) {
                    mDetailsBeans.get(i).setShowButton(true);
                    mDetailsBeans.get(i).setParticipateDiscussionState(0);
                    mDetailsBeans.get(i).setSidelinesState(0);
                }
                randomGroupingDetailsAdapter.notifyDataSetChanged();
                ClassRoomTitleBarView.setToolsBg(false);
                // The payload is built after the beans are reset and kept in sendData so that
                // ending can republish a changed copy.
                sendData = StartGroupingDataUtil.getManualSendGroupMsgData(mDetailsBeans, "1");
                // Open tools and student permissions are cleared before DivideIntoGroup goes out.
                closeToolsCase(mDetailsBeans);
                // DivideIntoGroup goes to everyone as a persistent message tied to "ClassBegin".
                TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), sendData, true, "ClassBegin", null);
                // If the sync box was checked before starting, the sync message is published
                // together with the grouping.
                if (cb_random_synchronize_teacher.isChecked()) {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("synchronize", true);
                        TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject.toString(), true, "ClassBegin", null);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            } else {
                // Resuming a discussion runs the same start sequence, but only after the dialog's
                // OK (type 2).
                showExceptionRemind(R.string.note, mActivity.getString(R.string.sure_to_continue_the_group_discussion), mActivity.getString(R.string.not_yet), mActivity.getString(R.string.yes), 2, mActivity.getDrawable(R.drawable.bg_3997f8_100));
            }
        } else if (view.getId() == R.id.tv_random_end_discussion) {
            // Ending also asks for confirmation (type 3).
            showExceptionRemind(R.string.note, mActivity.getString(R.string.sure_end_the_group_discussion), mActivity.getString(R.string.not_yet), mActivity.getString(R.string.end_discussion), 3, mActivity.getDrawable(R.drawable.bg_eb4e3d_26));
        }
    }

    /**
     * type selects the action taken on OK; the drawable is passed to Tools.showDialog along with
     * the texts.
     */
    public void showExceptionRemind(int title, String content, String cancle, String go, final int type, Drawable drawable) {
        Tools.showDialog(mActivity, title, content, cancle, go, drawable, new Tools.OnDialogClickListener() {
            @Override
            public void dialog_ok(Dialog dialog) {
                // Type 1 closes the dialog itself before exitGroup dismisses the panel.
                if (1 == type) {
                    dialog.dismiss();
                    exitGroup();
                } else if (2 == type) {
                    // Repeats the start-discussion sequence from onClick for the resume case.
                    isDiscussioning = true;
                    tv_random_end_discussion.setVisibility(View.VISIBLE);
                    tv_random_start_discussion.setVisibility(View.GONE);
                    tv_random_group_again.setVisibility(View.GONE);
                    tv_random_exit.setVisibility(View.GONE);
                    for (int i = 0; i < mDetailsBeans.size(); i++) {
                        mDetailsBeans.get(i).setShowButton(true);
                        mDetailsBeans.get(i).setParticipateDiscussionState(0);
                        mDetailsBeans.get(i).setSidelinesState(0);
                    }
                    randomGroupingDetailsAdapter.notifyDataSetChanged();
                    ClassRoomTitleBarView.setToolsBg(false);
                    // The payload is rebuilt rather than reused, so it reflects the current beans.
                    sendData = StartGroupingDataUtil.getManualSendGroupMsgData(mDetailsBeans, "1");
                    closeToolsCase(mDetailsBeans);
                    TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), sendData, true, "ClassBegin", null);
                    if (cb_random_synchronize_teacher.isChecked()) {
                        JSONObject jsonObject = new JSONObject();
                        try {
                            jsonObject.put("synchronize", true);
                            TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (3 == type) {
                    // Puts the panel back into the not-discussing state.
                    isDiscussioning = false;
                    tv_random_end_discussion.setVisibility(View.GONE);
                    tv_random_start_discussion.setVisibility(View.VISIBLE);
                    tv_random_group_again.setVisibility(View.VISIBLE);
                    tv_random_exit.setVisibility(View.VISIBLE);
                    // Later starts show the continue label, so they go through the type 2
                    // confirmation.
                    tv_random_start_discussion.setText(mActivity.getString(R.string.continue_discussion));
                    for (int i = 0; i < mDetailsBeans.size(); i++) {
                        mDetailsBeans.get(i).setSidelinesState(0);
                        mDetailsBeans.get(i).setParticipateDiscussionState(0);
                        mDetailsBeans.get(i).setShowButton(false);
                    }
                    randomGroupingDetailsAdapter.notifyDataSetChanged();
                    ClassRoomTitleBarView.setToolsBg(true);
                    // If no payload has been stored, nothing is republished; otherwise a changed
                    // copy from StartGroupingDataUtil.changeSendData replaces DivideIntoGroup.
                    if (!TextUtils.isEmpty(sendData)){
                        TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), StartGroupingDataUtil.changeSendData(sendData), true, "ClassBegin", null);
                    }
                    // The active-group choice and the teacher sync messages are deleted for
                    // everyone.
                    TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                    TKRoomManager.getInstance().delMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                }
            }

            @Override
            public void dialog_cancle(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    /**
     * randomButtonState is reset first, so a later panel shows the start label. dismiss then
     * clears the window and the singleton before the messages are deleted.
     */
    public void exitGroup() {
        ManualGroupDataHoldingUtil.randomButtonState = true;
        dismiss();
        ClassRoomTitleBarView.setToolsBg(true);
        TKRoomManager.getInstance().delMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
        TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
        // AddIntoGroup is deleted with "__allSuperUsers" as the target rather than the all-users
        // target used for the others.
        TKRoomManager.getInstance().delMsg("AddIntoGroup", "AddIntoGroup", "__allSuperUsers", null);
    }


    /**
     * Plays the exit animation, and minimizes the window once it ends.
     */
    public void minThisPop() {
        // The animation is loaded once per instance and reused for later minimizes.
        if (animation == null) {
            animation = AnimationUtils.loadAnimation(mActivity, R.anim.group_out_animationset);
        }
        // Animates only the parent layout; the window keeps its size until doMinimizeEvent runs.
        cl_random_parent.startAnimation(animation);
        // The listener is replaced on every call, so only one doMinimizeEvent call is tied to the
        // animation's end.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                doMinimizeEvent(true);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        // Saves whether the panel still shows the start label, so initData can restore the same
        // label when the panel is rebuilt.
        if (tv_random_start_discussion.getText().equals(mActivity.getString(R.string.start_discussion))) {
            ManualGroupDataHoldingUtil.randomButtonState = true;
        } else {
            ManualGroupDataHoldingUtil.randomButtonState = false;
        }
    }

    /**
     * Random grouping ignores the manual-grouping result callback.
     */
    @Override
    public void manualJsonContent() {

    }

    /**
     * Called by the regroup popup with new random groups.
     */
    @Override
    public void randomJsonContent(List<RandomGroupingDetailsBean> beans, String groupNum) {
        // Replaced in place rather than reassigned, so the list object given to the adapter in
        // initData remains the one edited.
        mDetailsBeans.clear();
        mDetailsBeans.addAll(beans);
        mGroupNum = groupNum;
        // Hides the mantle shown when the regroup popup was opened.
        view_random_mantle.setVisibility(View.GONE);
        randomGroupingDetailsAdapter.notifyDataSetChanged();
        tv_random_grouping_nums.setText(mActivity.getString(R.string.number_of_groups) + groupNum);
    }

    /**
     * The regroup popup closed without a result; only the mantle is hidden.
     */
    @Override
    public void close() {
        view_random_mantle.setVisibility(View.GONE);
    }

    /**
     * Adapter callback for one group's toggle; stateType 0 means participate, and any other value
     * means side-lines. The activity must be a TKBaseActivity for the loading call.
     */
    @Override
    public void operationItem(int position, int stateType, boolean turnOn, int groupNumber, String name) {
        ((TKBaseActivity) mActivity).showLoading();
        // Every group is cleared first, so at most one group has a state set afterwards.
        for (int i = 0; i < mDetailsBeans.size(); i++) {
            mDetailsBeans.get(i).setShowButton(true);
            mDetailsBeans.get(i).setParticipateDiscussionState(0);
            mDetailsBeans.get(i).setSidelinesState(0);
            // Only the touched position gets the new state; turning off leaves every group
            // cleared.
            if (position == i) {
                if (stateType == 0) {
                    if (turnOn) {
                        mDetailsBeans.get(position).setParticipateDiscussionState(1);
                    } else {
                        mDetailsBeans.get(position).setParticipateDiscussionState(0);
                    }
                } else {
                    if (turnOn) {
                        mDetailsBeans.get(position).setSidelinesState(1);
                    } else {
                        mDetailsBeans.get(position).setSidelinesState(0);
                    }
                }
            }
        }
        // The list is refreshed once, after all beans are updated.
        randomGroupingDetailsAdapter.notifyDataSetChanged();
        // Turning on stores the number the adapter passed and shows the group's name in brackets
        // in the title.
        if (turnOn){
            this.groupNumber = groupNumber ;
            ClassRoomTitleBarView.tv_group_discussing.setText(mActivity.getString(R.string.group_discussing_1) + "(" + name + ")");
            if(TKUserUtil.mySelf_isPlayback()){
                TKBaseRootHolder.play_back_tv_group_discussing.setText(mActivity.getString(R.string.group_discussing_1) + "(" + name + ")");
                TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
            }

        } else {
            // Turning off shows the plain discussing title with no name.
            ClassRoomTitleBarView.tv_group_discussing.setText(mActivity.getString(R.string.group_discussing_1));
            if(TKUserUtil.mySelf_isPlayback()){
                TKBaseRootHolder.play_back_tv_group_discussing.setText(mActivity.getString(R.string.group_discussing_1));
                TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
            }

        }
        // The discussing banner stays visible either way.
        ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);
        // Only turning side-lines on sets this flag; nothing here clears it.
        if (1 == stateType && turnOn) {
            buttomState = true;
        }
        // Each item toggle also minimizes the panel.
        minThisPop();
    }

    /**
     * Clears classroom tools and student permissions before a discussion begins; each tool's
     * message is deleted only if that tool is currently showing.
     */
    private void closeToolsCase(List<RandomGroupingDetailsBean> mDetailsBeans) {
        // The answer tool's question key ends with the room serial, so the delete must build the
        // same "Question_" key.
        if (AnswerPopupWindow.getInstance().isShowing()) {//关闭答题器
            AnswerPopupWindow.getInstance().dismiss();
            // optString returns an empty string if there is no serial, which gives the key
            // "Question_".
            String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
            TKRoomManager.getInstance().delMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
            TKRoomManager.getInstance().delMsg("PublishResult", "PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        }
        // Closes the small whiteboard by deleting both its board message and its upload message.
        if (SmallWhiteBoardPopupWindow.isShowing()) {
            Map<String, Object> mFiledata = new HashMap<>();
            TKRoomManager.getInstance().delMsg("BlackBoard_new", "BlackBoard_new", RoomPubMsgToIdUtil.getInstance().getToExauditor(), new JSONObject(mFiledata).toString());
            TKRoomManager.getInstance().delMsg("tellall", "MiniBlackBoard_upload", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        }
        if (ResponderPopupWindow.getInstance().isShowing()) {
            TKRoomManager.getInstance().delMsg("qiangDaQi", "qiangDaQiMesg", RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
        }
        if (LotteryVideoView.isShowing()) {
            TKRoomManager.getInstance().delMsg("videoDisk", "videoDisk", RoomPubMsgToIdUtil.getInstance().getToAll(), new HashMap<>());
        }
        if (LotteryPopupWindow.getInstance().isShowing()) {
            TKRoomManager.getInstance().delMsg("dial", "dialMesg", RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
        }
        // Closes the Go board only when its flag says it is showing.
        if (WeiQiWebViewUtil.WEIQISHOESTATE) {
            WeiQiWebViewUtil.openWeiQi(false);
        }
        // The student speaker control is deleted every time, whatever tools are open.
        TKRoomManager.getInstance().delMsg("ControlStudentSpeakers", "ControlStudentSpeakers", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        // Called before the loop reads RoomSession.memberList.
        RoomSession.getInstance().getMemberList();
        // Each role-2 user has all four permissions set to false.
        for (int j = 0; j < RoomSession.memberList.size(); j++) {
            RoomUser user = RoomSession.memberList.get(j);
            // 角色 2 为学生
            if (user.getRole() == 2) {
                //关闭假授权
                Map<String, Object> mProperty = new HashMap<String, Object>();
                // Drawing, upload, share and total authority are turned off together.
                mProperty.put("totalauthority", false);
                mProperty.put("candraw", false);
                mProperty.put("canupload", false);
                mProperty.put("canshare", false);
                TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), mProperty);
            }
        }
        // Publishes allTurnPage false so students no longer turn pages together with the teacher.
        JSONObject jso = new JSONObject();
        try {
            jso.put("allTurnPage", false);
            TKRoomManager.getInstance().pubMsg("allTurnPage", "allTurnPage", RoomPubMsgToIdUtil.getInstance().getToAll(), jso.toString(), true, "ClassBegin", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The co-editor is deleted only while its view is showing.
        if (ToolCaseMgr.getInstance().syncEditView.isShow()) {
            TKRoomManager.getInstance().delMsg("CoopEditor", "CoopEditor", RoomPubMsgToIdUtil.getInstance().getToAll(), new HashMap<>());
        }
    }

    /**
     * isOpen true minimizes the panel to a floating tool, and false restores the saved size.
     */
    public void doMinimizeEvent(boolean isOpen) {
        // A dismissed panel has no window to resize.
        if (popupWindow == null) return;
        // If the random-group tool is already in the minimize bar, nothing is done, so the bar
        // never gets a second entry.
        if (MinimizeToolsPopupWindow.getInstance().isAddMiniType(ToolsMinimizeType.group_random)) {
            return;
        }
        if (isOpen) {
            // 内容铺满屏幕时,重新设置顶部边距
            if (contentView.getHeight() == ScreenScale.getScreenHeight(mActivity) && mRootView != null && cl_random_bg != null) {
                // When the content fills the screen, the top margin is reset to the root view's
                // height before minimizing.
                ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cl_random_bg.getLayoutParams();
                lp.topMargin = mRootView.getHeight();
                cl_random_bg.setLayoutParams(lp);
            }
            // The size is saved before shrinking, since the restore path reads only these fields.
            saveWidth = contentView.getWidth();
            saveHeight = contentView.getHeight();
            //最小化悬浮按钮 popWindow 最小化
            popupWindow.update(1, 1);
            // Keeps the window alive at 1x1 pixels instead of dismissing it. The floating tool
            // shows "discussing" only during a discussion, and the last argument is true when no
            // discussion is running.
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool(mActivity, ToolsMinimizeType.group_random, isDiscussioning ? mActivity.getString(R.string.discussing) : null, !isDiscussioning);
        } else {
            //恢复 小球点击
            popupWindow.update(saveWidth, saveHeight);
        }
    }
}
