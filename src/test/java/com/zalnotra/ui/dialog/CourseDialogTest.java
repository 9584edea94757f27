package com.zalnotra.ui.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomParams;
import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The course list in a room of the local server: it shows the files of the room description, and choosing one sends
 * the page change of that file to the room.
 */
@RunWith(RobolectricTestRunner.class)
public class CourseDialogTest {

    @Test
    public void courseListShowsTheRoomFilesAndChoosingOneGoesToTheRoom() throws Exception {
        LocalClassroom classroom = new LocalClassroom(new String(Files.readAllBytes(Paths.get("stubs/server/rooms.json")), "UTF-8"));
        BlockingQueue<String> room = new LinkedBlockingQueue<>();
        TKNotificationCenter.getInstance().addObserver((id, args) -> room.add("joined"), 1005);
        TKNotificationCenter.getInstance().addObserver((id, args) -> room.add(args[2] + " " + args[4]), 1004);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        try {
            WBSession.getInstance().onRelease();
            WBFragment fragment = WhiteBoardConfig.getsInstance().createWhiteBoard(new IWBStateCallBack() {
                @Override
                public void onRoomDocChange(boolean isDel, boolean isClassBegin, ShareDoc shareDoc) {
                }

                @Override
                public void onWhiteBoardAction(String json, boolean fromSelf) {
                }
            });
            controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
            TKRoomManager.getInstance().init(RuntimeEnvironment.getApplication(), "key", new TKRoomManager.Builder().setUseSecureSocket(false));
            RoomParams params = new RoomParams();
            params.setHost("global.classroom.test");
            params.setPort(Integer.parseInt(classroom.webServer.split(":")[1]));
            params.setRoomId("100200300");
            params.setNickname("Teacher");
            params.setUserRole(0);
            params.setPassword("1234");
            assertEquals(0, TKRoomManager.getInstance().joinRoom(params));
            LocalClassroom.await(room, "joined");

            CourseDialog.getInstance().show(controller.get().getSupportFragmentManager(), CourseDialog.class.getName());
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView list = CourseDialog.getInstance().getView().findViewById(R.id.tk_rv_course_list);
            list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 600, 800);
            View lesson = null;
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView name = list.getChildAt(i).findViewById(R.id.tk_tv_course_name);
                lesson = "lesson.pdf".equals(name.getText().toString()) ? list.getChildAt(i) : lesson;
            }
            lesson.performClick();
            String showPage = LocalClassroom.await(room, "ShowPage");
            assertTrue(showPage, showPage.contains("\"fileid\":\"1\""));
        } finally {
            TKRoomManager.getInstance().leaveRoom();
            controller.destroy();
            WBSession.getInstance().onRelease();
            classroom.server.stop();
        }
    }
}
