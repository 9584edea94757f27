package com.zalnotra.ui.live;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.tools.forms.FormDataUtil;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * A student in class: the teacher publishes a questionnaire and the server's form page opens; the student answers on
 * the page and submits, or the teacher's end hands in what the page has saved; the results open read-only.
 */
@RunWith(RobolectricTestRunner.class)
public class TKLiveWjDialogTest {
    private ActivityController<OneToOneActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        String questions = "\"question\":[{\"name\":\"Pace\",\"item_type\":\"radio\",\"extra\":\"Slow|Good|Fast\"},"
                + "{\"name\":\"Liked\",\"item_type\":\"checkbox\",\"extra\":\"Slides|Quiz\"}]";
        SharedClassroom.start("\"roomtype\":0,\"forms\":[{\"formid\":\"form-1\",\"title\":\"Feedback\",\"status\":\"1\",\"form_number\":\"1\","
                + questions + "},{\"formid\":\"form-3\",\"title\":\"Check\",\"status\":\"1\",\"form_number\":\"1\"," + questions + "}]");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @After
    public void closeScreen() {
        if (FormDataUtil.tkLiveWjDialog != null) FormDataUtil.tkLiveWjDialog.dismiss();
        FormDataUtil.tkLiveWjDialog = null;
        screen.destroy();
        // the screen's "no camera" prompt (Robolectric has none) stays on its singleton
        DeviceProblemPopupwindow.getInstance().resetInstance();
    }

    @Test
    public void publishedQuestionnaireIsFilledInAndHandedInWhenTheTeacherEndsIt() throws Exception {
        screen = SharedClassroom.open(2, "Student", OneToOneActivity.class);
        SharedClassroom.until(() -> RoomSession.isInRoom);
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", new LinkedBlockingQueue<>());

        TKLiveWebView form = openForm(teacher, "form-1");
        // the page keeps the app's copy of the answer
        form.getWebView().evaluateJavascript("choose(0, '1'); choose(1, '0', true)", null);
        SharedClassroom.until(() -> form.getAnswerData() != null && form.getAnswerData().toString().contains("[\"0\"]"));

        teacher.emit("pubMsg", questionnaire("end", "form-1"));
        SharedClassroom.until(() -> !FormDataUtil.tkLiveWjDialog.isShowing());
        JSONObject[] count = new JSONObject[1];
        SharedClassroom.until(() -> {
            TKLiveApi.getInstance().getFormNumber((code, response) -> count[0] = response, "form-1");
            return count[0] != null && "1".equals(count[0].optJSONObject("data").optString("answer_num"));
        });
        // the results are shown to a student who has handed in read-only
        teacher.emit("pubMsg", questionnaire("result", "form-1"));
        SharedClassroom.until(() -> FormDataUtil.tkLiveWjDialog.isShowing()
                && String.valueOf(shadowOf(form.getWebView()).getLastLoadedUrl()).contains("mode=preview"));
        teacher.close();
        SharedClassroom.leave();
    }

    @Test
    public void theFormPageOpensAndItsSubmittedAnswerReachesTheServer() throws Exception {
        screen = SharedClassroom.open(2, "Student", OneToOneActivity.class);
        SharedClassroom.until(() -> RoomSession.isInRoom);
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", new LinkedBlockingQueue<>());
        TKLiveWebView form = openForm(teacher, "form-3");
        String page = shadowOf(form.getWebView()).getLastLoadedUrl();
        assertEquals(200, ((HttpURLConnection) new URL(page).openConnection()).getResponseCode());

        form.getWebView().evaluateJavascript("choose(0, '2'); choose(1, '1', true); submit()", null);
        SharedClassroom.until(() -> !FormDataUtil.tkLiveWjDialog.isShowing());
        JSONObject[] count = new JSONObject[1];
        TKLiveApi.getInstance().getFormNumber((code, response) -> count[0] = response, "form-3");
        SharedClassroom.until(() -> count[0] != null);
        assertEquals("1", count[0].optJSONObject("data").optString("answer_num"));
        teacher.close();
        SharedClassroom.leave();
    }

    /** The teacher publishes the questionnaire; the student's dialog opens its page to fill in. */
    private TKLiveWebView openForm(Socket teacher, String formId) throws Exception {
        // a fresh dialog has the version from the room check, before any answer of the server comes in
        FormDataUtil.getInstance(screen.get());
        assertEquals("form_1", TKLiveWjDialog.webFormVersion);
        teacher.emit("pubMsg", questionnaire("pub", formId));
        SharedClassroom.until(() -> FormDataUtil.tkLiveWjDialog != null && FormDataUtil.tkLiveWjDialog.isShowing());
        TKLiveWebView form = FormDataUtil.tkLiveWjDialog.findViewById(R.id.wv_live_wj);
        SharedClassroom.until(() -> String.valueOf(shadowOf(form.getWebView()).getLastLoadedUrl()).contains("mode=write"));
        assertTrue(shadowOf(form.getWebView()).getLastLoadedUrl().contains("&form_id=" + formId + "&"));
        return form;
    }

    private static JSONObject questionnaire(String action, String formId) throws Exception {
        return new JSONObject().put("name", "QuestionnaireIn").put("id", "QuestionnaireIn_" + action).put("toID", "__allExceptSender")
                .put("data", new JSONObject().put("id", formId).put("action", action).put("form_number", 1).put("isFromPpt", false).toString());
    }
}
