package com.zalnotra.ui.activity;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.SharedClassroom;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A bypass live room in another layout than the vertical one opens the bypass live screen. */
@RunWith(RobolectricTestRunner.class)
public class LiveTxVideoRoomActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomtype\":8,\"roomlayout\":3,\"bigLiveInfo\":{\"appId\":\"1\",\"groupId\":\"18\",\"loginAccount\":\"s1\",\"userSign\":\"sig\"}");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void bypassRoomOpensTheLiveScreen() throws Exception {
        SharedClassroom.open(2, "Student", LiveTxVideoRoomActivity.class).destroy();
        TKRoomManager.getInstance().leaveRoom();
    }
}
