package com.zalnotra.tools;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** Sizes scale with the long screen side against 1024; the calls without a Context use init's. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1024dp-h512dp-land-xhdpi")
public class ScreenScaleTest {

    @Test
    public void scalesByScreenWidthWithContextGivenAtInit() {
        ScreenScale.init(RuntimeEnvironment.getApplication());
        assertEquals(2048, ScreenScale.getScreenWidth());
        assertEquals(1024, ScreenScale.getScreenHeight());
        assertEquals(20, ScreenScale.getScaleValueByWidth(10));
        assertEquals(20, ScreenScale.getdptopx(10));
        assertEquals(20, com.talmeno.tools.ScreenScale.getScaleValueByWidth(10));
    }
}
