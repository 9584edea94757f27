package com.zalnotra.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;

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

/** The teacher's tools bar in a one-to-many classroom: each tool tapped (and a colour from
 * the colour picker) reaches the whiteboard page and the room hears of it. */
@RunWith(RobolectricTestRunner.class)
public class ToolsViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    private final BlockingQueue<String> echoes = new LinkedBlockingQueue<>();

    /** Taps the tool in the bar as a finger does; returns the whiteboard page's last call once the room has echoed the tool. */
    private String tap(ToolsView tools, View view) throws Exception {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        tools.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        tools.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        SharedClassroom.await(echoes, "whiteboardMarkTool");
        return lastCall();
    }

    private static String lastCall() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(WhiteBoardConfig.getsInstance().getWbFragment().getWebView()).getLastEvaluatedJavascript();
    }

    /** The tool, pen type and colour of a JsSocket.changeTool call. */
    private static String tool(String js) throws Exception {
        JSONObject tool = new JSONObject(js.substring("JsSocket.changeTool(".length(), js.length() - 1));
        return tool.getString("toolType") + " " + tool.optString("penType") + " " + tool.optString("color");
    }

    @Test
    public void eachToolTappedReachesTheBoard() throws Exception {
        WBSession.getInstance().onRelease();
        BlockingQueue<String> room = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("student-1", 2, "Student", room, "pubMsg");
        ActivityController<OneToManyActivity> controller = SharedClassroom.open(0, "Teacher", OneToManyActivity.class);
        TKNotificationCenter.NotificationCenterDelegate echo = (id, args) -> echoes.add(args[2] + " " + args[4]);
        TKNotificationCenter.getInstance().addObserver(echo, 1004);
        try {
            SharedClassroom.until(() -> RoomSession.isInRoom);
            TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{}", true, null, null);
            SharedClassroom.until(() -> RoomSession.isClassBegin);
            ToolsView tools = controller.get().toolsView;
            SharedClassroom.until(() -> tools.getVisibility() == View.VISIBLE && tools.iv_pen.getWidth() > 0);
            shadowOf(Looper.getMainLooper()).idle();

            assertTrue(tool(tap(tools, tools.iv_pen)).startsWith("pen fountainPen #"));
            View pen = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            pen.findViewById(R.id.rb_red).performClick();
            assertEquals("pen fountainPen #FF0000", tool(lastCall()));
            pen.findViewById(R.id.ll_more_color).performClick(); // more colours: the picker's colour is added and taken
            shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.add_custom_color).performClick();
            assertEquals("pen fountainPen #3997F8", tool(lastCall()));
            assertTrue(tool(tap(tools, tools.iv_form)).startsWith("form "));
            assertTrue(SharedClassroom.await(room, "pubMsg", "whiteboardMarkTool").contains("\\\"selectMouse\\\":false"));
            assertEquals("eraser  ", tool(tap(tools, tools.iv_eraser)));
        } finally {
            TKNotificationCenter.getInstance().removeObserver(echo, 1004);
            TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", "{}");
            SharedClassroom.until(() -> !RoomSession.isClassBegin);
            student.close();
            SharedClassroom.leave();
            controller.destroy();
            DeviceProblemPopupwindow.getInstance().resetInstance();
            WBSession.getInstance().onRelease();
        }
    }
}
