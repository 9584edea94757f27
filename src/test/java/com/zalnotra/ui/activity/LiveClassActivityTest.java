package com.zalnotra.ui.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;

import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.socket.client.Socket;

/** A large live class: the audience member (role 98) asks in Q&A, the question goes to the room, and the teacher's answer comes back; a student put on stage keeps the chat. */
@RunWith(RobolectricTestRunner.class)
public class LiveClassActivityTest {
    // the chat list (44), the chat/Q&A panel (47) and the time-shift control (55) on
    private static final String CONTROL = new String(new char[44]).replace('\0', '0') + "100100000001";

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomtype\":4,\"roomlayout\":3,\"chairmancontrol\":\"" + CONTROL + "\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void questionAskedInQaIsAnsweredInMyQuestions() throws Exception {
        ActivityController<LiveClassActivity> screen = SharedClassroom.open(98, "Student", LiveClassActivity.class);
        LiveClassActivity activity = screen.get();
        SharedClassroom.until(() -> RoomSession.isInRoom && activity.findViewById(R.id.tv_input_question) != null);
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", events, "pubMsg");
        activity.findViewById(R.id.tv_input_question).performClick();
        PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) input.getContentView().findViewById(R.id.edt_input_chat)).setText("Why is the sky blue?");
        input.getContentView().findViewById(R.id.txt_send).performClick();
        SharedClassroom.await(events, "pubMsg", "questionAnswer", "Why is the sky blue?");
        teacher.emit("pubMsg", new JSONObject().put("name", "questionAnswer").put("id", "questionAnswer").put("toID", "__all")
                .put("data", new JSONObject().put("type", "answer").put("questionId", "1")
                        .put("data", new JSONObject().put("questionId", "1").put("content", "Scattering").put("userName", "Teacher"))));
        SharedClassroom.until(() -> "Your question has a new reply".equals(ShadowToast.getTextOfLatestToast()));
        teacher.close();
        screen.destroy();
        TKRoomManager.getInstance().leaveRoom();
    }

    @Test
    public void studentPutOnStageKeepsTheChat() throws Exception {
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", new LinkedBlockingQueue<>());
        ActivityController<LiveClassActivity> screen = SharedClassroom.open(2, "Student", LiveClassActivity.class);
        LiveClassActivity activity = screen.get();
        SharedClassroom.until(() -> RoomSession.isInRoom);
        teacher.emit("setProperty", new JSONObject().put("id", TKRoomManager.getInstance().getMySelf().getPeerId()).put("toID", "__all")
                .put("properties", new JSONObject().put("publishstate", 3)));
        SharedClassroom.until(() -> activity.titleBarView.flipCamera.getVisibility() == View.VISIBLE);
        assertSame(activity.mRootHolder.rel_control_layout, activity.mRootHolder.tkChatView.getParent());
        assertTrue(activity.mRootHolder.tkChatView.isShown());
        teacher.close();
        screen.destroy();
        SharedClassroom.leave();
    }

    @Test
    public void liveIsPausedBeforeItEverPlayed() {
        ActivityController<LiveClassActivity> screen = SharedClassroom.open(98, "Student", LiveClassActivity.class);
        SharedClassroom.until(() -> RoomSession.isInRoom && screen.get().findViewById(R.id.iv_media_play) != null);
        View play = screen.get().findViewById(R.id.iv_media_play);
        play.performClick(); // no live stream was started yet
        assertFalse(play.isSelected());
        screen.destroy();
        SharedClassroom.leave();
    }
}
