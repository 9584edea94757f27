package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;
import com.zalnotra.weplayer.weplayer.DefinitionWeVideoView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * The in-class playback list: a student in the classroom presses the title bar's playback button, the playback screen
 * asks the local server for the room's recordings (getmp4recordlist) and its list button shows them.
 */
@RunWith(RobolectricTestRunner.class)
public class LivePlayBackActivityTest {
    private static final String MP4 = "https://global.classroom.test/record/lesson-1.mp4";

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"", ",\"records\":[{\"recordtitle\":\"lesson-1\",\"recordid\":\"r1\","
                + "\"starttime\":1700000000000,\"endtime\":1700000030000,\"playpath_mp4\":\"" + MP4 + "\"}]");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void playbackListShowsTheRoomsRecordings() throws Exception {
        ActivityController<OneToManyActivity> room = SharedClassroom.open(2, "Student", OneToManyActivity.class);
        ActivityController<LivePlayBackActivity> screen = null;
        try {
            room.get().titleBarView.playBackList.performClick();
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(LivePlayBackActivity.class.getName(), intent.getComponent().getClassName());
            screen = Robolectric.buildActivity(LivePlayBackActivity.class, intent).setup();
            LivePlayBackActivity activity = screen.get();
            View play = activity.findViewById(R.id.play_back_tv);
            SharedClassroom.until(() -> play.getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, activity.findViewById(R.id.play_back_noting_tv).getVisibility());

            activity.findViewById(R.id.playback_list).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            View pop = popup.getContentView();
            assertEquals(activity.getString(R.string.play_back_list) + "（1）", ((TextView) pop.findViewById(R.id.playback_list_title)).getText().toString());
            RecyclerView list = pop.findViewById(R.id.playback_list_rv);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 800);
            View row = list.getChildAt(0);
            assertEquals("lesson-1", ((TextView) row.findViewById(R.id.live_adapter_name)).getText().toString());
            assertEquals("00:00:30", ((TextView) row.findViewById(R.id.live_adapter_time)).getText().toString());
            popup.dismiss();
        } finally {
            if (screen != null) {
                screen.destroy();
            }
            SharedClassroom.leave();
            room.destroy();
            DeviceProblemPopupwindow.getInstance().resetInstance();
            RoomVariable.serial = "";
        }
    }

    @Test
    public void aClosedRecordingPlaysAgain() throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MP4), new ShadowMediaPlayer.MediaInfo(30000, 60000));
        ActivityController<OneToManyActivity> room = SharedClassroom.open(2, "Student", OneToManyActivity.class);
        ActivityController<LivePlayBackActivity> screen = null;
        try {
            room.get().titleBarView.playBackList.performClick();
            screen = Robolectric.buildActivity(LivePlayBackActivity.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
            LivePlayBackActivity activity = screen.get();
            View play = activity.findViewById(R.id.play_back_tv);
            SharedClassroom.until(() -> play.getVisibility() == View.VISIBLE);
            play.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            activity.findViewById(R.id.play_back_close).performClick();
            play.performClick();
            assertTrue(((DefinitionWeVideoView) activity.findViewById(R.id.dwv_1)).isFullScreen());
        } finally {
            if (screen != null) {
                screen.destroy();
            }
            SharedClassroom.leave();
            room.destroy();
            DeviceProblemPopupwindow.getInstance().resetInstance();
            RoomVariable.serial = "";
        }
    }
}
