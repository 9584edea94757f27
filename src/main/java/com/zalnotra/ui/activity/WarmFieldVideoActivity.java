/*
 * Plays a warm-up video in a room before class and then leads to the end-of-class screen. Once the
 * container is measured, onCreate scales the 1280x720 frame to fit it and adds the user's own
 * video tile. Playback starts only after notification 117 arrives and a further 1.5 s; initView
 * then derives the URL and initMediaPlayer prepares it asynchronously. Completion or a player
 * error shows a one-time dialog whose button calls release() and opens TKEndClassActivity with the
 * played duration. Students also get a microphone level meter that mHandler polls every 200 ms
 * until release() clears it.
 */
package com.zalnotra.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.manage.WBSession;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.skin.SkinUtil;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.io.IOException;

import org.tkwebrtc.RendererCommon;

/**
 * 暖场视频逻辑
 */
public class WarmFieldVideoActivity extends TKBaseActivity implements NotificationCenter.NotificationCenterDelegate,
        MediaPlayer.OnVideoSizeChangedListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener {

    TextView tvClassTime;
    LinearLayout titleBarLayout;

    /**
     * These start as the source frame size and are rewritten once, in the post-layout runnable, to
     * the scaled size that the surface, the loading image and the camera tile all use.
     */
    int videoWidth = 1280, videoHeight = 720;
    int screenWidth;
    SurfaceView surfaceView;
    private RelativeLayout rlContent;
    VideoItemToMany videoItemToMany;
    private MediaPlayer mediaPlayer;
    /**
     * Keeps stop/release in release() and start/getDuration in onPrepared from running at the same
     * time.
     */
    private final Object mediaPlayerLock = new Object();

    private ImageView ivLoading;
    String url;
    String TAG = "WarmFieldVideoActivity";
    /**
     * Stays -1000 unless the completion dialog's button stores the role; it is appended to the
     * class-over URL.
     */
    private int beforeLeaveRole = -1000;

    AudioRecord mAudioRecord;
    static final int SAMPLE_RATE_IN_HZ = 8000;
    /**
     * Minimum capture buffer for 8 kHz 16-bit PCM. The same value sizes the AudioRecord and gives
     * the number of shorts in buffer.
     */
    static final int BUFFER_SIZE = AudioRecord.getMinBufferSize(SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT);
    short[] buffer = new short[BUFFER_SIZE];
    boolean isGetVoiceRun;

    /**
     * Main-looper handler that drives the mic meter loop. release() nulls it, so getMicVolume
     * stops rescheduling itself.
     */
    private Handler mHandler;
    /**
     * Duration in milliseconds, set in onPrepared. It stays 0 if the player was never prepared,
     * and the end screen then shows 00:00:00.
     */
    private int videoDuration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN,
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);

        mHandler = new Handler(getMainLooper());

        setContentView(R.layout.tk_activity_warm_field_video);

        tvClassTime = findViewById(R.id.tv_class_time);
        rlContent = findViewById(R.id.tk_rl_content);
        titleBarLayout = findViewById(R.id.title_bar);
        ivLoading = findViewById(R.id.iv_loading);

        TextView textView = findViewById(R.id.tv_room_number);
        textView.setText(getString(R.string.wifi_roomid) + RoomInfo.getInstance().getSerial());

        findViewById(R.id.img_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showExitDialog();
            }
        });

        ImageView iv_root_bg = findViewById(R.id.iv_root_bg);
        SkinUtil.getInstance().setClassBackground(iv_root_bg);

        // Only id 117 is acted on in didReceivedNotification; id 3 is registered but ignored
        // there.
        NotificationCenter.getInstance().addObserver(this, 117);
        NotificationCenter.getInstance().addObserver(this, 3);

        //界面初始化完成后执行
        rlContent.post(new Runnable() {
            @Override
            public void run() {

                // screenWidth is never narrower than the container, and the tile margin maths in
                // initLocalSurfaceView uses it.
                screenWidth = Math.max(ScreenScale.getScreenWidth(WarmFieldVideoActivity.this), rlContent.getWidth());

                int realWidth = rlContent.getWidth();
                int realHeight = rlContent.getHeight();

                //计算保持宽高比缩放时缩放比例，无黑边
                float ratio = Math.max((float) videoWidth / realWidth, (float) videoHeight / realHeight);
                // The larger ratio makes the frame fit inside the container with one side touching
                // it. For a 1920x1000 container the ratio is max(0.667, 0.72) = 0.72, giving
                // ceil(1777.8) = 1778 by 1000.
                videoWidth = (int) Math.ceil(videoWidth / ratio);
                videoHeight = (int) Math.ceil(videoHeight / ratio);

                // This must come after the rescale, because the tile size and margins are derived
                // from the new videoWidth and videoHeight.
                initLocalSurfaceView();

                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
                params.addRule(RelativeLayout.CENTER_IN_PARENT);
                ivLoading.setLayoutParams(params);
            }
        });
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (id == 117) {
            rlContent.postDelayed(new Runnable() {
                @Override
                public void run() {
                    initView();
                }
            }, 1500);
        }
    }

    @Override
    public void onRoomLeave() {
        Log.d(TAG, "onRoomLeave: ");
        super.onRoomLeave();
    }

    private void initView() {
        url = RoomInfo.getInstance().getWarmVideo();

        //在扩展名前插入"-1"
        int index = url.lastIndexOf('.');
        // Example: "…/intro.mp4" becomes "…/intro-1.mp4". The split is at the last dot in the
        // whole string; a URL with no dot is used unchanged.
        if (index != -1) {
            String temp = url.substring(0, index);
            url = String.format("%s-%d%s", temp, 1, url.substring(index));
        }
        initRemoteVideoView();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {

        super.onResume();
        if (mediaPlayer != null) {
            // isCompletion stops a finished video from restarting when the activity comes back
            // while the completion dialog is up.
            if (!isCompletion) {
                mediaPlayer.start();
            }
        }
    }

    @Override
    protected void cameraLostResume() {
        super.cameraLostResume();

        // The flag stays set until the own video view exists, so there is a surface to unbind and
        // rebind the stream to.
        if (cameraLost) {
            if (videoItemToMany != null && videoItemToMany.sf_video != null) {
                TKRoomManager.getInstance().unPlayVideo(TKUserUtil.mySelf().getPeerId());
                TKRoomManager.getInstance().playVideo(TKUserUtil.mySelf().getPeerId(), videoItemToMany.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                cameraLost = false;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
    }

    /**
     * 加载摄像头
     */
    private void initLocalSurfaceView() {
        videoItemToMany = new VideoItemToMany(this);
        videoItemToMany.img_video_back.setVisibility(View.GONE);
        // The tile size is a fixed fraction of the scaled video plus 2 px. For a 1778x1000 frame
        // it is 480+2 = 482 by 356+2 = 358.
        int videoW = (int) (videoWidth * 0.27f) + 2;
        int videoH = (int) (videoHeight * 0.356f) + 2;
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(videoW, videoH);

        // Half the gap between screen and video, plus 0.8% of the video width, puts the tile
        // inside the video's right edge: (1920-1778)/2 + 14.2 = 85.2, truncated to 85.
        layoutParams.rightMargin = (int) ((screenWidth - videoWidth) / 2f + videoWidth * 0.008f);
        // The bottom margin works the same way vertically: the title bar height comes off the
        // screen height, and 11.7% of the video height is added.
        layoutParams.bottomMargin = (int) ((ScreenScale.getScreenHeight(this) - titleBarLayout.getHeight() - videoHeight) / 2f + videoHeight * 0.117f);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        // Teachers get only a placeholder image. Students get their own live camera and the mic
        // meter. Any other role adds no tile.
        if (TKUserUtil.mySelf_isTeacher()) {
            rlContent.addView(videoItemToMany.parent, layoutParams);
            videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
            videoItemToMany.lin_gift.setVisibility(View.GONE);
            videoItemToMany.img_video_back.setImageResource(R.drawable.tk_bg_tea_place_holder);

        } else if (TKUserUtil.mySelf_isStudent()) {

            rlContent.addView(videoItemToMany.parent, layoutParams);
            videoItemToMany.txt_name.setText(TKUserUtil.mySelf().getNickName());
            videoItemToMany.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(this, TKUserUtil.mySelf().getPeerId(), KeyBoardUtil.dp2px(this, 4));
            videoItemToMany.rlVideoRoot.addView(videoItemToMany.sf_video, 0, new ViewGroup.LayoutParams(videoW, videoH));
            videoItemToMany.sf_video.setZOrderMediaOverlay(true);
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(),
                    TKUserUtil.mySelf().getPeerId(), "publishstate", 1);//自己摄像头打开
            // The bind is posted so it runs after the renderer view has been attached to the tile.
            videoItemToMany.sf_video.post(new Runnable() {
                @Override
                public void run() {
                    TKRoomManager.getInstance().playVideo(TKUserUtil.mySelf().getPeerId(), videoItemToMany.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                }
            });

            startAudioRecord();
        }
    }


    /**
     * 加载主屏视频
     */
    public void initRemoteVideoView() {
        surfaceView = findViewById(R.id.surfaceView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(videoWidth, videoHeight);
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        surfaceView.setLayoutParams(params);
        // The surface is sized before this check, so the layout stays the same even when no
        // warm-up URL is set.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        initMediaPlayer();
    }

    private void initMediaPlayer() {
        try {
            mediaPlayer = new MediaPlayer();
            // All listeners are registered before prepareAsync, so onPrepared, onError and
            // onCompletion can fire for this player.
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnInfoListener(this);
            mediaPlayer.setOnErrorListener(this);
            mediaPlayer.setOnVideoSizeChangedListener(this);
            mediaPlayer.setOnCompletionListener(this);

            mediaPlayer.setDataSource(this, Uri.parse(url), null);
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            // The display is attached from the surface callbacks because the holder is only usable
            // once the surface exists.
            surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
                @Override
                public void surfaceCreated(SurfaceHolder holder) {
                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

                    if (mediaPlayer != null) {
                        mediaPlayer.setDisplay(holder);
                    }
                }

                @Override
                public void surfaceDestroyed(SurfaceHolder holder) {
                }
            });
            mediaPlayer.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
            // If the data source fails, the player is dropped and the completion dialog appears at
            // once, so the user still reaches the end-class path.
            mediaPlayer.release();
            mediaPlayer = null;
            onCompletion(null);
        }
    }

    private void showPlayCompleteDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(R.color.nothing);
        View view = View.inflate(this, R.layout.tk_warm_field_video_finish_dialog, null);
        TextView tv_dialog_title = (TextView) view.findViewById(R.id.tv_dialog_title);
        TextView tv_dialog_message = (TextView) view.findViewById(R.id.tv_exit_dialog_message);
        tv_dialog_title.setText(R.string.remind);
        tv_dialog_message.setText(R.string.class_closeed);
        View bt_ok_dialog = view.findViewById(R.id.bt_ok_dialog);
        bt_ok_dialog.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The role is read before release(), which leaves the room and resets the room
                // session.
                beforeLeaveRole = TKUserUtil.mySelf().getRole();
                release();
                intentEndClass();
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        // The dialog is half the screen width with a 500:314 shape, in integer maths: a width of
        // 1920 gives 960 by 602.
        lp.width = screenWidth / 2;
        lp.height = lp.width * 314 / 500;
        window.setAttributes(lp);

        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void intentEndClass() {
        // Worked example: 3725000 ms gives s=3725, m=62, h=1, second=5 and minute=2, so the string
        // is 01:02:05. Each part is zero-padded to two digits.
        long s = videoDuration / 1000;
        long m = s / 60;
        long h = m / 60;

        long second = s - m * 60;
        long minute = m - 60 * h;
        String hor, min, sec;

        if (h == 0) {
            hor = "00";
        } else if (h >= 10) {
            hor = h + "";
        } else {
            hor = "0" + h;
        }

        if (minute == 0) {
            min = "00";
        } else if (minute >= 10) {
            min = minute + "";
        } else {
            min = "0" + minute;
        }

        if (second == 0) {
            sec = "00";
        } else if (second >= 10) {
            sec = second + "";
        } else {
            sec = "0" + second;
        }

        Intent intent = new Intent(WarmFieldVideoActivity.this, TKEndClassActivity.class);
        intent.putExtra("roomTime", hor + ":" + min + ":" + sec);

        if (TKRoomManager.getInstance().getRoomProperties() != null) {
            intent.putExtra("roomjson", TKRoomManager.getInstance().getRoomProperties().toString());
        }

        if (!TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundimg())) {
            intent.putExtra("urlBackground", RoomInfo.getInstance().getBackgroundimg());
        }

        if (!TextUtils.isEmpty(RoomInfo.getInstance().getClassOverUrl())) {
            // Appends this user's peer id and the role captured in the dialog handler to the
            // configured class-over URL.
            intent.putExtra("classOverUrl", RoomInfo.getInstance().getClassOverUrl() + "&userid=" + TKUserUtil.mySelf().getPeerId() + "&role=" + beforeLeaveRole);
        }
        if (!TextUtils.isEmpty(RoomInfo.getInstance().getBackgroundcolor())) {
            intent.putExtra("backgroundColor", RoomInfo.getInstance().getBackgroundcolor());
        }
        startActivity(intent);

        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void release() {

        // The player is stopped and released under the lock, then nulled, so onResume and onStop
        // skip it afterwards.
        if (mediaPlayer != null) {
            synchronized (mediaPlayerLock) {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer.setOnPreparedListener(null);
                mediaPlayer.setOnCompletionListener(null);
                mediaPlayer = null;
            }
        }
        WBSession.getInstance().onRelease();
        if (videoItemToMany != null) {
            TkVideoViewCatchUtils.getmInstance().onClearSurfaceViewPeerid(videoItemToMany.sf_video);
        }
        TkVideoViewCatchUtils.getmInstance().onClearAllSurfaceViewPeerid();
        TKRoomManager.getInstance().unPlayVideo(TKUserUtil.mySelf().getPeerId());

        TKLog.uploadLogWithLeaveRoom("type=" + "tk_leave_room_other" + "&message=" + "WarmFieldVideoActivity");
        // The room manager and client are torn down fully only when RoomSession.isInRoom is false.
        TKRoomManager.getInstance().leaveRoom();
        if (!RoomSession.isInRoom) {
            RoomClient.getInstance().leftRoomComplete();
            TKRoomManager.getInstance().destroy();
            RoomClient.getInstance().onRoomDestroy();
        }
        RoomSession.getInstance().resetRoomSession();

        // Clearing the handler cancels any pending meter run, and getMicVolume can no longer
        // reschedule itself.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
            mHandler = null;
        }

        if (null != mAudioRecord) {
            mAudioRecord.stop();
            mAudioRecord.release();//释放资源
            mAudioRecord = null;
        }
    }

    @Override
    public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (mp != null) {
            synchronized (mediaPlayerLock) {
                mp.start();
                videoDuration = mp.getDuration();
            }
        }
        ivLoading.setVisibility(View.GONE);
        surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // The field is cleared only if it still points at this player.
        if (mp == mediaPlayer) {
            mediaPlayer = null;
        }
        mp.release();
        // Returning true marks the error as handled, so MediaPlayer does not also call
        // onCompletion; this line shows the finish dialog directly instead.
        onCompletion(mp);
        return true;
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        return false;
    }


    //启动录音
    public void startAudioRecord() {
        // This guard stops repeated calls from creating a second recorder.
        if (isGetVoiceRun) {
            return;
        }
        //录音对象
        mAudioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE_IN_HZ, AudioFormat.CHANNEL_IN_DEFAULT, AudioFormat.ENCODING_PCM_16BIT, BUFFER_SIZE);
        isGetVoiceRun = true;
        mAudioRecord.startRecording();
        getMicVolume();

    }


    private void getMicVolume() {

        if (mAudioRecord != null) {
            int iReadSize = mAudioRecord.read(buffer, 0, BUFFER_SIZE); // 读取录音音频数据
            long lSum = 0;
            for (int i = 0; i < buffer.length; i++) {
                lSum += buffer[i] * buffer[i];
            }
            // The mean square energy is converted to decibels. A mean square of 1,000,000 gives
            // 10*log10 = 60, shown as progress 9000.
            double dAmplitude = (double) lSum / iReadSize;
            final int volume = (int) (Math.log10(dAmplitude) * 10);

            if (videoItemToMany != null) {
                videoItemToMany.volume_bar.setVisibility(View.VISIBLE);
                videoItemToMany.volume_bar.setProgress(volume * 150);
            }
            if (null != mHandler) {
                // Schedules the next read in 200 ms through mUpdateMicStatusTimer, as long as
                // mHandler and mAudioRecord are both set.
                mHandler.postDelayed(mUpdateMicStatusTimer, 200);
            }
        }
    }

    boolean isCompletion = false;

    @Override
    public void onCompletion(MediaPlayer mp) {

        // The error path, the IOException path and a normal end all arrive here, but the flag lets
        // the dialog appear only once.
        if (!isCompletion) {
            isCompletion = true;
            showPlayCompleteDialog();
        }
    }

    //定时获取到麦克风的分贝值
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        public void run() {
            getMicVolume();
        }
    };

    /**
     * Confirming leaves the room through release() and closes this screen without opening the
     * end-class screen.
     */
    public void showExitDialog() {
        Tools.showDialog(WarmFieldVideoActivity.this, R.string.remind, getString(R.string.logouts), new Tools.OnDialogClick() {
            @Override
            public void dialog_ok(Dialog mDialog) {
                release();
                finish();
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is consumed and replaced by the exit confirmation; other keys get the
        // default handling.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                showExitDialog();
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
