package com.velmeren.room;

import static org.junit.Assert.assertEquals;

import com.velmeren.room.entity.SERVER_RECORD_STATE;
import com.zalnotra.room.SharedClassroom;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Server recording: the teacher's start / pause / resume / stop messages come back from the room and set the state. */
@RunWith(RobolectricTestRunner.class)
public class ServerRecordTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void recordingStateFollowsTheRoomsMessages() {
        TKRoomManager room = TKRoomManager.getInstance();
        assertEquals(2, room.startServerRecord(new HashMap<>(), 0, 0));
        SharedClassroom.join(0, "Teacher");
        assertEquals(2, room.pauseServerRecord());
        assertEquals(0, room.startServerRecord(new HashMap<>(), 0, 0));
        SharedClassroom.until(() -> room.getServerRecordState() == SERVER_RECORD_STATE.START);
        assertEquals(2, room.startServerRecord(new HashMap<>(), 0, 0));
        assertEquals(2, room.resumeServerRecord());
        assertEquals(0, room.pauseServerRecord());
        SharedClassroom.until(() -> room.getServerRecordState() == SERVER_RECORD_STATE.PAUSE);
        assertEquals(0, room.resumeServerRecord());
        SharedClassroom.until(() -> room.getServerRecordState() == SERVER_RECORD_STATE.START);
        assertEquals(0, room.stopServerRecord());
        SharedClassroom.until(() -> room.getServerRecordState() == SERVER_RECORD_STATE.STOP);
        SharedClassroom.leave();
    }
}
