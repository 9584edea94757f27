/*
 * Reports whether the app may use the microphone and camera, logging each result through XLog.
 * Audio depends only on the RECORD_AUDIO runtime grant. Video first needs camera hardware, then
 * checks the CAMERA grant or, on the two brands listed below, opens the back camera up to three
 * times instead.
 */
package com.velmeren.utils;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;

import androidx.core.content.ContextCompat;

import thirdpatry.elvishew.xlog.XLog;

public class RoomMediaUtils {
  private final static String TAG = "RoomMediaUtils";

  /**
   * A null context returns false before anything is logged.
   */
  public static boolean checkAudioPermission(final Context context) {
    boolean audioPermission = false;
    if (context == null) {
      return false;
    }
    XLog.i("phone model =" + android.os.Build.MODEL, TAG, 0);

    int res = ContextCompat.checkSelfPermission(context, Manifest.permission.RECORD_AUDIO);
    audioPermission = (res == PackageManager.PERMISSION_GRANTED);
    XLog.i("[checkAudioPermission] audioPermission =" + audioPermission, TAG, 0);
    return audioPermission;

  }


  /**
   * Tests real access by opening the back camera and reapplying its own parameters; any exception
   * means false, and an opened camera is released before returning.
   */
  private static boolean canOpenCamera() {
    boolean canOpen = false;
    Camera camera = null;
    try {
      camera = Camera.open(Camera.CameraInfo.CAMERA_FACING_BACK);
      camera.setParameters(camera.getParameters());
      XLog.i("canOpenCamera ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber() );
      canOpen = true;
    } catch (Exception e) {
      XLog.i("canOpenCamera Exception ", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
    }
    if (null != camera) {
      camera.setPreviewCallback(null);
      camera.release();
    }
    return canOpen;
  }

  public static boolean checkVideoPermission(final Context context) {
    boolean videoPermission = false;

    if (context == null) {
      return videoPermission;
    }
    PackageManager pm = context.getPackageManager();
    // Either camera feature flag, or a camera count above zero, counts as having a camera.
    boolean hasvideo = pm.hasSystemFeature(PackageManager.FEATURE_CAMERA)
      || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT) || Camera.getNumberOfCameras() > 0;
    if (!hasvideo) {
      XLog.i("[checkVideoPermission] hasvideo false", TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
      return videoPermission;
    } else {
      // On these brands the permission check is unreliable, so try opening the camera (up to 3 times)
      if ("Meizu".equals(Build.BRAND) || "SMARTISAN".equals(Build.BRAND)){
        int count = 0;
        boolean canOpen;
        // Example: two failed opens then a success end with count 3 and true; three failures end
        // the loop with false.
        do {
          canOpen = canOpenCamera();
          count++;
        } while (!canOpen && count < 3);
        videoPermission = canOpen;
      }else{
        int res = ContextCompat.checkSelfPermission(context,Manifest.permission.CAMERA);
        videoPermission = (res == PackageManager.PERMISSION_GRANTED);
      }
    }

    XLog.i("[checkVideoPermission] videoPermission = " + videoPermission, TAG, Thread.currentThread().getStackTrace()[2].getLineNumber());
    return videoPermission;

  }
}
