/*
 * Three-way mirror choice. The order runs auto, always, never.
 */
package com.velmeren.room.entity;

/**
 * 设置视频镜像模式
 */
public enum TKVideoMirrorMode {
    TKVideoMirrorModeAuto, // 使用推流和预览自己的镜像规则，即前置摄像头默认镜像，后置摄像头默认不镜像
    TKVideoMirrorModeEnable, // 全部使用镜像模式
    TKVideoMirrorModeDisabled,  // 全部不使用镜像模式
}
