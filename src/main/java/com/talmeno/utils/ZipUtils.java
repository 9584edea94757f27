/*
 * Extracts a zip archive into a destination folder one entry at a time and reports to an
 * IProgress. It calls onProgress for each entry and onDone at the end, or onError for a missing
 * file, missing headers, an entry that resolves outside the destination, or a zip4j or I/O
 * exception. Entries extracted before a failure stay on disk.
 */
package com.talmeno.utils;

import com.talmeno.http.IProgress;
import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.exception.ZipException;
import net.lingala.zip4j.model.FileHeader;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class ZipUtils {

    public static void UnZipFolder(String source, String destination, IProgress result) {
        File file = new File(source);
        if (!file.exists()) {
            result.onError("Zip不存在");
            return;
        }
        try {
            ZipFile zipFile = new ZipFile(source);
            List<FileHeader> fileHeaders = zipFile.getFileHeaders();
            if (null == fileHeaders) {
                result.onError("Zip错误");
                return;
            }
            for (int i = 0; i < fileHeaders.size(); i++) {
                FileHeader fileHeader = fileHeaders.get(i);
                // Each entry is checked before extraction, and the first one that escapes the
                // destination stops the whole run.
                if (fileHeader.getFileName() != null && !isInsideDestination(destination, fileHeader.getFileName())) {
                    result.onError("Zip错误");
                    return;
                }
                // Progress is reported before the entry is extracted, as an integer percent; four
                // entries give 25, 50, 75 and 100.
                result.onProgress(((i + 1) * 100) / fileHeaders.size());
                zipFile.extractFile(fileHeader, destination);
            }
            result.onDone();
        } catch (ZipException e) {
            result.onError(e.getMessage());
        } catch (IOException e) {
            result.onError(e.getMessage());
        }
    }

    /**
     * Canonical paths resolve ".." and symbolic links before the comparison. Appending the
     * separator stops a sibling such as "/data/out2" from counting as inside "/data/out", and an
     * entry "../x" under "/data/out" resolves to "/data/x" and fails.
     */
    private static boolean isInsideDestination(String destination, String entryName) throws IOException {
        String base = new File(destination).getCanonicalPath();
        String target = new File(destination, entryName).getCanonicalPath();
        return target.equals(base) || target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
    }
}
