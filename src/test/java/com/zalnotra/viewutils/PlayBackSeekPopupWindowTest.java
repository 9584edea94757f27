package com.zalnotra.viewutils;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.quarero.view.TKChatView;
import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;

import io.dcloud.uts.UTSAndroid;
import uts.sdk.modules.velmerenTalkcloudplus.IndexKt;
import uts.sdk.modules.velmerenTalkcloudplus.JoinRoomPlaybackOptions;

/**
 * A recorded class joined through the UTS plugin (joinRoomWithPlaybackParams) against the local server: the playback
 * screen shows its playback bar with the duration and the moving time, pause / resume / seek act on the server's
 * replay, the end shows, after each seek the replayed chat message shows once, and the title bar's class time follows.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayBackSeekPopupWindowTest {

    @Test
    public void playbackScreensBarFollowsAndDrivesTheReplay() throws Exception {
        LocalClassroom classroom = new LocalClassroom(new String(Files.readAllBytes(Paths.get("stubs/server/rooms.json")), "UTF-8"));
        ActivityController<OneToManyActivity> screen = null;
        try {
            classroom.use();
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            UTSAndroid.setUniActivity(host);
            IndexKt.getJoinRoomWithPlaybackParams().invoke(new JoinRoomPlaybackOptions("100200300", "lesson-1", "Viewer", "-1",
                    null, null, null));
            assertEquals(OneToManyActivity.class.getName(), LocalClassroom.nextScreen(host));
            screen = Robolectric.buildActivity(OneToManyActivity.class, shadowOf(host).getNextStartedActivity()).setup();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            SeekBar seekBar = popup.getContentView().findViewById(R.id.sb_play_back);
            TextView time = popup.getContentView().findViewById(R.id.tv_play_back_time);
            TextView duration = popup.getContentView().findViewById(R.id.tv_play_back_duration);
            TKChatView chat = screen.get().findViewById(R.id.lin_bottom_chat);
            OneToManyActivity activity = screen.get();
            assertTrue(popup.isShowing());

            until(() -> "00:30".equals(duration.getText().toString()) && !"00:00".equals(time.getText().toString()));
            seek(seekBar, 500);
            until(() -> "00:15".equals(time.getText().toString()) && chat.rvChat.getAdapter().getItemCount() == 1);
            // the class time runs on the playback clock: the seconds since the recorded ClassBegin (room messages carry seconds)
            until(() -> ("00:00:" + time.getText().toString().substring(3)).equals(activity.titleBarView.getTimeString()));

            popup.getContentView().findViewById(R.id.iv_play_back_play).performClick();
            idleAfter(1500);
            String paused = time.getText().toString();
            idleAfter(2000);
            assertEquals(paused, time.getText().toString());
            // the title bar's class time is the replay's (the class began at the recording's start) and stands still with it
            assertEquals("00:" + paused, screen.get().titleBarView.getTimeString());
            popup.getContentView().findViewById(R.id.iv_play_back_play).performClick();
            String resumed = String.format("00:%02d", Integer.parseInt(paused.substring(3)) + 1);
            until(() -> resumed.equals(time.getText().toString()));

            seek(seekBar, 1000);
            until(() -> !popup.getContentView().findViewById(R.id.iv_play_back_play).isSelected());
            assertEquals("00:30", time.getText().toString());
            assertEquals(1, chat.rvChat.getAdapter().getItemCount());

            screen.destroy();
            assertFalse(popup.isShowing());
            screen = null;
            LocalClassroom.leave();
        } finally {
            if (screen != null) {
                screen.destroy();
            }
            classroom.server.stop();
        }
    }

    private static void seek(SeekBar seekBar, int progress) {
        seekBar.setProgress(progress);
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
    }

    private static void idleAfter(long ms) throws InterruptedException {
        Thread.sleep(ms);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
