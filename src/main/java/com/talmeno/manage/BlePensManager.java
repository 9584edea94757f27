/*
 * Declares an empty public class with no fields or methods.
 */
package com.talmeno.manage;

public class BlePensManager {
}
