package com.zalnotra.viewutils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeno.utils.NotificationCenter;
import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomClient;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Joining a recorded class (RoomClient.joinPlayBackRoom) against the local server: the playback screen opens, the
 * recorded messages arrive in time order, and pause / seek on the playback bar change the position.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackSeekPopupWindowTest {

    @Test
    public void playbackReplaysTheRecordingWithPauseAndSeek() throws Exception {
        LocalClassroom classroom = new LocalClassroom(new String(Files.readAllBytes(Paths.get("stubs/server/rooms.json")), "UTF-8"));
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        NotificationCenter.NotificationCenterDelegate recorder = (id, args) -> events.add(id == 9
                ? "chat " + ((JSONObject) args[1]).optString("msg") : id == 11 ? "pub " + args[1] : id == 26 ? "clear" : "time " + args[0]);
        for (int id : new int[]{9, 11, 23, 26}) {
            NotificationCenter.getInstance().addObserver(recorder, id);
        }
        try {
            classroom.use();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            HashMap<String, Object> params = new HashMap<>();
            params.put("serial", "100200300");
            params.put("recordtitle", "lesson-1");
            params.put("nickname", "Viewer");
            RoomClient.getInstance().joinPlayBackRoom(host, params);
            assertEquals("com.zalnotra.ui.activity.OneToManyActivity", LocalClassroom.nextScreen(host));
            PlayBackSeekPopupWindow seek = new PlayBackSeekPopupWindow(host);
            seek.showPopupWindow(host.getWindow().getDecorView());
            View bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();

            assertEquals("pub ClassBegin", LocalClassroom.await(events, "pub"));
            assertEquals("time 1700000001000", LocalClassroom.await(events, "time"));
            SeekBar seekBar = bar.findViewById(R.id.sb_play_back);
            seekBar.setProgress(500);
            shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
            assertEquals("clear", LocalClassroom.await(events, "clear"));
            assertEquals("pub ClassBegin", LocalClassroom.await(events, "pub"));
            assertEquals("chat Welcome", LocalClassroom.await(events, "chat"));
            assertEquals("time 1700000015000", LocalClassroom.await(events, "time"));
            assertEquals("00:15", ((TextView) bar.findViewById(R.id.tv_play_back_time)).getText().toString());

            bar.findViewById(R.id.iv_play_back_play).performClick();
            Thread.sleep(2500);
            shadowOf(Looper.getMainLooper()).idle();
            events.clear();
            Thread.sleep(1500);
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(events.toString(), events.isEmpty());
            bar.findViewById(R.id.iv_play_back_play).performClick();
            assertEquals("time 1700000016000", LocalClassroom.await(events, "time"));
            seek.dismiss();
            LocalClassroom.leave();
        } finally {
            NotificationCenter.getInstance().removeObserver(recorder);
            classroom.server.stop();
        }
    }
}
