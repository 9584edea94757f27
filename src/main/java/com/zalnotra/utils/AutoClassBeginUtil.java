/*
 * Begins a class automatically for the teacher side or, when automatic begin is off, shows timed
 * popups counting down to the start. Each entry point first checks that the local user is the
 * teacher and that the class has not begun. waitUntilClassStartTime does the waiting: it runs its
 * listener at once when the server time has reached the start time, and otherwise starts a
 * CountDownTimer and returns it for the caller to keep and cancel. A begin lifts the everyone-chat
 * ban, announces ClassBegin by pubMsg or by a signalling group update, then publishes the default
 * document page.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.os.CountDownTimer;
import android.view.View;

import com.talmeno.common.Packager;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardManager;
import com.zalnotra.message.SendingSignalling;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.viewutils.ClassOverTipsPop;
import com.velmeren.room.TKRoomManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public final class AutoClassBeginUtil {

    private AutoClassBeginUtil() {
    }

    /**
     * Returns a running timer only when the begin is deferred; null means the begin already ran or
     * does not apply, as for room types other than 0, 3, 4 and 7.
     */
    public static CountDownTimer tryAutoBegin() {
        // 仅主讲方、未上课且开启自动上课时执行
        if (!TKUserUtil.mySelf_isTeacher() || RoomSession.isClassBegin || !RoomControler.isAutoClassBegin()) {
            return null;
        }

        int roomType = RoomInfo.getInstance().getRoomType();
        // 房间类型0、3：已有成员时直接上课，否则等到上课时间
        if (roomType == 0
                || roomType == 3) {
            if (RoomSession.memberList != null && RoomSession.memberList.size() > 0) {
                doAutoBegin();
                return null;
            } else {
                return waitUntilClassStartTime(new OnClassStartListener() {
                    @Override
                    public void run() {
                        doAutoBegin();
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {

                    }
                });
            }
        } else if (roomType == 7
                || roomType == 4) {
            // Types 7 and 4 always wait for the start time, whatever the member list holds, and
            // then use the signalling path.
            return waitUntilClassStartTime(new OnClassStartListener() {
                @Override
                public void run() {
                    doAutoLargeBegin();
                }

                @Override
                public void onTick(long milliSUntilFinished) {

                }
            });
        }

        return null;
    }

    public static void studentJoin() {
        // 仅主讲方、未上课且开启自动上课时执行
        if (!TKUserUtil.mySelf_isTeacher() || RoomSession.isClassBegin || !RoomControler.isAutoClassBegin()) {
            return;
        }

        int roomType = RoomInfo.getInstance().getRoomType();
        // Only room type 0 begins on this path; other types do nothing here.
        if (roomType == 0) {
            doAutoBegin();
        }
    }

    /**
     * The chat ban is lifted before ClassBegin is announced, and the default page follows the
     * announcement.
     */
    private static void doAutoBegin() {
        liftChatBan();
        publishClassBegin();
        showDefaultPage();
    }

    /**
     * Same steps as doAutoBegin, except ClassBegin goes out through
     * SendingSignalling.updateGroupInfo instead of pubMsg.
     */
    private static void doAutoLargeBegin() {
        liftChatBan();
        sendClassBeginSignalling();
        showDefaultPage();
    }

    private static void liftChatBan() {
        HashMap<String, Object> mapTmp = new HashMap<>();
        ArrayList<String> arrStr = new ArrayList<String>();
        arrStr.add("EveryoneBanChat");
        mapTmp.put("except", arrStr);
        TKRoomManager.getInstance().delMsg("__AllAll", "__AllAll", "__none", mapTmp);
    }

    private static void publishClassBegin() {
        try {
            JSONObject data = new JSONObject();
            data.put("recordchat", true);

            TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin",
                    RoomPubMsgToIdUtil.getInstance().getToAll(), data, true, "", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static void showDefaultPage() {
        String defaultDoc = WhiteBoardManager.getInstance().getDefaultFileDoc();

        JSONObject jsonObject = Packager.pageSendData(defaultDoc);

        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject.toString(), true, null, null);
    }

    /**
     * Builds the full ClassBegin message by hand: data is stored as a JSON string, ts is in whole
     * seconds (integer division, so 12345 ms gives 12), and each call gets a fresh random uuid.
     * Both the bare data and the whole message are then passed on as text.
     */
    private static void sendClassBeginSignalling() {
        try {
            HashMap<String, Object> mMap = new HashMap<>();
            mMap.put("name", "ClassBegin");
            mMap.put("id", "ClassBegin");
            mMap.put("toID", RoomPubMsgToIdUtil.getInstance().getToAll());

            JSONObject data = new JSONObject();
            data.put("recordchat", true);
            mMap.put("data", data.toString());
            mMap.put("version", 1);
            mMap.put("save", true);
            mMap.put("ts", System.currentTimeMillis() / 1000);
            mMap.put("fromeId", TKUserUtil.mySelf().getPeerId());
            mMap.put("isPub", 1);
            mMap.put("uuid", UUID.randomUUID().toString());

            JSONObject txmessage = new JSONObject(mMap);
            SendingSignalling.getInstance().updateGroupInfo("ClassBegin", data.toString(), true, txmessage.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Start and server times are read once and are in seconds: a start of 1000 and a server time
     * of 700 give a 300000 ms countdown ticking every second. Later changes to either value are
     * not seen.
     */
    private static CountDownTimer waitUntilClassStartTime(OnClassStartListener callback) {
        long startTime = RoomInfo.getInstance().starttime;
        long serviceTime = RoomOperation.serviceTime;

        // If the start time has been reached, the listener runs synchronously on the caller's
        // thread and null is returned, so there is nothing to cancel.
        if (serviceTime >= startTime) {
            callback.run();
            return null;
        }

        long leftMillis = (startTime - serviceTime) * 1000L;
        CountDownTimer startCountdown = new CountDownTimer(leftMillis, 1000) {
            public void onTick(long millisUntilFinished) {
                callback.onTick(millisUntilFinished);
            }

            public void onFinish() {
                callback.run();
            }
        };
        // The timer is already running when returned; only the caller's cancel stops it.
        startCountdown.start();
        return startCountdown;
    }

    /**
     * 未开启自动上课时，为主讲方启动上课倒计时提示
     */
    public static CountDownTimer startClassBeginCountdown(Activity activity, View timerView, ClassBeginCallback callback) {
        // Runs only when automatic begin is off, the opposite condition to tryAutoBegin.
        if(RoomControler.isAutoClassBegin()){
            return null;
        }
        // 仅主讲方且未上课
        if (!TKUserUtil.mySelf_isTeacher() || RoomSession.isClassBegin) {
            return null;
        }

        long startTime = RoomInfo.getInstance().starttime;
        long serviceTime = RoomOperation.serviceTime;

        if (serviceTime >= startTime) {
            return null;
        }

        PopupManager popupManager = PopupManager.getInstance();
        WeakReference<Activity> activityRef = new WeakReference<>(activity);
        WeakReference<View> anchorRef = new WeakReference<>(timerView);
        // The popup is registered under class_begin_countdown before waiting; every later show and
        // dismiss finds it through PopupManager by that key.
        ClassOverTipsPop oldPopup = new ClassOverTipsPop(activity);
        popupManager.registerPopup(activity, oldPopup,"class_begin_countdown");
        // Only the begin click is forwarded, and only when a callback was given; cancel does
        // nothing here.
        oldPopup.setOnItemClickListener(new ClassOverTipsPop.OnItemClickListener() {
            @Override
            public void onBeginClassClick() {
                if(callback!=null){
                    callback.onBeginClassClick();
                }
            }

            @Override
            public void onCancleClassClick() {

            }
        });

        // The listener holds the activity and anchor weakly and re-checks them on each call, so a
        // finished screen is skipped.
        return waitUntilClassStartTime(new OnClassStartListener() {
            @Override
            public void run() {
                Activity activity = activityRef.get();
                View timerView = anchorRef.get();
                // At the start time the popup is shown with 0, unless the screen is gone, the
                // class has begun or the user is no longer the teacher.
                if (activity == null || activity.isFinishing() || activity.isDestroyed()
                        || RoomSession.isClassBegin || !TKUserUtil.mySelf_isTeacher()) {
                    return;
                }

                popupManager.showPopup(activity,"class_begin_countdown", "showDownPopwindow", timerView, false,"0");
            }

            @Override
            public void onTick(long millisUntilFinished) {
                Activity activity = activityRef.get();
                View timerView = anchorRef.get();
                if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                    return;
                }
                // Each one-second window matches one tick: show with 5 near 300 s left, hide near
                // 270 s and near 30 s left. A countdown shorter than 300 s never shows the 5
                // popup; 120000 ms reaches only the 30 s hide and the final show.
                if (millisUntilFinished <= 300000 && millisUntilFinished > 299000) {
                    // 5分钟 Pop
                    popupManager.showPopup(activity,"class_begin_countdown", "showDownPopwindow", timerView, false, "5");
                } else if ((millisUntilFinished <= 270000 && millisUntilFinished > 269000)
                        || (millisUntilFinished <= 30000 && millisUntilFinished > 29000)) {
                    // 隐藏Pop
                    popupManager.dismissPopup(activity, "class_begin_countdown");
                }
            }
        });
    }

    /**
     * run fires at the start time, or at once if it has passed; onTick fires each second while
     * waiting.
     */
    public interface OnClassStartListener {
        void run();

        void onTick(long millisUntilFinished);
    }
    public interface  ClassBeginCallback{
        void onBeginClassClick();
    }
}
