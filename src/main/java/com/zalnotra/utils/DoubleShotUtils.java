package com.zalnotra.utils;

import android.text.TextUtils;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.ui.holder.VideoItemToMany;

import java.util.HashMap;

/**
 * Users with two cameras (double shot): a video item's peer id is "userId:cameraId", and the
 * publish state of a camera is the user property "publishstate:cameraId".
 */
public class DoubleShotUtils {

    private static final DoubleShotUtils INSTANCE = new DoubleShotUtils();

    public static DoubleShotUtils getInstance() {
        return INSTANCE;
    }

    /** The user id (userPart true) or the camera id ("" when the item has none) of the item's peer id. */
    public String getUserId(VideoItemToMany item, boolean userPart) {
        String peerId = item.peerid == null ? "" : item.peerid;
        int colon = peerId.indexOf(':');
        if (userPart) {
            return colon < 0 ? peerId : peerId.substring(0, colon);
        }
        return colon < 0 ? "" : peerId.substring(colon + 1);
    }

    /** Sends the user's new publish state (RoomUser.PUBLISH_STATE_*) for all its cameras. */
    public void pushNewState(RoomUser user, String toId, int state) {
        HashMap<String, Object> properties = stateOf(user, state);
        if (!TextUtils.isEmpty(user.getTkViceCamera())) {
            properties.put("publishstate:" + user.getTkViceCamera(), state);
        }
        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), toId, properties);
    }

    /** Sends the new publish state of the user's main camera; a second camera keeps its own. */
    public void pushNewStateMain(RoomUser user, String toId, int state) {
        TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), toId, stateOf(user, state));
    }

    private HashMap<String, Object> stateOf(RoomUser user, int state) {
        HashMap<String, Object> properties = new HashMap<>();
        properties.put("publishstate", state);
        if (!TextUtils.isEmpty(user.getTkMainCamera())) {
            properties.put("publishstate:" + user.getTkMainCamera(), state);
        }
        return properties;
    }
}
