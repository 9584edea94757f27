/*
 * Two integer constants for the audio scenario, with a marker annotation kept only in source.
 */
package com.velmeren.room.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TKAudioScenario {

    public static final int TK_AUDIO_SCENARIO_DEFAULT = 0;
    public static final int TK_AUDIO_SCENARIO_MUSIC_STREAMING = 3; // 高音质场景

    @Retention(RetentionPolicy.SOURCE)
    public @interface TkAudioScenario {
    }
}
