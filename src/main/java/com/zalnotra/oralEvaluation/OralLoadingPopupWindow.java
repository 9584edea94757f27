/*
 * Shows a small loading popup centred over an activity's root view, from a lazily created
 * singleton. Call setActivity first, because the view is inflated from that activity and the
 * window is created for it. Each show dismisses and discards any earlier popup, then rebuilds the
 * view and window before displaying them. Dismissing clears both references, so the next show
 * starts from scratch.
 */
package com.zalnotra.oralEvaluation;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;

public class OralLoadingPopupWindow  {

    //公共
    private static volatile OralLoadingPopupWindow instance;
    private View contentView;
    private PopupWindow popupWindow;
    private Activity mActivity;
    /**
     * Throws if the shared instance already exists, so only one object is ever created even if the
     * private constructor is reached some other way.
     */
    private OralLoadingPopupWindow(){
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check skip the lock
     * once the instance has been published.
     */
    public static OralLoadingPopupWindow getInstance(){

        if (instance == null) {
            synchronized (OralLoadingPopupWindow.class) {
                if (instance == null) {
                    instance = new OralLoadingPopupWindow();
                }
            }
        }
        return instance;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }

    /**
     *初始化popwindow
     */
    public void initPopupWindow() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_oral_loading_pop, null);
        // Measuring with zero specs (unspecified) gives the inflated content its natural size
        // before it is attached.
        contentView.measure(0,0);
        if (popupWindow == null){
            popupWindow = new PopupWindow(mActivity);
        }

        popupWindow.setContentView(contentView);
        popupWindow.setWidth(KeyBoardUtil.dp2px(mActivity,60));
        popupWindow.setHeight(KeyBoardUtil.dp2px(mActivity,60));
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {

            }
        });
    }


    public boolean isShowing(){
        return  popupWindow!=null&&popupWindow.isShowing();
    }

    /**
     * 展示popwindow
     * @param rootView
     */
    public void showPopupWindow(View rootView) {
        // Dismissing first leaves popupWindow null, so initPopupWindow always builds a new
        // PopupWindow rather than reusing the old one.
        dismiss();
        initPopupWindow();
        // The popup is shown only when the view belongs to a live activity that has a window;
        // otherwise it is built but stays hidden, and isShowing returns false.
        if (rootView.getRootView() != null
                && rootView.getContext() != null
                && rootView.getContext() instanceof Activity
                && !((Activity) (rootView.getContext())).isFinishing()
                && !((Activity) (rootView.getContext())).isDestroyed()
                && ((Activity) (rootView.getContext())).getWindow() != null) {
            popupWindow.showAtLocation(rootView.getRootView(), Gravity.CENTER, 0, 0);
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 关闭popwindow
     */
    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        // With both references cleared, getPopupWindow returns null until the next show.
        contentView = null;
        popupWindow = null;
    }
}
