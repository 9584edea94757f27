package com.zalnotra.weplayer.videocontroller;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.zalnotra.ui.view.floatbg.FloatObject;

/**
 * 飘动的图片水印
 */
public class FloatImage extends FloatObject {

    private final Drawable drawable;

    public FloatImage(float x, float y, int resId, Context context) {
        super(x, y);
        drawable = ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void drawFloatObject(Canvas canvas, float x, float y, Paint paint) {
        if (drawable != null) {
            drawable.setAlpha(paint.getAlpha());
            drawable.setBounds((int) x, (int) y, (int) x + drawable.getIntrinsicWidth(), (int) y + drawable.getIntrinsicHeight());
            drawable.draw(canvas);
        }
    }
}
