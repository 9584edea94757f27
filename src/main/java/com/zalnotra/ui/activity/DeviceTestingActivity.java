/*
 * Runs a full-screen device check before entering a room: a local camera preview, a live
 * microphone level meter fed by a throwaway recording, and the current media volume as a
 * percentage. onResume rechecks the camera and microphone grants, starts the preview and the
 * recorder, and registers a volume observer; onPause undoes the observer, the meter timer and the
 * recording. The OK button or the D-pad centre key runs joinMetting, which reports the check,
 * picks the next room screen from RoomInfo and finishes. Leaving through the back icon or back key
 * sets isBack instead, so onDestroy tears the whole room session down.
 */
package com.zalnotra.ui.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.talmeno.Config;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.WBSession;
import com.loopj.android.http.RequestParams;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.room.RoomCheck;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.tools.CustomizedManage;
import com.zalnotra.tools.DeviceUtil;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.PermissionTest;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.VolumeChangeObserver;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.ui.view.BeautyConstrainLayout;
import com.zalnotra.ui.view.DeviceTestingVolumeView;
import com.zalnotra.utils.CameraUtils;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKNotificationCenter;
import com.velmeren.room.TKRoomManager;

import java.io.File;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

/**
 * Receives system volume changes through the VolumeChangeObserver created in onResume, and only
 * while it is registered.
 */
public class DeviceTestingActivity extends FragmentActivity implements VolumeChangeObserver.VolumeChangeListener {
    /**
     * Taken from TkVideoViewCatchUtils under the key "device" and detached from this layout again
     * in joinMetting before finishing.
     */
    private TkSurfaceViewRenderer tkSurfaceViewRenderer;
    private ImageView img_video_back, iv_camera_state;
    private ImageView img_testing_voice_land, iv_back;
    private SeekBar seek_testing_voice_land;
    private RelativeLayout rlContent;
    private TextView tk_devicetest_tv2;

    private TextView tv_seek_testing_voice_land;
    private TextView tv_microphone_state_land;

    private TextView tv_camera_state;
    private Button txt_testing_ok, txt_testing_beauty;
    private DeviceTestingVolumeView volume_land;
    private RelativeLayout tk_rl_content_parent;

    private RelativeLayout.LayoutParams testingOkLayoutParams;

    private boolean isPreview = true;
    /**
     * True once the camera or microphone grant is seen; while false, tapping the blank preview or
     * the level meter opens this app's system settings page.
     */
    private boolean hasSurfaceViewpromiss, hasVolumePromiss;

    private MediaRecorder mMediaRecorder;
    /**
     * updateMicStatus re-posts itself with this delay in milliseconds, so the meter refreshes
     * about 1.4 times a second.
     */
    private final int SPACE = 700;//间隔取样时间
    /**
     * Divisor for the recorder's peak amplitude before converting to decibels; because of integer
     * division, peaks below 1200 give a ratio of at most 1 and show as zero.
     */
    private int BASE = 600;
    /**
     * Last level in whole decibels, truncated, and 0 whenever the ratio is 1 or less.
     */
    private int db = 0;

    private VolumeChangeObserver mVolumeChangeObserver;
    private boolean mHorizontalVerticalChange;
    /**
     * Set by joinMetting so onDestroy knows the screen closed by moving on to a room and must not
     * tear the room down.
     */
    private boolean isClickOkButton;

    /**
     * Created with the activity on the main thread, so the meter runnable and its view updates run
     * there; onDestroy removes pending callbacks and drops it.
     */
    private Handler mHandler = new Handler();
    private Runnable mUpdateMicStatusTimer = new Runnable() {
        @Override
        public void run() {
            updateMicStatus();
        }
    };

    /**
     * Cache file the recorder writes to; every recorderFileExit call reassigns it, and it is
     * deleted on each start and stop.
     */
    private File recorderFile;
    /**
     * Keeps initSurfaceView from starting the preview twice, since onResume runs again after every
     * return to this screen.
     */
    private boolean isSurfaceView;
    private BeautyConstrainLayout beautyConstrainLayout;

    /**
     * Optional extra passed on unchanged to the room screens that accept it.
     */
    private CheckRoomBean.ShareBean shareBean;

    /**
     * Launch intent kept so reportDeviceDetection can read the userid and domain extras.
     */
    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The no-title feature has to be requested before setContentView, and initView needs the
        // inflated layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.tk_activity_device_testing);
        initView();
        testingOkLayoutParams = (RelativeLayout.LayoutParams) txt_testing_ok.getLayoutParams();
        // Both the voice-call and media streams are set to the stored fraction of their maximum; a
        // stored 0.46 with a maximum of 15 gives (int) 6.9 = 6.
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL, (int) (audioManager.
                getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL) * FunctionSetManage.getInstance().getMaxVolume()), 0);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) (audioManager.
                getStreamMaxVolume(AudioManager.STREAM_MUSIC) * FunctionSetManage.getInstance().getMaxVolume()), 0);
        intent = getIntent();
        shareBean = (CheckRoomBean.ShareBean) intent.getSerializableExtra("shareBean");
        // Users for whom mySelf_isPatrolAndParent is true get no permission prompt here.
        if (!TKUserUtil.mySelf_isPatrolAndParent()) {
            PermissionTest.requestPermission(this, 4);
        }
        CameraUtils.setCameraOrientation(this);

    }

    private String TAG = "CameraDisplaythread";

    /**
     * Wraps the base context with the locale from FunctionSetManage so resources load in that
     * language.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // 对当前Context进行设置
        super.attachBaseContext(DeviceUtil.settingLocaleLanguage(newBase, FunctionSetManage.getInstance().getAppLocale()));
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves a process_killed flag for code that reads the state after the activity is
        // recreated.
        outState.putBoolean("process_killed", true);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The camera check is skipped once beautyConstrainLayout is set; the microphone check runs
        // on every resume, which restarts the recording that onPause stopped.
        if (beautyConstrainLayout == null) {
            requestCameraPermissions();
        }
        requestAudioPermissions();
        // A new observer is built on each resume and paired with unregisterReceiver in onPause;
        // setVolume runs straight away so the bar shows the current level before any change
        // arrives.
        mVolumeChangeObserver = new VolumeChangeObserver(this);
        mVolumeChangeObserver.setVolumeChangeListener(this);
        mVolumeChangeObserver.registerReceiver();
        setVolume(mVolumeChangeObserver.getCurrentMusicVolume());
    }

    @Override
    protected void onPause() {
        super.onPause();
        mHorizontalVerticalChange = false;
        mVolumeChangeObserver.unregisterReceiver();
        // Removing the timer ends the meter chain; updateMicStatus would also stop on its next run
        // once stopRecord has nulled the recorder.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        stopRecord();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Marks this screen as the one last stopped; onDestroy clears it again.
        Config.onStopActivityName = "DeviceTestingActivity";
    }

    private boolean isBackApp;

    /**
     * Only checks the camera grant, never requests it; without it the preview is hidden behind
     * img_video_back, shown as disabled, and hasSurfaceViewpromiss stays false so a tap opens
     * settings.
     */
    private void requestCameraPermissions() {
        List<String> permissionsCamera = new ArrayList<String>();
        if (checkSelfPermission(Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsCamera.add(Manifest.permission.CAMERA);
        }
        if (permissionsCamera.size() > 0) {
            tkSurfaceViewRenderer.setVisibility(View.INVISIBLE);
            img_video_back.setVisibility(View.VISIBLE);
            iv_camera_state.setImageResource(R.drawable.tk_device_camera_disable);
            tv_camera_state.setText(R.string.camera_preview_disable);
            tv_camera_state.setTextColor(getResources().getColor(R.color.color_camera_preview_disable));
            hasSurfaceViewpromiss = false;
        } else {
            if (!isSurfaceView) {
                initSurfaceView();
            }
        }
    }

    /**
     * Same check for the microphone, handed to hasAudioPermissions, which starts or stops the
     * recorder to match.
     */
    private void requestAudioPermissions() {
        List<String> permissionsAudio = new ArrayList<String>();

        if (checkSelfPermission(Manifest.permission.RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            permissionsAudio.add(Manifest.permission.RECORD_AUDIO);
        }
        if (permissionsAudio.size() > 0) {
            hasAudioPermissions(false);
        } else {
            hasAudioPermissions(true);
        }
    }

    private void initSurfaceView() {
        if (null == tkSurfaceViewRenderer) {
            return;
        }
        isSurfaceView = true;
        hasSurfaceViewpromiss = true;
        tkSurfaceViewRenderer.setVisibility(View.VISIBLE);
        img_video_back.setVisibility(View.INVISIBLE);
        iv_camera_state.setImageResource(R.drawable.tk_device_camera_enable);
        tv_camera_state.setText(R.string.camera_preview_enable);
        tv_camera_state.setTextColor(getResources().getColor(R.color.color_camera_preview_enable));

        // playVideo is posted to the renderer's message queue so it runs on the UI thread after
        // this setup; the null check covers a renderer cleared before the post runs.
        tkSurfaceViewRenderer.post(() -> {
            if (tkSurfaceViewRenderer != null) {
                TKRoomManager.getInstance().playVideo("", tkSurfaceViewRenderer, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            }
        });
    }

    /**
     * Drives the microphone row: a grant starts recording and the meter chain, a denial stops any
     * recording and resets the meter to index 0.
     */
    private void hasAudioPermissions(boolean promiss) {
        if (promiss) {
            hasVolumePromiss = true;
            startRecord();
            tv_microphone_state_land.setText(R.string.microphone_preview_describe);
            tv_microphone_state_land.setTextColor(getResources().getColor(R.color.color_camera_preview_enable));
        } else {
            hasVolumePromiss = false;
            stopRecord();
            volume_land.setIndex(0);
            tv_microphone_state_land.setText(R.string.microphone_preview_describe_disable_new);
            tv_microphone_state_land.setTextColor(getResources().getColor(R.color.color_camera_preview_disable));
        }
    }

    private void initView() {
        img_video_back = (ImageView) findViewById(R.id.img_video_back);
        tk_devicetest_tv2 = (TextView) findViewById(R.id.tk_devicetest_tv2);
        rlContent = (RelativeLayout) findViewById(R.id.tk_rl_content);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tk_rl_content_parent = (RelativeLayout) findViewById(R.id.tk_rl_content_parent);
        tkSurfaceViewRenderer = TkVideoViewCatchUtils.getmInstance().getRenderer(this, "device", ScreenScale.getScaleValueByHeight(this, 4));
        rlContent.addView(tkSurfaceViewRenderer, 0);
        // The preview keeps a 4:3 box whose size replaces the renderer's measured size: on a pad
        // the width is 46.8% of screen width (2000 px gives 936 x 702), on a phone the height is
        // 64% of screen height (1080 px gives 691, width 691*4/3 = 921).
        RelativeLayout.LayoutParams rlContentLayoutParams = new RelativeLayout.LayoutParams(tkSurfaceViewRenderer.getMeasuredWidth(),
                tkSurfaceViewRenderer.getMeasuredHeight());
        if (Tools.isPad()) {
            rlContentLayoutParams.width = (int) (ScreenScale.getScreenWidth(this) * 0.468);
            rlContentLayoutParams.height = rlContentLayoutParams.width * 3 / 4;
        } else {
            rlContentLayoutParams.height = (int) (ScreenScale.getScreenHeight(this) * 0.64);
            rlContentLayoutParams.width = rlContentLayoutParams.height * 4 / 3;
        }
        tkSurfaceViewRenderer.setLayoutParams(rlContentLayoutParams);
        // The placeholder image gets the same size so the disabled state covers exactly the
        // preview area.
        RelativeLayout.LayoutParams imgBackLayoutParams = (RelativeLayout.LayoutParams) img_video_back.getLayoutParams();
        imgBackLayoutParams.width = rlContentLayoutParams.width;
        imgBackLayoutParams.height = rlContentLayoutParams.height;
        img_video_back.setLayoutParams(imgBackLayoutParams);
        iv_camera_state = (ImageView) findViewById(R.id.iv_camera_state);
        tv_camera_state = (TextView) findViewById(R.id.tv_camera_state);
        volume_land = (DeviceTestingVolumeView) findViewById(R.id.volume_land);
        tv_microphone_state_land = (TextView) findViewById(R.id.tv_microphone_state_land);
        RelativeLayout.LayoutParams tv_microphone_state_landLayoutParams = (RelativeLayout.LayoutParams) tv_microphone_state_land.getLayoutParams();
        // The microphone hint and tk_devicetest_tv2 are held to 79% of the preview width, e.g. 921
        // px gives 727.
        tv_microphone_state_landLayoutParams.width = (int) (rlContentLayoutParams.width * 0.79);
        tv_microphone_state_land.setLayoutParams(tv_microphone_state_landLayoutParams);

        RelativeLayout.LayoutParams tk_devicetest_tv2LayoutParams = (RelativeLayout.LayoutParams) tk_devicetest_tv2.getLayoutParams();
        tk_devicetest_tv2LayoutParams.width = (int) (rlContentLayoutParams.width * 0.79);
        tk_devicetest_tv2.setLayoutParams(tk_devicetest_tv2LayoutParams);

        img_testing_voice_land = (ImageView) findViewById(R.id.img_testing_voice_land);
        seek_testing_voice_land = (SeekBar) findViewById(R.id.seek_testing_voice_land);
        // The bar only displays the level and takes no touch input; setVolume moves it.
        seek_testing_voice_land.setEnabled(false);
        tv_seek_testing_voice_land = (TextView) findViewById(R.id.tv_seek_testing_voice_land);
        txt_testing_ok = (Button) findViewById(R.id.txt_testing_ok);
        txt_testing_beauty = (Button) findViewById(R.id.txt_testing_beauty);

        // Posted so it runs after layout, when getWidth, getLeft and getBottom hold real values.
        // The top margin halves the space below iv_camera_state, subtracts the beauty button's
        // height and halves again: screen 1080 high, icon bottom 800, button 60 gives
        // ((1080-800)/2-60)/2 = 40.
        txt_testing_ok.post(new Runnable() {
            @Override
            public void run() {
                RelativeLayout.LayoutParams otkParams = (RelativeLayout.LayoutParams) txt_testing_ok.getLayoutParams();
                otkParams.leftMargin = (ScreenScale.getScreenWidth(DeviceTestingActivity.this) - txt_testing_ok.getWidth() - txt_testing_ok.getLeft() * 2) / 2;
                otkParams.topMargin = ((ScreenScale.getScreenHeight(DeviceTestingActivity.this) - iv_camera_state.getBottom()) / 2 - txt_testing_beauty.getHeight()) / 2;
                txt_testing_ok.setLayoutParams(otkParams);
            }
        });

        volume_land.setIndex(0);
        // Range 0-100 matches the percentage that setVolume computes.
        seek_testing_voice_land.setMax(100);
        img_video_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasSurfaceViewpromiss) {
                    toSelfSetting(DeviceTestingActivity.this);
                }
            }
        });

        volume_land.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!hasVolumePromiss) {
                    toSelfSetting(DeviceTestingActivity.this);
                }
            }
        });
        txt_testing_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                joinMetting();
            }

        });

        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Unlike the back key, this path sends the device report before finishing; isBack
                // makes onDestroy leave the room.
                isBack = true;
                reportDeviceDetection();
                finish();
            }
        });
    }

    /**
     * The flag and the disabled button come first so onDestroy skips the room teardown, and
     * stopRecord frees the microphone before the next screen starts. The branches are tried in
     * order and the first match wins: userid extra, warm-up video, room type 0 when
     * RoomControler.isShowAssistantAV is false, large live class, room type 8, then the
     * one-to-many default.
     */
    private void joinMetting() {
        Intent intent = null;
        isClickOkButton = true;
        txt_testing_ok.setClickable(false);
        RoomSession.getInstance().onClearErrorMsg();
        reportDeviceDetection();
        stopRecord();

        if (getIntent().hasExtra("userid")) {
            intent = null; // a device test that the page starts (RoomClient.joinDynamicDeviceTesting) joins no class: OK closes it
        } else if (!TextUtils.isEmpty(RoomInfo.getInstance().getWarmVideo())) {
            intent = new Intent(this, WarmFieldVideoActivity.class);
        } else if (RoomInfo.getInstance().getRoomType() == 0 && !RoomControler.isShowAssistantAV()) {//1v1 三分屏或者1V1板为1对1
            // Within the room type 0 branch, getDoubleShot switches to the one-to-many screen and
            // forwards shareBean; otherwise the one-to-one screen gets no extra.
            if (RoomInfo.getInstance().getDoubleShot()) {
                intent = new Intent(this, CustomizedManage.getInstance().getOnetoMany());
                if (shareBean != null) {
                    intent.putExtra("shareBean", shareBean);
                }
            } else {
                intent = new Intent(this, CustomizedManage.getInstance().getOnetoOne());
            }
        } else if (RoomInfo.getInstance().isLargeLiveClass()) {
            // Pull type is 1 when the live RTMP address starts with "webrtc" and 0 otherwise; it
            // is stored on the local user's properties before the live screen starts.
            int livePullType = RoomInfo.getInstance().getLiveRtmp().startsWith("webrtc") ? 1 : 0;
            TKRoomManager.getInstance().getMySelf().getProperties().put("livePullType", livePullType);
            intent = new Intent(this, CustomizedManage.getInstance().getOnetoLive());
            if (null != shareBean) {
                intent.putExtra("shareBean", shareBean);
            }
        } else if (RoomInfo.getInstance().getRoomType() == 8) {//旁路
            // Layout 14 opens the vertical live screen without shareBean; any other layout opens
            // the video room screen and forwards it.
            if (RoomInfo.getInstance().getRoomlayout() == 14) {
                intent = new Intent(this, LiveVerticalActivity.class);
            } else {
                intent = new Intent(this, LiveTxVideoRoomActivity.class);
                if (shareBean != null) {
                    intent.putExtra("shareBean", shareBean);
                }
            }
        } else {
            intent = new Intent(this, CustomizedManage.getInstance().getOnetoMany());
            if (shareBean != null) {
                intent.putExtra("shareBean", shareBean);
            }
        }
        // Null only on the userid path, so there OK just closes this screen.
        if (intent != null) {
            startActivity(intent);
        }
        // Stops the local video, posts notification 1024 and detaches the cached renderer before
        // finish, after which onDestroy sees isClickOkButton.
        TKRoomManager.getInstance().unPlayVideo(TKUserUtil.mySelf_peerId());
        TKNotificationCenter.getInstance().postNotificationName(1024);
        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(tkSurfaceViewRenderer);
        finish();
    }

    @Override
    public void onVolumeChanged(int volume) {
        setVolume(volume);
    }

    /**
     * Converts the raw stream index to a percentage with integer division, e.g. 7 of 15 gives
     * 700/15 = 46, and stores 0.46 through volume() as the fraction onCreate applies to the
     * streams.
     */
    private void setVolume(int volume) {
        volume = volume * 100 / mVolumeChangeObserver.getMaxMusicVolume();
        FunctionSetManage.getInstance().setMaxVolume(volume(volume));
        if (volume == 0) {
            img_testing_voice_land.setImageResource(R.drawable.tk_device_testing_icon_yinliang_no);
        } else {
            img_testing_voice_land.setImageResource(R.drawable.tk_device_testing_icon_yinliang);
        }
        seek_testing_voice_land.setProgress(volume);
        tv_seek_testing_voice_land.setText(volume + "%");
    }

    /**
     * Turns a 0-100 percentage into a fraction with two decimals rounded half up: 46 gives 0.46
     * and 100 gives 1.00; 0 returns 0 directly.
     */
    private float volume(int progress) {
        float flu;
        if (progress == 0) {
            flu = 0;
        } else {
            BigDecimal b1 = new BigDecimal(100);
            BigDecimal b3 = new BigDecimal(progress);
            flu = b3.divide(b1, 2, BigDecimal.ROUND_HALF_UP).floatValue();
        }
        return flu;
    }

    /**
     * The setup follows MediaRecorder's required order: source, output format, encoder, output
     * file, then prepare and start. recorderFileExit also assigns recorderFile, so it has to run
     * before createNewFile. Any IO or runtime failure stops and releases the recorder, which
     * leaves the meter idle.
     */
    public void startRecord() {
        if (mMediaRecorder == null) {
            mMediaRecorder = new MediaRecorder();
        }
        try {
            // 根据录音机对象直接录音并保存Recorder文件，录音格式为amr
            mMediaRecorder.setAudioSource(
                    MediaRecorder.AudioSource.MIC);
            // record file

            if (recorderFileExit()) {
                recorderFile.delete();
            }
            recorderFile.createNewFile();
            // 设置输出文件的格式为amr格式
            mMediaRecorder.setOutputFormat(
                    MediaRecorder.OutputFormat.AMR_NB);
            // 设置默认编码格式
            mMediaRecorder.setAudioEncoder(
                    MediaRecorder.AudioEncoder.DEFAULT);
            // 设置输出
            mMediaRecorder.setOutputFile(recorderFile.getAbsolutePath());
            // Recording stops on its own after ten minutes (1000 * 60 * 10 ms).
            mMediaRecorder.setMaxDuration(1000 * 60 * 10);
            // 准备就绪
            mMediaRecorder.prepare();
            // 开始录音
            mMediaRecorder.start();
            // 更新mic状态
            updateMicStatus();
        } catch (IOException e) {
            TKLog.i("startRecord:failed " + e);
            stopRecord();
        } catch (RuntimeException e) {
            TKLog.i("startRecord:failed " + e);
            stopRecord();
        }
    }

    /**
     * Deletes the cache file, then stops with errors swallowed, since stop throws when the
     * recorder never started or captured nothing; reset and release still run and the field
     * becomes null, so the next startRecord builds a new recorder.
     */
    public void stopRecord() {
        if (recorderFileExit()) {
            recorderFile.delete();
        }
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.setOnErrorListener(null);
                mMediaRecorder.setOnInfoListener(null);
                mMediaRecorder.setPreviewDisplay(null);
                mMediaRecorder.stop();
            } catch (Exception e) {
            }
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
    }

    /**
     * Rebuilds the path cache dir + "/recorder" on every call and returns whether that file
     * exists.
     */
    private boolean recorderFileExit() {
        recorderFile = new File(getCacheDir() + "/recorder");
        return recorderFile.exists();
    }

    /**
     * getMaxAmplitude returns the peak since its previous call, so each sample covers roughly the
     * last 700 ms. Peak 6000 gives ratio 10, 20 dB, above 15 so index 20*2/3 = 13; peak 3600 gives
     * ratio 6, 15.56 truncated to 15, index 15; peak 32767 gives ratio 54, 34 dB, index 22.
     */
    private void updateMicStatus() {

        if (mMediaRecorder != null) {
            int ratio = mMediaRecorder.getMaxAmplitude() / BASE;
            //将 ratio转化成db
            if (ratio > 1) {
                db = (int) (20 * Math.log10(ratio));
            } else {
                db = 0;
            }
            //彩色等级
            int index = db > 15 ? db * 2 / 3 : db;
            volume_land.setIndex(index);
            // 定时刷新mic状态
            mHandler.postDelayed(mUpdateMicStatusTimer, SPACE);
        }
    }

    private boolean isBack;

    /**
     * A POST to the base URL plus /ClientAPI/reportDeviceDetection, skipped unless
     * FunctionSetManage enables it. The pass flags come from the local user's hasVideo and
     * hasAudio, which onRequestPermissionsResult sets, not from the preview or recorder; the
     * camera resolution is the renderer's measured size in pixels. The network fields are sent
     * empty and a failed response is ignored.
     */
    private void reportDeviceDetection() {
        if (!FunctionSetManage.getInstance().isReportDeviceTest()) {
            return;
        }
        String url = RoomVariable.getInstance().getBaseUrl() + "/ClientAPI/reportDeviceDetection";
        boolean hasMicrophone = TKUserUtil.mySelf().isHasAudio();
        boolean hasCamera = TKUserUtil.mySelf().isHasVideo();
        RequestParams params = new RequestParams();
        params.put("companyId", RoomInfo.getInstance().getCompanyid());
        params.put("roomId", RoomInfo.getInstance().getSerial());
        // a device test that the page starts (RoomClient.joinDynamicDeviceTesting) reports its user and domain
        params.put("userId", intent.hasExtra("userid") ? intent.getStringExtra("userid") : TKUserUtil.mySelf().getPeerId());
        params.put("domain", intent.getStringExtra("domain"));
        params.put("app", Tools.isPad() ? 4 : 3);
        params.put("appversion", "4.17.12.2");
        params.put("os", 2);
        params.put("osVersion", Build.VERSION.RELEASE);
        params.put("netDelayms", "");
        params.put("netUpKbps", "");
        params.put("netUpState", "");
        params.put("netDownKbps", "");
        params.put("netDownState", "");
        params.put("cameraName", hasCamera ? "前置摄像头" : "");
        params.put("cameraResolution", hasCamera ? tkSurfaceViewRenderer.getMeasuredWidth() + "*" + tkSurfaceViewRenderer.getMeasuredHeight() : "");
        params.put("cameraCheckPass", hasCamera);
        params.put("cameraCheckErrMsg", hasCamera ? "" : "获取摄像头失败");
        params.put("micName", hasMicrophone ? "Speakerphone" : "");
        params.put("micCheckPass", hasMicrophone);
        params.put("micCheckErrMsg", hasMicrophone ? "" : "获取麦克风失败");
        TKLog.i("reportDeviceDetection:post");
        HttpHelp.getInstance().post(url, params, new ResponseCallBack() {
            @Override
            public void success(int statusCode, JSONObject data) {
                TKLog.i("reportDeviceDetection:success" + statusCode);
            }

            @Override
            public void failure(int statusCode, Throwable error, JSONObject failureResponse) {
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isBack = true;
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // The back key is consumed here for any action and ends the screen as a leave, with no
        // device report.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            isBack = true;
            finish();
            return true;
        }
        // The D-pad centre acts as OK: only the first down event (repeat count 0) joins, repeats
        // are swallowed too, and the up event goes on to normal dispatch.
        if (event.getKeyCode() == KeyEvent.KEYCODE_DPAD_CENTER) {
            if (event.getAction() != KeyEvent.ACTION_UP) {
                if (event.getRepeatCount() == 0) {
                    joinMetting();
                }
                return true;
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onDestroy() {
        // The meter timer is removed before the handler reference is dropped.
        mHandler.removeCallbacks(mUpdateMicStatusTimer);
        mHandler = null;
        // Three exits: the OK path re-enables the button; the back path reports a failed entry to
        // RoomClient and tears everything down; any other finish only clears the stopped-screen
        // name below.
        if (isClickOkButton) {
            isClickOkButton = false;
            txt_testing_ok.setClickable(true);
        } else if (isBack) {
            RoomClient.getInstance().onEnterRoomFailed(-2, "设备检测页退出");
            // Teardown runs in this order: stop local video, upload the leave log, leave the room,
            // clear both observers, reset the room and whiteboard sessions, then destroy
            // TKRoomManager and the room client.
            TKRoomManager.getInstance().unPlayVideo(TKUserUtil.mySelf_peerId());
            TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_other&message=DeviceTestingActivity.onDestroy");
            TKRoomManager.getInstance().leaveRoom();
            TKRoomManager.getInstance().registerMediaFrameObserver(null);
            TKRoomManager.getInstance().registerRoomObserver(null);
            RoomSession.getInstance().onStop();
            RoomSession.getInstance().resetRoomSession();
            WBSession.getInstance().onRelease();
            TKRoomManager.getInstance().destroy();
            RoomClient.getInstance().onRoomDestroy();
        }
        //设置未在设备检测页面！
        Config.onStopActivityName = "";
        super.onDestroy();
    }

    /**
     * Opens this app's details page in system settings in a new task; any exception is swallowed,
     * so a device without that page does nothing.
     */
    private void toSelfSetting(Context context) {
        try {
            Intent intent = new Intent();
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            Uri uri = Uri.fromParts("package", context.getPackageName(), null);
            intent.setData(uri);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Walks the parallel permission and grant arrays without checking the request code. A grant
     * sets the local user's hasVideo or hasAudio flag that reportDeviceDetection sends; a denial
     * goes to RoomCheck unless the user is patrol-and-parent or in playback. The preview and meter
     * rows are updated by the checks in onResume, not here.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        for (int i = 0; i < permissions.length; i++) {
            if (permissions[i].equals(Manifest.permission.CAMERA)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    TKUserUtil.mySelf().setHasVideo(true);
                } else if (!TKUserUtil.mySelf_isPatrolAndParent() && !TKUserUtil.mySelf_isPlayback()) {
                    RoomCheck.getInstance().checkCamera(this);
                }
            } else if (permissions[i].equals(Manifest.permission.RECORD_AUDIO)) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    TKUserUtil.mySelf().setHasAudio(true);
                } else {
                    if (!TKUserUtil.mySelf_isPatrolAndParent() && !TKUserUtil.mySelf_isPlayback()) {
                        RoomCheck.getInstance().checkMicrophone(this);
                    }
                }
            }
        }
    }
}
