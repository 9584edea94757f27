package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.interfaces.UploadPhotoPopupWindowClick;
import com.zalnotra.tools.ScreenScale;

/**
 * The title bar's photo menu: take a photo or pick one from the album, for the video stream
 * (type 105). Dismissing it unchecks the title bar button.
 */
public class UploadPhotoPopupWindowUtils {

    private static volatile UploadPhotoPopupWindowUtils instance;
    private PopupWindow popupWindow;

    public static UploadPhotoPopupWindowUtils getInstance() {
        if (instance == null) {
            synchronized (UploadPhotoPopupWindowUtils.class) {
                if (instance == null) {
                    instance = new UploadPhotoPopupWindowUtils();
                }
            }
        }
        return instance;
    }

    public void showPopupWindow(Activity activity, CheckBox anchor, UploadPhotoPopupWindowClick click) {
        setDismiss();
        View contentView = LayoutInflater.from(activity).inflate(R.layout.course_choose_popup, null);
        contentView.findViewById(R.id.tk_tv_cloud_file).setVisibility(View.GONE);
        contentView.findViewById(R.id.tk_tv_cloud_photo).setOnClickListener(v -> {
            setDismiss();
            click.cameraClickListener();
        });
        contentView.findViewById(R.id.tk_tv_cloud_album).setOnClickListener(v -> {
            setDismiss();
            click.photosClickListener(105);
        });
        popupWindow = new PopupWindow(contentView, ScreenScale.getScaleValueByWidth(activity, 126),
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(() -> anchor.setChecked(false));
        if (!activity.isFinishing()) {
            popupWindow.showAsDropDown(anchor, 0, 0, Gravity.END);
        }
    }

    public void setDismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        popupWindow = null;
    }
}
