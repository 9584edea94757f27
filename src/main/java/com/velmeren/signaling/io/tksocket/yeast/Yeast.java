/*
 * Encodes non-negative numbers as base-64 strings over a fixed 64-character alphabet. It decodes
 * them back through a character-to-index map built once at class load, and builds time-based ids
 * from the current millisecond, adding a counter suffix when an id repeats within that
 * millisecond.
 */
package com.velmeren.signaling.io.tksocket.yeast;

import java.util.HashMap;
import java.util.Map;

public final class Yeast
{
    private Yeast() { }
    private static char[] alphabet = "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz-_".toCharArray();
    private static int length = alphabet.length;
    private static int seed = 0;
    private static String prev;
    private static Map<Character, Integer> map = new HashMap<>(length);

    static {
        for (int i = 0; i < length; i++) {
            map.put(alphabet[i], i);
        }
    }

    public static String encode(long num) {
        StringBuilder builder = new StringBuilder();
        do {
            // Each step puts the lowest digit in front. For example, 100 gives 100%64=36 ('a') and
            // then 1 ('1'), so the result is "1a". Zero still yields "0".
            builder.insert(0, alphabet[(int) (num % length)]);
            num /= length;
        }
        while (num > 0);
        return builder.toString();
    }

    public static long decode(String str) {
        char[] chars = str.toCharArray();
        long ret = 0;
        for (char achar : chars) {
            // A character outside the alphabet has no map entry, so unboxing it throws
            // NullPointerException.
            ret = ret * length + map.get(achar);
        }
        return ret;
    }

    public static String yeast() {
        String now = encode(System.currentTimeMillis());
        // A repeat within the same millisecond returns now, '.', and the counter, so the first
        // repeat ends in ".0".
        if (!now.equals(prev)) {
            seed = 0;
            prev = now;
            return now;
        } else {
            return now + '.' + encode(seed++);
        }
    }
}
