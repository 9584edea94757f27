package com.velmeren.room;

/**
 * 流录制（开始/停止）结果回调
 */
public interface StreamRecordCallBack {
    /**
     * @param code   0 成功，其他为错误码
     * @param taskId 录制任务 id
     */
    void callback(int code, String taskId);
}
