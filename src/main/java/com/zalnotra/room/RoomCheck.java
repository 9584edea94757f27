package com.zalnotra.room;

import android.app.Activity;

import com.zalnotra.R;
import com.zalnotra.tools.TKToast;

/**
 * 权限被拒绝后的提示
 */
public class RoomCheck {

    private static volatile RoomCheck mInstance = null;

    private RoomCheck() {
    }

    public static RoomCheck getInstance() {
        if (mInstance == null) {
            synchronized (RoomCheck.class) {
                if (mInstance == null) {
                    mInstance = new RoomCheck();
                }
            }
        }
        return mInstance;
    }

    public void checkCamera(Activity activity) {
        TKToast.showToast(activity, R.string.camera_preview_disable);
    }

    public void checkMicrophone(Activity activity) {
        TKToast.showToast(activity, R.string.microphone_preview_describe_disable_new);
    }

    public void checkStorage(Activity activity) {
        TKToast.showToast(activity, R.string.tk_permission_storage_desc);
    }
}
