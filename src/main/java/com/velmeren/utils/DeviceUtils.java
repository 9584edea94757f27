package com.velmeren.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.AudioDeviceInfo;
import android.provider.Settings;
import android.util.DisplayMetrics;

import java.lang.reflect.Method;
import java.util.Locale;

/**
 * 设备与应用信息
 */
public class DeviceUtils {

    /**
     * 屏幕共享的尺寸：屏幕尺寸按比例缩小到短边不超过 720，宽高取偶数
     */
    public static int[] getShareScreenSize(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int width = metrics.widthPixels;
        int height = metrics.heightPixels;
        int shortSide = Math.min(width, height);
        if (shortSide > 720) {
            width = width * 720 / shortSide;
            height = height * 720 / shortSide;
        }
        return new int[]{width & ~1, height & ~1};
    }

    public static boolean isHarmonyOS() {
        try {
            Class<?> clz = Class.forName("com.huawei.system.BuildEx");
            Method method = clz.getMethod("getOsBrand");
            return "harmony".equals(method.invoke(clz));
        } catch (Exception e) {
            return false;
        }
    }

    public static String getHarmonyVersion() {
        return getSystemProperty("hw_sc.build.platform.version");
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * 厂商定制系统的名称（未知厂商为空）
     */
    public static String getCustomOS(String brand) {
        String b = brand == null ? "" : brand.toLowerCase(Locale.ROOT);
        if (b.contains("huawei") || b.contains("honor")) {
            return isHarmonyOS() ? "HarmonyOS" : "EMUI";
        }
        if (b.contains("xiaomi") || b.contains("redmi")) {
            return "MIUI";
        }
        if (b.contains("oppo") || b.contains("realme") || b.contains("oneplus")) {
            return "ColorOS";
        }
        if (b.contains("vivo")) {
            return "FuntouchOS";
        }
        if (b.contains("meizu")) {
            return "Flyme";
        }
        return "";
    }

    /**
     * 厂商定制系统的版本（未知厂商或读不到时为空）
     */
    public static String getCustomOSVersion(String brand) {
        String os = getCustomOS(brand);
        switch (os) {
            case "HarmonyOS":
                return getHarmonyVersion();
            case "EMUI":
                return getSystemProperty("ro.build.version.emui");
            case "MIUI":
                return getSystemProperty("ro.miui.ui.version.name");
            case "ColorOS":
                return getSystemProperty("ro.build.version.opporom");
            case "FuntouchOS":
                return getSystemProperty("ro.vivo.os.version");
            case "Flyme":
                return getSystemProperty("ro.build.display.id");
            default:
                return "";
        }
    }

    public static String getDeviceId(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static String getAppName(Context context) {
        ApplicationInfo info = context.getApplicationInfo();
        CharSequence label = info.loadLabel(context.getPackageManager());
        return label == null ? "" : label.toString();
    }

    public static String getAppVersionName(Context context) {
        try {
            String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * 音频设备类型的名称
     */
    public static String getDeviceTypeString(int type) {
        switch (type) {
            case AudioDeviceInfo.TYPE_BUILTIN_EARPIECE:
                return "earpiece";
            case AudioDeviceInfo.TYPE_BUILTIN_SPEAKER:
                return "speaker";
            case AudioDeviceInfo.TYPE_BUILTIN_MIC:
                return "builtin_mic";
            case AudioDeviceInfo.TYPE_WIRED_HEADSET:
                return "wired_headset";
            case AudioDeviceInfo.TYPE_WIRED_HEADPHONES:
                return "wired_headphones";
            case AudioDeviceInfo.TYPE_BLUETOOTH_SCO:
                return "bluetooth_sco";
            case AudioDeviceInfo.TYPE_BLUETOOTH_A2DP:
                return "bluetooth_a2dp";
            case AudioDeviceInfo.TYPE_USB_DEVICE:
                return "usb_device";
            case AudioDeviceInfo.TYPE_USB_HEADSET:
                return "usb_headset";
            case AudioDeviceInfo.TYPE_TELEPHONY:
                return "telephony";
            default:
                return "unknown(" + type + ")";
        }
    }

    private static String getSystemProperty(String key) {
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method get = clz.getMethod("get", String.class, String.class);
            return (String) get.invoke(null, key, "");
        } catch (Exception e) {
            return "";
        }
    }
}
