/*
 * Image view that draws one frame of a sprite sheet, cropped from the bitmap, scaled to fill the
 * view and clipped to rounded corners. Frames of spriteWidth by spriteHeight are counted left to
 * right and wrap to the next row of the sheet, and setPosition selects which frame is shown.
 * Drawables that are not bitmaps use the normal ImageView drawing.
 */
package com.zalnotra.weplayer.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.zalnotra.weplayer.util.LogUtils;

public class SpriteImageView extends AppCompatImageView {

    private static final String TAG = SpriteImageView.class.getSimpleName();

    private int spriteWidth;

    private int spriteHeight;

    /**
     * While negative, the whole bitmap is drawn instead of one frame.
     */
    private int previewPosition = -1;
    //圆角值 传入像素
    private float radius = 5;

    public SpriteImageView(Context context) {
        super(context);
    }

    public SpriteImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setSpriteSize(int spriteWidth, int spriteHeight) {
        this.spriteWidth = spriteWidth;
        this.spriteHeight = spriteHeight;
    LogUtils.d("[setSpriteSize] spriteWidth="+spriteWidth+" spriteHeight="+spriteHeight);
    }

    public void setPosition(int position) {
        this.previewPosition = position;
    }

    public int getCurrentPosition() {
        return previewPosition;
    }
    
    @Override
    protected void onDraw(Canvas canvas) {


        Drawable drawable = this.getDrawable();
        if (drawable instanceof BitmapDrawable) {
            LogUtils.d("[onDraw] drawable instanceof BitmapDrawable");
            try{
                Bitmap spriteBitmap = ((BitmapDrawable) drawable).getBitmap();
                Paint paint = new Paint();
                // Example: sheet 1000 wide, frames 100x50, position 12 gives x = 1200 % 1000 = 200
                // and y = 50 * (1200 / 1000) = 50. Frames line up only when the sheet width is a
                // multiple of spriteWidth.
                int x = (spriteWidth * previewPosition) % spriteBitmap.getWidth();
                int y = spriteHeight * (spriteWidth * previewPosition / spriteBitmap.getWidth());
                Rect src = new Rect(x, y, x + spriteWidth, y + spriteHeight);
                Rect dstImageView = new Rect(0, 0, this.getWidth(), this.getHeight());
                Path path = new Path();
                path.addRoundRect(new RectF(dstImageView),radius, radius, Path.Direction.CW);
                // The clip is set before drawing so the bitmap is cut to corners of `radius`
                // pixels.
                canvas.clipPath(path);
                Rect rect = previewPosition < 0 ? null : src;
                canvas.drawBitmap(spriteBitmap, rect, dstImageView, paint);
            }catch (UnsupportedOperationException e){
                LogUtils.e(""+e);
            }

        } else {
            LogUtils.d("[onDraw] drawable !instanceof BitmapDrawable");
            super.onDraw(canvas);
        }
    }
}
