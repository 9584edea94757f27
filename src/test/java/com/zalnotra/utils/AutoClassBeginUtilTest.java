package com.zalnotra.utils;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Class begin for the teacher who enters: by itself in a room set so, else a reminder at the start time. */
@RunWith(RobolectricTestRunner.class)
public class AutoClassBeginUtilTest {
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private Socket student;
    private ActivityController<? extends Activity> controller;

    @After
    public void close() {
        student.close();
        SharedClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
        SharedClassroom.stop();
    }

    /** The server with the room's fields, a student waiting in it, and the teacher's classroom. */
    private void teacherEnters(String roomFields) throws Exception {
        SharedClassroom.start(roomFields);
        student = SharedClassroom.peer("peer-s", 2, "S", events, "pubMsg");
        FragmentActivity host = SharedClassroom.join(0, "Teacher");
        Intent[] screen = new Intent[1];
        until(() -> (screen[0] = shadowOf(host).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(OneToManyActivity.class, screen[0]).setup();
    }

    @Test
    public void teacherEnteringBeginsTheClass() throws Exception {
        teacherEnters("\"chairmancontrol\":\"000000000001\"");
        SharedClassroom.await(events, "pubMsg", "\"ClassBegin\"");
        until(() -> RoomSession.isClassBegin);
    }

    @Test
    public void classBeginsOnceWithAStudentAlreadyThere() throws Exception {
        SharedClassroom.start("\"roomtype\":0,\"chairmancontrol\":\"000000000001\"");
        student = SharedClassroom.peer("peer-s", 2, "S", events, "pubMsg", "participantLeft");
        controller = SharedClassroom.open(0, "Teacher", OneToOneActivity.class);
        SharedClassroom.await(events, "pubMsg", "\"ClassBegin\"");
        until(() -> RoomSession.isClassBegin);
        TKRoomManager.getInstance().leaveRoom();
        // the teacher's messages reach the student before its leaving does
        String event;
        while (!(event = events.poll(15, TimeUnit.SECONDS)).startsWith("participantLeft")) {
            assertFalse(event, event.contains("\"ClassBegin\""));
        }
    }

    @Test
    public void atTheStartTimeTheTeacherIsAskedToBegin() throws Exception {
        teacherEnters("\"starttime\":" + (System.currentTimeMillis() / 1000 + 60));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.tv_confirm_class).performClick();
        SharedClassroom.await(events, "pubMsg", "\"ClassBegin\"");
    }
}
