package com.zalnotra.viewutils;

import static org.robolectric.Shadows.shadowOf;
import static com.zalnotra.room.SharedClassroom.await;
import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;

import android.widget.FrameLayout;
import android.widget.GridView;

import androidx.fragment.app.FragmentActivity;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.room.SharedClassroom;

import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The teacher picks one of the room's trophies and gives it to a student. */
@RunWith(RobolectricTestRunner.class)
public class SendGiftPopUtilsTest {
    private final BlockingQueue<String> peerEvents = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"trophy\":[{\"trophyname\":\"Star\",\"trophyimg\":\"/t/star.png\",\"trophyIcon\":\"/t/star-i.png\"},"
                + "{\"trophyname\":\"Cup\",\"trophyimg\":\"/t/cup.png\",\"trophyIcon\":\"/t/cup-i.png\"}]");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void aChosenTrophyGoesToTheStudent() throws Exception {
        Socket student = SharedClassroom.peer("peer-b", 2, "B", peerEvents, "setProperty");
        FragmentActivity activity = SharedClassroom.join(0, "Teacher");
        FrameLayout root = new FrameLayout(activity);
        activity.setContentView(root);

        SendGiftPopUtils gifts = new SendGiftPopUtils(activity);
        assertEquals("/t/star-i.png", SendGiftPopUtils.trophy_icon.get(0));
        HashMap<String, RoomUser> users = new HashMap<>();
        users.put("peer-b", TKRoomManager.getInstance().getUser("peer-b"));
        gifts.showSendGiftPop(root, users);
        GridView grid = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_send_gift);
        assertEquals(2, grid.getAdapter().getCount());
        grid.performItemClick(null, 1, 1);

        await(peerEvents, "setProperty", "\"giftnumber\":1", "Cup");
        until(() -> "1".equals(String.valueOf(TKRoomManager.getInstance().getUser("peer-b").getProperties().get("giftnumber"))));
        SharedClassroom.leave();
        student.close();
    }
}
