package com.zalnotra.room;

/**
 * 教室功能开关：checkroom 的 chairmancontrol 是一串 '0'/'1'，每个开关读其中一位（'1' 为开）。
 * 位 9、102、127 由 SDK 读取（媒体加密、预加载、AGC），这里不用。
 */
public class RoomControler {

    private static boolean bit(int index) {
        String chairmancontrol = RoomInfo.getInstance().getChairmancontrol();
        return chairmancontrol != null && chairmancontrol.length() > index && chairmancontrol.charAt(index) == '1';
    }

    public static boolean allowAppPatrolReport() {
        return bit(0);
    }

    public static boolean autoSendGift() {
        return bit(1);
    }

    public static boolean courseSort() {
        return bit(2);
    }

    public static boolean haveTimeQuitClassroomAfterClass() {
        return bit(3);
    }

    public static boolean hideNewMessageReminder() {
        return bit(4);
    }

    public static boolean is1VNAlwaysUp() {
        return bit(5);
    }

    public static boolean isAllowedSendChatUrl() {
        return bit(6);
    }

    public static boolean isAlowdCloseAudio() {
        return bit(7);
    }

    public static boolean isAlowdCloseVideo() {
        return bit(8);
    }

    public static boolean isAudioIsolation() {
        return bit(10);
    }

    public static boolean isAutoClassBegin() {
        return bit(11);
    }

    public static boolean isClosecamera() {
        return bit(12);
    }

    public static boolean isDisablecamera() {
        return bit(13);
    }

    public static boolean isFullScreenVideo() {
        return bit(14);
    }

    public static boolean isGroupOfflineAnswer() {
        return bit(15);
    }

    public static boolean isH5HidePageBar() {
        return bit(16);
    }

    public static boolean isHiddenFontSize() {
        return bit(17);
    }

    public static boolean isHiddenMouse() {
        return bit(18);
    }

    public static boolean isHiddenPageFlipButton() {
        return bit(19);
    }

    public static boolean isHiddenShapeTool() {
        return bit(20);
    }

    public static boolean isHideChatButton() {
        return bit(21);
    }

    public static boolean isHideEraser() {
        return bit(22);
    }

    public static boolean isHideGif() {
        return bit(23);
    }

    public static boolean isHideKickPeople() {
        return bit(24);
    }

    public static boolean isHideNetworkAndRefresh() {
        return bit(25);
    }

    public static boolean isHideShowHelp() {
        return bit(26);
    }

    public static boolean isHideStudentWifiStatus() {
        return bit(27);
    }

    public static boolean isHideToolFinger() {
        return bit(28);
    }

    public static boolean isNotCloseVideoPlayer() {
        return bit(29);
    }

    public static boolean isOnlyCanDraw() {
        return bit(30);
    }

    public static boolean isOnlyShowTeachersAndVideos() {
        return bit(31);
    }

    public static boolean isOpenRecord() {
        return bit(32);
    }

    public static boolean isOpenVideoPager() {
        return bit(33);
    }

    public static boolean isOpenmcamera() {
        return bit(34);
    }

    public static boolean isRelatedBackgrounCourseware() {
        return bit(35);
    }

    public static boolean isReleasedBeforeClass() {
        return bit(36);
    }

    public static boolean isRemindClassEnd() {
        return bit(37);
    }

    public static boolean isRemoteVideoMirror() {
        return bit(38);
    }

    public static boolean isRetainHistoricalMsg() {
        return bit(39);
    }

    public static boolean isSelectMouse() {
        return bit(40);
    }

    public static boolean isSetStudentShareScreen() {
        return bit(41);
    }

    public static boolean isShowAllDraw() {
        return bit(42);
    }

    public static boolean isShowAssistantAV() {
        return bit(43);
    }

    public static boolean isShowChatList() {
        return bit(44);
    }

    public static boolean isShowEndOfTheAnswerCard() {
        return bit(45);
    }

    public static boolean isShowFocusMode() {
        return bit(46);
    }

    public static boolean isShowImList() {
        return bit(47);
    }

    public static boolean isShowPersonalResources() {
        return bit(48);
    }

    public static boolean isShowReportProblem() {
        return bit(49);
    }

    public static boolean isShowUploadImageCourse() {
        return bit(50);
    }

    public static boolean isStudentCanTurnPage() {
        return bit(51);
    }

    public static boolean isStudentVideoIsolation() {
        return bit(52);
    }

    public static boolean isStudentVideoSequence() {
        return bit(53);
    }

    public static boolean isTeaClosecamera() {
        return bit(54);
    }

    public static boolean isTimeShift() {
        return bit(55);
    }

    public static boolean paintPenSizeDefault() {
        return bit(56);
    }

    public static boolean reportTimeLimitCommit() {
        return bit(57);
    }

    public static boolean isShowWriteUpTheName() {
        return bit(58);
    }

    public static boolean enterpriseCustomWhiteboard() {
        return bit(59);
    }

    public static boolean isCustomizeWhiteboard() {
        return bit(60);
    }

    public static boolean isHasCoursewareNotes() {
        return bit(61);
    }
}
