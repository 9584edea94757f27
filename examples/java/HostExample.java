import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.alibaba.fastjson.JSONObject;
import com.obnovex.TalkModule;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.room.LocalClassroom;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import io.dcloud.uts.UTSAndroid;
import kotlin.Unit;
import uts.sdk.modules.ehailuoDocumentPicker.PickPdfOptions;
import uts.sdk.modules.velmerenTalkcloudplus.ConfigOption;
import uts.sdk.modules.velmerenTalkcloudplus.IndexKt;
import uts.sdk.modules.velmerenTalkcloudplus.JoinRoomOptions;

/**
 * Host example: does the part of a host app (a Weex page host, then a UTS page host) against the local classroom
 * server with its room description stubs/server/rooms.json, and prints what the plugins report back.
 * Run: mvn -q test -Dtest=HostExample
 */
@RunWith(RobolectricTestRunner.class)
public class HostExample {
    private final BlockingQueue<String> reports = new LinkedBlockingQueue<>();

    @Test
    public void run() throws Exception {
        LocalClassroom classroom = new LocalClassroom(new String(Files.readAllBytes(Paths.get("stubs/server/rooms.json")), StandardCharsets.UTF_8));
        try {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            classroom.use();
            System.out.println("classroom server at " + classroom.webServer);

            // the Weex host: a page calls the module
            TalkModule module = new TalkModule();
            module.mWXSDKInstance = new WXSDKInstance(activity);
            module.onCreakTalk(new JSONObject(), new JSCallback() {
                public void invoke(Object data) {
                    System.out.println("weex page <- " + data);
                }

                public void invokeAndKeepAlive(Object data) {
                    System.out.println("weex page <- " + data);
                }
            });
            System.out.println("weex onCheckRoom(100200300, student) -> " + module.onCheckRoom(room("100200300", 2, null)));
            System.out.println("  screen opened: " + LocalClassroom.nextScreen(activity));
            LocalClassroom.awaitInRoom();
            System.out.println("  in the room with " + TKRoomManager.getInstance().getUsers().size() + " user(s)");
            LocalClassroom.leave();
            System.out.println("weex onCheckRoom(100200300, teacher, wrong password) -> " + module.onCheckRoom(room("100200300", 0, "0000")));
            System.out.println("  toast: " + awaitToast());

            // the UTS host: a page calls the plugin's functions
            UTSAndroid.setUniActivity(activity);
            IndexKt.getSetConfig().invoke(new ConfigOption(false));
            System.out.println("uts setConfig({deviceTesting: false}); joinRoomWithParams(100200300, student)");
            IndexKt.getJoinRoomWithParams().invoke(options("100200300"));
            System.out.println("  screen opened: " + LocalClassroom.nextScreen(activity));
            System.out.println("  " + LocalClassroom.await(reports, "onComplete"));
            LocalClassroom.leave();
            System.out.println("uts joinRoomWithParams(999999999, student)");
            IndexKt.getJoinRoomWithParams().invoke(options("999999999"));
            System.out.println("  " + LocalClassroom.await(reports, "onFailed"));
            String link = "https://" + classroom.webServer + "/?param=k7m2q9";
            System.out.println("uts joinRoomWithUrl(" + link + ")");
            IndexKt.getJoinRoomWithUrl().invoke(link);
            System.out.println("  screen opened: " + LocalClassroom.nextScreen(activity));
            LocalClassroom.awaitInRoom();
            System.out.println("  in the room as " + TKRoomManager.getInstance().getMySelf().getNickName() + " ("
                    + TKRoomManager.getInstance().getMySelf().getPeerId() + ", role " + TKRoomManager.getInstance().getMySelf().getRole() + ")");
            LocalClassroom.leave();
            link = "https://" + classroom.webServer + "/?param=no-such-link";
            System.out.println("uts joinRoomWithUrl(" + link + ")");
            IndexKt.getJoinRoomWithUrl().invoke(link);
            System.out.println("  " + LocalClassroom.await(reports, "onFailed"));

            // the Weex host's device test page
            JSONObject deviceTest = new JSONObject();
            deviceTest.put("domain", "global");
            deviceTest.put("userid", "host-user");
            module.onDeviceTest(deviceTest);
            System.out.println("weex onDeviceTest -> screen opened: " + LocalClassroom.nextScreen(activity));

            // the UTS host's PDF picker; the host answers the document intent through its activity-result callback
            File pdf = new File(activity.getFilesDir(), "homework.pdf");
            Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes(StandardCharsets.UTF_8));
            System.out.println("uts pickPdf() -> intent " + pick(activity).getAction());
            UTSAndroid.dispatchActivityResult(7041, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
            System.out.println("  " + reports.poll());
            pick(activity);
            pick(activity);
            System.out.println("uts pickPdf() twice -> " + reports.poll());
            UTSAndroid.dispatchActivityResult(7041, Activity.RESULT_CANCELED, null);
            System.out.println("  cancelled -> " + reports.poll());
        } finally {
            classroom.server.stop();
        }
    }

    private static JSONObject room(String serial, int role, String password) {
        JSONObject room = new JSONObject();
        room.put("serial", serial);
        room.put("nickname", role == 0 ? "Teacher" : "Student");
        room.put("userrole", role);
        room.put("password", password);
        return room;
    }

    private JoinRoomOptions options(String serial) {
        return new JoinRoomOptions(serial, "Student", "2", null, null, () -> report("onComplete()"),
                (code, msg) -> report("onFailed(" + code + ", " + msg + ")"), state -> report("onRoomState(" + state + ")"),
                null, null, null, null);
    }

    private Intent pick(Activity activity) {
        uts.sdk.modules.ehailuoDocumentPicker.IndexKt.pickPdf(new PickPdfOptions(files -> report("success " + files.get(0).get("path")
                + " " + files.get(0).get("name") + " " + files.get(0).get("size") + " bytes"),
                error -> report("fail " + error.get("errCode")), null));
        ShadowActivity.IntentForResult sent = shadowOf(activity).getNextStartedActivityForResult();
        return sent == null ? null : sent.intent;
    }

    private Unit report(String report) {
        reports.add(report);
        return Unit.INSTANCE;
    }

    private static CharSequence awaitToast() throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        return ShadowToast.getTextOfLatestToast();
    }
}
