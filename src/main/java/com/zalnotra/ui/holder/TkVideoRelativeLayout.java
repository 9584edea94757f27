package com.zalnotra.ui.holder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * 视频窗口的根布局（tk_item_video_frame_*），教室按它的 LayoutParams 摆放和拖动视频
 */
public class TkVideoRelativeLayout extends RelativeLayout {

    public TkVideoRelativeLayout(Context context) {
        super(context);
    }

    public TkVideoRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TkVideoRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
