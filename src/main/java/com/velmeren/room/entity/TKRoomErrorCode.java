/*
 * Integer result codes returned or reported by room operations. ERR_OK is zero and every other
 * code is positive. The general codes use 1 to 6, and device, engine, network and publishing codes
 * sit in sparse ranges around 100 to 160 and 1516 to 1521. Because of those gaps, match codes
 * against the named constants and not against a numeric range.
 */
package com.velmeren.room.entity;

/**
 * Holds only constants, so nothing needs to be created or kept between calls.
 */
public class TKRoomErrorCode {

    /**
     * Zero is the only code that means success, so a non-zero test separates failures from
     * success.
     */
    public static final int ERR_OK = 0;

    ///< 一般性的拒绝
    public static final int ERR_FAILED = 1;

    ///< SDK 尚未被初始化
    public static final int ERR_NOT_INITIALIZED = 2;

    ///< 尚未就绪
    public static final int ERR_NOT_READY = 3;

    ///< appId 错误
    public static final int ERR_INVALID_APP_ID = 4;

    ///< 参数无效
    public static final int ERR_INVALID_ARGUMENT = 5;

    ///< 调用过于频繁
    public static final int ERR_TOO_OFTEN = 6;

    ///< 音频设备初始化失败
    public static final int ERR_ADM_RECORDING_DEVICE_INIT = 1516;

    ///< Android 音频采集无权限，需要调用 ActivityCompat#requestPermissions
    public static final int ERR_ADM_RECORDING_DEVICE_NOT_ALLOWED = 103;

    ///< 设备无法读取，可能在系统设置中已经关闭读取权限或者设备被其他应用占用
    public static final int ERR_ADM_RECORDING_DEVICE_NOT_READABLE = 104;

    ///< 设备开始工作（采集数据）失败，可能设备权限已经被关闭或者设备被其他应用占用
    public static final int ERR_ADM_RECORDING_DEVICE_START = 1517;

    ///< 服务端录制失败
    public static final int ERR_SERVER_RECORDED = 1518;

    ///< 获取配置失败
    public static final int ERR_GET_CONFIG = 1519;

    ///< 初始化 MediaEngine 失败
    public static final int ERR_INIT_MEDIA_ENGINE = 1520;

    ///< 视频没有正确的完成初始化或已经释放
    public static final int ERR_RENDERER_NOT_INIT_OR_RELEASED = 1521;

    ///< Android 实时视频采集无权限，需要调用 ActivityCompat#requestPermissions
    public static final int ERR_VDM_CAMERA_NOT_ALLOWED = 152;

    ///< 设备无法读取，可能在系统设置中已经关闭读取权限或者设备被其他应用占用
    public static final int ERR_VDM_CAMERA_NOT_READABLE = 153;

    ///< 网络需要代理
    public static final int ERR_NETWORK_HASPROXY = 112;

    ///< 需要重新发布流
    public static final int ERR_NEED_REPUBLISH = 160;

}
