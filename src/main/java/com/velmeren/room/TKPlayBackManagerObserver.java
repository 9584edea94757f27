/*
 * Adds playback callbacks to the room observer: end, durations, time updates, room JSON result and
 * clear-all.
 */
package com.velmeren.room;

public interface TKPlayBackManagerObserver extends TKRoomManagerObserver{


    void onPlayBackEnd();

    void onPlayBackDuration(long duration,long whiteboardRecordDuration);

    void onPlayBackUpdateTime(long time);

    void onPlayBackRoomJson(int code, String msg);

    void onPlayBackClearAll();

}
