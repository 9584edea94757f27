package com.zalnotra.setting;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velmeren.room.TKRoomManager;
import com.velmeren.room.TKRoomManagerImpl;
import com.velmeren.room.entity.TKVideoMirrorMode;
import com.zalnotra.R;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.dialog.TKVPNDialog;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.TKUserUtil;

import java.lang.reflect.Method;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkCapabilities;

/** The teacher's settings: video mirror and network status; the VPN warning. */
@RunWith(RobolectricTestRunner.class)
public class SettingPopupWindowTest {
    private static LocalClassroom classroom;

    @BeforeClass
    public static void startServer() throws Exception {
        classroom = new LocalClassroom("{\"rooms\":[{\"room\":{\"serial\":\"10\",\"roomtype\":0}}]}");
    }

    @AfterClass
    public static void stopServer() {
        classroom.server.stop();
    }

    @Test
    public void mirrorNetworkStatusAndVpnWarning() throws Exception {
        ActivityController<OneToOneActivity> controller = classroom.open("10", 0, "Teacher", OneToOneActivity.class);
        OneToOneActivity screen = controller.get();
        until(() -> RoomSession.isInRoom);
        screen.titleBarView.txt_class_begin.performClick();
        until(() -> RoomSession.isClassBegin && screen.teaVideoItem.sf_video.getVisibility() == View.VISIBLE);

        // mirror: the choice is kept, reaches the local picture and shows in the settings
        screen.titleBarView.cb_setting.performClick();
        assertTrue(SettingPopupWindow.getInstance().isShowing());
        View settings = popup();
        settings.findViewById(R.id.tk_video_mirror_ll).performClick();
        RecyclerView modes = popup().findViewById(R.id.recyclerView);
        until(() -> modes.getAdapter() != null);
        layout(modes);
        modes.getChildAt(1).performClick();
        assertEquals("TKVideoMirrorModeEnable", SharePreferenceUtil.getString(screen, "tk_video_mirror", ""));
        assertEquals(-1f, screen.teaVideoItem.sf_video.getScaleX(), 0f);
        VideoMirrorPopupWindow.getInstance().dismissPop();
        screen.titleBarView.cb_setting.setChecked(false);
        screen.titleBarView.cb_setting.performClick();
        settings = popup();
        assertEquals(screen.getString(R.string.tk_on), ((TextView) settings.findViewById(R.id.tk_video_mirror_tv)).getText().toString());

        // network status of the room
        settings.findViewById(R.id.setting_wifi_ll).performClick();
        assertTrue(NetworkStatusPopupWindow.getInstance().isShowing());
        assertEquals(screen.getString(R.string.room_id) + "10", ((TextView) popup().findViewById(R.id.tv_my_network_status_roomid)).getText().toString());
        NetworkStatusPopupWindow.getInstance().dismissPop();

        screen.titleBarView.cb_setting.setChecked(false);

        // the SDK finds a VPN on the network: the warning shows
        ConnectivityManager network = screen.getSystemService(ConnectivityManager.class);
        NetworkCapabilities vpn = ShadowNetworkCapabilities.newInstance();
        shadowOf(vpn).addTransportType(NetworkCapabilities.TRANSPORT_VPN);
        shadowOf(network).setNetworkCapabilities(network.getActiveNetwork(), vpn);
        Method checkProxy = TKRoomManagerImpl.class.getDeclaredMethod("checkProxy");
        checkProxy.setAccessible(true);
        checkProxy.invoke(TKRoomManagerImpl.getInstance());
        until(() -> screen.getSupportFragmentManager().findFragmentByTag(TKVPNDialog.class.getName()) != null);
        ((DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(TKVPNDialog.class.getName())).getView().findViewById(R.id.tvOk).performClick();

        LocalClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
        TKRoomManager.getInstance().setLocalVideoMirrorMode(TKVideoMirrorMode.TKVideoMirrorModeAuto);
    }

    @Test
    public void turningTheMicOffKeepsTheCamera() throws Exception {
        ActivityController<OneToOneActivity> controller = classroom.open("10", 0, "Teacher", OneToOneActivity.class);
        OneToOneActivity screen = controller.get();
        until(() -> RoomSession.isInRoom);
        screen.titleBarView.txt_class_begin.performClick();
        until(() -> RoomSession.isClassBegin && TKUserUtil.mySelf().getPublishState() == 3);
        screen.titleBarView.cb_setting.performClick();
        popup().findViewById(R.id.disable_audio_iv).performClick();
        until(() -> TKUserUtil.mySelf().getPublishState() == 2); // video stays, audio goes
        SettingPopupWindow.getInstance().dissmis();
        LocalClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
    }

    private static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 1000);
    }
}
