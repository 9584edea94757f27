package com.zalnotra.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.talmeno.Config;
import com.zalnotra.room.LocalClassroom;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.utils.SharePreferenceUtil;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** A crash is written to a file; the next start (the host's onCreakTalk) uploads it to the crash URL setting. */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {

    @Test
    public void crashFileIsUploadedOnTheNextStart() throws Exception {
        LocalClassroom classroom = new LocalClassroom("{\"rooms\":[]}");
        try {
            Config.CRASH_URL = "https://" + classroom.webServer + "/crash/";
            FunctionSetManage.getInstance().setCarshEnterprise("uniapp");
            ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            Thread.setDefaultUncaughtExceptionHandler(null);
            new CrashHandler(activity).uncaughtException(Thread.currentThread(), new IllegalStateException("boom"));
            String path = SharePreferenceUtil.getString(activity, "carsh-file-name", "");
            assertTrue(path, new File(path).isFile());

            new CrashHandler(activity);
            SharedClassroom.until(() -> SharePreferenceUtil.getString(activity, "carsh-file-name", "").isEmpty());
            assertFalse(new File(path).exists());
            String name = path.substring(path.lastIndexOf('/') + 1);
            try (InputStream in = new URL(Config.CRASH_URL + "uniapp/" + name).openStream()) {
                String log = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertTrue(log, log.contains("CrashLog:java.lang.IllegalStateException: boom"));
            }
            assertEquals(CrashHandler.class, Thread.getDefaultUncaughtExceptionHandler().getClass());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(null);
            classroom.server.stop();
        }
    }
}
