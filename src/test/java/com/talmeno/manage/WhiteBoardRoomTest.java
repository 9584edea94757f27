package com.talmeno.manage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.webkit.PermissionRequest;

import androidx.fragment.app.FragmentActivity;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.bean.WBChangeBean;
import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.common.Packager;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.interfaces.ShowPageInterface;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.velmeren.room.TKNotificationCenter;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Room files and ShowPage messages reach the documents, the page bar and the whiteboard page. */
@RunWith(RobolectricTestRunner.class)
public class WhiteBoardRoomTest {

    private final List<ShowPageBean> shown = new ArrayList<>();

    private void message(String name, Object data) {
        TKNotificationCenter.getInstance().postNotificationName(1004, true, name, name, 1L, data, false, "teacher", "", "", 0L);
    }

    @Test
    public void roomFilesAndShowPageDriveTheWhiteboard() throws Exception {
        WBSession.getInstance().onRelease();
        TKNotificationCenter.getInstance().postNotificationName(1026, "docs.classroom.test", "docs-bak.classroom.test");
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
        WhiteBoardConfig.getsInstance().setShowPageInterface(new ShowPageInterface() {
            @Override
            public void setShowPageBean(ShowPageBean showPageBean, boolean isPage) {
            }

            @Override
            public void setShowPageBeanBlackBoard(ShowPageBean showPageBean, boolean isPage) {
            }

            @Override
            public void setShowPage(ShowPageBean showPageBean) {
                shown.add(showPageBean);
            }

            @Override
            public void setViewState() {
            }
        });

        TKNotificationCenter.getInstance().postNotificationName(1003, new JSONArray(
                "[{\"fileid\":\"1\",\"filename\":\"lesson.pdf\",\"filetype\":\"pdf\",\"pagenum\":3,\"swfpath\":\"/files/lesson.jpg\"},"
                        + "{\"fileid\":\"2\",\"filename\":\"deck.pptx\",\"filetype\":\"pptx\",\"pagenum\":9,\"fileprop\":2,\"swfpath\":\"/files/deck\"},"
                        + "{\"fileid\":\"3\",\"filename\":\"song.mp3\",\"filetype\":\"mp3\",\"swfpath\":\"/files/song.mp3\"}]"));
        List<ShareDoc> docs = WhiteBoardManager.getInstance().getDocList();
        assertEquals(3, docs.size());
        assertTrue(docs.get(0).isGeneralFile() && docs.get(1).isDynamicPPT() && docs.get(2).isMedia());

        // The board's background, behind the page.
        message("ChangeWbBg", "{\"page\":[{\"currpage\":1,\"type\":\"black\"}]}");
        assertEquals(Color.BLACK, ((ColorDrawable) fragment.getView().getBackground()).getColor());

        // A page of a static file: the page bar shows it, the document follows.
        ShareDoc lesson = docs.get(0);
        lesson.setCurrentPage(2);
        message("ShowPage", Packager.pageSendData(lesson).toString());
        assertEquals(2, shown.get(0).getFileData().getCurrpage());
        assertEquals("1", WhiteBoardManager.getInstance().getCurrentFileDoc().getFileid());

        // The dynamic PPT waits for the page; once the page has loaded it is loaded into it.
        ShareDoc deck = Packager.pageDoc(Packager.pageSendData(docs.get(1)));
        deck.setCurrentPage(4);
        message("ShowPage", Packager.pageSendData(deck).toString());
        assertEquals(4, WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage());
        JSWhitePadInterface.getInstance().onPageFinished();
        shadowOf(Looper.getMainLooper()).idle();
        String js = shadowOf(fragment.getWebView()).getLastEvaluatedJavascript();
        assertTrue(js, js.startsWith("JsSocket.loadCourseware({") && js.contains("https:\\/\\/docs.classroom.test\\/files\\/deck\\/newppt.html") && js.contains("\"fileId\":\"2\""));
        controller.destroy();
        WBSession.getInstance().onRelease();
    }

    @Test
    public void onlyTheRoomsOwnPagesGetTheCameraAndMicrophone() {
        WBSession.getInstance().onRelease();
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class).setup();
        WBFragment fragment = new WBFragment();
        controller.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        TKNotificationCenter.getInstance().postNotificationName(1017, new ArrayList<String>(), "docs.classroom.test", "docs-bak.classroom.test", "global.classroom.test", 8443);
        List<String> answers = new ArrayList<>();
        for (String origin : new String[]{"https://global.classroom.test:8443/", "https://docs.classroom.test/", "https://elsewhere.test/"}) {
            shadowOf(fragment.getWebView()).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
                public Uri getOrigin() { return Uri.parse(origin); }
                public String[] getResources() { return new String[]{RESOURCE_AUDIO_CAPTURE}; }
                public void grant(String[] resources) { answers.add("grant " + origin); }
                public void deny() { answers.add("deny " + origin); }
            });
        }
        assertEquals(Arrays.asList("grant https://global.classroom.test:8443/", "grant https://docs.classroom.test/", "deny https://elsewhere.test/"), answers);
        controller.destroy();
        WBSession.getInstance().onRelease();
    }

    @Test
    public void aBackgroundChosenOnANewPageIsKeptForThatPage() {
        WhiteBoardChangeBgUtil.changeData("{\"page\":[{\"currpage\":1,\"type\":\"black\"}]}");
        WhiteBoardChangeBgUtil.showPageNum(2);
        WhiteBoardChangeBgUtil.pubMsgChangeBg(2);
        List<WBChangeBean.PageBean> pages = WhiteBoardChangeBgUtil.wbChangeBean.getPage();
        assertEquals(2, pages.size());
        assertEquals("black", pages.get(0).getType());
        assertEquals("green", pages.get(1).getType());
        WhiteBoardChangeBgUtil.showPageNum(-1);
        WhiteBoardChangeBgUtil.clearData();
    }

    @Test
    public void aPageActionWithItsDataAsJsonTextIsTaken() {
        new WBFragment().pubMsg("{\"name\":\"SharpsChange\",\"id\":\"line_1\",\"data\":\"{\\\"points\\\":[1,2]}\"}");
    }
}
