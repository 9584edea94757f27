package com.zalnotra.weplayer.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.weplayer.weplayer.DefinitionWeVideoView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

/**
 * Playing a recorded media file by its path (RoomClient.joinRoomWithMediaUrl): the player opens it,
 * plays it through MediaPlayer, and pause / seek act on the position.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackMp4ActivityTest {
    private static final String URL = "https://global.classroom.test/record/100200300/lesson-1.mp4";

    @Test
    public void joinWithMediaUrlPlaysThatFile() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(URL), new ShadowMediaPlayer.MediaInfo(90000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RoomClient.getInstance().joinRoomWithMediaUrl(host, URL);
        Intent intent = shadowOf(host).getNextStartedActivity();
        PlayBackMp4Activity activity = Robolectric.buildActivity(PlayBackMp4Activity.class, intent).setup().get();
        DefinitionWeVideoView video = activity.findViewById(R.id.dwv_1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));

        assertTrue(video.isPlaying());
        assertEquals(90000, video.getDuration());
        long position = video.getCurrentPosition();
        assertTrue(String.valueOf(position), position >= 2000);
        assertEquals(" / 01:30", ((TextView) activity.findViewById(R.id.total_time_land)).getText().toString());

        activity.findViewById(R.id.iv_play_land).performClick();
        assertFalse(video.isPlaying());
        SeekBar seekBar = activity.findViewById(R.id.seekBar_land);
        seekBar.setProgress(50);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(45000, video.getCurrentPosition());

        activity.findViewById(R.id.back).performClick();
        assertTrue(activity.isFinishing());
    }
}
