package com.zalnotra.utils;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.room.RoomSession;

import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A student's raised hand reaches the teacher: the hand list, its count and the member order. */
@RunWith(RobolectricTestRunner.class)
public class MemberRaiseHandutilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void aRaisedHandShowsOnTheTeachersSide() throws Exception {
        Socket quiet = SharedClassroom.peer("peer-c", 2, "C", new LinkedBlockingQueue<>());
        Socket student = SharedClassroom.peer("peer-b", 2, "B", new LinkedBlockingQueue<>());
        FragmentActivity activity = SharedClassroom.join(0, "Teacher");

        student.emit("setProperty", new JSONObject().put("id", "peer-b").put("toID", "__all")
                .put("properties", new JSONObject().put("raisehand", true).put("raisehand_ts", 5)));
        until(() -> com.zalnotra.tools.Tools.isTure(TKRoomManager.getInstance().getUser("peer-b").getProperties().get("raisehand")));

        MemberRaiseHandutil.getInstance().initRaseHandList();
        List<RoomUser> hands = MemberRaiseHandutil.getInstance().getAllRaseHandList();
        assertEquals(1, hands.size());
        assertEquals("B", hands.get(0).getNickName());
        assertEquals("B", MemberRaiseHandutil.orderList(RoomSession.memberList).get(0).getNickName());

        RelativeLayout parent = new RelativeLayout(activity);
        ConstraintLayout badge = new ConstraintLayout(activity);
        parent.addView(badge, new RelativeLayout.LayoutParams(0, 0));
        TextView count = new TextView(activity);
        TeacherRaseHandUtil.initControlSize(1000);
        TeacherRaseHandUtil.initControlShow(true, badge, count);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("1", count.getText().toString());
        assertEquals(75, badge.getLayoutParams().width);

        MemberRaiseHandutil.getInstance().onRelease();
        SharedClassroom.leave();
        student.close();
        quiet.close();
    }
}
