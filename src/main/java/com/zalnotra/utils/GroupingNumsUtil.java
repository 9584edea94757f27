/*
 * Works out which room members can take part in grouping and the allowed range of group counts.
 * initData (or canGroupingStudents) must run first: it copies RoomSession.memberList into the
 * shared static groupingStudentsList and strips the members returned by notCanGroupingStudentList
 * and auditStudentList. The count, min/max and isCanGroup methods all read that cached list, so
 * they report 0 students, or old numbers, until it is rebuilt after the member list changes.
 * studntCanGroup and getLowVersionList read the room's member list directly instead.
 */
package com.zalnotra.utils;

import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.List;

public class GroupingNumsUtil {
    /**
     * Scratch slot reused by copyMemberList for each member while copying; it carries nothing
     * between calls.
     */
    private static RoomUser roomUser;
    private static List<RoomUser> groupingStudentsList;

    public static void initData(){
        canGroupingStudents();
    }

    /**
     * Minimum group count is the students divided by the per-group video limit (getMaxVideo capped
     * at 12), rounded up and never below 2. With a limit of 6 and 20 students, ceil(3.33) = 4;
     * with 5 students the result 1 is raised to 2.
     */
    public static int getMinGroupNums() {
        int www = RoomInfo.getInstance().getMaxVideo();
        if (www > 12) {
            www = 12;
        }
        int minGroupNums = (int) Math.ceil((double) canGroupingStudentNum() / www);
        if (minGroupNums < 2) {
            minGroupNums = 2;
        }
        return minGroupNums;
    }

    // maximumChoice
    public static int getMaxGroupNums() {
        // Half the students rounded up, so each group can hold at least two; 7 students give
        // ceil(3.5) = 4. Fewer than 2 students returns 2 early, the same floor applied below.
        int minGroupNums = (int) Math.ceil((double) canGroupingStudentNum() / 2);
        if (canGroupingStudentNum() < 2) {
            return 2;
        }
        if (minGroupNums < 2) {
            minGroupNums = 2;
        }
        return minGroupNums;
    }

    public static boolean isCanGroup() {
        // Grouping is allowed for 2 to 100 students inclusive.
        if (canGroupingStudentNum() >= 2 && canGroupingStudentNum() <= 100) {
            return true;
        } else {
            return false;
        }
    }

   public static int canGroupingStudentNum () {
        // Null until canGroupingStudents first runs, so the count is 0 before initData.
        if (groupingStudentsList == null) {
            return 0;
        }

        return groupingStudentsList.size();
    }

    public static List<RoomUser> canGroupingStudentLists () {
        return groupingStudentsList;
    }

    /**
     *分组数据的接受
     *
     */
    public static List<RoomUser> canGroupingStudents() {
        groupingStudentsList= copyMemberList();
        // removeAll matches by RoomUser.equals and drops every element equal to one in the given
        // list, so a member in both exclusion lists is still removed.
        groupingStudentsList.removeAll(notCanGroupingStudentList());
        groupingStudentsList.removeAll(auditStudentList());
        return groupingStudentsList;
    }

    /**
     * 拷贝一个数据集合
     * @return
     */
    public static ArrayList<RoomUser> copyMemberList() {
        // Builds a new list holding the same RoomUser objects, so removing from it never changes
        // RoomSession.memberList.
        ArrayList<RoomUser> list=new ArrayList<>();
        for (int i=0;i<RoomSession.memberList.size();i++){
            if (roomUser!=null){
                roomUser=null;
            }
            roomUser = RoomSession.memberList.get(i);
            list.add(roomUser);
        }
        return list;
    }

    /**
     * 过滤助教和老师
     * @return
     */
    public static ArrayList<RoomUser> auditStudentList() {
        ArrayList<RoomUser> memberList = RoomSession.memberList;
        ArrayList<RoomUser> newList = new ArrayList<>();
        for (int i = 0; i < memberList.size(); i++) {
                // Collects members with role 6, 1 or 4; canGroupingStudents subtracts them from
                // the groupable list.
                if (memberList.get(i).getRole() == 6 || memberList.get(i).getRole() == 1 || memberList.get(i).getRole() == 4) {
                    newList.add(memberList.get(i));
                }
        }
        return newList;
    }

    /**
     * 选择性调剔除低版本
     * @return
     */
    public static ArrayList<RoomUser> notCanGroupingStudentList() {
          RoomSession.getInstance().getMemberList();
          ArrayList<RoomUser> memberList = RoomSession.memberList;
          ArrayList<RoomUser> list = new ArrayList<>();
          for (int i = 0; i < memberList.size(); i++) {
              // Only role 2 members can land in this list; a mobile-browser member is added once
              // here and the isMobile flag keeps the version check from adding it again.
              if (memberList.get(i).getRole() == 2) {
                  boolean isMobile = false;
                  if (memberList.get(i).getProperties().containsKey("devicetype")) {
                      if ("MobileBrowser".equals(memberList.get(i).getProperties().get("devicetype"))) {
                          isMobile = true;
                          list.add(memberList.get(i));
                      }
                  }
                  int tkVersion = 0;
                  if (memberList.get(i).getTkVersion() != null) {
                      // A missing version counts as 0, so that member is excluded unless it is
                      // already excluded as a mobile browser.
                      tkVersion = Integer.parseInt(memberList.get(i).getTkVersion());
                  }
                  if (tkVersion < 9 && !isMobile) {
                      list.add(memberList.get(i));
                  }

              }
          }
          return list;
      }

    /**
     * 验证学生是否可以参与分组
     * @param peerId
     * @return
     */
    public static boolean studntCanGroup(String peerId) {
          RoomSession.getInstance().getMemberList();
          // Starts true, so a peerId not found in the member list counts as able to group; any
          // failed check on the matching member clears it.
          boolean flag = true;
          for (int i = 0; i < RoomSession.memberList.size(); i++) {
              if (peerId.equals(RoomSession.memberList.get(i).getPeerId())) {
                  RoomUser u = RoomSession.memberList.get(i);

                  if (u.getRole() == 6 || u.getRole() == 1 || u.getRole() == 4) {
                      flag = false;
                  }
                  if (u.getProperties().containsKey("devicetype")) {
                      if ("MobileBrowser".equals(u.getProperties().get("devicetype"))) {
                          flag = false;
                      }
                  }
                  int tkVersion = 0;
                  if (u.getTkVersion() != null) {
                      tkVersion = Integer.parseInt(u.getTkVersion());
                  }
                  if (tkVersion < 9) {
                      flag = false;
                  }

              }
          }

          return flag;
      }

    /**
     * 获取低版本集合
     *
     * @return
     */
    public static ArrayList<RoomUser> getLowVersionList() {
        RoomSession.getInstance().getMemberList();
        ArrayList<RoomUser> memberList = RoomSession.memberList;
        ArrayList<RoomUser> list = new ArrayList<>();
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            // Collects members of any role whose version number is below 9; for example "8" is
            // included and "9" is not.
            if (memberList.get(i).getTkVersion() == null || Integer.parseInt(memberList.get(i).getTkVersion()) < 9) {
                list.add(memberList.get(i));
            }
        }
        return list;
    }
}
