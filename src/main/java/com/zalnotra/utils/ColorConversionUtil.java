package com.zalnotra.utils;

import android.graphics.Color;

import java.util.Locale;

/**
 * Conversions of an ARGB colour int for the paint tools: "#RRGGBB" text and its channels.
 */
public class ColorConversionUtil {

    /** "#RRGGBB" (upper case, alpha dropped), e.g. 0xFFFF7500 -> "#FF7500". */
    public static String colorTo16(int color) {
        return rgbToHex(Color.red(color), Color.green(color), Color.blue(color));
    }

    /** The red, green and blue channels (0-255) of the colour. */
    public static int[] colorToRGBA(int color) {
        return new int[]{Color.red(color), Color.green(color), Color.blue(color)};
    }

    public static String rgbToHex(int red, int green, int blue) {
        return String.format(Locale.US, "#%02X%02X%02X", red, green, blue);
    }
}
