package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.quarero.view.TKChatView;
import com.talmeno.utils.NotificationCenter;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.toolcase.answer.AnswerStatisticsView;
import com.zalnotra.ui.vlive.anwser.TKAnswerDialog;
import com.zalnotra.utils.SharePreferenceUtil;

import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A bypass live room with the vertical layout (14); it signals over the socket and IM. */
@RunWith(RobolectricTestRunner.class)
public class LiveVerticalActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        // the chat list (44) and the chat (47) on
        SharedClassroom.start("\"roomtype\":8,\"roomlayout\":14,\"chairmancontrol\":\"" + new String(new char[44]).replace('\0', '0')
                + "1001\",\"bigLiveInfo\":{\"appId\":\"1\",\"groupId\":\"18\",\"loginAccount\":\"s1\",\"userSign\":\"sig\"}");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void verticalLiveRoomOpensAndTheStudentSignsIn() throws Exception {
        ActivityController<LiveVerticalActivity> screen = SharedClassroom.open(2, "Student", LiveVerticalActivity.class);
        LiveVerticalActivity activity = screen.get();
        assertEquals("ID:" + SharedClassroom.ROOM, ((TextView) activity.findViewById(R.id.vRoomIdTv)).getText().toString());
        SharedClassroom.until(() -> RoomSession.isInRoom);
        shadowOf(Looper.getMainLooper()).idle();
        // the teacher's sign-in as the room session hands it on; the student signs in at the server
        NotificationCenter.getInstance().postNotificationName(11, "InitSignIn", "InitSignIn", 1L,
                "{\"action\":\"start\",\"signinid\":\"s1\",\"timer\":60000,\"prompt\":\"Sign in\"}", false, "teacher");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog sign = ShadowDialog.getLatestDialog();
        assertTrue(sign.isShowing());
        sign.findViewById(R.id.tv_live_sign_btn).performClick();
        SharedClassroom.until(() -> SharePreferenceUtil.isLiveRoomSignInInfo(activity));
        assertFalse(sign.isShowing());
        assertEquals("Signed in", ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_msg_tk_toast)).getText().toString());
        screen.destroy();
        TKRoomManager.getInstance().leaveRoom();
    }

    @Test
    public void studentInTheRoomChatsAndGetsTheTeachersAnswerCard() throws Exception {
        ActivityController<LiveVerticalActivity> screen = SharedClassroom.open(2, "Student", LiveVerticalActivity.class);
        TKChatView chat = screen.get().findViewById(R.id.lin_bottom_chat);
        SharedClassroom.until(() -> RoomSession.isInRoom);
        chat.getTvInput().performClick();
        PopupWindow input = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((EditText) input.getContentView().findViewById(R.id.edt_input_chat)).setText("Hello");
        input.getContentView().findViewById(R.id.txt_send).performClick();
        SharedClassroom.until(() -> chat.rvChat.getAdapter().getItemCount() > 0);
        assertEquals("Hello", RoomSession.chatList.get(chat.rvChat.getAdapter().getItemCount() - 1).getMessage());

        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", new LinkedBlockingQueue<>());
        teacher.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all").put("data", "{}"));
        teacher.emit("pubMsg", new JSONObject().put("name", "Question").put("id", "Question_" + SharedClassroom.ROOM)
                .put("toID", "__allExceptAuditor").put("associatedMsgID", "ClassBegin").put("data", new JSONObject()
                        .put("action", "start").put("quesID", "ques_1").put("options", new JSONArray("[{},{},{}]"))
                        .put("rightOptions", new JSONArray().put(1)).toString()));
        SharedClassroom.until(() -> ShadowDialog.getLatestDialog() instanceof TKAnswerDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(3, ((GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview)).getAdapter().getCount());
        teacher.close();
        screen.destroy();
        SharedClassroom.leave();
    }

    @Test
    public void aPatrolComingInDuringAQuestionSeesTheAnswersCountedSoFar() throws Exception {
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", events);
        teacher.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all").put("data", "{}"));
        String question = new JSONObject().put("action", "start").put("quesID", "ques_2").put("options", new JSONArray("[{},{},{}]"))
                .put("rightOptions", new JSONArray().put(1)).toString();
        teacher.emit("pubMsg", new JSONObject().put("name", "Question").put("id", "Question_" + SharedClassroom.ROOM)
                .put("toID", "__allExceptAuditor").put("associatedMsgID", "ClassBegin").put("data", question));
        // a student's answer as her SDK sends it (type count), tallied by the server
        JSONObject actions = new JSONObject().put("1", 1);
        teacher.emit("pubMsg", new Object[]{new JSONObject().put("name", "AnswerCommit").put("id", "Question_" + SharedClassroom.ROOM)
                .put("toID", "__all").put("type", "count").put("modify", 0).put("actions", actions).put("do_not_save", "")
                .put("data", new JSONObject().put("clientStudentId", "s1").put("quesID", "ques_2").put("actions", actions))},
                args -> events.add("counted"));
        SharedClassroom.await(events, "counted");

        ActivityController<LiveVerticalActivity> screen = SharedClassroom.open(4, "Patrol", LiveVerticalActivity.class);
        SharedClassroom.until(() -> RoomSession.isInRoom && RoomSession.isClassBegin);
        // the question from the room's message list as the room session hands it on: the card asks the server for the count
        NotificationCenter.getInstance().postNotificationName(11, "Question_" + SharedClassroom.ROOM, "Question", 1L, question, true, "teacher");
        SharedClassroom.until(() -> ShadowDialog.getLatestDialog() instanceof TKAnswerDialog && ShadowDialog.getLatestDialog().isShowing());
        AnswerStatisticsView statistics = ShadowDialog.getLatestDialog().findViewById(R.id.answer_statistics_view);
        SharedClassroom.until(() -> "[0,1,0]".equals(statistics.getQuestionCount().toString()));
        teacher.close();
        screen.destroy();
        SharedClassroom.leave();
    }
}
