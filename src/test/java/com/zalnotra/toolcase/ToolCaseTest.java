package com.zalnotra.toolcase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.bean.AnswerDetailsBean;
import com.zalnotra.R;
import com.zalnotra.entity.VoiceLangEnum;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SharedClassroom;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.answer.AnswerStatisticsView;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.tools.forms.FormDataUtil;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.dialog.ResponderFeedbackDialog;
import com.zalnotra.ui.live.TKLiveWjDialog;
import com.zalnotra.ui.view.DeviceProblemPopupwindow;
import com.zalnotra.utils.TKVoiceTestUtil;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.vlive.anwser.TKAnswerDialog;
import com.zalnotra.ui.view.LotteryVideoView;
import com.zalnotra.viewutils.WeiQiWebViewUtil;
import com.velmeren.room.TKRoomManager;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import io.socket.client.Socket;

/**
 * The tools in a room of the local classroom server (room 100200300): the app joins through the SDK with a
 * classroom page handed to the tool case; the other user is a plain socket.io client that publishes or answers.
 */
@RunWith(RobolectricTestRunner.class)
public class ToolCaseTest {
    private static final String ROOM = SharedClassroom.ROOM;
    private final BlockingQueue<String> peerEvents = new LinkedBlockingQueue<>();
    private FragmentActivity activity;
    private Socket peer;

    @BeforeClass
    public static void startServer() throws Exception {
        SharedClassroom.start("\"chairmancontrol\":\"0\"");
    }

    @AfterClass
    public static void stopServer() {
        SharedClassroom.stop();
    }

    @After
    public void leave() {
        // a voice answer stays in the room and in its util (with this screen) until it is closed
        TKRoomManager.getInstance().delMsg("VoiceAnswering", "VoiceAnswering", "__allExceptAuditor", "");
        TKVoiceTestUtil.getInstance().reset();
        ToolCaseMgr.getInstance().cleanData(true);
        SharedClassroom.leave();
        RoomSession.getInstance().onStop();
        peer.close();
    }

    /** The other role joins as a socket.io client, then this client joins and is handed to the tool case; class has begun. */
    private void join(int role) throws Exception {
        peer = SharedClassroom.peer("peer-b", role == 0 ? 2 : 0, "B", peerEvents, "pubMsg", "delMsg");
        if (role != 0) {
            peerPub("ClassBegin", "ClassBegin", new JSONObject());
        }
        activity = SharedClassroom.join(role, "A");
        ToolCaseMgr.getInstance().setActivity(activity);
        if (role == 0) {
            TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", "__all", "{}", true, null, null);
        }
        SharedClassroom.until(() -> RoomSession.isClassBegin);
    }

    private void peerPub(String name, String id, JSONObject data) throws Exception {
        peer.emit("pubMsg", new JSONObject().put("name", name).put("id", id).put("toID", "__all").put("data", data));
    }

    /** Waits for the peer to receive a pubMsg of that name, and returns its data. */
    private String peerGets(String name) throws Exception {
        while (true) {
            JSONObject msg = new JSONObject(SharedClassroom.await(peerEvents, "pubMsg ").substring(7));
            if (name.equals(msg.optString("name"))) {
                return msg.optString("data");
            }
        }
    }

    /** The teacher's tool bar (title bar with the tool case button) opens the tools menu, and the tool is tapped. */
    private void openFromToolsMenu(SmallToolsEnum tool) {
        activity.setContentView(R.layout.tk_activity_one_to_many);
        ClassRoomTitleBarView bar = activity.findViewById(R.id.rel_tool_bar);
        ToolsPopupWindow.getInstance().showPopupWindow(ClassRoomTitleBarView.cb_tool_case, bar.re_top_right, 1);
        RecyclerView tools = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_rv_tools);
        tools.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.AT_MOST));
        tools.layout(0, 0, 1000, 1000);
        tools.findViewHolderForAdapterPosition(tool.ordinal()).itemView.performClick();
    }

    private static void idleFor(double seconds) {
        ShadowLooper.idleMainLooper((long) (seconds * 1000), TimeUnit.MILLISECONDS);
    }

    @Test
    public void studentSeesTheAnswerCardAndHerChoiceReachesTheTeacher() throws Exception {
        join(2);
        JSONArray options = new JSONArray();
        for (String answer : new String[]{"A", "B", "C", "D"}) {
            options.put(new JSONObject().put("hasChose", answer.equals("B")).put("answer", answer));
        }
        peerPub("Question", "Question_" + ROOM, new JSONObject().put("action", "start").put("quesID", "q1").put("options", options)
                .put("rightOptions", new JSONArray().put(1)).put("state", new JSONObject().put("questionType", "ChoiceQuestion")));
        AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
        SharedClassroom.until(answer::isShowing);
        idleFor(1);
        GridView grid = answer.contentView.findViewById(R.id.gridview);
        assertEquals(4, grid.getAdapter().getCount());

        ((ViewGroup) grid.getAdapter().getView(1, null, grid)).findViewById(R.id.checkbox).performClick();
        answer.contentView.findViewById(R.id.tv_answer_commit).performClick();
        JSONObject commit = new JSONObject(peerGets("AnswerCommit"));
        assertEquals("{\"1\":1}", commit.getJSONObject("actions").toString());
        assertEquals(1, commit.getInt("isRight"));
    }

    @Test
    public void aLateStudentGetsTheAnswerCardWhenTheAnsweredCheckFails() throws Exception {
        peer = SharedClassroom.peer("peer-b", 0, "B", peerEvents, "pubMsg", "delMsg");
        peerPub("ClassBegin", "ClassBegin", new JSONObject());
        peerPub("Question", "Question_" + ROOM, new JSONObject().put("action", "start").put("quesID", "q3").put("options", new JSONArray("[{},{},{}]"))
                .put("rightOptions", new JSONArray().put(0)).put("state", new JSONObject().put("questionType", "ChoiceQuestion")));
        peerGets("Question");
        // the question is in the room's messages as she comes in; her check for an earlier answer cannot reach its server
        String webServer = RoomClient.webServer;
        RoomClient.webServer = SharedClassroom.HOST + ":1";
        try {
            ToolCaseMgr.getInstance().setActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
            SharedClassroom.join(2, "A");
            AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
            SharedClassroom.until(answer::isShowing);
            SharedClassroom.until(() -> answer.contentView.findViewById(R.id.tv_answer_commit).getVisibility() == View.VISIBLE);
        } finally {
            RoomClient.webServer = webServer;
        }
    }

    @Test
    public void verticalLiveAnswerCardSendsTheStudentsChoice() throws Exception {
        join(2);
        TKAnswerDialog dialog = new TKAnswerDialog(activity);
        dialog.show();
        dialog.setStartData(new JSONObject().put("quesID", "q2").put("options", new JSONArray("[{},{},{}]"))
                .put("rightOptions", new JSONArray().put(2)), System.currentTimeMillis(), false);
        GridView grid = dialog.findViewById(R.id.gridview);
        assertEquals(3, grid.getAdapter().getCount());
        ((ViewGroup) grid.getAdapter().getView(2, null, grid)).findViewById(R.id.checkbox).performClick();
        dialog.findViewById(R.id.tv_answer_button).performClick();
        JSONObject commit = new JSONObject(peerGets("AnswerCommit"));
        assertEquals("{\"2\":1}", commit.getJSONObject("actions").toString());
        assertEquals(1, commit.getInt("isRight"));
    }

    @Test
    public void answerStatisticsCountEachStudentsChoice() throws Exception {
        join(0);
        AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
        answer.showPopupWindow(ToolCaseMgr.getInstance().getRootView());
        GridView grid = answer.contentView.findViewById(R.id.gridview);
        ((ViewGroup) grid.getAdapter().getView(1, null, grid)).findViewById(R.id.checkbox).performClick();
        answer.contentView.findViewById(R.id.tv_answer_button).performClick();
        String quesId = new JSONObject(peerGets("Question")).getString("quesID");
        AnswerStatisticsView statistics = answer.contentView.findViewById(R.id.answer_statistics_view);
        SharedClassroom.until(() -> statistics.getVisibility() == View.VISIBLE);
        // each commit as a student's SDK sends it: the changes also in the extension (type count), not saved
        String[][] commits = {{"s1", "0", "{\"1\":1}"}, {"s2", "0", "{\"1\":1}"}, {"s3", "0", "{\"0\":1}"}, {"s1", "1", "{\"1\":-1,\"2\":1}"}};
        for (String[] commit : commits) {
            JSONObject actions = new JSONObject(commit[2]);
            peer.emit("pubMsg", new JSONObject().put("name", "AnswerCommit").put("id", "Question_" + ROOM).put("toID", "__all")
                    .put("type", "count").put("modify", Integer.parseInt(commit[1])).put("actions", actions).put("do_not_save", "")
                    .put("data", new JSONObject().put("clientStudentId", commit[0]).put("stuName", commit[0]).put("quesID", quesId).put("actions", actions)));
            if (commit == commits[2]) {
                SharedClassroom.until(() -> "[1,2,0,0]".equals(statistics.getQuestionCount().toString()));
            }
        }
        SharedClassroom.until(() -> !"[1,2,0,0]".equals(statistics.getQuestionCount().toString()));

        // the teacher ends it: the server's count of the answers (s1 changed B to C) is shown and sent to the students
        statistics.findViewById(R.id.tv_answer_end_or_restart).performClick();
        JSONObject end = new JSONObject(peerGets("Question"));
        assertEquals("end", end.getString("action"));
        assertEquals("[1,1,1,0]", end.getJSONObject("state").getJSONArray("result").toString());
        assertEquals(3, new JSONObject(peerGets("PublishResult")).getInt("resultNum"));
        assertEquals("[1,1,1,0]", statistics.getQuestionCount().toString());
    }

    @Test
    public void aCommitOfSeveralOptionsIsListedWhole() throws Exception {
        join(0);
        AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
        answer.showPopupWindow(ToolCaseMgr.getInstance().getRootView());
        GridView grid = answer.contentView.findViewById(R.id.gridview);
        for (int option : new int[]{0, 2}) {
            ((ViewGroup) grid.getAdapter().getView(option, null, grid)).findViewById(R.id.checkbox).performClick();
        }
        answer.contentView.findViewById(R.id.tv_answer_button).performClick();
        String quesId = new JSONObject(peerGets("Question")).getString("quesID");
        AnswerStatisticsView statistics = answer.contentView.findViewById(R.id.answer_statistics_view);
        SharedClassroom.until(() -> statistics.getVisibility() == View.VISIBLE);
        JSONObject actions = new JSONObject().put("0", 1).put("2", 1);
        peer.emit("pubMsg", new JSONObject().put("name", "AnswerCommit").put("id", "Question_" + ROOM).put("toID", "__all")
                .put("type", "count").put("modify", 0).put("actions", actions).put("do_not_save", "")
                .put("data", new JSONObject().put("clientStudentId", "peer-b").put("stuName", "B").put("quesID", quesId).put("actions", actions)));
        ListView details = statistics.findViewById(R.id.answer_details_lv);
        SharedClassroom.until(() -> details.getAdapter().getCount() == 1);
        AnswerDetailsBean row = (AnswerDetailsBean) details.getAdapter().getItem(0);
        assertEquals("AC", row.getAnswer());
        assertTrue(row.isCorrect());
    }

    @Test
    public void aMinimizedAnswerCardComesBackFromTheMinimizedBar() throws Exception {
        join(0);
        AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
        answer.showPopupWindow(ToolCaseMgr.getInstance().getRootView());
        answer.contentView.findViewById(R.id.tk_iv_minimize).performClick();
        assertTrue(!answer.isShowing() && MinimizeToolsPopupWindow.getInstance().isMinimize(ToolsMinimizeType.answer));
        RecyclerView bar = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_recyclerView);
        bar.measure(View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        bar.layout(0, 0, 500, 200);
        View tool = bar.findViewHolderForAdapterPosition(0).itemView;
        tool.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 10, 0));
        tool.dispatchTouchEvent(android.view.MotionEvent.obtain(0, 50, android.view.MotionEvent.ACTION_UP, 10, 10, 0));
        assertTrue(answer.isShowing() && !MinimizeToolsPopupWindow.getInstance().isMinimize(ToolsMinimizeType.answer));
    }

    @Test
    public void timerCountsDownFromTheTeachersTime() throws Exception {
        join(2);
        peerPub("timer", "timerMesg", new JSONObject().put("isShow", true).put("isStatus", true).put("time", 90));
        TimerPopupWindow timer = TimerPopupWindow.getInstance();
        SharedClassroom.until(timer::isShowing);
        idleFor(30.5);
        assertEquals(60, timer.getRemaining());
        idleFor(70);
        assertEquals(0, timer.getRemaining());
        peer.emit("delMsg", new JSONObject().put("name", "timer").put("id", "timerMesg").put("toID", "__all"));
        SharedClassroom.until(() -> !timer.isShowing());
    }

    @Test
    public void aLateJoinerSeesTheRunningTimersTimeLeft() throws Exception {
        peer = SharedClassroom.peer("peer-b", 0, "B", peerEvents, "pubMsg", "delMsg");
        peerPub("ClassBegin", "ClassBegin", new JSONObject());
        peerPub("timer", "timerMesg", new JSONObject().put("isShow", true).put("isStatus", true).put("time", 120));
        JSONObject sent;
        do {
            sent = new JSONObject(SharedClassroom.await(peerEvents, "pubMsg ").substring(7));
        } while (!"timer".equals(sent.optString("name")));
        long ts = sent.getLong("ts");
        Thread.sleep(Math.max(0, (ts + 3) * 1000 - System.currentTimeMillis()));
        // the student's classroom page is there as she comes in, with the timer in the room's messages
        ToolCaseMgr.getInstance().setActivity(Robolectric.buildActivity(FragmentActivity.class).setup().get());
        SharedClassroom.join(2, "A");
        TimerPopupWindow timer = TimerPopupWindow.getInstance();
        SharedClassroom.until(timer::isShowing);
        long since = RoomOperation.serviceTime - ts;
        assertTrue(since >= 3);
        assertEquals(120 - since, timer.getRemaining());
        peer.emit("delMsg", new JSONObject().put("name", "timer").put("id", "timerMesg").put("toID", "__all"));
        SharedClassroom.until(() -> !timer.isShowing());
    }

    @Test
    public void responderPicksTheFirstStudent() throws Exception {
        join(0);
        ResponderPopupWindow.getInstance().open();
        peerGets("qiangDaQi");
        shadowOf(Looper.getMainLooper()).idle();
        ResponderPopupWindow.getInstance().onClick(new View(activity) {{ setId(R.id.tk_tv_responder_start); }});
        peerGets("qiangDaQi");
        idleFor(4);
        for (String student : new String[]{"s1", "s2"}) {
            peer.emit("pubMsg", new JSONObject().put("name", "QiangDaZhe").put("id", "QiangDaZhe_" + student).put("toID", "__allSuperUsers")
                    .put("data", new JSONObject().put("userId", student).put("nickName", student)));
        }
        String result = peerGets("qiangDaQi");
        assertTrue(result, result.contains("s1") && !result.contains("s2"));
        assertEquals("s1", ResponderPopupWindow.getInstance().getWinnerId());
        SharedClassroom.until(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() instanceof ResponderFeedbackDialog);
        TextView winner = org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.tvStudentName);
        assertEquals("s1", winner.getText().toString());
    }

    @Test
    public void turntablesFollowTheTeacher() throws Exception {
        join(2);
        peerPub("dial", "dialMesg", new JSONObject().put("isShow", true).put("rotationAngle", 1890));
        SharedClassroom.until(LotteryPopupWindow.getInstance()::isShowing);
        assertEquals(1890f, LotteryPopupWindow.getInstance().getAngle(), 0);
        peerPub("videoDisk", "videoDisk", new JSONObject().put("isShow", true).put("userId", "peer-b").put("nickName", "B"));
        SharedClassroom.until(LotteryVideoView::isShowing);
        idleFor(3);
        assertEquals("B", ((TextView) ToolCaseMgr.getInstance().lotteryVideoView.findViewById(R.id.tk_tv_video_lottery_name)).getText().toString());
    }

    @Test
    public void smallWhiteboardOpensForStudentsWhenHandedOut() throws Exception {
        join(2);
        SmallWhiteBoardPopupWindow board = ToolCaseMgr.getInstance().mSmallWhiteBoardPopupWindow;
        for (String state : new String[]{"prepare", "dispatch", "recycle"}) {
            peerPub("BlackBoard_new", "BlackBoard_new", new JSONObject().put("state", state));
            SharedClassroom.until(() -> state.equals(board.getState()));
            assertEquals(state.equals("dispatch"), SmallWhiteBoardPopupWindow.isShowing());
        }
    }

    @Test
    public void goMovesGoBetweenTheBoardPageAndTheRoomAndTheTeacherClosesTheBoard() throws Exception {
        join(0);
        openFromToolsMenu(SmallToolsEnum.wei_qi);
        SharedClassroom.until(() -> WeiQiWebViewUtil.WEBVIEWPAGEFINSH);  // the server's board page has run
        WebView page = ToolCaseMgr.getInstance().getRootView().findViewById(R.id.tk_wv_weiqi);
        View board = (View) page.getParent();
        assertTrue(shadowOf(page).getLastLoadedUrl().contains("/static/wei_qi/index.html"));
        page.evaluateJavascript("play(3, 4)", null);  // a tap on the board
        JSONObject move = new JSONObject(peerGets("WeiQi_play"));
        assertEquals("3 4 black", move.getInt("x") + " " + move.getInt("y") + " " + move.getString("color"));
        peerPub("WeiQi_play", "WeiQi_playId_9", new JSONObject().put("x", 5).put("y", 6).put("color", "white"));
        SharedClassroom.until(() -> String.valueOf(shadowOf(page).getLastEvaluatedJavascript()).contains("\"x\":5"));

        board.findViewById(R.id.tk_iv_minimize).performClick();
        assertTrue(board.getVisibility() == View.GONE && MinimizeToolsPopupWindow.getInstance().isMinimize(ToolsMinimizeType.wei_qi));
        ToolCaseMgr.getInstance().doMinimizeWeiQi(false);  // as the minimized bar brings it back
        board.findViewById(R.id.tools_img_close).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        SharedClassroom.await(peerEvents, "delMsg", "\"WeiQi\"");
        SharedClassroom.until(() -> !WeiQiWebViewUtil.WEIQISHOESTATE && board.getParent() == null);
    }

    /** Three students (app version new enough to group) and the teacher's grouping window from the tools menu. */
    private View openGrouping(Socket c, Socket d) throws Exception {
        join(0);
        Socket[] students = {peer, c, d};
        for (int i = 0; i < students.length; i++) {
            students[i].emit("setProperty", new JSONObject().put("id", "peer-" + "bcd".charAt(i)).put("toID", "__all")
                    .put("properties", new JSONObject().put("tk_version", "10")));
        }
        SharedClassroom.until(() -> "10".equals(TKRoomManager.getInstance().getUser("peer-d").getTkVersion()));
        ToolsPopupWindow.getInstance().updateForGrouping(false); // another test's grouping has not been ended
        openFromToolsMenu(SmallToolsEnum.group);
        View grouping = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals("3", ((TextView) grouping.findViewById(R.id.tv_grouping_people_num)).getText().toString().substring(0, 1));
        return grouping;
    }

    @Test
    public void manualGroupingStartsWithEveryStudentUngrouped() throws Exception {
        Socket c = SharedClassroom.peer("peer-c", 2, "C", new LinkedBlockingQueue<>());
        Socket d = SharedClassroom.peer("peer-d", 2, "D", new LinkedBlockingQueue<>());
        View grouping = openGrouping(c, d);
        grouping.findViewById(R.id.tv_manual_grouping).performClick();
        grouping.findViewById(R.id.tv_start_grouping).performClick();
        View manual = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(3, ((RecyclerView) manual.findViewById(R.id.rv_manual_ungrouping)).getAdapter().getItemCount());
        assertEquals("3/3", ((TextView) manual.findViewById(R.id.tv_manual_ungrouping_stu_num)).getText().toString());
        c.close();
        d.close();
    }

    @Test
    public void groupingSplitsTheStudentsIntoTheChosenCount() throws Exception {
        Socket c = SharedClassroom.peer("peer-c", 2, "C", new LinkedBlockingQueue<>());
        Socket d = SharedClassroom.peer("peer-d", 2, "D", new LinkedBlockingQueue<>());
        View grouping = openGrouping(c, d);
        grouping.findViewById(R.id.tv_start_grouping).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_random_start_discussion).performClick();
        JSONArray groups = new JSONObject(peerGets("DivideIntoGroup")).getJSONArray("groups");
        java.util.Map<String, Integer> sizes = new java.util.HashMap<>();
        for (int i = 0; i < groups.length(); i++) {
            sizes.merge(groups.getJSONObject(i).getJSONArray("group").getString(0), 1, Integer::sum);
        }
        assertEquals(3, groups.length());
        assertEquals("[1, 2]", new java.util.TreeSet<>(sizes.values()).toString());
        c.close();
        d.close();
    }

    /** Opens the voice answer's picker under the control and taps the item; returns the item's text. */
    private static String pick(View control, int item) {
        control.performClick();
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_rv_select);
        list.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 400, 800);
        View row = list.findViewHolderForAdapterPosition(item).itemView;
        String text = ((TextView) row.findViewById(R.id.tk_tv_select)).getText().toString();
        row.performClick();
        return text;
    }

    @Test
    public void voiceAnswerStartsWithTheChosenTimeAndLanguageAndListsTheAnswers() throws Exception {
        join(0);
        openFromToolsMenu(SmallToolsEnum.voice_answer);
        assertTrue(peerGets("VoiceAnswering").contains("open"));
        SharedClassroom.until(() -> TKToolVoiceAnswerDialog.getInstance().isAdded());
        View dialog = TKToolVoiceAnswerDialog.getInstance().getView();
        assertEquals(pick(dialog.findViewById(R.id.tk_va_cl_lang), 2), ((TextView) dialog.findViewById(R.id.tk_tv_select_lang)).getText().toString());
        assertEquals("60s", pick(dialog.findViewById(R.id.tk_va_cl_time), 3));
        dialog.findViewById(R.id.tk_tv_va_start).performClick();
        JSONObject start = new JSONObject(peerGets("VoiceAnswering"));
        assertEquals("start", start.getString("status"));
        assertEquals(60, start.getInt("time"));
        assertEquals(VoiceLangEnum.values()[2].getLang(), start.getString("lang"));

        // a student's recording comes in: the teacher's list shows it under her name
        peerPub("SendVoiceAnsweringResult", "SendVoiceAnsweringResult_peer-b", new JSONObject().put("id", "peer-b").put("nickName", "B")
                .put("audioUrl", "https://" + SharedClassroom.HOST + "/voice/peer-b.mp3"));
        RecyclerView answers = dialog.findViewById(R.id.tk_rv_va_submit);
        SharedClassroom.until(() -> answers.getAdapter() != null && answers.getAdapter().getItemCount() == 1);
        answers.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        answers.layout(0, 0, 600, 800);
        assertEquals("B", ((TextView) answers.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tk_answer_name)).getText().toString());
    }

    @Test
    public void toolsMenuOpensTheChosenTool() throws Exception {
        join(0);
        openFromToolsMenu(SmallToolsEnum.timer);
        assertEquals(300, new JSONObject(peerGets("timer")).getInt("time"));
        assertTrue(SmallToolsEnum.timer.isCheck());
        SharedClassroom.until(TimerPopupWindow.getInstance()::isShowing);
    }
    @Test
    public void smallWhiteboardHandsInTheStudentsDrawingWhenCollected() throws Exception {
        join(2);
        peerPub("BlackBoard_new", "BlackBoard_new", new JSONObject().put("state", "dispatch"));
        SharedClassroom.until(SmallWhiteBoardPopupWindow::isShowing);
        ViewGroup drawing = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_fl_small_board);
        View board = drawing.getChildAt(0);
        board.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 30, 40, 0));
        peerPub("BlackBoard_new", "BlackBoard_new", new JSONObject().put("state", "recycle"));
        JSONObject handIn = new JSONObject(peerGets("tellall"));
        assertEquals("A", handIn.getString("nickName"));
        assertEquals("[[10,20,30,40]]", handIn.getJSONArray("lines").toString());
        SharedClassroom.until(() -> !SmallWhiteBoardPopupWindow.isShowing());
    }

    @Test
    public void teacherSeesEachStudentsHandedInBoard() throws Exception {
        join(0);
        openFromToolsMenu(SmallToolsEnum.small_white_board);
        SharedClassroom.until(SmallWhiteBoardPopupWindow::isShowing);
        ViewGroup uploads = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.tk_ll_small_board_uploads);
        for (String student : new String[]{"s1", "s2", "s1"}) {
            peerPub("tellall", "MiniBlackBoard_upload", new JSONObject().put("userId", student).put("nickName", student)
                    .put("lines", new JSONArray("[[0,0,40,40]]")));
        }
        SharedClassroom.until(() -> uploads.getChildCount() == 2 && "s1".equals(uploads.getChildAt(1).getTag()));
        assertEquals("s2", ((TextView) ((ViewGroup) uploads.getChildAt(0)).getChildAt(0)).getText().toString());
        ToolCaseMgr.getInstance().mSmallWhiteBoardPopupWindow.closePopWindow();
        SharedClassroom.until(() -> !SmallWhiteBoardPopupWindow.isShowing());
    }

    @Test
    public void voiceAnswerIsRecordedUploadedAndReachesTheTeacher() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_MEDIA_AUDIO,
                Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_IMAGES);
        join(2);
        peerPub("VoiceAnswering", "VoiceAnswering", new JSONObject().put("status", "start").put("time", 60).put("lang", "en"));
        SharedClassroom.until(() -> TKToolVoiceAnswerDialog.getInstance().isAdded());
        View dialog = TKToolVoiceAnswerDialog.getInstance().getView();
        SharedClassroom.until(() -> {
            idleFor(0.1);  // the "ready, go" animation, then the recording starts
            return dialog.findViewById(R.id.tk_av_lav_ready).getVisibility() == View.GONE;
        });
        dialog.findViewById(R.id.tk_tv_va_summit).performClick();
        String audio = new JSONObject(peerGets("SendVoiceAnsweringResult")).getString("audioUrl");
        byte[] mp3;
        try (java.io.InputStream in = new java.net.URL(audio).openStream()) {
            mp3 = in.readAllBytes();
        }
        assertTrue(mp3.length > 0 && mp3.length % 417 == 0 && (mp3[0] & 0xFF) == 0xFF && (mp3[1] & 0xFF) == 0xFB);
    }

    @Test
    public void answerDetailsListEachStudentsAnswerFromTheServer() throws Exception {
        join(0);
        String webServer = RoomClient.webServer;
        RoomClient.webServer = SharedClassroom.HOST;  // the host's setting is the name alone: the details add the room's port
        try {
            AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
            answer.showPopupWindow(ToolCaseMgr.getInstance().getRootView());
            GridView grid = answer.contentView.findViewById(R.id.gridview);
            ((ViewGroup) grid.getAdapter().getView(0, null, grid)).findViewById(R.id.checkbox).performClick();
            answer.contentView.findViewById(R.id.tv_answer_button).performClick();
            String quesId = new JSONObject(peerGets("Question")).getString("quesID");
            // the student's client commits A and C, then changes A for D (its changes since the last commit); the server
            // has kept both once it acks them
            for (JSONObject actions : new JSONObject[]{new JSONObject().put("0", 1).put("2", 1), new JSONObject().put("0", -1).put("3", 1)}) {
                peer.emit("pubMsg", new Object[]{new JSONObject().put("name", "AnswerCommit").put("id", "Question_" + ROOM).put("toID", "__all")
                        .put("write2DB", true).put("data", new JSONObject().put("clientStudentId", "peer-b").put("stuName", "B")
                                .put("quesID", quesId).put("actions", actions).toString())}, args -> peerEvents.add("acked " + args[0]));
                SharedClassroom.await(peerEvents, "acked 0");
            }
            AnswerStatisticsView statistics = answer.contentView.findViewById(R.id.answer_statistics_view);
            SharedClassroom.until(() -> statistics.getVisibility() == View.VISIBLE);
            statistics.findViewById(R.id.answer_detail).performClick();
            ListView details = statistics.findViewById(R.id.answer_details_lv);
            SharedClassroom.until(() -> details.getAdapter().getCount() == 1
                    && "CD".equals(((AnswerDetailsBean) details.getAdapter().getItem(0)).getAnswer()));
            AnswerDetailsBean row = (AnswerDetailsBean) details.getAdapter().getItem(0);
            assertEquals("B", row.getNickname());
            assertTrue(row.getTime(), row.getTime().matches("\\d\\d:\\d\\d"));
        } finally {
            RoomClient.webServer = webServer;
        }
    }

    @Test
    public void aLinkedFormShowsInTheRoomsListAndIsPublished() throws Exception {
        join(0);
        openFromToolsMenu(SmallToolsEnum.associate);
        SharedClassroom.until(() -> FormDataUtil.tkLiveWjDialog != null && FormDataUtil.tkLiveWjDialog.isShowing());
        TKLiveWjDialog dialog = FormDataUtil.tkLiveWjDialog;
        try {
            RecyclerView roomForms = dialog.findViewById(R.id.rlyt_formdata_left);
            dialog.findViewById(R.id.rlyt_associate).performClick();
            RecyclerView forms = dialog.findViewById(R.id.rv_associate);
            SharedClassroom.until(() -> forms.getAdapter().getItemCount() == 1);
            forms.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST));
            forms.layout(0, 0, 800, 800);
            forms.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_associate).performClick();
            SharedClassroom.until(() -> "form-2".equals(dialog.getFormId()) && roomForms.getAdapter().getItemCount() == 1);
            dialog.findViewById(R.id.tv_formdata_pub).performClick();
            JSONObject published = new JSONObject(peerGets("QuestionnaireIn"));
            assertEquals("form-2", published.getString("id"));
            assertEquals("pub", published.getString("action"));
        } finally {
            dialog.dismiss();
            FormDataUtil.tkLiveWjDialog = null;
        }
    }

    @Test
    public void aStudentLeavesAClosedGroupingOnce() throws Exception {
        peer = SharedClassroom.peer("peer-b", 0, "B", peerEvents, "setProperty", "pubMsg");
        ActivityController<OneToManyActivity> screen = SharedClassroom.open(2, "A", OneToManyActivity.class);
        try {
            SharedClassroom.until(() -> RoomSession.isInRoom);
            peerPub("ClassBegin", "ClassBegin", new JSONObject());
            SharedClassroom.until(() -> RoomSession.isClassBegin);
            JSONObject grouping = new JSONObject().put("groupMode", "1").put("groups", new JSONArray().put(new JSONObject()
                    .put("userId", "me-2").put("nickName", "A").put("group", new JSONArray().put("g1"))));
            peerPub("DivideIntoGroup", "DivideIntoGroup", grouping.put("state", "opened"));
            SharedClassroom.await(peerEvents, "setProperty", "\"group\":[\"g1\"]");
            peerPub("DivideIntoGroup", "DivideIntoGroup", grouping.put("state", "closed"));
            SharedClassroom.await(peerEvents, "setProperty", "\"group\":[]");
            // the mark reaches the student after the ack of its exit; what the student sends after the mark comes after
            // whatever that ack made it send
            peer.emit("setProperty", new JSONObject().put("id", "peer-b").put("toID", "__all").put("properties", new JSONObject().put("mark", 1)));
            SharedClassroom.until(() -> TKRoomManager.getInstance().getUser("peer-b").getProperties().containsKey("mark"));
            shadowOf(Looper.getMainLooper()).idle();
            TKRoomManager.getInstance().pubMsg("Mark", "Mark", "__all", "{}", false, null, null);
            int exits = 0;
            for (String event = ""; !event.contains("\"Mark\""); event = SharedClassroom.await(peerEvents, "")) {
                exits += event.contains("\"group\":[]") ? 1 : 0;
            }
            assertEquals(0, exits);
        } finally {
            screen.destroy();
            DeviceProblemPopupwindow.getInstance().resetInstance();
        }
    }
}
