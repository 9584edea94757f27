/*
 * Tracks the client version that each room user reports and answers whether users meet a minimum
 * version. mapDataChangeAdd and mapDataChangeDel keep the shared static mapVersion in step with
 * users as they join and leave, and onClearMapData empties it. The two all-student checks then
 * read that map. The single-user checks read the version from the RoomUser directly, and
 * versionTip also rules out mobile browsers.
 */
package com.talmeno.tools;

import android.text.TextUtils;
import android.util.ArrayMap;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.Iterator;

public class VersionJudgeUtil {
    /**
     * Maps each user to the version string they reported. An empty string means they reported
     * none.
     */
    public static ArrayMap<RoomUser, String> mapVersion = new ArrayMap<>();


    /**
     * A blank version is stored as "", so every added user has an entry, and the all-student
     * checks treat that user as outdated.
     */
    public static void mapDataChangeAdd(RoomUser user) {
        if (!TextUtils.isEmpty(user.getTkVersion())) {
            String s = user.getTkVersion();
            if (mapVersion.get(user) == null) {
                mapVersion.put(user, s);
            } else {
                // Removing before putting replaces any older version recorded for this user.
                mapVersion.remove(user);
                mapVersion.put(user, s);
            }
        } else {
            if (mapVersion.get(user) == null) {
                mapVersion.put(user, "");
            } else {
                mapVersion.remove(user);
                mapVersion.put(user, "");
            }
        }
    }

    /**
     * Entries are matched by peer id, not by key identity, so every key carrying that peer id is
     * removed.
     */
    public static void mapDataChangeDel(RoomUser user) {
        String peerId = user.getPeerId();
        if (mapVersion != null) {
            Iterator<RoomUser> iterator = mapVersion.keySet().iterator();
            while (iterator.hasNext()) {
                RoomUser iteratorUser = iterator.next();
                if (iteratorUser.getPeerId().equals(peerId)) {
                    // Removing through the iterator avoids changing the key set while it is being
                    // walked.
                    iterator.remove();
                }
            }
        }
    }

    public static void onClearMapData() {
        if (mapVersion != null) {
            mapVersion.clear();
        }
    }

    /**
     * Adds one for each up-to-date user and subtracts one otherwise, so the total equals the size
     * only when no user is outdated. For versions "5", "5" and "" checked against 5, the total is
     * 1+1-1=1, not 3, so the result is false. An empty map gives 0==0, which is true.
     */
    public static boolean allStudentUpdateNewVersion(int version) {
        int i = 0;
        Iterator<RoomUser> iterator = mapVersion.keySet().iterator();
        while (iterator.hasNext()) {
            RoomUser key = iterator.next();
            String s = mapVersion.get(key);
            // A non-numeric stored version makes parseInt throw NumberFormatException.
            if (!s.isEmpty() && Integer.parseInt(s) >= version) {
                i++;
            } else {
                i--;
            }
        }
        return i == mapVersion.size();
    }

    // Returns the nicknames of users whose version is below the given one
    public static String isAllStudentUpdateNewVersion(int version) {
        StringBuffer stringBuffer = new StringBuffer();
        Iterator<RoomUser> iterator = mapVersion.keySet().iterator();
        while (iterator.hasNext()) {
            RoomUser key = iterator.next();
            String s = mapVersion.get(key);
            // A null or empty version counts as outdated, so that user's nickname is listed.
            if (s != null && !s.equals("") && Integer.parseInt(s) >= version) {
            } else {
                // Each nickname is followed by "、", so a non-empty result ends with the separator.
                // An empty result means no one is outdated.
                stringBuffer.append(key.getNickName() + "、");
            }
        }
        return stringBuffer.toString();
    }

    /**
     * A user with a blank version always fails. If the wanted version does not parse, it stays 0,
     * so any numeric user version passes.
     */
    public static boolean isNewVersion(RoomUser user, String version) {
        if (!TextUtils.isEmpty(user.getTkVersion())) {
            String s = user.getTkVersion();
            int newVersion = 0;
            try {
                newVersion = Integer.parseInt(version);
            } catch (Exception e) {

            }
            int currentVersion = 0;
            if (!s.isEmpty()) {
                currentVersion = Integer.parseInt(s);
            }
            if (currentVersion >= newVersion) {
                return true;
            }
        }
        return false;
    }


    /**
     * Anything from the first ":" on is dropped before the lookup, so "abc:2" looks up "abc". An
     * unknown user or a blank version gives false.
     */
    public static boolean isNewVersion(String userId, String versionInt) {
        String s="0";
        if (userId.contains(":")) {
            userId = userId.substring(0, userId.indexOf(":"));
        }
        RoomUser user = TKRoomManager.getInstance().getUser(userId);
        if (user == null) {
            return false;
        }
        if (!TextUtils.isEmpty(user.getTkVersion())) {
            s = user.getTkVersion();
            // Unlike the RoomUser overload, an unparsable versionInt throws here instead of
            // becoming 0.
            int newVersion = Integer.parseInt(versionInt);
            int currentVersion = 0;
            if (!s.isEmpty()) {
                currentVersion = Integer.parseInt(s);
            }
            if (currentVersion >= newVersion) {
                return true;
            }
        }
        return false;
    }



    /**
     * Only the string value "MobileBrowser" counts. A missing key or an Integer device type gives
     * false.
     */
    public static boolean isMobileBrowser(RoomUser user) {
        if (user.getProperties().containsKey("devicetype")) {
            if (user.getProperties().get("devicetype") instanceof Integer) {
                return false;
            }
            String deviceType = (String) user.getProperties().get("devicetype");
            if ("MobileBrowser".equals(deviceType)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True only when the user meets the version and is not a mobile browser.
     */
    public static boolean versionTip(RoomUser user, String version) {
        if (isNewVersion(user, version) && !isMobileBrowser(user)) {
            return true;
        } else {
            return false;
        }
    }

}
