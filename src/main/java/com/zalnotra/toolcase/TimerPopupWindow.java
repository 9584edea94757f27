package com.zalnotra.toolcase;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.utils.TKUserUtil;

import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 计时器：老师设定分钟数并开始、暂停、重置，消息 timer（isShow、isStatus 是否在走、time 剩余秒数）发到房间，
 * 所有人的窗口从收到的剩余秒数开始每秒倒数，到 0 显示时间到
 */
public class TimerPopupWindow implements View.OnClickListener {

    private static volatile TimerPopupWindow instance;
    private static final int MAX_TIME = 99 * 60 + 59;

    private PopupWindow popupWindow;
    private TextView tvTime, tvEnd, tvStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /** 老师设定的时长与当前剩余（秒） */
    private int setTime = 5 * 60;
    private int remaining = setTime;
    private boolean running;

    private final Runnable tick = new Runnable() {
        @Override
        public void run() {
            if (remaining > 0) {
                remaining--;
            }
            updateTime();
            if (remaining > 0) {
                handler.postDelayed(this, 1000);
            } else {
                running = false;
                updateTime();
            }
        }
    };

    public static TimerPopupWindow getInstance() {
        if (instance == null) {
            synchronized (TimerPopupWindow.class) {
                if (instance == null) {
                    instance = new TimerPopupWindow();
                }
            }
        }
        return instance;
    }

    /** 老师从工具箱打开：把设定的时间发到房间 */
    public void open() {
        remaining = setTime;
        publish(false);
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public int getRemaining() {
        return remaining;
    }

    private void publish(boolean start) {
        try {
            JSONObject data = new JSONObject();
            data.put("isShow", true);
            data.put("isStatus", start);
            data.put("time", remaining);
            ToolCaseMgr.getInstance().pubToolMsg("timer", "timerMesg", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRemoteMsg(boolean isPub, JSONObject data, long ts, boolean inList) {
        if (!isPub) {
            dismiss();
            return;
        }
        show();
        handler.removeCallbacks(tick);
        remaining = Math.max(0, data.optInt("time", remaining));
        if (inList && data.optBoolean("isStatus")) { // running before this user came: the time left at ts, less the seconds since
            remaining = (int) Math.max(0, remaining - (RoomOperation.serviceTime - ts));
        }
        running = data.optBoolean("isStatus") && remaining > 0;
        updateTime();
        if (running) {
            handler.postDelayed(tick, 1000);
        }
    }

    private void show() {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(ToolCaseMgr.getInstance().getActivity()).inflate(R.layout.tk_layout_tools_timer, null);
            tvTime = contentView.findViewById(R.id.tk_tv_timer);
            tvEnd = contentView.findViewById(R.id.tk_tv_timer_end);
            tvStart = contentView.findViewById(R.id.tk_tv_timer_start);
            boolean teacher = TKUserUtil.mySelf_isTeacher();
            contentView.findViewById(R.id.tk_ll_timer_control).setVisibility(teacher ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.tools_img_close).setVisibility(teacher ? View.VISIBLE : View.GONE);
            for (int id : new int[]{R.id.tools_img_close, R.id.tk_tv_timer_minus, R.id.tk_tv_timer_plus, R.id.tk_tv_timer_start, R.id.tk_tv_timer_reset}) {
                contentView.findViewById(id).setOnClickListener(this);
            }
            popupWindow = ToolCaseMgr.getInstance().newToolWindow(contentView, () -> ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.timer));
        }
        ToolCaseMgr.getInstance().showToolWindow(popupWindow);
    }

    private void updateTime() {
        if (tvTime == null) {
            return;
        }
        tvTime.setText(String.format(Locale.US, "%02d:%02d", remaining / 60, remaining % 60));
        tvEnd.setVisibility(remaining == 0 ? View.VISIBLE : View.GONE);
        tvStart.setText(running ? R.string.tk_timer_pause : R.string.tk_timer_start);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tools_img_close) {
            ToolCaseMgr.getInstance().delToolMsg("timer", "timerMesg");
        } else if (id == R.id.tk_tv_timer_minus || id == R.id.tk_tv_timer_plus) {
            if (!running) {
                setTime = Math.max(60, Math.min(MAX_TIME, setTime + (id == R.id.tk_tv_timer_plus ? 60 : -60)));
                remaining = setTime;
                publish(false);
            }
        } else if (id == R.id.tk_tv_timer_start) {
            if (remaining == 0) {
                remaining = setTime;
            }
            publish(!running);
        } else if (id == R.id.tk_tv_timer_reset) {
            remaining = setTime;
            publish(false);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(tick);
        running = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
