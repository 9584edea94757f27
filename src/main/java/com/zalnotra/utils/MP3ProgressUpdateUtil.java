/*
 * Drives a seek bar and a "current/total" time label for media playback from a one-second
 * CountDownTimer kept in static fields. start restarts the timer from a given position; onListener
 * hooks the seek bar so that releasing it seeks the room media through TKRoomManager and calls
 * start again from the new position; cancel stops the timer.
 */
package com.zalnotra.utils;

import android.os.CountDownTimer;
import android.widget.SeekBar;
import android.widget.TextView;

import com.velmeren.room.TKRoomManager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MP3ProgressUpdateUtil {

    private static CountDownTimer countDownTimer;
    private static int mTotalTime;
    private static TextView mTextView;
    private static SeekBar mSeekBar;
    private static long mCurTime;
    private static Date totalDate;
    private static SimpleDateFormat formatter;
    private static String currentTimeS;
    private static int changeProgress;

    public static void start(int totalTime, long curTime, SeekBar seekBar, TextView textView) {
        mCurTime = curTime;
        mTotalTime = totalTime;
        mSeekBar = seekBar;
        mTextView = textView;
        // Stops any earlier timer first, so only one timer updates the views at a time.
        cancel();
        if (countDownTimer == null) {
            countDownTimer = new CountDownTimer(totalTime - curTime, 1 * 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    mCurTime += 1000;
                    // Percentage of totalTime reached, in milliseconds: a curTime of 50000 becomes
                    // 51000 on the tick, and with totalTime 200000 that gives 25 after truncation.
                    int progress = (int) (mCurTime * 100 / totalTime);
                    seekBar.setProgress(progress);
                    if (formatter == null || totalDate == null || totalDate.getTime() != totalTime) {
                        formatter = new SimpleDateFormat(totalTime >= 3600000 ? "HH:mm:ss " : "mm:ss ");
                        formatter.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    if (totalDate == null || totalDate.getTime() != totalTime) {
                        totalDate = new Date(totalTime);
                    }
                    String TimeS = formatter.format(totalDate);
                    currentTimeS = formatter.format(mCurTime);
                    textView.setText(currentTimeS + "/" + TimeS);

                }

                @Override
                public void onFinish() {
                }
            }.start();
        }
    }

    public static void onListener() {
        if (mSeekBar != null) {
            mSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    changeProgress = progress;
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    // Maps the last reported progress back to milliseconds: progress 40 on a max
                    // of 100 with mTotalTime 200000 gives 80000.
                    long toPos = (long) ((double) (changeProgress / ((double) (seekBar.getMax()))) * mTotalTime);
                    TKRoomManager.getInstance().seekMedia(toPos);
                    MP3ProgressUpdateUtil.start(mTotalTime, toPos, mSeekBar, mTextView);
                }
            });
        }
    }

    public static void cancel() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

}
