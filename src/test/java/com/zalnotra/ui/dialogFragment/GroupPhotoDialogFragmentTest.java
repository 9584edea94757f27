package com.zalnotra.ui.dialogFragment;

import static com.zalnotra.room.SharedClassroom.await;
import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertArrayEquals;

import androidx.fragment.app.FragmentActivity;

import com.zalnotra.room.SharedClassroom;
import com.zalnotra.tools.ScreenScale;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Group photo: the student joins, the photo goes up to the server and the teacher is told where it is. */
@RunWith(RobolectricTestRunner.class)
public class GroupPhotoDialogFragmentTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void uploadedPhotoReachesTheTeacher() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", events, "pubMsg");
        FragmentActivity activity = SharedClassroom.join(2, "Student");
        ScreenScale.init(RuntimeEnvironment.getApplication());
        GroupPhotoDialogFragment dialog = new GroupPhotoDialogFragment();
        dialog.setActivity(activity, true);
        dialog.setData("photo-1", 60, false);
        dialog.showDialog(activity.getSupportFragmentManager(), null, "photo");
        await(events, "pubMsg", "GroupPhoto_responses", "join", "photo-1");

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        dialog.joinGroupPhoto(photo);
        String uploaded = await(events, "pubMsg", "uploaded");
        String url = new JSONObject(new JSONObject(uploaded.substring(7)).getString("data")).getString("url");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
        }
        until(() -> !dialog.isAdded());
        teacher.disconnect();
        SharedClassroom.leave();
    }
}
