/*
 * Defaults for a text effect: alpha 1 to 0, Y delta 0 to 60, duration 800, black text of size 16.
 */
package com.zalnotra.viewutils;

import android.graphics.Color;

public interface IGoodView {

	float FROM_ALPHA = 1.0f;
	float TO_ALPHA = 0.0f;
	int FROM_Y_DELTA = 0;
	int TO_Y_DELTA = 60;
	int DISTANCE = 60;
	int DURATION = 800;

	int TEXT_COLOR = Color.BLACK;
	int TEXT_SIZE = 16;
	String TEXT = "";

}
