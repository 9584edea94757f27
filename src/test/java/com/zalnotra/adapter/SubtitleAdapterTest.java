package com.zalnotra.adapter;

import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalnotra.R;
import com.zalnotra.entity.SubtitleBean;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Subtitles: each spoken line shows at the bottom with its speaker. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleAdapterTest {

    @Test
    public void aSpokenLineShowsWholeWithItsSpeaker() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        SubtitleAdapter adapter = new SubtitleAdapter();
        adapter.setSubtitles(new ArrayList<>(Collections.singletonList(new SubtitleBean("Tom", "u1", 0, 5000, "hello"))));
        SubtitleAdapter.SubtitleViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(activity), 0);
        adapter.onBindViewHolder(holder, 3);
        assertEquals("Tom:  hello", ((TextView) holder.itemView.findViewById(R.id.stv_subtitle_text)).getText().toString());
    }
}
