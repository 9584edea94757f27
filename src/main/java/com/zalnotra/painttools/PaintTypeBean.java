/*
 * Plain holder for one picker entry: icons, tool type, width and color string.
 */
package com.zalnotra.painttools;

public class PaintTypeBean {
    public int drawableDefault;
    public int drawableSelect;
    public ToolsPaintType toolsPaintType;
    public boolean isBackGroundSelect;
    public int width;
    public String ColorString;
}
