package com.zalnotra.setting;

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

/** The translation languages come from the server; the chosen one is kept for the translations. */
@RunWith(RobolectricTestRunner.class)
public class TranslationLanguagePopupWindowTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void languagesComeFromTheServerAndTheChoiceIsKept() {
        FragmentActivity activity = shown();
        TranslationLanguagePopupWindow.getInstance().setViewAndActivity(activity.findViewById(android.R.id.content), activity);
        TranslationLanguagePopupWindow.getInstance().showPopupWindow();
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.translate_language_rv);
        until(() -> list.getAdapter() != null);
        layout(list);
        assertEquals("English", ((TextView) list.getChildAt(0).findViewById(R.id.translation_language_item_tv)).getText().toString());
        assertEquals(View.VISIBLE, list.getChildAt(0).findViewById(R.id.translation_language_item_iv).getVisibility());

        list.getChildAt(1).performClick();
        assertEquals("fr", SharePreferenceUtil.getString(activity, "languageCode", ""));
        layout(list);
        assertEquals(View.GONE, list.getChildAt(0).findViewById(R.id.translation_language_item_iv).getVisibility());
        TranslationLanguagePopupWindow.getInstance().dismissPop();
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
