package com.zalnotra.ui.vlive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.LiveVerticalActivity;
import com.zalnotra.ui.live.TKLiveWebView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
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
        ActivityController<LiveVerticalActivity> screen = SharedClassroom.open(2, "Student", LiveVerticalActivity.class);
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
