/*
 * Drives a singleton oral-evaluation popup with a ready-go Lottie animation, a scrolling content
 * text, a countdown label, a storage-permission layer and redo and submit buttons, and reports
 * clicks and timer events through OralCallback. Call setActivity before showing. showPopupWindow
 * builds the view and window on demand, records the root view and sets the isShow flag.
 * setVisibility hides the window or shows it again, replaying the last recorded move. Submit and a
 * timeout end in dismiss, which clears isShow, finishes the timer and drops the view and window,
 * so the next show rebuilds them.
 */
package com.zalnotra.oralEvaluation;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.CountDownTimer;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.BaseClassRoomActivity;
import com.zalnotra.utils.TKUserUtil;

public class OralPopupWindow implements View.OnClickListener {
    //公共
    private static volatile OralPopupWindow instance;
    /**
     * True from showPopupWindow until dismiss. setVisibility(VISIBLE) re-shows only while it is
     * set, and the timer's onFinish and the dismiss listener both check it.
     */
    private boolean isShow=false;
    /**
     * Last is_HaiPing value passed to movePopupWindow, replayed by setVisibility when the popup is
     * shown again.
     */
    private boolean isHaiping;
    private View contentView;
    private Activity mActivity;
    private PopupWindow popupWindow;
    private int offsetY;
    private int offsetX;
    /**
     * Last x and y passed to movePopupWindow. When both are zero, setVisibility replays no move.
     */
    private double moveX;
    private double movieY;
    private LottieAnimationView readyGO;
    /**
     * Content area whose laid-out size is copied onto the ready and permission layers on tablets.
     */
    LinearLayout tk_ll_content;
    private LinearLayout permissionLl;
    private LinearLayout readyLl;
    private TextView time;
    private TextView content;
    private TextView gotoPermit;
    /**
     * Current countdown. startCountTime replaces it, and dismiss finishes and cancels it but keeps
     * the reference.
     */
    CountDownTimer cdTimer;
    private View mRootView;
    private OralCallback callback;
    /**
     * Throws if the shared instance already exists, so only one object is created even if the
     * private constructor is reached another way.
     */
    private OralPopupWindow(){
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public void setCallback(OralCallback callback) {
        this.callback = callback;
    }

    /**
     * Creates the shared instance on first use, with double-checked locking on the volatile field.
     */
    public static OralPopupWindow getInstance(){
        if (instance == null) {
            synchronized (OralPopupWindow.class) {
                if (instance == null) {
                    instance = new OralPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Clears the shared reference so the next getInstance creates a new object. The existing
     * object is not dismissed here.
     */
    public void resetInstance() {
        instance = null;
    }

    public void setActivity(Activity activity) {
        mActivity = activity;
    }
    public void setRootView(View rootView) {
        mRootView = rootView;
    }

    /**
     * Does nothing until initPopupWindow has looked up the permission layer.
     */
    public void showOrHidePermission(boolean isShow){
        if (permissionLl != null) {
            permissionLl.setVisibility(isShow ? View.VISIBLE:View.GONE);
            // On tablets the permission layer is resized to match the content area. Posting defers
            // this until after layout, when the content area's width and height are known.
            if (Tools.isPad()){
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) permissionLl.getLayoutParams();
                        layoutParams.width = tk_ll_content.getWidth();
                        layoutParams.height = tk_ll_content.getHeight();
                        permissionLl.setLayoutParams(layoutParams);
                    }
                });
            }

        }
    }

    /**
     *初始化popwindow
     */
    public void initPopupWindow() {
        // Tablets and phones inflate different layouts, and later get different popup widths (530
        // dp against 390 dp).
        if (Tools.isPad()){
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_oral_pop, null);
        }else {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_oral_pop_phone, null);
        }
        // Redo only reports to the callback and leaves the popup open, unlike submit.
        contentView.findViewById(R.id.redo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    callback.clickRedo();
                }
            }
        });
        tk_ll_content = contentView.findViewById(R.id.tk_ll_content);
        readyGO = contentView.findViewById(R.id.ready_animation_view);
        readyLl = contentView.findViewById(R.id.ready_ll);
        permissionLl = contentView.findViewById(R.id.permisson_ll);
        gotoPermit =  contentView.findViewById(R.id.gotopermit);
        gotoPermit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null){
                    callback.clickPermission();
                }
            }
        });

        time = contentView.findViewById(R.id.time);
        readyGO.addAnimatorListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // When the ready-go animation ends, the ready layer is hidden and the callback is
                // told. If storage permission is missing, the permission layer is then shown and,
                // on tablets, resized after layout.
                readyLl.setVisibility(View.GONE);
                if(callback!=null){
                    callback.readygoEnd();
                }
                if (!BaseClassRoomActivity.checkStoragePermission(mActivity)) {
                    permissionLl.setVisibility(View.VISIBLE);
                    if (Tools.isPad()){
                        content.post(new Runnable() {
                            @Override
                            public void run() {
                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) permissionLl.getLayoutParams();
                                layoutParams.width = tk_ll_content.getWidth();
                                layoutParams.height = tk_ll_content.getHeight();
                                permissionLl.setLayoutParams(layoutParams);
                            }
                        });
                    }
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        // Submit reports to the callback first and then closes the popup through dismiss, which
        // also finishes and cancels the countdown.
        contentView.findViewById(R.id.commit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(callback!=null){
                    callback.clickSubmit();
                }
                dismiss();
            }
        });
        // Measuring here supplies the measured width and height that setVisibility uses when it
        // converts a recorded move into an offset.
        contentView.measure(0, 0);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mActivity);
        }
        content = contentView.findViewById(R.id.oral_content);
        // Lets the content text scroll within its own bounds when it is longer than the view.
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        popupWindow.setContentView(contentView);
        if (Tools.isPad()){
            popupWindow.setWidth(KeyBoardUtil.dp2px(mActivity, 530));
        }else {
            popupWindow.setWidth(KeyBoardUtil.dp2px(mActivity, 390));
        }


        // A transparent background drawable, so only the inflated layout is visible.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // Runs on every window dismissal. The timer is finished and cancelled only when isShow is
        // false, so hiding through setVisibility(GONE) keeps the countdown running. Calling
        // onFinish here reports nothing, because onFinish acts only while isShow is true.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (cdTimer != null && !isShow){
                    cdTimer.onFinish();
                    cdTimer.cancel();
                }
            }
        });
    }

    /**
     * Has no effect before initPopupWindow has found the time view.
     */
    public void setOrigTime(String origTime) {
        if (time != null){
            time.setText(origTime);
        }
    }

    /**
     * Cancels the animation and hides the animation view itself rather than readyLl. It then
     * repeats the storage-permission check that the animation's end would have done.
     */
    public void skipReadyGo(){
        if (readyGO != null){
            readyGO.cancelAnimation();
            readyGO.setVisibility(View.GONE);
        }
        if (!BaseClassRoomActivity.checkStoragePermission(mActivity)) {
            permissionLl.setVisibility(View.VISIBLE);
            if (Tools.isPad()){
                content.post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) permissionLl.getLayoutParams();
                        layoutParams.width = tk_ll_content.getWidth();
                        layoutParams.height = tk_ll_content.getHeight();
                        permissionLl.setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }

    public boolean isShowing(){
        return  popupWindow!=null&&popupWindow.isShowing();
    }

    /**
     * GONE dismisses the window but keeps isShow, the view and the window, so VISIBLE can show it
     * again at the recorded position. Other values only toggle nothing and call update.
     */
    public void setVisibility(int visibility){
        if (popupWindow!=null){
            if (visibility == View.GONE){
                popupWindow.dismiss();
                popupWindow.setTouchable(false);
            }else if (visibility == View.VISIBLE){
                if (mRootView != null && isShow){
                    showPopupWindow(mRootView);
                    if (moveX!=0||movieY!=0){
                        // The recorded values are reduced by half the space around the measured
                        // content. For example, a width of 1080 and content of 530 turn moveX 400
                        // into 400 - 275 = 125. That converted value is then what movePopupWindow
                        // stores.
                        movePopupWindow(mRootView,moveX - (ScreenScale.getScreenWidth(mActivity) - popupWindow.getContentView().getMeasuredWidth()) / 2,movieY - (ScreenScale.getScreenHeight(mActivity) - popupWindow.getContentView().getMeasuredHeight())/2,isHaiping);
                    }
                    if (offsetX!=0||offsetY!=0){
                        PopupWindowTools.movePopupWindow(popupWindow, offsetX - (ScreenScale.getScreenWidth(mActivity) - popupWindow.getContentView().getMeasuredWidth()) / 2, offsetY - (ScreenScale.getScreenHeight(mActivity) - popupWindow.getContentView().getMeasuredHeight())/2);
                    }
                }
                // Touchability follows visibility, and update applies these changes to the window
                // if it is showing.
                popupWindow.setTouchable(true);
            }
            popupWindow.update();
        }
    }

    /**
     * On tablets, after layout, the ready layer is given the content area's width and height.
     */
    public void setContent(String content){
        if (this.content != null) {
            this.content.setText(content);
        }
        if (Tools.isPad() && this.content != null){
            this.content.post(new Runnable() {
                @Override
                public void run() {
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) readyLl.getLayoutParams();
                    layoutParams.width = tk_ll_content.getWidth();
                    layoutParams.height = tk_ll_content.getHeight();
                    readyLl.setLayoutParams(layoutParams);
                }
            });
        }
    }

    /**
     * 展示popwindow
     * @param rootView
     */
    public void showPopupWindow(View rootView) {
        // The root view and isShow are recorded before the liveness check. So
        // setVisibility(VISIBLE) can still try to show the popup later, even if this call could
        // not display it.
        mRootView = rootView;
        isShow = true;
        // An existing view is reused, so a popup that was hidden and shown again keeps its text
        // and timer label.
        if (contentView == null) {
            initPopupWindow();
        }
        // Calling this while the popup is already visible does nothing, so repeated calls do not
        // stack windows.
        if (!popupWindow.isShowing()){
            if (rootView.getRootView() != null
                    && rootView.getContext() != null
                    && rootView.getContext() instanceof Activity
                    && !((Activity) (rootView.getContext())).isFinishing()
                    && !((Activity) (rootView.getContext())).isDestroyed()
                    && ((Activity) (rootView.getContext())).getWindow() != null) {
                popupWindow.showAtLocation(rootView.getRootView(), Gravity.CENTER, 0, 0);
            }
        }
    }

    public PopupWindow getPopupWindow() {
        return popupWindow;
    }

    /**
     * 关闭popwindow
     */
    public void dismiss() {
        // isShow is cleared first. The onFinish call just below and the dismiss listener then skip
        // the timeout callback.
        isShow = false;
        if (cdTimer != null){
            cdTimer.onFinish();
            cdTimer.cancel();
        }

        if (popupWindow != null && popupWindow.isShowing())
            popupWindow.dismiss();

        // Only contentView and popupWindow are cleared. The time, content and layer fields still
        // point at the old views until initPopupWindow replaces them.
        contentView = null;
        popupWindow = null;
    }


    @Override
    public void onClick(View v) {
        if (TKUserUtil.mySelf_isPlayback()){ //回放下，按钮无反映
            return;
        }

    }

    /**
     * Records the arguments so setVisibility can replay them after a re-show, then delegates the
     * actual move.
     */
    public void movePopupWindow(View rootView, double x, double y, boolean is_HaiPing){
        mRootView = rootView;
        moveX = x;
        movieY = y;
        isHaiping = is_HaiPing;
        PopupWindowTools.movePopupWindow(popupWindow, rootView, x, y, is_HaiPing);
    }

    /**
     * Any previous timer is cancelled, so only one countdown updates the label. Ticks come every
     * 1000 ms over the given number of milliseconds.
     */
    public void startCountTime(long time){
        if (cdTimer != null){
            cdTimer.cancel();
        }
        cdTimer = new CountDownTimer(time, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (OralPopupWindow.this.time != null){
                    // Shows whole seconds left, truncated: 5999 ms shows "5s".
                    OralPopupWindow.this.time.setText(millisUntilFinished/1000+"s");
                }

                // When a tick reports under one second left, onFinish runs at once instead of
                // waiting for the timer's own finish.
                if (millisUntilFinished/1000 == 0){
                    cdTimer.onFinish();
                }
            }

            @Override
            public void onFinish() {
                // A timeout is reported only while the popup is shown and has a callback. The
                // dismiss that follows clears isShow, so any later onFinish call reports nothing
                // more.
                if (isShow && callback != null){
                    callback.timeout();
                    dismiss();
                }
            }
        };
        cdTimer.start();
    }

    /**
     * Events the popup reports: the redo, submit and permission clicks, the end of the ready-go
     * animation, and the countdown timeout.
     */
    public interface OralCallback {
        void clickRedo();
        void readygoEnd();
        void clickPermission();
        void timeout();
        void clickSubmit();
    }


}
