/*
 * Declares an empty public class with no fields or methods.
 */
package com.zalnotra.ui.vlive;

public class TKSignalingManager {
}
