/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.zalnotra.utils;

public class OneToManyVideoLayoutStateUtils {
}
