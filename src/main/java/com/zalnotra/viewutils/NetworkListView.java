package com.zalnotra.viewutils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * 网络状态列表：放在 ScrollView 里，按全部条目的高度展开
 */
public class NetworkListView extends ListView {

    public NetworkListView(Context context) {
        super(context);
    }

    public NetworkListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NetworkListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
