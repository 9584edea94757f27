/*
 * A GestureDetector that passes its context and ScrollGestureListener to the base detector, and
 * only code in this package can build it.
 */
package com.zalnotra.utils.bgzoom;

import android.content.Context;
import android.view.GestureDetector;

public class ScrollGestureBinder extends GestureDetector {

    ScrollGestureBinder(Context context, ScrollGestureListener scrollGestureListener) {
        super(context, scrollGestureListener);

    }


}
