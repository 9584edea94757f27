package com.zalnotra.tools;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

/**
 * The language the app runs in.
 */
public class GetSystenLanguageUtil {

    /** Language and country, e.g. "zh-CN", "en-US" ("en" when there is no country). */
    public static String getSysytemLanguage(Context context) {
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        return TextUtils.isEmpty(locale.getCountry()) ? locale.getLanguage() : locale.getLanguage() + "-" + locale.getCountry();
    }

    /** The language alone, e.g. "zh", "en": the translation target for subtitles. */
    public static String getPhoneLanguage(Context context) {
        return context.getResources().getConfiguration().getLocales().get(0).getLanguage();
    }
}
