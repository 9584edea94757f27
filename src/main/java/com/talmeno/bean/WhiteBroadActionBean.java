package com.talmeno.bean;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Whiteboard state sent to the classroom screen (onWhiteBoardAction): the scale mode and, for
 * scale 2, the width/height ratio of the shown page.
 */
public class WhiteBroadActionBean {
    private int scale;
    private double irregular;

    public void setScale(int scale) {
        this.scale = scale;
    }

    public void setIrregular(double irregular) {
        this.irregular = irregular;
    }

    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("scale", scale);
            json.put("irregular", irregular);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
