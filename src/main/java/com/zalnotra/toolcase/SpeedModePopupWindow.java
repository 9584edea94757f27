/*
 * Shows a speed-mode notice centred below an anchor view and stores the user's checkbox choice.
 * The single shared instance builds a new 365dp-wide window only when none is currently showing.
 * The confirm button writes the checkbox state to the shared-preference key "speedmode" and
 * dismisses the window. Every dismissal, whether from that button or a touch outside, notifies the
 * CloseSpeedModeWindow callback registered at that time.
 */
package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.ui.view.BasePopupWindow;
import com.zalnotra.utils.SharePreferenceUtil;

public class SpeedModePopupWindow {

    private static volatile SpeedModePopupWindow instance;
    private View contentView;
    private ConstraintLayout speedModeCl;
    private CheckBox speed_mode_cb;
    private TextView speed_mode_tv_know;
    public PopupWindow speedModePopupWindow;

    /**
     * Callback told whenever the window closes; it may be null, in which case the dismissal is
     * silent.
     */
    private CloseSpeedModeWindow popup_click;

    public interface CloseSpeedModeWindow {
        void close_speed_mode_window();
    }

    private SpeedModePopupWindow() {

        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }

    }

    public static SpeedModePopupWindow getInstance() {
        if (instance == null) {
            synchronized (SpeedModePopupWindow.class) {
                if (instance == null) {
                    instance = new SpeedModePopupWindow();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * 初始化弹窗
     * @param mContext
     */
    public void initPopupWindow(Context mContext) {

        contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_speed_model_pop, null);
        speedModeCl = contentView.findViewById(R.id.speed_mode_cl);
        speed_mode_cb = contentView.findViewById(R.id.speed_mode_cb);
        speed_mode_tv_know = contentView.findViewById(R.id.speed_mode_tv_know);

        speedModePopupWindow = new BasePopupWindow(mContext);
        speedModePopupWindow.setContentView(contentView);
        speedModePopupWindow.setBackgroundDrawable(new BitmapDrawable());
        speedModePopupWindow.setFocusable(false);
        speedModePopupWindow.setOutsideTouchable(true);

        speed_mode_tv_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores exactly the checkbox state, so an unchecked box writes false rather than
                // leaving the key unset.
                SharePreferenceUtil.putBoolean(mContext, "speedmode", speed_mode_cb.isChecked() ? true : false);
                dismiss();
            }
        });

        // 设置弹窗背景色
        speedModeCl.setBackgroundResource(R.drawable.tk_round_423c71);
        speed_mode_tv_know.setBackgroundResource(R.drawable.tk_round_ffdc54);
        speed_mode_cb.setBackgroundResource(R.drawable.tk_speed_model_checkbox);

    }

    /**
     * 显示弹窗
     * @param mContext  当前activity
     * @param view      弹窗锚点view, 根据锚点定显示位置
     */
    public void showPopupWindow(Context mContext, View view) {
        // Skips everything while a window is already showing, so repeated calls never stack
        // duplicates.
        if (speedModePopupWindow == null || !speedModePopupWindow.isShowing()) {

            initPopupWindow(mContext);

            contentView.measure(0, 0);
            speedModePopupWindow.setWidth(KeyBoardUtil.dp2px(mContext, 365));        //宽度
            speedModePopupWindow.getContentView().measure(0, 0);

            // 获取view的宽高
            int viewWidth = view.getWidth();
            int fatherWidth = KeyBoardUtil.dp2px(mContext, 365);
            // Example: a 400 px anchor at density 2 gives fatherWidth 730 and an offset of 200 -
            // 365 = -165, centring the window on the anchor's midpoint.
            int conttentWidth = viewWidth/2 - fatherWidth/2;

            if (speedModePopupWindow != null) {
                // 弹窗显示位置  锚点view 居中
                speedModePopupWindow.showAsDropDown(view, conttentWidth, 0);
            }

            // 弹出窗消失 设置
            if (speedModePopupWindow != null) {
                // Set after showing; it still catches later dismissals, including the one
                // triggered by the confirm button.
                speedModePopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // 弹出窗消失
                        if (popup_click != null){
                            popup_click.close_speed_mode_window();
                        }
                    }
                });
            }

        }
    }

    /**
     * 隐藏弹窗
     */
    public void dismiss() {
        // Nulling the field lets the guard in showPopupWindow build a fresh window next time.
        if (speedModePopupWindow != null) {
            if (speedModePopupWindow.isShowing()) {
                speedModePopupWindow.dismiss();
            }
            speedModePopupWindow = null;
        }
    }

    /**
     * Replaces any earlier callback; the dismiss listener reads it at dismissal time.
     */
    public void setPopupWindowClick(CloseSpeedModeWindow listener) {
        this.popup_click = listener;
    }
}
