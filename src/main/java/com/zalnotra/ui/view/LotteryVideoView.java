package com.zalnotra.ui.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 视频转盘：在学生中抽一人。消息 videoDisk（isShow，抽中后带 userId、nickName）；老师点开始随机抽一名学生发到房间，
 * 所有人的界面先滚动学生名字 ROLL_TIME 毫秒，再停在抽中的人上
 */
public class LotteryVideoView extends FrameLayout implements View.OnClickListener {

    static final int ROLL_TIME = 2000;
    private static boolean showing;

    private final TextView tvName;
    private final View tvStart;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Random random = new Random();
    private String selectedId;

    public LotteryVideoView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_video_lottery, this, true);
        tvName = findViewById(R.id.tk_tv_video_lottery_name);
        tvStart = findViewById(R.id.tk_tv_video_lottery_start);
        tvStart.setOnClickListener(this);
        findViewById(R.id.tools_img_close).setOnClickListener(this);
        setVisibility(GONE);
    }

    public static boolean isShowing() {
        return showing;
    }

    public String getSelectedId() {
        return selectedId;
    }

    /** 老师从工具箱打开 */
    public void open() {
        publish(null);
    }

    private void publish(RoomUser user) {
        try {
            JSONObject data = new JSONObject();
            data.put("isShow", true);
            if (user != null) {
                data.put("userId", user.getPeerId());
                data.put("nickName", user.getNickName());
            }
            ToolCaseMgr.getInstance().pubToolMsg("videoDisk", "videoDisk", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private static List<RoomUser> students() {
        List<RoomUser> list = new ArrayList<>();
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (user.getRole() == 2) {
                list.add(user);
            }
        }
        return list;
    }

    public void onRemoteMsg(boolean isPub, JSONObject data) {
        handler.removeCallbacksAndMessages(null);
        showing = isPub;
        setVisibility(isPub ? VISIBLE : GONE);
        if (!isPub) {
            selectedId = null;
            ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.video_turntable);
            return;
        }
        boolean teacher = TKUserUtil.mySelf_isTeacher();
        tvStart.setVisibility(teacher ? VISIBLE : GONE);
        findViewById(R.id.tools_img_close).setVisibility(teacher ? VISIBLE : GONE);
        selectedId = data.optString("userId");
        String nickName = data.optString("nickName");
        if (TextUtils.isEmpty(selectedId)) {
            tvName.setText(R.string.turntable_video);
            return;
        }
        List<RoomUser> students = students();
        long start = SystemClock.uptimeMillis();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (SystemClock.uptimeMillis() - start >= ROLL_TIME || students.isEmpty()) {
                    tvName.setText(nickName);
                    return;
                }
                tvName.setText(students.get(random.nextInt(students.size())).getNickName());
                handler.postDelayed(this, 100);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tools_img_close) {
            ToolCaseMgr.getInstance().delToolMsg("videoDisk", "videoDisk");
        } else if (v.getId() == R.id.tk_tv_video_lottery_start) {
            List<RoomUser> students = students();
            if (!students.isEmpty()) {
                publish(students.get(random.nextInt(students.size())));
            }
        }
    }
}
