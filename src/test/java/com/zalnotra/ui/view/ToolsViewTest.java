package com.zalnotra.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.velmeren.room.TKRoomManager;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import io.socket.client.Socket;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Tapping the pen, a colour and the eraser in the tools bar sends each choice to the whiteboard page; the board's background tool. */
@RunWith(RobolectricTestRunner.class)
public class ToolsViewTest {

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    private WBFragment fragment;

    private String tap(ToolsView tools, View view) {
        int[] at = new int[2];
        view.getLocationOnScreen(at);
        long now = SystemClock.uptimeMillis();
        tools.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, at[0] + 2, at[1] + 2, 0));
        tools.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, at[0] + 2, at[1] + 2, 0));
        return lastCall();
    }

    private String lastCall() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(fragment.getWebView()).getLastEvaluatedJavascript();
    }

    /** The tool, pen type and colour of a JsSocket.changeTool call. */
    private static String tool(String js) throws Exception {
        JSONObject tool = new JSONObject(js.substring("JsSocket.changeTool(".length(), js.length() - 1));
        return tool.getString("toolType") + " " + tool.optString("penType") + " " + tool.optString("color");
    }

    /** The whiteboard page and the tools bar over it, in the activity. */
    private ToolsView board(FragmentActivity activity) {
        RelativeLayout root = new RelativeLayout(activity);
        root.setId(View.generateViewId());
        activity.setContentView(root);
        fragment = WhiteBoardConfig.getsInstance().createWhiteBoard(new IWBStateCallBack() {
            @Override
            public void onRoomDocChange(boolean isDel, boolean isClassBegin, ShareDoc shareDoc) {
            }

            @Override
            public void onWhiteBoardAction(String json, boolean fromSelf) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(root.getId(), fragment).commitNow();
        ToolsView tools = new ToolsView(activity);
        tools.onFinishInflate();
        root.addView(tools, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT));
        shadowOf(Looper.getMainLooper()).idle();
        return tools;
    }

    @Test
    public void penColourAndEraserGoToThePage() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        ToolsView tools = board(controller.get());

        tap(tools, tools.iv_pen); // opens the bar
        assertTrue(tool(tap(tools, tools.iv_pen)).startsWith("pen fountainPen #"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_red).performClick();
        assertEquals("pen fountainPen #FF0000", tool(lastCall()));
        assertEquals("eraser  ", tool(tap(tools, tools.iv_eraser)));

        controller.destroy();
        WBSession.getInstance().onRelease();
    }

    /** Before class the chosen background is only this board's; in class it goes to the room and comes back. */
    @Test
    public void boardBackgroundIsChosenInTheToolsBar() throws Exception {
        FragmentActivity activity = SharedClassroom.join(0, "Teacher");
        BlockingQueue<String> room = new LinkedBlockingQueue<>();
        Socket student = SharedClassroom.peer("student-1", 2, "Student", room, "pubMsg");
        ToolsView tools = board(activity);
        JSWhitePadInterface.getInstance().onPageFinished();

        choose(tools, 2);
        SharedClassroom.until(() -> colour() == Color.parseColor("#185443"));
        TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{}", true, null, null);
        SharedClassroom.until(() -> RoomSession.isClassBegin);
        choose(tools, 1);
        assertTrue(SharedClassroom.await(room, "pubMsg", "ChangeWbBg").contains("black"));
        SharedClassroom.until(() -> colour() == Color.BLACK);

        TKRoomManager.getInstance().delMsg("ClassBegin", "ClassBegin", "__all", "{}");
        SharedClassroom.until(() -> !RoomSession.isClassBegin);
        student.close();
        SharedClassroom.leave();
        activity.finish();
        WBSession.getInstance().onRelease();
        WhiteBoardConfig.getsInstance().setWhiteBoardPosition(0);
    }

    /** Taps the background tool and picks the item in its list. */
    private void choose(ToolsView tools, int item) {
        tap(tools, tools.tools_whiteboard_bg);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        RecyclerView list = popup.getContentView().findViewById(R.id.rv_white_board);
        list.measure(View.MeasureSpec.makeMeasureSpec(700, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 700, 1000);
        list.getChildAt(item).findViewById(R.id.iv_white_board_bg).performClick();
        popup.dismiss();
    }

    private int colour() {
        Drawable background = fragment.getView().getBackground();
        return background instanceof ColorDrawable ? ((ColorDrawable) background).getColor() : 0;
    }
}
