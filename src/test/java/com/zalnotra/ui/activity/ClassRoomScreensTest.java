package com.zalnotra.ui.activity;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.WhiteBoardManager;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.entity.TkConstants;
import com.zalnotra.photoupload.PhotoSettingActivity;
import com.zalnotra.plusfunction.TKPluginsConstants;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.setting.SettingPopupWindow;
import com.zalnotra.ui.dialog.ReportProblemDialog;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import java.io.File;
import java.io.FileOutputStream;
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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** A student joins through RoomClient; the classroom screen of the room type follows its users and the class. */
@RunWith(RobolectricTestRunner.class)
public class ClassRoomScreensTest {
    private static LocalClassroom classroom;
    private ActivityController<? extends Activity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom("{\"lists\":{\"workOrderQuestion\":[{\"questionid\":\"q1\",\"title\":\"No sound\"}],\"subWorkOrder\":{}},"
                + "\"rooms\":[{\"room\":{\"serial\":\"10\",\"roomtype\":0,\"companyid\":\"10001\",\"chairmancontrol\":\"" + "0".repeat(49) + "1\"}},"
                + "{\"room\":{\"serial\":\"13\",\"roomtype\":3,\"share\":{\"share_link\":\"https://example.test/13\",\"share_title\":\"Class 13\"}}},"
                + "{\"room\":{\"serial\":\"14\",\"roomtype\":3,\"chairmancontrol\":\"" + "0".repeat(50) + "1\"}}]}");
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @After
    public void closeScreen() throws Exception {
        if (RoomSession.isInRoom) {
            LocalClassroom.leave();
        }
        screen.destroy();
        // the screen's "no camera" prompt (Robolectric has none) stays on its singleton
        DeviceProblemPopupwindow.getInstance().resetInstance();
    }

    @Test
    public void oneToOneVideoItemsFollowTheTeacherAndClassBegin() throws Exception {
        Socket teacher = classroom.peer("10", "teacher-1", 0);
        OneToOneActivity screen = join("10", 2, OneToOneActivity.class);
        until(() -> "teacher-1".equals(screen.teaVideoItem.peerid));
        assertEquals("teacher-1", screen.teaVideoItem.txt_name.getText().toString());
        assertEquals("Student", screen.stuVideoItem.txt_name.getText().toString());
        assertEquals(View.VISIBLE, screen.stuVideoItem.img_video_back.getVisibility());

        teacher.emit("pubMsg", classBegin());
        // on class begin the student goes on stage and shows its picture
        until(() -> screen.stuVideoItem.sf_video.getVisibility() == View.VISIBLE);
        teacher.emit("delMsg", classBegin());
        until(() -> !RoomSession.isClassBegin && screen.stuVideoItem.sf_video.getVisibility() != View.VISIBLE);
        teacher.close();
        until(() -> screen.teaVideoItem.peerid.isEmpty());
        assertEquals("", screen.teaVideoItem.txt_name.getText().toString());
        LocalClassroom.leave();
    }

    @Test
    public void oneToManyShowsTheUsersOnStage() throws Exception {
        Socket teacher = classroom.peer("13", "teacher-1", 0);
        teacher.emit("setProperty", stage("teacher-1", 3));
        Socket other = classroom.peer("13", "student-2", 2);
        OneToManyActivity screen = join("13", 2, OneToManyActivity.class);
        until(() -> screen.videoItems.size() == 1);
        assertEquals("teacher-1", screen.videoItems.get(0).txt_name.getText().toString());

        teacher.emit("pubMsg", classBegin());
        teacher.emit("setProperty", stage(TKRoomManager.getInstance().getMySelf().getPeerId(), 3));
        until(() -> RoomSession.isClassBegin && screen.videoItems.size() == 2);
        assertEquals("Student", screen.videoItems.get(1).txt_name.getText().toString());
        teacher.close();
        until(() -> screen.videoItems.size() == 1);
        assertEquals("Student", screen.videoItems.get(0).txt_name.getText().toString());
        other.close();
        LocalClassroom.leave();
    }

    @Test
    public void oneToManyStudentSeesThePhotoUploadOnlyWhereTheRoomLetsStudentsUpload() throws Exception {
        OneToManyActivity allowed = join("14", 2, OneToManyActivity.class);
        until(() -> allowed.titleBarView.cb_choose_photo.getVisibility() == View.VISIBLE);
        closeScreen();
        OneToManyActivity other = join("13", 2, OneToManyActivity.class);
        until(() -> RoomSession.isInRoom);
        assertEquals(View.GONE, other.titleBarView.cb_choose_photo.getVisibility());
        LocalClassroom.leave();
    }

    @Test
    public void studentsRaisedHandReachesTheTeacher() throws Exception {
        Socket teacher = classroom.peer("13", "teacher-1", 0);
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        teacher.on("setProperty", args -> events.add("setProperty " + args[0]));
        OneToManyActivity screen = join("13", 2, OneToManyActivity.class);
        until(() -> RoomSession.isInRoom);
        teacher.emit("pubMsg", classBegin());
        until(() -> screen.titleBarView.rl_hand_up.getVisibility() == View.VISIBLE);
        screen.titleBarView.rl_hand_up.performClick();
        SharedClassroom.await(events, "setProperty", "\"raisehand\":true");
        // the raised hand shows its tip by the button until the teacher puts the hand down
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing());
        assertEquals("Hand raised", ((TextView) tip.getContentView().findViewById(R.id.tv_rase_hand_tip)).getText().toString());
        teacher.emit("setProperty", new JSONObject().put("id", TKRoomManager.getInstance().getMySelf().getPeerId()).put("toID", "__all")
                .put("properties", new JSONObject().put("raisehand", false)));
        until(() -> !tip.isShowing());
        teacher.close();
        LocalClassroom.leave();
    }

    @Test
    public void teachersClassBeginButtonStartsTheClass() throws Exception {
        OneToOneActivity screen = join("10", 0, OneToOneActivity.class);
        until(() -> RoomSession.isInRoom && screen.teaVideoItem.peerid.equals(TKRoomManager.getInstance().getMySelf().getPeerId()));
        assertEquals(screen.getString(R.string.tk_class_begin), screen.titleBarView.txt_class_begin.getText().toString());
        Thread.sleep(2000); // the teacher is in the room a while before beginning the class
        screen.titleBarView.txt_class_begin.performClick();
        until(() -> RoomSession.isClassBegin);
        assertEquals(screen.getString(R.string.tk_class_end), screen.titleBarView.txt_class_begin.getText().toString());
        // the class timer counts the time since class began, up from 00:00:00
        String[] shown = new String[1];
        until(() -> !(shown[0] = screen.titleBarView.txt_hour.getText() + ":" + screen.titleBarView.txt_min.getText() + ":"
                + screen.titleBarView.txt_ss.getText()).equals("00:00:00"));
        assertTrue(shown[0], shown[0].matches("00:00:0[1-5]"));
        LocalClassroom.leave();
    }

    @Test
    public void studentReportsAProblemAndTheServerTakesIt() throws Exception {
        OneToOneActivity screen = join("10", 2, OneToOneActivity.class);
        until(() -> RoomSession.isInRoom);
        assertEquals(View.VISIBLE, screen.titleBarView.ivReportProblem.getVisibility());
        screen.titleBarView.ivReportProblem.performClick();
        ReportProblemDialog dialog = screen.reportProblemDialog;
        RecyclerView questions = dialog.findViewById(R.id.recyclerView);
        until(() -> questions.findViewHolderForAdapterPosition(0) != null);
        assertEquals("No sound", ((TextView) questions.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_content)).getText().toString());
        questions.findViewHolderForAdapterPosition(0).itemView.performClick();
        dialog.findViewById(R.id.tv_commit).performClick();
        // the toast tells the server took the report
        until(() -> !dialog.isShowing() && screen.getString(R.string.tk_report_commit_msg).equals(ShadowToast.getTextOfLatestToast()));
        LocalClassroom.leave();
    }

    @Test
    public void albumPhotoGoesThroughPhotoSettingsAndIsUploaded() throws Exception {
        OneToOneActivity screen = join("10", 2, OneToOneActivity.class);
        until(() -> RoomSession.isInRoom);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_AUDIO);
        screen.titleBarView.cb_choose_photo.setChecked(true);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_tv_cloud_album).performClick();
        Intent pick = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File photo = File.createTempFile("photo", ".png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(4, 2, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        Intent setting = shadowOf(screen).getNextStartedActivity();
        assertEquals(PhotoSettingActivity.class.getName(), setting.getComponent().getClassName());
        ActivityController<PhotoSettingActivity> settings = Robolectric.buildActivity(PhotoSettingActivity.class, setting).setup();
        assertNotNull(((ImageView) settings.get().findViewById(R.id.tk_iv_photo)).getDrawable());
        settings.get().findViewById(R.id.tk_tv_finish).performClick();
        assertTrue(settings.get().isFinishing());
        // the upload becomes a room file, and the room's file list is fetched again
        until(() -> WhiteBoardManager.getInstance().getDocList().stream().anyMatch(doc -> doc.getFilename().endsWith(".png")));
        settings.destroy();
        LocalClassroom.leave();
    }

    @Test
    public void settingsPrivacyEntryOpensThePolicyPage() throws Exception {
        // the host app records that the user agreed to the privacy policy
        RuntimeEnvironment.getApplication().getSharedPreferences("RoomNuberAndNick", 0).edit().putBoolean(TkConstants.PRIVACY_AGREEMENT, true).commit();
        OneToOneActivity screen = join("10", 2, OneToOneActivity.class);
        until(() -> RoomSession.isInRoom);
        screen.titleBarView.cb_setting.setChecked(true);
        View privacy = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.privacy_protocol_ll);
        assertEquals(View.VISIBLE, privacy.getVisibility());
        privacy.performClick();
        Intent page = shadowOf(screen).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), page.getComponent().getClassName());
        ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, page).setup();
        assertEquals(screen.getString(R.string.privacy_protocol), ((TextView) web.get().findViewById(R.id.tv_title)).getText().toString());
        assertTrue(shadowOf((WebView) web.get().findViewById(R.id.wv)).getLastLoadedUrl()
                .startsWith("https://" + classroom.webServer + "/static/protocol/google-privacy-policy.html?appname="));
        web.destroy();
        SettingPopupWindow.getInstance().dissmis();
    }

    @Test
    public void roomShareDataGoesToTheMessenger() throws Exception {
        // the host has set the share plugin, and the messenger's app is on the device
        TKPluginsManager.getInstance().setContext(RuntimeEnvironment.getApplication()).setShareApi(null)
                .setPluginShareType(TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG).init();
        PackageInfo messenger = new PackageInfo();
        messenger.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(messenger);
        try {
            OneToManyActivity screen = join("13", 2, OneToManyActivity.class);
            screen.titleBarView.share.setChecked(true);
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent sent = shadowOf(screen).getNextStartedActivity();
            assertEquals("com.tencent.mm Class 13 https://example.test/13", sent.getPackage() + " "
                    + sent.getStringExtra(Intent.EXTRA_SUBJECT) + " " + sent.getStringExtra(Intent.EXTRA_TEXT));
            assertFalse(screen.titleBarView.share.isChecked());
        } finally {
            TKPluginsManager.getInstance().setPluginShareType(TKPluginsConstants.PLUGIN_SHARE_TYPE_NONE);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.tencent.mm");
        }
    }

    private <T extends Activity> T join(String serial, int role, Class<T> screenClass) throws Exception {
        RoomClient.getInstance().regiestInterface(code -> { throw new AssertionError("join failed " + code); }, null);
        ActivityController<T> controller = classroom.open(serial, role, "Student", screenClass);
        screen = controller;
        return controller.get();
    }

    private static JSONObject classBegin() throws Exception {
        return new JSONObject().put("name", "ClassBegin").put("id", "ClassBegin").put("toID", "__all").put("data", new JSONObject());
    }

    private static JSONObject stage(String peerId, int publishState) throws Exception {
        return new JSONObject().put("id", peerId).put("toID", "__all").put("properties", new JSONObject().put("publishstate", publishState));
    }
}
