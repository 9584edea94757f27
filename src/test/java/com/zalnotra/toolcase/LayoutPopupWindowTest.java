package com.zalnotra.toolcase;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.fragment.app.FragmentActivity;

import com.quarero.layout.TkSpeakerVideoLayout;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.utils.SpeedModeUtil;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

/** The teacher picks the speaker layout: it goes to the room, and the teacher's screen puts its video big on the left; speed mode. */
@RunWith(RobolectricTestRunner.class)
public class LayoutPopupWindowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"videowidth\":4,\"videoheight\":3");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void speakerLayoutReachesTheRoomAndRearrangesTheVideos() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("peer-s", 2, "S", events, "pubMsg");
        student.emit("setProperty", new JSONObject().put("id", "peer-s").put("toID", "__all")
                .put("properties", new JSONObject().put("publishstate", 3)));
        FragmentActivity host = SharedClassroom.join(0, "Teacher");
        Intent[] screen = new Intent[1];
        until(() -> (screen[0] = shadowOf(host).getNextStartedActivity()) != null);
        org.robolectric.android.controller.ActivityController<OneToManyActivity> controller =
                Robolectric.buildActivity(OneToManyActivity.class, screen[0]).setup();
        OneToManyActivity room = controller.get();
        student.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject()));
        until(() -> RoomSession.isClassBegin && room.videoItems.size() == 2);
        VideoItemToMany teacher = room.videoItems.get(0).role == 0 ? room.videoItems.get(0) : room.videoItems.get(1);

        room.titleBarView.cb_layout.setChecked(true);
        LayoutPopupWindow.getInstance().getLayoutPopupWindow().getContentView().findViewById(R.id.tk_tv_layout_speaker).performClick();
        String msg = SharedClassroom.await(events, "pubMsg", "switchLayout");
        until(() -> teacher.parent.getLayoutParams().width == TkSpeakerVideoLayout.getInstance().getSpeakerWidth());
        assertTrue(msg.contains("{\\\"nowLayout\\\":2}"));
        assertEquals(2, LayoutPopupWindow.getInstance().layoutState);
        assertEquals(TkSpeakerVideoLayout.getInstance().getSpeakerHeight(), teacher.parent.getLayoutParams().height);
        LayoutPopupWindow.getInstance().onSwitchLayout(1);

        // speed mode stops the other students' pictures, and gives them back when it is off
        VideoItemToMany other = room.videoItems.get(room.videoItems.indexOf(teacher) == 0 ? 1 : 0);
        room.onClickSpeedMode(true);
        assertEquals(android.view.View.VISIBLE, other.img_video_back.getVisibility());
        assertEquals("peer-s", SpeedModeUtil.closeVidePeopleList.get(0).getPeerId());
        room.onClickSpeedMode(false);
        assertEquals(android.view.View.GONE, other.img_video_back.getVisibility());
        student.close();
        SharedClassroom.leave();
        controller.destroy();
    }
}
