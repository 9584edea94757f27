package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;

import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A bypass live room in another layout than the vertical one: the student joins it (socket and IM) on the bypass live screen; with the chat panel hidden, the teacher's messages count as unread. */
@RunWith(RobolectricTestRunner.class)
public class LiveTxVideoRoomActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // the chat list (44) and the chat/Q&A panel (47) on
        SharedClassroom.start("\"roomtype\":8,\"roomlayout\":3,\"chairmancontrol\":\"" + new String(new char[44]).replace('\0', '0')
                + "1001\",\"bigLiveInfo\":{\"appId\":\"1\",\"groupId\":\"18\",\"loginAccount\":\"s1\",\"userSign\":\"sig\"}");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void studentJoinsAndGetsTheChatAndQaPanel() throws Exception {
        ActivityController<LiveTxVideoRoomActivity> screen = SharedClassroom.open(2, "Student", LiveTxVideoRoomActivity.class);
        SharedClassroom.until(() -> RoomSession.isInRoom);
        assertEquals(View.VISIBLE, screen.get().findViewById(R.id.iv_qa_hide).getVisibility());

        // the panel hidden, two messages from the teacher show in the unread badge; opening the panel reads them
        screen.get().findViewById(R.id.iv_qa_hide).performClick();
        View message = screen.get().findViewById(R.id.iv_chat_qa_message);
        TextView unread = screen.get().findViewById(R.id.tv_chat_qa_no_read);
        SharedClassroom.until(() -> message.getVisibility() == View.VISIBLE);
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", new LinkedBlockingQueue<>());
        for (String text : new String[]{"One", "Two"}) {
            teacher.emit("sendMessage", new JSONObject().put("toID", "__all").put("nickname", "Teacher").put("role", 0)
                    .put("message", new JSONObject().put("msg", text).put("type", 0).toString()));
        }
        SharedClassroom.until(() -> "2".equals(unread.getText().toString()) && unread.getVisibility() == View.VISIBLE);
        message.performClick();
        SharedClassroom.until(() -> unread.getVisibility() == View.GONE && RoomSession.chatDataCache.isEmpty());
        teacher.close();
        screen.destroy();
        SharedClassroom.leave();
    }
}
