package com.zalnotra.toolcase;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 小白板：消息 BlackBoard_new（state：prepare 老师准备、dispatch 分发给学生、recycle 收回）。
 * 老师打开即准备，分发后学生的小白板打开可书写，收回时学生交上自己的白板（消息 tellall / MiniBlackBoard_upload，
 * 发给老师和助教）后关闭，老师的小白板下列出每个学生交上的白板；老师关闭时删除消息，所有人关闭
 */
public class SmallWhiteBoardPopupWindow implements View.OnClickListener {

    public static final String PREPARE = "prepare", DISPATCH = "dispatch", RECYCLE = "recycle";
    private static boolean showing;

    private final Activity mActivity;
    private PopupWindow popupWindow;
    private TextView tvAction;
    private BoardView board;
    private ViewGroup uploads;
    private String state;
    private boolean minimized;

    public SmallWhiteBoardPopupWindow(Activity activity) {
        mActivity = activity;
    }

    public static boolean isShowing() {
        return showing;
    }

    public String getState() {
        return state;
    }

    /** 老师从工具箱打开 */
    public void open() {
        publish(PREPARE);
    }

    private void publish(String newState) {
        try {
            JSONObject data = new JSONObject();
            data.put("state", newState);
            ToolCaseMgr.getInstance().pubToolMsg("BlackBoard_new", "BlackBoard_new", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRemoteMsg(boolean isPub, JSONObject data) {
        state = isPub ? data.optString("state", PREPARE) : null;
        boolean teacher = TKUserUtil.mySelf_isTeacher();
        if (!teacher && RECYCLE.equals(state) && board != null) {
            handIn();
        }
        showing = isPub && (teacher || DISPATCH.equals(state));
        if (!showing) {
            dismiss();
            return;
        }
        if (popupWindow == null) {
            View contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_tools_small_board, null);
            ViewGroup boardParent = contentView.findViewById(R.id.tk_fl_small_board);
            board = new BoardView(mActivity, new JSONArray(), 1);
            boardParent.addView(board, new ViewGroup.LayoutParams(KeyBoardUtil.dp2px(mActivity, 320), KeyBoardUtil.dp2px(mActivity, 200)));
            uploads = contentView.findViewById(R.id.tk_ll_small_board_uploads);
            tvAction = contentView.findViewById(R.id.tk_tv_small_board_action);
            tvAction.setVisibility(teacher ? View.VISIBLE : View.GONE);
            tvAction.setOnClickListener(this);
            contentView.findViewById(R.id.tools_img_close).setVisibility(teacher ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.tools_img_close).setOnClickListener(this);
            contentView.findViewById(R.id.tk_iv_minimize).setOnClickListener(this);
            popupWindow = ToolCaseMgr.getInstance().newToolWindow(contentView, null);
        }
        tvAction.setText(DISPATCH.equals(state) ? R.string.tk_small_board_recycle : R.string.tk_small_board_dispatch);
        if (!minimized) {
            ToolCaseMgr.getInstance().showToolWindow(popupWindow);
        }
    }

    /** 学生交上自己的白板：画过的线（dp 坐标） */
    private void handIn() {
        try {
            JSONObject data = new JSONObject();
            data.put("userId", TKUserUtil.mySelf_peerId());
            data.put("nickName", TKUserUtil.mySelf().getNickName());
            data.put("lines", board.lines);
            TKRoomManager.getInstance().pubMsg("tellall", "MiniBlackBoard_upload", "__allSuperUsers", data.toString(), true, "BlackBoard_new", null);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** 老师收到一个学生交上的白板：在小白板下按学生列出（同一学生再交则换成新的） */
    public void onUpload(JSONObject data) {
        if (popupWindow == null || !TKUserUtil.mySelf_isTeacher()) {
            return;
        }
        String userId = data.optString("userId");
        View old = uploads.findViewWithTag(userId);
        if (old != null) {
            uploads.removeView(old);
        }
        LinearLayout item = new LinearLayout(mActivity);
        item.setOrientation(LinearLayout.VERTICAL);
        item.setTag(userId);
        TextView name = new TextView(mActivity);
        name.setText(data.optString("nickName"));
        item.addView(name);
        JSONArray lines = data.optJSONArray("lines");
        item.addView(new BoardView(mActivity, lines == null ? new JSONArray() : lines, 0.5f),
                new ViewGroup.LayoutParams(KeyBoardUtil.dp2px(mActivity, 160), KeyBoardUtil.dp2px(mActivity, 100)));
        uploads.addView(item);
        View contentView = popupWindow.getContentView();
        contentView.measure(0, 0);
        popupWindow.update(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
    }

    /** 老师关闭小白板 */
    public void closePopWindow() {
        ToolCaseMgr.getInstance().delToolMsg("BlackBoard_new", "BlackBoard_new");
        ToolCaseMgr.getInstance().delToolMsg("tellall", "MiniBlackBoard_upload");
    }

    public void doMinimizeEvent(boolean minimize) {
        minimized = minimize;
        if (popupWindow == null) {
            return;
        }
        if (minimize) {
            popupWindow.dismiss();
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool(mActivity, ToolsMinimizeType.small_white_board, null, true);
        } else {
            ToolCaseMgr.getInstance().showToolWindow(popupWindow);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tools_img_close) {
            closePopWindow();
        } else if (id == R.id.tk_tv_small_board_action) {
            publish(DISPATCH.equals(state) ? RECYCLE : DISPATCH);
        } else if (id == R.id.tk_iv_minimize) {
            doMinimizeEvent(true);
        }
    }

    private void dismiss() {
        minimized = false;
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
            board = null;
            MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.small_white_board);
            ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.small_white_board);
        }
    }

    /** 书写区：手指划过的线，每条线是一串 x, y（dp）；scale 不为 1 时是只读的缩小的白板（老师看学生交上的） */
    static class BoardView extends View {
        final JSONArray lines;
        private final float scale;
        private final float density;
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        BoardView(Context context, JSONArray lines, float scale) {
            super(context);
            this.lines = lines;
            this.scale = scale;
            density = context.getResources().getDisplayMetrics().density;
            setBackgroundColor(Color.WHITE);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(4 / scale);
            for (int i = 0; i < lines.length(); i++) {
                JSONArray line = lines.optJSONArray(i);
                for (int j = 0; line != null && j + 1 < line.length(); j += 2) {
                    if (j == 0) {
                        path.moveTo(line.optInt(j) * density, line.optInt(j + 1) * density);
                    } else {
                        path.lineTo(line.optInt(j) * density, line.optInt(j + 1) * density);
                    }
                }
            }
        }

        @SuppressLint("ClickableViewAccessibility")
        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (scale != 1) {
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                path.moveTo(event.getX(), event.getY());
                lines.put(new JSONArray());
            } else {
                path.lineTo(event.getX(), event.getY());
            }
            lines.optJSONArray(lines.length() - 1).put(Math.round(event.getX() / density)).put(Math.round(event.getY() / density));
            invalidate();
            return true;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            canvas.scale(scale, scale);
            canvas.drawPath(path, paint);
        }
    }
}
