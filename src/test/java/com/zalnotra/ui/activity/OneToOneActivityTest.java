package com.zalnotra.ui.activity;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.FunctionSetManage;

import java.util.HashMap;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A student joins a one-to-one room through RoomClient; the screen follows the teacher and the class state. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneActivityTest {
    private static LocalClassroom classroom;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom("{\"rooms\":[{\"room\":{\"serial\":\"10\",\"roomtype\":0}}]}");
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @Test
    public void videoItemsFollowTheRoomsUsersAndClassBegin() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        classroom.use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        RoomClient.getInstance().regiestInterface(code -> { throw new AssertionError("join failed " + code); }, null);
        Socket teacher = classroom.peer("10", "teacher-1", 0);
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", "10");
        params.put("nickname", "Student");
        params.put("userrole", 2);
        RoomClient.getInstance().joinRoom(host, params);
        until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        OneToOneActivity screen = Robolectric.buildActivity(OneToOneActivity.class, intent).setup().get();
        until(() -> "teacher-1".equals(screen.teaVideoItem.peerid));
        assertEquals("teacher-1", screen.teaVideoItem.txt_name.getText().toString());
        assertEquals("Student", screen.stuVideoItem.txt_name.getText().toString());
        assertEquals(View.VISIBLE, screen.stuVideoItem.img_video_back.getVisibility());

        JSONObject classBegin = new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject());
        teacher.emit("pubMsg", classBegin);
        // on class begin the student goes on stage and shows its picture
        until(() -> screen.stuVideoItem.sf_video.getVisibility() == View.VISIBLE);
        teacher.emit("delMsg", classBegin);
        until(() -> !RoomSession.isClassBegin && screen.stuVideoItem.sf_video.getVisibility() != View.VISIBLE);
        teacher.close();
        until(() -> screen.teaVideoItem.peerid.isEmpty());
        assertEquals("", screen.teaVideoItem.txt_name.getText().toString());
        LocalClassroom.leave();
    }
}
