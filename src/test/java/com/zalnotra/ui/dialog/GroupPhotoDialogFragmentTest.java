package com.zalnotra.ui.dialog;

import static com.zalnotra.room.SharedClassroom.await;
import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertArrayEquals;

import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;
import com.zalnotra.viewutils.CommonUtil;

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
import org.robolectric.android.controller.ActivityController;

/** Group photo: the teacher's GroupPhoto opens the student's dialog, the photo goes up to the server and the teacher is told where it is. */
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
    public void teachersGroupPhotoOpensTheDialogAndThePhotoReachesTheTeacher() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", events, "pubMsg");
        ActivityController<OneToManyActivity> controller = SharedClassroom.open(2, "Student", OneToManyActivity.class);
        OneToManyActivity room = controller.get();
        until(() -> RoomSession.isInRoom);
        teacher.emit("pubMsg", groupPhoto("photo-1"));
        await(events, "pubMsg", "GroupPhoto_responses", "join", "photo-1");
        GroupPhotoDialogFragment dialog = room.groupPhotoDialog;

        File photo = File.createTempFile("photo", ".jpg");
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        dialog.joinGroupPhoto(photo);
        String uploaded = await(events, "pubMsg", "uploaded");
        String url = new JSONObject(new JSONObject(uploaded.substring(7)).getString("data")).getString("url");
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(new byte[]{1, 2, 3, 4}, in.readAllBytes());
        }
        until(() -> !dialog.isAdded());

        // the teacher ends the group photo: the open dialog closes (a dialog is not shown again within the fast-click time)
        Thread.sleep(CommonUtil.CLICK_TIME);
        teacher.emit("pubMsg", groupPhoto("photo-2"));
        until(() -> room.groupPhotoDialog != dialog && room.groupPhotoDialog.isAdded());
        teacher.emit("delMsg", new JSONObject().put("name", "GroupPhoto").put("id", "GroupPhoto").put("toID", "__all"));
        until(() -> !room.groupPhotoDialog.isAdded());
        teacher.disconnect();
        SharedClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
    }

    private static JSONObject groupPhoto(String id) throws Exception {
        return new JSONObject().put("name", "GroupPhoto").put("id", "GroupPhoto").put("toID", "__all")
                .put("data", new JSONObject().put("id", id).put("time", 60));
    }
}
