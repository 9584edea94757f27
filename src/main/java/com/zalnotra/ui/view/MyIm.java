/*
 * Image span built from a bitmap that sets the line metrics from the image height and font height,
 * and draws the image centred vertically between the line's top and bottom.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

/**
 * 图片 Span，调整行高并垂直居中绘制
 */
public class MyIm extends ImageSpan {

    public MyIm(Context context, Bitmap b) {
        super(context, b);
    }

    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end, Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();
        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHalf = (rect.bottom - rect.top) / 2;
            int fontQuarter = fontHeight / 4;
            // Image height 40 and font height 20 give drHalf 20, fontQuarter 5, diff 15 and shift
            // 7, so ascent becomes -32 and descent 22.
            int diff = drHalf - fontQuarter;
            int shift = diff / 2;
            fm.ascent = -(drHalf + fontQuarter) - shift;
            fm.top = fm.ascent;
            fm.bottom = diff + shift;
            fm.descent = fm.bottom;
        }
        // Advance width is the drawable's right bound.
        return rect.right;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable d = getDrawable();
        canvas.save();
        // Centres the image in the line: top 0, bottom 60 and image bottom 40 give an offset of
        // 10.
        int transY = bottom - top - d.getBounds().bottom;
        transY = transY / 2 + top;
        canvas.translate(x, transY);
        d.draw(canvas);
        canvas.restore();
    }
}
