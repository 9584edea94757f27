/*
 * Abstract popup that inflates a fixed layout 320 dp wide with wrapped height and closes on
 * outside touches, and every dismissal is forwarded to the subclass's dismissListener.
 */
package com.zalnotra.toolcase.groups;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talmeno.utils.KeyBoardUtil;
import com.zalnotra.R;

public abstract class UnGroupedPopupWindow extends PopupWindow {

    private Context mContext;
    private View view;

    public UnGroupedPopupWindow(Context context) {
        mContext = context;
        view = LayoutInflater.from(context).inflate(R.layout.un_grouped_popup_window, null);

        setWidth(KeyBoardUtil.dp2px(context, 320));
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setOutsideTouchable(true);
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                dismissListener();
            }
        });
    }

    abstract public void dismissListener();

    public void showUnGroupedPopupWindow(View parent) {
        getContentView().measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        // The content is measured before it is shown so its width is known. The negative x offset
        // puts the popup's right edge 5 dp left of the anchor's left edge, and the y offset lifts
        // it 32 dp above the anchor's bottom.
        int xOffset = -getContentView().getMeasuredWidth() - KeyBoardUtil.dp2px(mContext, 5);
        int yOffset = -KeyBoardUtil.dp2px(mContext, 32);
        showAsDropDown(parent, xOffset, yOffset);
    }

    public void closePop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
