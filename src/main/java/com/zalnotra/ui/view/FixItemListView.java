package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * 最多显示 fixItemCount 行的列表：行数超过时高度固定为这些行的高度，其余滚动查看
 */
public class FixItemListView extends ListView {
    private int fixItemCount;

    public FixItemListView(Context context) {
        super(context);
    }

    public FixItemListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public FixItemListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setFixItemCount(int count) {
        fixItemCount = count;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        ListAdapter adapter = getAdapter();
        if (fixItemCount <= 0 || adapter == null || adapter.getCount() <= fixItemCount) {
            return;
        }
        int height = getListPaddingTop() + getListPaddingBottom();
        for (int i = 0; i < fixItemCount; i++) {
            View item = adapter.getView(i, null, this);
            item.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.AT_MOST), MeasureSpec.UNSPECIFIED);
            height += item.getMeasuredHeight() + getDividerHeight();
        }
        setMeasuredDimension(getMeasuredWidth(), height);
    }
}
