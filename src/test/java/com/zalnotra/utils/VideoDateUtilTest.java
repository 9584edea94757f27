package com.zalnotra.utils;

import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

/** Mirroring a frame into a view waits a little for the frame, then gives up. */
@RunWith(RobolectricTestRunner.class)
public class VideoDateUtilTest {

    @Test
    public void aSecondWaitForTheFrameGivesUpToo() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        View view = new View(activity);
        activity.setContentView(view);
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        VideoDateUtil.roatePicture(true, view, 4, 3);
        looper.idleFor(Duration.ofSeconds(2));
        VideoDateUtil.roatePicture(true, view, 4, 3);
        looper.idleFor(Duration.ofSeconds(2));
        VideoDateUtil.bmp = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        try {
            looper.idleFor(Duration.ofSeconds(2));
            assertNull(view.getBackground());
        } finally {
            VideoDateUtil.bmp = null;
        }
    }
}
