package com.velmeren.room;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.velmeren.room.entity.RoomParams;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.room.LocalClassroom;

import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.socket.client.IO;
import io.socket.client.Socket;
import localserver.ClassroomServer;

/**
 * The SDK's join / message / leave jobs through TKRoomManager against the local classroom server
 * (stubs/server/rooms.json, room 100200300). The other member of the room is a plain socket.io client.
 */
@RunWith(RobolectricTestRunner.class)
public class TKRoomManagerTest {
    private static final String HOST = "global.classroom.test";
    private static final String ROOM = "100200300";
    private static ClassroomServer server;
    private static int httpPort;
    private static int socketPort;

    /** What the SDK reports (observer calls) and what the other client receives, as short strings. */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> peerEvents = new LinkedBlockingQueue<>();
    private Socket peer;
    private boolean joined;

    @BeforeClass
    public static void startServer() throws Exception {
        httpPort = LocalClassroom.ports()[0];
        socketPort = LocalClassroom.ports()[1];
        server = ClassroomServer.start(Paths.get("stubs/server/rooms.json"), httpPort, socketPort);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void setUp() {
        TKRoomManager.getInstance().init(RuntimeEnvironment.getApplication(), "key",
                new TKRoomManager.Builder().setUseSecureSocket(false));
        TKRoomManager.getInstance().registerRoomObserver(new Recorder());
    }

    @After
    public void tearDown() throws Exception {
        if (joined) {
            TKRoomManager.getInstance().leaveRoom();
            await(events, "leaved");
        }
        if (peer != null) {
            peer.close();
        }
    }

    @Test
    public void joinRoomSeesTheUsersTheServerHolds() throws Exception {
        joinPeerThenSdk();
        RoomUser other = TKRoomManager.getInstance().getUser("peer-b");
        assertEquals("B", other.getNickName());
        assertEquals(2, other.getRole());
        String mine = TKRoomManager.getInstance().getMySelf().getPeerId();
        assertTrue(await(peerEvents, "participantJoined").contains("\"id\":\"" + mine + "\""));
    }

    @Test
    public void messagesReachTheOtherClient() throws Exception {
        joinPeerThenSdk();
        String mine = TKRoomManager.getInstance().getMySelf().getPeerId();
        assertEquals(0, TKRoomManager.getInstance().pubMsg("Question", "Question_1", "__all", "{\"n\":1}", true, null, null));
        String sent = await(peerEvents, "pubMsg");
        assertTrue(sent, sent.contains("\"fromID\":\"" + mine + "\"") && sent.contains("Question_1"));

        peer.emit("pubMsg", new JSONObject().put("name", "Answer").put("id", "Answer_1").put("toID", "__all")
                .put("data", new JSONObject().put("pick", "A")));
        assertEquals("pub Answer {\"pick\":\"A\"} peer-b", await(events, "pub Answer"));

        // a message whose uuid has already arrived is dropped
        peer.emit("pubMsg", mark("1", "u-1"));
        peer.emit("pubMsg", mark("2", "u-1"));
        peer.emit("pubMsg", mark("3", "u-2"));
        assertEquals("pub Mark 1 peer-b", await(events, "pub Mark"));
        assertEquals("pub Mark 3 peer-b", await(events, "pub Mark"));

        peer.emit("sendMessage", new JSONObject().put("message", "{\"msg\":\"hello\"}").put("toID", "__all")
                .put("nickname", "B").put("role", 2));
        assertEquals("message peer-b hello", await(events, "message"));
        assertEquals(0, TKRoomManager.getInstance().sendMessage("hi", "__all", null));
        assertEquals(62, TKRoomManager.getInstance().sendMessage("again", "__all", null)); // within 1 s of the last
        await(peerEvents, "sendMessage"); // the other client's own, relayed back to it
        assertTrue(await(peerEvents, "sendMessage").contains("\"fromID\":\"" + mine + "\""));
    }

    private static JSONObject mark(String data, String uuid) throws Exception {
        return new JSONObject().put("name", "Mark").put("id", "Mark").put("toID", "__all").put("data", data).put("uuid", uuid);
    }

    @Test
    public void leavingIsSeenByTheOtherClient() throws Exception {
        joinPeerThenSdk();
        peer.emit("leaveRoom", new JSONObject());
        assertEquals("userLeft peer-b", await(events, "userLeft"));
        assertTrue(TKRoomManager.getInstance().getUser("peer-b") == null);

        String mine = TKRoomManager.getInstance().getMySelf().getPeerId();
        peer.emit("joinRoom", peerJoin());
        await(events, "userJoined peer-b");
        TKRoomManager.getInstance().leaveRoom();
        joined = false;
        await(events, "leaved");
        assertEquals("participantLeft " + mine, await(peerEvents, "participantLeft"));
    }

    @Test
    public void checkroomErrorsReachOnError() throws Exception {
        assertEquals(0, TKRoomManager.getInstance().joinRoom(params("404404404", 2, null)));
        assertEquals("error 4007 checkroom", await(events, "error"));
        Thread.sleep(3000); // a new attempt within 3 s of the last is refused (1508)
        assertEquals(0, TKRoomManager.getInstance().joinRoom(params(ROOM, 0, "wrong")));
        assertEquals("error 4008 checkroom", await(events, "error"));
    }

    @Test
    public void joinRefusesAHostWithoutADotAndATokenWithoutItsParameters() throws Exception {
        RoomParams p = params(ROOM, 2, null);
        p.setHost("localhost");
        assertEquals(1, TKRoomManager.getInstance().joinRoom(p));
        assertEquals("error 1 joinRoom context = null or host error", await(events, "error"));

        p = params(ROOM, 2, null);
        p.setTkToken("token");
        assertEquals(20, TKRoomManager.getInstance().joinRoom(p));
        assertTrue(await(events, "error").startsWith("error 20 "));
    }

    private static RoomParams params(String room, int role, String password) {
        RoomParams p = new RoomParams();
        p.setHost(HOST);
        p.setPort(httpPort);
        p.setRoomId(room);
        p.setNickname("A");
        p.setUserRole(role);
        p.setPassword(password);
        return p;
    }

    private static JSONObject peerJoin() throws Exception {
        return new JSONObject().put("properties", new JSONObject().put("id", "peer-b").put("role", 2).put("nickname", "B"))
                .put("roominfo", new JSONObject().put("roomid", ROOM));
    }

    /** The other client joins the room first, then the SDK joins and reports onRoomJoined. */
    private void joinPeerThenSdk() throws Exception {
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        options.forceNew = true;
        peer = IO.socket("http://127.0.0.1:" + socketPort, options);
        for (String event : new String[]{"participantJoined", "participantLeft", "pubMsg", "sendMessage"}) {
            peer.on(event, args -> peerEvents.add(event + " " + args[0]));
        }
        peer.connect();
        peer.emit("joinRoom", new Object[]{peerJoin()}, args -> peerEvents.add("joined " + args[0]));
        assertEquals("joined 0", await(peerEvents, "joined"));
        assertEquals(0, TKRoomManager.getInstance().joinRoom(params(ROOM, 2, null)));
        await(events, "joined");
        joined = true;
    }

    /** Waits (running the main looper, where the SDK reports) for the first event that starts with prefix. */
    private static String await(BlockingQueue<String> queue, String prefix) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = queue.poll(20, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no \"" + prefix + "\" within 15 s");
    }

    private class Recorder implements TKRoomManagerObserver {
        public void onRoomJoined() {
            events.add("joined");
        }

        public void onRoomLeaved() {
            events.add("leaved");
        }

        public void onUserJoined(RoomUser user, boolean isInList) {
            events.add("userJoined " + user.getPeerId());
        }

        public void onUserLeft(RoomUser user, int reason) {
            events.add("userLeft " + user.getPeerId());
        }

        public void onMessageReceived(RoomUser user, String text, JSONObject message, long ts) {
            events.add("message " + user.getPeerId() + " " + message.optString("msg"));
        }

        public void onError(int errorno, String errDesc) {
            if (errorno != 0) {
                events.add("error " + errorno + " " + errDesc);
            }
        }

        public void onRemotePubMsg(String id, String name, long ts, String data, boolean inlist, String fromID,
                                   String associatedMsgID, String associatedUserID) {
            events.add("pub " + name + " " + data + " " + fromID);
        }

        public void onUserVideoStatus(String peerId, int status) {
        }

        public void onUserAudioStatus(String peerId, int status) {
        }

        public void onUserPropertyChanged(RoomUser user, Map<String, Object> map, String peerId) {
        }

        public void onWarning(int warnno) {
        }

        public void onKickout(RoomUser user, String nickName, int result, String msg, boolean isInlist) {
        }

        public void onConnectionLost() {
        }

        public void onRemoteDelMsg(String id, String name, long ts, String data, boolean inList, String fromID,
                                   String associatedMsgID, String associatedUserID) {
        }
    }
}
