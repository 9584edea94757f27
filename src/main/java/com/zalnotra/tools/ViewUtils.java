package com.zalnotra.tools;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;
import android.view.View;

import com.zalnotra.utils.DataUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Pictures of the classroom: a view as a bitmap, a screenshot saved as PNG, the whiteboard's
 * pages saved as one PDF.
 */
public class ViewUtils {

    /** Gets the saved screenshot file. */
    public interface OnLoadListener {
        void onLoad(File file);
    }

    private static OnLoadListener loadListener;
    private static boolean isFromReport;

    public static void setLoadLister(OnLoadListener listener) {
        loadListener = listener;
    }

    /** True while the problem report takes the screenshot: then the saved file goes to the load listener. */
    public static void setIsFromReport(boolean fromReport) {
        isFromReport = fromReport;
    }

    /** The view as it is drawn now. */
    public static Bitmap viewConversionBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    /**
     * Saves the classroom view as a PNG at path. The video items and the view holder are the
     * screen's; the capture of view already shows the video areas where they are laid out.
     */
    public static void saveScreenShotView(Activity activity, View view, String path, List<?> videoItems, Object rootHolder) {
        saveScreenShot(view, path);
    }

    public static void saveScreenShotViewOneToOne(Activity activity, View view, String path, Object teacherItem, Object studentItem, Object rootHolder) {
        saveScreenShot(view, path);
    }

    /** Saves the whiteboard pages, each width x height, as one PDF in the app's whiteboard folder. */
    public static void saveWhiteBordFile(Activity activity, ArrayList<Bitmap> pages, int width, int height) {
        PdfDocument document = new PdfDocument();
        for (int i = 0; i < pages.size(); i++) {
            PdfDocument.Page page = document.startPage(new PdfDocument.PageInfo.Builder(width, height, i + 1).create());
            page.getCanvas().drawBitmap(pages.get(i), 0, 0, null);
            document.finishPage(page);
        }
        File file = new File(FileUtils.getFilePath(activity, "/talk/whiteboard/"), "whiteboard-" + DataUtil.getSimpleDate() + ".pdf");
        try (FileOutputStream out = new FileOutputStream(file)) {
            document.writeTo(out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            document.close();
        }
    }

    private static void saveScreenShot(View view, String path) {
        File file = new File(path);
        try (FileOutputStream out = new FileOutputStream(file)) {
            viewConversionBitmap(view).compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        if (isFromReport && loadListener != null) {
            loadListener.onLoad(file);
        }
    }
}
