package com.talmeno;

/**
 * Layout and mode values shared by the classroom screens.
 */
public class Constant {

    /** True while the customised layout is on (set by CustomizedManage). */
    public static boolean IS_CUSTOMZIED = false;

    /** Height of the classroom's top tool bar, in px (set by the classroom screen once measured). */
    public static int toolBarHeight = 0;

    /** Outer margin of the classroom's video areas, in px. */
    public static int allMargin = 0;

    /** True when the video list is ordered as a loop. */
    public static boolean isVideoLoop = false;
}
