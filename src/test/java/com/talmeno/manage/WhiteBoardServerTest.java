package com.talmeno.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.IWBStateCallBack;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomParams;
import com.zalnotra.room.LocalClassroom;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.ClassroomServer;

/**
 * The whiteboard in a room of the local classroom server (stubs/server/rooms.json, room 100200300):
 * the room's files come from checkroom, and a page turned in the whiteboard page goes to the room
 * as a ShowPage message that comes back and moves the document.
 */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardServerTest {
    private static ClassroomServer server;
    private static int httpPort;
    private final BlockingQueue<String> room = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startServer() throws Exception {
        httpPort = LocalClassroom.ports()[0];
        server = ClassroomServer.start(Paths.get("stubs/server/rooms.json"), httpPort, LocalClassroom.ports()[1]);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    /** Waits (running the main looper, where the SDK reports) for an event holding every part. */
    private String await(String... parts) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = room.poll(20, TimeUnit.MILLISECONDS);
            boolean all = event != null;
            for (String part : parts) {
                all = all && event.contains(part);
            }
            if (all) {
                return event;
            }
        }
        throw new AssertionError("no " + String.join(" ", parts) + " within 15 s");
    }

    @Test
    public void roomFilesAndPagingGoThroughTheRoom() throws Exception {
        WBSession.getInstance().onRelease();
        TKNotificationCenter.getInstance().addObserver((id, args) -> room.add("joined"), 1005);
        TKNotificationCenter.getInstance().addObserver((id, args) -> room.add(args[2] + " " + args[4]), 1004);
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        WBFragment fragment = WhiteBoardConfig.getsInstance().createWhiteBoard(new IWBStateCallBack() {
            @Override
            public void onRoomDocChange(boolean isDel, boolean isClassBegin, ShareDoc shareDoc) {
            }

            @Override
            public void onWhiteBoardAction(String json, boolean fromSelf) {
            }
        });
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TKRoomManager.getInstance().init(RuntimeEnvironment.getApplication(), "key",
                new TKRoomManager.Builder().setUseSecureSocket(false));
        RoomParams params = new RoomParams();
        params.setHost("global.classroom.test");
        params.setPort(httpPort);
        params.setRoomId("100200300");
        params.setNickname("Teacher");
        params.setUserRole(0);
        params.setPassword("1234");
        assertEquals(0, TKRoomManager.getInstance().joinRoom(params));
        await("joined");
        ShareDoc lesson = WhiteBoardManager.getInstance().getDocList().get(0);
        assertEquals("lesson.pdf", lesson.getFilename());

        JSWhitePadInterface.getInstance().onPageFinished();
        TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{}", true, null, null);
        await("ClassBegin");
        assertTrue(WBSession.isClassBegin);

        WhiteBoardManager.getInstance().setCurrentFileDoc(lesson);
        JSWhitePadInterface.getInstance().changePage("{\"currentPage\":2,\"pageTotal\":3,\"pptStep\":0,\"stepTotal\":1,\"initiative\":true}");
        await("ShowPage", "\"fileid\":\"1\"", "\"currpage\":2");
        assertEquals(2, WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage());

        TKRoomManager.getInstance().leaveRoom();
        controller.destroy();
        WBSession.getInstance().onRelease();
    }
}
