package com.zalnotra.weplayer.videocontroller;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalnotra.weplayer.listener.MediaPlayerControl;
import com.zalnotra.weplayer.listener.VideoNextSetListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 控制器的基础：加载 getLayoutId() 的布局，持有播放器；单击显示/隐藏控制栏，双击暂停/继续，
 * 横向滑动（mIsGestureEnabled 时）调整播放位置。播放中每秒刷新一次进度（setProgress）。
 */
public abstract class GestureVideoController extends FrameLayout {

    protected View mControllerView;
    protected MediaPlayerControl mMediaPlayer;
    protected VideoNextSetListener videoNextSetListener;
    /**
     * 可选的视频列表（上一个、下一个、播完接着播），center 是当前项
     */
    protected List<VideoSet> mSpeedList = new ArrayList<>();
    protected int center;
    protected boolean mIsLocked;
    protected boolean mIsGestureEnabled;
    protected boolean mShowing;
    protected boolean isProgressRun;
    protected boolean mNeedSeek;
    /**
     * 本次播放报告用：最后的播放位置和累计播放时长（毫秒）
     */
    protected long current_times;
    protected long play_duration;
    protected int mDefaultTimeout = 4000;
    /**
     * 滑动调整位置时居中显示目标时间
     */
    protected TextView mCenterView;
    private long mDownPosition;
    private long mSeekPosition;
    private GestureDetector mGestureDetector;

    protected final Runnable mShowProgress = new Runnable() {
        @Override
        public void run() {
            int position = setProgress();
            if (mMediaPlayer != null && mMediaPlayer.isPlaying()) {
                current_times = position;
                play_duration += 1000;
                postDelayed(this, 1000);
            } else {
                isProgressRun = false;
            }
        }
    };

    protected final Runnable mFadeOut = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public static class VideoSet {
        private final String videoId;

        public VideoSet(String videoId) {
            this.videoId = videoId;
        }

        public String getVideoId() {
            return videoId;
        }
    }

    public GestureVideoController(Context context) {
        this(context, null);
    }

    public GestureVideoController(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GestureVideoController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    protected abstract int getLayoutId();

    protected void initView() {
        mControllerView = LayoutInflater.from(getContext()).inflate(getLayoutId(), this, false);
        addView(mControllerView);
        mCenterView = new TextView(getContext());
        mCenterView.setTextColor(Color.WHITE);
        mCenterView.setBackgroundColor(0x99000000);
        mCenterView.setPadding(24, 12, 24, 12);
        mCenterView.setVisibility(GONE);
        addView(mCenterView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mGestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mDownPosition = mMediaPlayer == null ? 0 : mMediaPlayer.getCurrentPosition();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (mShowing) {
                    hide();
                } else {
                    show();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (!mIsLocked) {
                    doPauseResume();
                }
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                if (e1 == null || !mIsGestureEnabled || mIsLocked || mMediaPlayer == null) {
                    return false;
                }
                float deltaX = e2.getX() - e1.getX();
                if (Math.abs(deltaX) > Math.abs(e2.getY() - e1.getY())) {
                    slideToChangePosition(deltaX);
                }
                return true;
            }
        });
    }

    public void setMediaPlayer(MediaPlayerControl mediaPlayer) {
        mMediaPlayer = mediaPlayer;
    }

    public void setVideoNextSetListener(VideoNextSetListener listener) {
        videoNextSetListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        mGestureDetector.onTouchEvent(event);
        int action = event.getAction();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            mCenterView.setVisibility(GONE);
            if (mNeedSeek) {
                mNeedSeek = false;
                mMediaPlayer.seekTo(mSeekPosition);
                post(mShowProgress);
            }
        }
        return true;
    }

    /**
     * 从按下时的位置起，滑过整个宽度对应整段时长
     */
    protected void slideToChangePosition(float deltaX) {
        long duration = mMediaPlayer.getDuration();
        int width = Math.max(1, getMeasuredWidth());
        long position = mDownPosition + (long) (deltaX / width * duration);
        mSeekPosition = Math.max(0, Math.min(duration, position));
        mNeedSeek = true;
        mCenterView.setText(stringForTime((int) mSeekPosition) + " / " + stringForTime((int) duration));
        mCenterView.setVisibility(VISIBLE);
    }

    public void setPlayerState(int playerState) {
    }

    public void setPlayState(int playState) {
    }

    public void show() {
    }

    public void hide() {
    }

    /**
     * 刷新进度，返回当前位置（毫秒）
     */
    protected int setProgress() {
        return 0;
    }

    public boolean onBackPressed() {
        return false;
    }

    public void setWatermark(int resourcesID, int location) {
    }

    public void stopAnim() {
    }

    public void doPauseResume() {
        if (mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
        } else {
            mMediaPlayer.start();
        }
    }

    protected void doStartStopFullScreen() {
        if (mMediaPlayer.isFullScreen()) {
            mMediaPlayer.stopFullScreen();
        } else {
            mMediaPlayer.startFullScreen();
        }
    }

    protected String stringForTime(int timeMs) {
        int totalSeconds = timeMs / 1000;
        int seconds = totalSeconds % 60;
        int minutes = totalSeconds / 60 % 60;
        int hours = totalSeconds / 3600;
        return hours > 0 ? String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
                : String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
