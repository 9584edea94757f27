package com.zalnotra.tools;

import android.content.Context;

import com.zalnotra.R;

import java.util.Locale;

/**
 * 宿主可配置的功能开关（是否跳过设备检测、是否隐藏权限提示框、音量、崩溃日志企业名等）
 */
public class FunctionSetManage {

    private static final String PREFERENCES = "FunctionSetManage";
    private static final String SKIP_DEVICE_TESTING = "isSkipDeviceTesting";

    private static volatile FunctionSetManage mInstance = null;

    private boolean isSkip;
    private boolean hidePermissionDialog;
    private boolean showChatReport;
    private boolean reportDeviceTest = true;
    private boolean openUmengShare;
    private boolean hideLiveBigRoomPlayBackButton;
    private float maxVolume = 1f;
    private String carshEnterprise = "";
    private String txLicenceUrl = "";
    private String txLicenceKey = "";

    private FunctionSetManage() {
    }

    public static FunctionSetManage getInstance() {
        if (mInstance == null) {
            synchronized (FunctionSetManage.class) {
                if (mInstance == null) {
                    mInstance = new FunctionSetManage();
                }
            }
        }
        return mInstance;
    }

    /**
     * 是否跳过设备检测页，直接进入教室
     */
    public void setIsSkipDeviceTesting(Context context, boolean skip) {
        isSkip = skip;
        if (context != null) {
            context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).edit().putBoolean(SKIP_DEVICE_TESTING, skip).apply();
        }
    }

    public boolean isSkipDeviceTesting(Context context) {
        if (context == null) {
            return isSkip;
        }
        return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE).getBoolean(SKIP_DEVICE_TESTING, isSkip);
    }

    public boolean isSkip() {
        return isSkip;
    }

    public void setHidePermissionDialog(boolean hide) {
        hidePermissionDialog = hide;
    }

    public boolean isHidePermissionDialog() {
        return hidePermissionDialog;
    }

    public boolean isShowChatReport() {
        return showChatReport;
    }

    public boolean isReportDeviceTest() {
        return reportDeviceTest;
    }

    public boolean isOpenUmengShare() {
        return openUmengShare;
    }

    public boolean isHideLiveBigRoomPlayBackButton() {
        return hideLiveBigRoomPlayBackButton;
    }

    public void setMaxVolume(float volume) {
        maxVolume = volume;
    }

    public float getMaxVolume() {
        return maxVolume;
    }

    public void setCarshEnterprise(String enterprise) {
        carshEnterprise = enterprise;
    }

    public String getCarshEnterprise() {
        return carshEnterprise;
    }

    public String getTxLicenceUrl() {
        return txLicenceUrl;
    }

    public String getTxLicenceKey() {
        return txLicenceKey;
    }

    public int getAppName() {
        return R.string.app_name;
    }

    public int getAppLogo() {
        return R.drawable.tk_app_logo;
    }

    public Locale getAppLocale() {
        return Locale.getDefault();
    }
}
