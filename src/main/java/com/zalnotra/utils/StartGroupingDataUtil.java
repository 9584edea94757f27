/*
 * Builds, sends and applies the group-discussion state of a classroom room. On the sending side,
 * students are split into groups at random or from manual choices, and the split is turned into
 * JSON with Gson. remoteGroupingPubMsg parses an incoming group message. Based on its "opened" or
 * "closed" state and the local user's role, it updates the title bar, the grouping popups, user
 * properties and which audio and video streams play. The parsed message (mSendGroupMsgDataBean),
 * its per-group view (list1) and the group ids of the role-0 user (teacherId, teacherInGroupId)
 * are static fields. Later handlers such as discussionOrView, synchronizeTeacherAV, getGroupNum
 * and meIsPlayStudentVideo read those fields, so they give useful answers only after a group
 * message has been applied.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.entity.AddIntoGroupBean;
import com.zalnotra.entity.DiscussionOrViewBean;
import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.entity.SendGroupMsgDataBean;
import com.zalnotra.entity.StratGroupingBean;
import com.zalnotra.entity.SynchronizeTeacherAVBean;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerObserver;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;

import com.google.gson.Gson;

/**
 * 分组
 */

public class StartGroupingDataUtil {

    /**
     * Per-group view of the last group message, built by toRandomGroupingDetailsBean. It is null
     * until remoteGroupingPubMsg runs, and getGroupNum may reorder it in place.
     */
    private static List<RandomGroupingDetailsBean> list1;
    /**
     * Replaced with a fresh instance on each add-into-group message that is accepted, and set to
     * null when that message is deleted.
     */
    private static AddIntoGroupBean                      addIntoGroupBean = new AddIntoGroupBean();
    /**
     * Requested group count, parsed in getGroupJson and then read by getGroupsList, so
     * getGroupsList depends on getGroupJson having set it first.
     */
    private static int                                   groupNums;
    /**
     * Group the role-0 user is discussing in. It is "" in view mode and before any discussion, set
     * by discussionOrView and reset when grouping opens, closes or a discussion ends.
     */
    public static String teacherInGroupId = "";
    /**
     * Set from the synchronize message. While true, students play the role-0 user's audio and
     * video whatever group they are in.
     */
    public static boolean                                teacherSynchronize = false;
    /**
     * True between an "opened" and a "closed" group message. It gates meIsPlayStudentVideo,
     * isGroupingAndAllowPlayVideoAudio and setShowStudentTitle.
     */
    public static boolean                                isDiscussioning    = false;
    /**
     * Holds "0" initially, "1" after an "opened" message and "2" after a "closed" message.
     */
    public static String                                 onlyLinsterTeacherAudio    = "0";
    /**
     * Last parsed group message, whether opened or closed. Membership lookups in getUserGroupId,
     * meIsPlayStudentVideo and the unplay loops go through it; delGroupingPubMsg sets it to null.
     */
    public static SendGroupMsgDataBean mSendGroupMsgDataBean = null;
    /**
     * Group id from the latest discussionOrView open message. Unlike teacherInGroupId it is set
     * for both "view" and discussion types; it is cleared at the start of remoteGroupingPubMsg and
     * when a discussion or view ends.
     */
    private static String teacherId = "";
    /**
     * Holds "view", "discussioning" or "", following the type of the last discussionOrView open
     * message.
     */
    private static String teacherViewOrDiscussioning = "";
    //为了在小视频左上区域占位
    public static boolean isDiscussioningUseZhanWei = false;
    /**
     * Own publish state, captured when grouping opens. The closing branch pushes it back for
     * students whose current state is none of 1, 2 or 3.
     */
    public static int cacheGroupBeforePublishState = 0;

    /**
     * Returns null when the group count is below 2 or fewer than 2 students are eligible.
     * Otherwise it splits the eligible students at random and gives each group a new UUID.
     * Ineligible students go into an extra "unGrouped" group at index 0. recvData must parse as an
     * int, or Integer.parseInt throws.
     */
    private static String getGroupJson(String recvData) {
        groupNums = Integer.parseInt(recvData);


        // Example: recvData "3" with only one eligible student returns null, and getGroupList then
        // yields an empty list.
        if (groupNums < 2 || GroupingNumsUtil.canGroupingStudentNum() < 2) {
            //分组数或参与分组的学生数量小于2个，不允许分组
            return null;
        }
        List<List<RoomUser>> list = getGroupsList();

        StratGroupingBean stratGroupingBean = new StratGroupingBean();
        List<StratGroupingBean.GroupsBean> groups = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            List<RoomUser> list2 = list.get(i);
            StratGroupingBean.GroupsBean groupsBean = new StratGroupingBean.GroupsBean();
            List<StratGroupingBean.GroupsBean.StudentsBean> students = new ArrayList<>();
            for (int j = 0; j < list2.size(); j++) {
                RoomUser stu = list2.get(j);
                StratGroupingBean.GroupsBean.StudentsBean studentsBean = new StratGroupingBean.GroupsBean.StudentsBean();
                studentsBean.setNickName(stu.getNickName());
                studentsBean.setPeerId(stu.getPeerId());
                students.add(studentsBean);
            }
            groupsBean.setStudents(students);
            // A random UUID per group keeps ids distinct within one split and across repeated
            // splits.
            groupsBean.setGroupId(UUID.randomUUID().toString());
            groups.add(groupsBean);

        }
        //最后可能还会出现一些不参加分组的同学
        List<RoomUser> lists = GroupingNumsUtil.notCanGroupingStudentList();

        // The leftover group is added only when at least one student cannot be grouped, so
        // messages built here may have no "unGrouped" entry at all.
        if (lists != null && lists.size() != 0) {
            StratGroupingBean.GroupsBean groupsBean = new StratGroupingBean.GroupsBean();
            List<StratGroupingBean.GroupsBean.StudentsBean> student = new ArrayList<>();
            for (int i = 0; i < lists.size(); i++) {
                RoomUser user = lists.get(i);
                StratGroupingBean.GroupsBean.StudentsBean studentsBean = new StratGroupingBean.GroupsBean.StudentsBean();
                studentsBean.setNickName(user.getNickName());
                studentsBean.setPeerId(user.getPeerId());
                student.add(studentsBean);
            }
            groupsBean.setStudents(student);
            groupsBean.setGroupId("unGrouped");
            // Putting "unGrouped" first matches the order getManualGroupJson produces and that
            // getGroupNum restores.
            groups.add(0, groupsBean);
        }

        stratGroupingBean.setGroups(groups);
        return new Gson().toJson(stratGroupingBean);
    }

    /**
     * Round-trips the JSON from getGroupJson into one RandomGroupingDetailsBean per group, with
     * every button hidden. It returns an empty list, never null, when grouping is refused.
     */
    public static List<RandomGroupingDetailsBean> getGroupList(String recvData) {
        String groupJson = getGroupJson(recvData);
        List<RandomGroupingDetailsBean> list = new ArrayList<>();
        if (groupJson == null) {
            return list;
        }
        StratGroupingBean stratGroupingBean = new Gson().fromJson(groupJson, StratGroupingBean.class);

        for (int i = 0; i < (stratGroupingBean.getGroups()).size(); i++) {
            RandomGroupingDetailsBean detailsBean = new RandomGroupingDetailsBean();
            List<RandomGroupingDetailsBean.StudentData> studentData = new ArrayList<>();
            for (int j = 0; j < stratGroupingBean.getGroups().get(i).getStudents().size(); j++) {
                RandomGroupingDetailsBean.StudentData student = new RandomGroupingDetailsBean.StudentData();
                student.setUserId(stratGroupingBean.getGroups().get(i).getStudents().get(j).getPeerId());
                student.setNickName(stratGroupingBean.getGroups().get(i).getStudents().get(j).getNickName());
                studentData.add(student);
            }
            detailsBean.setGroupId(stratGroupingBean.getGroups().get(i).getGroupId());

            detailsBean.setShowButton(false);
            detailsBean.setStudentData(studentData);
            list.add(detailsBean);
        }


        return list;
    }

    /**
     * Copies and shuffles the eligible students. Each of groupNums groups then takes floor(count /
     * groupNums) students picked at random, and leftover students go one each to the first groups.
     * Example: 7 students and 3 groups give nums = 2, so groups of 2, 2 and 2, then the one
     * leftover joins group 0, giving sizes 3, 2 and 2.
     */
    private static List<List<RoomUser>> getGroupsList() {
        List<RoomUser> list1 = new ArrayList<>();
        List<List<RoomUser>> list2 = new ArrayList<>();

        // canGroupingStudentLists is called once per index, so its size must match
        // canGroupingStudentNum for every get(i) to stay in range.
        for (int i = 0; i < GroupingNumsUtil.canGroupingStudentNum(); i++) {
            list1.add(GroupingNumsUtil.canGroupingStudentLists().get(i));
        }
        Collections.shuffle(list1);
        // Integer division cannot divide by zero here, because getGroupJson has already rejected
        // counts below 2. The remainder left in list1 is always smaller than groupNums, so
        // list2.get(i) in the last loop stays in range.
        int nums = GroupingNumsUtil.canGroupingStudentNum() / groupNums;

        for (int i = 0; i < groupNums; i++) {

            List<RoomUser> list = new ArrayList<>();
            for (int j = 0; j < nums; j++) {
                // Each chosen student is removed at once, so no student lands in two groups, and
                // the remaining size is always at least 1 when getRandom is called.
                int samll = getRandom(list1.size());
                list.add(list1.get(samll));
                list1.remove(samll);
            }
            list2.add(list);
        }
        for (int i = 0; i < list1.size(); i++) {
            list2.get(i).add(list1.get(i));
        }

        return list2;
    }


    /**
     * Returns a value in [0, size-1]. Random.nextInt throws for a size of 0, which the caller
     * never passes.
     */
    private static int getRandom(int size) {
        Random r1 = new Random();
        return r1.nextInt(size);//[0,size-1]范围内的随机数
    }

    /**
     * Turns the manual choices into JSON. Unchecked pool students (rightList) become a leading
     * "unGrouped" group, and each left card becomes a group with a new UUID. Groups left without
     * students are then dropped, which removes the "Add Group" placeholder card whose list is
     * null.
     */
    private static String getManualGroupJson(List<ManualGroupingStudentDetailsBean> leftList, List<ManualGroupingStudentBean> rightList) {
        StratGroupingBean stratGroupingBean = new StratGroupingBean();
        List<StratGroupingBean.GroupsBean> groups = new ArrayList<>();
        if (rightList != null && rightList.size() > 0) {
            StratGroupingBean.GroupsBean bean = new StratGroupingBean.GroupsBean();
            bean.setGroupId("unGrouped");
            List<StratGroupingBean.GroupsBean.StudentsBean> students = new ArrayList<>();
            for (int i = 0; i < rightList.size(); i++) {
                StratGroupingBean.GroupsBean.StudentsBean student = new StratGroupingBean.GroupsBean.StudentsBean();
                student.setPeerId(rightList.get(i).getPeerId());
                student.setNickName(rightList.get(i).getNickName());
                students.add(student);
            }
            bean.setStudents(students);
            groups.add(bean);
        }
        if (leftList != null && leftList.size() > 0) {
            for (int m = 0; m < leftList.size(); m++) {
                StratGroupingBean.GroupsBean bean = new StratGroupingBean.GroupsBean();
                List<StratGroupingBean.GroupsBean.StudentsBean> students = new ArrayList<>();
                // A null card, or a card with a null or empty list, leaves that group's students
                // null, so the sweep below removes it.
                if (leftList.get(m) != null && leftList.get(m).getList() != null && leftList.get(m).getList().size() > 0) {
                    for (int n = 0; n < leftList.get(m).getList().size(); n++) {
                        ManualGroupingStudentDetailsBean.StudentAttr studentAttr = leftList.get(m).getList().get(n);
                        StratGroupingBean.GroupsBean.StudentsBean student = new StratGroupingBean.GroupsBean.StudentsBean();
                        student.setPeerId(studentAttr.getPeerIdDetails());
                        student.setNickName(studentAttr.getNickNameDetails());
                        students.add(student);
                    }
                    bean.setStudents(students);
                }
                bean.setGroupId(UUID.randomUUID().toString());
                groups.add(bean);
            }

            // Empty groups are collected first and removed in one removeAll, so the groups list is
            // not changed while it is being indexed.
            List<StratGroupingBean.GroupsBean> noUseList = new ArrayList<>();

            for (int j = 0; j < groups.size(); j++) {
                if (groups.get(j).getStudents() == null || groups.get(j).getStudents().size() < 1) {
                    noUseList.add(groups.get(j));
                }
            }

            groups.removeAll(noUseList);
        }

        stratGroupingBean.setGroups(groups);

        return new Gson().toJson(stratGroupingBean);
    }

    /**
     * Drops checked students from rightList; the caller's list itself is modified. It then builds
     * the manual JSON and reads it back into display beans with buttons hidden. rightList must not
     * be null.
     */
    public static List<RandomGroupingDetailsBean> getManualGroupList(List<ManualGroupingStudentDetailsBean> leftList, List<ManualGroupingStudentBean> rightList) {
        List<ManualGroupingStudentBean> noUseRightList = new ArrayList<>();

        for (int i = 0; i < rightList.size(); i++) {
            if (rightList.get(i).isChecked()) {
                noUseRightList.add(rightList.get(i));
            }
        }

        if (noUseRightList.size() > 0) {
            rightList.removeAll(noUseRightList);
        }

        String groupJson = getManualGroupJson(leftList, rightList);

        StratGroupingBean stratGroupingBean = new Gson().fromJson(groupJson, StratGroupingBean.class);
        List<RandomGroupingDetailsBean> list = new ArrayList<>();

        for (int i = 0; i < stratGroupingBean.getGroups().size(); i++) {
            RandomGroupingDetailsBean bean = new RandomGroupingDetailsBean();
            List<RandomGroupingDetailsBean.StudentData> student = new ArrayList<>();
            // getStudents() is non-null for every group here: empty left cards were removed, and
            // "unGrouped" is added only when rightList still has students.
            for (int m = 0; m < stratGroupingBean.getGroups().get(i).getStudents().size(); m++) {
                RandomGroupingDetailsBean.StudentData data = new RandomGroupingDetailsBean.StudentData();
                data.setNickName(stratGroupingBean.getGroups().get(i).getStudents().get(m).getNickName());
                data.setUserId(stratGroupingBean.getGroups().get(i).getStudents().get(m).getPeerId());
                student.add(data);
            }
            bean.setGroupId(stratGroupingBean.getGroups().get(i).getGroupId());
            bean.setShowButton(false);
            bean.setStudentData(student);
            list.add(bean);
        }

        return list;
    }

    /**
     * Flattens the groups into one entry per student, each holding a one-element group list with
     * its group id, marked "opened". Entries of one group stay next to each other, which
     * toRandomGroupingDetailsBean needs in order to regroup them. The text becomes groupMode,
     * which remoteGroupingPubMsg reads as "0" for the manual popup and "1" for the random popup.
     */
    public static String getManualSendGroupMsgData(List<RandomGroupingDetailsBean> leftList, String text) {
        SendGroupMsgDataBean sendGroupMsgDataBean = new SendGroupMsgDataBean();

        List<SendGroupMsgDataBean.GroupsBean> groups = new ArrayList<>();

        for (int i = 0; i < leftList.size(); i++) {
            String groupId = leftList.get(i).getGroupId();

            for (int j = 0; j < leftList.get(i).getStudentData().size(); j++) {
                SendGroupMsgDataBean.GroupsBean bean = new SendGroupMsgDataBean.GroupsBean();
                String nickName = leftList.get(i).getStudentData().get(j).getNickName();
                String userId = leftList.get(i).getStudentData().get(j).getUserId();
                bean.setNickName(nickName);
                bean.setUserId(userId);
                ArrayList<String> list = new ArrayList<>();
                list.add(groupId);
                bean.setGroup(list);
                groups.add(bean);
            }
        }

        sendGroupMsgDataBean.setGroups(groups);
        sendGroupMsgDataBean.setState("opened");
        sendGroupMsgDataBean.setGroupMode(text);
        return new Gson().toJson(sendGroupMsgDataBean);

    }

    /**
     * Sends back the same membership with state "closed", so receivers run the closing branch
     * against the groups they already know.
     */
    public static String changeSendData(String recvData) {
        Gson gson = new Gson();
        SendGroupMsgDataBean sendGroupMsgDataBean = gson.fromJson(recvData, SendGroupMsgDataBean.class);
        sendGroupMsgDataBean.setState("closed");
        return gson.toJson(sendGroupMsgDataBean);
    }

    /**
     * Applies a group message. It clears the discussion/view ids, stores the parsed message, then
     * branches on the state and the local role. Teachers without the popup stop other members'
     * audio; teachers with the popup rebuild it and place late joiners; students join their group;
     * playback stops audio. The closing branch undoes these steps. A state other than "opened" or
     * "closed" only stores the message.
     */
    public static void remoteGroupingPubMsg(String recvData, final OneToManyActivity activity, View parentView, boolean im_is_show_pop, TKRoomManagerObserver.GroupExitListener groupExitListener, boolean isFirst) {
        teacherId = "";
        teacherViewOrDiscussioning = "";
        final String userId = TKUserUtil.mySelf().getPeerId();
        SendGroupMsgDataBean sendGroupMsgDataBean = new Gson().fromJson(recvData, SendGroupMsgDataBean.class);

        mSendGroupMsgDataBean = sendGroupMsgDataBean;
        if (sendGroupMsgDataBean.getState().equals("opened")) {
            // Captured before anything in this branch changes the publish state, so the closing
            // branch can restore the original value.
            cacheGroupBeforePublishState = TKUserUtil.mySelf().getPublishState();
            onlyLinsterTeacherAudio = "1";
            if (RoomControler.isFullScreenVideo()) {
                activity.pagesViewTemp.iv_full.setEnabled(false);
            }
            // These title-bar views are static fields and must already exist when a group message
            // arrives.
            ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.VISIBLE);
            ClassRoomTitleBarView.tv_group_discussing.setText(activity.getString(R.string.group_discussing_1));

            if (TKUserUtil.mySelf_isPlayback()) {
                if (TKBaseRootHolder.play_back_tv_group_discussing != null) {
                    TKBaseRootHolder.play_back_tv_group_discussing.setText(activity.getString(R.string.group_discussing_1));
                }
                if (TKBaseRootHolder.play_back_ll_group_discussing != null) {
                    TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.VISIBLE);
                }
            }
            Log.e("GroupingLog", "open");
            isDiscussioning = true;
            isDiscussioningUseZhanWei = true;
            teacherInGroupId = "";

            // Real groups get their button shown (isChecked true); the "unGrouped" entry never
            // does.
            list1 = toRandomGroupingDetailsBean(sendGroupMsgDataBean, true);

            //老师
            if (TKUserUtil.mySelf_isTeacher() && !im_is_show_pop) {
                // teacherInGroupId was just reset to "", so every member whose group id is
                // non-empty has audio stopped through doUnPlayAudio.
                TKLog.i("onSetProperty", "老师需要移除不是和自己一组内学生的视频框");
                if (mSendGroupMsgDataBean == null || mSendGroupMsgDataBean.getGroups() == null) {
                    return;
                }
                for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                    if (!mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherInGroupId)) {
                        activity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                    }
                }
            } else if (TKUserUtil.mySelf_isTeacher() && im_is_show_pop) {
                // groupMode "0" rebuilds the manual popup from the message and stores its data in
                // ManualGroupDataHoldingUtil. The isShowing check keeps a popup that is already
                // open from being set up again.
                if ("0".equals(sendGroupMsgDataBean.getGroupMode()) && !ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    List<ManualGroupingStudentDetailsBean> manualLeftList = getManualLeftList(sendGroupMsgDataBean, true);
                    List<ManualGroupingStudentBean> manualRightList = getManualRightList(sendGroupMsgDataBean, true);
                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualLeftList;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = manualRightList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = list1;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = recvData;
                    ManualGroupingDetailsPopupWindow.getInstance().setPopVisibility(activity, parentView, true, true, 0, false,0);
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
                } else if ("1".equals(sendGroupMsgDataBean.getGroupMode()) && !RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    // The raw message is passed to the random popup only on the first call
                    // (isFirst); otherwise it gets an empty string.
                    RandomGroupingDetailsPopupWindow.getInstance().setPopVisibility(activity, parentView, true, list1.size() + "", list1, true, isFirst ? recvData : "");
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);


                    // A separate list from list1, so the late-joiner placements below grow only
                    // this local copy.
                    List<RandomGroupingDetailsBean> groupList = toRandomGroupingDetailsBean(sendGroupMsgDataBean, true);
                    for (int j = 0; j < RoomSession.memberList.size(); j++) {
                        RoomUser stu = RoomSession.memberList.get(j);
                        //如果成员没有group属性，那么就把它加到人数最少的组里面，并且发数据
                        if (!stu.getProperties().containsKey("group")) {
                            // Each member without a "group" property joins the smallest real
                            // group, and groupList is updated so the next late joiner sees the new
                            // sizes. Example: sizes 3, 2, 2 send the first joiner to the second
                            // group (ties keep the earlier one), giving 3, 3, 2; the next joiner
                            // goes to the third group.
                            String[] joinGroupIds = joinGroup(groupList);
                            for (RandomGroupingDetailsBean g : groupList) {
                                if (g.getGroupId().equals(joinGroupIds[0])) {
                                    RandomGroupingDetailsBean.StudentData data = new RandomGroupingDetailsBean.StudentData();
                                    data.setUserId(stu.getPeerId());
                                    data.setNickName(stu.getNickName());
                                    g.getStudentData().add(data);
                                    break;
                                }
                            }
                            // The group id is broadcast as the user's "group" property, then
                            // pushNewState is given a "__group:" target built from that same id.
                            TKRoomManager.getInstance().changeUserProperty(stu.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "group", joinGroupIds[0]);
                            DoubleShotUtils.getInstance().pushNewState(stu, "__group:" + joinGroupIds[0], TKUserUtil.mySelf().isDisableVideo() ? 1 : 3);
                        }
                    }

                }
            } else {
                //学生
                if (TKUserUtil.mySelf_isStudent()) {
                    // typse becomes 1 when the own publish state had to be reset to 0. The group
                    // join then runs 500 ms later instead of at once.
                    int typse = 0;
                    for (int i = 0; i < sendGroupMsgDataBean.getGroups().size(); i++) {
                        if (TKUserUtil.mySelf().getPeerId().equals(sendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                            if (cacheGroupBeforePublishState != 0) {
                                TKRoomManager.getInstance().changeUserProperty(userId, RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", Integer.valueOf(0));
                                typse = 1;
                            }
                            final SendGroupMsgDataBean.GroupsBean group = sendGroupMsgDataBean.getGroups().get(i);
                            final int finaTypse = typse;
                            // View.postDelayed runs doStudentJoinGroup on the UI thread; group and
                            // finaTypse are final copies captured for the Runnable.
                            parentView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    doStudentJoinGroup(activity, sendGroupMsgDataBean, group);
                                }
                            },finaTypse == 1 ? 500 : 0);

                            }
                        }
                    // Strips drawing, upload, sharing, page-turning and overall permissions from
                    // the local student. The change is sent with the student's own peer id as
                    // target.
                    HashMap<String, Object> properties = new HashMap<>();
                    properties.put("totalauthority", false);//是否有权限
                    properties.put("candraw", false);//是否可以画笔
                    properties.put("canupload", false);//是否可以转档
                    properties.put("canshare", false);//是否有桌面共享权限
                    properties.put("canTurnPage", false);//是否有翻页权限
                    TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), TKUserUtil.mySelf().getPeerId(), properties);
                } else if (TKUserUtil.mySelf_isPlayback()) {

                    // Playback stops audio the same way as a teacher without the popup: every
                    // member whose group id differs from the just-reset teacherInGroupId.
                    if (mSendGroupMsgDataBean == null || mSendGroupMsgDataBean.getGroups() == null) {
                        return;
                    }
                    for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                        if (!mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherInGroupId)) {
                            activity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                        }
                    }
                }
            }
        } else if (sendGroupMsgDataBean.getState().equals("closed")) {
            // Clears the held manual grouping data, re-enables the full-screen button and hides
            // the discussing banners before list1 is rebuilt.
            ManualGroupDataHoldingUtil.clearManualGroup();
            onlyLinsterTeacherAudio = "2";
            if (RoomControler.isFullScreenVideo()) {
                activity.pagesViewTemp.iv_full.setEnabled(true);
            }
            isDiscussioning = false;
            isDiscussioningUseZhanWei = false;
            ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
            if (TKUserUtil.mySelf_isPlayback()) {
                if (TKBaseRootHolder.play_back_ll_group_discussing != null) {
                    TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.GONE);
                }
            }
            Log.e("GroupingLog", "close");
            teacherInGroupId = "";
            // Rebuilt with every button hidden (isChecked false), so popups opened in this branch
            // show the finished groups.
            list1 = toRandomGroupingDetailsBean(sendGroupMsgDataBean, false);

            //老师
            if (TKUserUtil.mySelf_isTeacher() && im_is_show_pop) {

                if ("0".equals(sendGroupMsgDataBean.getGroupMode()) && !ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    List<ManualGroupingStudentDetailsBean> manualLeftList = getManualLeftList(sendGroupMsgDataBean, false);
                    List<ManualGroupingStudentBean> manualRightList = getManualRightList(sendGroupMsgDataBean, false);
                    ManualGroupDataHoldingUtil.manualGroupingLeftDataList = manualLeftList;
                    ManualGroupDataHoldingUtil.manualGroupingRightDataList = manualRightList;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningData = list1;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningSendServiceData = recvData;
                    ManualGroupingDetailsPopupWindow.getInstance().setPopVisibility(activity, parentView, true, false, 0, false,0);
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
                } else if ("1".equals(sendGroupMsgDataBean.getGroupMode()) && !RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    list1 = null;
                    list1 = toRandomGroupingDetailsBean(sendGroupMsgDataBean, false);

                    RandomGroupingDetailsPopupWindow.getInstance().setPopVisibility(activity, parentView, true, list1.size() + "", list1, false, "");
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
                }
            } else {
                //学生
                if (TKUserUtil.mySelf_isStudent()) {

                    // Restores the role-0 user's audio and video first. teacherPlayState applies
                    // this after a one-second timer.
                    teacherPlayState(activity, true);
                    for (int i = 0; i < sendGroupMsgDataBean.getGroups().size(); i++) {
                        // Only a student whose entry names a real group leaves. "default" and
                        // "unGrouped" entries carry no group to exit.
                        if (userId.equals(sendGroupMsgDataBean.getGroups().get(i).getUserId()) && sendGroupMsgDataBean.getGroups().get(i).getGroup() != null && sendGroupMsgDataBean.getGroups().get(i).getGroup().size() > 0 && !sendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals("default") && !sendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals("unGrouped")) {
                            // An empty array clears the "group" property; the publish state is
                            // also set to 0 on the way out.
                            String[] ss = new String[]{};
                            TKRoomManager.getInstance().exitGroup(groupExitListener);
                            TKRoomManager.getInstance().changeUserProperty(userId, RoomPubMsgToIdUtil.getInstance().getToAll(), "group", ss);
                            TKRoomManager.getInstance().changeUserProperty(userId, RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", Integer.valueOf(0));
                        }
                    }

                    // Example: cached state 3 and current state 0 pushes 3 back; a current state
                    // of 2 is left untouched.
                    int publishState = TKUserUtil.mySelf().getPublishState();
                    if (publishState != 1
                            && publishState != 2
                            && publishState != 3) {
                        DoubleShotUtils.getInstance().pushNewState(TKUserUtil.mySelf(), RoomPubMsgToIdUtil.getInstance().getToAll(), cacheGroupBeforePublishState);
                    }
                }
            }
        }
    }

    /**
     * Does nothing for "default" or "unGrouped". Otherwise it stops the role-0 user's audio and
     * video, sets the own "group" property and pushes a "__group:" state. It plays group mates'
     * audio only when audio isolation is on both in the activity and in RoomControler. It then
     * calls doUnPlayAudio for every member whose role is not 0 and whose publish state is not 0.
     */
    private static void doStudentJoinGroup(OneToManyActivity activity, SendGroupMsgDataBean sendGroupMsgDataBean, SendGroupMsgDataBean.GroupsBean group) {
        if (!group.getGroup().get(0).equals("default") && !group.getGroup().get(0).equals("unGrouped")) {
            teacherPlayState(activity, false);
            String[] ss = new String[]{group.getGroup().get(0)};
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "group", ss);
            DoubleShotUtils.getInstance().pushNewState(TKRoomManager.getInstance().getUser(TKUserUtil.mySelf().getPeerId()), "__group:" + group.getGroup().get(0), TKUserUtil.mySelf().isDisableVideo() ? 1 : 3);
            for (int j = 0; j < sendGroupMsgDataBean.getGroups().size(); j++) {
                if (group.getGroup().get(0).equals(sendGroupMsgDataBean.getGroups().get(j).getGroup().get(0))) {
                    if (activity.isAudioIsolation && RoomControler.isAudioIsolation()) {
                        TKRoomManager.getInstance().playAudio(sendGroupMsgDataBean.getGroups().get(j).getUserId());
                    }
                }
            }
            //停止播放非老师且正在发布的成员的音频
            RoomSession.getInstance().getMemberList();
            for (int j = 0; j < RoomSession.memberList.size(); j++) {
                RoomUser user = RoomSession.memberList.get(j);
                if (user.getRole() != 0 && user.getPublishState() != 0) {
                    activity.doUnPlayAudio(user.getPeerId(), true);
                }
            }
        }
    }

    /**
     * list1 must be non-null here, so a group message must have been applied first. For playback,
     * TKBaseRootHolder.play_back_ll_group_discussing must also exist, because it is used without a
     * null check.
     */
    public static void delGroupingPubMsg() {
        list1.clear();
        mSendGroupMsgDataBean = null;
        ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
        if (TKUserUtil.mySelf_isPlayback()) {
            TKBaseRootHolder.play_back_ll_group_discussing.setVisibility(View.GONE);
        }
    }

    /**
     * Returns at once for a null message or when im_is_show_pop is false. Otherwise it replaces
     * addIntoGroupBean with an empty bean, parses the message and copies its data entries into a
     * fresh list set back on the parsed bean.
     */
    public static void remoteAddIntoGroupPubMsg(String recvData, boolean im_is_show_pop) {
        if (null == recvData) {
            return;
        }
        if (!im_is_show_pop) {
            return;
        }

        if (null != addIntoGroupBean) {
            addIntoGroupBean = null;
        }

        addIntoGroupBean = new AddIntoGroupBean();

        Gson gs = new Gson();
        AddIntoGroupBean bean = gs.fromJson(recvData, AddIntoGroupBean.class);

        ArrayList<AddIntoGroupBean.DataBean> list = new ArrayList<>();

        if (bean.getData() != null) {
            for (int i = 0; i < bean.getData().size(); i++) {
                AddIntoGroupBean.DataBean dataBean = new AddIntoGroupBean.DataBean();
                dataBean.setUserId(bean.getData().get(i).getUserId());
                dataBean.setNickName(bean.getData().get(i).getNickName());
                dataBean.setGroups(bean.getData().get(i).getGroups());
                list.add(dataBean);
            }
            bean.setData(list);
        }
    }

    public static void remoteAddIntoGroupDelMsg() {
        if (null != addIntoGroupBean) {
            addIntoGroupBean = null;
        }

    }

    /**
     * 将分组消息数据解析为按组归并的分组详情集合,用于显示到分组操作界面
     *
     * @param sendGroupMsgDataBean 分组消息数据
     * @param isChecked 非未分组的组是否显示按钮
     * @return 分组详情集合
     */
    private static List<RandomGroupingDetailsBean> toRandomGroupingDetailsBean(SendGroupMsgDataBean sendGroupMsgDataBean, boolean isChecked) {
        // A null message yields null rather than an empty list, and list1 takes that value when
        // assigned from it.
        if (null == sendGroupMsgDataBean) {
            return null;
        }

        List<RandomGroupingDetailsBean> list = new ArrayList<>();

        List<RandomGroupingDetailsBean.StudentData> studentData = null;
        String groupId = "";
        // Only consecutive entries with the same group id are merged. Example: entries A:g1, B:g1,
        // C:g2, D:g1 give g1{A,B}, g2{C} and a second g1{D}. The message builders here keep each
        // group's entries together, so this does not arise for them.
        for (int i = 0; i < sendGroupMsgDataBean.getGroups().size(); i++) {
            // studentData is already set when this branch is taken: groupId starts as "", so the
            // first entry with a non-empty id takes the else branch and creates the list.
            if (groupId.equals(sendGroupMsgDataBean.getGroups().get(i).getGroup().get(0))) {
                RandomGroupingDetailsBean.StudentData student = new RandomGroupingDetailsBean.StudentData();
                student.setUserId(sendGroupMsgDataBean.getGroups().get(i).getUserId());
                student.setNickName(sendGroupMsgDataBean.getGroups().get(i).getNickName());
                studentData.add(student);

            } else {
                groupId = sendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                RandomGroupingDetailsBean bean = new RandomGroupingDetailsBean();

                studentData = new ArrayList<>();
                bean.setGroupId(groupId);
                bean.setStudentData(studentData);
                if ("unGrouped".equals(groupId)) {
                    bean.setShowButton(false);
                } else {
                    bean.setShowButton(isChecked);
                }
                list.add(bean);

                RandomGroupingDetailsBean.StudentData student = new RandomGroupingDetailsBean.StudentData();
                student.setUserId(sendGroupMsgDataBean.getGroups().get(i).getUserId());
                student.setNickName(sendGroupMsgDataBean.getGroups().get(i).getNickName());
                studentData.add(student);
            }
        }

        return list;
    }

    /**
     * Builds one card per real group, with the first card checked. For a closed message (isChecked
     * false) it appends an "Add Group" placeholder with a null list, which getManualGroupJson
     * later drops.
     */
    private static List<ManualGroupingStudentDetailsBean> getManualLeftList(SendGroupMsgDataBean sendGroupMsgDataBean, boolean isChecked) {
        List<RandomGroupingDetailsBean> list = null;
        if (null != sendGroupMsgDataBean) {
            list = toRandomGroupingDetailsBean(sendGroupMsgDataBean, isChecked);
        }

        if (null == list) {
            return null;
        }

        List<ManualGroupingStudentDetailsBean> leftList = new ArrayList<>();

        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getGroupId().equals("unGrouped")) {
                ManualGroupingStudentDetailsBean bean = new ManualGroupingStudentDetailsBean();
                List<ManualGroupingStudentDetailsBean.StudentAttr> msgList = new ArrayList<>();
                for (int j = 0; j < list.get(i).getStudentData().size(); j++) {
                    String nickName = list.get(i).getStudentData().get(j).getNickName();
                    String peerId = list.get(i).getStudentData().get(j).getUserId();
                    ManualGroupingStudentDetailsBean.StudentAttr item = new ManualGroupingStudentDetailsBean.StudentAttr();
                    item.setPeerIdDetails(peerId);
                    item.setNickNameDetails(nickName);
                    msgList.add(item);
                }
                bean.setList(msgList);
                bean.setShowPop(false);
                if (leftList.isEmpty()) {
                    bean.setCheckGroup(true);
                } else {
                    bean.setCheckGroup(false);
                }
                bean.setAddButton(false);
                leftList.add(bean);
            }
        }

        //Add Group
        if (!isChecked) {
            ManualGroupingStudentDetailsBean bean = new ManualGroupingStudentDetailsBean();
            bean.setAddButton(true);
            bean.setCheckGroup(false);
            bean.setShowPop(false);
            bean.setList(null);
            leftList.add(bean);
        }

        return leftList;
    }

    /**
     * Collects the "unGrouped" students. Those GroupingNumsUtil.studntCanGroup accepts come first,
     * then the rest, each part keeping message order. It returns an empty list when there is no
     * "unGrouped" entry.
     */
    private static List<ManualGroupingStudentBean> getManualRightList(SendGroupMsgDataBean sendGroupMsgDataBean, boolean isChecked) {
        List<RandomGroupingDetailsBean> list = null;
        if (null != sendGroupMsgDataBean) {
            list = toRandomGroupingDetailsBean(sendGroupMsgDataBean, isChecked);
        }

        if (null == list) {
            return null;
        }

        List<ManualGroupingStudentBean> unGrouped = new ArrayList<>();

        List<ManualGroupingStudentBean> tagList = new ArrayList<>();
        List<ManualGroupingStudentBean> unTagList = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getGroupId().equals("unGrouped")) {
                for (int j = 0; j < list.get(i).getStudentData().size(); j++) {
                    String nickName = list.get(i).getStudentData().get(j).getNickName();
                    String userId = list.get(i).getStudentData().get(j).getUserId();
                    ManualGroupingStudentBean bean = new ManualGroupingStudentBean();
                    bean.setChecked(false);
                    bean.setPeerId(userId);
                    bean.setNickName(nickName);
                    boolean tag = GroupingNumsUtil.studntCanGroup(userId);
                    if (tag) {
                        bean.setTag(true);
                        tagList.add(bean);
                    } else {
                        bean.setTag(false);
                        unTagList.add(bean);
                    }
                }
            }
        }
        unGrouped.addAll(0, tagList);
        unGrouped.addAll(unTagList);

        return unGrouped;
    }

    /**
     * Picks the real group with the fewest students, the first one winning ties. The slot stays
     * null for a null list, a list with only "unGrouped", or groups that all hold 500 or more
     * students.
     */
    private static String[] joinGroup(List<RandomGroupingDetailsBean> groupList) {
        String[] groupId = new String[1];
        if (groupList != null) {
            int num = 500;
            for (int i = 0; i < groupList.size(); i++) {
                if (!groupList.get(i).getGroupId().equals("unGrouped")) {
                    if (num > groupList.get(i).getStudentData().size()) {
                        num = groupList.get(i).getStudentData().size();
                        groupId[0] = groupList.get(i).getGroupId();
                    }
                }
            }
        }
        return groupId;
    }

    /**
     * 处理老师同步音视频的消息
     */
    public static void synchronizeTeacherAV(String recvData, boolean im_is_show_pop, OneToManyActivity activity) {
        // The teacher branches do the same thing whatever im_is_show_pop is: update the AV button
        // on whichever popup is showing. Students outside a real group (per list1) are skipped.
        // Otherwise they play the role-0 user when synchronized, or when their group equals
        // teacherInGroupId.
        if (!TextUtils.isEmpty(recvData)) {
            Gson gson = new Gson();
            SynchronizeTeacherAVBean bean = gson.fromJson(recvData, SynchronizeTeacherAVBean.class);
            teacherSynchronize = bean.isSynchronize();
            if (TKUserUtil.mySelf_isTeacher() && !im_is_show_pop) {
                if (RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(teacherSynchronize);
                } else if (ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(teacherSynchronize);
                }
            } else if (TKUserUtil.mySelf_isTeacher() && im_is_show_pop) {
                if (RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(teacherSynchronize);
                } else if (ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                    ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(teacherSynchronize);
                }
            } else if (TKUserUtil.mySelf_isStudent()) {
                if (haveGroupAttr(TKUserUtil.mySelf()) == null) {
                    return;
                }
                if (teacherSynchronize) {
                    teacherPlayState(activity, true);
                } else {
                    if (!haveGroupAttr(TKUserUtil.mySelf())[0].equals(teacherInGroupId)) {
                        teacherPlayState(activity, false);
                    }else {
                        teacherPlayState(activity, true);
                    }
                }
            }else if(TKUserUtil.mySelf_isPatrolAndParent() || TKUserUtil.mySelf_isAuditors()){
                // Patrol, parent and auditor roles always resume the role-0 user's audio and video
                // once a synchronize message arrives.
                teacherPlayState(activity, true);
            }
        } else {
            // An empty message turns synchronization off. Students stop the role-0 user's audio
            // and video only if synchronizeState is false and they are outside teacherInGroupId's
            // group.
            teacherSynchronize = false;
            if (TKUserUtil.mySelf_isStudent()) {
                if (haveGroupAttr(TKUserUtil.mySelf()) == null) {
                    return;
                }
                if (!synchronizeState && !haveGroupAttr(TKUserUtil.mySelf())[0].equals(teacherInGroupId)) {
                    teacherPlayState(activity, false);
                }
            }else if(TKUserUtil.mySelf_isPatrolAndParent()){
                // Only patrol and parent roles are stopped here; auditors are left as they are
                // when synchronization ends.
                teacherPlayState(activity, false);
            }

        }

    }

    /**
     * Acts on every role-0 user. play=true schedules a CountDownTimer whose only work is in
     * onFinish, about one second later: audio, the activity flag and video. play=false stops audio
     * and video at once, but only for users whose publish state is not 0.
     */
    public static void teacherPlayState(final OneToManyActivity activity, boolean play) {
        for (final RoomUser userStu : TKRoomManager.getInstance().getUsers().values()) {
            if (userStu.getRole() == 0) {
                if (play) {
                    // The tick interval (2000) is longer than the total time (1000), so onTick has
                    // no periodic work to do and the timer acts as a one-second delay.
                    new CountDownTimer(1000, 2000) {
                        @Override
                        public void onTick(long millisUntilFinished) {

                        }

                        @Override
                        public void onFinish() {
                            TKRoomManager.getInstance().playAudio(userStu.getPeerId());
                            activity.groupCloseTeacherAV(userStu, false);
                            activity.doPlayVideo(userStu.getPeerId());
                        }
                    }.start();
                } else {
                    if (userStu.getPublishState() != 0) {
                        activity.groupCloseTeacherAV(userStu, true);
                        TKRoomManager.getInstance().unPlayVideo(userStu.getPeerId());
                        TKRoomManager.getInstance().unPlayAudio(userStu.getPeerId());
                    }
                }
            }
        }
    }


    /**
     * On open, parses the group id and type. teacherId is always set; teacherInGroupId is set only
     * for non-"view" types, and the manual holding type is 1 for view and 0 for discussion. Each
     * role then adjusts publishing and playback. An empty recvData skips all of that but still
     * resets synchronizeState and teaGroupNumber below.
     */
    public static void discussionOrView(String recvData, boolean im_is_show_pop, OneToManyActivity activity, boolean open) {
        if (open) {
            String groupId = "";
            String try_che_type = "";
            if (!TextUtils.isEmpty(recvData)) {
                DiscussionOrViewBean bean = new Gson().fromJson(recvData, DiscussionOrViewBean.class);
                groupId = bean.getGroupid();
                teacherId = groupId;
                try_che_type = bean.getType();
                String[] ss = new String[]{groupId};
                ManualGroupDataHoldingUtil.ManualGroupDiscussioningMCheckedServiceData = true;
                if ("view".equals(try_che_type)) {
                    teacherInGroupId = "";
                    teacherViewOrDiscussioning = "view";
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningMTypeData = 1;
                } else {
                    teacherViewOrDiscussioning = "discussioning";
                    teacherInGroupId = groupId;
                    ManualGroupDataHoldingUtil.ManualGroupDiscussioningMTypeData = 0;
                }
                // Teacher without the popup: needs a role-0 user in the room, since
                // getTeacherRoomUser is dereferenced directly. "view" unpublishes that user, and
                // discussion republishes them unless the state is already 3. Audio stops for
                // members outside teacherId's group, video plays for members inside it, and audio
                // stops for publishing members missing from the group data.
                if (TKUserUtil.mySelf_isTeacher() && !im_is_show_pop) {
                    String teacherPeerId = getTeacherRoomUser().getPeerId();
                    TKRoomManager.getInstance().changeUserProperty(teacherPeerId, RoomPubMsgToIdUtil.getInstance().getToAll(), "group", ss);

                    if ("view".equals(try_che_type)) {
                        if (getTeacherRoomUser().getPublishState() != 0) {
                            DoubleShotUtils.getInstance().pushNewState(getTeacherRoomUser(), RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
                        }
                    } else {
                        if (getTeacherRoomUser().getPublishState() != 3) {
                            DoubleShotUtils.getInstance().pushNewState(getTeacherRoomUser(), RoomPubMsgToIdUtil.getInstance().getToAll(), TKUserUtil.mySelf().isDisableVideo() ? 1 : 3);
                        }
                    }

                    if (mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null) {
                        for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                            if (!mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherId)) {
                                activity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                            } else {
                                activity.doPlayVideo(mSendGroupMsgDataBean.getGroups().get(i).getUserId());
                            }
                        }
                    }

                    if (getClassRoomExitGroup() != null) {
                        for (int m = 0; m < getClassRoomExitGroup().size(); m++) {
                            activity.doUnPlayAudio(getClassRoomExitGroup().get(m).getPeerId(), true);
                        }
                    }
                    setShowStudentTitle(activity, true);
                } else if (TKUserUtil.mySelf_isTeacher() && im_is_show_pop) {
                    if (RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                        RandomGroupingDetailsPopupWindow.getInstance().changeDVButton(ss[0], try_che_type, true);
                    } else if (ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                        ManualGroupingDetailsPopupWindow.getInstance().changeDVButton(ss[0], try_che_type, true);
                    }
                    TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "group", ss);

                    if ("view".equals(try_che_type)) {
                        if (TKUserUtil.mySelf().getPublishState() != 0) {
                            DoubleShotUtils.getInstance().pushNewState(TKUserUtil.mySelf(), RoomPubMsgToIdUtil.getInstance().getToAll(), 0);
                        }
                    } else {
                        if (TKUserUtil.mySelf().getPublishState() != 3) {
                            DoubleShotUtils.getInstance().pushNewState(TKUserUtil.mySelf(), RoomPubMsgToIdUtil.getInstance().getToAll(), TKUserUtil.mySelf().isDisableVideo() ? 1 : 3);
                        }
                    }

                    if (mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null) {
                        for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                            if (!mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherInGroupId)) {
                                activity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                            }
                        }
                    }
                } else if (TKUserUtil.mySelf_isStudent()) {

                    // For students, "view" stops the role-0 user only if they are publishing. A
                    // discussion scans list1 for the own group, the last match winning. Playback
                    // resumes when that group is the one in the message; otherwise it stops unless
                    // teacherSynchronize is on.
                    for (final RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
                        if (user.getRole() == 0) {
                            if ("view".equals(try_che_type)) {
                                if (user.getPublishState() != 0) {
                                    teacherPlayState(activity, false);
                                }
                            } else {
                                if (list1 != null) {
                                    final String[] ss1 = new String[1];
                                    for (int i = 0; i < list1.size(); i++) {
                                        for (int j = 0; j < list1.get(i).getStudentData().size(); j++) {
                                            if (TKUserUtil.mySelf().getPeerId().equals(list1.get(i).getStudentData().get(j).getUserId())) {
                                                ss1[0] = list1.get(i).getGroupId();
                                            }
                                        }
                                    }

                                    if (bean != null && !TextUtils.isEmpty(bean.getGroupid()) && !TextUtils.isEmpty(ss1[0]) && ss1[0].equals(bean.getGroupid())) {
                                        teacherPlayState(activity, true);
                                        // continue moves on to the next role-0 user, so the stop
                                        // call below cannot undo the play scheduled for a matching
                                        // group.
                                        continue;
                                    }
                                    if (!teacherSynchronize) {
                                        teacherPlayState(activity, false);
                                    }
                                }
                            }
                        }
                    }
                } else {
                    //录课回放不播放老师音视频
                    if (teacherSynchronize && !TKUserUtil.mySelf_isPlayback()) {
                        // Remaining roles play the role-0 user only when synchronized and not in
                        // playback; otherwise they stop it.
                        teacherPlayState(activity, true);
                    } else {
                        teacherPlayState(activity, false);
                    }
                }
            }
            // Synchronization is switched off by every open message. The popup's group number is
            // cached in teaGroupNumber, which getGroupNum returns for teachers.
            synchronizeState = false;
            if (RandomGroupingDetailsPopupWindow.getInstance().isShowing()) {
                teaGroupNumber = RandomGroupingDetailsPopupWindow.getInstance().getGroupNumber();
                RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
            } else if (ManualGroupingDetailsPopupWindow.getInstance().isShowing()) {
                teaGroupNumber = ManualGroupingDetailsPopupWindow.getInstance().getGroupNumber();
                ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(synchronizeState);
            }
        } else {
            // Closing resets the held manual discussion state to false, -1 and -1 before role
            // handling, so the popups see no active discussion.
            ManualGroupDataHoldingUtil.ManualGroupDiscussioningMCheckedServiceData = false;
            ManualGroupDataHoldingUtil.ManualGroupDiscussioningMPositionSendServiceData = -1;
            ManualGroupDataHoldingUtil.ManualGroupDiscussioningMTypeData = -1;
            if (TKUserUtil.mySelf_isPlayback()) {
                ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
                ClassRoomTitleBarView.tv_group_discussing.setText(activity.getString(R.string.group_discussing_1));
            }
            // The teacher republishes unless the state is already 3 and clears their "group"
            // property. They then stop audio of the members of the group just left; teacherId
            // still holds it here and is cleared only at the end.
            if (TKUserUtil.mySelf_isTeacher()) {
                if (TKUserUtil.mySelf().getPublishState() != 3) {
                    DoubleShotUtils.getInstance().pushNewState(TKUserUtil.mySelf(), RoomPubMsgToIdUtil.getInstance().getToAll(), TKUserUtil.mySelf().isDisableVideo() ? 1 : 3);
                }
                String[] ss = new String[]{};
                TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "group", ss);
                if (mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null) {
                    for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                        if (mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals(teacherId)) {
                            activity.doUnPlayAudio(mSendGroupMsgDataBean.getGroups().get(i).getUserId(), true);
                        }
                    }
                }
            } else if (TKUserUtil.mySelf_isStudent()) {
                // A student in a real group keeps the role-0 user playing only while synchronized;
                // a student outside any group always resumes it.
                if (haveGroupAttr(TKUserUtil.mySelf()) != null) {
                    teacherPlayState(activity, teacherSynchronize ? true : false);
                } else {
                    teacherPlayState(activity, true);
                }
            } else {
                teacherPlayState(activity, true);
            }
            teacherInGroupId = "";
            teacherId = "";
            teacherViewOrDiscussioning = "";
        }
    }


    /**
     * Only students in a real group (per list1) are affected. The role-0 user plays when the
     * student's group equals teacherId, which is set for both view and discussion, and stops
     * otherwise.
     */
    public static void AssignGroupsToStudents(final OneToManyActivity activity, RoomUser user) {
        if (TKUserUtil.mySelf_isStudent()) {
            if (haveGroupAttr(TKUserUtil.mySelf()) == null) {
                return;
            }
            if (haveGroupAttr(TKUserUtil.mySelf())[0].equals(teacherId)) {
                teacherPlayState(activity, true);
                return;
            }
            teacherPlayState(activity, false);
        }

    }

    /**
     * Looks up the user's peer id in list1, ignoring "unGrouped" and "default". It returns a
     * one-element array or null, and a later real match overrides an earlier one.
     */
    private static String[] haveGroupAttr(RoomUser userStu) {
        String[] groupId = new String[1];

        if (null != list1) {
            for (int i = 0; i < list1.size(); i++) {
                for (int j = 0; j < list1.get(i).getStudentData().size(); j++) {
                    if (userStu.getPeerId().equals(list1.get(i).getStudentData().get(j).getUserId())) {
                        if (!"unGrouped".equals(list1.get(i).getGroupId()) && !list1.get(i).getGroupId().equals("default")) {

                            groupId[0] = list1.get(i).getGroupId();
                        }

                    }
                }
            }
        }
        if (TextUtils.isEmpty(groupId[0])) {
            return null;
        }
        return groupId;
    }

    /**
     * Group number read from whichever grouping popup was showing when a discussion opened;
     * getGroupNum returns it for teachers.
     */
    private static int teaGroupNumber;
    /**
     * Starts false and is set false again on each discussion open. synchronizeTeacherAV and the
     * popups' AV buttons read it.
     */
    private static boolean synchronizeState = false;

    /**
     * Moves any "unGrouped" entry to the front of list1, which changes the shared list. It then
     * returns a 1-based group number: the teacherId group for playback, the own group for
     * students, teaGroupNumber for teachers, and -1 otherwise or when no group is found.
     */
    public static int getGroupNum() {
        if (null != list1) {
            boolean tag = false;
            int size = -1;
            String teacherGroupId = "";
            for (int i = 0; i < list1.size(); i++) {
                RandomGroupingDetailsBean bean = list1.get(i);
                if (bean.getGroupId().equals("unGrouped")) {
                    if (i != 0) {
                        // Moving element i to index 0 shifts 0..i-1 up by one. The slot i now
                        // holds an element already visited, so continuing at i+1 skips nothing.
                        list1.remove(i);
                        list1.add(0, bean);
                    }
                    tag = true;
                }
            }
            //有未分组且首项不是未分组时，将列表逆序
            if (tag && !list1.get(0).getGroupId().equals("unGrouped")) {
                Collections.reverse(list1);
            }

            if (TKUserUtil.mySelf_isPlayback()) {
                teacherGroupId = teacherId;
                for (int i = 0; i < list1.size(); i++) {
                    //找出老师所在组是第几个
                    for (int j = 0; j < list1.get(i).getStudentData().size(); j++) {
                        // The inner loop only requires the group to have a student. With
                        // "unGrouped" first, index i is already the 1-based number of real group
                        // i. Example: [unGrouped, g1, g2] with teacherId g2 gives 2; [g1, g2]
                        // gives 1 + 1 = 2 as well.
                        if (teacherGroupId.equals(list1.get(i).getGroupId())) {
                            if (tag) {
                                size = i;
                            } else {
                                size = i + 1;
                            }
                        }
                    }
                }
                return size;
            } else if (TKUserUtil.mySelf_isStudent()) {
                for (int i = 0; i < list1.size(); i++) {
                    //找出自己所在组是第几个
                    for (int j = 0; j < list1.get(i).getStudentData().size(); j++) {

                        if (TKUserUtil.mySelf().getPeerId().equals(list1.get(i).getStudentData().get(j).getUserId())) {
                            if (tag) {
                                size = i;
                            } else {
                                size = i + 1;
                            }
                        }
                    }
                }
                return size;
            } else if (TKUserUtil.mySelf_isTeacher()) {
                return teaGroupNumber;
            }

        }
        return -1;
    }

    /**
     * Teachers calling with true get no title change. Students and playback get the numbered title
     * from getGroupNum, which may be -1. Any false call, or a call when no discussion is running,
     * hides the title, and playback also hides the banner.
     */
    public static void setShowStudentTitle(Activity activity, boolean isStudentTitle) {
        if (isStudentTitle && isDiscussioning) {
            int index = getGroupNum();
            if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isPlayback()) {
                GroupTitleUtil.setTitle(activity, true, index);
                if (TKUserUtil.mySelf_isPlayback()) {
                    GroupTitleUtil.setPlayBackTitle(activity, true, index);
                }
            }
        } else {
            GroupTitleUtil.setTitle(activity, false, 0);
            if (TKUserUtil.mySelf_isPlayback()) {
                ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
                ClassRoomTitleBarView.tv_group_discussing.setText(activity.getString(R.string.group_discussing_1));
            }
        }
    }

    /**
     * 讨论组中在教室内的成员
     */
    public static List<RoomUser> getDiscussioningStus() {
        // mSendGroupMsgDataBean must be non-null. The result follows the message's entry order and
        // includes only message users currently found in RoomSession.memberList.
        List<RoomUser> list = new ArrayList<>();
        for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
            RoomSession.getInstance().getMemberList();
            for (int j = 0; j < RoomSession.memberList.size(); j++) {
                if (RoomSession.memberList.get(j).getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                    list.add(RoomSession.memberList.get(j));
                }
            }
        }
        return list;
    }

    /**
     * 获取正在播放的用户中排除自己讨论组组员的用户列表
     */
    public static List<RoomUser> getExceptMyGroupIdUsers() {
        // Own group comes from the own "group" property, and each playing user's group from
        // getUserGroupId (teacherId for role 0). Example: with no own group, a playing student
        // listed as "unGrouped" differs from "" and is included.
        List<RoomUser> studentList = new ArrayList<>();
        RoomSession.getInstance().getPlatformMemberList();
        String myGroupId = StartGroupingDataUtil.getMyGroupId();
        RoomSession.getInstance();
        for (RoomUser user : RoomSession.playingList) {
            if (!myGroupId.equals(StartGroupingDataUtil.getUserGroupId(user))) {
                studentList.add(user);
            }
        }
        return studentList;
    }

    /**
     * For roles other than 0, returns the first group id of the user's message entry, with the
     * string "null" mapped to "". Unlike getThisUserGroupId it keeps "unGrouped" and "default". It
     * returns "" with no message, with no matching entry, or when that entry's group list is null
     * or empty.
     */
    public static String getUserGroupId(RoomUser user) {
        if (user.getRole() != 0) {
            if (mSendGroupMsgDataBean == null) return "";
            for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                if (user.getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                    if (mSendGroupMsgDataBean.getGroups().get(i).getGroup() != null && mSendGroupMsgDataBean.getGroups().get(i).getGroup().size() > 0) {
                        if (mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0).equals("null")) {
                            return "";
                        } else {
                            return mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                        }
                    }
                }
                // Checked after each entry, so once the last entry fails to match the method
                // returns "" from inside the loop. An empty groups list skips the loop and reaches
                // the final return.
                if (i == mSendGroupMsgDataBean.getGroups().size() - 1) {
                    return "";
                }
            }
        } else {
            return teacherId;
        }
        return "";
    }

    /**
     * 从mSendGroupMsgDataBean中检索该用户所在的组id，老师返回当前讨论的组id
     * 检索不到时返回空字符串
     */
    public static String getThisUserGroupId(RoomUser user) {
        // Differs from getUserGroupId in two ways. "default" and "unGrouped" count as no group and
        // give "" once the loop ends, and the string "null" is returned as it is.
        if (null == user) {
            return "";
        }
        if (user.getRole() != 0) {
            if (mSendGroupMsgDataBean == null) return "";
            for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                if (user.getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                    if (mSendGroupMsgDataBean.getGroups().get(i).getGroup() != null && mSendGroupMsgDataBean.getGroups().get(i).getGroup().size() > 0) {
                        if (!"default".equals(mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0))
                                && !"unGrouped".equals(mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0))) {

                            return mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                        }
                    }
                }
                if (i == mSendGroupMsgDataBean.getGroups().size() - 1) {
                    return "";
                }
            }
        } else {
            return teacherId;
        }
        return "";
    }

    /**
     * 当前教室中不在分组数据内且正在发布音视频的成员
     */
    private static ArrayList<RoomUser> getClassRoomExitGroup() {
        // Starts from a copy of the member list and marks as staying every member listed in the
        // group message or not publishing. What remains are publishing members absent from the
        // message, which discussionOrView then mutes. A member may be marked more than once, which
        // removeAll tolerates.
        if (mSendGroupMsgDataBean == null) return null;
        RoomSession.getInstance().getMemberList();
        ArrayList<RoomUser> copy = GroupingNumsUtil.copyMemberList();

        ArrayList<RoomUser> stay = new ArrayList<>();
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser user = RoomSession.memberList.get(i);
            for (int j = 0; j < mSendGroupMsgDataBean.getGroups().size(); j++) {
                if (user.getPeerId().equals(mSendGroupMsgDataBean.getGroups().get(j).getUserId())) {
                    stay.add(user);
                }else if(user.getPublishState() == 0){
                    stay.add(user);
                }
            }
        }
        copy.removeAll(stay);
        return copy;
    }

    /**
     * 从用户的group属性中获取第一个组Id
     */
    public static String getUserGroupIdByProrerity(RoomUser user){
        // Accepts the property either as a java.util.ArrayList or as an org.json JSONArray. A
        // non-String first ArrayList element, an empty array or a JSONException leaves "", and the
        // literal "null" is also mapped to "".
        String groupId = "";
        if (user.getProperties().containsKey("group")) {
            if (user.getProperties().get("group") instanceof ArrayList) {
                @SuppressWarnings("unchecked")
                ArrayList<String> list = (ArrayList<String>) user.getProperties().get("group");
                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof String) {
                        groupId = list.get(0);
                    }
                }
            }
            if (user.getProperties().get("group") instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) user.getProperties().get("group");
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        groupId = jsonArray.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if ("null".equals(groupId)) {
            groupId = "";
        }
        return groupId;
    }

    /**
     * 获取自己的组id，如果自己没有加入组那么就是空字串，有多个组，就默认取第一个
     */
    public static String getMyGroupId() {
        // Same parsing as getUserGroupIdByProrerity, applied to the local user's own properties.
        String groupId = "";

        if (TKUserUtil.mySelf().getProperties().containsKey("group")) {
            if (TKUserUtil.mySelf().getProperties().get("group") instanceof ArrayList) {
                ArrayList<String> list = (ArrayList<String>) TKUserUtil.mySelf().getProperties().get("group");
                if (list != null && list.size() > 0) {
                    if (list.get(0) instanceof String) {
                        groupId = list.get(0);
                    }
                }
            }
            if (TKUserUtil.mySelf().getProperties().get("group") instanceof JSONArray) {
                JSONArray jsonArray = (JSONArray) TKUserUtil.mySelf().getProperties().get("group");
                if (jsonArray != null && jsonArray.length() > 0) {
                    try {
                        groupId = jsonArray.getString(0);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        if ("null".equals(groupId)) {
            groupId = "";
        }
        return groupId;
    }

    /**
     * 判断自己是否有无小组
     */
    public static boolean myselyInGroup() {
        // Playback never counts as being in a group, whatever its properties say.
        if (TKUserUtil.mySelf_isPlayback()) return false;
        String groupId = getMyGroupId();
        return !TextUtils.isEmpty(groupId);
    }

    /**
     * 这个方法告诉你是否播放别的学生的音视频
     */
    public static boolean meIsPlayStudentVideo(OneToManyActivity activity, RoomUser userStu) {
        // Returns true whenever no discussion is running. Playback compares teacherId with the
        // target's group from the message, which is looked up only for role 2. A user looking at
        // themself gets false only as a teacher in view mode. Otherwise a student seeing a
        // synchronized role-0 user gets true, and in all other cases the two group ids are
        // compared.
        if (isDiscussioning) {
            String myGroupId = "";
            String oGroupId = "";
            if (TKUserUtil.mySelf_isPlayback()) {
                myGroupId = teacherId;
                if (userStu.getRole() == 2) {
                    String userPeerId = userStu.getPeerId();
                    if (isDiscussioning) {
                        if (mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null)
                            for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                                if (userPeerId.equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                                    oGroupId = mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                                }
                            }
                    }
                }
                // Example: playback with teacherId "" and a student listed as "unGrouped" returns
                // true; teacherId "g1" and a student in "g2" returns false.
                if (myGroupId.equals(oGroupId)) {
                    return true;
                } else if (TextUtils.isEmpty(myGroupId) && (oGroupId.equals("unGrouped") || oGroupId.equals("default"))) {
                    return true;
                } else {
                    return false;
                }
            } else if (TKUserUtil.mySelf().getPeerId().equals(userStu.getPeerId())) {
                // A teacher who is only viewing a group is hidden from their own preview; everyone
                // else always plays themself.
                return TKUserUtil.mySelf_isTeacher() && "view".equals(teacherViewOrDiscussioning) ? false : true;
            } else {
                if (userStu.getRole() == 0 && TKUserUtil.mySelf_isStudent() && teacherSynchronize) {
                    return true;
                } else {
                    if (TKUserUtil.mySelf_isTeacher()) {
                        myGroupId = teacherId;
                    } else {
                        String userPeerId = TKUserUtil.mySelf().getPeerId();
                        if (isDiscussioning) {
                            if (mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null) {
                                for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                                    if (userPeerId.equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                                        myGroupId = mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                                    }
                                }
                            }
                        }
                    }
                    if (userStu.getRole() == 0) {
                        oGroupId = teacherId;
                    } else {
                        String userPeerId = userStu.getPeerId();
                        if (isDiscussioning) {
                            if (mSendGroupMsgDataBean != null && mSendGroupMsgDataBean.getGroups() != null) {
                                for (int i = 0; i < mSendGroupMsgDataBean.getGroups().size(); i++) {
                                    if (userPeerId.equals(mSendGroupMsgDataBean.getGroups().get(i).getUserId())) {
                                        oGroupId = mSendGroupMsgDataBean.getGroups().get(i).getGroup().get(0);
                                    }
                                }
                            }
                        }
                    }
                    // Example: a teacher with teacherId "g1" looking at a student whose entry says
                    // "g1" returns true; one in "g2" returns false.
                    if (myGroupId.equals(oGroupId)) {
                        return true;
                    } else if (TextUtils.isEmpty(myGroupId) && (oGroupId.equals("unGrouped") || oGroupId.equals("default"))) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Returns the last member with this peer id, or null when none matches. userId must not be
     * null.
     */
    public static RoomUser getRoomUser(String userId) {
        RoomSession.getInstance().getMemberList();
        RoomUser userStu = null;
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            if (userId.equals(RoomSession.memberList.get(i).getPeerId())) {
                userStu = RoomSession.memberList.get(i);
            }
        }
        return userStu;
    }

    /**
     * Returns the last role-0 user in the map's iteration order, or null when the room has none.
     */
    public static RoomUser getTeacherRoomUser() {
        RoomUser user = null;
        for (RoomUser userStu : TKRoomManager.getInstance().getUsers().values()) {
            if (userStu.getRole() == 0) {
                user = userStu;
            }
        }
        return user;
    }

    /**
     * 分组模式下，判断消息通知界面可否播放视频和音频
     */
    public static boolean isGroupingAndAllowPlayVideoAudio(RoomUser sendUser) {
        // Synchronization bypasses group filtering entirely. The sender's group comes from the
        // group message and the own group from the own property. Example: sender "g1" and own ""
        // returns false; both "" returns true.
        if (teacherSynchronize) {
            return true;
        }
        if (isDiscussioning) {
            String senderGroupId = StartGroupingDataUtil.getUserGroupId(sendUser);
            String myselfGroupId = StartGroupingDataUtil.getMyGroupId();
            //1.如果双方都有分组Id，那就必须相等
            if (TextUtils.isEmpty(senderGroupId) || TextUtils.isEmpty(myselfGroupId)) {
                //两个都为空，才允许不过滤,不为空的情况下，需要匹配
                if (!(TextUtils.isEmpty(senderGroupId) && TextUtils.isEmpty(myselfGroupId))) {
                    return false;
                }
            } else {
                if (!senderGroupId.equals(myselfGroupId)) {
                    return false;
                }
            }
        }
        return true;
    }


}
