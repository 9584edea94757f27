package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import com.talmeno.utils.NotificationCenter;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.utils.SharePreferenceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** A bypass live room with the vertical layout (14); it signals over IM too, which the IM stand-in never joins. */
@RunWith(RobolectricTestRunner.class)
public class LiveVerticalActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomtype\":8,\"roomlayout\":14,\"bigLiveInfo\":{\"appId\":\"1\",\"groupId\":\"18\",\"loginAccount\":\"s1\",\"userSign\":\"sig\"}");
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
}
