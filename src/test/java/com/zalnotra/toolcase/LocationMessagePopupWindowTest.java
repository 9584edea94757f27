package com.zalnotra.toolcase;

import static org.robolectric.Shadows.shadowOf;
import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.utils.SharePreferenceUtil;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The server areas come from the server; the chosen one is kept for the next time. */
@RunWith(RobolectricTestRunner.class)
public class LocationMessagePopupWindowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void areasComeFromTheServerAndTheChoiceIsKept() {
        FragmentActivity activity = shown();
        LocationMessagePopupWindow.getInstance().setViewAndActivity(activity.findViewById(android.R.id.content), activity);
        LocationMessagePopupWindow.getInstance().showPopupWindow();
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.location_message_rv);
        until(() -> list.getAdapter() != null);
        layout(list);
        assertEquals("This machine", ((TextView) list.getChildAt(0).findViewById(R.id.translation_language_item_tv)).getText().toString());
        list.getChildAt(0).performClick();
        assertEquals("local", SharePreferenceUtil.getString(activity, "locationMsg", ""));
        LocationMessagePopupWindow.getInstance().dismissPop();
    }

    private static FragmentActivity shown() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        activity.setContentView(new FrameLayout(activity));
        layout(activity.findViewById(android.R.id.content));
        return activity;
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 700, 1000);
    }
}
