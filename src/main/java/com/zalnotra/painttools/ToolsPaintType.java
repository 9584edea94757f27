/*
 * Paint styles that the panel's style grid reports to its listener.
 */
package com.zalnotra.painttools;

public enum ToolsPaintType {
    fountainPen,
    nitePen,
    line,
    arrows,
    hollow_rectangle,
    solid_rectangle,
    hollow_circle,
    solid_circle,
}
