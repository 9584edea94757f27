package com.zalnotra.ui.live;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.tools.forms.FormDataUtil;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.live.helper.TKLiveApi;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;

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

/** A student in class: the teacher publishes a questionnaire, the student fills it in, the teacher's end hands the answers in, the results open read-only. */
@RunWith(RobolectricTestRunner.class)
public class TKLiveWjDialogTest {
    private ActivityController<OneToOneActivity> screen;

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomtype\":0,\"forms\":[{\"formid\":\"form-1\",\"title\":\"Feedback\",\"status\":\"1\",\"form_number\":\"1\"}]");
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

        teacher.emit("pubMsg", questionnaire("pub"));
        SharedClassroom.until(() -> FormDataUtil.tkLiveWjDialog != null && FormDataUtil.tkLiveWjDialog.isShowing());
        TKLiveWebView form = FormDataUtil.tkLiveWjDialog.findViewById(R.id.wv_live_wj);
        SharedClassroom.until(() -> String.valueOf(shadowOf(form.getWebView()).getLastLoadedUrl()).contains("mode=write"));
        assertTrue(shadowOf(form.getWebView()).getLastLoadedUrl().contains("&form_id=form-1&"));
        // the form page (Robolectric runs no web page) keeps what is filled in through its bridge
        form.webFormAction("{\"type\":\"webFormAction_save\",\"data\":{\"answer\":[\"B\",[\"1\",\"3\"]]}}");

        teacher.emit("pubMsg", questionnaire("end"));
        SharedClassroom.until(() -> !FormDataUtil.tkLiveWjDialog.isShowing());
        JSONObject[] count = new JSONObject[1];
        SharedClassroom.until(() -> {
            TKLiveApi.getInstance().getFormNumber((code, response) -> count[0] = response, "form-1");
            return count[0] != null && "1".equals(count[0].optJSONObject("data").optString("answer_num"));
        });
        // the results are shown to a student who has handed in read-only
        teacher.emit("pubMsg", questionnaire("result"));
        SharedClassroom.until(() -> FormDataUtil.tkLiveWjDialog.isShowing()
                && String.valueOf(shadowOf(form.getWebView()).getLastLoadedUrl()).contains("mode=preview"));
        teacher.close();
        SharedClassroom.leave();
    }

    private static JSONObject questionnaire(String action) throws Exception {
        return new JSONObject().put("name", "QuestionnaireIn").put("id", "QuestionnaireIn_" + action).put("toID", "__allExceptSender")
                .put("data", new JSONObject().put("id", "form-1").put("action", action).put("form_number", 1).put("isFromPpt", false).toString());
    }
}
