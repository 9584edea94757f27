/*
 * Builds a RoomUser from a user JSON object, copying fixed fields and passing the whole object to
 * AppRtcUtils.jsonToMap1 for the properties map.
 */
package com.velmeren.utils;

import android.text.TextUtils;

import com.velmeren.room.entity.RoomUser;

import org.json.JSONException;
import org.json.JSONObject;

public class TxUserUtils {

    public static RoomUser getTxJsonToUser(JSONObject userIn) {
        if (userIn == null || TextUtils.isEmpty(userIn.toString())) return null;
        try {
            RoomUser user = new RoomUser();
            // Missing keys fall back to the org.json opt defaults: an empty string for text, 0 for
            // role and publish state.
            user.setNickName(userIn.optString("nickname"));
            user.setRole(userIn.optInt("role"));
            user.setPeerId(userIn.optString("id"));
            user.setDeviceType(userIn.optString("devicetype"));
            user.setUiVersion(userIn.optString("uiversion"));
            user.setPublishState(userIn.optInt("publishstate"));
            user.setVersion(userIn.optString("version"));
            user.setProperties(AppRtcUtils.jsonToMap1(userIn));
            return user;
        } catch (JSONException e) {
            // Rethrown unchecked, so a conversion failure propagates instead of yielding null.
            throw new RuntimeException(e);
        }
    }
}
