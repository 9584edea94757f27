/*
 * Holds a left and top float position and a drag flag.
 */
package com.zalnotra.entity;

public class MoveVideoInfo {

    public float left;
    public float top;
    public boolean isDrag;

}
