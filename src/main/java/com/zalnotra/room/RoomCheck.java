package com.zalnotra.room;

import android.app.Activity;

import com.zalnotra.R;
import com.zalnotra.tools.TKToast;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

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
        showDeviceProblem(activity, R.string.camera_preview_disable);
    }

    public void checkMicrophone(Activity activity) {
        showDeviceProblem(activity, R.string.microphone_preview_describe_disable_new);
    }

    /**
     * 设备无权限：提示框可去应用设置里打开权限
     */
    private void showDeviceProblem(Activity activity, int title) {
        DeviceProblemPopupwindow.getInstance().showPopupWindow(activity, activity.getWindow().getDecorView(),
                activity.getString(title), activity.getString(R.string.tk_device_have_no_permissions));
    }

    public void checkStorage(Activity activity) {
        TKToast.showToast(activity, R.string.tk_permission_storage_desc);
    }
}
