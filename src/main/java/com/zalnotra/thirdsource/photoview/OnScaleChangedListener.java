/*
 * Callback reporting each change of the photo's scale, together with the pinch focus point.
 */
package com.zalnotra.thirdsource.photoview;

public interface OnScaleChangedListener {
    /**
     * A callback invoked when the scale of the photo changes.
     *
     * @param scaleFactor - the scale factor applied.
     * @param focusX      - x coordinate of the scale focus point.
     * @param focusY      - y coordinate of the scale focus point.
     */
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
