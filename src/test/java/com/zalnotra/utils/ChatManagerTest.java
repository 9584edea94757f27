package com.zalnotra.utils;

import static com.zalnotra.room.SharedClassroom.await;
import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.quarero.view.TKChatView;
import com.zalnotra.R;
import com.zalnotra.entity.ChatData;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;

import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Chat through the local server: history from getChatList, a live message in the chat view, the all-mute rule. */
@RunWith(RobolectricTestRunner.class)
public class ChatManagerTest {

    @BeforeClass
    public static void startServer() throws Exception {
        // chairmancontrol bit 39: keep the chat history
        SharedClassroom.start("\"chairmancontrol\":\"" + "0".repeat(39) + "1\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    private static void say(Socket peer, LinkedBlockingQueue<String> events, int role, String text) throws Exception {
        peer.emit("sendMessage", new JSONObject().put("message", new JSONObject().put("msg", text).put("type", 0).toString())
                .put("toID", "__all").put("nickname", "N").put("role", role));
        await(events, "sendMessage", text); // relayed back: the server has it
    }

    private static String texts() {
        StringBuilder s = new StringBuilder();
        for (ChatData d : RoomSession.chatList) s.append(d.getMessage()).append(';');
        return s.toString();
    }

    @Test
    public void aMessageFromTheOtherUserShowsInTheChatList() throws Exception {
        LinkedBlockingQueue<String> studentEvents = new LinkedBlockingQueue<>(), assistantEvents = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("peer-b", 2, "B", studentEvents, "sendMessage");
        Socket assistant = SharedClassroom.peer("peer-a", 1, "A", assistantEvents, "sendMessage");
        say(student, studentEvents, 2, "earlier");
        FragmentActivity activity = SharedClassroom.join(0, "Teacher");
        TKChatView chat = new TKChatView(activity);
        activity.setContentView(chat);
        ChatManager.getInstance().setListener(new ChatManager.OnChatManagerOperateListener() {
            @Override
            public void onGetMsgSuccess() {
                chat.notifyChangeToBottom();
            }
        });

        String thread = Thread.currentThread().getName();
        Thread.currentThread().setName("main"); // the fetch runs on the thread named as Android names its main thread
        ChatManager.getInstance().getChatList(true);
        Thread.currentThread().setName(thread);
        until(() -> texts().equals("earlier;"));
        say(student, studentEvents, 2, "hello");
        until(() -> texts().equals("earlier;hello;"));
        chat.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 600, 800);
        assertEquals(2, chat.rvChat.getAdapter().getItemCount());

        // all muted: students' messages are dropped, an assistant's still show
        ChatManager.getInstance().setAllBanChat(true);
        assertTrue(ChatManager.getInstance().isBanChat());
        say(student, studentEvents, 2, "dropped");
        say(assistant, assistantEvents, 1, "after");
        until(() -> texts().equals("earlier;hello;after;"));

        ChatManager.getInstance().release();
        SharedClassroom.leave();
        student.close();
        assistant.close();
    }

    @Test
    public void blacklistingHereKeepsTheEntryStoredForAnotherRoom() throws Exception {
        FragmentActivity activity = SharedClassroom.join(2, "Student");
        JSONObject other = new JSONObject().put("999", new JSONObject().put("peerid", TKUserUtil.mySelf_peerId())
                .put("role", 2).put("ts", System.currentTimeMillis()));
        SharePreferencesHelper.putString(activity, "inblacklist_path", "inblacklist", other.toString());
        ChatManager.getInstance().setBlackList(activity, true);
        JSONObject stored = new JSONObject(SharePreferencesHelper.getString(activity, "inblacklist_path", "inblacklist", "{}"));
        assertTrue(stored.toString(), stored.has("999") && stored.has(SharedClassroom.ROOM));
        ChatManager.getInstance().release();
        SharedClassroom.leave();
    }
}
