/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalnotra.utils;

public class BeautyFramUtil {
}
