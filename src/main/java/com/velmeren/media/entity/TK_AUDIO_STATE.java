package com.velmeren.media.entity;

/**
 * 音频流状态
 */
public enum TK_AUDIO_STATE {
  TK_AUDIO_STATE_STOPPED, TK_AUDIO_STATE_STARTING, TK_AUDIO_STATE_DECODING, TK_AUDIO_STATE_FAILED
}
