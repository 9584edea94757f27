/*
 * Floating popup with a Lottie animation. Outside touches do not close it, it can be dragged, and
 * it first appears centred near the bottom of the anchor's root view. One shared instance comes
 * from getInstance, and setActivity must supply the context before the first show, because
 * initPopupWindow inflates from it. isShow records that the popup should be visible, so
 * setVisibility can hide it with GONE and bring it back with VISIBLE. When it comes back, the
 * stored move values and the last drag offset from onMove are applied again. Each dismissal asks
 * ToolsPopupWindow to reset the timer tool. Opening reports the value 6 to an optional
 * ShowingPopupWindowInterface.
 */
package com.zalnotra.toolcase.answer;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.airbnb.lottie.LottieAnimationView;
import com.zalnotra.R;
import com.zalnotra.interfaces.ShowingPopupWindowInterface;
import com.zalnotra.toolcase.TimerPopupWindow;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.utils.TabletDeviceUtil;

public class StartReadingPopupWindow implements View.OnClickListener, MovePopupwindowTouchListener.onMoveListener {

    /**
     * Volatile so the double-checked read in getInstance sees a fully built object.
     */
    private static volatile StartReadingPopupWindow instance = null;

    private StartReadingPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static StartReadingPopupWindow getInstance() {
        if (instance == null) {
            synchronized (TimerPopupWindow.class) {
                if (instance == null) {
                    instance = new StartReadingPopupWindow();
                }
            }
        }
        return instance;
    }

    private Context mContext;
    private RelativeLayout contentView;
    private PopupWindow startReadingPopupWindow;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    /**
     * Values stored by movePopupWindow and passed back to it when setVisibility(View.VISIBLE)
     * shows the popup again.
     */
    private boolean isHaiping;
    private double moveX, movieY;
    /**
     * Last drag offset reported by onMove; setVisibility(View.VISIBLE) moves the window by it
     * again through PopupWindowTools.
     */
    private int offsetX, offsetY;
    private View mRootView;
    private LottieAnimationView tk_animal_view;
    private ShowingPopupWindowInterface showingPopupWindowInterface;

    /**
     * Must be called before the first showPopupWindow, since initPopupWindow inflates and sizes
     * the window from this context.
     */
    public void setActivity(Context context) {
        mContext = context;
    }

    /* 防止重复弹出 */
    private boolean isShow = false;

    public boolean isShow() {
        return isShow;
    }

    /**
     * Drops only the static reference; the next getInstance builds a new object with empty state.
     */
    public void resetInstance() {
        instance = null;
    }


    /**
     * The window is a quarter of the screen wide. Its height is 13% of screen height on tablets
     * and 20% elsewhere, so a 1200 px tall screen gives 156 or 240. The window is created only
     * once, so later calls keep the first size.
     */
    public void initPopupWindow() {

        contentView = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.tk_layout_tools_start_reading, null);
        tk_animal_view = contentView.findViewById(R.id.tk_animal_view);

        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int height = 0;
        if (TabletDeviceUtil.isTabletDevice(mContext)) {
            height = (int)(ScreenScale.getScreenHeight(mContext) * 0.13);
        } else {
            height = (int)(ScreenScale.getScreenHeight(mContext) * 0.2);
        }
        if (startReadingPopupWindow == null) {
            startReadingPopupWindow = new PopupWindow(
                    ScreenScale.getScreenWidth(mContext) / 4,
                    height);
        }

        startReadingPopupWindow.setContentView(contentView);
        startReadingPopupWindow.setBackgroundDrawable(new ColorDrawable(0));//去除默认的背景
        startReadingPopupWindow.setOutsideTouchable(false);//不可以在窗口外部点击取消
        startReadingPopupWindow.setTouchable(true);

        // The tag 6 is the same value this class passes to popupWindowShowing when the popup
        // opens.
        contentView.setTag(6);
        // The drag listener is made once and bound to the window that exists at that point; later
        // calls only reattach it to the new content view.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(startReadingPopupWindow, mContext);
            movePopupwindowTouchListener.setOnMoveListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);

        startReadingPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.timer);
            }
        });
    }

    /**
     * GONE dismisses the window but keeps isShow, so VISIBLE can reopen it. VISIBLE reopens only
     * when content exists and isShow is set, then applies the stored move values and drag offset
     * again.
     */
    public void setVisibility(int visibility) {
        if (startReadingPopupWindow != null) {
            if (visibility == View.GONE) {
                startReadingPopupWindow.dismiss();
                startReadingPopupWindow.setTouchable(false);
            } else if (visibility == View.VISIBLE) {
                if (contentView != null && isShow) {
                    showPopupWindow(contentView);
                    if (moveX != 0 || movieY != 0) {
                        movePopupWindow(contentView, moveX, movieY, isHaiping);
                    }
                    if (offsetX != 0 || offsetY != 0) {
                        PopupWindowTools.movePopupWindow(startReadingPopupWindow, offsetX, offsetY);
                    }
                }
                startReadingPopupWindow.setTouchable(true);
            }
            // update applies the changed touchable flag to a window that is still on screen.
            startReadingPopupWindow.update();
        }
    }

    /**
     * The anchor's context must be an Activity because of the casts below. The method returns
     * without showing if that activity is finishing, destroyed or has no window.
     */
    public void showPopupWindow(View view) {

        if (view.getContext() == null || ((Activity) view.getContext()).isFinishing() || ((Activity) view.getContext()).isDestroyed() || ((Activity) view.getContext()).getWindow() == null) {
            return;
        }
        isShow = true;
        mRootView = view;
        // Built on the first show; later shows only turn touch back on.
        if (contentView == null) {
            initPopupWindow();
        } else {
            startReadingPopupWindow.setTouchable(true);
        }
        tk_animal_view.playAnimation();
        movePopupwindowTouchListener.setView(mRootView.getRootView());
        // Positioning happens only when the window is not already showing, so repeated calls do
        // not jump it back after a drag.
        if (!startReadingPopupWindow.isShowing()) {
            if (showingPopupWindowInterface != null) {
                showingPopupWindowInterface.popupWindowShowing(6);
            }
            int[] location = new int[2];
            view.getRootView().getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            int measuredWidth = view.getRootView().getMeasuredWidth();
            int measuredHeight = view.getRootView().getMeasuredHeight();

            // Example: a 1080×1920 root at (0, 0) and a 270×240 popup give x = 405 and y = 1920 -
            // 240 - 100 = 1580. The popup is centred horizontally and sits 100 px above the bottom
            // edge.
            int desWidth = measuredWidth - startReadingPopupWindow.getWidth();
            int desHeight = measuredHeight - startReadingPopupWindow.getHeight();

            startReadingPopupWindow.showAtLocation(view, Gravity.NO_GRAVITY, x + desWidth / 2, y + desHeight - 100);
        }
    }

    public PopupWindow getPopupWindow() {
        return startReadingPopupWindow;
    }

    /**
     * Clearing isShow first means a later setVisibility(View.VISIBLE) will not reopen the popup.
     */
    public void dismiss() {
        isShow = false;
        if (startReadingPopupWindow != null && startReadingPopupWindow.isShowing()) {
            startReadingPopupWindow.dismiss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
    }

    @Override
    public void onMove(int moveX, int moveY) {
        this.offsetX = moveX;
        this.offsetY = moveY;
    }

    public boolean isShowing() {
        if (startReadingPopupWindow != null && startReadingPopupWindow.isShowing()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Only records the values and anchor; it does not move the window itself.
     */
    public void movePopupWindow(View view, double moveXPresent, double moveYPresent, boolean isHaiping) {
        this.mRootView = view;
        this.moveX = moveXPresent;
        this.movieY = moveYPresent;
        this.isHaiping = isHaiping;
    }

    public void setShowingPopupWindowInterface(ShowingPopupWindowInterface showingPopupWindowInterface) {
        this.showingPopupWindowInterface = showingPopupWindowInterface;
    }

}
