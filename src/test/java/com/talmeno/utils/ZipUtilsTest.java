package com.talmeno.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.talmeno.http.IProgress;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A downloaded courseware zip is unpacked; entries that point outside the target are refused. */
public class ZipUtilsTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private String zip(String... names) throws Exception {
        File zip = tmp.newFile();
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : names) {
                out.putNextEntry(new ZipEntry(name));
                out.write(name.getBytes(StandardCharsets.UTF_8));
                out.closeEntry();
            }
        }
        return zip.getPath();
    }

    private String unzip(String zip, File dest) {
        StringBuilder result = new StringBuilder();
        ZipUtils.UnZipFolder(zip, dest.getPath(), new IProgress() {
            @Override
            public void onProgress(int percent) {
                result.append(percent).append(' ');
            }

            @Override
            public void onDone() {
                result.append("done");
            }

            @Override
            public void onError(String msg) {
                result.append("error");
            }
        });
        return result.toString();
    }

    @Test
    public void unpacksEveryEntryWithProgress() throws Exception {
        File dest = tmp.newFolder();
        assertEquals("50 100 done", unzip(zip("index.html", "res/page-1.jpg"), dest));
        assertEquals("res/page-1.jpg", new String(Files.readAllBytes(new File(dest, "res/page-1.jpg").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void refusesMissingZipAndEntriesOutsideTarget() throws Exception {
        File dest = tmp.newFolder();
        assertEquals("error", unzip(new File(dest, "none.zip").getPath(), dest));
        assertEquals("error", unzip(zip("../evil.txt"), dest));
        assertFalse(new File(dest.getParentFile(), "evil.txt").exists());
    }
}
