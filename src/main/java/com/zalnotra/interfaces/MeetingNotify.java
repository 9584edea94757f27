/*
 * Listener that room code notifies of lifecycle events: entry failure, kick-out, class begin and
 * dismiss, room destruction, warnings, and join or leave completion.
 */
package com.zalnotra.interfaces;

public interface MeetingNotify {
    void onEnterRoomFailed(int error, String message);
    void onKickOut(int reason, String kickList);
    void onOpenEyeProtection(boolean isopen);
    void onCameraDidOpenError();
    void onClassBegin();
    void onClassDismiss();
    void onRoomDestroy();
    void onWarning(int ware);
    void joinRoomComplete();
    void onLeftRoomComplete();
}
