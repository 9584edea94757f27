package com.zalnotra.utils;

import static com.zalnotra.room.SharedClassroom.until;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Auto class begin: the teacher who enters a room set to begin by itself, with a student waiting, begins the class. */
@RunWith(RobolectricTestRunner.class)
public class AutoClassBeginUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"000000000001\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void teacherEnteringBeginsTheClass() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("peer-s", 2, "S", events, "pubMsg");
        FragmentActivity host = SharedClassroom.join(0, "Teacher");
        Intent[] screen = new Intent[1];
        until(() -> (screen[0] = shadowOf(host).getNextStartedActivity()) != null);
        ActivityController<OneToManyActivity> controller = Robolectric.buildActivity(OneToManyActivity.class, screen[0]).setup();
        SharedClassroom.await(events, "pubMsg", "\"ClassBegin\"");
        until(() -> RoomSession.isClassBegin);
        student.close();
        SharedClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
    }
}
