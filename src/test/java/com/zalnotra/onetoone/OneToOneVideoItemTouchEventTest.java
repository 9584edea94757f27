package com.zalnotra.onetoone;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import java.time.Duration;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import io.socket.client.Socket;

/** The teacher drags (and zooms) a video in a one-to-one room: the student's screen moves it by the percentages sent, and puts it back. */
@RunWith(RobolectricTestRunner.class)
public class OneToOneVideoItemTouchEventTest {

    @Test
    public void aDraggedVideoMovesOnTheStudentsScreenAndGoesBack() throws Exception {
        LocalClassroom classroom = new LocalClassroom("{\"rooms\":[{\"room\":{\"serial\":\"10\",\"roomtype\":0}}]}");
        Socket teacher = classroom.peer("10", "teacher-1", 0);
        ActivityController<OneToOneActivity> controller = classroom.open("10", 2, "Student", OneToOneActivity.class);
        OneToOneActivity screen = controller.get();
        until(() -> "teacher-1".equals(screen.teaVideoItem.peerid));
        teacher.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject()));
        until(() -> RoomSession.isClassBegin);

        teacher.emit("pubMsg", drag(true));
        until(() -> screen.teaVideoItem.videoState == VideoState.Move);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) screen.teaVideoItem.parent.getLayoutParams();
        // layout 0: the videos' column is on the right, the video goes half way across and down the whiteboard
        int across = screen.mRootHolder.tk_rel_parent.getWidth() - screen.surfaceVideoWidth - OneToOneActivity.allMargin * 3 - lp.width;
        assertEquals((int) (across * 0.5f), lp.leftMargin);
        assertEquals((int) ((screen.mRootHolder.rel_wb_container.getLayoutParams().height - lp.height) * 0.25f), lp.topMargin);

        teacher.emit("pubMsg", drag(false));
        until(() -> screen.teaVideoItem.videoState == VideoState.defult);
        teacher.close();
        LocalClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
        classroom.server.stop();
    }

    @Test
    @Config(qualifiers = "land")
    public void theTeachersDragOfTheStudentsVideoMovesItAndReachesTheStudent() throws Exception {
        LocalClassroom classroom = new LocalClassroom("{\"rooms\":[{\"room\":{\"serial\":\"10\",\"roomtype\":0}}]}");
        Socket student = classroom.peer("10", "student-1", 2);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        student.on("pubMsg", args -> events.add("pubMsg " + args[0]));
        ActivityController<OneToOneActivity> controller = classroom.open("10", 0, "Teacher", OneToOneActivity.class);
        OneToOneActivity screen = controller.get();
        until(() -> "student-1".equals(screen.stuVideoItem.peerid));
        student.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject()));
        until(() -> RoomSession.isClassBegin);

        // press on the student's video, hold, and move it half the board to the left
        int[] at = new int[2];
        screen.stuVideoItem.parent.getLocationInWindow(at);
        int x = at[0] + screen.surfaceVideoWidth / 2;
        int y = at[1] + screen.surfaceVideoHeight / 2;
        int left = ((RelativeLayout.LayoutParams) screen.stuVideoItem.parent.getLayoutParams()).leftMargin;
        int across = screen.mRootHolder.rel_wb_container.getWidth() / 2;
        touch(screen, MotionEvent.ACTION_DOWN, x, y);
        touch(screen, MotionEvent.ACTION_MOVE, x - across, y);
        touch(screen, MotionEvent.ACTION_UP, x - across, y);
        assertEquals(left - across, ((RelativeLayout.LayoutParams) screen.stuVideoItem.parent.getLayoutParams()).leftMargin);
        SharedClassroom.await(events, "pubMsg", "videoDraghandle", "student-1", "\\\"isDrag\\\":true");

        // two fingers on it spread apart: it grows, and its size goes out
        int mid = x - across;
        touch(screen, MotionEvent.ACTION_DOWN, mid - 20, y);
        touch(screen, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, mid - 20, y, mid + 20, y);
        touch(screen, MotionEvent.ACTION_MOVE, mid - 40, y, mid + 40, y);
        touch(screen, MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, mid - 40, y, mid + 40, y);
        touch(screen, MotionEvent.ACTION_UP, mid - 40, y);
        assertEquals(2 * screen.surfaceVideoWidth, screen.stuVideoItem.parent.getLayoutParams().width);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // the size goes out 500 ms after the fingers lift
        SharedClassroom.await(events, "pubMsg", "VideoChangeSize", "{\\\"student-1\\\":{\\\"scale\\\":2}");

        // dropped back in the videos' column it goes back to its place there
        touch(screen, MotionEvent.ACTION_DOWN, x - across, y);
        touch(screen, MotionEvent.ACTION_MOVE, x, y);
        touch(screen, MotionEvent.ACTION_UP, x, y);
        assertEquals(VideoState.defult, screen.stuVideoItem.videoState);
        assertEquals(left, ((RelativeLayout.LayoutParams) screen.stuVideoItem.parent.getLayoutParams()).leftMargin);
        SharedClassroom.await(events, "pubMsg", "videoDraghandle", "student-1", "\\\"isDrag\\\":false");
        student.close();
        LocalClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
        classroom.server.stop();
    }

    /** Fingers (x, y pairs) on the screen's window, then the time they hold still (the move arms after 200 ms). */
    private static void touch(OneToOneActivity screen, int action, int... xy) {
        MotionEvent.PointerProperties[] fingers = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[fingers.length];
        for (int i = 0; i < fingers.length; i++) {
            fingers[i] = new MotionEvent.PointerProperties();
            fingers[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, fingers.length, fingers, at, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
        screen.dispatchTouchEvent(event);
        event.recycle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    private static JSONObject drag(boolean isDrag) throws Exception {
        JSONObject style = new JSONObject().put("percentLeft", 0.5).put("percentTop", 0.25).put("isDrag", isDrag);
        return new JSONObject().put("name", "videoDraghandle").put("id", "videoDraghandle").put("toID", "__all")
                .put("associatedMsgID", "ClassBegin").put("data", new JSONObject().put("otherVideoStyle",
                        new JSONObject().put("teacher-1", style)).toString());
    }
}
