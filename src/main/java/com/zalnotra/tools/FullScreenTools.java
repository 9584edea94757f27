package com.zalnotra.tools;

import android.content.Context;

/**
 * Whether the screen has a notch, asked the way each phone maker's system tells it; false on
 * other systems.
 */
public class FullScreenTools {

    /** Huawei: HwNotchSizeUtil.hasNotchInScreen(). */
    public static boolean hasNotchInScreen(Context context) {
        return Boolean.TRUE.equals(callStatic(context, "com.huawei.android.util.HwNotchSizeUtil", "hasNotchInScreen", new Class<?>[0]));
    }

    /** Oppo: the system feature for a shaped screen. */
    public static boolean hasNotchInOppo(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    /** Vivo: FtFeature.isFeatureSupport(0x20), the notch feature. */
    public static boolean hasNotchInScreenAtVoio(Context context) {
        return Boolean.TRUE.equals(callStatic(context, "android.util.FtFeature", "isFeatureSupport", new Class<?>[]{int.class}, 0x20));
    }

    /** Xiaomi: the system property ro.miui.notch is 1. */
    public static boolean hasNotchForXiaoMi(Context context) {
        return Integer.valueOf(1).equals(callStatic(context, "android.os.SystemProperties", "getInt", new Class<?>[]{String.class, int.class}, "ro.miui.notch", 0));
    }

    private static Object callStatic(Context context, String className, String method, Class<?>[] types, Object... args) {
        try {
            return context.getClassLoader().loadClass(className).getMethod(method, types).invoke(null, args);
        } catch (ReflectiveOperationException e) {
            return null;
        }
    }
}
