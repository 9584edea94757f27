package com.zalnotra.toolcase;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The reminder of a new chat message that a student sees while the chat panel is closed. */
@RunWith(RobolectricTestRunner.class)
public class NewMessageReminderPopWindowTest {

    @Test
    public void aBlockedMessageShowsTheNoticeInsteadOfItsText() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RoomUser user = new RoomUser();
        user.setRole(2);
        user.setNickName("B");
        NewMessageReminderPopWindow.getInstance().showPopupWindow(activity, activity.findViewById(android.R.id.content), user,
                new JSONObject().put("msg", "some blocked words").put("suggestion", "block"));
        shadowOf(Looper.getMainLooper()).idle();
        TextView text = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.txt_ch_msg);
        assertEquals(activity.getString(R.string.tk_block_sensitive_words), text.getText().toString());
    }
}
