package com.zalnotra.viewutils;

import static com.zalnotra.room.SharedClassroom.await;
import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;
import com.zalnotra.utils.ChatManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The teacher's member list, opened from the title bar: the users and the bound users who are away; one goes on stage, is black-listed and gets one of the room's trophies, another is kicked. */
@RunWith(RobolectricTestRunner.class)
public class MemberListPopupWindowUtilsTest {
    private static LocalClassroom classroom;

    @BeforeClass
    public static void startServer() throws Exception {
        // peer-d is bound to the room but not in it
        classroom = new LocalClassroom("{\"lists\":{\"getBindUserList\":[{\"id\":\"peer-d\",\"nickname\":\"peer-d\",\"role\":\"2\"}]},"
                + "\"rooms\":[{\"room\":{\"serial\":\"30\",\"roomtype\":3,\"companyid\":\"10001\",\"maxvideo\":7,\"chairmancontrol\":\"0\",\"trophy\":[{\"trophyname\":\"Cup\"},{\"trophyname\":\"Silver cup\"}]}},"
                + "{\"room\":{\"serial\":\"31\",\"roomtype\":3,\"companyid\":\"10001\",\"maxvideo\":7}}]}");
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @Test
    public void theMemberListStagesOneUserAndKicksAnother() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket c = classroom.peer("30", "peer-c", 2);
        c.on("participantEvicted", args -> events.add("participantEvicted"));
        Socket b = classroom.peer("30", "peer-b", 2);
        b.on("setProperty", args -> events.add("setProperty " + args[0]));
        ActivityController<OneToManyActivity> controller = classroom.open("30", 0, "Teacher", OneToManyActivity.class);
        OneToManyActivity room = controller.get();
        until(() -> RoomSession.isInRoom);
        room.titleBarView.txt_class_begin.performClick();
        until(() -> RoomSession.isClassBegin);

        room.titleBarView.cb_member_list.setChecked(true);
        View panel = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        ListView list = panel.findViewById(R.id.lv_student_name_data);
        until(() -> names(list).equals(Arrays.asList("peer-b", "peer-c", "peer-d")));

        more(list, 0);
        panel.findViewById(R.id.tv_student_step_down).performClick();
        await(events, "setProperty", "peer-b", "publishstate");
        panel.findViewById(R.id.tv_student_blaclist).performClick();
        // sent to the super users: it comes back to this teacher
        until(() -> ChatManager.getInstance().getBlackListSize() == 1);
        View gift = panel.findViewById(R.id.tvAddGiftNumber);
        gift.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        gift.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        // the room has two trophies: the teacher picks one in the pop-up, and it counts one
        GridView trophies = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.gv_send_gift);
        trophies.performItemClick(null, 1, 1);
        await(events, "setProperty", "peer-b", "\"giftnumber\":1", "Silver cup");

        more(list, 1);
        panel.findViewById(R.id.tv_student_out_room).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(events, "participantEvicted");
        until(() -> names(list).equals(Arrays.asList("peer-b", "peer-d")));

        panel.findViewById(R.id.iv_popup_close).performClick();
        assertTrue(!room.titleBarView.cb_member_list.isChecked() && room.titleBarView.cb_member_list.isEnabled());
        LocalClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
        b.close();
        c.close();
    }

    @Test
    public void aBigRoomsMemberListShowsTheUsersItFetches() throws Exception {
        ActivityController<OneToManyActivity> controller = classroom.open("31", 0, "Teacher", OneToManyActivity.class);
        OneToManyActivity room = controller.get();
        until(() -> RoomSession.isInRoom);
        TKRoomManager.getInstance().pubMsg("BigRoom", "BigRoom", "__all", "{}", true, null, null);
        until(() -> RoomSession._bigroom);
        // the big room does not announce a spectator: the member list asks the server for them
        Socket spectator = classroom.peer("31", "peer-s", 98);
        room.titleBarView.cb_member_list.setChecked(true);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_student_name_data);
        until(() -> names(list).equals(Arrays.asList("peer-s")));
        LocalClassroom.leave();
        controller.destroy();
        spectator.close();
    }

    private static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((RoomUser) list.getAdapter().getItem(i)).getNickName());
        }
        return names;
    }

    /** The row's "more" button, which opens the user's sheet. */
    private static void more(ListView list, int position) {
        list.getAdapter().getView(position, null, list).findViewById(R.id.iv_student_more).performClick();
    }
}
