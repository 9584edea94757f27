/*
 * Room-type constants with two helpers that sort a type into a category. isIMClass is true only
 * for 7 and 8, and isSmallClass is true only for 0 and 3. Every other value, including NULL (-1)
 * and the unused 1 and 2, makes both helpers return false. A type falls into at most one of the
 * two categories.
 */
package com.velmeren.room.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TK_ROOM_TYPE {

    /**
     * For example, TK_ROOM_CLOUD_LIVE (8) returns true and TK_ROOM_LARGE_CLASS (4) returns false.
     */
    public static boolean isIMClass(int type) {
        return type == TK_ROOM_SUPER_LARGE_CLASS || type == TK_ROOM_CLOUD_LIVE;
    }

    /**
     * TK_ROOM_ONE_TO_MANY (3) counts as small too, so a small-class check must not test for 0
     * alone.
     */
    public static boolean isSmallClass(int type) {
        return type == TK_ROOM_ONE_TO_ONE
                || type == TK_ROOM_ONE_TO_MANY;
    }

    /**
     * Used as the "not set" default for TkRoomParams.tkRoomType.
     */
    public static final int NULL = -1;
    public static final int TK_ROOM_ONE_TO_ONE          = 0; //小班课
    public static final int TK_ROOM_ONE_TO_MANY        = 3;
    public static final int TK_ROOM_LARGE_CLASS         = 4; //大班课
    public static final int TK_ROOM_LIVE_COMMERCE       = 5; //直播课
    public static final int TK_ROOM_MINI_RECORD_CLASS   = 6; //录播小班
    public static final int TK_ROOM_SUPER_LARGE_CLASS   = 7; //普通IM class
    public static final int TK_ROOM_CLOUD_LIVE          = 8; //云直播
    public static final int TK_ROOM_MEETING             = 9; //会议

    @Retention(RetentionPolicy.SOURCE)
    public @interface ROOM_TYPE {
    }

}
