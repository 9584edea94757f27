package com.velmeren.room;

/**
 * 音频文件播放进度回调
 */
public interface Progress {
    /**
     * @param audioId  播放 id
     * @param current  当前位置（毫秒）
     * @param total    总时长（毫秒）
     */
    void onProgress(int audioId, int current, int total);
}
