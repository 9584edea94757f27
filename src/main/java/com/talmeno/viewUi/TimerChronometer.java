package com.talmeno.viewUi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * The answer tool's running time.
 */
public class TimerChronometer extends Chronometer {

    public TimerChronometer(Context context) {
        super(context);
    }

    public TimerChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
