/*
 * Callbacks a gesture detector uses to report drags, flings and pinch scaling.
 */
package com.zalnotra.thirdsource.photoview;

interface OnGestureListener {

    void onDrag(float dx, float dy);

    void onFling(float startX, float startY, float velocityX,
                 float velocityY);

    void onScale(float scaleFactor, float focusX, float focusY);

}
