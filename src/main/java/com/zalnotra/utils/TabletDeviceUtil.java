/*
 * Treats a device as a tablet when the screen size class in its configuration is large or larger.
 */
package com.zalnotra.utils;

import android.content.Context;
import android.content.res.Configuration;

public class TabletDeviceUtil {
   public static boolean isTabletDevice(Context context) { // 验证是否为平板设备
      return (context.getResources().getConfiguration().screenLayout
        & Configuration.SCREENLAYOUT_SIZE_MASK)
        >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
}
