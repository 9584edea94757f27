/*
 * A ListView that ignores touches to the right of its widest visible row, remeasuring the visible
 * rows before dispatch whenever none has been measured yet or the last visible position has
 * changed.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

public class ChlistView extends ListView {
    private final boolean NEED_CHECK_FIELDS = true;

    private float mLastMotionY;
    private float mOriginalX = 0;

    private boolean isMove = false;
    private float mDiffY;
    private boolean isScroll = false;
    private float mDiffX;
    private static int MOVE_MINX = 80;  //移动的最小距离
    private float downX;
    private boolean isVLiveType = false;
    private long startClickTime = 0;
    public boolean isShow;
    int maxWidth=-1;
    int lastVisiblePosition=-1;

    public OnSlideListener onSlideListener;

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    public ChlistView(Context context) {
        super(context);
    }

    public ChlistView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChlistView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setVLiveType(boolean vLiveType) {
        this.isVLiveType = vLiveType;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // 可见项变化时重新测量最大条目宽度，超出该宽度的触摸不处理
        if (maxWidth==-1 ||lastVisiblePosition!= getLastVisiblePosition()){
            int firstVisiblePosition = getFirstVisiblePosition();
            lastVisiblePosition = getLastVisiblePosition();
            for (int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                // Rows are inflated afresh from the adapter with no view to reuse, then measured
                // with unspecified width and height, since 0 encodes MeasureSpec.UNSPECIFIED with
                // size 0.
                View view = getAdapter().getView(i, null, this);
                 view.measure(0, 0);
                // maxWidth is never reset, so it only grows: rows 300 and 450 wide give 450 and
                // stay so after scrolling to narrower rows.
                maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
            }
        }
        // With maxWidth 450, a touch at x 500 returns false and reaches neither the list nor its
        // rows.
        if (maxWidth!=-1&&ev.getX()>maxWidth){
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }


    public interface OnSlideListener {
        void onSlide(float distance);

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
