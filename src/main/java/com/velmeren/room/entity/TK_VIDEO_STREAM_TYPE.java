package com.velmeren.room.entity;

/**
 * 视频流类型：大流、小流
 */
public enum TK_VIDEO_STREAM_TYPE {
    TK_VIDEO_STREAM_BIG,
    TK_VIDEO_STREAM_SMALL
}
