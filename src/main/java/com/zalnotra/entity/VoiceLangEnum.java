/*
 * Maps each supported speech-recognition language to its two-letter code and to a string resource
 * id for its display name. getLang supplies the code and getDesc supplies the resource id.
 */
package com.zalnotra.entity;

import com.zalnotra.R;

/**
 * 语音识别语言枚举
 * <p>
 * "zh" - 中
 * "en" - 英
 * "ja" - 日
 * "ko" - 韩
 * "fr" - 法
 * "id" - 印尼
 * "vi" - 越南
 * "es" - 西班牙
 * </p>
 */
@SuppressWarnings("unused")
public enum VoiceLangEnum {
    /**
     * 汉语
     */
    CHINESE("zh", R.string.tk_chinese),
    /**
     * 英语
     */
    ENGLISH("en", R.string.tk_english),
    /**
     * 日本
     */
    JAPANESE("ja", R.string.tk_japanese),
    /**
     * 韩国
     */
    KOREAN("ko", R.string.tk_korea),
    /**
     * 法国
     */
    FRANCE("fr", R.string.tk_france),
    /**
     * 印度尼西亚
     */
    INDONESIAN("id", R.string.tk_indonesian),
    /**
     * 越南
     */
    VIETNAMESE("vi", R.string.tk_vietnamese),
    /**
     * 西班牙
     */
    SPANISH("es", R.string.tk_spanish),
    ;

    private int desc;
    private String lang;

    /**
     * The arguments come in the order code, then resource id, which is the reverse of the field
     * declarations.
     */
    VoiceLangEnum(String lang, int desc) {
        this.lang = lang;
        this.desc = desc;
    }

    public int getDesc() {
        return desc;
    }

    public String getLang() {
        return lang;
    }
}
