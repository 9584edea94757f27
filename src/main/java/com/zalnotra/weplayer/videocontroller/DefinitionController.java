package com.zalnotra.weplayer.videocontroller;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.zalnotra.R;

import java.util.Locale;

/**
 * 回放用的控制器：标准控制栏加倍速按钮，点一次换下一档倍速
 */
public class DefinitionController extends StandardVideoController {

    private static final float[] SPEEDS = {1.0f, 1.25f, 1.5f, 2.0f, 0.75f};
    private TextView mSpeedView;
    private int mSpeedIndex;

    public DefinitionController(Context context) {
        super(context);
    }

    /**
     * 显示倍速按钮
     */
    public void setSpeed() {
        mSpeedView = mControllerView.findViewById(R.id.tv_speed);
        mSpeedView.setVisibility(View.VISIBLE);
        mSpeedView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSpeedIndex = (mSpeedIndex + 1) % SPEEDS.length;
                mMediaPlayer.setSpeed(SPEEDS[mSpeedIndex]);
                showSpeed();
            }
        });
        showSpeed();
    }

    /**
     * 播放器重新打开后回到 1 倍速
     */
    public void resetSpeed() {
        mSpeedIndex = 0;
        if (mSpeedView != null) {
            showSpeed();
        }
    }

    private void showSpeed() {
        mSpeedView.setText(String.format(Locale.US, "%sX", SPEEDS[mSpeedIndex]));
    }
}
