package com.obnovex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.alibaba.fastjson.JSONObject;
import com.taobao.weex.WXSDKInstance;
import com.taobao.weex.bridge.JSCallback;
import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.ui.activity.DeviceTestingActivity;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The Weex module's jobs: set up the classroom, then join a room the local server holds. */
@RunWith(RobolectricTestRunner.class)
public class TalkModuleTest {
    private static final String ROOMS = "{\"rooms\":[{\"passwords\":{\"2\":\"1234\"},\"room\":{\"serial\":\"500600700\","
            + "\"roomname\":\"Module room\",\"roomtype\":3,\"companyid\":\"1\"}}]}";
    private static LocalClassroom classroom;

    private final BlockingQueue<String> page = new LinkedBlockingQueue<>();
    private Activity activity;
    private TalkModule module;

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
        classroom.use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(activity, false);
        module = new TalkModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.onCreakTalk(new JSONObject(), new JSCallback() {
            public void invoke(Object data) {
                page.add(String.valueOf(data));
            }

            public void invokeAndKeepAlive(Object data) {
                page.add(String.valueOf(data));
            }
        });
    }

    @Test
    public void checkRoomJoinsAndOpensDeviceTesting() throws Exception {
        assertEquals("{\"code\":\"初始化教室成功\"}", page.poll());
        JSONObject result = module.onCheckRoom(room("500600700", "1234"));
        assertEquals("进入500600700教室", result.getString("code"));
        assertEquals("com.zalnotra.ui.activity.DeviceTestingActivity", LocalClassroom.nextScreen(activity));
        LocalClassroom.awaitInRoom();
        LocalClassroom.leave();
    }

    @Test
    public void wrongPasswordShowsTheServersReason() throws Exception {
        module.onCheckRoom(room("500600700", "0000"));
        long end = System.currentTimeMillis() + 15000;
        while (ShadowToast.getTextOfLatestToast() == null && System.currentTimeMillis() < end) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(activity.getString(com.velmeren.demo.R.string.checkmeeting_error_4008), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void deviceTestReportsThePagesUserToTheServer() throws Exception {
        JSONObject page = new JSONObject();
        page.put("domain", "global");
        page.put("userid", "page-user");
        module.onDeviceTest(page);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(DeviceTestingActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<DeviceTestingActivity> test = Robolectric.buildActivity(DeviceTestingActivity.class, intent).setup();
        test.get().findViewById(R.id.iv_back).performClick();
        String[] report = new String[1];
        SharedClassroom.until(() -> (report[0] = served("https://" + classroom.webServer + "/devicereport/page-user")) != null);
        assertTrue(report[0], report[0].contains("userId=[page-user]") && report[0].contains("domain=[global]"));
        test.destroy();
    }

    @Test
    public void deviceTestClosesOnOkWithTheReportAndNoClass() throws Exception {
        JSONObject page = new JSONObject();
        page.put("domain", "global");
        page.put("userid", "ok-user");
        module.onDeviceTest(page);
        ActivityController<DeviceTestingActivity> test = Robolectric.buildActivity(DeviceTestingActivity.class, shadowOf(activity).getNextStartedActivity()).setup();
        test.get().findViewById(R.id.txt_testing_ok).performClick();
        assertTrue(test.get().isFinishing());
        assertNull(shadowOf(test.get()).getNextStartedActivity());
        SharedClassroom.until(() -> served("https://" + classroom.webServer + "/devicereport/ok-user") != null);
        test.destroy();
    }

    private static String served(String url) {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return null;
        }
    }

    private static JSONObject room(String serial, String password) {
        JSONObject room = new JSONObject();
        room.put("serial", serial);
        room.put("nickname", "Student");
        room.put("userrole", 2);
        room.put("password", password);
        return room;
    }
}
