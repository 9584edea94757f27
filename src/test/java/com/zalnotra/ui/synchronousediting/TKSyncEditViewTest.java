package com.zalnotra.ui.synchronousediting;

import static com.zalnotra.room.SharedClassroom.until;

import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talmeno.common.JSWhitePadInterface;
import com.zalnotra.R;
import com.zalnotra.room.SharedClassroom;

import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Co-editing: the teacher's editor messages open the editor, set its language and close it. */
@RunWith(RobolectricTestRunner.class)
public class TKSyncEditViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    private static void send(Socket teacher, String event, String id, JSONObject data) throws Exception {
        teacher.emit(event, new JSONObject().put("name", id).put("id", id).put("toID", "__all").put("data", data.toString()).put("save", true));
    }

    @Test
    public void teachersMessagesDriveTheEditor() throws Exception {
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", new LinkedBlockingQueue<>());
        FragmentActivity activity = SharedClassroom.join(2, "Student");
        JSWhitePadInterface.getInstance().isPageFinished = true; // the whiteboard page has loaded
        RelativeLayout layer = new RelativeLayout(activity);
        activity.setContentView(layer);
        TKSyncEditView editor = new TKSyncEditView(activity);
        editor.setRootView(layer, layer);
        send(teacher, "pubMsg", "CoopEditor", new JSONObject());
        until(() -> layer.getChildCount() == 1);
        send(teacher, "pubMsg", "CoopEditor_changeLang", new JSONObject().put("lang", "Markdown"));
        until(() -> "Markdown".contentEquals(((TextView) layer.findViewById(R.id.tv_language_select)).getText()));
        send(teacher, "delMsg", "CoopEditor", new JSONObject());
        until(() -> layer.getChildCount() == 0);
        editor.onDestroy();
        teacher.disconnect();
        SharedClassroom.leave();
    }

    @Test
    public void teacherTapsTheFullScreenEditor() throws Exception {
        LinkedBlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket assistant = SharedClassroom.peer("assistant", 1, "Assistant", events, "pubMsg");
        FragmentActivity activity = SharedClassroom.join(0, "Teacher");
        JSWhitePadInterface.getInstance().isPageFinished = true;
        RelativeLayout layer = new RelativeLayout(activity);
        activity.setContentView(layer);
        TKSyncEditView editor = new TKSyncEditView(activity);
        editor.setRootView(layer, layer);
        send(assistant, "pubMsg", "CoopEditor", new JSONObject());
        send(assistant, "pubMsg", "CoopEditor_fullScreen", new JSONObject());
        // full screen the editor is as high as the board, so it has no room to move up or down
        until(() -> layer.getChildCount() == 1 && layer.getHeight() > 0 && layer.getChildAt(0).getHeight() == layer.getHeight());
        View content = layer.getChildAt(0);
        editor.onTouch(content, MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        SharedClassroom.await(events, "pubMsg", "coopEditorDrag");
        editor.onDestroy();
        assistant.disconnect();
        SharedClassroom.leave();
    }
}
