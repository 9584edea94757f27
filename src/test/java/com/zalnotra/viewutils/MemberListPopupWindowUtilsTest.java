package com.zalnotra.viewutils;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.fragment.app.FragmentActivity;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.interfaces.VideoClickCallListenerImpl;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.utils.ChatManager;

import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teacher's member list shows the room's users; putting one on the black list reaches the room. */
@RunWith(RobolectricTestRunner.class)
public class MemberListPopupWindowUtilsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void theMemberListListsTheUsersAndBlackListsOne() throws Exception {
        Socket c = SharedClassroom.peer("peer-c", 2, "C", new LinkedBlockingQueue<>());
        Socket b = SharedClassroom.peer("peer-b", 2, "B", new LinkedBlockingQueue<>());
        FragmentActivity activity = SharedClassroom.join(0, "Teacher");

        MemberListPopupWindowUtils members = new MemberListPopupWindowUtils(activity, false, new VideoClickCallListenerImpl());
        View root = activity.getWindow().getDecorView();
        members.showMemberListPopupWindow(root, root, 600, 800);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = popup.getContentView().findViewById(R.id.lv_student_name_data);
        until(() -> list.getAdapter().getCount() == 2);
        assertEquals("B", ((RoomUser) list.getAdapter().getItem(0)).getNickName());
        assertEquals("C", ((RoomUser) list.getAdapter().getItem(1)).getNickName());

        members.clickListener(null, TKRoomManager.getInstance().getUser("peer-b"));
        popup.getContentView().findViewById(R.id.tv_student_blaclist).performClick();
        // sent to the super users: it comes back to this teacher
        until(() -> ChatManager.getInstance().getBlackListSize() == 1);

        members.dismissPopupWindow();
        SharedClassroom.leave();
        b.close();
        c.close();
    }
}
