/*
 * Orders room members for display by hand-raise state and tracks the users whose hand is up. The
 * static orderList puts raised hands first in raise-time order, then other members, then role 6
 * members. The singleton keeps its own list of raising users: initRaseHandList fills it from
 * RoomSession.memberList, removeUser drops entries, getAllRaseHandList reads it back, and
 * onRelease empties it and discards the instance so the next getInstance starts fresh.
 */
package com.zalnotra.utils;

import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.Tools;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MemberRaiseHandutil {

    private static volatile MemberRaiseHandutil mInstance;
    /**
     * Created lazily by getRoomUsers, so callers go through that method rather than this field.
     */
    private List<RoomUser> roomUsers;

    private MemberRaiseHandutil() {
        // Blocks a second construction, for example through reflection, while an instance exists.
        if (mInstance != null)
            throw new RuntimeException("instance is exist!");
    }

    public static MemberRaiseHandutil getInstance() {
        // Double-checked locking on the volatile field creates at most one instance across
        // threads.
        if (mInstance == null) {
            synchronized (MemberRaiseHandutil.class) {
                if (mInstance == null) {
                    mInstance = new MemberRaiseHandutil();
                }
            }
        }
        return mInstance;
    }

    public static synchronized List<RoomUser> orderList(List<RoomUser> memberList) {

        List<RoomUser> memberListSorted = new ArrayList<>();
        List<RoomUser> memberRaiseLlist = new ArrayList<>();
        List<RoomUser> memberPublishList = new ArrayList<>();
        List<RoomUser> memberTeacherList = new ArrayList<>();

        RoomUser roomUser = null;
        if (memberList != null && memberList.size() > 0) {
            for (int i = 0; i < memberList.size(); i++) {
                if (memberList.size() == 0)
                    return memberList;
                try {
                    roomUser = memberList.get(i);
                } catch (IndexOutOfBoundsException e) {
                    return memberList;
                }
                // Null entries are left out of the result.
                if (roomUser == null)
                    continue;
                if (roomUser.getRole() == 6) {
                    memberTeacherList.add(roomUser);
                    continue;
                }
                // A member with no raisehand property, or whose value Tools.isTure rejects, goes
                // into the middle group.
                if (roomUser.getProperties().containsKey("raisehand")) {
                    if (Tools.isTure(roomUser.getProperties().get("raisehand"))) {
                        memberRaiseLlist.add(roomUser);
                    } else {
                        memberPublishList.add(roomUser);
                    }
                } else {
                    memberPublishList.add(roomUser);
                }
            }
        }
        // 先对举手的人进行排序
        ListTimeSort(memberRaiseLlist);

        memberListSorted.addAll(memberRaiseLlist);
        memberListSorted.addAll(memberPublishList);
        memberListSorted.addAll(memberTeacherList);
        return memberListSorted;
    }

    private static void ListTimeSort(List<RoomUser> roomUsers) {
        Collections.sort(roomUsers, new Comparator<RoomUser>() {
            @Override
            public int compare(RoomUser o1, RoomUser o2) {
                long u1, u2;
                try {
                    // raisehand_ts may be an Integer or a Long; any other type, or a missing
                    // value, throws and is caught below.
                    if (o1.getProperties().get("raisehand_ts") instanceof Integer) {
                        u1 = (long) ((int) o1.getProperties().get("raisehand_ts"));
                    } else {
                        u1 = (long) o1.getProperties().get("raisehand_ts");
                    }
                    if (o2.getProperties().get("raisehand_ts") instanceof Integer) {
                        u2 = (long) (int) o2.getProperties().get("raisehand_ts");
                    } else {
                        u2 = (long) o2.getProperties().get("raisehand_ts");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // An unreadable timestamp compares as equal, so those users keep their
                    // relative order in the stable sort.
                    return 0;
                }
                // The earlier timestamp sorts first, so 100 comes before 250.
                if (u1 > u2) {
                    return 1;
                }
                if (u1 < u2) {
                    return -1;
                } else {
                    return 0;
                }
            }
        });
    }

    /**
     * 已上麦的用户排在前面
     *
     * @param roomUsers
     */
    private static void ListUpstdSort(List<RoomUser> roomUsers) {
        Collections.sort(roomUsers, new Comparator<RoomUser>() {
            @Override
            public int compare(RoomUser o1, RoomUser o2) {
                int u1, u2;
                try {
                    // A published o1 always sorts first; otherwise o2 sorts first only when it is
                    // published.
                    u1 = o1.getPublishState();
                    if (u1 > 0) {
                        return -1;
                    }
                    u2 = o2.getPublishState();
                    if (u2 > 0) {
                        return 1;
                    } else {
                        return 0;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return 0;
                }
            }
        });
    }

    public void initRaseHandList() {

        // Appends matching members without clearing first, so it is meant to run on an empty list.
        if (RoomSession.memberList != null && RoomSession.memberList.size() > 0) {
            for (int i = 0; i < RoomSession.memberList.size(); i++) {
                RoomUser roomUser = RoomSession.memberList.get(i);
                if (roomUser.getProperties().containsKey("raisehand") && Tools.isTure(roomUser.getProperties().get("raisehand"))) {
                    getRoomUsers().add(roomUser);
                }
            }

        }
    }

    public List<RoomUser> getAllRaseHandList() {
        List<RoomUser> list = new ArrayList<>();
        List<RoomUser> mediaUserLists = new ArrayList<>();
        List<RoomUser> notMediaUserLists = new ArrayList<>();
        if (getRoomUsers().size() > 0) {
            for (int i = 0; i < getRoomUsers().size(); i++) {
                RoomUser roomUser = getRoomUsers().get(i);
                // Re-reads raisehand on each stored user, so entries whose flag is now false are
                // left out without being removed.
                if (roomUser.getProperties().containsKey("raisehand") && Tools.isTure(roomUser.getProperties().get("raisehand"))) {
                    // Publish state 0 or 5 goes first and every other state after it; states [3,
                    // 0, 5] yield the 0 and 5 users, then the 3 user.
                    if (roomUser.getPublishState() == 0 || roomUser.getPublishState() == 5) {
                        notMediaUserLists.add(roomUser);
                    } else {
                        mediaUserLists.add(roomUser);
                    }
                }
            }
            list.addAll(notMediaUserLists);
            list.addAll(mediaUserLists);
        }
        return list;
    }

    public List<RoomUser> getRoomUsers() {
        if (roomUsers == null) {
            roomUsers = new ArrayList<>();
        }
        return roomUsers;
    }

    public void removeUser(RoomUser roomUser) {
        // Removes by equals first, then falls back to the first entry with the same peerId, so a
        // different RoomUser object for the same peer is still removed.
        if (getRoomUsers().contains(roomUser)) {
            getRoomUsers().remove(roomUser);
        } else {
            for (int i = 0; i < getRoomUsers().size(); i++) {
                if (getRoomUsers().get(i).getPeerId().equals(roomUser.getPeerId())) {
                    getRoomUsers().remove(i);
                    return;
                }
            }
        }
    }

    public void onRelease() {
        getRoomUsers().clear();
        roomUsers = null;
        // Clearing the instance lets getInstance and the constructor check build a new one.
        mInstance = null;
    }
}
