/*
 * Callback that receives a list of room users together with a string-keyed user map.
 */
package com.velmeren.room.listener;

import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Map;

public interface OnGetUserListListener {
    /**
     * Both results arrive in one call, a list and a map keyed by string.
     */
    void onResult(ArrayList<RoomUser> roomUsers, Map<String, RoomUser> parUsers);
}
