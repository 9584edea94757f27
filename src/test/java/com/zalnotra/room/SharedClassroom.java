package com.zalnotra.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.tools.FunctionSetManage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.socket.client.IO;
import io.socket.client.Socket;
import localserver.ClassroomServer;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests' classroom: the local classroom server with one room (serial ROOM), this client joined through
 * RoomClient as the host does, and the other user of the room as a plain socket.io client.
 */
public final class SharedClassroom {
    public static final String HOST = "global.classroom.test";
    public static final String ROOM = "100200300";
    // One pair of ports for the whole run: ChatManager and the settings' lists read RoomClient.webServer once.
    private static int httpPort;
    private static int socketPort;
    private static ClassroomServer server;

    /** Starts the server on one room; roomFields are more of its fields, e.g. "\"chairmancontrol\":\"01\"". */
    public static void start(String roomFields) throws Exception {
        start(roomFields, "");
    }

    /** As start(roomFields), with more parts of the room's description, e.g. ",\"files\":[...]" or ",\"records\":[...]". */
    public static void start(String roomFields, String parts) throws Exception {
        if (httpPort == 0) {
            httpPort = LocalClassroom.ports()[0];
            socketPort = LocalClassroom.ports()[1];
            // the chat history address is fixed when ChatManager is first loaded: serve on its port
            RoomClient.webServer = HOST + ":" + httpPort;
            try {
                java.lang.reflect.Field uri = Class.forName("com.zalnotra.utils.ChatManager").getDeclaredField("URI");
                uri.setAccessible(true);
                httpPort = Integer.parseInt(((String) uri.get(null)).replaceAll(".*:(\\d+)/.*", "$1"));
            } catch (ClassNotFoundException e) {
                // no chat in this build
            }
        }
        Path rooms = Files.createTempFile("rooms", ".json");
        Files.write(rooms, ("{\"lists\":{\"getTranslateList\":[{\"code\":\"en\",\"name\":\"English\"},{\"code\":\"fr\",\"name\":\"French\"}],"
                + "\"getAreaList\":[{\"abbreviation\":\"local\",\"name\":\"This machine\"}],"
                + "\"getAnimationProps\":[{\"imgUrl\":\"/props/1.png\",\"zipUrl\":\"/props/1.zip\"},{\"imgUrl\":\"/props/2.png\",\"zipUrl\":\"/props/2.zip\"},"
                + "{\"imgUrl\":\"/props/3.png\",\"zipUrl\":\"/props/3.zip\"},{\"imgUrl\":\"/props/4.png\",\"zipUrl\":\"/props/4.zip\"}],"
                + "\"audioFileEvaluation\":{\"SuggestedScore\":72.5},\"getWebFormVersion\":\"form_1\","
                + "\"getForms\":[{\"formid\":\"form-2\",\"title\":\"Quiz\",\"type\":\"0\",\"question_num\":\"2\",\"question\":[]}]},\"rooms\":[{\"room\":{\"serial\":\""
                + ROOM + "\",\"roomname\":\"Chat room\",\"roomtype\":3,\"companyid\":\"10001\",\"maxvideo\":7,"
                + roomFields + "}" + parts + "}]}").getBytes("UTF-8"));
        server = ClassroomServer.start(rooms, httpPort, socketPort);
        RoomClient.webServer = HOST + ":" + httpPort;
        RoomClient.useSecureSocket = false;
    }

    public static void stop() {
        // a test that failed in the room leaves it here, or the next class's join finds the SDK still in it
        if (RoomSession.isInRoom) leave();
        server.stop();
    }

    /** Joins this client as the given role and waits until it is in the room. */
    public static FragmentActivity join(int role, String nickname) {
        FragmentActivity activity = startJoin(role, nickname);
        until(() -> RoomSession.isInRoom);
        return activity;
    }

    /**
     * Joins through RoomClient as the given role with device testing skipped, checks that the screen RoomClient starts
     * is the given one and builds it (callers wait for what they need).
     */
    public static <T extends Activity> ActivityController<T> open(int role, String nickname, Class<T> screen) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(RuntimeEnvironment.getApplication(), true);
        FragmentActivity host = startJoin(role, nickname);
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(host).getNextStartedActivity()) != null);
        assertEquals(screen.getName(), intent[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent[0]).setup();
    }

    private static FragmentActivity startJoin(int role, String nickname) {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", ROOM);
        params.put("nickname", nickname);
        params.put("userrole", role);
        params.put("userid", "me-" + role);
        params.put("host", HOST);
        params.put("port", httpPort);
        RoomClient.getInstance().joinRoom(activity, params);
        return activity;
    }

    public static void leave() {
        TKRoomManager.getInstance().leaveRoom();
        until(() -> !RoomSession.isInRoom);
    }

    /** The other user joins over its own socket; the events named are put in the queue as "event json". */
    public static Socket peer(String id, int role, String nickname, BlockingQueue<String> events, String... listen)
            throws Exception {
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        options.forceNew = true;
        Socket peer = IO.socket("http://127.0.0.1:" + socketPort, options);
        for (String event : listen) {
            peer.on(event, args -> events.add(event + " " + args[0]));
        }
        peer.connect();
        peer.emit("joinRoom", new Object[]{new JSONObject()
                .put("properties", new JSONObject().put("id", id).put("role", role).put("nickname", nickname))
                .put("roominfo", new JSONObject().put("roomid", ROOM))}, args -> events.add("joined " + args[0]));
        await(events, "joined");
        return peer;
    }

    /** Runs the main looper, where the room reports, until the condition holds (15 s at most). */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met within 15 s");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first event in the queue that starts with prefix and holds every text given (15 s at most). */
    public static String await(BlockingQueue<String> queue, String prefix, String... texts) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = queue.poll(20, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix) && java.util.Arrays.stream(texts).allMatch(event::contains)) {
                return event;
            }
        }
        throw new AssertionError("no \"" + prefix + "\" within 15 s");
    }
}
