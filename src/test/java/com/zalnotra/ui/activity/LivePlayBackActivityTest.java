package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomVariable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * The in-class playback list (BaseClassRoomActivity's playback button): the screen asks the local server for the
 * room's recordings (getmp4recordlist) and its list button shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayBackActivityTest {

    @Test
    public void playbackListShowsTheRoomsRecordings() throws Exception {
        LocalClassroom classroom = new LocalClassroom(new String(Files.readAllBytes(Paths.get("stubs/server/rooms.json")), "UTF-8"));
        try {
            classroom.use();
            RoomVariable.serial = "100200300";
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), LivePlayBackActivity.class).putExtra("formActivity", "largeClassRoomActivity");
            LivePlayBackActivity activity = Robolectric.buildActivity(LivePlayBackActivity.class, intent).setup().get();
            View play = activity.findViewById(R.id.play_back_tv);
            long end = System.currentTimeMillis() + 15000;
            while (play.getVisibility() != View.VISIBLE && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals(View.VISIBLE, play.getVisibility());
            assertEquals(View.GONE, activity.findViewById(R.id.play_back_noting_tv).getVisibility());

            activity.findViewById(R.id.playback_list).performClick();
            View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals(activity.getString(R.string.play_back_list) + "（1）", ((TextView) pop.findViewById(R.id.playback_list_title)).getText().toString());
            RecyclerView list = pop.findViewById(R.id.playback_list_rv);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 800);
            View row = list.getChildAt(0);
            assertEquals("lesson-1", ((TextView) row.findViewById(R.id.live_adapter_name)).getText().toString());
            assertEquals("00:00:30", ((TextView) row.findViewById(R.id.live_adapter_time)).getText().toString());
        } finally {
            RoomVariable.serial = "";
            classroom.server.stop();
        }
    }
}
