/*
 * Finds which students listed in the grouping data are no longer among the students that can be
 * grouped, by comparing user ids against current peer ids.
 */
package com.zalnotra.utils;

import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.List;

public class StudentExitAndEnterDataUtil {

    //返回数据与界面已有数据
    private static List<String> exitStuList(List<RandomGroupingDetailsBean> mDataList, boolean noLimitExitStuList) {
        // Only the current groupable students from GroupingNumsUtil are compared here, not
        // everyone in the room.
        List<RoomUser> studentRoomUsers = GroupingNumsUtil.canGroupingStudents();//所有的人
        List<String> exitStus = new ArrayList<>();
        List<String> enterStus = new ArrayList<>();
        for (int i = 0; i < mDataList.size(); i++) {
            for (int j = 0; j < mDataList.get(i).getStudentData().size(); j++) {
                exitStus.add(mDataList.get(i).getStudentData().get(j).getUserId());

            }
        }
        for (int i = 0; i < studentRoomUsers.size(); i++) {
            enterStus.add(studentRoomUsers.get(i).getPeerId());
        }
        // The result holds ids that appear in some group but not among current students.
        // Duplicates across groups are kept, and an empty mDataList gives an empty list.
        exitStus.removeAll(enterStus);
        return exitStus;
    }
}
