package com.zalnotra.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.OpenableColumns;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardManager;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

/**
 * The course list the teacher opens from the classroom's title bar: it shows the files of the room description,
 * choosing one sends the page change of that file to the room, its "more" button renames, deletes or binds a catalog file
 * to the room, its "+" uploads a picture or a picked file to the room (which hears of it in class), it opens again once
 * closed, and a search can be cancelled.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\",\"open_uploadfile\":1", ",\"files\":[" + file(1, "lesson.pdf") + "," + file(2, "unit2.pdf") + ","
                + file(3, "song.mp3") + "," + file(4, "clip.mp4") + "],\"catalog\":[{\"id\":\"21\",\"fileid\":\"21\",\"pid\":\"0\","
                + "\"name\":\"exercises.pdf\",\"filename\":\"exercises.pdf\",\"filetype\":\"pdf\",\"pagenum\":2,\"swfpath\":\"/files/21\",\"companyid\":\"10001\"}]");
    }

    private static String file(int id, String name) {
        return "{\"fileid\":\"" + id + "\",\"filename\":\"" + name + "\",\"filetype\":\"" + name.substring(name.indexOf('.') + 1)
                + "\",\"pagenum\":3,\"swfpath\":\"/files/" + id + "\",\"companyid\":\"10001\"}";
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    private ActivityController<OneToManyActivity> controller;

    /** The teacher's classroom screen, and the course list opened from its title bar. */
    private RecyclerView openList() {
        WBSession.getInstance().onRelease();
        controller = SharedClassroom.open(0, "Teacher", OneToManyActivity.class);
        SharedClassroom.until(() -> RoomSession.isInRoom);
        controller.get().titleBarView.cb_file_person_media_list.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return CourseDialog.getInstance().getView().findViewById(R.id.tk_rv_course_list);
    }

    /** The list's row that shows the file name (null if none). */
    private static View row(RecyclerView list, String name) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (name.equals(((TextView) list.getChildAt(i).findViewById(R.id.tk_tv_course_name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    @After
    public void leave() {
        CourseDialog.getInstance().dismiss();
        SharedClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
        WBSession.getInstance().onRelease();
    }

    @Test
    public void courseListShowsTheRoomFilesAndChoosingOneGoesToTheRoom() throws Exception {
        RecyclerView list = openList();
        // before class begins the page goes to the teacher alone: the room echoes it back
        LinkedBlockingQueue<String> room = new LinkedBlockingQueue<>();
        TKNotificationCenter.NotificationCenterDelegate echo = (id, args) -> room.add(args[2] + " " + args[4]);
        TKNotificationCenter.getInstance().addObserver(echo, 1004);
        try {
            row(list, "lesson.pdf").performClick();
            SharedClassroom.await(room, "ShowPage", "\"fileid\":\"1\"");
        } finally {
            TKNotificationCenter.getInstance().removeObserver(echo, 1004);
        }
    }

    @Test
    public void moreRenamesAFileForTheRoom() throws Exception {
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("student-1", 2, "Student", events, "pubMsg");
        try {
            row(openList(), "unit2.pdf").findViewById(R.id.tk_iv_course_more).performClick();
            View more = CourseDialog.getInstance().getDialog().getWindow().getDecorView();
            more.findViewById(R.id.tk_tv_course_rename).performClick();
            ((EditText) more.findViewById(R.id.tv_et_rename)).setText("unit two");
            more.findViewById(R.id.tk_tv_course_rename_commit).performClick();
            SharedClassroom.await(events, "pubMsg", "FileRename", "unit two.pdf");
        } finally {
            student.close();
        }
    }

    @Test
    public void closedListOpensAgainAndItsAlbumPickGoesToTheRoom() throws Exception {
        openList();
        CheckBox button = controller.get().titleBarView.cb_file_person_media_list;
        CourseDialog.getInstance().getDialog().onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(button.isEnabled() && !button.isChecked());
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(CourseDialog.getInstance().getDialog().isShowing());

        // "+", then the album: the picked picture becomes a file of the room, in the list
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        CourseDialog.getInstance().getView().findViewById(R.id.tk_iv_course_add).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_tv_cloud_album).performClick();
        Intent pick = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = File.createTempFile("board", ".png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        RecyclerView list = CourseDialog.getInstance().getView().findViewById(R.id.tk_rv_course_list);
        SharedClassroom.until(() -> row(list, picture.getName()) != null);
    }

    @Test
    public void fileFromTheSystemPickerInClassKeepsItsNameAndReachesThePeers() throws Exception {
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("student-1", 2, "Student", events, "pubMsg");
        RecyclerView list = openList();
        JSWhitePadInterface.getInstance().isPageFinished = true;
        try {
            TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{}", true, null, null);
            SharedClassroom.until(() -> RoomSession.isClassBegin);
            // "+", then the file: a documents provider gives the PDF's name only as its display name
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
            CourseDialog.getInstance().getView().findViewById(R.id.tk_iv_course_add).performClick();
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_tv_cloud_file).performClick();
            Intent pick = shadowOf(controller.get()).getNextStartedActivity();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
            Uri picked = Uri.parse("content://com.android.providers.downloads.documents/document/42");
            RoboCursor names = new RoboCursor();
            names.setColumnNames(Collections.singletonList(OpenableColumns.DISPLAY_NAME));
            names.setResults(new Object[][]{{"reading-list.pdf"}});
            shadowOf(controller.get().getContentResolver()).setCursor(picked, names);
            shadowOf(controller.get().getContentResolver()).registerInputStream(picked, new ByteArrayInputStream("%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8)));
            shadowOf(controller.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
            String change = SharedClassroom.await(events, "pubMsg", "DocumentChange", "reading-list.pdf");
            JSONObject data = new JSONObject(new JSONObject(change.substring(7)).getString("data"));
            assertFalse(data.getBoolean("isDel"));
            assertEquals("pdf", data.getJSONObject("filedata").getString("filetype"));
            SharedClassroom.until(() -> row(list, "reading-list.pdf") != null);
        } finally {
            TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", "{}");
            SharedClassroom.until(() -> !RoomSession.isClassBegin);
            student.close();
        }
    }

    @Test
    public void deletingAFileInClassTakesItFromTheServerAndThePeers() throws Exception {
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("student-1", 2, "Student", events, "pubMsg");
        RecyclerView list = openList();
        JSWhitePadInterface.getInstance().isPageFinished = true; // the whiteboard page has loaded: room messages reach the board
        try {
            TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{}", true, null, null);
            SharedClassroom.until(() -> RoomSession.isClassBegin && row(list, "clip.mp4") != null);
            row(list, "clip.mp4").findViewById(R.id.tk_iv_course_more).performClick();
            CourseDialog.getInstance().getDialog().findViewById(R.id.tk_tv_course_delect).performClick();
            ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            SharedClassroom.await(events, "pubMsg", "DocumentChange", "isDel", "clip.mp4");
            SharedClassroom.until(() -> row(list, "clip.mp4") == null);
            try (InputStream in = new URL("http://" + RoomClient.webServer + "/ClientAPI/getroomfile?serial=" + SharedClassroom.ROOM).openStream()) {
                assertFalse(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("clip.mp4"));
            }
        } finally {
            TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", "{}");
            SharedClassroom.until(() -> !RoomSession.isClassBegin);
            student.close();
        }
    }

    @Test
    public void catalogFileBoundToTheRoomShowsInTheRoomsList() throws Exception {
        RecyclerView list = openList();
        View dialog = CourseDialog.getInstance().getView();
        dialog.findViewById(R.id.tv_title_public).performClick();
        SharedClassroom.until(() -> row(list, "exercises.pdf") != null);
        row(list, "exercises.pdf").findViewById(R.id.tk_iv_course_more).performClick();
        CourseDialog.getInstance().getDialog().findViewById(R.id.tk_tv_course_bind).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // the room's list: its files and the bound one
        dialog.findViewById(R.id.tv_title_class).performClick();
        SharedClassroom.until(() -> row(list, "lesson.pdf") != null && row(list, "exercises.pdf") != null);
    }

    @Test
    public void cancellingASearchWithNoResultShowsTheRoomFilesAgain() throws Exception {
        RecyclerView list = openList();
        SharedClassroom.until(() -> row(list, "lesson.pdf") != null);
        int files = list.getAdapter().getItemCount(); // four, and a catalog file when the binding test ran first
        View dialog = CourseDialog.getInstance().getView();
        ((EditText) dialog.findViewById(R.id.tk_et_course)).setText("nothing like it");
        dialog.findViewById(R.id.tv_course_search_commit).performClick();
        SharedClassroom.until(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(files, WhiteBoardManager.getInstance().getDocList().size()); // the search filters the list, not the room's files
        dialog.findViewById(R.id.tv_course_search_cancle).performClick();
        SharedClassroom.until(() -> list.getAdapter().getItemCount() == files);
    }
}
