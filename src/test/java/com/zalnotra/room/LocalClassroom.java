package com.zalnotra.room;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velmeren.room.TKRoomManager;

import java.net.ServerSocket;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import localserver.ClassroomServer;

/** Test helper: the local classroom server for a room description, and waits that run the main looper. */
public final class LocalClassroom {
    public final ClassroomServer server;
    /** What RoomClient.webServer is set to: this machine's name for the server, with its port. */
    public final String webServer;

    public LocalClassroom(String roomsJson) throws Exception {
        int httpPort, socketPort;
        try (ServerSocket a = new ServerSocket(0); ServerSocket b = new ServerSocket(0)) {
            httpPort = a.getLocalPort();
            socketPort = b.getLocalPort();
        }
        webServer = "global.classroom.test:" + httpPort;
        server = ClassroomServer.start(roomsJson, httpPort, socketPort);
    }

    /** Points the code at this server (the settings a host makes before joining). */
    public void use() {
        RoomClient.webServer = webServer;
        RoomClient.useSecureSocket = false;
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

    /** Leaves the room and waits until the SDK reports it. */
    public static void leave() throws Exception {
        TKRoomManager.getInstance().leaveRoom();
        long end = System.currentTimeMillis() + 15000;
        while (!RoomSession.isRoomLeaved && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
