/*
 * Holds manual and random grouping screen state in public static fields so it outlives any single
 * view; clearManualGroup puts every field back to the same value it is declared with.
 */
package com.zalnotra.utils;

import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;

import java.util.List;

public class ManualGroupDataHoldingUtil {
    public static List<ManualGroupingStudentDetailsBean> manualGroupingLeftDataList;
    public static List<ManualGroupingStudentBean> manualGroupingRightDataList;
    public static List<RandomGroupingDetailsBean> ManualGroupDiscussioningData;
    public static boolean ManualGroupDiscussioningMCheckedServiceData;
    /**
     * -1 means no selection, the same value clearManualGroup restores.
     */
    public static int ManualGroupDiscussioningMPositionSendServiceData = -1;
    public static String ManualGroupDiscussioningSendServiceData;
    public static boolean ManualButtonState = true;
    public static boolean randomButtonState = true;
    public static int ManualGroupDiscussioningMTypeData = -1;

    /**
     * 清除手动分组数据
     *
     */
    public static void clearManualGroup() {
        // The lists become null rather than empty, so readers have to null-check them after a
        // clear.
        manualGroupingLeftDataList = null;
        manualGroupingRightDataList = null;
        ManualGroupDiscussioningData = null;
        ManualGroupDiscussioningSendServiceData = null;
        ManualButtonState = true;
        randomButtonState = true;
        ManualGroupDiscussioningMTypeData = -1;
        ManualGroupDiscussioningMCheckedServiceData = false;
        ManualGroupDiscussioningMPositionSendServiceData = -1;
    }
}
