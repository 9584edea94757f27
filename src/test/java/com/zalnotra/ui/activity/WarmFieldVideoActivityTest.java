package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.Looper;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.FunctionSetManage;

import java.io.IOException;
import java.time.Duration;
import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A room with a warm-up video: the warm-up screen plays the room's "-1" video, and its end leads out of the class. */
@RunWith(RobolectricTestRunner.class)
public class WarmFieldVideoActivityTest {
    private static LocalClassroom classroom;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom("{\"rooms\":[{\"room\":{\"serial\":\"16\",\"roomtype\":3,\"warmVideo\":\"warm.mp4\"}}]}");
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @Test
    public void warmUpVideoPlaysAndItsEndClosesTheClass() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("warm-1.mp4"), null),
                new ShadowMediaPlayer.MediaInfo(2000, 0));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        classroom.use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", "16");
        params.put("nickname", "Student");
        params.put("userrole", 2);
        RoomClient.getInstance().joinRoom(host, params);
        assertEquals(WarmFieldVideoActivity.class.getName(), LocalClassroom.nextScreen(host));
        ActivityController<WarmFieldVideoActivity> screen = Robolectric.buildActivity(WarmFieldVideoActivity.class).setup();
        WarmFieldVideoActivity activity = screen.get();
        LocalClassroom.awaitInRoom();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog finished = ShadowDialog.getLatestDialog();
        assertEquals("The class is closed", ((TextView) finished.findViewById(R.id.tv_exit_dialog_message)).getText().toString());
        finished.findViewById(R.id.bt_ok_dialog).performClick();
        assertEquals(TKEndClassActivity.class.getName(), LocalClassroom.nextScreen(activity));
        screen.destroy();
        LocalClassroom.leave();
    }

    @Test
    public void warmUpVideoThatCannotBeOpenedStillClosesTheClass() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        ShadowMediaPlayer.addException(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.parse("warm-1.mp4"), null),
                new IOException("not found"));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        classroom.use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", "16");
        params.put("nickname", "Student");
        params.put("userrole", 2);
        RoomClient.getInstance().joinRoom(host, params);
        assertEquals(WarmFieldVideoActivity.class.getName(), LocalClassroom.nextScreen(host));
        ActivityController<WarmFieldVideoActivity> screen = Robolectric.buildActivity(WarmFieldVideoActivity.class).setup();
        LocalClassroom.awaitInRoom();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Dialog finished = ShadowDialog.getLatestDialog();
        assertEquals("The class is closed", ((TextView) finished.findViewById(R.id.tv_exit_dialog_message)).getText().toString());
        screen.destroy();
        LocalClassroom.leave();
    }
}
