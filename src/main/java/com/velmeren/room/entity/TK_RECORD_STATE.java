package com.velmeren.room.entity;

/**
 * 服务器录制状态
 */
public enum TK_RECORD_STATE {
    TK_RecordState_Idle,
    TK_RecordState_Started,
    TK_RecordState_Paused,
    TK_RecordState_Stopped
}
