/*
 * Stateless static helpers for device and locale checks. They detect a tablet from the screen size
 * class, read the system locale, create a context that uses a chosen locale, and detect an HTTP
 * proxy from JVM system properties.
 */
package com.zalnotra.tools;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.LocaleList;
import android.text.TextUtils;

import java.util.Locale;

public class DeviceUtil {
    /**
     * 是否是平板
     */
    public static boolean isPad(Context context) {
        // The masked size class is compared with LARGE, so both large and xlarge screens count as
        // a pad.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
                   >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    /**
     * 获取系统语言
     */
    public static Locale getSysLocale() {
        // Resources.getSystem reflects the system settings, not any locale overridden inside the
        // app.
        Resources res = Resources.getSystem();      // 该方法可以在任何时候使用
        Configuration config = res.getConfiguration();
        return config.getLocales().get(0);
    }

    /**
     * 修改App内部语言
     */
    public static Context settingLocaleLanguage(Context context, Locale language) {
        //创建Configuration对象
        Configuration configuration = context.getResources().getConfiguration();
        // Sets both the single locale and the locale list, so lookups through either one see the
        // new language.
        configuration.setLocale(language);//设置Configuration的Locale
        configuration.setLocales(new LocaleList(language));

        //更新应用程序环境的语言设置
        context = context.createConfigurationContext(configuration);

        // The passed context keeps its old resources. Callers must use this returned context to
        // get the new language.
        return context;
    }

    public static boolean isWifiProxy(Context context) {
        String proxyAddress;
        int proxyPort;
        proxyAddress = System.getProperty("http.proxyHost");
        String portStr = System.getProperty("http.proxyPort");
        // A missing port becomes -1, while a non-numeric value throws NumberFormatException. A
        // proxy is reported only when the host is non-empty and a port is set.
        proxyPort = Integer.parseInt((portStr != null ? portStr : "-1"));
        return (!(TextUtils.isEmpty(proxyAddress)) && (proxyPort != -1));
    }
}
