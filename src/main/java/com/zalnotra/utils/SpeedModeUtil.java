/*
 * Tracks a shared list of other participants whose video is toggled between states when speed mode
 * turns on or off, and decides whether a speed prompt may appear from CPU load and a packet ratio.
 * The list closeVidePeopleList is rebuilt from RoomSession.playingList by changeSpeedModeStatus or
 * openSpeedModeStatus. closeSpeedModeStatus drains it while pushing reverse state changes, and
 * changeVideoChangeUser appends to it between those calls. All members are static, so every caller
 * shares one list.
 */
package com.zalnotra.utils;

import android.content.Context;

import com.zalnotra.room.RoomSession;
import com.velmeren.room.entity.RoomUser;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class SpeedModeUtil {

    /**
     * The result is true in normal conditions. Under load (CPU at or above 80, or the ratio from
     * packetsLost above 0.12) it is true only when the "speedmode" preference is set, which
     * defaults to false.
     */
    public static boolean isShowSpeedPop(Context context, long sendPacketsLost, long sSentRtpPackets) {
        //丢包率 cpu使用率
        double packetsLost = packetsLost(sSentRtpPackets, sendPacketsLost);
        boolean isShowMessage = false;
        if (CpuStatUtil.getUsedPercentValue(context) >= 80 || packetsLost > 0.12) {//0.12=12%
            if (SharePreferenceUtil.getBoolean(context, "speedmode", false)) {
                isShowMessage = true;
            }
        } else {
            isShowMessage = true;
        }
        return isShowMessage;
    }

    /**
     * This static list is shared by all methods here. It stays null until changeSpeedModeStatus or
     * openSpeedModeStatus first builds it, and the list returned by changeSpeedModeStatus is this
     * same object.
     */
    public static List<RoomUser> closeVidePeopleList;

    /**
     * Returns the second argument divided by the first, rounded half-up to two decimals, and
     * returns 0 when either is 0. For example, (50, 4) gives 4 / 50 = 0.08, and (3, 1) gives 0.33.
     */
    public static double packetsLost(long sSentPacket, long sReceivePacket) {
        if (sSentPacket == 0 || sReceivePacket == 0) {
            return 0;
        }
        // Going through a decimal string gives BigDecimal an exact value such as "50.0", so the
        // only rounding is the explicit two-place division.
        BigDecimal b1 = new BigDecimal(Double.toString(sSentPacket));
        BigDecimal b2 = new BigDecimal(Double.toString(sReceivePacket));
        return b2.divide(b1, 2, BigDecimal.ROUND_HALF_UP).doubleValue();//2.表示保留两位小数，计算完后，四舍五入。
    }

    //改变状态停止其他人视频，开始播放低分辨率
    public static List<RoomUser> changeSpeedModeStatus() {
        // The platform member list is requested before playingList is read, so the scan below
        // works on whatever playingList holds after that call.
        RoomSession.getInstance().getPlatformMemberList();
        List<RoomUser> userList = RoomSession.playingList;
        if (closeVidePeopleList != null) {//先清除数据
            closeVidePeopleList = null;
        }
        closeVidePeopleList = new ArrayList<>();
        for (int i = 0; i < userList.size(); i++) {
            RoomUser roomUser = userList.get(i);
            // Keeps every user whose role is not 0 and whose peer id differs from the local
            // user's. A user whose role is 0 is never switched.
            if (roomUser.getRole() != 0) { //仅仅取出学生,并且不是自己
                if (!roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId()))
                    closeVidePeopleList.add(roomUser);
            }
        }

        // During a group discussion, users outside the local user's group are dropped. This leaves
        // only the local user's group members in the list.
        if (StartGroupingDataUtil.isDiscussioning) {
            List<RoomUser> exceptMyGroupIdUsers = StartGroupingDataUtil.getExceptMyGroupIdUsers();
            closeVidePeopleList.removeAll(exceptMyGroupIdUsers);
        }

        return closeVidePeopleList;
    }

    //开始播放视频,切换到高质量的
    public static void openSpeedModeStatus() {
        // Unlike changeSpeedModeStatus, this does not request the member list first, and it keeps
        // only users in publish state 2 or 3.
        List<RoomUser> userList = RoomSession.playingList;
        if (closeVidePeopleList != null) {//先清除数据
            closeVidePeopleList = null;
        }
        closeVidePeopleList = new ArrayList<>();
        for (int i = 0; i < userList.size(); i++) {
            RoomUser roomUser = userList.get(i);
            if (roomUser.getRole() != 0) { //仅仅取出学生,并且不是自己
                if (!roomUser.getPeerId().equals(TKUserUtil.mySelf().getPeerId())
                        && (roomUser.getPublishState() == 2 || roomUser.getPublishState() == 3)) { //视频只有或者是音频+视频
                    closeVidePeopleList.add(roomUser);
                }
            }
        }
        // Each kept user is pushed to a paired state with the local peer id: 2 goes to 4, and 3
        // goes to 1. closeSpeedModeStatus maps these back.
        for (int i = 0; i < closeVidePeopleList.size(); i++) {//发送命令切换到高分辨率（单流）
            RoomUser user = closeVidePeopleList.get(i);
            if (user.getPublishState() == 2) {
                DoubleShotUtils.getInstance().pushNewState(user, TKUserUtil.mySelf().getPeerId(), 4);//这里是当前正在播，切换到视频质量好的
            } else if (user.getPublishState() == 3) {
                DoubleShotUtils.getInstance().pushNewState(user, TKUserUtil.mySelf().getPeerId(), 1);//这里是仅仅播放音频，需要继续看小视频
            }
        }
    }

    //停止播放视频,切换到低质量的
    public static void closeSpeedModeStatus() {
        // Returns at once when the list is null or empty. Otherwise it reverses the open
        // transitions (4 back to 2, 1 back to 3) and leaves users in any other state unchanged.
        if (closeVidePeopleList == null || closeVidePeopleList.size() == 0) {
            return;
        }
        for (int i = 0; i < closeVidePeopleList.size(); i++) {
            RoomUser user = closeVidePeopleList.get(i);
            if (user.getPublishState() == 4) {
                DoubleShotUtils.getInstance().pushNewState(user, TKUserUtil.mySelf().getPeerId(), 2);//之前都是播放的视频
            } else if (user.getPublishState() == 1) {
                DoubleShotUtils.getInstance().pushNewState(user, TKUserUtil.mySelf().getPeerId(), 3);//之前没有播视频
            }
            // Removing at i and stepping back keeps i at 0, so the loop always handles the current
            // head and ends with the list empty.
            closeVidePeopleList.remove(i);
            i--;
        }
    }

    //视频状态有变化，在列表中删除或者增加视频信息
    public static void changeVideoChangeUser(String peerId, int state) {
        RoomUser vuser = getChangeVideoUser(peerId);
        // The peer is added only if it is in playingList and not already listed. This needs the
        // list to have been built first, because closeVidePeopleList is null until then.
        if (vuser != null && !closeVidePeopleList.contains(vuser)) {//如果发送变动的用户在名单中，则添加到我们的人数中
            closeVidePeopleList.add(vuser);
        }
    }

    /**
     * Scans the whole playingList and keeps the last user whose peer id matches. Returns null when
     * none matches.
     */
    private static RoomUser getChangeVideoUser(String peerId) {
        List<RoomUser> userList = RoomSession.playingList;
        RoomUser vuser = null;
        for (int i = 0; i < userList.size(); i++) {
            RoomUser roomUser = userList.get(i);
            if (roomUser.getPeerId().equals(peerId)) {
                vuser = roomUser;
            }
        }
        return vuser;
    }
}
