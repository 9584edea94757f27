package com.zalnotra.tools;

import android.content.Context;

import java.io.File;

/**
 * Folders the classroom writes its files to: under the app's external files folder, or its
 * internal one when there is no external storage.
 */
public class FileUtils {

    /** The folder dir (e.g. "/talk/crash/") under the app's files folder, ending with "/". */
    public static String getFilePath(Context context, String dir) {
        File base = context.getExternalFilesDir(null);
        if (base == null) {
            base = context.getFilesDir();
        }
        String path = new File(base, dir).getAbsolutePath() + File.separator;
        new File(path).mkdirs();
        return path;
    }

    /** The folder for screenshots, ending with "/". */
    public static String getScreenShotFilePath(Context context) {
        return getFilePath(context, "/talk/screenshot/");
    }
}
