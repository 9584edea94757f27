/*
 * Holds one shared AudioManager and uses it to save and restore the music and voice-call stream
 * volumes through shared preferences. setAudioManager must be called first; without it initAudio
 * and catchAudio return without doing anything. catchAudio stores the current levels under
 * stream_music and stream_voice_call. initAudio reads them back, balances the two streams against
 * each other, applies them and sets the ringer to normal.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.media.AudioManager;

import com.talmeno.utils.TKLog;
import com.zalnotra.tools.FunctionSetManage;

import java.lang.ref.WeakReference;

/**
 * 音量管理
 **/

public class AudioManagerUtils {

    /**
     * volatile so the double-checked lock in getInstance never hands out a partly built object.
     */
    private static volatile AudioManagerUtils mInstance = null;

    private AudioManagerUtils() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static AudioManagerUtils getInstance() {
        if (mInstance == null) {
            synchronized (AudioManagerUtils.class) {
                if (mInstance == null) {
                    mInstance = new AudioManagerUtils();
                }
            }
        }
        return mInstance;

    }

    public void setAudioManager(AudioManager audioManager) {
        this.audioManager = audioManager;
    }

    private AudioManager audioManager;

    public void initAudio(WeakReference<Activity> weakReference) {
        if (audioManager == null) {
            return;
        }
        try {
            int maxVolumeMusic = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            int maxVolumeVoiceCall = audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
            // The default level is the configured fraction times the stream maximum, cut to int: a
            // fraction of 0.8 with a maximum of 15 gives 12.
            int defaultVolumeMusic = (int)(FunctionSetManage.getInstance().getMaxVolume() * maxVolumeMusic);
            int defaultVolumeVoiceCall = (int)(FunctionSetManage.getInstance().getMaxVolume() * maxVolumeVoiceCall);
            // With nothing cached the defaults come back unchanged, so the rebalancing below is
            // skipped and the defaults are applied.
            int catchVolumeVoiceCall = SharePreferencesHelper.getInt(weakReference.get(),"stream_voice_call", defaultVolumeVoiceCall);
            int catchVolumeMusic =  SharePreferencesHelper.getInt(weakReference.get(),"stream_music", defaultVolumeMusic);
            //缓存的音量与默认值不同时，按缓存音量的比例重新计算
            if (catchVolumeMusic != defaultVolumeMusic || catchVolumeVoiceCall != defaultVolumeVoiceCall) {
                TKLog.uploadLog("setStreamVolume:catchVolumeMusic=" + catchVolumeMusic + "--catchVolumeVoiceCall=" + catchVolumeVoiceCall);
                TKLog.uploadLog("setStreamVolume:maxVolumeMusic=" + maxVolumeMusic + "--maxVolumeVoiceCall=" + maxVolumeVoiceCall);
                // Each cached level as a share of its stream's maximum, e.g. 3 of 15 is 0.2.
                float mistiming = (float)catchVolumeMusic / (float)maxVolumeMusic;
                float tissimo = (float)catchVolumeVoiceCall / (float)maxVolumeVoiceCall;
                // When both shares are under half, both streams are raised to half their maximum;
                // a maximum of 15 gives 7.
                if (mistiming < 0.5 && tissimo < 0.5) {
                    defaultVolumeMusic = (int)(maxVolumeMusic * 0.5);
                    defaultVolumeVoiceCall = (int)(maxVolumeVoiceCall * 0.5);
                } else if (mistiming < 0.5 || tissimo < 0.5) {
                    defaultVolumeMusic = (int)(maxVolumeMusic * ((mistiming > tissimo) ? mistiming : tissimo));
                    defaultVolumeVoiceCall = (int)(maxVolumeVoiceCall * ((mistiming > tissimo) ? mistiming : tissimo));
                } else {
                    // When both shares are at or above half and more than 0.2 apart, both are
                    // lifted to the larger one (0.6 and 0.9 both become 0.9); closer shares keep
                    // the cached levels.
                    if (Math.abs(mistiming - tissimo) > 0.2) {
                        defaultVolumeMusic = (int)(maxVolumeMusic * ((mistiming > tissimo) ? mistiming : tissimo));
                        defaultVolumeVoiceCall = (int)(maxVolumeVoiceCall * ((mistiming > tissimo) ? mistiming : tissimo));
                    } else {
                        defaultVolumeVoiceCall = catchVolumeVoiceCall;
                        defaultVolumeMusic = catchVolumeMusic;
                    }
                }
            }
            TKLog.uploadLog("setStreamVolume:defaultVolumeMusic=" + defaultVolumeMusic + "--defaultVolumeVoiceCall=" + defaultVolumeVoiceCall);
            // Flags 0: the level changes without showing the system volume panel.
            audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, defaultVolumeVoiceCall, 0);//通话音量
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, defaultVolumeMusic, 0);//媒体音量
            audioManager.setRingerMode(AudioManager.RINGER_MODE_NORMAL);
        } catch (SecurityException e) {
            e.printStackTrace();
        }
    }

    public void catchAudio(WeakReference<Activity> weakReference) {
        if (audioManager != null) {
            //先把各音量捕捉
            SharePreferencesHelper.putInt(weakReference.get(),"stream_music", audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            SharePreferencesHelper.putInt(weakReference.get(),"stream_voice_call", audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
        }
    }
}
