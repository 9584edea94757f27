package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

/**
 * 播放器的倍速：在播放控制条右上角加一个倍速按钮，点开选 0.5 到 2 倍
 */
public class VideoSpeedUtil {

    private static final float[] SPEEDS = {0.5f, 1.0f, 1.25f, 1.5f, 2.0f};
    private static volatile VideoSpeedUtil mInstance;
    private PopupWindow speedPop;
    private TextView speedButton;

    public static VideoSpeedUtil getInstance() {
        if (mInstance == null) {
            synchronized (VideoSpeedUtil.class) {
                if (mInstance == null) {
                    mInstance = new VideoSpeedUtil();
                }
            }
        }
        return mInstance;
    }

    public void onSetSpeed(Activity activity, CustomVideoView videoView, MediaController mediaController, MediaPlayer player) {
        if (speedButton == null) {
            speedButton = newSpeedText(activity, 1.0f);
            mediaController.addView(speedButton, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.TOP));
        }
        speedButton.setOnClickListener(v -> showSpeedPop(activity, player));
    }

    private void showSpeedPop(Activity activity, MediaPlayer player) {
        LinearLayout list = new LinearLayout(activity);
        list.setOrientation(LinearLayout.VERTICAL);
        list.setBackgroundResource(R.color.color_232325_p50);
        for (float speed : SPEEDS) {
            TextView item = newSpeedText(activity, speed);
            item.setOnClickListener(v -> {
                player.setPlaybackParams(player.getPlaybackParams().setSpeed(speed));
                speedButton.setText(item.getText());
                speedPop.dismiss();
            });
            list.addView(item);
        }
        speedPop = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        speedPop.setBackgroundDrawable(new ColorDrawable());
        speedPop.showAsDropDown(speedButton);
    }

    private static TextView newSpeedText(Activity activity, float speed) {
        TextView text = new TextView(activity);
        text.setText(speed + "X");
        text.setTextColor(activity.getResources().getColor(R.color.white));
        text.setPadding(24, 12, 24, 12);
        return text;
    }

    public void onDestroy() {
        if (speedPop != null && speedPop.isShowing()) {
            speedPop.dismiss();
        }
        speedPop = null;
        speedButton = null;
    }
}
