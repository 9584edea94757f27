package com.zalnotra.room;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.tools.FunctionSetManage;

import org.json.JSONObject;

import java.net.ServerSocket;
import java.util.HashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import io.socket.client.IO;
import io.socket.client.Socket;
import localserver.ClassroomServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test helper: the local classroom server for a room description, and waits that run the main looper. */
public final class LocalClassroom {
    public final ClassroomServer server;
    /** What RoomClient.webServer is set to: this machine's name for the server, with its port. */
    public final String webServer;
    public final int socketPort;

    private static int[] ports;

    public LocalClassroom(String roomsJson) throws Exception {
        int httpPort = ports()[0];
        int socketPort = ports()[1];
        webServer = "global.classroom.test:" + httpPort;
        this.socketPort = socketPort;
        server = ClassroomServer.start(roomsJson, httpPort, socketPort);
    }

    /**
     * The one port pair (http, socket.io) of the whole run: classes that keep the server's address from when they were
     * first loaded (chat history, live, playback list...) then reach every later test's server.
     */
    public static int[] ports() throws Exception {
        if (ports == null) {
            try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
                ports = new int[]{a.getLocalPort(), b.getLocalPort()};
            }
        }
        return ports;
    }

    /** Another member of the room: a plain socket.io client that has joined it with this id and role. */
    public Socket peer(String room, String id, int role) throws Exception {
        IO.Options options = new IO.Options();
        options.transports = new String[]{"websocket"};
        options.forceNew = true;
        Socket peer = IO.socket("http://127.0.0.1:" + socketPort, options);
        BlockingQueue<String> acks = new LinkedBlockingQueue<>();
        peer.connect();
        peer.emit("joinRoom", new Object[]{new JSONObject().put("properties", new JSONObject().put("id", id).put("role", role)
                .put("nickname", id)).put("roominfo", new JSONObject().put("roomid", room))}, args -> acks.add("joined " + args[0]));
        await(acks, "joined 0");
        return peer;
    }

    /** Points the code at this server (the settings a host makes before joining). */
    public void use() {
        RoomClient.webServer = webServer;
        RoomClient.useSecureSocket = false;
    }

    /** Joins this server's room through RoomClient (device testing skipped) and builds the screen it starts, which must be the given one. */
    public <T extends Activity> ActivityController<T> open(String serial, int role, String nickname, Class<T> screen) throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", serial);
        params.put("nickname", nickname);
        params.put("userrole", role);
        RoomClient.getInstance().joinRoom(host, params);
        SharedClassroom.until(() -> shadowOf(host).peekNextStartedActivity() != null);
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /** The class name of the next screen the activity opens. */
    public static String nextScreen(Activity activity) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) {
                return intent.getComponent().getClassName();
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen opened within 15 s");
    }

    /** The first event that starts with prefix. */
    public static String await(BlockingQueue<String> events, String prefix) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(20, TimeUnit.MILLISECONDS);
            if (event != null && event.startsWith(prefix)) {
                return event;
            }
        }
        throw new AssertionError("no \"" + prefix + "\" within 15 s");
    }

    /** Waits until the SDK has joined the room. */
    public static void awaitInRoom() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!RoomSession.isInRoom && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }

    /** Leaves the room, waits until the SDK reports it, and stops the session as the screens do on leaving. */
    public static void leave() throws Exception {
        TKRoomManager.getInstance().leaveRoom();
        long end = System.currentTimeMillis() + 15000;
        while (!RoomSession.isRoomLeaved && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        RoomSession.getInstance().onStop();
    }
}
