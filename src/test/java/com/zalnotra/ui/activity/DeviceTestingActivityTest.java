package com.zalnotra.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.FunctionSetManage;

import java.util.HashMap;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The device test before class: opened by a join, a refused device shows the code's message, OK leads to the class screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceTestingActivityTest {
    private static LocalClassroom classroom;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom("{\"rooms\":[{\"room\":{\"serial\":\"20\",\"roomtype\":0}}]}");
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @Test
    public void joinOpensDeviceTestingAndOkOpensTheClassScreen() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        classroom.use();
        FunctionSetManage.getInstance().setIsSkipDeviceTesting(host, false);
        HashMap<String, Object> params = new HashMap<>();
        params.put("serial", "20");
        params.put("nickname", "Student");
        params.put("userrole", 2);
        RoomClient.getInstance().joinRoom(host, params);
        assertEquals(DeviceTestingActivity.class.getName(), LocalClassroom.nextScreen(host));
        DeviceTestingActivity activity = Robolectric.buildActivity(DeviceTestingActivity.class).setup().get();
        assertEquals("Camera is working", ((TextView) activity.findViewById(R.id.tv_camera_state)).getText().toString());
        assertEquals("Speak to test your microphone", ((TextView) activity.findViewById(R.id.tv_microphone_state_land)).getText().toString());
        activity.onRequestPermissionsResult(4, new String[]{Manifest.permission.RECORD_AUDIO}, new int[]{PackageManager.PERMISSION_DENIED});
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertEquals("No permission to use the device", ((TextView) popup.getContentView().findViewById(R.id.tk_problem_content)).getText().toString());
        activity.findViewById(R.id.txt_testing_ok).performClick();
        assertEquals(OneToOneActivity.class.getName(), LocalClassroom.nextScreen(activity));
        LocalClassroom.leave();
    }
}
