/*
 * Answers role and permission questions for the local user, for another user given as a RoomUser
 * or peer id, and for a raw role code. The codes follow the method names: 0 teacher, 1 assistant,
 * 2 student, 4 patrol, 6 auditors, 27 parent, 98 spectator, and -1 playback. Local-user checks
 * read TKRoomManager's current self each time without a null check. Peer-id checks resolve the
 * user through getRoomUser, a linear scan of the room's user map.
 */
package com.zalnotra.utils;

import android.text.TextUtils;

import com.zalnotra.tools.Tools;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

public class TKUserUtil {
    /**
     * Every mySelf_ helper below calls this afresh, so each one reflects the room manager's
     * current self object.
     */
    public static RoomUser mySelf() {
        return TKRoomManager.getInstance().getMySelf();
    }

    public static String mySelf_peerId() {
        return mySelf().getPeerId();
    }

    public static int mySelf_role() {
        return mySelf().getRole();
    }

    public static boolean mySelf_isPlayback() {
        return mySelf().getRole() == -1;
    }

    public static boolean mySelf_isTeacher() {
        return mySelf().getRole() == 0;
    }

    public static boolean mySelf_isStudent() {
        return mySelf().getRole() == 2;
    }

    /**
     * True when the local role is 27 or 4.
     */
    public static boolean mySelf_isPatrolAndParent() {
        return mySelf_isParent() || mySelf_isPatrol();
    }

    public static boolean mySelf_isParent() {
        return mySelf().getRole() == 27;
    }

    public static boolean mySelf_isPatrol() {
        return mySelf().getRole() == 4;
    }

    public static boolean mySelf_isAssistant() {
        return mySelf().getRole() == 1;
    }

    public static boolean mySelf_isAuditors() {
        return mySelf().getRole() == 6;
    }

    public static boolean mySelf_isSpectator() {
        return mySelf().getRole() == 98;
    }

    /**
     * A flag counts only if the key is present and Tools.isTure accepts its value, so a missing
     * key means false. The same pattern is used for "candraw" and "disablechat" below.
     */
    public static boolean mySelf_isTotalAuthority() {
        return mySelf().getProperties().containsKey("totalauthority") && Tools.isTure(mySelf().getProperties().get("totalauthority"));
    }

    public static boolean mySelf_isCanDraw() {
        return mySelf().getProperties().containsKey("candraw") && Tools.isTure(mySelf().getProperties().get("candraw"));
    }

    public static boolean mySelf_disableChat() {
        return mySelf().getProperties().containsKey("disablechat") && Tools.isTure(mySelf().getProperties().get("disablechat"));
    }

    /**
     * A null user gives false instead of throwing. The other RoomUser overloads follow the same
     * rule.
     */
    public static boolean isTeacher(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == 0;
    }

    public static boolean isTeacher(String peerId) {
        // A null or empty peer id, or one not in the room, gives false. getRoomUser runs twice
        // here, so the room users are scanned twice. The other peer-id overloads work the same
        // way.
        return (!TextUtils.isEmpty(peerId) && getRoomUser(peerId) != null && getRoomUser(peerId).getRole() == 0);
    }

    public static boolean isStudent(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == 2;
    }

    public static boolean isStudent(String peerId) {
        return (!TextUtils.isEmpty(peerId) && getRoomUser(peerId) != null && getRoomUser(peerId).getRole() == 2);
    }

    public static boolean isPatrol(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == 4;
    }

    public static boolean isPatrol(String peerId) {
        return (!TextUtils.isEmpty(peerId) && getRoomUser(peerId) != null && getRoomUser(peerId).getRole() == 4);
    }

    public static boolean isParent(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == 27;
    }

    public static boolean isParent(String peerId) {
        return (!TextUtils.isEmpty(peerId) && getRoomUser(peerId) != null && getRoomUser(peerId).getRole() == 27);
    }

    public static boolean isPlayBack(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == -1;
    }

    public static boolean isAuditors(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == 6;
    }

    public static boolean isAuditors(String peerId) {
        return (!TextUtils.isEmpty(peerId) && getRoomUser(peerId) != null && getRoomUser(peerId).getRole() == 6);
    }

    public static boolean isSpectator(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == 98;
    }

    public static boolean isSpectator(String peerId) {
        return (!TextUtils.isEmpty(peerId) && getRoomUser(peerId) != null && getRoomUser(peerId).getRole() == 98);
    }

    public static boolean isAssistant(RoomUser user) {
        if (user == null) {
            return false;
        }
        return user.getRole() == 1;
    }

    public static boolean isAssistant(String peerId) {
        return (!TextUtils.isEmpty(peerId) && getRoomUser(peerId) != null && getRoomUser(peerId).getRole() == 1);
    }

    /**
     * These int overloads compare a role code directly, for callers that already hold the number
     * rather than a user.
     */
    public static boolean isAssistant(int role) {
        return (role == 1);
    }

    public static boolean isAuditors(int role) {
        return (role == 6);
    }

    public static boolean isParent(int role) {
        return (role == 27);
    }

    public static boolean isPatrol(int role) {
        return (role == 4);
    }

    public static boolean isSpectator(int role) {
        return (role == 98);
    }

    public static boolean isStudent(int role) {
        return (role == 2);
    }

    public static boolean isTeacher(int role) {
        return (role == 0);
    }

    public static boolean isMyself(String peerId) {
        // TextUtils.equals is null-safe, so a null peerId matches only if the local peer id is
        // also null.
        return TextUtils.equals(mySelf().getPeerId(), peerId);
    }

    /**
     * Returns the first user in the room map whose peer id equals peerId, or null if none does.
     * Each call walks the whole map in the worst case.
     */
    public static RoomUser getRoomUser(String peerId) {
        for (RoomUser roomUser : TKRoomManager.getInstance().getUsers().values()) {
            if (TextUtils.equals(roomUser.getPeerId(), peerId)) {
                return roomUser;
            }
        }
        return null;
    }

    /**
     * A missing "giftnumber" property gives 0. A present value is parsed from its string form, so
     * a non-numeric value throws NumberFormatException.
     */
    public static long getGifNumber(RoomUser roomUser) {
        if (roomUser.getProperties().containsKey("giftnumber")) {
            return Long.parseLong(roomUser.getProperties().get("giftnumber").toString());
        } else {
            return 0;
        }
    }

}
