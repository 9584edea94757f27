package com.quarero.view;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.Spanned;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.view.MyIm;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** The chat of a one-to-many classroom joined through RoomClient: emoji from the input window, translation of a message. */
@RunWith(RobolectricTestRunner.class)
public class TKChatViewTest {
    private static LocalClassroom classroom;
    private ActivityController<OneToManyActivity> screen;
    private Socket peer;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom("{\"lists\":{\"translate\":{\"你好\":{\"en\":\"Hello\"}}},\"rooms\":[{\"room\":{\"serial\":\"13\",\"roomtype\":3}}]}");
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @After
    public void leave() throws Exception {
        peer.close();
        LocalClassroom.leave();
        screen.destroy();
    }

    private RecyclerView openChat() throws Exception {
        peer = classroom.peer("13", "peer-b", 2);
        screen = classroom.open("13", 2, "A", OneToManyActivity.class);
        LocalClassroom.awaitInRoom();
        return screen.get().mRootHolder.tkChatView.rvChat;
    }

    private static View row(RecyclerView chat, int position) {
        until(() -> chat.getAdapter().getItemCount() > position);
        chat.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 600, 800);
        return chat.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void anEmojiFromTheInputWindowReachesThePeerAndShowsAsAnImage() throws Exception {
        RecyclerView chat = openChat();
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        peer.on("sendMessage", args -> events.add("sendMessage " + args[0]));
        screen.get().mRootHolder.tkChatView.getTvInput().performClick();
        View input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        View faceButton = input.findViewById(R.id.iv_broad);
        assertEquals(View.VISIBLE, faceButton.getVisibility());
        faceButton.performClick();
        GridView faces = input.findViewById(R.id.gv_face);
        faces.performItemClick(null, 0, 0);
        assertEquals("[em_0]", ((EditText) input.findViewById(R.id.edt_input_chat)).getText().toString());
        input.findViewById(R.id.txt_send).performClick();

        assertTrue(LocalClassroom.await(events, "sendMessage").contains("[em_0]"));
        TextView text = row(chat, 0).findViewById(R.id.txt_ch_msg);
        MyIm[] images = ((Spanned) text.getText()).getSpans(0, text.length(), MyIm.class);
        assertEquals(1, images.length);
    }

    @Test
    @Config(qualifiers = "w820dp-h400dp-land")
    public void messagesShowInTheirOwnRowsInThePanelRightOfTheWhiteboard() throws Exception {
        RecyclerView chat = openChat();
        for (String text : new String[]{"Open your books at page 12, please", "Then read the first paragraph aloud"}) {
            peer.emit("sendMessage", new JSONObject().put("toID", "__all").put("nickname", "B").put("role", 2)
                    .put("message", new JSONObject().put("msg", text).put("type", 0).toString()));
        }
        until(() -> chat.getChildCount() == 2);
        OneToManyRootHolder holder = screen.get().mRootHolder;
        assertTrue(holder.rel_control_layout.getLeft() >= holder.rel_wb_container.getRight());
        assertTrue(chat.getChildAt(0).getBottom() <= chat.getChildAt(1).getTop() && chat.getChildAt(1).getBottom() <= chat.getHeight());
    }

    @Test
    public void aPeersMessageIsTranslated() throws Exception {
        RecyclerView chat = openChat();
        peer.emit("sendMessage", new JSONObject().put("toID", "__all").put("nickname", "B").put("role", 2)
                .put("message", new JSONObject().put("msg", "你好").put("type", 0).toString()));
        row(chat, 0).findViewById(R.id.img_translation).performClick();
        until(() -> RoomSession.chatList.get(0).isTrans());
        TextView translation = row(chat, 0).findViewById(R.id.txt_eng_msg);
        assertEquals("Hello", translation.getText().toString());
        assertEquals(View.VISIBLE, translation.getVisibility());
    }
}
