package com.zalnotra.ui.activity;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Ack;
import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Online-time charge: the teacher of a class already running shows the charged time, which counts on from the server's paid time; a file pick waiting for storage opens once it is granted. */
@RunWith(RobolectricTestRunner.class)
public class BaseClassRoomActivityTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void chargedTimeComesFromTheServer() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("peer-s", 2, "S", events);
        student.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject()).put("save", true), (Ack) args -> events.add("saved"));
        SharedClassroom.await(events, "saved");
        ActivityController<OneToManyActivity> controller = SharedClassroom.open(0, "Teacher", OneToManyActivity.class);
        OneToManyActivity room = controller.get();
        until(() -> RoomSession.isClassBegin);

        room.titleBarView.ll_time_text.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_tv_timer_billing).performClick();
        assertEquals(View.VISIBLE, room.titleBarView.ll_online_time.getVisibility());
        // the counter shows at most the class time: wait for its first second
        until(() -> room.isRequestOnlineTime && !"00".contentEquals(room.titleBarView.txt_ss_online.getText()));
        student.close();
        SharedClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
    }

    @Test
    public void fileChooserOpensOnceStorageIsGranted() throws Exception {
        ActivityController<OneToManyActivity> controller = SharedClassroom.open(2, "Student", OneToManyActivity.class);
        OneToManyActivity room = controller.get();
        until(() -> RoomSession.isInRoom);
        String[] media = {Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO};
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(media);
        int g = PackageManager.PERMISSION_GRANTED;
        room.onRequestPermissionsResult(103, media, new int[]{g, g, g});
        assertEquals(Intent.ACTION_GET_CONTENT, shadowOf(room).getNextStartedActivity().getAction());
        SharedClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
    }
}
