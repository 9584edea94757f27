package com.zalnotra.message;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送教室信令
 */
public class SendingSignalling {

    private static volatile SendingSignalling mInstance = null;

    private SendingSignalling() {
    }

    public static SendingSignalling getInstance() {
        if (mInstance == null) {
            synchronized (SendingSignalling.class) {
                if (mInstance == null) {
                    mInstance = new SendingSignalling();
                }
            }
        }
        return mInstance;
    }

    /**
     * 白板缩放比例和滚动位置（百分比），带上当前页
     */
    public void sendWhiteBoardZoomAndScroll(float zoom, float scrollLeftAndRight, float scrollUpAndDown) {
        try {
            JSONObject data = new JSONObject();
            data.put("zoom", zoom);
            data.put("scrollLeftAndRight", scrollLeftAndRight);
            data.put("scrollUpAndDown", scrollUpAndDown);
            data.put("currpage", WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage());
            TKRoomManager.getInstance().pubMsg("WhiteBoardZoomAndScroll", "WhiteBoardZoomAndScroll",
                    RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString(), true, null, null);
        } catch (JSONException e) {
            TKLog.uploadLog("sendWhiteBoardZoomAndScroll " + e);
        }
    }

    /**
     * 课件同步开关
     */
    public void sendSyncCourse(boolean isSyncCourse) {
        try {
            JSONObject data = new JSONObject();
            data.put("isSyncCourse", isSyncCourse);
            TKRoomManager.getInstance().pubMsg("SyncCourse", "SyncCourse", RoomPubMsgToIdUtil.getInstance().getToAll(),
                    data.toString(), true, null, null);
        } catch (JSONException e) {
            TKLog.uploadLog("sendSyncCourse " + e);
        }
    }

    /**
     * 切换课件后显示其页面；上课后发给所有人并保存，上课前只发给自己
     */
    public void sendShowPageWithChangeCourse(String toId, String showPage, boolean save) {
        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", toId, showPage, save, null, null);
    }

    /**
     * 分屏中的视频复位：撤销该用户的双击放大
     */
    public void sendDoubleClickVideoRecovery(String peerId) {
        try {
            JSONObject data = new JSONObject();
            data.put("doubleId", peerId);
            TKRoomManager.getInstance().delMsg("doubleClickVideo", "doubleClickVideo", RoomPubMsgToIdUtil.getInstance().getToAll(), data.toString());
        } catch (JSONException e) {
            TKLog.uploadLog("sendDoubleClickVideoRecovery " + e);
        }
    }

    /**
     * 大班教室的群信令（如 ClassBegin）；txMessage 为整条消息
     */
    public void updateGroupInfo(String name, String data, boolean save, String txMessage) {
        TKLog.uploadLog("updateGroupInfo " + txMessage);
        TKRoomManager.getInstance().pubMsg(name, name, RoomPubMsgToIdUtil.getInstance().getToAll(), data, save, null, null);
    }
}
