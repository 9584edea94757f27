package com.velmeren.signaling.entity;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 已收到消息的 uuid 缓存：只保留最近的若干条
 */
public class CacheMap<K, V> extends LinkedHashMap<K, V> {
    private static final int MAX_ENTRIES = 1000;

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > MAX_ENTRIES;
    }
}
