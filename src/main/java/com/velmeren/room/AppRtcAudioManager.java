package com.velmeren.room;

import android.content.Context;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;

import java.util.HashSet;
import java.util.Set;

import thirdpatry.elvishew.xlog.XLog;

/**
 * 通话音频管理：音频焦点、通话模式、扬声器/听筒/耳机的选择
 */
public class AppRtcAudioManager {
    private static final String TAG = "AppRtcAudioManager";

    public enum AudioDevice {
        SPEAKER_PHONE, WIRED_HEADSET, EARPIECE, BLUETOOTH, NONE
    }

    public interface AudioManagerEvents {
        void onAudioDeviceChanged(AudioDevice selectedAudioDevice, Set<AudioDevice> availableAudioDevices);

        void AUDIOFOCUSLOSS(boolean flag);
    }

    private final Context context;
    private final AudioManager audioManager;
    private AudioManagerEvents audioManagerEvents;
    private AudioManager.OnAudioFocusChangeListener audioFocusChangeListener;
    private AudioDevice defaultAudioDevice = AudioDevice.SPEAKER_PHONE;
    private AudioDevice selectedAudioDevice = AudioDevice.NONE;
    private int savedAudioMode = AudioManager.MODE_INVALID;
    private boolean savedIsSpeakerPhoneOn;
    private boolean running;

    public static AppRtcAudioManager create(Context context) {
        return new AppRtcAudioManager(context);
    }

    private AppRtcAudioManager(Context context) {
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
    }

    public void start(AudioManagerEvents audioManagerEvents) {
        if (running) {
            return;
        }
        running = true;
        this.audioManagerEvents = audioManagerEvents;
        savedAudioMode = audioManager.getMode();
        savedIsSpeakerPhoneOn = audioManager.isSpeakerphoneOn();
        audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {
                XLog.i("onAudioFocusChange " + focusChange, TAG, 0);
                if (focusChange == AudioManager.AUDIOFOCUS_LOSS && AppRtcAudioManager.this.audioManagerEvents != null) {
                    AppRtcAudioManager.this.audioManagerEvents.AUDIOFOCUSLOSS(true);
                }
            }
        };
        audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_VOICE_CALL, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
        audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
        updateAudioDeviceState();
    }

    public void stop() {
        if (!running) {
            return;
        }
        running = false;
        audioManager.setSpeakerphoneOn(savedIsSpeakerPhoneOn);
        audioManager.setMode(savedAudioMode);
        audioManager.abandonAudioFocus(audioFocusChangeListener);
        audioFocusChangeListener = null;
        audioManagerEvents = null;
    }

    public void setDefaultAudioDevice(AudioDevice defaultDevice) {
        if (defaultDevice == AudioDevice.EARPIECE && !hasEarpiece()) {
            defaultDevice = AudioDevice.SPEAKER_PHONE;
        }
        defaultAudioDevice = defaultDevice;
        updateAudioDeviceState();
    }

    private boolean hasEarpiece() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    }

    private void updateAudioDeviceState() {
        Set<AudioDevice> available = new HashSet<>();
        boolean wired = false;
        boolean bluetooth = false;
        for (AudioDeviceInfo info : audioManager.getDevices(AudioManager.GET_DEVICES_OUTPUTS)) {
            int type = info.getType();
            wired |= type == AudioDeviceInfo.TYPE_WIRED_HEADSET || type == AudioDeviceInfo.TYPE_WIRED_HEADPHONES
                    || type == AudioDeviceInfo.TYPE_USB_HEADSET;
            bluetooth |= type == AudioDeviceInfo.TYPE_BLUETOOTH_SCO;
        }
        if (bluetooth) {
            available.add(AudioDevice.BLUETOOTH);
        }
        if (wired) {
            available.add(AudioDevice.WIRED_HEADSET);
        } else {
            available.add(AudioDevice.SPEAKER_PHONE);
            if (hasEarpiece()) {
                available.add(AudioDevice.EARPIECE);
            }
        }
        // 耳机优先，其次为默认设备
        AudioDevice device = bluetooth ? AudioDevice.BLUETOOTH : wired ? AudioDevice.WIRED_HEADSET : defaultAudioDevice;
        audioManager.setSpeakerphoneOn(device == AudioDevice.SPEAKER_PHONE);
        if (device != selectedAudioDevice) {
            selectedAudioDevice = device;
            XLog.i("audio device " + device + " available " + available, TAG, 0);
            if (audioManagerEvents != null) {
                audioManagerEvents.onAudioDeviceChanged(selectedAudioDevice, available);
            }
        }
    }
}
