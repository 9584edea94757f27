package com.zalnotra.weplayer.widget;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zalnotra.R;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.weplayer.util.TimeShiftVideoUtils;

import java.util.Locale;

/**
 * 大班直播的时移控件：进度条是开课以来的时长（updateTime 每秒更新）。拖回之前的时刻就用时移播放器
 * 从那一刻播放直播录制（checkroom 的 pullurl.timeshiftUrl），拖到最右或点“回到直播”回到直播；
 * 单击直播画面显示/隐藏控件
 */
public class MediaControlView extends RelativeLayout {

    public final OnClickListener onClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            setVisibility(getVisibility() == VISIBLE ? GONE : VISIBLE);
        }
    };

    private TXCloudVideoView shiftVideoView;
    private OnTimeShiftStateListener listener;
    private ImageView playButton;
    private TextView backLive;
    private SeekBar seekBar;
    private TextView timeText;
    private Activity activity;
    private boolean isTimeShift;
    private boolean isPaused;
    private boolean isClassOver;
    private boolean isTracking;

    public interface OnTimeShiftStateListener {
        void onStartTimeShift();

        void onStartLive();

        void onPauseAll();
    }

    public MediaControlView(Context context) {
        super(context);
    }

    public void setActivity(Activity activity, ViewGroup liveView, TXCloudVideoView shiftVideoView, OnTimeShiftStateListener listener) {
        this.activity = activity;
        this.shiftVideoView = shiftVideoView;
        this.listener = listener;
        LayoutInflater.from(getContext()).inflate(R.layout.tk_layout_media_control, this);
        playButton = findViewById(R.id.iv_media_play);
        backLive = findViewById(R.id.tv_media_back_live);
        seekBar = findViewById(R.id.sb_media_time);
        timeText = findViewById(R.id.tv_media_time);
        playButton.setSelected(true);
        playButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onPlayClick();
            }
        });
        backLive.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startLive();
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    timeText.setText(formatTime(progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                if (seekBar.getProgress() >= seekBar.getMax()) {
                    startLive();
                } else {
                    startTimeShift(seekBar.getProgress());
                }
            }
        });
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.addRule(ALIGN_PARENT_BOTTOM);
        liveView.addView(this, params);
    }

    private void onPlayClick() {
        isPaused = !isPaused;
        playButton.setSelected(!isPaused);
        if (isTimeShift) {
            if (isPaused) {
                TimeShiftVideoUtils.getInstance().pauseTimeShift();
            } else {
                TimeShiftVideoUtils.getInstance().resumeTimeShift();
            }
        } else if (isPaused) {
            listener.onPauseAll();
        } else {
            listener.onStartLive();
        }
    }

    /**
     * 从开课后第 seconds 秒起播放时移
     */
    private void startTimeShift(int seconds) {
        CheckRoomBean room = RoomClient.getInstance().getCheckRoomBean();
        String url = room == null || room.getPullurl() == null ? null : room.getPullurl().getTimeshiftUrl();
        if (TextUtils.isEmpty(url)) {
            updateTime();
            return;
        }
        if (!isTimeShift) {
            isTimeShift = true;
            shiftVideoView.setVisibility(VISIBLE);
            TimeShiftVideoUtils.getInstance().onCreatePlayer(activity, shiftVideoView, null);
            TimeShiftVideoUtils.getInstance().playTimeShift(url);
            listener.onStartTimeShift();
        }
        TimeShiftVideoUtils.getInstance().txVodPlayer.seek(seconds);
        isPaused = false;
        playButton.setSelected(true);
    }

    private void startLive() {
        stopTimeShift();
        isPaused = false;
        playButton.setSelected(true);
        listener.onStartLive();
        updateTime();
    }

    public void setBackVisibale(boolean visible) {
        backLive.setVisibility(visible && !isClassOver ? VISIBLE : GONE);
    }

    public boolean isTimeShift() {
        return isTimeShift;
    }

    public void stopTimeShift() {
        if (isTimeShift) {
            isTimeShift = false;
            TimeShiftVideoUtils.getInstance().stopTimeShift();
        }
    }

    public void releaseTimeShift() {
        isTimeShift = false;
        TimeShiftVideoUtils.getInstance().onRelease();
    }

    public void setClassOver(boolean classOver) {
        isClassOver = classOver;
        if (classOver) {
            backLive.setVisibility(GONE);
        }
    }

    /**
     * 进度条的长度跟着开课时长走；看直播时停在最右
     */
    public void updateTime() {
        if (seekBar == null || isTracking) {
            return;
        }
        seekBar.setMax((int) RoomOperation.localTime);
        if (!isTimeShift) {
            seekBar.setProgress(seekBar.getMax());
            timeText.setText(formatTime(seekBar.getMax()));
        }
    }

    private static String formatTime(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
    }
}
