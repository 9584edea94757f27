package com.zalnotra.toolcase;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.ui.dialog.ResponderFeedbackDialog;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 抢答器：消息 qiangDaQi（isShow、begin 是否开始、blinkTime 倒数秒数、userAdmin/userId 抢到的人）。
 * 老师开始后倒数 blinkTime 秒，学生才能点"抢"，抢答以 QiangDaZhe 消息发出；老师收到的第一条即为抢到的人，
 * 再把结果发到房间。倒数结束后 WAIT_TIME 秒内没人抢，老师发出无人抢答的结果
 */
public class ResponderPopupWindow implements View.OnClickListener {

    private static volatile ResponderPopupWindow instance;
    static final int WAIT_TIME = 10;

    private PopupWindow popupWindow;
    private TextView tvState, tvStart, tvGrab;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean begun;
    private boolean canGrab;
    private String winnerId;
    private int countdown;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            if (--countdown > 0) {
                tvState.setText(String.valueOf(countdown));
                handler.postDelayed(this, 1000);
            } else {
                canGrab = true;
                tvState.setText(R.string.tk_responder_go);
                tvGrab.setEnabled(true);
                if (TKUserUtil.mySelf_isTeacher()) {
                    handler.postDelayed(nobody, WAIT_TIME * 1000L);
                }
            }
        }
    };

    private final Runnable nobody = () -> publishResult("", "");

    public static ResponderPopupWindow getInstance() {
        if (instance == null) {
            synchronized (ResponderPopupWindow.class) {
                if (instance == null) {
                    instance = new ResponderPopupWindow();
                }
            }
        }
        return instance;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    /** 老师从工具箱打开 */
    public void open() {
        publishState(false);
    }

    private void publishState(boolean begin) {
        try {
            JSONObject data = new JSONObject();
            data.put("isShow", true);
            data.put("begin", begin);
            data.put("userAdmin", "");
            data.put("blinkTime", 3);
            ToolCaseMgr.getInstance().pubToolMsg("qiangDaQi", "qiangDaQiMesg", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void publishResult(String userId, String nickName) {
        try {
            JSONObject data = new JSONObject();
            data.put("isShow", true);
            data.put("begin", false);
            data.put("userAdmin", nickName);
            data.put("userId", userId);
            ToolCaseMgr.getInstance().pubToolMsg("qiangDaQi", "qiangDaQiMesg", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRemoteMsg(boolean isPub, JSONObject data) {
        handler.removeCallbacks(blink);
        handler.removeCallbacks(nobody);
        if (!isPub) {
            dismiss();
            return;
        }
        show();
        begun = data.optBoolean("begin");
        canGrab = false;
        tvGrab.setEnabled(false);
        String userAdmin = data.optString("userAdmin");
        if (begun) {
            winnerId = null;
            countdown = data.optInt("blinkTime", 3) + 1;
            blink.run();
        } else if (data.has("userId")) {
            // 结果：抢到的人或无人抢答
            tvState.setText(TextUtils.isEmpty(userAdmin) ? ToolCaseMgr.getInstance().getActivity().getString(R.string.tk_responder_nobody) : userAdmin);
            if (TKUserUtil.mySelf_isTeacher()) {
                Activity activity = ToolCaseMgr.getInstance().getActivity();
                ResponderFeedbackDialog dialog = ResponderFeedbackDialog.getInstance(activity);
                dialog.showWithContext(activity);
                dialog = ResponderFeedbackDialog.getInstance(activity);
                if (TextUtils.isEmpty(userAdmin)) {
                    dialog.showResponderFailure();
                } else {
                    dialog.showResponderSuccess(userAdmin, data.optString("userId"));
                }
            }
        } else {
            tvState.setText(R.string.tk_responder_ready);
        }
        tvStart.setVisibility(TKUserUtil.mySelf_isTeacher() && !begun ? View.VISIBLE : View.GONE);
    }

    /** 老师收到学生的抢答：开始后第一个到的即为抢到的人 */
    public void onResponder(String userId, String nickName) {
        if (!TKUserUtil.mySelf_isTeacher() || !begun || winnerId != null) {
            return;
        }
        winnerId = userId;
        handler.removeCallbacks(nobody);
        publishResult(userId, nickName);
    }

    public String getWinnerId() {
        return winnerId;
    }

    private void show() {
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(ToolCaseMgr.getInstance().getActivity()).inflate(R.layout.tk_layout_tools_responder, null);
            tvState = contentView.findViewById(R.id.tk_tv_responder_state);
            tvStart = contentView.findViewById(R.id.tk_tv_responder_start);
            tvGrab = contentView.findViewById(R.id.tk_tv_responder_grab);
            boolean teacher = TKUserUtil.mySelf_isTeacher();
            tvGrab.setVisibility(TKUserUtil.mySelf_isStudent() ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.tools_img_close).setVisibility(teacher ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.tools_img_close).setOnClickListener(this);
            tvStart.setOnClickListener(this);
            tvGrab.setOnClickListener(this);
            popupWindow = ToolCaseMgr.getInstance().newToolWindow(contentView, () -> ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.responder));
        }
        ToolCaseMgr.getInstance().showToolWindow(popupWindow);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tools_img_close) {
            ToolCaseMgr.getInstance().delToolMsg("qiangDaQi", "qiangDaQiMesg");
        } else if (id == R.id.tk_tv_responder_start) {
            publishState(true);
        } else if (id == R.id.tk_tv_responder_grab && canGrab) {
            canGrab = false;
            tvGrab.setEnabled(false);
            try {
                JSONObject data = new JSONObject();
                data.put("userId", TKUserUtil.mySelf_peerId());
                data.put("nickName", TKUserUtil.mySelf().getNickName());
                if (RoomSession.isClassBegin) {
                    TKRoomManager.getInstance().pubMsg("QiangDaZhe", "QiangDaZhe_" + TKUserUtil.mySelf_peerId(), "__allSuperUsers", data.toString(), false, "qiangDaQiMesg", null);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void dismiss() {
        handler.removeCallbacks(blink);
        handler.removeCallbacks(nobody);
        begun = false;
        canGrab = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }
}
