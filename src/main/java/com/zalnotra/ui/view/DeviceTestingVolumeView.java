package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;

/**
 * 设备检测页的麦克风音量条：一排小格，前 index 格点亮
 */
public class DeviceTestingVolumeView extends View {
    private static final int COUNT = 20;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int index;

    public DeviceTestingVolumeView(Context context) {
        super(context);
    }

    public DeviceTestingVolumeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndex(int index) {
        this.index = Math.max(0, Math.min(index, COUNT));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = getWidth() / (float) COUNT;
        for (int i = 0; i < COUNT; i++) {
            paint.setColor(i < index ? 0xFF28B819 : 0xFF5A5A5A);
            canvas.drawRect(i * cell, 0, i * cell + cell * 0.6f, getHeight(), paint);
        }
    }
}
