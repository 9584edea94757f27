package com.zalnotra.utils;

import com.zalnotra.room.RoomInfo;

/**
 * Time left until the room's scheduled end.
 */
public class ClassEndUtil {

    /** Milliseconds from the server time to the room's end time (both in seconds); 0 when the room has no end time. */
    public static long distanceClassEndTime(long serviceTime) {
        long endTime = RoomInfo.getInstance().getEndtime();
        return endTime == 0 ? 0 : (endTime - serviceTime) * 1000;
    }
}
