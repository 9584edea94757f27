package com.zalnotra.ui.dialog;

import static com.zalnotra.room.SharedClassroom.await;
import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;
import com.zalnotra.viewutils.CommonUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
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
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * Group photo: the teacher's GroupPhoto opens the student's dialog, the photo the student takes is saved to the device's
 * pictures, goes up to the server and the teacher is told where it is.
 */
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

        // the device's pictures keep what is saved to them (the next picture added is number 1)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        ByteArrayOutputStream saved = new ByteArrayOutputStream();
        Uri picture = Uri.parse("content://media/external/images/media/1");
        ShadowContentResolver pictures = shadowOf(room.getContentResolver());
        pictures.setNextDatabaseIdForInserts(0);
        pictures.registerOutputStream(picture, saved);
        pictures.registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(saved.toByteArray()));
        // the camera preview comes up, "Take photo", then "Upload"
        View view = dialog.getView();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        view.findViewById(R.id.tv_start).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        view.findViewById(R.id.tv_unload).performClick();
        String uploaded = await(events, "pubMsg", "uploaded");
        String url = new JSONObject(new JSONObject(uploaded.substring(7)).getString("data")).getString("url");
        assertTrue(saved.size() > 0);
        try (InputStream in = new URL(url).openStream()) {
            assertArrayEquals(saved.toByteArray(), in.readAllBytes());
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
