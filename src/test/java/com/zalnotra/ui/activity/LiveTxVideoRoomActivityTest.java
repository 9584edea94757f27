package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.tools.FunctionSetManage;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", SharedClassroom.ROOM);
        params.put("nickname", "Student");
        params.put("userrole", 2);
        RoomClient.getInstance().joinRoom(host, params);
        assertEquals(LiveTxVideoRoomActivity.class.getName(), LocalClassroom.nextScreen(host));
        Robolectric.buildActivity(LiveTxVideoRoomActivity.class).setup().destroy();
        TKRoomManager.getInstance().leaveRoom();
    }
}
