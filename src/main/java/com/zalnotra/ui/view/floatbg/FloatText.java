/*
 * Floating object that draws a text label at the coordinates passed to drawFloatObject. It starts
 * fully opaque. On each draw it overwrites the shared Paint's text size and color, taking the
 * color from the float_color resource through the activity.
 */
package com.zalnotra.ui.view.floatbg;

import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;

import com.zalnotra.R;

public class FloatText  extends FloatObject {
    String text;
    Activity activity;

    public FloatText(float x, float y, String text, Activity activity) {
        super(x, y);
        this.text= text;
        this.activity=activity;
        this.setAlpha(255);
        this.setColor(R.color.float_color);
    }

    public void setText(String text)
    {
        this.text=text;
    }

    @Override
    public void drawFloatObject(Canvas canvas, float x, float y, Paint paint)
    {
        // Paint.setTextSize takes pixels, so this is 14 px regardless of screen density.
        paint.setTextSize(14);
        paint.setColor(activity.getColor(R.color.float_color));
        canvas.drawText(text,x,y,paint);
    }
}
