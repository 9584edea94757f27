package com.zalnotra.weplayer.util;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;

import com.zalnotra.weplayer.widget.SpriteImageView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

/** Scrubbing shows the preview sheet of the time scrubbed to: one sheet per 1000 ms of 12 ms previews. */
@RunWith(RobolectricTestRunner.class)
public class PreviewSpriteUtilTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    private String sheet(String name, int width) throws Exception {
        File file = dir.newFile(name);
        ImageIO.write(new BufferedImage(width, 204, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }

    private static int sheetWidth(SpriteImageView view) throws InterruptedException {
        for (int i = 0; i < 250 && !(view.getDrawable() instanceof BitmapDrawable); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth();
    }

    @Test
    public void scrubbingIntoTheNextSheetShowsThatSheet() throws Exception {
        PreviewSpriteUtil util = new PreviewSpriteUtil(Arrays.asList(
                sheet("preview_272_204_12_25_0_988.png", 544), sheet("preview_272_204_12_25_1000_1988.png", 816)));
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SpriteImageView view = new SpriteImageView(activity);
        util.showPreViewPic(activity, view, 500, 0);
        assertEquals(544, sheetWidth(view));
        util.showPreViewPic(activity, view, 1500, 0);
        assertEquals(816, sheetWidth(view));
    }
}
