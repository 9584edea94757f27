package com.velmeren.room.entity;

/**
 * Video statistics that add frame rate, frame size, keyframe and PLI request counts, and a video
 * network level to the base counters.
 */
public class TkVideoStatsReport extends TKBaseStatsReport {
    public long frameRate;//视频帧率
    public long farmeWidth;//帧宽度
    public long farmeHeight;//帧高度
    public long googFirsCount;//视频关键帧请求数
    public long googPlisCount;//PLI 请求数
    public int videoNetLevel;//视频网络质量

    @Override
    protected void clear() {
        super.clear();
        // A chained assignment that zeroes all three fields with one 0.
        farmeWidth = farmeHeight = frameRate = 0;
        googFirsCount = googPlisCount = 0;
        videoNetLevel = 0;
    }

    @Override
    public String toString() {
        // googFirsCount and googPlisCount are reset by clear() but do not appear in this string.
        return super.toString() +
                ",frameRate = " + frameRate +
                ",farmeWidth = " + farmeWidth +
                ",farmeHeight = " + farmeHeight +
                ",video_net_level = " + videoNetLevel;
    }
}
