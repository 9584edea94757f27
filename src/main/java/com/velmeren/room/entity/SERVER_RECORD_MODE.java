/*
 * String constants naming the two server recording modes, standard and mix.
 */
package com.velmeren.room.entity;

public class SERVER_RECORD_MODE
{
    /**
     * 标准模式
     */
    public static final String STANDARD = "standard";

    /**
     * 混屏模式
     */
    public static final String MIX = "mix";
}
