package com.talmeno.tools;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * The screen scaling of com.zalnotra.tools.ScreenScale (the calls without a Context use the
 * context given to its init), plus the height that Xiaomi's full-screen gesture mode hides.
 */
public class ScreenScale extends com.zalnotra.tools.ScreenScale {

    /** Height of the navigation bar that a Xiaomi phone in gesture mode leaves out of the display metrics; else 0. */
    public static int getMiSupplementHeight(Context context) {
        if (!"xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
                || Settings.Global.getInt(context.getContentResolver(), "force_fsg_nav_bar", 0) == 0) {
            return 0;
        }
        int id = context.getResources().getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }
}
