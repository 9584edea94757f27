package com.zalnotra.toolcase;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.http.HttpHelp;
import com.loopj.android.http.RequestParams;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.dialog.SendRedPacketsDialog;
import com.zalnotra.ui.dialog.TkLiveRedPacketDialog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The teacher sends a red packet from the tools menu; a student takes it; the teacher's chat item opens who took it and how much. */
@RunWith(RobolectricTestRunner.class)
public class RedPacketsTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private Socket peer;
    private ActivityController<OneToManyActivity> controller;

    @After
    public void leave() {
        TkLiveRedPacketDialog.getInstance().dismiss();
        TkLiveRedPacketDialog.getInstance().setOnCallBackListener(null); // the chat item's, kept by the singleton
        peer.close();
        SharedClassroom.leave();
        RoomSession.getInstance().onStop();
        controller.destroy();
    }

    /** The other user (role peerRole) is in the room, and this one joins with role and has its classroom screen, class begun. */
    private OneToManyActivity open(int role, int peerRole) throws Exception {
        peer = SharedClassroom.peer("peer-b", peerRole, "B", events, "sendMessage");
        FragmentActivity host = SharedClassroom.join(role, "A");
        Intent[] intent = new Intent[1];
        until(() -> (intent[0] = shadowOf(host).getNextStartedActivity()) != null);
        controller = Robolectric.buildActivity(OneToManyActivity.class, intent[0]).setup();
        peer.emit("pubMsg", new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject()));
        until(() -> RoomSession.isClassBegin);
        return controller.get();
    }

    /** A ClientAPI call as the other user's client makes it. */
    private static JSONObject post(String api, String... params) {
        RequestParams request = new RequestParams();
        request.put("serial", SharedClassroom.ROOM);
        for (int i = 0; i < params.length; i += 2) request.put(params[i], params[i + 1]);
        JSONObject[] answer = new JSONObject[1];
        HttpHelp.getInstance().post(RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/" + api, request, (code, response) -> answer[0] = response);
        until(() -> answer[0] != null);
        return answer[0];
    }

    /** The red packet item in the screen's chat, tapped. */
    private static void tapChatRedPacket(OneToManyActivity room) {
        RecyclerView chat = room.mRootHolder.tkChatView.rvChat;
        until(() -> chat.getAdapter().getItemCount() == 1);
        chat.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        chat.layout(0, 0, 600, 800);
        chat.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tk_redpaket).performClick();
    }

    @Test
    public void aStudentTakesTheTeachersRedPacket() throws Exception {
        OneToManyActivity room = open(0, 2);
        room.titleBarView.cb_tool_case.setChecked(true);
        RecyclerView tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_rv_tools);
        tools.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        tools.layout(0, 0, 1000, 1000);
        tools.findViewHolderForAdapterPosition(SmallToolsEnum.red_packets.ordinal()).itemView.performClick();
        ToolsPopupWindow.getInstance().dismiss();
        until(() -> SendRedPacketsDialog.getInstance().isAdded());
        View send = SendRedPacketsDialog.getInstance().getView();
        ((EditText) send.findViewById(R.id.et_packets_num)).setText("1");
        ((EditText) send.findViewById(R.id.et_packets_per_num)).setText("5");
        send.findViewById(R.id.tv_send).performClick();
        JSONObject message = new JSONObject(new JSONObject(SharedClassroom.await(events, "sendMessage", "redenvelope")
                .substring(12)).getString("message"));
        assertEquals(room.getString(R.string.red_packets_blessing), message.getString("redpacket_blessing"));

        // the student takes it (its client's grabRedPacket call); the teacher's chat item opens who took what
        assertEquals(5, post("grabRedPacket", "packetId", message.getString("redpacket_id"), "userId", "peer-b", "userName", "B").getInt("receivedNum"));
        tapChatRedPacket(room);
        TkLiveRedPacketDialog records = TkLiveRedPacketDialog.getInstance();
        until(() -> records.getView() != null && ((RecyclerView) records.getView().findViewById(R.id.tk_list_redpacket)).getAdapter().getItemCount() == 1);
        assertEquals(room.getString(R.string.opened, 1, 1, 5, 5), ((TextView) records.getView().findViewById(R.id.tk_num_desc)).getText().toString());
        RecyclerView list = records.getView().findViewById(R.id.tk_list_redpacket);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        View taken = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("B", ((TextView) taken.findViewById(R.id.tk_redpacket_user)).getText().toString());
        assertEquals(room.getString(R.string.tk_piece, 5), ((TextView) taken.findViewById(R.id.tk_redpacket_number)).getText().toString());
    }

    @Test
    public void aStudentOpensTheRedPacketInTheChatAndTakesItsShare() throws Exception {
        OneToManyActivity room = open(2, 0);
        JSONObject packet = post("publishRedPacket", "type", "0", "packetNum", "2", "eachNum", "3", "totalNum", "6", "blessing", "Well done")
                .getJSONObject("data");
        peer.emit("sendMessage", new JSONObject().put("toID", "__all").put("nickname", "B").put("role", 0).put("message", new JSONObject()
                .put("msg", "").put("type", 0).put("msgtype", "redenvelope").put("redpacket_id", packet.getString("packetId"))
                .put("redpacket_blessing", "Well done").toString()));
        tapChatRedPacket(room);
        TkLiveRedPacketDialog dialog = TkLiveRedPacketDialog.getInstance();
        until(() -> dialog.getView() != null);
        assertEquals(View.VISIBLE, dialog.getView().findViewById(R.id.tk_rl_open_redpacket).getVisibility());
        dialog.getView().findViewById(R.id.tk_open_redpacket).performClick();
        until(() -> dialog.getView().findViewById(R.id.tk_rl_redpacket_detail).getVisibility() == View.VISIBLE);
        assertEquals("3", ((TextView) dialog.getView().findViewById(R.id.tk_number_redpacket)).getText().toString());
    }

    @Test
    public void aRedPacketClosedWhileItOpensStillTakesItsShare() throws Exception {
        OneToManyActivity room = open(2, 0);
        JSONObject packet = post("publishRedPacket", "type", "0", "packetNum", "2", "eachNum", "3", "totalNum", "6", "blessing", "Well done")
                .getJSONObject("data");
        peer.emit("sendMessage", new JSONObject().put("toID", "__all").put("nickname", "B").put("role", 0).put("message", new JSONObject()
                .put("msg", "").put("type", 0).put("msgtype", "redenvelope").put("redpacket_id", packet.getString("packetId"))
                .put("redpacket_blessing", "Well done").toString()));
        tapChatRedPacket(room);
        TkLiveRedPacketDialog dialog = TkLiveRedPacketDialog.getInstance();
        until(() -> dialog.getView() != null);
        TextView share = dialog.getView().findViewById(R.id.tk_number_redpacket);
        dialog.getView().findViewById(R.id.tk_open_redpacket).performClick();
        dialog.getView().findViewById(R.id.tk_close_redpacket).performClick(); // closed before the server answers
        room.getSupportFragmentManager().executePendingTransactions();
        until(() -> !dialog.isAdded() && "3".equals(share.getText().toString()));
    }
}
