/*
 * Runs the teacher's full-screen popup for manual grouping, where students are moved from an
 * ungrouped list into numbered groups. Once a discussion starts, the popup switches to a per-group
 * list in which the teacher joins or watches one group. setPopVisibility copies saved lists and
 * flags from the static fields of ManualGroupDataHoldingUtil into the singleton, initPopupWindow
 * builds the views and adapters, and adapter callbacks then edit studentGroupList and
 * manualGroupingStudentDetailsBeanList in place. Starting a discussion converts those lists
 * through StartGroupingDataUtil, publishes a DivideIntoGroup room message and writes the state
 * back to the holder. Minimizing writes it back too, so reopening restores the same layout.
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
import com.zalnotra.adapter.ManualGroupingStudentAdapter;
import com.zalnotra.adapter.ManualGroupingStudentDetailsAdapter;
import com.zalnotra.adapter.RandomGroupingDetailsAdapter;
import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.LotteryPopupWindow;
import com.zalnotra.toolcase.ResponderPopupWindow;
import com.zalnotra.toolcase.SmallWhiteBoardPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.tools.GetSystenLanguageUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToManyActivity;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One object is both the click listener for the popup's own buttons and the callback target of
 * AgainGroupingPopupWindow and the three adapters, so every edit made in a list row comes back to
 * the methods below and changes the shared lists here.
 */
public class ManualGroupingDetailsPopupWindow implements View.OnClickListener, AgainGroupingPopupWindow.SendJsonData, RandomGroupingDetailsAdapter.clickItem, ManualGroupingStudentAdapter.ManualGroupingStudentAdapterClick, ManualGroupingStudentDetailsAdapter.OnClickItem {

    /**
     * Double-checked singleton field; volatile so a thread that sees a non-null value also sees a
     * fully built object. dismiss clears it, so the next getInstance creates a new object with
     * empty fields.
     */
    private volatile static ManualGroupingDetailsPopupWindow instance;

    /**
     * Created once in initPopupWindow and reused while the instance lives; dismiss sets it to
     * null, and doMinimizeEvent treats null as nothing to minimize.
     */
    private PopupWindow popupWindow;

    private View contentView;
    private View mRootView;
    private Activity mActivity;
    private View view_manual_top, view_manual_fold, view_manual_mantle;
    private TextView tv_manual_people_num, tv_manual_tittle, tv_manual_exit, tv_manual_group_again,
            tv_manual_synchronize_teacher, tv_manual_start_discussion, tv_manual_end_discussion;
    private CheckBox cb_manual_synchronize_teacher;
    private RecyclerView rv_manual_ungrouping, rv_manual_grouping_details, rv_manual_grouping_discussing_details;
    private LinearLayoutManager linearLayoutManager, manualDetailsLinearLayoutManager;
    private ManualGroupingStudentAdapter manualGroupingStudentAdapter;
    private ManualGroupingStudentDetailsAdapter manualGroupingStudentDetailsAdapter;
    private RandomGroupingDetailsAdapter randomGroupingDetailsAdapter;
    private ConstraintLayout cl_manual_parent;

    /**
     * Size of the content view captured just before minimizing shrinks the window to 1x1;
     * doMinimizeEvent(false) restores the window to this size.
     */
    private int saveWidth, saveHeight;
    private boolean isShow = false;

    /**
     * 是否正在分组讨论
     */
    private boolean isDiscussioning = false;
    /**
     * Count of students placed in groups, which decides whether the start button is enabled.
     * itemClick adjusts it by one per toggle, and updateStartDiscussionButton recounts it from the
     * group lists after a group is deleted or cleared.
     */
    private int checkStudents = 0;

    private ConstraintLayout cl_manual_bg;
    private TextView tv_manual_ungrouping_stu_num;
    private ConstraintLayout cl_manual_ungrouping;
    private TextView tv_manual_grouping_mode;
    private TextView tv_manual_grouping_nums;
    private TextView tv_manual_no_student;

    /**
     * Group rows shown while a discussion runs. setPopVisibility replaces it with the holder's
     * list, and the start paths replace it with the list built by
     * StartGroupingDataUtil.getManualGroupList.
     */
    private List<RandomGroupingDetailsBean> mDetailsBeans = new ArrayList<>();

    /**
     * Payload string of the last DivideIntoGroup publish; ending a discussion republishes it
     * through StartGroupingDataUtil.changeSendData, and it is skipped when empty.
     */
    private String sendData;
    private Animation animation;
    /**
     * Ungrouped students shown on the right. Students ticked into a group stay here, flagged as
     * checked, until rightGroupRemoveOperation or initDiscussingRVData removes them.
     */
    private List<ManualGroupingStudentBean> studentGroupList;
    /**
     * Groups shown on the left. When built by initManualGroupingStudentDetailsList, the last entry
     * is the add-button row with a null student list, so loops that stop at size() - 1 and
     * addGroup's insert at size() - 1 rely on that row staying last.
     */
    private List<ManualGroupingStudentDetailsBean> manualGroupingStudentDetailsBeanList;

    /**
     * Last join-or-watch choice from operationItem: type 0 means join, any other type means watch,
     * mChecked says whether the choice is on, and mPosition is the row index. initDiscussingRVData
     * uses them to restore row state.
     */
    private int mType = 0;
    private boolean mChecked = false;
    private int mPosition = 0;
    /**
     * Group number shown for the group the teacher is in, set by changeDVButton or operationItem.
     */
    private int groupNumber;
    private boolean buttomState = false;

    /**
     * Throws when an instance already exists, so objects are meant to come only from getInstance.
     */
    private ManualGroupingDetailsPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Returns the value last set by changeDVButton or operationItem, or 0 if neither has run on
     * this instance.
     */
    public int getGroupNumber() {
        return groupNumber;
    }

    /**
     * The first null check avoids locking once the object exists; the second, inside the class
     * lock, keeps two threads that both saw null from creating two objects.
     */
    public static ManualGroupingDetailsPopupWindow getInstance() {

        if (instance == null) {
            synchronized (ManualGroupingDetailsPopupWindow.class) {
                if (instance == null) {
                    instance = new ManualGroupingDetailsPopupWindow();
                }
            }
        }
        return instance;
    }


    /**
     * True only while a window exists and is attached; false after dismiss because popupWindow is
     * then null.
     */
    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * setChecked does not fire the OnClickListener set in initClick, so updating the box from here
     * publishes and deletes no SynchronizeTeacherAV message. Requires initPopupWindow to have run,
     * since the box comes from the inflated view.
     */
    public void changeAVButton(boolean isPlay) {
        cb_manual_synchronize_teacher.setChecked(isPlay);
    }

    /**
     * Marks the group with id groupID as joined or watched and, when isClick is true, updates the
     * discussing label in the title bar. Groups other than groupID keep their state.
     */
    public void changeDVButton(String groupID, String type, boolean isClick) {

        // flag is 1 unless the list has an "unGrouped" entry. Example: in [g1, g2], g1 at index 0
        // gives groupNumber 0 + 1 = 1; in [unGrouped, g1, g2], g1 at index 1 gives 1 + 0 = 1. In
        // both cases the shown number skips the ungrouped entry.
        int flag = 1;

        for (int i = 0; i < mDetailsBeans.size(); i++) {
            if (mDetailsBeans.get(i).getGroupId().equals("unGrouped")) {
                flag = 0;
            }
        }

        for (int i = 0; i < mDetailsBeans.size(); i++) {
            if (mDetailsBeans.get(i).getGroupId().equals(groupID)) {
                if (isClick) {
                    // The row index is stored in the holder so initDiscussingRVData can restore
                    // the same row after the popup is rebuilt.
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningMPositionSendServiceData = i;
                    groupNumber = i + flag;
                    ClassRoomTitleBarView.tv_group_discussing.setText(mActivity.getString(R.string.group_discussing,groupNumber));
                    ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);
                    // When this user is in playback, the playback holder's label is also updated
                    // and shown, with the same group number.
                    if (TKUserUtil.mySelf_isPlayback()){
                        TKBaseRootHolder.play_back_tv_group_discussing.setText(mActivity.getString(R.string.group_discussing,groupNumber));
                        TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
                    }
                }
                // A type of "view" sets the watching state; any other type sets the joined state.
                // The value is 1 when isClick is true and 0 when it is false.
                if ("view".equals(type)) {
                    mDetailsBeans.get(i).setSidelinesState(isClick ? 1 : 0);
                } else {
                    mDetailsBeans.get(i).setParticipateDiscussionState(isClick ? 1 : 0);
                }
            }
        }
        // The adapter exists only after initDiscussingRVData has run, so the null check covers
        // calls made before any discussion list is built.
        if (randomGroupingDetailsAdapter != null) {
            randomGroupingDetailsAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Binds the activity and root view, then loads every saved field from
     * ManualGroupDataHoldingUtil. The lists are shared by reference, so edits made here also
     * change the holder's objects. isShow true builds and shows the window; false calls dismiss,
     * which also drops the singleton.
     */
    public void setPopVisibility(Activity activity, View rootView, boolean isShow, boolean ismdisscussion, int groumFrom, boolean isNormal, int myPosition) {
        mRootView = rootView;
        mActivity = activity;

        mType = ManualGroupDataHoldingUtil.ManualGroupDiscussioningMTypeData;
        mChecked = ManualGroupDataHoldingUtil.ManualGroupDiscussioningMCheckedServiceData;
        mPosition = ManualGroupDataHoldingUtil.ManualGroupDiscussioningMPositionSendServiceData;

        isDiscussioning = ismdisscussion;
        studentGroupList = ManualGroupDataHoldingUtil.manualGroupingRightDataList;
        manualGroupingStudentDetailsBeanList = ManualGroupDataHoldingUtil.manualGroupingLeftDataList;
        sendData = ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData;
        mDetailsBeans = ManualGroupDataHoldingUtil.ManualGroupDiscussioningData;
        if (isShow) {
            initPopupWindow();
            showPopupWindow(mRootView);
        } else {
            dismiss();
        }
    }

    /**
     * Inflates a new content view on every call, picking the tablet or phone layout, while keeping
     * an existing PopupWindow. All view fields and adapters are rebound to the new view.
     * setPopVisibility must set mActivity and mRootView first, because both are read here.
     */
    private void initPopupWindow() {
        if (Tools.isPad()) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_manual_grouping_details, null);
        } else {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_manual_grouping_details_phone, null);
        }
        // A measure spec of 0 means unspecified with size 0, so the view measures at its natural
        // size before it is attached.
        contentView.measure(0, 0);

        if (popupWindow == null) {
            popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(mActivity.getResources().getColor(R.color.color_99000000)));
        popupWindow.setOutsideTouchable(false); //设置外部触摸事件 点弹窗外部
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.tk_group_in);


        cl_manual_bg = contentView.findViewById(R.id.cl_manual_bg);
        // Pushes the panel down by the root view's current height inside the full-screen window.
        // If the root has not been laid out yet, its height is 0 and the panel starts at the top.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) cl_manual_bg.getLayoutParams();
        layoutParams.topMargin = mRootView.getHeight();
        cl_manual_bg.setLayoutParams(layoutParams);

        tv_manual_people_num = contentView.findViewById(R.id.tv_manual_people_num);
        view_manual_top = contentView.findViewById(R.id.view_manual_top);
        tv_manual_tittle = contentView.findViewById(R.id.tv_manual_tittle);
        view_manual_fold = contentView.findViewById(R.id.view_manual_fold);
        tv_manual_exit = contentView.findViewById(R.id.tv_manual_exit);

        rv_manual_ungrouping = contentView.findViewById(R.id.rv_manual_ungrouping);
        rv_manual_grouping_details = contentView.findViewById(R.id.rv_manual_grouping_details);

        rv_manual_grouping_discussing_details = contentView.findViewById(R.id.rv_manual_grouping_discussing_details);

        tv_manual_group_again = contentView.findViewById(R.id.tv_manual_group_again);
        cb_manual_synchronize_teacher = contentView.findViewById(R.id.cb_manual_synchronize_teacher);
        tv_manual_synchronize_teacher = contentView.findViewById(R.id.tv_manual_synchronize_teacher);
        tv_manual_start_discussion = contentView.findViewById(R.id.tv_manual_start_discussion);
        tv_manual_end_discussion = contentView.findViewById(R.id.tv_manual_end_discussion);

        view_manual_mantle = contentView.findViewById(R.id.view_manual_mantle);

        cl_manual_parent = contentView.findViewById(R.id.cl_manual_parent);

        tv_manual_ungrouping_stu_num = contentView.findViewById(R.id.tv_manual_ungrouping_stu_num);
        cl_manual_ungrouping = contentView.findViewById(R.id.cl_manual_ungrouping);

        tv_manual_grouping_mode = contentView.findViewById(R.id.tv_manual_grouping_mode);
        tv_manual_grouping_nums = contentView.findViewById(R.id.tv_manual_grouping_nums);

        tv_manual_no_student = contentView.findViewById(R.id.tv_manual_no_student);

        // In discussion mode, the group rows are built only when saved rows exist; otherwise the
        // popup stays in editing mode with the exit button visible. setToolsBg(true) here and
        // setToolsBg(false) in initDiscussingRVData keep the title bar in step with the mode.
        if (isDiscussioning) {
            tv_manual_exit.setVisibility(View.GONE);
            if (mDetailsBeans != null && mDetailsBeans.size() > 0) {
                initDiscussingRVData(mDetailsBeans);
            }
        } else {
            ClassRoomTitleBarView.setToolsBg(true);
            tv_manual_exit.setVisibility(View.VISIBLE);
        }
        /**
         * 根据保存的状态 去展示
         * 开始讨论/继续讨论
         */
        if (ManualGroupDataHoldingUtil.ManualButtonState) {
            tv_manual_start_discussion.setText(mActivity.getString(R.string.start_discussion));
        } else {
            tv_manual_start_discussion.setText(mActivity.getString(R.string.continue_discussion));
        }

        /**
         * 初始化 未分组列表数据
         * 初始化 分组明细列表数据
         */
        initRightRVData();
        // initRightRVData runs first because it creates studentGroupList when none was saved.
        // initLeftRVData then sets the start button's enabled look, and initClick wires the
        // buttons last.
        initLeftRVData();
        initClick();
    }

    /**
     * 初始化 未分组数据列表
     */
    private void initRightRVData() {
        // A new manager is needed each time because the content view, and therefore the
        // RecyclerView, is new after every init.
        if (linearLayoutManager != null) {
            linearLayoutManager = null;
        }
        linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // With no saved list, a new one is built from the room members;
        // initManualGroupingStudentList also assigns studentGroupList, so the size reads below do
        // not see null.
        manualGroupingStudentAdapter = new ManualGroupingStudentAdapter(mActivity, studentGroupList == null ? initManualGroupingStudentList() : studentGroupList);

        rv_manual_ungrouping.setLayoutManager(linearLayoutManager);
        rv_manual_ungrouping.setAdapter(manualGroupingStudentAdapter);
        manualGroupingStudentAdapter.setManualGroupingStudentAdapterClick(this);

        // The total leaves out audit students. Example: 30 members with 2 audit students shows 28
        // plus the people label, and 10 ungrouped students shows "10/28".
        tv_manual_people_num.setText((RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()) + mActivity.getResources().getString(R.string.people));
        tv_manual_ungrouping_stu_num.setText(studentGroupList.size() + "/" + (RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()));

        // An empty ungrouped list swaps the RecyclerView for the no-student text, and the same
        // swap is repeated after every edit below.
        if (studentGroupList.size() == 0) {
            rv_manual_ungrouping.setVisibility(View.GONE);
            tv_manual_no_student.setVisibility(View.VISIBLE);
        } else {
            rv_manual_ungrouping.setVisibility(View.VISIBLE);
            tv_manual_no_student.setVisibility(View.GONE);
        }
    }


    /**
     * 初始化分组数据列表
     */
    private void initLeftRVData() {
        if (manualDetailsLinearLayoutManager != null) {
            manualDetailsLinearLayoutManager = null;
        }
        manualDetailsLinearLayoutManager = new LinearLayoutManager(mActivity);
        manualDetailsLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // With no saved groups, the default two empty groups plus an add-button row are created;
        // that helper also assigns the field used by the scroll listener below.
        manualGroupingStudentDetailsAdapter = new ManualGroupingStudentDetailsAdapter(mActivity, manualGroupingStudentDetailsBeanList == null ? initManualGroupingStudentDetailsList() : manualGroupingStudentDetailsBeanList);

        rv_manual_grouping_details.setLayoutManager(manualDetailsLinearLayoutManager);
        rv_manual_grouping_details.setAdapter(manualGroupingStudentDetailsAdapter);
        manualGroupingStudentDetailsAdapter.setOnClickItem(this);

        // Any scroll closes every open per-group menu by clearing each row's showPop flag, so a
        // menu is never left drawn beside a moved row.
        rv_manual_grouping_details.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {

                for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
                    manualGroupingStudentDetailsBeanList.get(i).setShowPop(false);
                }
                manualGroupingStudentDetailsAdapter.notifyDataSetChanged();
            }
        });

        // The start button is enabled only if at least one group holds a student; the add-button
        // row's null list is skipped by the null check.
        boolean isEnable = false;
        if (manualGroupingStudentDetailsBeanList != null && manualGroupingStudentDetailsBeanList.size() > 0) {
            for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
                if (manualGroupingStudentDetailsBeanList.get(i).getList() != null && manualGroupingStudentDetailsBeanList.get(i).getList().size() > 0) {
                    isEnable = true;
                }
            }
        }
        if (isEnable) {
            tv_manual_start_discussion.setEnabled(true);
            tv_manual_start_discussion.setBackground(mActivity.getDrawable(R.drawable.bg_3997f8_100));
            tv_manual_start_discussion.setTextColor(mActivity.getColor(R.color.white));
        } else {
            tv_manual_start_discussion.setEnabled(false);
            tv_manual_start_discussion.setBackground(mActivity.getDrawable(R.drawable.bg_803997f8_26));
            tv_manual_start_discussion.setTextColor(mActivity.getColor(R.color.color_80ffffff));
        }
    }

    /**
     * 初始化 分组明细 列表
     */
    private void initDiscussingRVData(List<RandomGroupingDetailsBean> mDetailsBeans) {

        // Switches the popup into discussion mode: it builds the group-row adapter, hides the
        // editing controls and shows the end button. It also restores join/watch state, drops
        // students already placed from the ungrouped list and shows the group count.
        this.mDetailsBeans = mDetailsBeans;
        if (linearLayoutManager != null) {
            linearLayoutManager = null;
        }
        linearLayoutManager = new LinearLayoutManager(mActivity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        randomGroupingDetailsAdapter = new RandomGroupingDetailsAdapter(mActivity, mDetailsBeans, cb_manual_synchronize_teacher, tv_manual_synchronize_teacher);

        rv_manual_grouping_discussing_details.setLayoutManager(linearLayoutManager);
        rv_manual_grouping_discussing_details.setAdapter(randomGroupingDetailsAdapter);
        randomGroupingDetailsAdapter.setClick(this);

        isDiscussioning = true;
        ClassRoomTitleBarView.setToolsBg(false);
        rv_manual_grouping_discussing_details.setVisibility(View.VISIBLE);
        tv_manual_end_discussion.setVisibility(View.VISIBLE);
        tv_manual_start_discussion.setVisibility(View.GONE);
        tv_manual_group_again.setVisibility(View.GONE);
        tv_manual_exit.setVisibility(View.GONE);

        // Every row gets its action buttons. Only the row at mPosition gets a state, and only when
        // mChecked is set: type 0 sets joined, any other type sets watching. Example: mPosition 2,
        // mChecked true, mType 1 marks row 2 as watching and clears all other rows.
        for (int i = 0; i < mDetailsBeans.size(); i++) {

            mDetailsBeans.get(i).setShowButton(true);

            if (mPosition == i && mChecked) {
                if (mType == 0) {
                    mDetailsBeans.get(i).setParticipateDiscussionState(1);
                    mDetailsBeans.get(i).setSidelinesState(0);
                } else {
                    mDetailsBeans.get(i).setParticipateDiscussionState(0);
                    mDetailsBeans.get(i).setSidelinesState(1);
                }
            } else {
                mDetailsBeans.get(i).setParticipateDiscussionState(0);
                mDetailsBeans.get(i).setSidelinesState(0);
            }
        }

        /**
         * 隐藏 分组 所有布局
         */
        rv_manual_grouping_details.setVisibility(View.GONE);
        cl_manual_ungrouping.setVisibility(View.GONE);

        tv_manual_grouping_mode.setVisibility(View.VISIBLE);
        tv_manual_grouping_nums.setVisibility(View.VISIBLE);

        // Checked students are those already ticked into a group, so removing them leaves the
        // right list with only the students who were never placed.
        ArrayList arrayList = new ArrayList();
        for (int j = 0; j < studentGroupList.size(); j++) {
            ManualGroupingStudentBean manualGroupingStudentBean = studentGroupList.get(j);
            if (manualGroupingStudentBean.isChecked()) {
                arrayList.add(studentGroupList.get(j));
            }
        }
        if (arrayList.size() > 0) {
            studentGroupList.removeAll(arrayList);
        }

        if (manualGroupingStudentAdapter != null) {
            manualGroupingStudentAdapter.notifyDataSetChanged();
        }

        tv_manual_ungrouping_stu_num.setText(studentGroupList.size() + "/" + (RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()));

        if (studentGroupList.size() == 0) {
            rv_manual_ungrouping.setVisibility(View.GONE);
            tv_manual_no_student.setVisibility(View.VISIBLE);
        } else {
            rv_manual_ungrouping.setVisibility(View.VISIBLE);
            tv_manual_no_student.setVisibility(View.GONE);
        }

        // Counts groups other than the "unGrouped" entry. Example: [unGrouped, g1, g2, g3] shows
        // 3.
        int nums = 0;
        for (int i = 0; i < mDetailsBeans.size(); i++) {
            if (!mDetailsBeans.get(i).getGroupId().equals("unGrouped")) {
                nums++;
            }
        }
        tv_manual_grouping_nums.setText(mActivity.getString(R.string.number_of_groups) + nums);
    }

    /**
     * 初始化默认分组列表（两个空分组 + 添加按钮）
     */
    private List<ManualGroupingStudentDetailsBean> initManualGroupingStudentDetailsList() {
        // Builds two empty groups with the first one selected, so itemClick has a target from the
        // start. An add-button row with a null list is appended as the last element, and later
        // code treats the last element as that row.
        manualGroupingStudentDetailsBeanList = new ArrayList<>();

        for (int i = 0; i < 2; i++) {
            ManualGroupingStudentDetailsBean manualGroupingStudentDetailsBean = new ManualGroupingStudentDetailsBean();
            manualGroupingStudentDetailsBean.setAddButton(false);
            if (i == 0) {
                manualGroupingStudentDetailsBean.setCheckGroup(true);
            } else {
                manualGroupingStudentDetailsBean.setCheckGroup(false);
            }
            manualGroupingStudentDetailsBean.setShowPop(false);
            List<ManualGroupingStudentDetailsBean.StudentAttr> studentGroupList = new ArrayList<>();
            manualGroupingStudentDetailsBean.setList(studentGroupList);

            manualGroupingStudentDetailsBeanList.add(manualGroupingStudentDetailsBean);
        }

        ManualGroupingStudentDetailsBean manualGroupingStudentDetailsBean = new ManualGroupingStudentDetailsBean();
        manualGroupingStudentDetailsBean.setAddButton(true);
        manualGroupingStudentDetailsBean.setCheckGroup(false);
        manualGroupingStudentDetailsBean.setShowPop(false);
        List<ManualGroupingStudentDetailsBean.StudentAttr> studentGroupList = null;
        manualGroupingStudentDetailsBean.setList(studentGroupList);

        manualGroupingStudentDetailsBeanList.add(manualGroupingStudentDetailsBean);

        return manualGroupingStudentDetailsBeanList;
    }

    /**
     * 初始化未分组学生列表
     */
    private List<ManualGroupingStudentBean> initManualGroupingStudentList() {

        // Groupable students come first with tag true, then the rest with tag false; every entry
        // starts unchecked. The result is also stored in studentGroupList.
        List<RoomUser> canGroupingStudentList = GroupingNumsUtil.canGroupingStudentLists();
        List<RoomUser> notCanGroupingStudentList = GroupingNumsUtil.notCanGroupingStudentList();

        studentGroupList = new ArrayList<>();
        for (int i = 0; i < canGroupingStudentList.size(); i++) {
            ManualGroupingStudentBean manualGroupingStudentBean = new ManualGroupingStudentBean();

            manualGroupingStudentBean.setChecked(false);
            manualGroupingStudentBean.setNickName(canGroupingStudentList.get(i).getNickName());
            manualGroupingStudentBean.setPeerId(canGroupingStudentList.get(i).getPeerId());
            manualGroupingStudentBean.setTag(true);

            studentGroupList.add(manualGroupingStudentBean);
        }

        for (int i = 0; i < notCanGroupingStudentList.size(); i++) {
            ManualGroupingStudentBean manualGroupingStudentBean = new ManualGroupingStudentBean();

            manualGroupingStudentBean.setChecked(false);
            manualGroupingStudentBean.setNickName(notCanGroupingStudentList.get(i).getNickName());
            manualGroupingStudentBean.setPeerId(notCanGroupingStudentList.get(i).getPeerId());
            manualGroupingStudentBean.setTag(false);

            studentGroupList.add(manualGroupingStudentBean);
        }

        return studentGroupList;
    }

    /**
     * Wires the buttons, the fold view, the touch areas that minimize the popup and the
     * teacher-sync checkbox. Must run after the views are bound in initPopupWindow.
     */
    private void initClick() {
        tv_manual_exit.setOnClickListener(this);
        tv_manual_group_again.setOnClickListener(this);
        tv_manual_start_discussion.setOnClickListener(this);
        tv_manual_end_discussion.setOnClickListener(this);

        view_manual_fold.setOnClickListener(this);
        //触摸顶部区域 收起弹窗
        view_manual_top.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Minimizes on ACTION_UP or ACTION_CANCEL. Returning true for every event,
                // including ACTION_DOWN, is what lets the later UP or CANCEL reach this listener.
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    minThisPop();
                }
                return true;
            }
        });

        //触摸大标题 收起弹窗
        tv_manual_tittle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    minThisPop();
                }
                return true;
            }
        });

        cb_manual_synchronize_teacher.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The box acts at once only while a discussion runs: checked publishes
                // SynchronizeTeacherAV with synchronize true, unchecked deletes that message, and
                // the popup then minimizes. Outside a discussion, its state is read only when a
                // discussion starts.
                boolean isCheck = ((CheckBox) v).isChecked();
                if (isDiscussioning) {
                    if (isCheck) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("synchronize", isCheck);
                            TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        TKRoomManager.getInstance().delMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                    }
                    minThisPop();
                }
            }
        });
    }

    /**
     * Builds the view if none exists, then shows the window at the bottom of the parent with no
     * offset. Opening this popup also closes GroupingPopupWindow. Nothing happens if the window is
     * already showing.
     */
    private void showPopupWindow(View parent) {
        isShow = true;
        if (contentView == null) {
            initPopupWindow();
        }
        if (!popupWindow.isShowing()) {
            int[] location = new int[2];
            parent.getLocationOnScreen(location);
            int locationX = location[0];
            int locationY = location[1];

            int clientWidth = parent.getMeasuredWidth();
            int clientHeight = parent.getMeasuredHeight();

            int contentWidth = popupWindow.getWidth();
            int contentHeight = popupWindow.getHeight();

            // Showing a window for a missing or finishing activity is skipped, so no window is
            // attached to an activity that is going away.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            GroupingPopupWindow.getInstance().dismiss();
        }
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * Closes and drops the window, then drops the singleton. Any state not already written to
     * ManualGroupDataHoldingUtil is lost, because the next getInstance starts empty.
     */
    public void dismiss() {
        isShow = false;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        resetInstance();
    }

    @Override
    public void onClick(View v) {

        // Fold minimizes; exit asks for confirmation with code 1; regroup opens
        // AgainGroupingPopupWindow; start runs the checks below; end asks for confirmation with
        // code 5.
        if (v.getId() == R.id.view_manual_fold) {

            minThisPop();

        } else if (v.getId() == R.id.tv_manual_exit) {
            showExceptionRemind(R.string.quit_group, mActivity.getString(R.string.quit_group_tip), mActivity.getString(R.string.no), mActivity.getString(R.string.exit), 1, null);

        } else if (v.getId() == R.id.tv_manual_group_again) {

            // The mantle covers this popup while the regroup window is open; manualJsonContent or
            // close hides it again when that window reports back.
            GroupingNumsUtil.initData();
            AgainGroupingPopupWindow.getInstance().setPopVisibility(mActivity, mRootView, true, false);
            view_manual_mantle.setVisibility(View.VISIBLE);
            AgainGroupingPopupWindow.getInstance().setSendJsonData(ManualGroupingDetailsPopupWindow.this);

        } else if (v.getId() == R.id.tv_manual_start_discussion) {
            // In a big class, grouping is refused with a toast and nothing is published.
            if (OneToManyActivity.isBigClass) {
                TKToast.showToast(mActivity, R.string.big_class_tip);
                return;
            }

            // If the button text is not the start text, it reads continue, meaning a discussion
            // was ended earlier. Both branches scan every group except the last (add-button) row
            // for empty groups and list them.
            if (!tv_manual_start_discussion.getText().equals(mActivity.getString(R.string.start_discussion))) {
                String nullGroup = "";
                String systemLanguage = GetSystenLanguageUtil.getSysytemLanguage(mActivity);
                for (int i = 0; i < manualGroupingStudentDetailsBeanList.size() - 1; i++) {
                    if (manualGroupingStudentDetailsBeanList.get(i).getList() == null || manualGroupingStudentDetailsBeanList.get(i).getList().size() == 0) {
                        // Chinese system languages wrap each empty group in 【】, as in 【 + 1 +
                        // group label + 】; other languages write the group label followed by 1 and
                        // a comma. Groups are numbered from 1, by position in the list.
                        if (systemLanguage.contains("zh-CN") || systemLanguage.contains("zh-TW"))
                            nullGroup += "【" + (i + 1) + mActivity.getString(R.string.group) + "】";
                        else
                            nullGroup += mActivity.getString(R.string.group) + (i + 1) + ",";
                    }
                }
                // In the continue path, empty groups raise the code 6 dialog; with none, code 4
                // asks the teacher to confirm continuing. In the start path below, empty groups
                // raise code 2, and with none the discussion starts at once.
                if (!TextUtils.isEmpty(nullGroup)) {
                    if (systemLanguage.contains("zh-CN") || systemLanguage.contains("zh-TW"))
                        showExceptionRemind(R.string.note, nullGroup + mActivity.getString(R.string.empty_group_tip), mActivity.getString(R.string.yes), mActivity.getString(R.string.continue_grouping), 6, mActivity.getDrawable(R.drawable.bg_3997f8_100));
                    else
                        showExceptionRemind(R.string.note, mActivity.getString(R.string.empty_group_tip1) + nullGroup + mActivity.getString(R.string.empty_group_tip2), mActivity.getString(R.string.yes), mActivity.getString(R.string.continue_grouping), 6, mActivity.getDrawable(R.drawable.bg_3997f8_100));
                } else
                    showExceptionRemind(R.string.note, mActivity.getString(R.string.sure_to_continue_the_group_discussion), mActivity.getString(R.string.not_yet), mActivity.getString(R.string.yes), 4, mActivity.getDrawable(R.drawable.bg_3997f8_100));
            } else {
                String nullGroup = "";
                String systemLanguage = GetSystenLanguageUtil.getSysytemLanguage(mActivity);

                for (int i = 0; i < manualGroupingStudentDetailsBeanList.size() - 1; i++) {
                    if (manualGroupingStudentDetailsBeanList.get(i).getList() == null || manualGroupingStudentDetailsBeanList.get(i).getList().size() == 0) {
                        if (systemLanguage.contains("zh-CN") || systemLanguage.contains("zh-TW"))
                            nullGroup += "【" + (i + 1) + mActivity.getString(R.string.group) + "】";
                        else
                            nullGroup += mActivity.getString(R.string.group) + (i + 1) + ",";
                    }
                }
                if (!TextUtils.isEmpty(nullGroup)) {
                    if (systemLanguage.contains("zh-CN") || systemLanguage.contains("zh-TW"))
                        showExceptionRemind(R.string.note, nullGroup + mActivity.getString(R.string.empty_group_tip), mActivity.getString(R.string.yes), mActivity.getString(R.string.continue_grouping), 2, mActivity.getDrawable(R.drawable.bg_3997f8_100));
                    else
                        showExceptionRemind(R.string.note, mActivity.getString(R.string.empty_group_tip1) + nullGroup + mActivity.getString(R.string.empty_group_tip2), mActivity.getString(R.string.yes), mActivity.getString(R.string.continue_grouping), 2, mActivity.getDrawable(R.drawable.bg_3997f8_100));
                } else {
                    // Converts the edited lists into group rows, switches the UI to discussion
                    // mode, builds the payload with "0", and saves all four lists to the holder.
                    List<RandomGroupingDetailsBean> randomGroupingDetailsList = StartGroupingDataUtil.getManualGroupList(manualGroupingStudentDetailsBeanList, studentGroupList);

                    mDetailsBeans = randomGroupingDetailsList;
                    if (mDetailsBeans != null && mDetailsBeans.size() > 0) {
                        initDiscussingRVData(mDetailsBeans);
                    }
                    sendData = StartGroupingDataUtil.getManualSendGroupMsgData(mDetailsBeans, "0");

                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualGroupingStudentDetailsBeanList;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = studentGroupList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = mDetailsBeans;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = sendData;

                    // Other classroom tools are closed before DivideIntoGroup is published. The
                    // teacher-sync message is published only if the checkbox was ticked before the
                    // start.
                    closeToolsCase(mDetailsBeans);

                    TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), sendData, true, "ClassBegin", null);
                    if (cb_manual_synchronize_teacher.isChecked()) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("synchronize", true);
                            TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

        } else if (v.getId() == R.id.tv_manual_end_discussion) {
            showExceptionRemind(R.string.note, mActivity.getString(R.string.sure_end_the_group_discussion), mActivity.getString(R.string.not_yet), mActivity.getString(R.string.end_discussion), 5, mActivity.getDrawable(R.drawable.bg_eb4e3d_26));

        }
    }

    /**
     * Shows a two-button dialog and dispatches on exitGroup: 1 exit grouping, 2 and 6 empty-group
     * warnings, 3 group-size notice, 4 confirm continuing, 5 confirm ending. For codes 2 and 6,
     * the cancel button carries the yes label, so cancel starts the discussion anyway and ok
     * returns to editing.
     */
    public void showExceptionRemind(int title, String info, String cancel, String sure, int exitGroup, Drawable sureBg) {
        Tools.showDialog(mActivity, title, info, cancel, sure, sureBg, new Tools.OnDialogClickListener() {
            @Override
            public void dialog_ok(Dialog dialog) {
                if (1 == exitGroup) {
                    dialog.dismiss();
                    exitGroup();
                } else if (2 == exitGroup) {
                    dialog.dismiss();

                } else if (3 == exitGroup) {
                    dialog.dismiss();
                } else if (4 == exitGroup) {

                    // Code 4 rebuilds the rows from the current edits and clears every join/watch
                    // state. Publishing and saving then follow the same steps as a direct start.
                    mDetailsBeans = StartGroupingDataUtil.getManualGroupList(manualGroupingStudentDetailsBeanList, studentGroupList);

                    if (mDetailsBeans != null && mDetailsBeans.size() > 0) {
                        for (int i = 0; i < mDetailsBeans.size(); i++) {
                            mDetailsBeans.get(i).setParticipateDiscussionState(0);
                            mDetailsBeans.get(i).setSidelinesState(0);
                        }
                        initDiscussingRVData(mDetailsBeans);
                    }
                    sendData = StartGroupingDataUtil.getManualSendGroupMsgData(mDetailsBeans, "0");

                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualGroupingStudentDetailsBeanList;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = studentGroupList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = mDetailsBeans;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = sendData;

                    closeToolsCase(mDetailsBeans);

                    TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), sendData, true, "ClassBegin", null);
                    if (cb_manual_synchronize_teacher.isChecked()) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("synchronize", true);
                            TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                } else if (5 == exitGroup) {
                    // Code 5 ends the discussion: the holder lists are cleared, but the local
                    // lists stay, so the teacher can keep editing the same groups. The button is
                    // relabelled continue, and the join choice is reset.
                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = null;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = null;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = null;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = null;
                    isDiscussioning = false;
                    rv_manual_grouping_discussing_details.setVisibility(View.GONE);
                    tv_manual_end_discussion.setVisibility(View.GONE);
                    tv_manual_grouping_mode.setVisibility(View.GONE);
                    tv_manual_grouping_nums.setVisibility(View.GONE);
                    tv_manual_start_discussion.setVisibility(View.VISIBLE);
                    tv_manual_start_discussion.setText(mActivity.getString(R.string.continue_discussion));
                    tv_manual_group_again.setVisibility(View.VISIBLE);
                    rv_manual_grouping_details.setVisibility(View.VISIBLE);
                    cl_manual_ungrouping.setVisibility(View.VISIBLE);
                    tv_manual_exit.setVisibility(View.VISIBLE);
                    ClassRoomTitleBarView.setToolsBg(true);

                    for (int i = 0; i < mDetailsBeans.size(); i++) {
                        mDetailsBeans.get(i).setParticipateDiscussionState(0);
                        mDetailsBeans.get(i).setSidelinesState(0);
                    }
                    mChecked = false;
                    // The saved payload is republished through changeSendData only when it is not
                    // empty. The discussion and teacher-sync messages are then deleted.
                    if (!TextUtils.isEmpty(sendData)) {
                        TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), StartGroupingDataUtil.changeSendData(sendData), true, "ClassBegin", null);
                    }
                    TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                    TKRoomManager.getInstance().delMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), null);

                } else if (6 == exitGroup) {
                    dialog.dismiss();
                }
            }

            @Override
            public void dialog_cancle(Dialog dialog) {
                // Codes 2 and 6 reach this path when the teacher picks yes despite empty groups,
                // so the discussion starts with those groups left empty. Every cancel ends by
                // dismissing the dialog.
                if (2 == exitGroup || 6 == exitGroup) {
                    mDetailsBeans = StartGroupingDataUtil.getManualGroupList(manualGroupingStudentDetailsBeanList, studentGroupList);

                    if (mDetailsBeans != null && mDetailsBeans.size() > 0) {
                        initDiscussingRVData(mDetailsBeans);
                    }
                    sendData = StartGroupingDataUtil.getManualSendGroupMsgData(mDetailsBeans, "0");

                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualGroupingStudentDetailsBeanList;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = studentGroupList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = mDetailsBeans;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = sendData;

                    closeToolsCase(mDetailsBeans);

                    TKRoomManager.getInstance().pubMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), sendData, true, "ClassBegin", null);
                    if (cb_manual_synchronize_teacher.isChecked()) {
                        JSONObject data = new JSONObject();
                        try {
                            data.put("synchronize", true);
                            TKRoomManager.getInstance().pubMsg("SynchronizeTeacherAV", "SynchronizeTeacherAV", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, "ClassBegin", null);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                dialog.dismiss();
            }
        });
    }

    /**
     * dismiss runs first, so the singleton is already dropped before the holder is cleared. The
     * button state is set to true so the next open shows start. The grouping, discussion and
     * AddIntoGroup messages are then deleted, the last one addressed to "__allSuperUsers".
     */
    public void exitGroup() {
        dismiss();
        ClassRoomTitleBarView.setToolsBg(true);
        ManualGroupDataHoldingUtil.ManualButtonState = true;
        ManualGroupDataHoldingUtil.manualGroupingLeftDataList = null;
        ManualGroupDataHoldingUtil.manualGroupingRightDataList = null;
        ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = null;
        ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = null;
        TKRoomManager.getInstance().delMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
        TKRoomManager.getInstance().delMsg("DiscussionOrView", "DiscussionOrView", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
        TKRoomManager.getInstance().delMsg("AddIntoGroup", "AddIntoGroup", "__allSuperUsers", null);
    }

    /**
     * Saves all four lists and the send data to the holder, and records whether the button shows
     * start. It then plays the out animation and minimizes when the animation ends. The animation
     * object is cached, but its listener is replaced on every call.
     */
    public void minThisPop() {
        ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualGroupingStudentDetailsBeanList;
        ManualGroupDataHoldingUtil.manualGroupingRightDataList = studentGroupList;
        ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = mDetailsBeans;
        ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = sendData;

        if (tv_manual_start_discussion.getText().equals(mActivity.getString(R.string.start_discussion))) {
            ManualGroupDataHoldingUtil.ManualButtonState = true;
        } else {
            ManualGroupDataHoldingUtil.ManualButtonState = false;
        }

        if (animation == null) {
            animation = AnimationUtils.loadAnimation(mActivity, R.anim.group_out_animationset);
        }
        cl_manual_parent.startAnimation(animation);
        // The listener is attached right after startAnimation in the same call, before any frame
        // is drawn, so onAnimationEnd still reaches it.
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
    }

    /**
     * Called after a regroup: nulling both lists makes the two init methods rebuild them from the
     * current room members. The holder keeps the old lists until the next save.
     */
    @Override
    public void manualJsonContent() {
        view_manual_mantle.setVisibility(View.GONE);
        studentGroupList = null;
        manualGroupingStudentDetailsBeanList = null;
        initRightRVData();
        initLeftRVData();
    }

    @Override
    public void randomJsonContent(List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList, String sendData) {
    }

    @Override
    public void close() {
        view_manual_mantle.setVisibility(View.GONE);
    }

    /**
     * Recounts placed students across all groups, skipping null lists. Example: groups of 3, 0 and
     * 2 plus the add-button row give 5, so the button is enabled.
     */
    private void updateStartDiscussionButton() {
        checkStudents = 0;
        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            if (manualGroupingStudentDetailsBeanList.get(i).getList() != null) {
                checkStudents += manualGroupingStudentDetailsBeanList.get(i).getList().size();
            }
        }
        if (checkStudents > 0) {
            tv_manual_start_discussion.setEnabled(true);
            tv_manual_start_discussion.setBackground(mActivity.getDrawable(R.drawable.bg_3997f8_100));
            tv_manual_start_discussion.setTextColor(mActivity.getColor(R.color.white));
        } else {
            tv_manual_start_discussion.setEnabled(false);
            tv_manual_start_discussion.setBackground(mActivity.getDrawable(R.drawable.bg_803997f8_26));
            tv_manual_start_discussion.setTextColor(mActivity.getColor(R.color.color_80ffffff));
        }
    }

    /**
     * Removes from the ungrouped list every student whose peer id appears in any group, then
     * refreshes the count and the empty-state view.
     */
    private void rightGroupRemoveOperation() {
        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            if (manualGroupingStudentDetailsBeanList.get(i) != null && manualGroupingStudentDetailsBeanList.get(i).getList() != null && manualGroupingStudentDetailsBeanList.get(i).getList().size() != 0) {
                for (int j = 0; j < manualGroupingStudentDetailsBeanList.get(i).getList().size(); j++) {
                    String detailsPeerId = manualGroupingStudentDetailsBeanList.get(i).getList().get(j).getPeerIdDetails();
                    for (int k = 0; k < studentGroupList.size(); k++) {
                        String rightPeerId = studentGroupList.get(k).getPeerId();
                        if (detailsPeerId.equals(rightPeerId)) {
                            studentGroupList.remove(k);
                        }
                    }
                }
            }
        }
        manualGroupingStudentAdapter.notifyDataSetChanged();
        tv_manual_ungrouping_stu_num.setText(studentGroupList.size() + "/" + (RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()));

        if (studentGroupList.size() == 0) {
            rv_manual_ungrouping.setVisibility(View.GONE);
            tv_manual_no_student.setVisibility(View.VISIBLE);
        } else {
            rv_manual_ungrouping.setVisibility(View.VISIBLE);
            tv_manual_no_student.setVisibility(View.GONE);
        }
    }

    /**
     * Ticking a row on the right flags it as checked and adds that student to the selected group.
     * Unticking removes every entry with that peer id from the selected group. The row stays in
     * the right list until a later purge.
     */
    @Override
    public void itemClick(int position, boolean ischecked) {
        String nickName = "";
        String peerId = "";

        for (int i = 0; i < studentGroupList.size(); i++) {
            if (position == i) {
                studentGroupList.get(position).setChecked(ischecked);
                nickName = studentGroupList.get(position).getNickName();
                peerId = studentGroupList.get(position).getPeerId();
            }
        }
        manualGroupingStudentAdapter.notifyDataSetChanged();

        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            if (manualGroupingStudentDetailsBeanList.get(i).isCheckGroup()) {
                if (ischecked) {
                    ManualGroupingStudentDetailsBean.StudentAttr studentAttr = new ManualGroupingStudentDetailsBean.StudentAttr();
                    studentAttr.setNickNameDetails(nickName);
                    studentAttr.setPeerIdDetails(peerId);
                    manualGroupingStudentDetailsBeanList.get(i).getList().add(studentAttr);

                    // A group larger than 12 or larger than the room's video limit shows a notice
                    // citing the smaller of the two. Example: limit 8, ninth student, shows 8;
                    // limit 20, thirteenth student, shows 12. The student remains in the group
                    // either way.
                    if (manualGroupingStudentDetailsBeanList.get(i).getList().size() > 12 || manualGroupingStudentDetailsBeanList.get(i).getList().size() > RoomInfo.getInstance().getMaxVideo()) {
                        if (RoomInfo.getInstance().getMaxVideo() > 12) {
                            showExceptionRemind(R.string.note, mActivity.getString(R.string.max_video_tip1) + "12" + mActivity.getString(R.string.max_video_tip2), null, mActivity.getString(R.string.got_it), 3, mActivity.getDrawable(R.drawable.bg_3997f8_100));
                        } else {
                            showExceptionRemind(R.string.note, mActivity.getString(R.string.max_video_tip1) + RoomInfo.getInstance().getMaxVideo() + mActivity.getString(R.string.max_video_tip2), null, mActivity.getString(R.string.got_it), 3, mActivity.getDrawable(R.drawable.bg_3997f8_100));
                        }
                    }
                } else {
                    for (int j = 0; j < manualGroupingStudentDetailsBeanList.get(i).getList().size(); j++) {
                        if (peerId.equals(manualGroupingStudentDetailsBeanList.get(i).getList().get(j).getPeerIdDetails())) {
                            manualGroupingStudentDetailsBeanList.get(i).getList().remove(j);
                        }
                    }
                }
            }
        }
        manualGroupingStudentDetailsAdapter.notifyDataSetChanged();
        // checkStudents moves by one per toggle, without a recount, so it tracks the toggles made
        // since the last recount.
        if (ischecked) {
            checkStudents++;
        } else {
            checkStudents--;
        }
        if (checkStudents > 0) {
            tv_manual_start_discussion.setEnabled(true);
            tv_manual_start_discussion.setBackground(mActivity.getDrawable(R.drawable.bg_3997f8_100));
            tv_manual_start_discussion.setTextColor(mActivity.getColor(R.color.white));
        } else {
            tv_manual_start_discussion.setEnabled(false);
            tv_manual_start_discussion.setBackground(mActivity.getDrawable(R.drawable.bg_803997f8_26));
            tv_manual_start_discussion.setTextColor(mActivity.getColor(R.color.color_80ffffff));
        }
    }

    /**
     * Selects one group and clears the rest. Students ticked for the previously selected group
     * then leave the ungrouped list through rightGroupRemoveOperation.
     */
    @Override
    public void detailsItemClick(int position) {
        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            manualGroupingStudentDetailsBeanList.get(i).setCheckGroup(false);
            if (position == i) {
                manualGroupingStudentDetailsBeanList.get(position).setCheckGroup(true);
            }
        }
        manualGroupingStudentDetailsAdapter.notifyDataSetChanged();

        rightGroupRemoveOperation();

    }

    /**
     * Inserts a new empty, selected group just before the add-button row. Example: [g1, g2, add]
     * becomes [g1, g2, g3, add]. Students ticked for the old selection are then purged from the
     * right list.
     */
    @Override
    public void addGroup() {

        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            manualGroupingStudentDetailsBeanList.get(i).setCheckGroup(false);
        }

        ManualGroupingStudentDetailsBean manualGroupingStudentDetailsBean = new ManualGroupingStudentDetailsBean();
        manualGroupingStudentDetailsBean.setAddButton(false);
        manualGroupingStudentDetailsBean.setCheckGroup(true);
        manualGroupingStudentDetailsBean.setShowPop(false);
        List<ManualGroupingStudentDetailsBean.StudentAttr> studentGroupList = new ArrayList<>();
        manualGroupingStudentDetailsBean.setList(studentGroupList);

        manualGroupingStudentDetailsBeanList.add(manualGroupingStudentDetailsBeanList.size() - 1, manualGroupingStudentDetailsBean);

        manualGroupingStudentDetailsAdapter.notifyDataSetChanged();

        rightGroupRemoveOperation();
    }

    /**
     * Opens or closes the menu on one group and closes it on every other group, so at most one is
     * open.
     */
    @Override
    public void showPop(int position, boolean isShowPop) {
        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            manualGroupingStudentDetailsBeanList.get(i).setShowPop(false);
            if (position == i) {
                manualGroupingStudentDetailsBeanList.get(position).setShowPop(isShowPop);
            }
        }
        manualGroupingStudentDetailsAdapter.notifyDataSetChanged();
    }

    /**
     * Removes the group at position and selects the first remaining group, so at least one element
     * must remain. If the removed group had a list, the button is recounted, checked students are
     * purged from the right list, and the removed students are prepended unchecked. Example: a
     * group A, B puts B first, then A.
     */
    @Override
    public void delGroup(int position) {
        ManualGroupingStudentDetailsBean manualGroupingStudentDetailsBean = null;
        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            if (position == i) {
                manualGroupingStudentDetailsBean = manualGroupingStudentDetailsBeanList.get(i);
                manualGroupingStudentDetailsBeanList.remove(position);
            }
        }
        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            manualGroupingStudentDetailsBeanList.get(i).setCheckGroup(false);
        }
        manualGroupingStudentDetailsBeanList.get(0).setCheckGroup(true);

        manualGroupingStudentDetailsAdapter.notifyDataSetChanged();

        if (manualGroupingStudentDetailsBean != null && manualGroupingStudentDetailsBean.getList() != null) {
            updateStartDiscussionButton();
            ArrayList arrayList = new ArrayList();

            for (int k = 0; k < studentGroupList.size(); k++) {
                ManualGroupingStudentBean manualGroupingStudentBean = studentGroupList.get(k);
                if (manualGroupingStudentBean.isChecked()) {
                    arrayList.add(studentGroupList.get(k));
                }
            }
            if (arrayList.size() > 0) {
                studentGroupList.removeAll(arrayList);
            }

            for (int j = 0; j < manualGroupingStudentDetailsBean.getList().size(); j++) {
                ManualGroupingStudentBean manualGroupingStudentBean = new ManualGroupingStudentBean();
                manualGroupingStudentBean.setNickName(manualGroupingStudentDetailsBean.getList().get(j).getNickNameDetails());
                manualGroupingStudentBean.setPeerId(manualGroupingStudentDetailsBean.getList().get(j).getPeerIdDetails());
                manualGroupingStudentBean.setTag(true);
                manualGroupingStudentBean.setChecked(false);

                studentGroupList.add(0, manualGroupingStudentBean);
            }
            manualGroupingStudentAdapter.notifyDataSetChanged();

            tv_manual_ungrouping_stu_num.setText(studentGroupList.size() + "/" + (RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()));

            if (studentGroupList.size() == 0) {
                rv_manual_ungrouping.setVisibility(View.GONE);
                tv_manual_no_student.setVisibility(View.VISIBLE);
            } else {
                rv_manual_ungrouping.setVisibility(View.VISIBLE);
                tv_manual_no_student.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Empties the group but keeps it. Students are copied in reverse and then prepended one by
     * one, which restores their order. Example: A, B, C gives studentAttrs C, B, A, and the right
     * list then starts A, B, C. The position must not be the add-button row, whose list is null.
     */
    @Override
    public void clearGroup(int position) {
        List<ManualGroupingStudentDetailsBean.StudentAttr> studentAttrs = new ArrayList<>();

        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            if (position == i) {
                for (int j = 0; j < manualGroupingStudentDetailsBeanList.get(i).getList().size(); j++) {
                    studentAttrs.add(0, manualGroupingStudentDetailsBeanList.get(i).getList().get(j));
                }

                manualGroupingStudentDetailsBeanList.get(position).getList().clear();

            }
        }
        manualGroupingStudentDetailsAdapter.notifyDataSetChanged();

        if (studentAttrs.size() > 0) {
            updateStartDiscussionButton();

            ArrayList arrayList = new ArrayList();

            for (int k = 0; k < studentGroupList.size(); k++) {
                ManualGroupingStudentBean manualGroupingStudentBean = studentGroupList.get(k);
                if (manualGroupingStudentBean.isChecked()) {
                    arrayList.add(studentGroupList.get(k));
                }
            }
            if (arrayList.size() > 0) {
                studentGroupList.removeAll(arrayList);
            }

            for (int i = 0; i < studentAttrs.size(); i++) {

                ManualGroupingStudentBean manualGroupingStudentBean = new ManualGroupingStudentBean();
                manualGroupingStudentBean.setNickName(studentAttrs.get(i).getNickNameDetails());
                manualGroupingStudentBean.setPeerId(studentAttrs.get(i).getPeerIdDetails());
                manualGroupingStudentBean.setTag(true);
                manualGroupingStudentBean.setChecked(false);

                studentGroupList.add(0, manualGroupingStudentBean);
            }
            manualGroupingStudentAdapter.notifyDataSetChanged();

            tv_manual_ungrouping_stu_num.setText(studentGroupList.size() + "/" + (RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()));

            if (studentGroupList.size() == 0) {
                rv_manual_ungrouping.setVisibility(View.GONE);
                tv_manual_no_student.setVisibility(View.VISIBLE);
            } else {
                rv_manual_ungrouping.setVisibility(View.VISIBLE);
                tv_manual_no_student.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Takes the student at studentPosition out of the selected group and returns it to the top of
     * the ungrouped list as a new unchecked row. Any checked row for the same peer id is removed
     * first, so the student does not appear twice.
     */
    @Override
    public void delGroupStudent(int studentPosition) {
        for (int i = 0; i < manualGroupingStudentDetailsBeanList.size(); i++) {
            if (manualGroupingStudentDetailsBeanList.get(i) != null && manualGroupingStudentDetailsBeanList.get(i).isCheckGroup() && manualGroupingStudentDetailsBeanList.get(i).getList() != null && manualGroupingStudentDetailsBeanList.get(i).getList().size() != 0) {
                for (int j = 0; j < manualGroupingStudentDetailsBeanList.get(i).getList().size(); j++) {
                    if (studentPosition == j) {
                        ManualGroupingStudentBean manualGroupingStudentBean = null;
                        if (studentGroupList != null) {
                            for (int k = 0; k < studentGroupList.size(); k++) {
                                String peerId = manualGroupingStudentDetailsBeanList.get(i).getList().get(j).getPeerIdDetails();
                                if (peerId.equals(studentGroupList.get(k).getPeerId())) {
                                    manualGroupingStudentBean = studentGroupList.get(k);
                                }
                            }
                        }
                        if (manualGroupingStudentBean != null) {
                            studentGroupList.remove(manualGroupingStudentBean);
                        }

                        String nickName = manualGroupingStudentDetailsBeanList.get(i).getList().get(j).getNickNameDetails();
                        String peerId1 = manualGroupingStudentDetailsBeanList.get(i).getList().get(j).getPeerIdDetails();

                        ManualGroupingStudentBean studentBean = new ManualGroupingStudentBean();
                        studentBean.setChecked(false);
                        studentBean.setTag(true);
                        studentBean.setPeerId(peerId1);
                        studentBean.setNickName(nickName);

                        studentGroupList.add(0, studentBean);

                        tv_manual_ungrouping_stu_num.setText(studentGroupList.size() + "/" + (RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()));

                        if (studentGroupList.size() == 0) {
                            rv_manual_ungrouping.setVisibility(View.GONE);
                            tv_manual_no_student.setVisibility(View.VISIBLE);
                        } else {
                            rv_manual_ungrouping.setVisibility(View.VISIBLE);
                            tv_manual_no_student.setVisibility(View.GONE);
                        }
                        manualGroupingStudentAdapter.notifyDataSetChanged();

                        manualGroupingStudentDetailsBeanList.get(i).getList().remove(j);
                    }
                }
            }
        }
        manualGroupingStudentDetailsAdapter.notifyDataSetChanged();
    }

    /**
     * Applies a join or watch choice from a discussing row. Every row's state is cleared, and the
     * chosen state is set on the row at position. The choice is stored for later restores, the
     * title-bar label is updated, and the popup minimizes.
     */
    @Override
    public void operationItem(int position, int type, boolean isChecked, int groupNumber, String groupID) {

        mChecked = isChecked;
        mType = type;
        mPosition = position;
        for (int i = 0; i < mDetailsBeans.size(); i++) {

            mDetailsBeans.get(i).setShowButton(true);
            mDetailsBeans.get(i).setParticipateDiscussionState(0);
            mDetailsBeans.get(i).setSidelinesState(0);

            if (position == i) {
                if (type == 0) {
                    if (isChecked) {
                        mDetailsBeans.get(position).setParticipateDiscussionState(1);
                    } else {
                        mDetailsBeans.get(position).setParticipateDiscussionState(0);
                    }
                }
                else {
                    if (isChecked) {
                        mDetailsBeans.get(position).setSidelinesState(1);
                    } else {
                        mDetailsBeans.get(position).setSidelinesState(0);
                    }
                }
            }
        }

        randomGroupingDetailsAdapter.notifyDataSetChanged();


        // The group id must become a plain integer once the localized group label is removed and
        // whitespace is trimmed, or parseInt throws NumberFormatException. Example: the label
        // followed by " 3" yields 3.
        int groupPoi = Integer.parseInt(groupID.replace(mActivity.getString(R.string.group), "").trim());

        // Only a checked choice stores the row index in the holder and shows the group number;
        // unchecking shows the plain discussing label. The label container is made visible in both
        // cases.
        if (isChecked) {
            this.groupNumber = groupNumber;
            ClassRoomTitleBarView.tv_group_discussing.setText(mActivity.getString(R.string.group_discussing,groupPoi));
            ManualGroupDataHoldingUtil.ManualGroupDiscussioningMPositionSendServiceData = position;

            if (TKUserUtil.mySelf_isPlayback()){
                TKBaseRootHolder.play_back_tv_group_discussing.setText(mActivity.getString(R.string.group_discussing,groupPoi));
            }
        } else {
            ClassRoomTitleBarView.tv_group_discussing.setText(mActivity.getString(R.string.discussing));

            if (TKUserUtil.mySelf_isPlayback()){
                TKBaseRootHolder.play_back_tv_group_discussing.setText(mActivity.getString(R.string.discussing));
            }
        }
        ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);

        if (TKUserUtil.mySelf_isPlayback()){
            TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
        }

        if (1 == type && isChecked) {
            buttomState = true;
        }
        minThisPop();
    }

    /**
     * Clears the classroom before grouping starts: it closes any open tool by deleting its room
     * message and closes the answer window locally. It removes drawing, upload and share rights
     * from every member whose role is 2, and publishes allTurnPage false.
     */
    private void closeToolsCase(List<RandomGroupingDetailsBean> randomGroupingDetailsBeanList) {

        /**显示答题器*/
        if (AnswerPopupWindow.getInstance().isShowing()) {
            AnswerPopupWindow.getInstance().dismiss();
            String serial = TKRoomManager.getInstance().getRoomProperties().optString("serial");
            TKRoomManager.getInstance().delMsg("Question", "Question_" + serial, RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
            TKRoomManager.getInstance().delMsg("PublishResult", "PublishResult", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        }

        /**显示小黑板*/
        if (SmallWhiteBoardPopupWindow.isShowing()) {
            HashMap<String, Object> attr2 = new HashMap<>();
            TKRoomManager.getInstance().delMsg("BlackBoard_new", "BlackBoard_new", RoomPubMsgToIdUtil.getInstance().getToExauditor(), new JSONObject(attr2).toString());
            TKRoomManager.getInstance().delMsg("tellall", "MiniBlackBoard_upload", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");
        }
        /**显示抢答器*/
        if (ResponderPopupWindow.getInstance().isShowing()) {
            TKRoomManager.getInstance().delMsg("qiangDaQi", "qiangDaQiMesg", RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
        }
        /**显示抽奖视频*/
        if (LotteryVideoView.isShowing()) {
            TKRoomManager.getInstance().delMsg("videoDisk", "videoDisk", RoomPubMsgToIdUtil.getInstance().getToAll(), new HashMap<>());
        }
        /**显示轮盘*/
        if (LotteryPopupWindow.getInstance().isShowing()) {
            TKRoomManager.getInstance().delMsg("dial", "dialMesg", RoomPubMsgToIdUtil.getInstance().getToExauditor(), new HashMap<>());
        }

        /**显示微奇*/
        if (WeiQiWebViewUtil.WEIQISHOESTATE) {
            WeiQiWebViewUtil.openWeiQi(false);
        }

        TKRoomManager.getInstance().delMsg("ControlStudentSpeakers", "ControlStudentSpeakers", RoomPubMsgToIdUtil.getInstance().getToExauditor(), "");

        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser roomUser = RoomSession.memberList.get(i);
            if (roomUser.getRole() == 2) {
                HashMap<String, Object> tempProperty = new HashMap<>();
                tempProperty.put("totalauthority", false);
                tempProperty.put("candraw", false);
                tempProperty.put("canupload", false);
                tempProperty.put("canshare", false);
                TKRoomManager.getInstance().changeUserProperty(roomUser.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), tempProperty);
            }
        }

        try {
            JSONObject allTurnPageJson = new JSONObject();
            allTurnPageJson.put("allTurnPage", false);
            TKRoomManager.getInstance().pubMsg("allTurnPage", "allTurnPage", RoomPubMsgToIdUtil.getInstance().getToAll(), allTurnPageJson.toString(), true, "ClassBegin", null);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }

        if (ToolCaseMgr.getInstance().syncEditView.isShow()) {
            TKRoomManager.getInstance().delMsg("CoopEditor", "CoopEditor", RoomPubMsgToIdUtil.getInstance().getToAll(), new HashMap<>());
        }
    }

    /**
     * Returns at once when no window exists or this popup is already in the minimize bar, which
     * keeps repeated calls from saving a 1x1 size.
     */
    public void doMinimizeEvent(boolean minimize) {

        if (popupWindow == null || MinimizeToolsPopupWindow.getInstance().isAddMiniType(ToolsMinimizeType.group_manual)) {
            return;
        }

        if (minimize) {

            // A content view as tall as the screen gets its panel margin reapplied from the root
            // view's current height before the size is saved.
            if (contentView.getHeight() == ScreenScale.getScreenHeight(mActivity)) {
                if (mRootView != null && cl_manual_bg != null) {
                    ConstraintLayout.LayoutParams layoutParams1 = (ConstraintLayout.LayoutParams) cl_manual_bg.getLayoutParams();
                    layoutParams1.topMargin = mRootView.getHeight();
                    cl_manual_bg.setLayoutParams(layoutParams1);
                }
            }

            saveWidth = contentView.getWidth();
            saveHeight = contentView.getHeight();
            // Shrinking the window to 1x1 instead of dismissing it keeps the window and its views
            // alive, so restoring only needs the saved size. The minimize entry shows the
            // discussing label while a discussion runs and no label otherwise.
            popupWindow.update(1,1);
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool(mActivity, ToolsMinimizeType.group_manual, isDiscussioning ? mActivity.getString(R.string.discussing) : null, !isDiscussioning);

        } else {
            // Restores the size saved by the last minimize; the saved values are 0 if no minimize
            // has run on this instance.
            popupWindow.update(saveWidth,saveHeight);
        }
    }
}
