package com.zalnotra.toolcase;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.utils.TKUserUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 教室布局选择：1 常规（白板加视频）、2 主讲视频、3 全部视频。老师的选择以 switchLayout 消息（nowLayout）发到房间，
 * 其他人只改本地；layoutState 为当前布局，2、3 没有白板区，答题器随之隐藏
 */
public class LayoutPopupWindow implements View.OnClickListener {

    private static volatile LayoutPopupWindow instance;
    private static final int[] ITEMS = {R.id.tk_tv_layout_normal, R.id.tk_tv_layout_speaker, R.id.tk_tv_layout_video};

    public int layoutState = 1;
    private PopupWindow popupWindow;

    public static LayoutPopupWindow getInstance() {
        if (instance == null) {
            synchronized (LayoutPopupWindow.class) {
                if (instance == null) {
                    instance = new LayoutPopupWindow();
                }
            }
        }
        return instance;
    }

    public void showPopupWindow(LinearLayout anchor) {
        View contentView = LayoutInflater.from(anchor.getContext()).inflate(R.layout.tk_layout_pop_layout, null);
        for (int i = 0; i < ITEMS.length; i++) {
            View item = contentView.findViewById(ITEMS[i]);
            item.setSelected(layoutState == i + 1);
            item.setOnClickListener(this);
        }
        popupWindow = new PopupWindow(contentView, -2, -2, true);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        popupWindow.showAsDropDown(anchor);
    }

    public PopupWindow getLayoutPopupWindow() {
        return popupWindow;
    }

    @Override
    public void onClick(View v) {
        int state = 1;
        for (int i = 0; i < ITEMS.length; i++) {
            if (ITEMS[i] == v.getId()) {
                state = i + 1;
            }
        }
        if (TKUserUtil.mySelf_isTeacher()) {
            try {
                JSONObject data = new JSONObject();
                data.put("nowLayout", state);
                ToolCaseMgr.getInstance().pubToolMsg("switchLayout", "switchLayout", data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            onSwitchLayout(state);
        }
        dismiss();
    }

    /** 布局改变：没有白板区的布局下隐藏答题器 */
    public void onSwitchLayout(int state) {
        layoutState = state;
        AnswerPopupWindow answer = AnswerPopupWindow.getInstance();
        if (answer.isShowing() || answer.getPopupWindow() != null) {
            boolean hide = RoomInfo.getInstance().getRoomType() == 0 ? state == 3 : state == 2 || state == 3;
            answer.setVisibility(hide ? View.GONE : View.VISIBLE);
        }
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }
}
