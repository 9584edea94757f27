package com.zalnotra.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import com.zalnotra.tools.FunctionSetManage;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Which classroom screen a join opens when device testing is skipped, by the checkroom room values (the live
 * room type 8 signals over IM, which the local server does not serve).
 */
@RunWith(RobolectricTestRunner.class)
public class RoomClientTest {
    private static final String ASSISTANT_AV = new String(new char[43]).replace('\0', '0') + "1";
    private static final String ROOMS = "{\"rooms\":["
            + "{\"links\":{\"bGluaw==\":{\"userrole\":2,\"nickname\":\"Linked\"}},\"room\":{\"serial\":\"10\",\"roomtype\":0}},"
            + "{\"room\":{\"serial\":\"11\",\"roomtype\":0,\"chairmancontrol\":\"" + ASSISTANT_AV + "\"}},"
            + "{\"room\":{\"serial\":\"14\",\"roomtype\":4}},"
            + "{\"room\":{\"serial\":\"15\",\"roomtype\":3,\"warmVideo\":\"warm.mp4\"}}]}";
    private static LocalClassroom classroom;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom(ROOMS);
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @Test
    public void skippedDeviceTestingOpensTheScreenOfTheRoomType() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        classroom.use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        RoomClient.getInstance().regiestInterface(code -> { throw new AssertionError("join failed " + code); }, null);
        String[][] expected = {{"10", "OneToOneActivity"}, {"11", "OneToManyActivity"},
                {"14", "LiveClassActivity"}, {"15", "WarmFieldVideoActivity"}};
        for (String[] room : expected) {
            HashMap<String, Object> params = new HashMap<>();
            params.put("serial", room[0]);
            params.put("nickname", "Student");
            params.put("userrole", 2);
            RoomClient.getInstance().joinRoom(host, params);
            assertEquals(room[0], "com.zalnotra.ui.activity." + room[1], LocalClassroom.nextScreen(host));
            LocalClassroom.awaitInRoom();
            LocalClassroom.leave();
        }
    }

    @Test
    public void aRoomLinkWhoseParamEndsInPaddingJoins() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        classroom.use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        RoomClient.getInstance().regiestInterface(code -> { throw new AssertionError("join failed " + code); }, null);
        RoomClient.getInstance().joinRoom(host, "https://" + classroom.webServer + "/?param=bGluaw==");
        assertEquals("com.zalnotra.ui.activity.OneToOneActivity", LocalClassroom.nextScreen(host));
        LocalClassroom.awaitInRoom();
        LocalClassroom.leave();
    }
}
