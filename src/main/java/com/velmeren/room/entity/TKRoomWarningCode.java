/*
 * Non-fatal warning codes for audio sessions, volume and video capture. They use the sparse values
 * 105 to 108 and 154.
 */
package com.velmeren.room.entity;

/**
 * The audio warnings sit at 105 to 108, next to the error codes 103 and 104.
 */
public class TKRoomWarningCode {

    ///< 录音设备运行时会话被占用
    public static final int WARN_ADM_AUDIO_SESSION_BEGIN_INTERRUPTION = 105;

    ///< 录音设备运行时会话占用结束
    public static final int WARN_ADM_AUDIO_SESSION_END_INTERRUPTION = 106;

    ///< 采集音量过低，或者已经静音
    public static final int WARN_ADM_RECORD_AUDIO_LOW_VOLUME = 107;

    ///< 播放音量过低，或者已经静音
    public static final int WARN_ADM_PLAYOUT_AUDIO_LOW_VOLUME = 108;

    ///< 视频采集运行时会话被占用
    public static final int WARN_VDM_VIDEO_SESSION_BEGIN_INTERRUPTED = 154;
}
