package com.zalnotra.tools;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

/**
 * Glide transformation that rounds the corners of a picture, with corner radii in dp.
 */
public class RoundBitmapTransformation extends BitmapTransformation {

    private static final String ID = "com.zalnotra.tools.RoundBitmapTransformation";

    private final int radiusXDp;
    private final int radiusYDp;

    public RoundBitmapTransformation(int radiusXDp, int radiusYDp) {
        this.radiusXDp = radiusXDp;
        this.radiusYDp = radiusYDp;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        Bitmap result = pool.get(toTransform.getWidth(), toTransform.getHeight(), Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setShader(new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));
        float density = Resources.getSystem().getDisplayMetrics().density;
        new Canvas(result).drawRoundRect(new RectF(0, 0, toTransform.getWidth(), toTransform.getHeight()),
                radiusXDp * density, radiusYDp * density, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof RoundBitmapTransformation && ((RoundBitmapTransformation) o).radiusXDp == radiusXDp
                && ((RoundBitmapTransformation) o).radiusYDp == radiusYDp;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() + radiusXDp * 31 + radiusYDp;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update((ID + radiusXDp + "," + radiusYDp).getBytes(StandardCharsets.UTF_8));
    }
}
