/*
 * Shows a raise-hand hint bubble to the left of an anchor view through a lazily created shared
 * instance. Each showPopupWindow first dismisses and discards the previous popup, then inflates a
 * fresh layout and shows it only while the activity is alive. The layout uses blue styling when
 * the room type is 8.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.ui.view.BasePopupWindow;

public class RaseHandTipPopWindow {

    private static RaseHandTipPopWindow instance;
    private View contentView;
    public  PopupWindow raseHandTipPopWindow;

    private RaseHandTipPopWindow() {

        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }

    }

    public static RaseHandTipPopWindow getInstance() {
        if (instance == null) {
            synchronized (RaseHandTipPopWindow.class) {
                if (instance == null) {
                    instance = new RaseHandTipPopWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Clears only the static reference; a popup still held by the old object is not dismissed by
     * this.
     */
    public void resetInstance() {
        instance = null;
    }

    /**
     * 初始化弹窗
     * @param mContext
     */
    public void initPopupWindow(Context mContext) {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_rase_hand_tip_pop, null);
        TextView textView = contentView.findViewById(R.id.tv_rase_hand_tip);
        ImageView imageView = contentView.findViewById(R.id.iv_rase_hand_tip);
        if (RoomInfo.getInstance().getRoomType() == 8) {
            textView.setBackgroundResource(R.drawable.tk_round_39f_12);
            textView.setTextColor(0xffFFFFFF);
            imageView.setImageResource(R.drawable.tk_rase_hand_right_blue);
        }

        raseHandTipPopWindow = new BasePopupWindow(mContext);
        raseHandTipPopWindow.setContentView(contentView);
        raseHandTipPopWindow.setBackgroundDrawable(new BitmapDrawable());
        raseHandTipPopWindow.setFocusable(false);
        raseHandTipPopWindow.setOutsideTouchable(true);
    }

    /**
     * 显示弹窗
     * @param activity  当前activity
     * @param view      弹窗锚点view, 根据锚点定显示位置
     */
    public void showPopupWindow(Activity activity, View view) {

        dismiss();
        initPopupWindow(activity);

        contentView.measure(0, 0);
        raseHandTipPopWindow.getContentView().measure(0, 0);
        // Window height is the anchor's height plus 20 px.
        raseHandTipPopWindow.setHeight(view.getHeight() + 20);     // 高度

        int fatherWidth = contentView.getMeasuredWidth();
        int fatherHeight = contentView.getMeasuredHeight();

        int height = view.getMeasuredHeight();

        final int[] location = new int[2]; // 获取view的位置
        view.getLocationOnScreen(location);// 获取view的位置

        if (activity != null && !activity.isDestroyed() && !activity.isFinishing()) {
            // Example: with a 200x60 content view and an 80 px anchor, the offsets are -210 and
            // -110. This shifts the bubble left of the anchor by its width plus 10 px and raises
            // it from the anchor's bottom edge.
            raseHandTipPopWindow.showAsDropDown(view, -fatherWidth - 10, -height - fatherHeight / 2);
        }
    }


    /**
     * 隐藏弹窗
     */
    public void dismiss() {
        // Nulling the field makes the next show build a fresh window.
        if (raseHandTipPopWindow != null) {
            if (raseHandTipPopWindow.isShowing()) {
                raseHandTipPopWindow.dismiss();
            }
            raseHandTipPopWindow = null;
        }
    }


}
