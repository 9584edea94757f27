package com.zalnotra.viewutils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;

import com.zalnotra.R;
import com.zalnotra.tools.Tools;

/**
 * 护眼模式：在屏幕上盖一层暖色的悬浮窗（需要悬浮窗权限）
 */
public class EyeProtectionUtil {

    private static View suspensionView;

    /**
     * 没有悬浮窗权限时说明原因并去设置，结果回到 onActivityResult 的请求码 100
     */
    public static void showDialog(Activity activity) {
        Tools.showDialog(activity, R.string.remind, activity.getString(R.string.tk_eye_protection_permission), dialog -> {
            dialog.dismiss();
            activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())), 100);
        });
    }

    public static void openSuspensionWindow(Activity activity, boolean open) {
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        if (open && suspensionView == null) {
            suspensionView = new View(activity.getApplicationContext());
            suspensionView.setBackgroundResource(R.color.tk_eye_protection);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                            | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                    PixelFormat.TRANSLUCENT);
            windowManager.addView(suspensionView, params);
        } else if (!open && suspensionView != null) {
            windowManager.removeView(suspensionView);
            suspensionView = null;
        }
    }
}
