package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.zalnotra.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The end-of-class page: the room's number and time on the room's colour, or the room's own end page. */
@RunWith(RobolectricTestRunner.class)
public class TKEndClassActivityTest {

    private static Intent intent() {
        return new Intent(RuntimeEnvironment.getApplication(), TKEndClassActivity.class)
                .putExtra("roomTime", "00:42:07").putExtra("roomjson", "{\"serial\":\"100200300\"}")
                .putExtra("backgroundColor", "#336699");
    }

    @Test
    public void summaryShowsTheRoomAndBackLeaves() {
        TKEndClassActivity page = Robolectric.buildActivity(TKEndClassActivity.class, intent()).setup().get();
        assertEquals("100200300", ((TextView) page.findViewById(R.id.room_number)).getText().toString());
        assertEquals("00:42:07", ((TextView) page.findViewById(R.id.room_time)).getText().toString());
        assertEquals(0xFF336699, ((ColorDrawable) page.findViewById(R.id.tk_end_rl).getBackground()).getColor());
        assertEquals(View.GONE, page.findViewById(R.id.end_class_wv).getVisibility());
        page.findViewById(R.id.tk_end_nav_bar).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void roomEndPageReplacesTheSummary() {
        String url = "https://global.classroom.test/end?serial=100200300&userid=s1&role=2";
        TKEndClassActivity page = Robolectric.buildActivity(TKEndClassActivity.class, intent().putExtra("classOverUrl", url)).setup().get();
        WebView web = page.findViewById(R.id.end_class_wv);
        assertEquals(View.GONE, page.findViewById(R.id.page_content_ll).getVisibility());
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
    }
}
