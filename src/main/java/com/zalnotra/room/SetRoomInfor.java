package com.zalnotra.room;

import android.content.Context;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.painttools.PaintToolsResourceData;
import com.zalnotra.utils.TKUserUtil;

/**
 * 设置用户在教室中的信息
 */
public class SetRoomInfor {

    private static volatile SetRoomInfor mInstance = null;

    private SetRoomInfor() {
    }

    public static SetRoomInfor getInstance() {
        if (mInstance == null) {
            synchronized (SetRoomInfor.class) {
                if (mInstance == null) {
                    mInstance = new SetRoomInfor();
                }
            }
        }
        return mInstance;
    }

    /**
     * 自己还没有画笔颜色时，取默认颜色告诉教室
     */
    public void setUserPenColor(Context context, RoomUser user) {
        if (user.getPeerId().equals(TKUserUtil.mySelf_peerId())) {
            TKRoomManager.getInstance().changeUserProperty(user.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                    "primaryColor", PaintToolsResourceData.getDefaultColorString(context));
        }
    }
}
