package com.zalnotra.ui.vlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.ui.activity.LiveVerticalActivity;
import com.zalnotra.ui.live.TKLiveWebView;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The vertical live room's link button opens the room's advertised page. */
@RunWith(RobolectricTestRunner.class)
public class TKVLiveWebViewActivityTest {
    private static final String AD = "https://" + SharedClassroom.HOST + "/ad.html";

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomtype\":8,\"roomlayout\":14,\"bigLiveInfo\":{\"appId\":\"1\",\"groupId\":\"18\",\"loginAccount\":\"s1\",\"userSign\":\"sig\"},\"adLink\":\"" + AD + "\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void linkButtonOpensTheRoomsPage() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, true);
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", SharedClassroom.ROOM);
        params.put("nickname", "Student");
        params.put("userrole", 2);
        RoomClient.getInstance().joinRoom(host, params);
        assertEquals(LiveVerticalActivity.class.getName(), LocalClassroom.nextScreen(host));
        ActivityController<LiveVerticalActivity> screen = Robolectric.buildActivity(LiveVerticalActivity.class).setup();
        View link = screen.get().findViewById(R.id.vRoomLinkIv);
        assertEquals(View.VISIBLE, link.getVisibility());
        link.performClick();
        Intent intent = shadowOf(screen.get()).getNextStartedActivity();
        assertEquals(TKVLiveWebViewActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<TKVLiveWebViewActivity> page = Robolectric.buildActivity(TKVLiveWebViewActivity.class, intent).setup();
        TKLiveWebView web = page.get().findViewById(R.id.vLiveWebView);
        assertEquals(AD, shadowOf(web.getWebView()).getLastLoadedUrl());
        page.get().findViewById(R.id.vLiveBackIv).performClick();
        assertTrue(page.get().isFinishing());
        page.destroy();
        screen.destroy();
        LocalClassroom.leave();
    }
}
