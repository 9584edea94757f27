package uts.sdk.modules.ehailuoDocumentPicker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import io.dcloud.uts.UTSAndroid;
import io.dcloud.uts.UTSJSONObject;
import kotlin.Unit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The host answers the picker's intent through its activity-result callback. */
@RunWith(RobolectricTestRunner.class)
public class PickPdfTest {
    private Activity activity;
    private final List<String> results = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        UTSAndroid.setUniActivity(activity);
    }

    private PickPdfOptions options() {
        return new PickPdfOptions(files -> {
            UTSJSONObject file = files.get(0);
            results.add("success " + file.get("path") + " " + file.get("size") + " " + file.get("ext"));
            return Unit.INSTANCE;
        }, error -> {
            results.add("fail " + error.get("errCode"));
            return Unit.INSTANCE;
        }, () -> {
            results.add("complete");
            return Unit.INSTANCE;
        });
    }

    @Test
    public void copiesThePickedPdfToTheCache() throws Exception {
        File pdf = new File(activity.getFilesDir(), "homework.pdf");
        Files.write(pdf.toPath(), "%PDF-1.4\n%%EOF\n".getBytes());
        IndexKt.pickPdf(options());
        Intent sent = org.robolectric.Shadows.shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, sent.getAction());
        assertEquals("application/pdf", sent.getType());
        UTSAndroid.dispatchActivityResult(7041, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pdf)));
        String[] success = results.get(0).split(" ");
        assertEquals("success", success[0]);
        File copy = new File(success[1]);
        assertEquals(activity.getCacheDir(), copy.getParentFile());
        assertTrue(copy.getName().startsWith("ai-homework-"));
        assertEquals(String.valueOf(pdf.length()), success[2]);
        assertEquals("pdf", success[3]);
        assertEquals("complete", results.get(1));
    }

    @Test
    public void secondPickWhilePendingIsBusyAndCancelEndsTheFirst() {
        IndexKt.pickPdf(options());
        IndexKt.pickPdf(options());
        UTSAndroid.dispatchActivityResult(7041, Activity.RESULT_CANCELED, null);
        assertEquals(List.of("fail PICK_PDF_BUSY", "complete", "fail PICK_PDF_CANCELLED", "complete"), results);
    }
}
