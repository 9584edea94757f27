/*
 * Shows a small popup menu with three sources (cloud file, album, camera) and forwards the user's
 * pick to a CourseDialog.PopupWindowClick callback. One shared instance comes from getInstance.
 * Each showPopupWindow call drops the previous popup, stores the activity, rebuilds the view
 * through initPopupWindow and shows it near the top-right of the screen.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.dialog.CourseDialog;

public class CourseChoosePopupWindow implements View.OnClickListener {

    private View contentView;
    private PopupWindow popupWindow;
    private TextView tvCloudPhoto, tkKvCloudFile, tvCloudAlbum, tvSelectAll, tvSelect;
    private Activity mActivity;
    /**
     * Volatile, so the double-checked locking in getInstance never hands another thread a partly
     * built object.
     */
    private static volatile CourseChoosePopupWindow instance;
    private CourseDialog.PopupWindowClick popupWindowClick;

    /**
     * Throws while an instance is held, so resetInstance must clear it before a second object can
     * be made.
     */
    private CourseChoosePopupWindow() {
        if (instance != null)
            throw new RuntimeException("instance is exist!");
    }

    /**
     * The next getInstance call builds a new object, while callers still holding this one keep
     * using it.
     */
    public void resetInstance() {
        instance = null;
    }

    public static CourseChoosePopupWindow getInstance() {
        if (instance == null) {
            synchronized (CourseChoosePopupWindow.class) {
                if (instance == null)
                    instance = new CourseChoosePopupWindow();
            }
        }
        return instance;
    }

    /**
     * Needs mActivity set first, which showPopupWindow does; it reuses an existing PopupWindow if
     * one is present.
     */
    public void initPopupWindow() {
        LayoutInflater inflater = LayoutInflater.from(mActivity);
        contentView = inflater.inflate(R.layout.course_choose_popup, null);
        tvCloudAlbum = contentView.findViewById(R.id.tk_tv_cloud_album);
        tvCloudPhoto = contentView.findViewById(R.id.tk_tv_cloud_photo);
        tkKvCloudFile = contentView.findViewById(R.id.tk_tv_cloud_file);
        tkKvCloudFile.setOnClickListener(this);
        tvCloudAlbum.setOnClickListener(this);
        tvCloudPhoto.setOnClickListener(this);
        int width = ScreenScale.getScaleValueByWidth(mActivity, 126);
        if (popupWindow == null)
            popupWindow = new PopupWindow(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
    }

    public void showPopupWindow(Activity activity, View rootView, final ImageView arrow) {
        // Nulling both forces initPopupWindow to build a fresh popup for the given activity.
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();
        contentView = null;
        popupWindow = null;
        mActivity = activity;
        initPopupWindow();
        // 获取需要在其上方显示的控件的位置信息
        int[] location = new int[2];
        rootView.getLocationOnScreen(location);

        // 获取自身的长宽高
        int width = rootView.getMeasuredWidth();
        int height = rootView.getMeasuredHeight();
        int popupWindowWidth = popupWindow.getWidth();
        int popupWindowHeight = popupWindow.getHeight();

        // 计算Popup Window的坐标
        int x = location[0];
        int y = location[1];

        if (!(mActivity == null || mActivity.isFinishing())) {
            // The popup sits 146 scaled units from the right edge and 80 down, so its 126-wide
            // body ends about 20 units short of the edge; rootView only supplies the window.
            popupWindow.showAtLocation(rootView, Gravity.NO_GRAVITY, ScreenScale.getScreenWidth(mActivity) - ScreenScale.getScaleValueByWidth(mActivity, 146), ScreenScale.getScaleValueByHeight(mActivity, 80));
        }

    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.tk_tv_cloud_file) {
            if (popupWindowClick != null)
                popupWindowClick.chooseFile();
        } else if (viewId == R.id.tk_tv_cloud_album) {
            if (popupWindowClick != null)
                popupWindowClick.choose_photo();
        } else if (viewId == R.id.tk_tv_cloud_photo) {
            if (popupWindowClick != null)
                popupWindowClick.take_photo();
        }
        // Dismisses on every click, even when no callback is set.
        popupWindow.dismiss();
    }

    public void setPopupWindowClick(CourseDialog.PopupWindowClick popupWindowClick) {
        this.popupWindowClick = popupWindowClick;
    }
}
