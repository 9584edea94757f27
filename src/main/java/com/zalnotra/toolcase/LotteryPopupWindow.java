package com.zalnotra.toolcase;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.zalnotra.toolcase.toolsmenu.SmallToolsEnum;
import com.zalnotra.toolcase.toolsmenu.ToolsPopupWindow;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.utils.TKUserUtil;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 转盘：消息 dial（isShow、rotationAngle 转盘停下的角度）。老师点开始时在当前角度上加几圈和一个随机角度发到房间，
 * 所有人的转盘转到同一角度，指针（正上方）所指的格即结果
 */
public class LotteryPopupWindow implements View.OnClickListener {

    private static volatile LotteryPopupWindow instance;
    static final int SECTORS = 6;

    private PopupWindow popupWindow;
    private WheelView wheelView;
    private View tvStart;
    private float angle;
    private final Random random = new Random();

    public static LotteryPopupWindow getInstance() {
        if (instance == null) {
            synchronized (LotteryPopupWindow.class) {
                if (instance == null) {
                    instance = new LotteryPopupWindow();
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
        publish(angle);
    }

    private void publish(float rotationAngle) {
        try {
            JSONObject data = new JSONObject();
            data.put("isShow", true);
            data.put("rotationAngle", rotationAngle);
            ToolCaseMgr.getInstance().pubToolMsg("dial", "dialMesg", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void onRemoteMsg(boolean isPub, JSONObject data) {
        if (!isPub) {
            dismiss();
            return;
        }
        show();
        float target = (float) data.optDouble("rotationAngle", 0);
        if (target != angle) {
            angle = target;
            wheelView.animate().rotation(target).setDuration(3000).start();
        } else {
            wheelView.setRotation(target);
        }
    }

    /** 转盘停在 angle 时指针所指的格（0 起） */
    public static int sectorAt(float angle) {
        float a = ((-angle) % 360 + 360) % 360;
        return (int) (a / (360f / SECTORS)) % SECTORS;
    }

    public float getAngle() {
        return angle;
    }

    private void show() {
        if (popupWindow == null) {
            Context context = ToolCaseMgr.getInstance().getActivity();
            View contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_tools_lottery, null);
            ViewGroup wheelParent = contentView.findViewById(R.id.tk_fl_lottery_wheel);
            wheelView = new WheelView(context);
            int size = KeyBoardUtil.dp2px(context, 200);
            wheelParent.addView(wheelView, 0, new ViewGroup.LayoutParams(size, size));
            wheelView.setRotation(angle);
            tvStart = contentView.findViewById(R.id.tk_tv_lottery_start);
            boolean teacher = TKUserUtil.mySelf_isTeacher();
            tvStart.setVisibility(teacher ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.tools_img_close).setVisibility(teacher ? View.VISIBLE : View.GONE);
            contentView.findViewById(R.id.tools_img_close).setOnClickListener(this);
            tvStart.setOnClickListener(this);
            popupWindow = ToolCaseMgr.getInstance().newToolWindow(contentView, () -> ToolsPopupWindow.getInstance().setSmallToolReset(SmallToolsEnum.turntable));
        }
        ToolCaseMgr.getInstance().showToolWindow(popupWindow);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tools_img_close) {
            ToolCaseMgr.getInstance().delToolMsg("dial", "dialMesg");
        } else if (v.getId() == R.id.tk_tv_lottery_start) {
            publish(angle + 5 * 360 + random.nextInt(360));
        }
    }

    public void dismiss() {
        if (popupWindow != null) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    /** 转盘：SECTORS 个不同颜色的扇形，标 1..SECTORS */
    static class WheelView extends View {
        private static final int[] COLORS = {0xFFEB4E3D, 0xFFFFB020, 0xFF3997F8, 0xFF4CAF50, 0xFF9C27B0, 0xFF00BCD4};
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();

        WheelView(Context context) {
            super(context);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            rect.set(0, 0, getWidth(), getHeight());
            float sweep = 360f / SECTORS;
            paint.setTextSize(getWidth() / 10f);
            paint.setTextAlign(Paint.Align.CENTER);
            for (int i = 0; i < SECTORS; i++) {
                paint.setColor(COLORS[i % COLORS.length]);
                canvas.drawArc(rect, -90 + i * sweep, sweep, true, paint);
                double mid = Math.toRadians(-90 + (i + 0.5) * sweep);
                paint.setColor(Color.WHITE);
                canvas.drawText(String.valueOf(i + 1), (float) (getWidth() / 2f + Math.cos(mid) * getWidth() / 3),
                        (float) (getHeight() / 2f + Math.sin(mid) * getHeight() / 3), paint);
            }
        }
    }
}
