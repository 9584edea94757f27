package com.quarero.view;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The gift line scrolls once through content wider than its box, then goes back to the start. */
@RunWith(RobolectricTestRunner.class)
public class AutoHScrollViewTest {

    @Test
    public void scrollsToTheEndOfContentOverTwiceItsWidth() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AutoHScrollView scroll = new AutoHScrollView(activity);
        View gifts = new View(activity);
        gifts.setMinimumWidth(1000);
        scroll.addView(gifts);
        activity.setContentView(scroll, new FrameLayout.LayoutParams(300, 20));
        shadowOf(Looper.getMainLooper()).idle();
        int[] furthest = {0};
        scroll.setOnScrollChangeListener((v, x, y, oldX, oldY) -> furthest[0] = Math.max(furthest[0], x));
        scroll.onStartScroll();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(700, furthest[0]);
        assertEquals(0, scroll.getScrollX());
    }
}
