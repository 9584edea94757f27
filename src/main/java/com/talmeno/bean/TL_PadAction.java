package com.talmeno.bean;

import android.graphics.PointF;

import java.util.ArrayList;

/**
 * One drawn shape of a whiteboard page: its kind, its raw points, the points scaled to 0..1 and
 * its pen.
 */
public class TL_PadAction {

    public enum factoryType {
        ft_markerPen, ft_line, ft_arrowLine, ft_Rectangle, ft_Ellipse, ft_Text, ft_Eraser, ft_finger
    }

    public factoryType nActionMode;
    /** Points scaled to the page (0..1). */
    public ArrayList<PointF> alActionPoint = new ArrayList<>();
    /** Points as they were received. */
    public ArrayList<PointF> points = new ArrayList<>();
    public PointF ptSizingEnd;
    public PointF ptSizingEndPointf;
    public int nPenColor;
    public int nPenWidth;
    public boolean bIsFill;
    public String sText;
}
