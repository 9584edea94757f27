/*
 * Plain mutable holder for a timed notice message and its display state.
 */
package com.zalnotra.entity;

public class TimeMessage {
    public String message = "";
    public boolean isShowed = false;
    /**
     * Starts at 5 for every new instance.
     */
    public int count5 = 5;
    public boolean hasKonwButton = true;
}
