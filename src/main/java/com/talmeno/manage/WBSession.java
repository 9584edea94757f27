package com.talmeno.manage;

import com.talmeno.common.JSWhitePadInterface;
import com.talmeno.fragment.WBFragment;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The whiteboard's side of the room: hears the SDK's whiteboard notifications (document servers,
 * room files, room messages, users), keeps the documents in WhiteBoardManager up to date and hands
 * the events on to the whiteboard view (NotificationCenter 1 joined, 103 message, 105 user joined,
 * 106 user left, 107 user properties) and shows the board's background (behind the page). Events that come before the whiteboard page has loaded
 * are kept and replayed by the view once it has.
 * Must exist before the room is joined: getInstance() registers it.
 */
public class WBSession implements TKNotificationCenter.NotificationCenterDelegate {

    public static String DocServerAddr;
    public static String DocServerAddrBackup;
    public static List<String> DocServerAddrBackupList;
    /** Host and port of the room's web server (file server). */
    public static String host;
    public static int port = 443;
    public static boolean isClassBegin;
    /** Set once the whiteboard view is created. */
    public static boolean isPageFinish;
    /** While set, room file lists are not applied. */
    public static boolean isStopFileList;
    /** Colour index (1-based) of the blank whiteboard's background. */
    public static String whiteboardcolorIndex;
    /** Parameters for H5 documents, handed to the page with each document. */
    public String h5docpar;

    private static volatile WBSession mInstance;
    private final List<Object> tkRoomJoinCatchCodeList = new ArrayList<>();
    private final List<Object> tkRoomJoinCatchMsgList = new ArrayList<>();
    private static final int[] EVENTS = {1003, 1004, 1005, 1006, 1007, 1008, 1017, 1018, 1026};

    private WBSession() {
        for (int event : EVENTS) {
            TKNotificationCenter.getInstance().addObserver(this, event);
        }
    }

    public static WBSession getInstance() {
        if (mInstance == null) {
            synchronized (WBSession.class) {
                if (mInstance == null) {
                    mInstance = new WBSession();
                }
            }
        }
        return mInstance;
    }

    public List<Object> getTkRoomJoinCatchCodeList() {
        return tkRoomJoinCatchCodeList;
    }

    public List<Object> getTkRoomJoinCatchMsgList() {
        return tkRoomJoinCatchMsgList;
    }

    public void onPageFinished() {
        isPageFinish = true;
    }

    /** Leaving the room: forgets the room's whiteboard state. */
    public void onRelease() {
        isClassBegin = false;
        isPageFinish = false;
        isStopFileList = false;
        whiteboardcolorIndex = null;
        tkRoomJoinCatchCodeList.clear();
        tkRoomJoinCatchMsgList.clear();
        JSWhitePadInterface.getInstance().isPageFinished = false;
        JSWhitePadInterface.isClassBegin = false;
        WhiteBoardManager.getInstance().reset();
        WhiteBoardChangeBgUtil.clearData();
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        switch (id) {
            case 1026:
                DocServerAddr = (String) args[0];
                DocServerAddrBackup = (String) args[1];
                break;
            case 1017:
                DocServerAddrBackupList = new ArrayList<>((List<String>) args[0]);
                DocServerAddr = (String) args[1];
                DocServerAddrBackup = (String) args[2];
                host = (String) args[3];
                port = ((Number) args[4]).intValue();
                break;
            case 1003:
                if (!isStopFileList) {
                    WhiteBoardManager.getInstance().setRoomFiles((JSONArray) args[0]);
                }
                break;
            case 1018:
                Map<String, Object> attrs = (Map<String, Object>) args[2];
                WhiteBoardManager.getInstance().setMediaSource(((Number) args[1]).intValue() == 1
                        && attrs != null ? String.valueOf(attrs.get("source")) : "");
                break;
            case 1004:
                onRoomMessage(args);
                break;
            case 1005:
                post(1);
                break;
            case 1006:
                post(105, args[0]);
                break;
            case 1007:
                post(106, args[0], args[1]);
                break;
            case 1008:
                post(107, args[0], args[1], args[2], args[3]);
                break;
        }
    }

    /** args of 1004: add, id, name, ts, data, inList, fromId, associatedMsgId, associatedUserId. */
    private void onRoomMessage(Object[] args) {
        boolean add = (Boolean) args[0];
        String msgId = (String) args[1];
        String name = (String) args[2];
        Object data = args[4];
        String dataStr = data instanceof Map ? new JSONObject((Map<?, ?>) data).toString()
                : data == null ? null : data.toString();
        switch (name) {
            case "ClassBegin":
                isClassBegin = add;
                break;
            case "ShowPage":
                if (add && dataStr != null) {
                    WhiteBoardManager.getInstance().onShowPage(dataStr);
                }
                break;
            case "ChangeWbBg":
                WBFragment board = WhiteBoardConfig.getsInstance().getWbFragment();
                if (add && board != null && board.getView() != null) {
                    WhiteBoardChangeBgUtil.changeBg(board.getView(), dataStr);
                } else if (add) {
                    WhiteBoardChangeBgUtil.changeData(dataStr);
                }
                break;
            case "whiteboardMarkTool":
                try {
                    // the teacher's choice is for the others: the sender's own tools stay as chosen
                    if (add && !TKRoomManager.getInstance().getMySelf().getPeerId().equals(args[6])) {
                        SharePadMgr.getInstance().selectMouse(new JSONObject(dataStr).optBoolean("selectMouse"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
        JSONObject message = new JSONObject();
        try {
            message.put("name", name);
            message.put("id", msgId);
            message.put("ts", args[3]);
            message.put("data", dataStr);
            message.put("fromID", args[6]);
            message.put("associatedMsgID", args[7]);
            message.put("associatedUserID", args[8]);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        post(103, add, msgId, name, args[3], data, args[5], args[7], args[6], "", message);
    }

    private void post(int event, Object... args) {
        if (JSWhitePadInterface.getInstance().isPageFinished) {
            NotificationCenter.getInstance().postNotificationName(event, args);
        } else {
            tkRoomJoinCatchCodeList.add(event);
            tkRoomJoinCatchMsgList.add(args);
        }
    }
}
