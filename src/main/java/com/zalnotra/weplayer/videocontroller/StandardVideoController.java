/*
 * Builds the standard playback controls on top of a gesture-driven controller: one layout holds
 * separate portrait and landscape bottom bars, and every button and both seek bars report back to
 * this class. setPlayerState swaps between the portrait and landscape bar sets and resizes the
 * floating watermark area. setPlayState drives the loading spinner, the play buttons and the
 * repeating mShowProgress runnable, and on completion it moves on through mSpeedList. show and
 * hide toggle the bars with fade animations and schedule mFadeOut; mIsLocked gates both and is
 * copied into the player through setLock. A seek-bar drag stores its target in newPosition, which
 * setProgress keeps reporting until playback catches up.
 */
package com.zalnotra.weplayer.videocontroller;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.ui.view.floatbg.FloatText;
import com.zalnotra.weplayer.util.LogUtils;
import com.zalnotra.weplayer.util.PlayerUtils;
import com.zalnotra.weplayer.util.PreviewSpriteUtil;
import com.zalnotra.weplayer.widget.SpriteImageView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 加自己的业务UI
 */
public class StandardVideoController extends GestureVideoController
        implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    protected ConstraintLayout mBottomContainer;
    protected ConstraintLayout mBottomContainerLand;
    protected ImageView mBackButton;
    private ImageView fullscreen_land;
    protected ImageView mLockButton;

    protected SeekBar mVideoProgress;
    protected SeekBar mVideoProgressLand;
    protected TextView mTotalTime;
    protected TextView mTotalTimeLand;
    protected TextView mCurrentTime;
    protected TextView mCurrentTimeLand;
    protected ImageView mFullScreenButton;
    private ProgressBar mLoadingProgress;
    private ConstraintLayout clPortrait;
    private TextView tvPortraitTitle;

    /**
     * True from onStartTrackingTouch until onStopTrackingTouch; while it is set, setProgress
     * returns 0 without touching the bars, so the thumb under the user's finger is not pulled
     * back.
     */
    private boolean mIsDragging;
    /**
     * When true, setProgress stops before updating bars or times and slideToChangePosition refuses
     * gesture seeking.
     */
    private boolean mIsLive;
    private ImageView mPlayButton;
    private ImageView mPlayButtonland;
    protected ImageView mTopButton;
    protected ImageView mLowerButton;
    private boolean isDownloadCacheVideo;
    private boolean isPlayInterfaceVideo;
    protected ConstraintLayout mTopContainer;
    protected TextView mTitle;
    private boolean isPlayError;
    private boolean isWatermark;
    private boolean isFloatImage;
    /**
     * Set by setPlayerState, true for state 11 and false for state 10, and only while unlocked; it
     * picks which bottom bar, seek bar and play button the other methods use.
     */
    private boolean isFullScreen;

    private boolean isRecording;
    private boolean isLiveRecord;
    private boolean isLiveRoom;
    /**
     * Whether the last user drag targets a point before the current playback position; setProgress
     * reads it together with newPosition.
     */
    private boolean isBack;
    private boolean isClickBarrage;
    private boolean isClickSubtitle;
    private boolean isSendMessage;

    private String ApiUrl = "https://console.example/webapi/";

    /**
     * Pending seek target in the player's time units, or -1 when there is none; onProgressChanged
     * sets it and setProgress clears it once playback has passed it.
     */
    private long newPosition = -1;

    public StandardVideoController(@NonNull Context context) {
        this(context, null);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public StandardVideoController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Fade animations shared by every show and hide, so both bars and the top bar appear and
     * vanish the same way.
     */
    private Animation mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.weplayer_anim_alpha_in);
    private Animation mHideAnim = AnimationUtils.loadAnimation(getContext(), R.anim.weplayer_anim_alpha_out);

    @Override
    protected int getLayoutId() {
        // Supplies the layout whose views initView looks up through mControllerView.
        return R.layout.weplayer_layout_standard_controller;
    }

    @Override
    protected void initView() {
        // Runs the base setup before any lookup below reads mControllerView.
        super.initView();
        mFullScreenButton = mControllerView.findViewById(R.id.fullscreen);
        mBottomContainer = mControllerView.findViewById(R.id.bottom_container);
        mBottomContainerLand = mControllerView.findViewById(R.id.bottom_container_land);
        mVideoProgress = mControllerView.findViewById(R.id.seekBar);
        mVideoProgressLand = mControllerView.findViewById(R.id.seekBar_land);
        mTotalTime = mControllerView.findViewById(R.id.total_time);
        mTotalTimeLand = mControllerView.findViewById(R.id.total_time_land);
        mCurrentTime = mControllerView.findViewById(R.id.curr_time);
        mCurrentTimeLand = mControllerView.findViewById(R.id.curr_time_land);
        mBackButton = mControllerView.findViewById(R.id.back);
        fullscreen_land = mControllerView.findViewById(R.id.fullscreen_land);
        watermark = mControllerView.findViewById(R.id.watermark);
        fbg_layout = mControllerView.findViewById(R.id.fbg_layout);
        mPlayButton = mControllerView.findViewById(R.id.iv_play);
        mPlayButtonland = mControllerView.findViewById(R.id.iv_play_land);
        mTopButton = mControllerView.findViewById(R.id.iv_top_land);
        mLowerButton = mControllerView.findViewById(R.id.iv_lower_land);
        mTitle = mControllerView.findViewById(R.id.title);
        mTopContainer = mControllerView.findViewById(R.id.top_container);
        mLockButton = mControllerView.findViewById(R.id.lock);
        mLoadingProgress = mControllerView.findViewById(R.id.loading);
        ivSendMessage = mControllerView.findViewById(R.id.iv_message);
        clPortrait = mControllerView.findViewById(R.id.cl_portrait);
        tvPortraitTitle = mControllerView.findViewById(R.id.portrait_title);

        clSeekPreview = mControllerView.findViewById(R.id.cl_seek_preview);
        spriteImageView = mControllerView.findViewById(R.id.spriteImageView_speed_slide);
        tvCurrentTime = mControllerView.findViewById(R.id.tv_current_time);
        tvDurationTime = mControllerView.findViewById(R.id.tv_duration_time);

        // Has to come after the lookups, because initListener dereferences these views and would
        // throw NullPointerException on any that is still unset.
        initListener();

    }

    protected SpriteImageView spriteImageView;
    protected TextView tvCurrentTime;
    protected TextView tvDurationTime;
    protected ConstraintLayout clSeekPreview;

    /**
     * Registers this controller as the single click and seek listener; onClick dispatches by view
     * id, and both seek bars share the same tracking callbacks, which choose a bar through
     * isFullScreen.
     */
    protected void initListener() {

        mFullScreenButton.setOnClickListener(this);
        mVideoProgress.setOnSeekBarChangeListener(this);
        mVideoProgressLand.setOnSeekBarChangeListener(this);
        mBackButton.setOnClickListener(this);
        mLockButton.setOnClickListener(this);
        mPlayButton.setOnClickListener(this);
        mLowerButton.setOnClickListener(this);
        mTopButton.setOnClickListener(this);
        mPlayButtonland.setOnClickListener(this);

        ivSendMessage.setOnClickListener(this);
        fullscreen_land.setOnClickListener(this);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; the up and down buttons step center backwards or forwards through
        // mSpeedList with wraparound and ask the listener to play that entry's video id.
        int id = v.getId();
        if (id == R.id.back) {
            if (videoNextSetListener != null) {
                videoNextSetListener.onDissmissVideo();
            }
        } else if (id == R.id.lock) {
            doLockUnlock();
        } else if (id == R.id.iv_play || id == R.id.iv_play_land) {
            doPauseResume();
        } else if (id == R.id.iv_top_land) {
            if (videoNextSetListener != null && mSpeedList.size() > 0) {
                center--;
                // Wraps to the last entry: with three entries and center at 0, the previous button
                // sets center to 2.
                if (center < 0) {
                    center = mSpeedList.size() - 1;
                }
                videoNextSetListener.onPlayVideo(mSpeedList.get(center).getVideoId());
            }

        } else if (id == R.id.iv_lower_land) {
            if (videoNextSetListener != null && mSpeedList.size() > 0) {
                center++;
                // Wraps to the first entry: with three entries and center at 2, the next button
                // sets center to 0.
                if (center >= mSpeedList.size()) {
                    center = 0;
                }
                videoNextSetListener.onPlayVideo(mSpeedList.get(center).getVideoId());
            }


        } else if (id == R.id.fullscreen_land) {
            doStartStopFullScreen();


        } else if (id == R.id.iv_message) {
            if (videoNextSetListener != null) {
                videoNextSetListener.onIntentClick();
            }
        }


    }


    @Override
    public void doPauseResume() {

        super.doPauseResume();

    }

    @Override
    public void setPlayerState(int playerState) {
        // Screen size is read only to size the floating watermark area in the two cases below.
        Resources resources = getContext().getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenHeight = dm.heightPixels;
        switch (playerState) {
            case 10:
                LogUtils.v("PLAYER_NORMAL");

                // While locked the whole branch is skipped, so the layout and bars stay as they
                // are until unlocked.
                if (!mIsLocked) {
                    isFullScreen = false;
                    // Normal mode restores a MATCH_PARENT size, turns gestures off and shows only
                    // the portrait bar and portrait header.
                    setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                    mIsGestureEnabled = false;
                    mFullScreenButton.setVisibility(VISIBLE);
                    mBottomContainer.setVisibility(View.VISIBLE);
                    mBottomContainerLand.setVisibility(View.INVISIBLE);
                    clPortrait.setVisibility(View.VISIBLE);

                    mTopContainer.setVisibility(View.GONE);

                    if (isFloatImage) {
                        // If the metrics still report a landscape screen, the float width takes
                        // the short side (1920x1080 gives 1080); the height comes from
                        // fbgLayoutHeight saved on entering full screen, or from the current
                        // measured height if none was saved.
                        int min = Math.min(screenWidth, screenHeight);
                        if (fbgLayoutHeight != 0) {
                            fbg_layout.onSizeChanged(screenWidth > screenHeight ? min : screenWidth,
                                    fbgLayoutHeight, 0, 0);
                        } else {
                            fbg_layout.onSizeChanged(screenWidth > screenHeight ? min :
                                            screenWidth,
                                    fbg_layout.getMeasuredHeight(), 0, 0);
                        }
                        fbg_layout.startFloat();
                    }
                    ivSendMessage.setVisibility(GONE);
                    mLockButton.setVisibility(GONE);

                }
                break;
            case 11:
                LogUtils.v("PLAYER_FULL_SCREEN");
                if (!mIsLocked) {
                    isFullScreen = true;
                    mBottomContainer.setVisibility(View.INVISIBLE);
                    mBottomContainerLand.setVisibility(View.VISIBLE);
                    clPortrait.setVisibility(View.GONE);

                    mPlayButtonland.setSelected(mMediaPlayer.isPlaying());

                    mIsGestureEnabled = true;
                    mFullScreenButton.setVisibility(View.GONE);
                    ivSendMessage.setVisibility(View.GONE);
                    if (isFloatImage) {
                        // Saves the portrait height before stretching so that a later return to
                        // state 10 can restore it; the float area then spans long side by short
                        // side, so 1080x1920 becomes 1920x1080.
                        fbgLayoutHeight = fbg_layout.getMeasuredHeight();
                        int max = Math.max(screenWidth, screenHeight);
                        int min = Math.min(screenWidth, screenHeight);
                        fbg_layout.onSizeChanged(max, min, 0, 0);
                        fbg_layout.startFloat();
                    }
                    // The lock button and top bar appear only if the controls are showing at the
                    // moment of the switch.
                    if (mShowing) {
                        mLockButton.setVisibility(View.VISIBLE);
                        // 显示最上面的状态栏
                        mTopContainer.setVisibility(View.VISIBLE);
                    } else {
                        mLockButton.setVisibility(View.GONE);
                    }
                }
                break;


            default:
                break;
        }
    }

    @Override
    public void setPlayState(int playState) {
        // Runs the base handling first, then adjusts this controller's own views for the new
        // state.
        super.setPlayState(playState);
        switch (playState) {
            case 0:
                LogUtils.v("STATE_IDLE");
                // Idle resets everything tied to one playback: lock state in both places, buffered
                // progress, spinner, overlays and the floating watermark.
                hide();
                mIsLocked = false;
                mLockButton.setSelected(false);
                mMediaPlayer.setLock(false);
                mVideoProgress.setSecondaryProgress(0);
                mVideoProgressLand.setSecondaryProgress(0);
                mLoadingProgress.setVisibility(View.GONE);
                ivSendMessage.setVisibility(View.GONE);
                watermark.setVisibility(View.GONE);
                fbg_layout.onRelease();
                if (videoNextSetListener != null) {
                    // Reports current_times and play_duration before they are zeroed, so each
                    // report covers only what accumulated since the previous reset.
                    videoNextSetListener.onReportVideo(current_times,
                            play_duration, "");
                }

                current_times = 0;
                play_duration = 0;
                break;
            case 1:
                LogUtils.v("STATE_PREPARING");
                isPlayError = false;
                mLoadingProgress.setVisibility(View.VISIBLE);
                ivSendMessage.setVisibility(View.GONE);
                break;
            case 2:
                LogUtils.v("STATE_PREPARED");
                ivSendMessage.setVisibility(View.GONE);
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case 3:
                LogUtils.v("STATE_PLAYING");
                // isProgressRun guards against posting mShowProgress twice when several playing
                // states arrive in a row.
                if (!isProgressRun) {
                    isProgressRun = true;
                    post(mShowProgress);
                }
                // Only the play button of the visible bar is marked selected; the other one is
                // synced when hide or show runs.
                if (isFullScreen) {
                    mPlayButtonland.setSelected(true);
                } else {
                    mPlayButton.setSelected(true);
                }
                mLoadingProgress.setVisibility(View.GONE);
                break;
            case 4:
                LogUtils.v("STATE_PAUSED");
                if (isFullScreen) {
                    mPlayButtonland.setSelected(false);
                } else {
                    mPlayButton.setSelected(false);

                }
                break;
            case 6:
                LogUtils.v("STATE_BUFFERING");
                mLoadingProgress.setVisibility(View.VISIBLE);
                break;
            case 7:
                mLoadingProgress.setVisibility(View.GONE);
                LogUtils.v("STATE_BUFFERED");
                break;
            case 5:
                LogUtils.v("STATE_PLAYBACK_COMPLETED");
                hide();
                // Forces both bars to 100 and copies the total-time text with its slash removed: "
                // / 05:00" becomes "  05:00". Both current-time views take the portrait mTotalTime
                // text.
                mVideoProgress.setProgress(100);
                mVideoProgressLand.setProgress(100);

                mCurrentTime.setText(mTotalTime.getText().toString().replace("/", ""));
                mCurrentTimeLand.setText(mTotalTime.getText().toString().replace("/", ""));


                // Stops the progress runnable and clears isProgressRun, so the next playing state
                // can post it again.
                removeCallbacks(mShowProgress);
                isProgressRun = false;
                ivSendMessage.setVisibility(View.GONE);
                mIsLocked = false;
                mMediaPlayer.setLock(false);
                // Auto-advances to the next mSpeedList entry, wrapping to index 0 after the last
                // one.
                if (videoNextSetListener != null && mSpeedList.size() > 0) {
                    center++;
                    if (center >= mSpeedList.size()) {
                        center = 0;
                    }
                    videoNextSetListener.onPlayVideo(mSpeedList.get(center).getVideoId());
                }
                break;
            case -1:
                LogUtils.v("STATE_ERROR");
                mLoadingProgress.setVisibility(View.GONE);
                clPortrait.setVisibility(GONE);
                mTopContainer.setVisibility(GONE);
                ivSendMessage.setVisibility(View.GONE);
                // Recorded for isPlayError(); the error state also hides the portrait header and
                // the top bar.
                isPlayError = true;
                break;

            default:

                break;
        }
    }

    public boolean isPlayError() {
        return isPlayError;
    }


    /**
     * 锁定/解锁屏幕
     */
    protected void doLockUnlock() {
        // Unlocking clears mShowing first because show(int) does nothing while mShowing is true;
        // without it the bars would not reappear.
        if (mIsLocked) {
            mIsLocked = false;
            // 此处设为false，准备调用show()方法显示控制器
            mShowing = false;
            mIsGestureEnabled = true;
            show();
            mLockButton.setSelected(false);
            Toast.makeText(getContext(), R.string.weplayer_unlocked, Toast.LENGTH_SHORT).show();
        } else {
            // Locking calls hide before setting mIsLocked, so hide's full-screen branch still sees
            // the unlocked state and runs hideAllViews.
            hide();
            mIsLocked = true;
            mIsGestureEnabled = false;
            mLockButton.setSelected(true);
            Toast.makeText(getContext(), R.string.weplayer_locked, Toast.LENGTH_SHORT).show();
        }
        // Copies the final lock state into the player in both branches.
        mMediaPlayer.setLock(mIsLocked);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {


        mIsDragging = true;

        // Stops the progress runnable and the pending fade-out, so the bars neither jump nor
        // disappear during the drag.
        removeCallbacks(mShowProgress);
        isProgressRun = false;
        removeCallbacks(mFadeOut);

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

        long duration = mMediaPlayer.getDuration();
        // Maps the thumb to a time through the bar of the current mode: a duration of 200000 with
        // progress 250 of max 1000 gives 50000. This local shadows the field, so the target stored
        // by onProgressChanged stays pending.
        long newPosition = (duration * seekBar.getProgress()) / (isFullScreen ? mVideoProgressLand.getMax() : mVideoProgress.getMax());
        mMediaPlayer.seekTo((int) newPosition);
        mIsDragging = false;
        // Restarts the progress runnable, and show re-arms the fade-out timer that
        // onStartTrackingTouch removed.
        if (!isProgressRun) {
            isProgressRun = true;
            post(mShowProgress);
        }
        show();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Progress writes made by setProgress arrive here with fromUser false; they only hide the
        // seek preview.
        if (!fromUser) {
            // We're not interested in programmatically generated changes to
            // the progress bar's position.
            clSeekPreview.setVisibility(View.GONE);
            return;
        }


        long duration = mMediaPlayer.getDuration();
        // Stores the dragged target for setProgress and records the drag direction against the
        // live position.
        newPosition = (duration * progress) / (isFullScreen ? mVideoProgressLand.getMax() : mVideoProgress.getMax());
        isBack = newPosition < mMediaPlayer.getCurrentPosition();

        // During a drag only the landscape current-time label and the preview time label follow
        // the thumb.
        mCurrentTimeLand.setText(stringForTime((int) newPosition));
        tvCurrentTime.setText(String.format("%s", stringForTime((int) newPosition)));
    }

    private void seekSlide(int seekProgress) {
        long position;
        long duration;
        long newPosition;

        // With no player the duration is 0, which clamps every target to 0.
        duration = mMediaPlayer != null ? mMediaPlayer.getDuration() : 0;
        position = seekProgress;

        // Clamps into 0..duration: a duration of 60000 with 70000 gives 60000, and -5 gives 0.
        newPosition = position >= duration ? duration : position <= 0 ? 0 : position;

        tvDurationTime.setText(String.format("/ %s", stringForTime((int) duration)));
        if (allPreviewPictures == null) {
            allPreviewPictures = new ArrayList<>();
        }
        Collections.addAll(allPreviewPictures, previewPictures);
        // Builds PreviewSpriteUtil only once, from the list as it is at that moment.
        if (previewSpriteUtil == null) {
            previewSpriteUtil = new PreviewSpriteUtil(allPreviewPictures);
        }

        // The preview box appears only when the util reports a usable picture address; otherwise
        // it keeps its current visibility.
        if (previewSpriteUtil.hasPreviewPicUrl()) {
            clSeekPreview.setVisibility(View.VISIBLE);
            previewSpriteUtil.showPreViewPic(getContext(), spriteImageView, (int) newPosition, R.drawable.player_slide_default);
        }
    }

    /**
     * Collects the entries of previewPictures that are handed to PreviewSpriteUtil.
     */
    private List<String> allPreviewPictures;

    private String[] previewPictures = new String[]{"http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_12_1000.jpg"
            , "http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_1100_2000.jpg"
            , "http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_2100_3000.jpg"
            , "http://ip:port/aaa/bbb/ccc/preview_272_204_12_25_3100_4000.jpg"
    };
    private PreviewSpriteUtil previewSpriteUtil;

    @Override
    public void hide() {
        // Acts only while the controls are showing, so repeated calls are harmless.
        if (mShowing) {
            // In player full screen the lock button always hides, but the other bars hide only
            // when unlocked; when locked, doLockUnlock has already hidden them.
            if (mMediaPlayer.isFullScreen()) {
                mLockButton.setVisibility(View.GONE);
                if (!mIsLocked) { // 锁定时隐藏受锁定状态控制
                    hideAllViews();
                }
                clPortrait.setVisibility(View.GONE);
                mPlayButtonland.setSelected(mMediaPlayer.isPlaying());

                ivSendMessage.setVisibility(View.GONE);
            } else {

                mPlayButton.setSelected(mMediaPlayer.isPlaying());
                mLockButton.setVisibility(View.GONE);
                ivSendMessage.setVisibility(View.GONE);
                // Outside player full screen only the bottom bar of the current mode fades out.
                if (isFullScreen) {
                    mBottomContainerLand.setVisibility(View.GONE);
                    mBottomContainerLand.startAnimation(mHideAnim);
                } else {
                    mBottomContainer.setVisibility(View.GONE);
                    mBottomContainer.startAnimation(mHideAnim);
                }
            }
            // Marks the controls hidden so the next show call does its work.
            mShowing = false;
        }
    }

    /**
     * Fades out the top bar plus whichever bottom bar matches isFullScreen.
     */
    private void hideAllViews() {
        mTopContainer.setVisibility(View.GONE);
        mTopContainer.startAnimation(mHideAnim);
        if (isFullScreen) {
            mBottomContainerLand.setVisibility(View.GONE);

            mBottomContainerLand.startAnimation(mHideAnim);
        } else {


            mBottomContainer.setVisibility(View.GONE);

            mBottomContainer.startAnimation(mHideAnim);
        }
    }

    /**
     * Sets one of two mutually exclusive mode flags; updatePlayUI sets the other.
     */
    public void isDownloadCacheVideo() {
        isDownloadCacheVideo = true;
        isPlayInterfaceVideo = false;

    }

    public void updatePlayUI() {
        isPlayInterfaceVideo = true;
        isDownloadCacheVideo = false;
    }

    public void hidePortrait() {
        clPortrait.setVisibility(View.GONE);
    }

    private void show(int timeout) {
        // Mirrors hide: in player full screen the lock button appears even while locked so the
        // user can unlock, and the other bars appear only when unlocked.
        if (!mShowing) {
            if (mMediaPlayer.isFullScreen()) {
                mLockButton.setVisibility(View.VISIBLE);
                if (!mIsLocked) { // 锁定时不需要显示其他控制栏
                    showAllViews();
                }
                clPortrait.setVisibility(View.GONE);
                mPlayButtonland.setSelected(mMediaPlayer.isPlaying());

                ivSendMessage.setVisibility(View.GONE);
            } else {
                mPlayButton.setSelected(mMediaPlayer.isPlaying());
                // In a live room the portrait full-screen and play buttons are hidden each time
                // the controls show.
                if (isLiveRoom) {
                    mFullScreenButton.setVisibility(View.GONE);
                    mPlayButton.setVisibility(GONE);
                }
                ivSendMessage.setVisibility(View.GONE);
                mLockButton.setVisibility(View.GONE);
                if (isFullScreen) {
                    mBottomContainerLand.setVisibility(View.VISIBLE);
                    mBottomContainerLand.startAnimation(mShowAnim);
                } else {
                    mBottomContainer.setVisibility(View.VISIBLE);
                    mBottomContainer.startAnimation(mShowAnim);
                }

            }
            mShowing = true;
        }
        // Every call cancels the pending fade-out and, unless the timeout is 0, schedules a new
        // one, so each call restarts the countdown; a timeout of 0 keeps the bars up until hide
        // runs.
        removeCallbacks(mFadeOut);
        if (timeout != 0) {
            postDelayed(mFadeOut, timeout);
        }
    }

    private void showAllViews() {
        if (isFullScreen) {
            mBottomContainerLand.setVisibility(View.VISIBLE);
            mBottomContainerLand.startAnimation(mShowAnim);
        } else {
            mBottomContainer.setVisibility(View.VISIBLE);
            mBottomContainer.startAnimation(mShowAnim);
        }

        mTopContainer.setVisibility(View.VISIBLE);
        mTopContainer.startAnimation(mShowAnim);
    }

    @Override
    public void show() {
        // The public entry point uses mDefaultTimeout, so the bars fade out again after that
        // delay.
        show(mDefaultTimeout);
    }

    /**
     * The title goes into both the landscape top bar and the portrait header; getTitle reads the
     * landscape one.
     */
    public void setTitle(String title) {
        mTitle.setText(title);
        tvPortraitTitle.setText(title);

    }

    public String getTitle() {
        return mTitle.getText().toString();
    }

    @Override
    protected int setProgress() {
        // Returns 0 while the user drags, so the runnable does not fight the thumb.
        if (mMediaPlayer == null || mIsDragging) {
            return 0;
        }

        LogUtils.v("---xb--- mMediaPlayer=" + mMediaPlayer);
        //如果初始化的时候没有给定标题，则在这里读取视频内部标题
        if (mTitle != null && TextUtils.isEmpty(mTitle.getText())) {
            mTitle.setText(mMediaPlayer.getTitle());
        }
        if (mIsLive) {
            return 0;
        }
        int position = (int) mMediaPlayer.getCurrentPosition();
        int duration = (int) mMediaPlayer.getDuration();
        // Reports the dragged target instead of the real position until playback reaches it: after
        // a forward drag to 90000 from 30000, a position of 31000 returns 90000, and once the
        // position is at least 90000 the target is cleared; backward drags mirror this.
        if (newPosition >= 0) {
            if (isBack) {
                if (position > newPosition) {
                    return (int) newPosition;
                }

            } else {
                if (position < newPosition) {
                    return (int) newPosition;
                }

            }

        }

        newPosition = -1;

        if (mVideoProgress != null) {
            if (duration > 0) {
                // Scales the position to each bar's own max: 45000 of 180000 with max 1000 gives
                // 250.
                int pos = (int) ((position * 1.0 / duration) * mVideoProgress.getMax());
                int posland = (int) ((position * 1.0 / duration) * mVideoProgressLand.getMax());
                mVideoProgress.setProgress(pos);
                mVideoProgressLand.setProgress(posland);
                LogUtils.v("---xb--- posland=" + posland + "    pos" + pos);
            } else {
                mVideoProgress.setProgress(0);
                mVideoProgressLand.setProgress(0);
            }
            int percent = mMediaPlayer.getBufferedPercentage();
            LogUtils.v("---xb--- percent=" + percent);
            // At 95 percent or more buffered, both secondary bars jump to their max; below that
            // the percent is written directly as secondary progress.
            if (percent >= 95) { // 缓冲95%以上视为缓冲完成
                mVideoProgress.setSecondaryProgress(mVideoProgress.getMax());
                mVideoProgressLand.setSecondaryProgress(mVideoProgressLand.getMax());
            } else {
                mVideoProgress.setSecondaryProgress(percent);
                mVideoProgressLand.setSecondaryProgress(percent);
            }
        }
        mCurrentTime.setText(stringForTime(position));
        mCurrentTimeLand.setText(stringForTime(position));
        mTotalTime.setText(String.format(" / %s", stringForTime(duration)));
        mTotalTimeLand.setText(String.format(" / %s", stringForTime(duration)));
        LogUtils.v("---xb--- setProgress duration=" + duration + "position=" + position);
        // The real position is returned once any pending target has been reached.
        return position;
    }

    @Override
    protected void slideToChangePosition(float deltaX) {
        // Live streams cancel gesture seeking by clearing mNeedSeek instead of calling the base
        // slide logic.
        if (mIsLive) {
            mNeedSeek = false;
            return;
        }
        super.slideToChangePosition(deltaX);
    }

    @Override
    public boolean onBackPressed() {
        // While locked, Back is consumed: the controls show and a tip explains the lock.
        if (mIsLocked) {
            show();
            Toast.makeText(getContext(), R.string.weplayer_lock_tip, Toast.LENGTH_SHORT).show();
            return true;
        }
        Activity activity = PlayerUtils.scanForActivity(getContext());
        if (activity == null) {
            return super.onBackPressed();
        }
        // In full screen, Back forces portrait orientation and leaves full screen, consuming the
        // event; otherwise the base decides.
        if (mMediaPlayer.isFullScreen()) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            mMediaPlayer.stopFullScreen();
            return true;
        }
        return super.onBackPressed();
    }

    private void showSettingDialog(boolean isOpen) {
    }


    private ImageView watermark;
    private ImageView ivSendMessage;


    /**
     * 设置水印
     *
     * @param resourcesID 水印资源
     * @param location    水印位置 1:左上  2:右上  3:左下   4:右下  5:固定飘  6:随机飘
     */
    @Override
    public void setWatermark(int resourcesID, int location) {
        // Any earlier floating watermark is released first, so only one watermark is active at a
        // time.
        isWatermark = true;
        fbg_layout.onRelease();
        watermark.setVisibility(VISIBLE);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT
                , ViewGroup.LayoutParams.WRAP_CONTENT);
        // Cases 1 to 4 pin the static image to a corner through RelativeLayout rules; 5 floats the
        // image and 6 floats the text of the string resource in fbg_layout; other values hide it.
        switch (location) {
            case 1:
                //左上
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                break;
            case 2:
                //右上
                params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                break;
            case 3:
                //左下
                params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 4:
                //右下
                params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                break;
            case 5:
                //固定飘
                isFloatImage = true;
                watermark.setVisibility(GONE);
                fbg_layout.onRelease();
                FloatImage f1 = new FloatImage(0.0F, 0.0F, resourcesID, mCenterView.getContext());
                fbg_layout.addFloatView(f1);
                // oldw and oldh are zeroed before onSizeChanged is fed the measured size, and then
                // floating starts.
                fbg_layout.oldw = 0;
                fbg_layout.oldh = 0;
                fbg_layout.onSizeChanged(fbg_layout.getMeasuredWidth(), fbg_layout.getMeasuredHeight(), 0, 0);
                fbg_layout.startFloat();
                break;
            case 6:
                //随机飘
                isFloatImage = true;
                watermark.setVisibility(GONE);
                fbg_layout.onRelease();
                FloatText f2 = new FloatText(0.0F, 0.0F, getResources().getString(resourcesID), PlayerUtils.scanForActivity(getContext()));
                fbg_layout.addFloatView(f2);
                fbg_layout.oldw = 0;
                fbg_layout.oldh = 0;
                fbg_layout.onSizeChanged(fbg_layout.getMeasuredWidth(), fbg_layout.getMeasuredHeight(), 0, 0);
                fbg_layout.startFloat();
                break;
            default:
                //隐藏
                watermark.setVisibility(GONE);
                break;
        }
        // The image and its position are applied only when one of the corner cases left the view
        // visible.
        if (watermark.getVisibility() == View.VISIBLE) {
            watermark.setLayoutParams(params);
            watermark.setImageResource(resourcesID);
        }
    }

    /**
     * Portrait height of fbg_layout saved on entering full screen; 0 means none has been saved
     * yet.
     */
    private int fbgLayoutHeight;


    /**
     * 关闭动效
     */
    @Override
    public void stopAnim(){
        // Stops the motion before releasing the floating views.
        fbg_layout.endFloat();
        fbg_layout.onRelease();
    }

    /**
     * Floating watermark container shared by setWatermark, the resizing in setPlayerState, the
     * idle reset and stopAnim.
     */
    protected FloatBackground fbg_layout;
   
}
