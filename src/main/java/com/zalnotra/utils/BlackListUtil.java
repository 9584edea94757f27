/*
 * Tracks the chat blacklist through an "inblacklist" user property. Two queries scan
 * RoomSession.memberList for members whose property reads true. setBlackList changes the local
 * user's own flag, stores it in shared preferences under their peer id and updates the chat input
 * hint, and clearBlackListSp removes that stored state.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.Tools;
import com.zalnotra.viewutils.InputWindowPop;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.List;

public class BlackListUtil {

    /**
     * Last value set by setBlackList for the local user; it stays false until then.
     */
    public static boolean ISBLACKLISTT = false;

    public static int getBlackListSize() {
        int size = 0;
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser roomUser = RoomSession.memberList.get(i);
            // A member counts only when the property is present and Tools.isTure accepts its
            // value; getBlackList applies the same test, so its size matches this count.
            if (roomUser.getProperties().containsKey("inblacklist") && Tools.isTure(roomUser.getProperties().get("inblacklist"))) {
                size++;
            }
        }
        return size;
    }

    public static List<RoomUser> getBlackList() {
        List<RoomUser> tempList = new ArrayList<RoomUser>();
        for (int i = 0; i < RoomSession.memberList.size(); i++) {
            RoomUser roomUser = RoomSession.memberList.get(i);
            if (roomUser.getProperties().containsKey("inblacklist") && Tools.isTure(roomUser.getProperties().get("inblacklist"))) {
                tempList.add(roomUser);
            }
        }
        return tempList;
    }

    public static void setBlackList(Activity activity, boolean isBlack, TextView input_text, InputWindowPop mInputWindowPop) {
        // Only students and spectators are affected; for any other role the call does nothing.
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) {
            SharePreferencesHelper.put(activity, TKUserUtil.mySelf().getPeerId(), isBlack);
            TKUserUtil.mySelf().getProperties().put("inblacklist", isBlack);
            ISBLACKLISTT = isBlack;
            if (isBlack) {
                input_text.setText(activity.getString(R.string.no_say_something));
                if (mInputWindowPop != null) {
                    mInputWindowPop.dismissPopupWindow();
                    mInputWindowPop.dismissInputPopupWindow();
                }
            } else {
                RoomUser self = TKUserUtil.mySelf();
                // When the user leaves the blacklist, a separate chat ban still shows the
                // disabled-chat text instead of the normal prompt.
                if (self.getProperties().containsKey("disablechat") && Tools.isTure(self.getProperties().get("disablechat"))) {
                    input_text.setText(activity.getString(R.string.popup_title_chat));
                } else {
                    input_text.setText(activity.getString(R.string.say_something));
                }
            }
        }
    }

    public static void clearBlackListSp(Activity activity) {
        if (SharePreferencesHelper.contains(activity, TKUserUtil.mySelf().getPeerId())) {
            // Clears the whole preferences store, not only the peer id entry, and does so only
            // when that entry exists.
            SharePreferencesHelper.clear(activity);
        }
    }
}
