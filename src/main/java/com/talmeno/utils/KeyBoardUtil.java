package com.talmeno.utils;

/**
 * The soft-keyboard and dp helpers of com.zalnotra.tools.KeyBoardUtil, under the name the
 * whiteboard-side views use.
 */
public class KeyBoardUtil extends com.zalnotra.tools.KeyBoardUtil {
}
