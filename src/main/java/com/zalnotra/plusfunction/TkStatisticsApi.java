/*
 * Contract for the statistics extension: pre-initialize, initialize, then record named events with
 * a key-value map.
 */
package com.zalnotra.plusfunction;

import android.content.Context;

import java.util.HashMap;

public interface TkStatisticsApi {

    /**
     * 预初始化一些统计功能的数据。
     */
    void preInitStatistics(Context context);

    void initStatistics(Context context);

    void onEventObject(String id, HashMap<String, Object> m);

}
