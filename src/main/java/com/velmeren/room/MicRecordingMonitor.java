/*
 * Watches the platform's audio recording configurations and tells a listener whether any recording
 * client is currently not silenced. The constructor builds a single callback. startMonitoring
 * registers it with the audio service on API 29 and up, delivering changes on the main thread.
 * stopMonitoring removes that same callback.
 */
package com.velmeren.room;

import android.content.Context;
import android.media.AudioManager;
import android.media.AudioRecordingConfiguration;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class MicRecordingMonitor {
    private static final String TAG = "MicRecordingMonitor";
    private final AudioManager audioManager;
    private final MicStatusListener listener;
    /**
     * Built once in the constructor and reused, so unregistering removes exactly the instance that
     * was registered.
     */
    private AudioManager.AudioRecordingCallback recordingCallback;

    public interface MicStatusListener {
        void onMicActive();
        void onMicSilenced();
    }

    public MicRecordingMonitor(Context context, MicStatusListener listener) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.listener = listener;
        this.recordingCallback = new AudioManager.AudioRecordingCallback() {
            @Override
            public void onRecordingConfigChanged(List<AudioRecordingConfiguration> configs) {
                // Check if any active configs are not silenced
                for (AudioRecordingConfiguration config : configs) {
                    // The first config that is not silenced ends the scan with one onMicActive
                    // call; for example, a list of one silenced and one unsilenced config reports
                    // active. An empty list, or one where every config is silenced, falls through
                    // to onMicSilenced.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !config.isClientSilenced()) {
                        Log.d(TAG, "Mic is active");
                        if (MicRecordingMonitor.this.listener != null) {
                            MicRecordingMonitor.this.listener.onMicActive();
                        }
                        return;
                    }
                }
                // If no active unsilenced configs are found, it's effectively silenced
                Log.d(TAG, "Mic is silenced (possibly by another app)");
                if (MicRecordingMonitor.this.listener != null) {
                    MicRecordingMonitor.this.listener.onMicSilenced();
                }
            }
        };
    }

    public void startMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // The main-looper Handler makes both listener methods run on the UI thread.
            audioManager.registerAudioRecordingCallback(recordingCallback, new Handler(Looper.getMainLooper()));
            Log.d(TAG, "Mic recording callback registered");
        } else {
            Log.w(TAG, "AudioRecordingCallback requires API 29+");
        }
    }

    public void stopMonitoring() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            audioManager.unregisterAudioRecordingCallback(recordingCallback);
            Log.d(TAG, "Mic recording callback unregistered");
        }
    }
}
