package com.zalnotra.utils;

import static com.zalnotra.room.SharedClassroom.await;
import static org.junit.Assert.assertEquals;

import androidx.fragment.app.FragmentActivity;

import com.zalnotra.room.SharedClassroom;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** Oral evaluation: the student's recording is scored by the server and the score reaches the teacher. */
@RunWith(RobolectricTestRunner.class)
public class OralUtilTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"roomlayout\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @Test
    public void scoredRecordingReachesTheTeacher() throws Exception {
        BlockingQueue<String> events = new LinkedBlockingQueue<>();
        Socket teacher = SharedClassroom.peer("teacher", 0, "Teacher", events, "pubMsg");
        FragmentActivity activity = SharedClassroom.join(2, "Student");
        OralUtil oral = OralUtil.getInstance();
        oral.setContext(activity);
        oral.setRootView(activity.findViewById(android.R.id.content));
        oral.fraction.addAll(Arrays.asList(20, 40, 60, 80));
        File voice = File.createTempFile("voice", ".mp3");
        Files.write(voice.toPath(), new byte[]{1, 2, 3});
        oral.onLocalRecord(0.8, 0, voice.getPath(), "good morning", 0);
        String result = await(events, "pubMsg", "SpeechAssessmentResult");
        assertEquals(72.5, new JSONObject(new JSONObject(result.substring(7)).getString("data")).getDouble("result"), 0);
        oral.reset();
        teacher.disconnect();
        SharedClassroom.leave();
    }

    @Test
    public void aRecordingThatWasNotWrittenFailsTheEvaluationWithoutACrash() throws Exception {
        FragmentActivity activity = SharedClassroom.join(2, "Student");
        OralUtil oral = OralUtil.getInstance();
        oral.setContext(activity);
        oral.setRootView(activity.findViewById(android.R.id.content));
        oral.fraction.addAll(Arrays.asList(20, 40, 60, 80));
        oral.onLocalRecord(0.8, 0, new File(activity.getCacheDir(), "none.mp3").getPath(), "good morning", 0);
        SharedClassroom.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()); // "submit again"
        oral.reset();
        SharedClassroom.leave();
    }
}
