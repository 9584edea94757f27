package com.zalnotra.screenshare;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.fragment.ScreenFragment;
import com.zalnotra.ui.view.LotteryVideoView;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/**
 * The teacher shares its screen from the tools menu, then stops; a student's share hides the teacher's tools meanwhile.
 * The local server stands in for the media server: a stream's offer is answered and the stream is ready.
 */
@RunWith(RobolectricTestRunner.class)
public class ScreenShareTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    private Socket student;
    private ActivityController<OneToManyActivity> controller;
    private ServiceController<ScreenService> service;

    @After
    public void leave() {
        ToolsPopupWindow.getInstance().dismiss();
        ScreenSharePopupWindow.getInstance().dismiss();
        ScreenSharePopupWindow.getInstance().destroy();
        student.close();
        SharedClassroom.leave();
        RoomSession.getInstance().onStop();
        controller.destroy();
        service.destroy();
    }

    @Test
    public void theTeachersScreenGoesToTheRoomAndAStudentsShareHidesTheTools() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        student = SharedClassroom.peer("peer-b", 2, "B", events, "onAddStream", "onRemoveStream", "setProperty");
        FragmentActivity host = SharedClassroom.join(0, "A");
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(host).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(OneToManyActivity.class, intent[0]).setup();
        OneToManyActivity room = controller.get();
        student.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject()));
        until(() -> RoomSession.isClassBegin);
        // the system binds the share's foreground service
        service = Robolectric.buildService(ScreenService.class).create();
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(room, ScreenService.class), service.get().onBind(null));

        openTool(room, SmallToolsEnum.screen_share);
        ShadowActivity.IntentForResult consent = shadowOf(room).getNextStartedActivityForResult();
        assertEquals(1002, consent.requestCode);
        shadowOf(room).receiveResult(consent.intent, Activity.RESULT_OK, new Intent());
        SharedClassroom.await(events, "onAddStream", ":screen");
        SharedClassroom.await(events, "setProperty", "tk_screenstate\":1");
        until(() -> RoomSession.isShareScreen);
        assertEquals(View.GONE, ToolCaseMgr.getInstance().getRootView().getVisibility());
        View[] stop = new View[1];
        until(() -> { // the stop button shows a second later
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            return popup.isShowing() && (stop[0] = popup.getContentView().findViewById(R.id.ll_stop_share)) != null;
        });
        stop[0].performClick();
        SharedClassroom.await(events, "onRemoveStream");
        SharedClassroom.await(events, "setProperty", "tk_screenstate\":0");
        until(() -> !RoomSession.isShareScreen);
        // the tools show again after one's own share
        openTool(room, SmallToolsEnum.video_turntable);
        until(LotteryVideoView::isShowing);
        assertTrue(ToolCaseMgr.getInstance().lotteryVideoView.isShown());

        // the student shares: the teacher's screen shows it with its tools hidden, and gives them back when it ends
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        student.emit("publish", new Object[]{new JSONObject().put("extensionId", "peer-b:screen").put("type", "screen")
                .put("attributes", new JSONObject())}, args -> acks.add("published " + args[1]));
        String streamId = SharedClassroom.await(acks, "published").substring(10);
        until(() -> ScreenFragment.getInstance().isAdded());
        assertEquals(View.GONE, ToolCaseMgr.getInstance().getRootView().getVisibility());
        student.emit("unpublish", streamId);
        until(() -> ToolCaseMgr.getInstance().getRootView().getVisibility() == View.VISIBLE);
        assertFalse(ScreenFragment.getInstance().isAdded());
    }

    /** The tool case button opens the tools menu, and the tool is tapped. */
    private static void openTool(OneToManyActivity room, SmallToolsEnum tool) {
        room.titleBarView.cb_tool_case.setChecked(true);
        RecyclerView tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_rv_tools);
        tools.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        tools.layout(0, 0, 1000, 1000);
        tools.findViewHolderForAdapterPosition(tool.ordinal()).itemView.performClick();
    }
}
