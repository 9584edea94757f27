/*
 * Lists the integer role codes a room user can have as public constants, each with a distinct
 * value. The values are sparse, with no 3 and jumps to 27, 30, 31, 88, 98 and 99, so code must
 * compare against the constants rather than assume a range.
 */
package com.velmeren.room.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class RoomRole {

    /**
     * 回放
     */
    public final static int PLAY_BACK = -1;

    /**
     * 老师
     */
    public final static int TEACHER = 0;

    /**
     * 助教
     */
    public final static int ASSISTANT = 1;

    /**
     * 学生
     */
    public final static int STUDENT = 2;

    /**
     * 巡检员
     */
    public final static int PATROL = 4;

    /**
     * 班主任
     */
    public final static int HEADTEACHER = 5;

    /**
     * 旁听生
     */
    public final static int AUDITORS = 6;

    /**
     * 管理员
     */
    public final static int ADMINISTRATOR = 31;

    /**
     * 巡课员
     */
    public final static int ROOTUSER = 30;
    /**
     * 旁听生
     */
    public final static int SPECTATOR = 98;

    /**
     * 录制助手
     */
    public final static int RECORDER = 88;
    /**
     * 旁听生 (和旧版本交互，逐步废弃)
     */
    public final static int SPECTATOR_OLD = 99;

    public final static int PARENT = 27;

    /**
     * An empty marker annotation kept only at source level, so reflection at runtime cannot see
     * it.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ROLE {
    }
}
