package com.talmeno.interfaces;

import com.talmeno.bean.ShareDoc;

import org.json.JSONObject;

/**
 * What the whiteboard tells the classroom screen.
 */
public interface IWBStateCallBack {
    /** A room file was added, changed or deleted (isDel), or the shown one changed. */
    void onRoomDocChange(boolean isDel, boolean isClassBegin, ShareDoc shareDoc);

    /** Whiteboard state (JSON: scale, irregular, page, ...); fromSelf when this user caused it. */
    void onWhiteBoardAction(String json, boolean fromSelf);

    /** The whiteboard goes full screen (zoom) or back. */
    default void onWhiteBoardZoom(boolean zoom, boolean isEnd) {
    }

    /** The courseware starts (0, with its data) or ends (1) a speech assessment. */
    default void onAssessment(int state, JSONObject data) {
    }
}
