/*
 * A wrap-content popup that shows a text bubble centred below an anchor view. The constructor
 * inflates the layout and keeps the bubble TextView, ShowTipPop fills and places it, and
 * closeTipPop dismisses it only while it is showing.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.ui.activity.TKBaseActivity;

public class FocusModeTipPop extends PopupWindow {

    private TextView playbackBubble;
    private View view;
    private Context mContext;
    private ConstraintLayout rootview;

    public FocusModeTipPop(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.focusmode_tip_pop, null);
        setWidth(LinearLayout.LayoutParams.WRAP_CONTENT);
        setHeight(LinearLayout.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        mContext = context;

        playbackBubble = (TextView) view.findViewById(R.id.tk_tv_select);
        rootview = (ConstraintLayout) view.findViewById(R.id.ll_root);
    }


    public void ShowTipPop(View anchor, String message) {

        if (anchor == null) {
            return;
        }

        // Nothing is shown unless the anchor is visible.
        if (anchor.getVisibility() == View.VISIBLE) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            // Despite its name this holds the anchor's left screen x, reduced by haipingHeight
            // when isHaiping is set; the bubble may be at most twice that minus 20 wide.
            int screenWidth = location[0] - (TKBaseActivity.isHaiping ? TKBaseActivity.haipingHeight : 0);
            playbackBubble.setMaxWidth(screenWidth * 2 - 20);
            playbackBubble.setText(message);

            // The popup is not laid out yet, so it is measured here to learn its width; offsetX
            // then centres it, e.g. an anchor 100 wide and a popup 60 wide give 50 - 30 = 20.
            getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
            int anchwidth = anchor.getWidth();
            int width = getContentView().getMeasuredWidth();
            int offsetX = anchwidth / 2 - width / 2;
            int offsetY = 0;
            this.showAsDropDown(anchor, offsetX, offsetY);
        }

    }


    public void closeTipPop() {
        if (isShowing()) {
            dismiss();
        }

    }


}
