/*
 * Integer constants for choosing an audio profile, plus a source-only marker annotation. The
 * values are sparse (0, 1, 2, 4, 6, 8), so they cannot serve as array indexes or be counted
 * through in a loop.
 */
package com.velmeren.room.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TKAudioProfile {

    public static final int TK_AUDIO_PROFILE_DEFAULT = 0; // [default]
    public static final int TK_AUDIO_PROFILE_SPEECH_STANDARD = 1;
    public static final int TK_AUDIO_PROFILE_SPEECH_HIGH_STANDARD = 2;
    public static final int TK_AUDIO_PROFILE_MUSIC_STANDARD = 4;
    public static final int TK_AUDIO_PROFILE_MUSIC_STANDARD_STEREO = 6; // 立体声
    public static final int TK_AUDIO_PROFILE_MUSIC_HIGH_QUALITY_STEREO = 8; // 高音质立体声

    /**
     * Kept only in source, so the annotation is absent from class files and cannot be read by
     * reflection at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TkAudioProfile {
    }
}
