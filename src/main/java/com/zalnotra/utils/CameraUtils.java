package com.zalnotra.utils;

import android.app.Activity;
import android.view.Surface;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerImpl;

/**
 * Turns the camera picture with the screen.
 */
public class CameraUtils {

    /** Gives the SDK the camera orientation that matches the activity's display rotation. */
    public static void setCameraOrientation(Activity activity) {
        TKRoomManagerImpl.TKVideoRotation rotation;
        switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
            case Surface.ROTATION_90:
                rotation = TKRoomManagerImpl.TKVideoRotation.RTCVideoRotation_90;
                break;
            case Surface.ROTATION_180:
                rotation = TKRoomManagerImpl.TKVideoRotation.RTCVideoRotation_180;
                break;
            case Surface.ROTATION_270:
                rotation = TKRoomManagerImpl.TKVideoRotation.RTCVideoRotation_270;
                break;
            default:
                rotation = TKRoomManagerImpl.TKVideoRotation.RTCVideoRotation_0;
        }
        TKRoomManager.getInstance().setCameraOrientation(rotation);
    }
}
