package com.zalnotra.utils;

import android.text.TextUtils;

import com.zalnotra.room.RoomInfo;

/**
 * Time left until the room's scheduled end.
 */
public class ClassEndUtil {

    /** Milliseconds from the server time (in seconds) to the room's end time; 0 when the room has no end time. */
    public static long distanceClassEndTime(long serviceTime) {
        String endTime = RoomInfo.getInstance().getEndtime();
        if (TextUtils.isEmpty(endTime)) {
            return 0;
        }
        return (Long.parseLong(endTime) - serviceTime) * 1000;
    }
}
