package com.talmeno.common;

/**
 * Kind of line drawn by the pen tool.
 */
public enum ToolsPenType {
    fountainPen, nitePen, line, arrows
}
