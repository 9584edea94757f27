package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.adapter.SendGiftAdapter;
import com.zalnotra.entity.Trophy;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选择奖杯发给用户：教室配置了多种奖杯时，老师先在这里选一种
 */
public class SendGiftPopUtils {

    /**
     * 教室奖杯的图标；只有一种奖杯时成员列表和视频框用它代替默认图标
     */
    public static List<String> trophy_icon;

    private final Activity activity;
    private final List<Trophy> trophyList;
    private PopupWindow popupWindow;

    public SendGiftPopUtils(Activity activity) {
        this.activity = activity;
        trophyList = RoomInfo.getInstance().getTrophyList();
        trophy_icon = new ArrayList<>();
        for (Trophy trophy : trophyList) {
            trophy_icon.add(trophy.getTrophyIcon());
        }
    }

    /**
     * 在 parent 上弹出奖杯列表，点一个就给 users 各发一个
     */
    public void showSendGiftPop(View parent, final HashMap<String, RoomUser> users) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_send_gift_pop, null);
        GridView gridView = contentView.findViewById(R.id.gv_send_gift);
        List<String> images = new ArrayList<>();
        for (Trophy trophy : trophyList) {
            images.add(trophy.getTrophyimg());
        }
        gridView.setAdapter(new SendGiftAdapter(activity, images));
        // each user's count as this opens (the member list raises its own at once): the trophy adds one to it
        final Map<String, Object> counts = new HashMap<>();
        for (RoomUser user : users.values()) {
            counts.put(user.getPeerId(), user.getProperties().containsKey("giftnumber") ? user.getProperties().get("giftnumber") : 0);
        }
        gridView.setOnItemClickListener((adapterView, view, position, id) -> {
            for (RoomUser user : users.values()) {
                user.getProperties().put("giftnumber", counts.get(user.getPeerId()));
            }
            RoomOperation.getInstance().sendGift(users, getTrophyInfo(trophyList.get(position)), activity);
            dismiss();
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    /**
     * 随奖杯数一起发出的奖杯信息（giftinfo）
     */
    static Map<String, Object> getTrophyInfo(Trophy trophy) {
        Map<String, Object> info = new HashMap<>();
        info.put("trophyname", trophy.getTrophyname());
        info.put("trophyimg", trophy.getTrophyimg());
        info.put("trophyvoice", trophy.getTrophyvoice());
        info.put("trophyIcon", trophy.getTrophyIcon());
        info.put("trophyeffect", trophy.getTrophyeffect());
        return info;
    }
}
