package com.zalnotra.ui.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.fragment.app.FragmentActivity;

import com.talmeno.bean.ShareDoc;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.zalnotra.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

/** Tapping the pen, a colour and the eraser in the tools bar sends each choice to the whiteboard page. */
@RunWith(RobolectricTestRunner.class)
public class ToolsViewTest {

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

    @Test
    public void penColourAndEraserGoToThePage() throws Exception {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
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

        tap(tools, tools.iv_pen); // opens the bar
        assertTrue(tool(tap(tools, tools.iv_pen)).startsWith("pen fountainPen #"));
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.rb_red).performClick();
        assertEquals("pen fountainPen #FF0000", tool(lastCall()));
        assertEquals("eraser  ", tool(tap(tools, tools.iv_eraser)));

        controller.destroy();
        WBSession.getInstance().onRelease();
    }
}
