package com.talmeno.manage;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.os.Looper;

import androidx.fragment.app.FragmentActivity;

import com.talmeno.bean.ShareDoc;
import com.talmeno.common.ToolsPenType;
import com.talmeno.common.ToolsType;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.IWBStateCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Choosing a tool sends the page the tool with its settings over the bridge. */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardToolsTest {

    private String lastCall(WBFragment fragment) {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(fragment.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void penColourAndEraserGoToThePage() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        FragmentActivity activity = controller.get();
        WBFragment fragment = WhiteBoardConfig.getsInstance().createWhiteBoard(new IWBStateCallBack() {
            @Override
            public void onRoomDocChange(boolean isDel, boolean isClassBegin, ShareDoc shareDoc) {
            }

            @Override
            public void onWhiteBoardAction(String json, boolean fromSelf) {
            }
        });
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        WhiteBoardConfig config = WhiteBoardConfig.getsInstance();
        config.setToolsType(ToolsType.pen);
        config.setmToolsPenType(ToolsPenType.nitePen);
        config.setmToolsPenProgress(8);
        config.setmToolsPenColor(Color.RED);
        assertEquals("JsSocket.changeTool({\"toolType\":\"pen\",\"penType\":\"nitePen\",\"color\":\"#FF0000\",\"size\":8})", lastCall(fragment));

        config.setmToolsEraserWidth(30);
        config.setToolsType(ToolsType.eraser);
        assertEquals("JsSocket.changeTool({\"toolType\":\"eraser\",\"size\":30})", lastCall(fragment));
        controller.destroy();
        WBSession.getInstance().onRelease();
    }
}
