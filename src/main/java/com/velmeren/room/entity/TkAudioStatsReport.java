/*
 * Audio statistics that add jitter and an audio network level to the base counters. Clearing and
 * printing both extend the base class.
 */
package com.velmeren.room.entity;

public class TkAudioStatsReport extends TKBaseStatsReport {
    public long jitter;//抖动
    public int audioNetLevel;//音频网络质量

    @Override
    protected void clear() {
        // The base fields are reset first, then the audio-only fields.
        super.clear();
        jitter = 0;
        audioNetLevel = 0;
    }

    @Override
    public String toString() {
        return super.toString() +
                ",jitter = " + jitter +
                ",audio_net_level = " + audioNetLevel;
    }
}
