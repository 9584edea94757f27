/*
 * Single callback that delivers an integer code together with a string key.
 */
package com.zalnotra.interfaces;

public interface TranslateCallback {
    void onResult(int code, String key);
}
