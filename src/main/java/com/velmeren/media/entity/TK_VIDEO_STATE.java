package com.velmeren.media.entity;

/**
 * 视频流状态
 */
public enum TK_VIDEO_STATE {
  TK_VIDEO_STATE_STOPPED, TK_VIDEO_STATE_STARTING, TK_VIDEO_STATE_DECODING, TK_VIDEO_STATE_FAILED
}
