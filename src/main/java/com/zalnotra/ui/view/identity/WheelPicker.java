package com.zalnotra.ui.view.identity;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 竖向滚轮选择器：中间一项为选中项，上下各显示 halfVisibleItemCount 项；拖动、甩动后停在最近的一项并回调
 */
public class WheelPicker<T> extends View {

    private List<T> mDataList = new ArrayList<>();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mTextColor = 0xff222222;
    private int mSelectedItemTextColor = 0xff000000;
    private int mTextSize = 40;
    private int mSelectedItemTextSize = 40;
    private int mHalfVisibleItemCount = 2;
    private String mItemMaximumWidthText;
    private int mCurrentPosition;
    /** 内容向上滚过的像素，0 对应第 0 项居中 */
    private int mScrollY;
    private float mLastY;
    private final Scroller mScroller;
    private VelocityTracker mTracker;
    private OnWheelChangeListener<T> mOnWheelChangeListener;

    public WheelPicker(Context context) {
        this(context, null);
    }

    public WheelPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public WheelPicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mScroller = new Scroller(context);
        mPaint.setTextAlign(Paint.Align.CENTER);
    }

    private int itemHeight() {
        return (int) (Math.max(mTextSize, mSelectedItemTextSize) * 1.8f);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        mPaint.setTextSize(Math.max(mTextSize, mSelectedItemTextSize));
        float textWidth = 0;
        if (mItemMaximumWidthText != null) {
            textWidth = mPaint.measureText(mItemMaximumWidthText);
        }
        for (T item : mDataList) {
            textWidth = Math.max(textWidth, mPaint.measureText(String.valueOf(item)));
        }
        int width = (int) textWidth + getPaddingLeft() + getPaddingRight();
        int height = itemHeight() * (mHalfVisibleItemCount * 2 + 1) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        float x = getWidth() / 2f;
        int first = Math.max(0, mScrollY / itemHeight - mHalfVisibleItemCount - 1);
        int last = Math.min(mDataList.size() - 1, mScrollY / itemHeight + mHalfVisibleItemCount + 1);
        for (int i = first; i <= last; i++) {
            float y = centerY + i * itemHeight - mScrollY;
            boolean selected = Math.abs(y - centerY) < itemHeight / 2f;
            mPaint.setColor(selected ? mSelectedItemTextColor : mTextColor);
            mPaint.setTextSize(selected ? mSelectedItemTextSize : mTextSize);
            Paint.FontMetrics fm = mPaint.getFontMetrics();
            canvas.drawText(String.valueOf(mDataList.get(i)), x, y - (fm.ascent + fm.descent) / 2, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mTracker == null) {
            mTracker = VelocityTracker.obtain();
        }
        mTracker.addMovement(event);
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mScroller.forceFinished(true);
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                scrollToY(mScrollY + (int) (mLastY - event.getY()));
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mTracker.computeCurrentVelocity(1000);
                int velocity = (int) mTracker.getYVelocity();
                mTracker.recycle();
                mTracker = null;
                mScroller.fling(0, mScrollY, 0, -velocity, 0, 0, 0, maxScroll());
                int end = Math.round(mScroller.getFinalY() / (float) itemHeight()) * itemHeight();
                mScroller.setFinalY(Math.max(0, Math.min(maxScroll(), end)));
                postInvalidateOnAnimation();
                break;
        }
        return true;
    }

    @Override
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            scrollToY(mScroller.getCurrY());
            if (mScroller.isFinished()) {
                selectPosition(Math.round(mScrollY / (float) itemHeight()));
            } else {
                postInvalidateOnAnimation();
            }
        }
    }

    private int maxScroll() {
        return Math.max(0, (mDataList.size() - 1) * itemHeight());
    }

    private void scrollToY(int y) {
        mScrollY = Math.max(0, Math.min(maxScroll(), y));
        invalidate();
    }

    private void selectPosition(int position) {
        if (mDataList.isEmpty()) {
            return;
        }
        mCurrentPosition = Math.max(0, Math.min(mDataList.size() - 1, position));
        if (mOnWheelChangeListener != null) {
            mOnWheelChangeListener.onWheelSelected(mDataList.get(mCurrentPosition), mCurrentPosition);
        }
    }

    public void setDataList(List<T> dataList) {
        mDataList = dataList == null ? new ArrayList<T>() : dataList;
        mCurrentPosition = Math.min(mCurrentPosition, Math.max(0, mDataList.size() - 1));
        mScrollY = mCurrentPosition * itemHeight();
        requestLayout();
        invalidate();
    }

    public List<T> getDataList() {
        return mDataList;
    }

    public int getCurrentPosition() {
        return mCurrentPosition;
    }

    public void setCurrentPosition(int position) {
        setCurrentPosition(position, true);
    }

    public void setCurrentPosition(int position, boolean smoothScroll) {
        if (position < 0 || position >= mDataList.size()) {
            return;
        }
        int target = position * itemHeight();
        mScroller.forceFinished(true);
        if (smoothScroll) {
            mScroller.startScroll(0, mScrollY, 0, target - mScrollY);
            postInvalidateOnAnimation();
        } else {
            scrollToY(target);
            selectPosition(position);
        }
    }

    public void setOnWheelChangeListener(OnWheelChangeListener<T> listener) {
        mOnWheelChangeListener = listener;
    }

    public void setItemMaximumWidthText(String text) {
        mItemMaximumWidthText = text;
        requestLayout();
    }

    public void setTextColor(int color) {
        mTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        mSelectedItemTextColor = color;
        invalidate();
    }

    public void setTextSize(int size) {
        mTextSize = size;
        requestLayout();
    }

    public void setSelectedItemTextSize(int size) {
        mSelectedItemTextSize = size;
        requestLayout();
    }

    public void setHalfVisibleItemCount(int count) {
        mHalfVisibleItemCount = count;
        requestLayout();
    }
}
