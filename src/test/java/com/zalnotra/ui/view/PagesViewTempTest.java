package com.zalnotra.ui.view;

import static com.zalnotra.room.SharedClassroom.until;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.manage.WBSession;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.dialog.CourseDialog;
import com.zalnotra.utils.TKUserUtil;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;

/** The teacher's page bar in a one-to-many room: full screen and back, and the remark of the page shown. */
@RunWith(RobolectricTestRunner.class)
public class PagesViewTempTest {
    private ActivityController<OneToManyActivity> controller;

    @BeforeClass
    public static void startServer() throws Exception {
        // the room shows the teacher's video in full screen (14) and has courseware remarks (61)
        StringBuilder control = new StringBuilder("0".repeat(62));
        control.setCharAt(14, '1');
        control.setCharAt(61, '1');
        SharedClassroom.start("\"roomlayout\":\"0\",\"chairmancontrol\":\"" + control + "\"",
                ",\"files\":[{\"fileid\":\"1\",\"filename\":\"lesson.pdf\",\"filetype\":\"pdf\",\"pagenum\":4,"
                        + "\"swfpath\":\"/files/lesson\",\"companyid\":\"10001\",\"remarks\":{\"1\":\"Ask about the map\"}}]");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @After
    public void leave() {
        SharedClassroom.leave();
        controller.destroy();
        DeviceProblemPopupwindow.getInstance().resetInstance();
        WBSession.getInstance().onRelease();
    }

    @Test
    public void fullScreenTakesTheVideosPlaceWithTheTeachersVideoAndComesBack() {
        // the teacher's device has a camera
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        OneToManyActivity screen = open(0, "Teacher");
        screen.titleBarView.txt_class_begin.performClick();
        until(() -> screen.videoItems.size() == 1 && TKUserUtil.mySelf().getPublishState() == 3 && TKUserUtil.mySelf().isHasVideo());
        int width = screen.mRootHolder.rel_wb_container.getLayoutParams().width;
        View teacherVideo = screen.findViewById(R.id.rel_fullscreen_video);

        tap(screen.pagesViewTemp, screen.pagesViewTemp.iv_full);
        assertEquals(TKBaseActivity.mScreenValueWidth - TKBaseActivity.allMargin * 4, screen.mRootHolder.rel_wb_container.getLayoutParams().width);
        assertEquals(View.GONE, screen.videoItems.get(0).parent.getVisibility());
        assertEquals(View.GONE, screen.mRootHolder.rel_control_layout.getVisibility());
        assertEquals(View.VISIBLE, teacherVideo.getVisibility());

        tap(screen.pagesViewTemp, screen.pagesViewTemp.iv_full);
        assertEquals(width, screen.mRootHolder.rel_wb_container.getLayoutParams().width);
        assertEquals(View.VISIBLE, screen.videoItems.get(0).parent.getVisibility());
        assertEquals(View.GONE, teacherVideo.getVisibility());
    }

    @Test
    public void remarkOfThePageShownShowsInTheRemarkView() {
        OneToManyActivity screen = open(0, "Teacher");
        // the teacher opens lesson.pdf from the course list: its first page goes to the room and is shown
        screen.titleBarView.cb_file_person_media_list.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = CourseDialog.getInstance().getView().findViewById(R.id.tk_rv_course_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 800);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tk_tv_course_name);
            if ("lesson.pdf".equals(name.getText().toString())) list.getChildAt(i).performClick();
        }
        CourseDialog.getInstance().dismiss();
        RemarkView remark = screen.findViewById(R.id.tk_remark);
        until(() -> "Ask about the map".equals(remark.tv_remark.getText().toString()));
        tap(screen.pagesViewTemp, screen.findViewById(R.id.page_iv_remark));
        assertEquals(View.VISIBLE, remark.getVisibility());
    }

    private OneToManyActivity open(int role, String nickname) {
        WBSession.getInstance().onRelease();
        controller = SharedClassroom.open(role, nickname, OneToManyActivity.class);
        until(() -> RoomSession.isInRoom);
        return controller.get();
    }

    /** A tap on the page bar over the button (the bar takes every touch and hands taps to the button under them). */
    private static void tap(PagesViewTemp bar, View button) {
        int[] at = new int[2];
        button.getLocationOnScreen(at);
        float x = at[0] + button.getWidth() / 2f, y = at[1] + button.getHeight() / 2f;
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        bar.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
    }
}
