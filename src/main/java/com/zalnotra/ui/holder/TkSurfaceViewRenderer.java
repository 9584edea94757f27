package com.zalnotra.ui.holder;

import android.content.Context;
import android.util.AttributeSet;

import org.tkwebrtc.SurfaceViewRenderer;

/**
 * 教室里显示视频的画面
 */
public class TkSurfaceViewRenderer extends SurfaceViewRenderer {

    public TkSurfaceViewRenderer(Context context) {
        super(context);
    }

    public TkSurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
