package com.zalnotra.onetoone;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;

import android.widget.RelativeLayout;

import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import io.socket.client.Socket;

/** The teacher drags a video in a one-to-one room: the student's screen moves it by the percentages sent, and puts it back. */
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

    private static JSONObject drag(boolean isDrag) throws Exception {
        JSONObject style = new JSONObject().put("percentLeft", 0.5).put("percentTop", 0.25).put("isDrag", isDrag);
        return new JSONObject().put("name", "videoDraghandle").put("id", "videoDraghandle").put("toID", "__all")
                .put("associatedMsgID", "ClassBegin").put("data", new JSONObject().put("otherVideoStyle",
                        new JSONObject().put("teacher-1", style)).toString());
    }
}
