package com.zalnotra.ui.activity;

import static org.junit.Assert.assertFalse;

import android.content.Intent;

import com.zalnotra.R;
import com.zalnotra.viewutils.CustomVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The full-screen video player: opened on a URL with a progress report address, it can be paused. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewPlayActivityTest {

    @Test
    public void opensAndPausesTheFirstPlay() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoViewPlayActivity.class)
                .putExtra("mp4Url", "https://global.classroom.test/video/1.mp4")
                .putExtra("breakUrl", "https://global.classroom.test/progress?id=7").putExtra("skipTime", "12.7");
        ActivityController<VideoViewPlayActivity> screen = Robolectric.buildActivity(VideoViewPlayActivity.class, intent).setup();
        ((CustomVideoView) screen.get().findViewById(R.id.video_view)).pause();
        assertFalse(screen.get().isFinishing());
        screen.destroy();
    }
}
