/*
 * Groups one stream's video and audio statistics with their data timestamps and a stream id.
 */
package com.velmeren.room.entity;

public class TKWBStatsReport {
	/**
	 * 视频统计信息
	 */
    public TkVideoStatsReport videoStatsReport;

	/**
	 * 音频统计信息
	 */
    public TkAudioStatsReport audioStatsReport;

	/**
	 * 视频数据时间戳
	 */
    public double videotimestamp;

	/**
	 * 音频数据时间戳
	 */
    public double audiotimestamp;  

    public String streamId;
}
