package com.zalnotra.ui.view.videoViewPage;

import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import androidx.viewpager.widget.ViewPager;

import com.zalnotra.ui.holder.VideoItemToMany;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The pages of video tiles: a page the pager let go is shown again when paged back to. */
@RunWith(RobolectricTestRunner.class)
public class VideoViewPagerAdapterTest {

    @Test
    public void pageLeftAndComeBackToIsShown() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ViewPager pager = new ViewPager(activity);
        activity.setContentView(pager);
        VideoViewPagerAdapter adapter = new VideoViewPagerAdapter(activity, new ArrayList<VideoItemToMany>(Collections.nCopies(13, null)));
        pager.setAdapter(adapter);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(2, false);
        shadowOf(Looper.getMainLooper()).idle();
        pager.setCurrentItem(0, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertSame(pager, adapter.getVideoRootMap().get("0PAGER_KEY").getParent());
    }
}
