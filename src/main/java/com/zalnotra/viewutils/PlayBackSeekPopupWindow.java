package com.zalnotra.viewutils;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.talmeno.utils.NotificationCenter;
import com.velmeren.room.TKPlayBackManager;
import com.zalnotra.R;

import java.util.Locale;

/**
 * 回放进度窗：播放/暂停、拖动跳转、当前与总时长。时长、进度、结束来自 RoomSession 转来的回放通知
 * （22、23、25），操作经 TKPlayBackManager 发给服务器；回放暂停/继续时通知监听方（答题统计的计时随之停走）
 */
public class PlayBackSeekPopupWindow implements NotificationCenter.NotificationCenterDelegate {

    private final PopupWindow popupWindow;
    private final ImageView playButton;
    private final SeekBar seekBar;
    private final TextView timeText;
    private final TextView durationText;
    private long startTime;
    private long endTime;
    private boolean isPlaying = true;
    private boolean isEnd;
    private boolean isTracking;
    private PlayBackListener playBackListener;

    public interface PlayBackListener {
        void playingState(boolean isPlaying);
    }

    public PlayBackSeekPopupWindow(Activity activity) {
        View contentView = LayoutInflater.from(activity).inflate(R.layout.tk_layout_playback_seek_pop, null);
        playButton = contentView.findViewById(R.id.iv_play_back_play);
        seekBar = contentView.findViewById(R.id.sb_play_back);
        timeText = contentView.findViewById(R.id.tv_play_back_time);
        durationText = contentView.findViewById(R.id.tv_play_back_duration);
        playButton.setSelected(true);
        playButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEnd) {
                    seekTo(startTime);
                } else if (isPlaying) {
                    TKPlayBackManager.getInstance().pausePlayback();
                    setPlaying(false);
                } else {
                    TKPlayBackManager.getInstance().resumePlayBack();
                    setPlaying(true);
                }
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                if (fromUser) {
                    timeText.setText(formatTime(progressToTime(progress) - startTime));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                isTracking = true;
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                isTracking = false;
                seekTo(progressToTime(seekBar.getProgress()));
            }
        });
        popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        for (int id : new int[]{22, 23, 25}) {
            NotificationCenter.getInstance().addObserver(this, id);
        }
    }

    public void setPlayBackListener(PlayBackListener playBackListener) {
        this.playBackListener = playBackListener;
    }

    public void showPopupWindow(View parent) {
        popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
    }

    public void dismiss() {
        NotificationCenter.getInstance().removeObserver(this);
        popupWindow.dismiss();
    }

    /**
     * 跳到回放时间轴上的 time（毫秒时间戳）；暂停中跳转后继续播放
     */
    private void seekTo(long time) {
        TKPlayBackManager.getInstance().seekPlayback(time);
        if (!isPlaying) {
            TKPlayBackManager.getInstance().resumePlayBack();
        }
        isEnd = false;
        setPlaying(true);
    }

    private void setPlaying(boolean playing) {
        isPlaying = playing;
        playButton.setSelected(playing);
        if (playBackListener != null) {
            playBackListener.playingState(playing);
        }
    }

    private long progressToTime(int progress) {
        return startTime + (endTime - startTime) * progress / seekBar.getMax();
    }

    private void showTime(long time) {
        timeText.setText(formatTime(time - startTime));
        if (!isTracking && endTime > startTime) {
            seekBar.setProgress((int) ((time - startTime) * seekBar.getMax() / (endTime - startTime)));
        }
    }

    private static String formatTime(long ms) {
        long seconds = Math.max(0, ms) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        switch (id) {
            case 22:
                startTime = (long) args[0];
                endTime = (long) args[1];
                durationText.setText(formatTime(endTime - startTime));
                showTime(startTime);
                break;
            case 23:
                showTime((long) args[0]);
                break;
            case 25:
                isEnd = true;
                showTime(endTime);
                setPlaying(false);
                break;
            default:
                break;
        }
    }
}
