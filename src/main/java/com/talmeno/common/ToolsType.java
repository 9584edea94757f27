package com.talmeno.common;

/**
 * Whiteboard tool chosen in the tools bar ("defaule" is the mouse: no drawing).
 */
public enum ToolsType {
    defaule, pen, font, form, eraser, finger
}
