package com.talmeno.interfaces;

import java.io.File;

/**
 * What the page bar hears from the whiteboard: zoom, screenshots and the page state of web
 * documents (JSON: fileTypeMark, page{currentPage, totalPage, pptStep, stepTotal, ...}).
 */
public interface OnPaintPadLinkQuareroListener {
    void setAction(String filedata, boolean allowTrans);

    void onPaintPadScaleUpdate(float oldScale, float newScale);

    void onPaintScreenShot(File file);
}
