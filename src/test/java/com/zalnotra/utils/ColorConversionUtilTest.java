package com.zalnotra.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Paint colours go to the user property as "#RRGGBB" and to the picker as channels. */
@RunWith(RobolectricTestRunner.class)
public class ColorConversionUtilTest {

    @Test
    public void colourToTextAndChannels() {
        assertEquals("#FF7500", ColorConversionUtil.colorTo16(0x80FF7500));
        assertEquals("#00000A", ColorConversionUtil.rgbToHex(0, 0, 10));
        assertArrayEquals(new int[]{255, 117, 0}, ColorConversionUtil.colorToRGBA(0xFFFF7500));
    }
}
