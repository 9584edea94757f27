package com.zalnotra.weplayer.util;

/**
 * 字符串转数字，非数字得 0
 */
public class OTTFormat {

    public static int convertInt(String value) {
        try {
            return Integer.parseInt(value.trim());
        } catch (NumberFormatException | NullPointerException e) {
            return 0;
        }
    }
}
