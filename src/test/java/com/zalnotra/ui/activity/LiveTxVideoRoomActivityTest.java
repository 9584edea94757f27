package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;

import android.view.View;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** A bypass live room in another layout than the vertical one: the student joins it (socket and IM) on the bypass live screen. */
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
        screen.destroy();
        SharedClassroom.leave();
    }
}
