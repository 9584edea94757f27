/*
 * Reports horizontal swipes across this text view to an OnSlideListener. The start x is taken on
 * ACTION_DOWN and the offset measured on ACTION_UP; a swipe past 100 pixels calls the matching
 * callback and the UP event is withheld from normal handling.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatTextView;

import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.utils.TKUserUtil;

public class ChatInputTextView extends AppCompatTextView {
    private static int MOVE_MINX = 100;
    private float downX;
    private float mDiffX;

    public OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }


    public ChatInputTextView(Context context) {
        super(context);
    }

    public ChatInputTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChatInputTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When both conditions hold, swipes are not detected and the view behaves like a plain
        // text view.
        if (!RoomMediaManager.getInstance().initTxVideo() && TKUserUtil.mySelf_isSpectator()) {
            return super.dispatchTouchEvent(ev);
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = (int) ev.getX();
                break;
            case MotionEvent.ACTION_UP:
                mDiffX = ev.getX() - downX;
                if (iSlideLeft()) {
                    if (onSlideListener != null) {
                        onSlideListener.onSlideLeft();
                    }
                    // Returning false without calling super keeps the UP from reaching the text
                    // view, so a swipe does not also register as a click.
                    return false;
                } else if (iSlideRight()) {
                    if (onSlideListener != null) {
                        onSlideListener.onSlideRight();
                    }
                    return false;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    //判断右滑（在左滑判断之后调用）
    private boolean iSlideRight() {
        // Uses the absolute offset, so -150 would also pass; only the left check running first
        // makes this mean a rightward offset above 100.
        return Math.abs(mDiffX) > MOVE_MINX ? true : false;
    }

    //判断是左滑
    private boolean iSlideLeft() {
        return mDiffX < -MOVE_MINX ? true : false;
    }


    public interface OnSlideListener {

        /**
         * 向右滑的情况
         */
        void onSlideRight();

        /**
         * 向左滑的情况
         */
        void onSlideLeft();
    }


}
