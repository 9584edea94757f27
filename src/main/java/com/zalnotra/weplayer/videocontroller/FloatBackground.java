package com.zalnotra.weplayer.videocontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.zalnotra.ui.view.floatbg.FloatObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 水印飘动的区域：startFloat 后每 40ms 让各对象走一步并重绘，区域大小由 onSizeChanged 给定
 */
public class FloatBackground extends View {

    public int oldw;
    public int oldh;
    private int areaWidth;
    private int areaHeight;
    private boolean floating;
    private final List<FloatObject> floatObjects = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            for (FloatObject object : floatObjects) {
                object.move(areaWidth, areaHeight);
            }
            invalidate();
            if (floating) {
                postDelayed(this, 40);
            }
        }
    };

    public FloatBackground(Context context) {
        super(context);
    }

    public FloatBackground(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFloatView(FloatObject object) {
        floatObjects.add(object);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        this.oldw = oldw;
        this.oldh = oldh;
        areaWidth = w;
        areaHeight = h;
    }

    public void startFloat() {
        if (!floating) {
            floating = true;
            post(step);
        }
    }

    public void endFloat() {
        floating = false;
        removeCallbacks(step);
    }

    public void onRelease() {
        endFloat();
        floatObjects.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (FloatObject object : floatObjects) {
            object.draw(canvas, paint);
        }
    }
}
