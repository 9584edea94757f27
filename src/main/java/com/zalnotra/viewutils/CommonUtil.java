/*
 * Colour and click-timing helpers for views. changeBtimapColor turns an "rgb(r,g,b)" string into
 * "#RRGGBB" through getRgb and rgb2Hex before tinting, and passes any other string straight to
 * Color.parseColor. Both isFastClick overloads share the static lastTime, so a click recorded by
 * one shifts the 500 ms window of the other.
 */
package com.zalnotra.viewutils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import androidx.core.graphics.drawable.DrawableCompat;

import cz.msebera.android.httpclient.util.TextUtils;

public class CommonUtil {

    public static final long CLICK_TIME = 500L;
    public static long lastTime;
    private static String topTag;


    public static void changeBtimapColor(ImageView img, String rgb) {
        if (rgb.contains("rgb")) {
            int[] r_g_b = getRgb(rgb);
            rgb = rgb2Hex(r_g_b);
        }
        // mutate() gives this image its own drawable state, so the tint does not reach other views
        // that share the same drawable.
        Drawable drawable = DrawableCompat.wrap(img.getDrawable().mutate());
        DrawableCompat.setTint(drawable, Color.parseColor(rgb));
        img.setImageDrawable(drawable);
    }

    /**
     * Expects exactly "rgb(R,G,B)" with no spaces: "rgb(255,0,16)" splits into "rgb(255", "0" and
     * "16)", the first loses its four-character prefix and the last its closing bracket, giving
     * {255, 0, 16}.
     */
    public static int[] getRgb(String rgb) {
        int[] rgbInt = new int[3];
        String[] s = rgb.split(",");
        rgbInt[0] = Integer.parseInt(s[0].substring(4));
        rgbInt[1] = Integer.parseInt(s[1]);
        rgbInt[2] = Integer.parseInt(s[2].substring(0, s[2].length() - 1));
        return rgbInt;
    }

    /**
     * 转换成16进制
     */

    public static String rgb2Hex(int[] RGB) {
        String r, b;
        String buRGB = "#";
        // Each channel is clamped to 0..255 and written as two hex digits, so {255, 0, 16} becomes
        // "#FF0010".
        for (int rgb : RGB) {
            if (rgb < 0) {
                rgb = 0;
            } else if (rgb > 255) {
                rgb = 255;
            }
            r = "0123456789ABCDEF".charAt(rgb / 16) + "";
            b = "0123456789ABCDEF".charAt(rgb % 16) + "";
            buRGB += r + b;
        }
        return buRGB;
    }

    public static boolean isFastClick() {
        long time = System.currentTimeMillis();
        if (time - lastTime < CLICK_TIME) {
            return true;
        }
        lastTime = time;
        return false;
    }

    /**
     * Counts as fast only when the same non-empty tag repeats within CLICK_TIME; a new tag or the
     * first call resets the timer and returns false.
     */
    public static boolean isFastClick(String tag) {
        if (!TextUtils.isEmpty(topTag) && topTag.equals(tag)) {
            topTag = tag;
            long time = System.currentTimeMillis();
            if (time - lastTime < CLICK_TIME) {
                return true;
            }
        }
        lastTime = System.currentTimeMillis();
        topTag = tag;
        return false;
    }

}
