package com.quarero.layout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;

/** Where the one-to-many layouts put the video items of a teacher and N students (4:3 videos, 1280x720 screen). */
@RunWith(RobolectricTestRunner.class)
public class VideoLayoutTest {

    private FragmentActivity activity;
    private RelativeLayout area;
    private final ArrayList<VideoItemToMany> items = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        area = new RelativeLayout(activity);
        TKBaseActivity.mScreenValueWidth = 1280;
        TKBaseActivity.mScreenValueHeight = 720;
        TKBaseActivity.toolBarHeight = 40;
        TKBaseActivity.allMargin = 4;
        TKBaseActivity.videoMargin = 2;
        for (int role : new int[]{0, 2, 2, 2}) {
            VideoItemToMany item = new VideoItemToMany(activity);
            item.peerid = "u" + items.size();
            item.role = role;
            area.addView(item.parent, new RelativeLayout.LayoutParams(0, 0));
            items.add(item);
        }
    }

    private static String at(VideoItemToMany item) {
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) item.parent.getLayoutParams();
        return p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height;
    }

    @Test
    public void videosRightTeacherOnTopStudentsInColumnsBelow() {
        TkVideoLeftAndRightLayout.getInstance().onChangeVideoRight(items);
        // teacher a quarter of the width at the right edge; students two per row in the teacher's width below
        assertEquals("952,0 320x240", at(items.get(0)));
        assertEquals("952,244 158x118", at(items.get(1)));
        assertEquals("1114,244 158x118", at(items.get(2)));
        assertEquals("952,366 158x118", at(items.get(3)));
    }

    @Test
    public void speakerLayoutTeacherBigOnTheLeftStudentsBeside() {
        TkSpeakerVideoLayout.getInstance().onChangeSpeakerVideo(items, false);
        // speaker two thirds of the width at most, the others two per row to its right, centred in height
        assertEquals("8,24 842x631", at(items.get(0)));
        assertEquals("854,183 207x155", at(items.get(1)));
        assertEquals("1065,183 207x155", at(items.get(2)));
        assertEquals("854,342 207x155", at(items.get(3)));
    }

    @Test
    public void aMovedVideoKeepsItsPlaceAndLeavesAPlaceholderInTheLayout() {
        VideoItemToMany moved = items.get(2);
        moved.videoState = VideoState.Move;
        moved.parent.setLayoutParams(new RelativeLayout.LayoutParams(100, 75));
        TkVideoLeftAndRightLayout.getInstance().onChangeVideoLeft(items);
        assertEquals("0,0 100x75", at(moved));
        TextView placeholder = (TextView) area.findViewWithTag("u2");
        RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) placeholder.getLayoutParams();
        assertEquals("170,244 158x118", p.leftMargin + "," + p.topMargin + " " + p.width + "x" + p.height);
        // back in the layout: the placeholder goes
        moved.videoState = VideoState.defult;
        TkVideoLeftAndRightLayout.getInstance().onChangeVideoLeft(items);
        assertTrue(area.findViewWithTag("u2") == null);
        assertEquals("170,244 158x118", at(moved));
    }
}
