package uts.sdk.modules.velmerenTalkcloudplus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;

import com.zalnotra.room.LocalClassroom;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import io.dcloud.uts.UTSAndroid;
import io.socket.client.Socket;
import kotlin.Unit;

/** The UTS plugin's room jobs, against the local classroom server. */
@RunWith(RobolectricTestRunner.class)
public class VelmerenPlusPluginTest {
    static final String ROOMS = "{\"rooms\":[{\"passwords\":{\"2\":\"1234\"},"
            + "\"links\":{\"link-7\":{\"userrole\":0,\"nickname\":\"Linked teacher\",\"userid\":\"teacher-7\"}},"
            + "\"room\":{\"serial\":\"300400500\","
            + "\"roomname\":\"Plugin room\",\"roomtype\":3,\"companyid\":\"1\",\"chairmancontrol\":\"0000\",\"maxvideo\":6},"
            + "\"records\":[{\"recordtitle\":\"lesson-1\",\"starttime\":0,\"endtime\":1000,\"events\":[]}]}]}";
    private static LocalClassroom classroom;

    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private Activity activity;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom(ROOMS);
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @Before
    public void setUp() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setUniActivity(activity);
        classroom.use();
        // the host has loaded this plugin: it is the room's listener
        RoomClient.getInstance().setCallBack(IndexKt.getTKplusPlugin());
        RoomClient.getInstance().setNotify(IndexKt.getTKplusPlugin());
    }

    @Test
    public void joinWithParamsOpensDeviceTestingThenCompletes() throws Exception {
        IndexKt.getSetConfig().invoke(new ConfigOption(true));
        join("300400500", "1234");
        assertEquals("com.zalnotra.ui.activity.DeviceTestingActivity", LocalClassroom.nextScreen(activity));
        assertEquals("complete", LocalClassroom.await(events, "complete"));
        LocalClassroom.leave();
    }

    @Test
    public void setConfigSkipsDeviceTestingForTheRoomTypesScreen() throws Exception {
        IndexKt.getSetConfig().invoke(new ConfigOption(false));
        join("300400500", "1234");
        assertEquals("com.zalnotra.ui.activity.OneToManyActivity", LocalClassroom.nextScreen(activity));
        assertEquals("complete", LocalClassroom.await(events, "complete"));
        LocalClassroom.leave();
    }

    @Test
    public void failedJoinsReportTheServersCode() throws Exception {
        join("300400500", "4321");
        assertEquals("failed 4008 callBack", LocalClassroom.await(events, "failed"));
        join("999999999", null);
        assertEquals("failed 4007 callBack", LocalClassroom.await(events, "failed"));
        // a link without a room the server knows
        IndexKt.getJoinRoomWithUrl().invoke("https://" + classroom.webServer + "/?param=unknown-link");
        assertEquals("failed 4007 callBack", LocalClassroom.await(events, "failed"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void oneOkLeavesClosesTheScreenAndTellsThePageOnce() throws Exception {
        IndexKt.getSetConfig().invoke(new ConfigOption(false));
        join("300400500", "1234");
        Intent[] intent = new Intent[1];
        SharedClassroom.until(() -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        ActivityController<OneToManyActivity> screen = Robolectric.buildActivity(OneToManyActivity.class, intent[0]).setup();
        LocalClassroom.await(events, "complete");
        screen.get().onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        SharedClassroom.until(() -> screen.get().isFinishing() && RoomSession.isRoomLeaved);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("left", "destroyed"), new ArrayList<>(events));
        screen.destroy();
        RoomSession.getInstance().onStop();
    }

    @Test
    public void linkJoinsItsRoomAsItsUser() throws Exception {
        IndexKt.getSetConfig().invoke(new ConfigOption(false));
        join("300400500", "1234");
        LocalClassroom.await(events, "complete");
        LocalClassroom.leave();
        shadowOf(activity).clearNextStartedActivities();
        IndexKt.getJoinRoomWithUrl().invoke("https://" + classroom.webServer + "/?param=link-7");
        assertEquals("com.zalnotra.ui.activity.OneToManyActivity", LocalClassroom.nextScreen(activity));
        LocalClassroom.awaitInRoom();
        RoomUser me = TKRoomManager.getInstance().getMySelf();
        assertEquals("teacher-7 Linked teacher 0", me.getPeerId() + " " + me.getNickName() + " " + me.getRole());
        assertEquals("300400500 teacher-7 Linked teacher", RoomVariable.serial + " " + RoomVariable.userid + " " + RoomVariable.finalnickname);
        LocalClassroom.leave();
    }

    @Test
    public void playbackByParamsOpensTheRoomTypesScreen() throws Exception {
        IndexKt.getJoinRoomWithPlaybackParams().invoke(new JoinRoomPlaybackOptions("300400500", "lesson-1", "Student", "-1",
                null, () -> add("complete"), (code, msg) -> add("failed " + code + " " + msg)));
        assertEquals("com.zalnotra.ui.activity.OneToManyActivity", LocalClassroom.nextScreen(activity));
        assertEquals("complete", LocalClassroom.await(events, "complete"));
        LocalClassroom.leave();
    }

    @Test
    public void playbackPathPlaysTheRecordedMedia() throws Exception {
        String media = "https://" + classroom.webServer + "/record/300400500/lesson-1/lesson.mp4";
        IndexKt.getJoinRoomWithPlaybackPath().invoke(media);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.zalnotra.weplayer.ui.PlayBackMp4Activity", intent.getComponent().getClassName());
        assertEquals(media, intent.getStringExtra("mp4Url"));
    }

    @Test
    public void classStateAndKickOutReachThePage() throws Exception {
        IndexKt.getSetConfig().invoke(new ConfigOption(false));
        join("300400500", "1234");
        LocalClassroom.await(events, "complete");
        Socket teacher = classroom.peer("300400500", "teacher-1", 0);
        JSONObject classBegin = new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all")
                .put("data", new JSONObject());
        teacher.emit("pubMsg", classBegin);
        assertEquals("state 1", LocalClassroom.await(events, "state"));
        teacher.emit("delMsg", classBegin);
        assertEquals("state 0", LocalClassroom.await(events, "state"));
        teacher.emit("evictParticipant", new JSONObject().put("id", TKRoomManager.getInstance().getMySelf().getPeerId()).put("reason", 1));
        assertEquals("kicked " + RoomVariable.Kickout_ChairmanKickout, LocalClassroom.await(events, "kicked"));
        teacher.close();
        LocalClassroom.leave();
    }

    private void join(String serial, String password) {
        IndexKt.getJoinRoomWithParams().invoke(new JoinRoomOptions(serial, "Student", "2", password, null,
                () -> add("complete"), (code, msg) -> add("failed " + code + " " + msg), state -> add("state " + state),
                () -> add("left"), reason -> add("kicked " + reason), () -> add("destroyed"), null));
    }

    private Unit add(String event) {
        events.add(event);
        return Unit.INSTANCE;
    }
}
