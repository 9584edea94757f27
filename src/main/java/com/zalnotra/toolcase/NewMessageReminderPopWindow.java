/*
 * Shows a short-lived popup announcing an incoming chat message, through one lazily created shared
 * instance. showPopupWindow rebuilds the views only when the context changes. It then queues the
 * on-screen placement next to the anchor, fills the role badge, nickname and message text, and
 * starts a 3-second timer that dismisses the popup. A touch on the popup is classed in Action: a
 * tap calls popClick.showChatList and a leftward swipe calls dissmis. Every dismissal is forwarded
 * to the OnDisMissListener set at that moment, so both callbacks should be set before showing.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.tools.HttpTextView;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.ui.view.BasePopupWindow;
import com.zalnotra.ui.view.MyIm;
import com.velmeren.room.entity.RoomUser;

import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class NewMessageReminderPopWindow {

    /**
     * Volatile so that the double-checked locking in getInstance never hands out a reference to a
     * half-built object.
     */
    private static volatile NewMessageReminderPopWindow instance;
    private BasePopupWindow newMessageReminderPop;

    private LinearLayout new_msg_ll;
    private TextView tv_role;
    private TextView txt_msg_nickname;
    private HttpTextView txt_ch_msg;

    private View contentView;
    private popClick popClick;
    private Context mContext;
    private CountDownTimer countDownTimer;

    /**
     * Gesture coordinates shared between the touch listener and Action: x1/y1 come from
     * ACTION_DOWN, and x2/y2 from ACTION_UP or ACTION_CANCEL.
     */
    float x1 = 0;
    float x2 = 0;
    float y1 = 0;
    float y2 = 0;

    /**
     * Throws if an instance already exists, so getInstance stays the only way to create one.
     */
    private NewMessageReminderPopWindow() {

        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }

    }

    public static NewMessageReminderPopWindow getInstance() {
        if (instance == null) {
            synchronized (NewMessageReminderPopWindow.class) {
                if (instance == null) {
                    instance = new NewMessageReminderPopWindow();
                }
            }
        }
        return instance;
    }

    public interface popClick {
        void showChatList();
    }

    public interface OnDisMissListener {
        void onDisMiss();
    }

    public OnDisMissListener onDisMissListener;


    public void setOnDisMissListener(OnDisMissListener onDisMissListener) {
        this.onDisMissListener = onDisMissListener;
    }

    /**
     * Does nothing while mContext is null. Otherwise it inflates and scales the layout, wraps it
     * in a new BasePopupWindow and caches the views that initData writes to.
     */
    private void initWindow() {

        if (mContext == null) {
            return;
        }

        contentView = LayoutInflater.from(mContext).inflate(R.layout.new_message_reminder_pop, null);
        ScreenScale.scaleView(contentView, "NewMessageReminderPopWindow");
        newMessageReminderPop = new BasePopupWindow(mContext);
        newMessageReminderPop.setContentView(contentView);
        newMessageReminderPop.setBackgroundDrawable(new BitmapDrawable());
        newMessageReminderPop.setOutsideTouchable(false);


        new_msg_ll = contentView.findViewById(R.id.new_msg_ll);
        tv_role = contentView.findViewById(R.id.tv_role);
        txt_msg_nickname = contentView.findViewById(R.id.txt_msg_nickname);
        txt_ch_msg = contentView.findViewById(R.id.txt_ch_msg);

    }

    /**
     * roomUser and block must be non-null, because initData reads them without checks. Contexts
     * are compared by reference, so a different context always rebuilds the window.
     */
    public void showPopupWindow(Context context, View v, RoomUser roomUser, JSONObject block) {
        boolean contextChanged = mContext != context;
        mContext = context;
        if (contentView == null || contextChanged) {
            initWindow();
        }


        contentView.measure(0, 0);
        contentView.getMeasuredHeight();

        // These early returns leave the views unfilled and start no timer, so nothing dismisses
        // the popup later.
        if (v == null || newMessageReminderPop == null) {
            return;
        }
        if (v.getContext() == null) { // 上下文为null
            return;
        }
        if (v.getContext() instanceof Activity) {
            Activity activity = (Activity) v.getContext();
            if (activity.isFinishing() || activity.isDestroyed()) {
                return; // 如果 Activity 已经开始销毁，直接返回
            }
        }
        // Posting defers placement until the anchor has been laid out, so getLocationOnScreen and
        // getHeight return real values.
        v.post(() -> {
            int[] location = new int[2];
            v.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];

            // 转换为 PX
            int heightPx = (int) (100 * mContext.getResources().getDisplayMetrics().density);

            // 最终弹窗 y 位置
            int finalY = y + v.getHeight() - heightPx;


            newMessageReminderPop.showAtLocation(
                    v,
                    Gravity.NO_GRAVITY,
                    x,
                    finalY
            );
        });

        // Reads onDisMissListener when the dismissal happens, so a listener set after showing
        // still gets the call.
        newMessageReminderPop.setOnDismissListener(() -> {
            if (onDisMissListener != null) {
                onDisMissListener.onDisMiss();
            }
        });


        initData(roomUser, block);
        initClick();
    }

    private void initClick() {
        // Returning true consumes ACTION_DOWN, which is required for the view to receive the
        // matching ACTION_UP or ACTION_CANCEL.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        x1 = event.getX();
                        y1 = event.getY();
                        break;
                    case MotionEvent.ACTION_UP:
                    // A cancelled gesture is judged like a completed one, using wherever the
                    // finger last was.
                    case MotionEvent.ACTION_CANCEL:
                        x2 = event.getX();
                        y2 = event.getY();

                        Action(x1, x2, y1, y2);
                        break;
                }
                return true;
            }

        });
    }

    /**
     * Uses the Euclidean distance between down and up points. Example: (100,50) to (103,54) gives
     * a distance of 5, which counts as a tap and opens the chat list. (100,50) to (40,58) gives
     * about 60.5; since |dx|=60 is at least |dy|=8 and dx is negative, it dismisses. Rightward or
     * mostly vertical swipes do nothing.
     */
    private void Action(float x1, float x2, float y1, float y2) {
        float distance = (float) Math.sqrt((x2 - x1) * (x2 - x1) // 计算路程
                + (y2 - y1) * (y2 - y1));
        // 当路程小于一定距离时做处理
        if (distance < 10) {
            if (popClick != null) {
                popClick.showChatList();
            }
            return;
        }

        if (Math.abs(x2 - x1) >= Math.abs(y2 - y1)) {
            if (x2 - x1 > 0) {
                return;
            }
            // 向左滑动
            dissmis();
            return;
        }
    }

    /**
     * Role 0 gets the teacher badge and role 1 the assistant badge; any other role hides the
     * badge.
     */
    private void initData(RoomUser roomUser, JSONObject block) {

        if (roomUser.getRole() == 0) {
            tv_role.setText(R.string.teacher);
            tv_role.setBackgroundResource(R.drawable.bg_ff3997f8_7);
            tv_role.setVisibility(View.VISIBLE);
        } else if (roomUser.getRole() == 1) {
            tv_role.setText(R.string.assistant);
            tv_role.setBackgroundResource(R.drawable.bg_28b819_7);
            tv_role.setVisibility(View.VISIBLE);
        } else {
            tv_role.setVisibility(View.GONE);
        }
        txt_msg_nickname.setText(roomUser.getNickName());

        block.optInt("type");
        String message = block.optString("msg");

        String msgtype = block.optString("msgtype");

        // Image-only and red-envelope messages show a bracketed placeholder instead of their text.
        if ("onlyimg".equals(msgtype)) {
            txt_ch_msg.setText("【" + mContext.getString(R.string.image) + "】");
        } else if ("redenvelope".equals(msgtype)) {
            txt_ch_msg.setText("【" + mContext.getString(R.string.red_packets) + "】");
        } else {
            if ("block".equals(block.optString("suggestion")) && mContext != null) {
                txt_ch_msg.setText(mContext.getString(R.string.tk_block_sensitive_words));
            } else {
                txt_ch_msg.setText(message);
            }
            // Repeats the "block" check so that emoji and link spans are applied only to the real
            // message and never to the sensitive-words notice; an empty message stays plain text.
            if (!TextUtils.isEmpty(message) && !("block".equals(block.optString("suggestion")) && mContext != null)) {
                SpannableStringBuilder builder = getFace(message, txt_ch_msg);
                // Roles 2 and 98 get clickable links only when
                // RoomControler.isAllowedSendChatUrl() allows it; every other role always goes
                // through setUrlText.
                if (roomUser.getRole() == 2 || roomUser.getRole() == 98) {
                    if (RoomControler.isAllowedSendChatUrl()) {
                        txt_ch_msg.setUrlText(builder);
                    } else {
                        txt_ch_msg.setText(builder);
                    }
                } else {
                    txt_ch_msg.setUrlText(builder);
                }
            }
        }

        // Restarted for each message, so the popup stays up for 3 seconds after the latest one.
        countDown3s();

    }

    /**
     * 处理表情
     */
    private SpannableStringBuilder getFace(String str, TextView textView) {
        // Replaces each emoji token with a scaled image span while keeping the original text
        // underneath.
        SpannableStringBuilder builder = new SpannableStringBuilder(str);
        // Matches "[", any run of "e", then "m_", one or two digits and "]". For "[em_12]", the
        // last piece after splitting on "[" is "em_12]"; dropping its final character loads the
        // asset face/em_12.png.
        Pattern pattern = Pattern.compile("(\\[e*m_)\\d{1,2}(\\])");
        Matcher m = pattern.matcher(str);
        while (m.find()) {
            String faceName = m.group();
            try {
                String[] split = faceName.split("\\[");
                String substring = split[split.length - 1].substring(0, split[split.length - 1].length() - 1);
                InputStream ins = mContext.getAssets().open("face/" + substring + ".png");

                Bitmap map = BitmapFactory.decodeStream(ins);
                ins.close();
                // Scales the image to a square twice the text size; a text size of 30 px gives a
                // 60x60 bitmap.
                Bitmap smallBitmap = Bitmap.createScaledBitmap(map, ((int) (textView.getTextSize() * 2)), ((int) (textView.getTextSize() * 2)), true);

                MyIm span = new MyIm(mContext, smallBitmap);
                builder.setSpan(span, m.start(), m.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return builder;
    }

    private void countDown3s() {

        // Cancels any running countdown first so that an earlier message's timer cannot close the
        // popup early.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }

        countDownTimer = new CountDownTimer(3000, 3000) {

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                newMessageReminderPop.dismiss();
            }
        }.start();
    }

    /**
     * Closes the popup if it is showing. It then cancels the timer and calls its onFinish
     * directly, which calls dismiss on the popup once more, before dropping the timer.
     */
    public void dissmis() {
        if (newMessageReminderPop != null && newMessageReminderPop.isShowing()) {
            newMessageReminderPop.dismiss();
        }

        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer.onFinish();
            countDownTimer = null;
        }
    }


    /**
     * Replaces the tap handler; Action reads it at gesture time and skips the call when it is
     * null.
     */
    public void setPopClick(NewMessageReminderPopWindow.popClick mPopClick) {
        this.popClick = mPopClick;
    }
}
