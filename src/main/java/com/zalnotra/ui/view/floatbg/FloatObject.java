package com.zalnotra.ui.view.floatbg;

import android.graphics.Canvas;
import android.graphics.Paint;

/**
 * 在 FloatBackground 里飘动的一个对象：每步移动一次，碰到边界反弹
 */
public abstract class FloatObject {

    private float x;
    private float y;
    private float dx = 3;
    private float dy = 2;
    private int alpha = 255;
    private int color;

    public FloatObject(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    public void setColor(int color) {
        this.color = color;
    }

    /**
     * 在 width x height 的区域内走一步
     */
    public void move(int width, int height) {
        x += dx;
        y += dy;
        if (x < 0 || x > width) {
            dx = -dx;
            x = Math.max(0, Math.min(x, width));
        }
        if (y < 0 || y > height) {
            dy = -dy;
            y = Math.max(0, Math.min(y, height));
        }
    }

    public void draw(Canvas canvas, Paint paint) {
        paint.setAlpha(alpha);
        drawFloatObject(canvas, x, y, paint);
    }

    public abstract void drawFloatObject(Canvas canvas, float x, float y, Paint paint);
}
