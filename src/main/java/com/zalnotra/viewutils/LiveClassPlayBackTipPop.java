/*
 * A wrap-content popup that shows a time string as a bubble just below an anchor view, shifted so
 * that it sits roughly centred on the anchor.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

public class LiveClassPlayBackTipPop extends PopupWindow {

    private View view;
    private Context mContext;
    private TextView playbackBubble;

    public LiveClassPlayBackTipPop(Context context) {
        view = LayoutInflater.from(context).inflate(R.layout.live_class_playback_tip_pop, null);
        this.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setContentView(view);
        playbackBubble = view.findViewById(R.id.tk_tv_select);
    }

    /**
     * Does nothing if the anchor is missing or not visible. measure(0,0) gives the unconstrained
     * width before showing. For example, anchor width 200 and popup width 80 give an x offset of
     * 100 − 40 + 20 = 80.
     */
    public void ShowTipPop(View anchorView, String time){
        if (anchorView != null && anchorView.getVisibility() == View.VISIBLE){
            playbackBubble.setText(time);
            getContentView().measure(0,0);
            int width = anchorView.getWidth();
            int popupWidth = getContentView().getMeasuredWidth();
            showAsDropDown(anchorView,width /2 - popupWidth /2 + 20,0);
        }
    }

    public void closeTipPop(){
        if (isShowing()){
            dismiss();
        }
    }
}
