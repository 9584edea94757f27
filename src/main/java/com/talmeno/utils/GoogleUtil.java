/*
 * Holds one public static mutable flag, isGooglePacket, defaulting to false.
 */
package com.talmeno.utils;

public class GoogleUtil {

	public static boolean isGooglePacket = false;
}
