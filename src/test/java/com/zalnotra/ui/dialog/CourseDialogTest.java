package com.zalnotra.ui.dialog;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.WBSession;
import com.velmeren.room.TKNotificationCenter;
import com.zalnotra.R;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.concurrent.LinkedBlockingQueue;

/**
 * The course list the teacher opens from the classroom's title bar: it shows the files of the room description,
 * choosing one sends the page change of that file to the room, and a catalog file bound to the room joins them.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDialogTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"", ",\"files\":[{\"fileid\":\"1\",\"filename\":\"lesson.pdf\",\"filetype\":\"pdf\","
                + "\"pagenum\":3,\"swfpath\":\"/files/lesson\",\"companyid\":\"10001\"}],\"catalog\":[{\"fileid\":\"7\",\"name\":\"atlas.pdf\","
                + "\"filename\":\"atlas.pdf\",\"filetype\":\"pdf\",\"pagenum\":2,\"swfpath\":\"/files/atlas\",\"companyid\":\"10001\"}]");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void courseListShowsTheRoomFilesAndChoosingOneGoesToTheRoom() throws Exception {
        WBSession.getInstance().onRelease();
        ActivityController<OneToManyActivity> controller = SharedClassroom.open(0, "Teacher", OneToManyActivity.class);
        // before class begins the page goes to the teacher alone: the room echoes it back
        LinkedBlockingQueue<String> room = new LinkedBlockingQueue<>();
        TKNotificationCenter.NotificationCenterDelegate echo = (id, args) -> room.add(args[2] + " " + args[4]);
        TKNotificationCenter.getInstance().addObserver(echo, 1004);
        try {
            controller.get().titleBarView.cb_file_person_media_list.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            row("lesson.pdf").performClick();
            SharedClassroom.await(room, "ShowPage", "\"fileid\":\"1\"");
            CourseDialog.getInstance().dismiss();
        } finally {
            TKNotificationCenter.getInstance().removeObserver(echo, 1004);
            SharedClassroom.leave();
            controller.destroy();
            DeviceProblemPopupwindow.getInstance().resetInstance();
            WBSession.getInstance().onRelease();
        }
    }

    @Test
    public void catalogFileBoundToTheRoomShowsInTheRoomsList() throws Exception {
        WBSession.getInstance().onRelease();
        ActivityController<OneToManyActivity> controller = SharedClassroom.open(0, "Teacher", OneToManyActivity.class);
        try {
            controller.get().titleBarView.cb_file_person_media_list.performClick();
            shadowOf(Looper.getMainLooper()).idle();
            View dialog = CourseDialog.getInstance().getView();
            dialog.findViewById(R.id.tv_title_public).performClick();
            SharedClassroom.until(() -> row("atlas.pdf") != null);
            row("atlas.pdf").findViewById(R.id.tk_iv_course_more).performClick();
            CourseDialog.getInstance().getDialog().findViewById(R.id.tk_tv_course_bind).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            // the room's list: its file and the bound one
            dialog.findViewById(R.id.tv_title_class).performClick();
            SharedClassroom.until(() -> row("lesson.pdf") != null && row("atlas.pdf") != null);
            CourseDialog.getInstance().dismiss();
        } finally {
            SharedClassroom.leave();
            controller.destroy();
            DeviceProblemPopupwindow.getInstance().resetInstance();
            WBSession.getInstance().onRelease();
        }
    }

    /** The course list's row of that name, once the list is laid out (null if none). */
    private static View row(String fileName) {
        RecyclerView list = CourseDialog.getInstance().getView().findViewById(R.id.tk_rv_course_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tk_tv_course_name);
            if (fileName.equals(name.getText().toString())) return list.getChildAt(i);
        }
        return null;
    }
}
