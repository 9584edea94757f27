package com.zalnotra.room;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.toolcase.RaseHandTipPopWindow;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 教室内的操作：上课、发奖杯、举手、大班人数轮询，以及服务器时间（秒）
 */
public class RoomOperation {

    private static volatile RoomOperation mInstance = null;

    // 服务器当前时间、上课开始时间、已上课时长（秒）
    public static long serviceTime;
    public static long classStartTime;
    public static long localTime;
    // 本机时间与服务器时间之差（毫秒）
    private static long serverTimeOffset;
    public static Timer numberTimer;
    public static Timer timerOnlineTime;
    public static Timer timerAddTime;
    // 大班分页取用户
    public static int start = 0;
    public static int max = 100;

    // 上课是在本次进入后开始的（不是历史消息）
    public boolean isAlreadyBegin;

    private RoomOperation() {
    }

    public static RoomOperation getInstance() {
        if (mInstance == null) {
            synchronized (RoomOperation.class) {
                if (mInstance == null) {
                    mInstance = new RoomOperation();
                }
            }
        }
        return mInstance;
    }

    /**
     * checkroom 返回的服务器时间（毫秒）
     */
    void setServerTime(String serverTimeMillis) {
        if (TextUtils.isEmpty(serverTimeMillis)) {
            return;
        }
        long server = Long.parseLong(serverTimeMillis);
        serverTimeOffset = System.currentTimeMillis() - server;
        serviceTime = server / 1000;
    }

    /**
     * 按服务器时间上课
     */
    public void getSystemTime(Activity activity) {
        updateServiceTime();
        startClass();
    }

    /**
     * 服务器时间取当前的（上课计时才每秒加一，之前停在 checkroom 时）
     */
    static void updateServiceTime() {
        serviceTime = (System.currentTimeMillis() - serverTimeOffset) / 1000;
    }

    /**
     * 老师上课：发布 ClassBegin
     */
    public void startClass() {
        try {
            JSONObject data = new JSONObject();
            data.put("recordchat", true);
            TKRoomManager.getInstance().pubMsg("ClassBegin", "ClassBegin", RoomPubMsgToIdUtil.getInstance().getToAll(), data, true, "", "");
        } catch (JSONException e) {
            TKLog.uploadLog("RoomOperation startClass " + e);
        }
    }

    /**
     * 奖杯数已到上限（maxtrophies，0 为不限）
     */
    public boolean checkUsersBeforeSend(RoomUser user) {
        int maxTrophies = RoomInfo.getInstance().getMaxtrophies();
        return maxTrophies > 0 && giftNumber(user) >= maxTrophies;
    }

    /**
     * 给用户各加一个奖杯；trophy 为所发奖杯的信息（可为 null）
     */
    public void sendGift(HashMap<String, RoomUser> users, Map<String, Object> trophy, Context context) {
        changeGift(users, 1, trophy);
    }

    public void delGift(HashMap<String, RoomUser> users, Map<String, Object> trophy, Context context) {
        changeGift(users, -1, trophy);
    }

    private void changeGift(HashMap<String, RoomUser> users, int change, Map<String, Object> trophy) {
        for (RoomUser user : users.values()) {
            HashMap<String, Object> properties = new HashMap<>();
            properties.put("giftnumber", Math.max(0, giftNumber(user) + change));
            if (trophy != null) {
                properties.put("giftinfo", new JSONObject(trophy));
            }
            TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), properties);
        }
    }

    private long giftNumber(RoomUser user) {
        Object number = user.getProperties().get("giftnumber");
        return number == null ? 0 : Long.parseLong(number.toString());
    }

    /**
     * 大班：每 5 秒取一次学生人数和学生列表
     */
    public void getBigRoomUnmberAndUsers(Activity activity) {
        if (numberTimer != null) {
            numberTimer.cancel();
        }
        numberTimer = new Timer();
        numberTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                HashMap<String, Object> orderType = new HashMap<>();
                orderType.put("ts", "asc");
                orderType.put("role", "asc");
                TKRoomManager.getInstance().getRoomUserNum(new int[]{2}, null);
                TKRoomManager.getInstance().getRoomUsers(new int[]{2}, start, max, null, orderType);
            }
        }, 0, 5000);
    }

    /**
     * 举手按钮：点一下举手（按钮旁显示举手提示），再点一下取消
     */
    public void handAction(ImageView ivHandUp, TextView txtHandUp, RelativeLayout rlHandUp, Activity activity) {
        rlHandUp.setOnClickListener(v -> {
            RoomUser mySelf = TKUserUtil.mySelf();
            boolean raise = !Tools.isTure(mySelf.getProperties().get("raisehand"));
            TKRoomManager.getInstance().changeUserProperty(mySelf.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", raise);
            if (raise) { // 放下手时 RoomSession 收起提示
                RaseHandTipPopWindow.getInstance().showPopupWindow(activity, rlHandUp);
            }
        });
    }
}
