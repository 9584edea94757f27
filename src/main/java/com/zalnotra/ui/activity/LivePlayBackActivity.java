/*
 * Fetches the list of recorded MP4 playbacks for the current room and plays a chosen record in a
 * DefinitionWeVideoView. At creation it builds the views and POSTs the room serial and company id
 * to the record-list endpoint. The reply decides whether the play button or the empty-state text
 * is shown. Playback starts from the play button or the list popup through initMediaPlay. The
 * playPauseListener writes play-state codes back into the fetched list at index playVideoItem. The
 * path, index and position are saved across recreation and reused by onResume; leaving either
 * returns the eye-protection flag to the caller or tears down the room session.
 */
package com.zalnotra.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.talmeno.manage.WBSession;
import com.bumptech.glide.Glide;
import com.loopj.android.http.RequestParams;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.entity.PlayBackListBean;
import com.zalnotra.plusfunction.TKPluginsManager;
import com.zalnotra.plusfunction.TkShareApi;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.RoomVariable;
import com.zalnotra.skin.SkinUtil;
import com.zalnotra.tools.FullScreenTools;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.utils.ActivityManagerUtil;
import com.zalnotra.utils.LiveClassPlayBackListPop;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.viewutils.EyeProtectionUtil;
import com.zalnotra.viewutils.LiveClassPlayBackTipPop;
import com.zalnotra.viewutils.VideoSpeedUtil;
import com.zalnotra.weplayer.listener.VideoNextSetListener;
import com.zalnotra.weplayer.util.UtilBase;
import com.zalnotra.weplayer.videocontroller.DefinitionController;
import com.zalnotra.weplayer.weplayer.AbstractPlayer;
import com.zalnotra.weplayer.weplayer.DefinitionWeVideoView;
import com.zalnotra.weplayer.weplayer.PlayerConfig;
import com.velmeren.room.TKRoomManager;

import java.util.LinkedHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.Gson;

/**
 * Implements VideoNextSetListener so the DefinitionController can call back into this activity,
 * for example onDissmissVideo when the player is dismissed.
 */
public class LivePlayBackActivity extends Activity implements VideoNextSetListener {

    /**
     * Set to true only on the path that returns to the large classroom; onStop reads it to decide
     * whether to close the eye-protection overlay.
     */
    private boolean isback; //按返回键
    private DefinitionWeVideoView weVideoView;
    private LinearLayout playBackLl;
    private TextView playBackTitle;
    private RelativeLayout playBackRl;
    private CheckBox playbackList;
    private CheckBox playbackShare;
    private ImageView iv_background;
    private ImageView iv_back;
    private TextView playBackTv;
    private TextView playBackNotingTv;
    private CheckBox playbackEyeProtection;
    private LinearLayout playBackLl2;
    private RelativeLayout playBackRl2;
    private ImageView playBackClose;

    public RelativeLayout.LayoutParams toolBarParam;
    public RelativeLayout.LayoutParams tool_bar_param;
    /**
     * Static final, so it is built once when the class initialises, from whatever
     * RoomClient.webServer holds at that moment.
     */
    private static final String URI = "https://" + RoomClient.webServer + "/ClientAPI/getmp4recordlist";
    private Gson gson;
    private PlayBackListBean playBackListBean;
    private Intent intent;
    private String formActivity;
    private CheckRoomBean.ShareBean shareBean;
    private LiveClassPlayBackListPop liveClassPlayBackListPop;
    private LiveClassPlayBackTipPop liveClassPlayBackTipPop;
    /**
     * Index into the record list of the item being played; it is -1 until a record is chosen, and
     * the pause and stop callbacks skip updates while it is -1.
     */
    private int playVideoItem = -1;
    private DefinitionController controller;
    private boolean isEye;
    private RelativeLayout playBackTotal;
    /**
     * Half of the horizontal space the video leaves inside playBackTotal; used as the media
     * controller's right margin in onMediaPrepare.
     */
    private int left;//相对父布局左边的宽
    private View view;
    private MediaController mMediaController;
    private String mMP4Path;
    /**
     * Held so each tap on the video can cancel the previous countdown before starting a new one.
     */
    private CountDownTimer timer;
    /**
     * Captured in onPause only while the video is playing; a non-zero value is what makes onResume
     * restart playback.
     */
    private int videoCurrentPosition = 0;
    private int nRet = -1;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 去除标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 去掉Activity上面的状态栏
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // An instance brought to the front finishes before any layout is inflated, so none of its
        // views or listeners are ever created.
        if ((getIntent()
                .getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            //Activity被带到前台时
            finish();
            return;
        }
        UtilBase.init(this);
        view = LayoutInflater.from(this)
                .inflate(R.layout.activity_live_play_back, null);
        setContentView(view);
        // Registered as the current activity here and cleared to null again in onDestroy.
        ActivityManagerUtil.getInstance()
                .setCurrentActivity(this);
        // Read before initView, because initView copies it onto the eye-protection checkbox.
        isEye = getIntent().getBooleanExtra("isEye", false);
        initView();
        // Restored after initView has already started the asynchronous record-list request;
        // onResume only uses these values once playBackListBean is loaded.
        if (savedInstanceState != null) {
            mMP4Path = savedInstanceState.getString("mMP4Path");
            videoCurrentPosition = savedInstanceState.getInt("videoCurrentPosition");
            playVideoItem = savedInstanceState.getInt("playVideoItem");
        }
        //横竖屏切换的时候取消关闭状态
        playbackList.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackList.setSelected(false);
            }
        }, 50);
    }


    //横竖屏切换的时候保存数据
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves exactly the three values onCreate restores; the position is whatever onPause last
        // captured.
        outState.putString("mMP4Path", this.mMP4Path);
        outState.putInt("playVideoItem", this.playVideoItem);
        outState.putInt("videoCurrentPosition", this.videoCurrentPosition);
        super.onSaveInstanceState(outState);
    }


    /**
     * Maps player events onto the playState of record playVideoItem: 1 for playing, 2 for paused,
     * 3 for stopped.
     */
    private DefinitionWeVideoView.PlayPauseListener playPauseListener = new DefinitionWeVideoView.PlayPauseListener() {
        @Override
        public void onMediaPlay() {
            if (playBackListBean != null) {
                if (playBackListBean.getRecordlist() != null && playBackListBean.getRecordlist().size() > playVideoItem) {
                    playBackListBean.getRecordlist().get(playVideoItem).setPlayState(1);
                }
            }
        }

        @Override
        public void onMediaPause() {
            if (playBackListBean != null) {
                if (playBackListBean.getRecordlist() != null && playBackListBean.getRecordlist().size() > playVideoItem && playVideoItem != -1) {
                    playBackListBean.getRecordlist().get(playVideoItem).setPlayState(2);
                }
            }
        }

        @Override
        public void onMediaStop() {
            if (playBackListBean != null) {
                if (playBackListBean.getRecordlist() != null && playBackListBean.getRecordlist().size() > playVideoItem && playVideoItem != -1) {
                    playBackListBean.getRecordlist().get(playVideoItem).setPlayState(3);
                }
            }
        }

        @Override
        public void onMediaPrepare() {

            // Resizes the video view to fit the playback area while keeping the video's aspect
            // ratio.
            final AbstractPlayer player = weVideoView.getmMediaPlayer();

            int weWidth = player.getVideoWidth();
            int weHeight = player.getVideoHeight();

            // Only a video shorter than playBackRl2 is scaled. It is scaled up to playBackLl2's
            // height, using integer division. Example: 640x360 into a 1920x1000 area gives
            // 1000*640/360 = 1777 wide by 1000 high. A taller video keeps its native size.
            if (weHeight < playBackRl2.getMeasuredHeight()) {

                weWidth = playBackLl2.getMeasuredHeight() * weWidth / weHeight;
                weHeight = playBackLl2.getMeasuredHeight();

                // If the scaled width overflows, height is rescaled from the width instead.
                // Example: an area 1200 wide turns 1777x1000 into 1200*1000/1777 = 675 high by
                // 1200 wide.
                if (weWidth > playBackLl2.getMeasuredWidth()) {

                    weHeight = playBackLl2.getMeasuredWidth() * weHeight / weWidth;
                    weWidth = playBackLl2.getMeasuredWidth();
                }

            }

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) weVideoView.getLayoutParams();
            layoutParams.width = weWidth;
            layoutParams.height = weHeight;
            weVideoView.setLayoutParams(layoutParams);

            // 控制器未挂到布局上时没有布局参数
            FrameLayout.LayoutParams layoutParams1 = (FrameLayout.LayoutParams) mMediaController.getLayoutParams();
            // The controller gets the video's width, centred horizontally, with the margin
            // computed when playback started.
            if (layoutParams1 != null) {
                layoutParams1.width = weWidth;
                layoutParams1.rightMargin = left;
                layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
                mMediaController.setLayoutParams(layoutParams1);
            }

        }
    };

    /**
     * Required by VideoNextSetListener; reporting is ignored here.
     */
    @Override
    public void onReportVideo(long lTime, long mMediaLength, String from) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes only when the list is loaded, the player exists and is not playing, and a
        // non-zero position was saved. The restart waits one second and goes through initMediaPlay
        // with the saved path and position.
        if (playBackListBean != null) {
            if (weVideoView != null && !weVideoView.isPlaying() && videoCurrentPosition != 0) {
                playBackLl2.setVisibility(View.GONE);
                playBackRl2.setVisibility(View.VISIBLE);
                weVideoView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (playBackListBean != null) {
                            // Marks the item as playing before restarting it at the saved
                            // position.
                            playBackListBean.getRecordlist().get(playVideoItem).setPlayState(1);
                            initMediaPlay(mMP4Path, videoCurrentPosition);
                        }
                    }
                }, 1000);
            }
        }

        // Reopens the eye-protection overlay, which onStop closes whenever the activity stops
        // without isback set.
        if (playbackEyeProtection.isChecked()) {
            EyeProtectionUtil.openSuspensionWindow(this, true);
        }

    }


    @Override
    public void onBackPressed() {
        // When opened from the large classroom, it only returns result 100 with the eye flag and
        // sets isback so onStop leaves the overlay alone. Otherwise it leaves the room and
        // releases the room, session and whiteboard singletons in this order before finishing.
        if ("largeClassRoomActivity".equals(formActivity)) {
            Intent intent = new Intent();
            intent.putExtra("isEye", playbackEyeProtection.isChecked());
            setResult(100, intent);
            isback = true;
            finish();
        } else {
            TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_click&message=LivePlayBackActivity.onBackPressed");
            TKRoomManager.getInstance().leaveRoom();
            TKRoomManager.getInstance().registerRoomObserver(null);
            RoomSession.getInstance().onStop();
            RoomSession.getInstance().resetRoomSession();
            WBSession.getInstance().onRelease();
            RoomClient.getInstance().leftRoomComplete();
            TKRoomManager.getInstance().destroy();
            RoomClient.getInstance().onRoomDestroy();
            Intent intent = new Intent();
            intent.putExtra("isEye", playbackEyeProtection.isChecked());
            setResult(100, intent);
            finish();
        }
        super.onBackPressed();
    }

    private void initView() {
        weVideoView = findViewById(R.id.dwv_1);

        controller = new DefinitionController(this);
        weVideoView.setVideoController(controller);
        // Configures the player for M3U8 handling before a player config is set or any video is
        // loaded.
        DefinitionWeVideoView.setIsM3u8(true);
        DefinitionWeVideoView.setIsM3u8Downed(false);

        weVideoView.setPlayerConfig(new PlayerConfig.Builder()
                .enableCache()//是否开启缓存
                .usingSurfaceView()//使用SurfaceView渲染
                .build());
        // Wires the controller's next/dismiss callbacks to this activity before any video is
        // loaded.
        controller.setVideoNextSetListener(this);

        controller.setSpeed();
        playBackLl = findViewById(R.id.play_back_ll);
        playBackTitle = findViewById(R.id.play_back_title);
        playBackRl = findViewById(R.id.play_back_rl);
        playBackTotal = findViewById(R.id.play_back_total);
        playbackList = findViewById(R.id.playback_list);
        playbackShare = findViewById(R.id.playback_share);
        playBackTv = findViewById(R.id.play_back_tv);
        playBackNotingTv = findViewById(R.id.play_back_noting_tv);
        playbackEyeProtection = findViewById(R.id.playback_eye_protection);
        playBackLl2 = findViewById(R.id.play_back_ll2);
        playBackRl2 = findViewById(R.id.play_back_rl2);
        iv_background = findViewById(R.id.iv_background);
        iv_back = findViewById(R.id.iv_back);
        // If any of the three notch checks reports a notch, the playback container's right margin
        // is set to the status bar height.
        boolean hasInScreen = FullScreenTools.hasNotchInScreen(this);
        boolean hasInScreen2 = FullScreenTools.hasNotchInOppo(this);
        boolean hasInScreen3 = FullScreenTools.hasNotchInScreenAtVoio(this);
        if (hasInScreen || hasInScreen2 || hasInScreen3) {
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) playBackRl2.getLayoutParams();
            param.rightMargin = ScreenScale.getStatusBarHeight(this);
        }
        playBackClose = findViewById(R.id.play_back_close);
        //根据后台分享配置开启
        if (FunctionSetManage.getInstance()
                .isOpenUmengShare() &&
                TKPluginsManager.getInstance()
                .getShareApi()
                .isShowShareButton(LivePlayBackActivity.this)) {
            playbackShare.setVisibility(View.VISIBLE);
        }

        // Only its layout parameters are adjusted later, in onMediaPrepare.
        mMediaController = new MediaController(LivePlayBackActivity.this);

        intent = getIntent();
        formActivity = intent.getStringExtra("formActivity");
        shareBean = (CheckRoomBean.ShareBean) intent.getSerializableExtra("shareBean");
        // The title text depends on the caller; room type 8 replaces it with alternative strings
        // for both cases.
        if ("largeClassRoomActivity".equals(formActivity)) {
            playBackTitle.setText(R.string.back_to_classroom);
            if (RoomInfo.getInstance()
                    .getRoomType() == 8) {
                playBackTitle.setText(getString(R.string.ylive_back_to_classroom));
            }
        } else {
            playBackTitle.setText(R.string.leave_the_classroom);
            if (RoomInfo.getInstance()
                    .getRoomType() == 8) {
                playBackTitle.setText(getString(R.string.ylive_leave_the_classroom));
            }
        }

        //设置主题、背景色、背景图
        String backgroundimg = RoomInfo.getInstance()
                .getBackgroundimg();
        if (TextUtils.isEmpty(backgroundimg)) {
            if (!TextUtils.isEmpty(RoomInfo.getInstance()
                    .getBackgroundcolor())) {
                iv_background.setBackgroundColor(Color.parseColor(RoomInfo.getInstance()
                        .getBackgroundcolor()));
            }
        } else {
            Glide.with(iv_background)
                    .load(backgroundimg)
                    .into(iv_background);
        }

        //默认深色/浅色主题
        if (SkinUtil.getInstance().isDeepColorMode() == 1) {
            iv_back.setImageResource(R.drawable.icon_back_white);
            playBackTitle.setTextColor(getColor(R.color.white));

            playbackList.setBackgroundResource(R.drawable.tk_selector_playback_list);
            playbackShare.setBackgroundResource(R.drawable.tk_selector_share);
            playbackEyeProtection.setBackgroundResource(R.drawable.tk_selector_eye_protection);
        } else {
            iv_back.setImageResource(R.drawable.icon_back_grey);
            playBackTitle.setTextColor(getColor(R.color.color_F2F2F2));

            playbackList.setBackgroundResource(R.drawable.tk_selector_playback_list_grey);
            playbackShare.setBackgroundResource(R.drawable.tk_selector_share_grey);
            playbackEyeProtection.setBackgroundResource(R.drawable.tk_selector_eye_protection_grey);
        }
        //设置护眼保护的状态(横竖屏切换的时候需要)
        playbackEyeProtection.setChecked(isEye);

        // The request is asynchronous; the click handlers are installed right after, whether or
        // not the list has arrived.
        initHttpRequest();
        initClick();

        // One-shot timer: after one second showTipPop runs, so the first-run tip appears after
        // creation rather than during it.
        CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {

            }

            @Override
            public void onFinish() {
                showTipPop();
            }
        };
        countDownTimer.start();

    }

    private void initClick() {
        weVideoView.setPlayPauseListener(playPauseListener);

        // Mirrors onBackPressed. The room teardown here skips RoomClient.leftRoomComplete, which
        // the back-key path calls.
        playBackLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ("largeClassRoomActivity".equals(formActivity)) {
                    Intent intent = new Intent();
                    intent.putExtra("isEye", playbackEyeProtection.isChecked());
                    setResult(100, intent);
                    isback = true;
                    finish();
                } else {
                    TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_click&message=LivePlayBackActivity.playBackLlClick");
                    TKRoomManager.getInstance().leaveRoom();
                    TKRoomManager.getInstance().registerRoomObserver(null);
                    RoomSession.getInstance().onStop();
                    RoomSession.getInstance().resetRoomSession();
                    WBSession.getInstance().onRelease();
                    TKRoomManager.getInstance().destroy();
                    RoomClient.getInstance().onRoomDestroy();
                    Intent intent = new Intent();
                    intent.putExtra("isEye", playbackEyeProtection.isChecked());
                    setResult(100, intent);
                    finish();
                }
            }
        });

        // Shares only when the box becomes checked and share data came with the intent. The
        // dismiss callback unchecks the box, so the next tap can share again.
        playbackShare.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked && shareBean != null)
                    TKPluginsManager.getInstance()
                            .getShareApi()
                            .onShare(LivePlayBackActivity.this, shareBean.getShare_link(), shareBean.getShare_title(), shareBean.getShare_pic(),
                                    shareBean.getShare_description(), new TkShareApi.CallBack() {
                                        @Override
                                        public void dismiss() {
                                            playbackShare.setChecked(false);
                                        }
                                    });
            }
        });

        playbackEyeProtection.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Without overlay permission the box is reverted and a permission dialog shown. A
                // later onActivityResult for request 100 with RESULT_OK re-checks it.
                if (!Settings.canDrawOverlays(LivePlayBackActivity.this)) {
                    playbackEyeProtection.setChecked(false);
                    EyeProtectionUtil.showDialog(LivePlayBackActivity.this);
                    return;
                }
                EyeProtectionUtil.openSuspensionWindow(LivePlayBackActivity.this, isChecked);
            }
        });

        // Opening the popup passes the current playBackListBean, which is still null if the record
        // request has not completed.
        playbackList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setSelected(!v.isSelected());
                if (v.isSelected()) {
                    showPlayBackPop(playBackListBean);
                } else {
                    closePlayBackPop();
                }
            }
        });

        playBackTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only acts on a non-empty list. It always starts the first record from position
                // 0.
                if (playBackListBean != null && playBackListBean.getRecordlist() != null && playBackListBean.getRecordlist().size() > 0) {
                    playBackLl2.setVisibility(View.GONE);
                    playBackRl2.setVisibility(View.VISIBLE);

                    if (weVideoView == null) weVideoView = findViewById(R.id.dwv_1);
                    // Posted so the width is read after the newly visible container is laid out.
                    // Example: 1920 total and 1280 video give left = 320.
                    weVideoView.post(new Runnable() {
                        @Override
                        public void run() {
                            left = (playBackTotal.getMeasuredWidth() - weVideoView.getMeasuredWidth()) / 2;
                        }
                    });
                    playVideoItem = 0;
                    initMediaPlay(playBackListBean.getRecordlist().get(0).getHttps_playpath_mp4(), 0);
                    playBackListBean.getRecordlist().get(0).setPlayState(1);
                }
            }
        });

        // Returns to the list view, leaves full screen and releases the player.
        playBackClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                playBackLl2.setVisibility(View.VISIBLE);
                playBackRl2.setVisibility(View.GONE);
                videoCurrentPosition = 0;

                weVideoView.stopFullScreen();
                if (weVideoView != null) {
                    weVideoView.release();
                    weVideoView = null;
                }

            }
        });

        // Each tap on the video restarts the list-button lockout timer.
        weVideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //控制显示的方法
                initProgressIsShowState();
            }
        });
    }

    /**
     * Stores the path for onSaveInstanceState and onResume. It builds a one-entry definition map,
     * so only one quality is offered. It then enters full screen, seeks to the start position and
     * starts.
     */
    private void initMediaPlay(String mMP4Path, int position) {
        this.mMP4Path = mMP4Path;
        if (weVideoView == null) weVideoView = findViewById(R.id.dwv_1);
        LinkedHashMap<String, String> videos = new LinkedHashMap<>();
        videos.put("标清", mMP4Path);
        weVideoView.startFullScreen();
        weVideoView.setDefinitionVideos(videos);
        weVideoView.seekTo(position);
        weVideoView.start(true);
    }


    private void showTipPop() {
        // Shown once per installation: the preference flag is set before the tip appears, and a
        // finishing activity never shows it.
        if (!SharePreferenceUtil.getBoolean(this, "firstIntoLivePlayBack", false) && !isFinishing()) {
            SharePreferenceUtil.putBoolean(this, "firstIntoLivePlayBack", true);
            if (liveClassPlayBackTipPop == null) {
                liveClassPlayBackTipPop = new LiveClassPlayBackTipPop(this);
            }
            liveClassPlayBackTipPop.ShowTipPop(playbackList, getString(R.string.play_back_list));
            // Closes the tip three seconds after it is shown.
            CountDownTimer countDownTimer = new CountDownTimer(3000, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {

                }

                @Override
                public void onFinish() {
                    liveClassPlayBackTipPop.closeTipPop();
                }
            };
            countDownTimer.start();
        }
    }

    private void showPlayBackPop(PlayBackListBean playBackListBean) {

        int screenWidth = ScreenScale.getScreenWidth(this);

        int screenHeight = ScreenScale.getScreenHeight(this);

        // A new popup is built on every open. Choosing an item plays it from position 0; its
        // playState is then set by onMediaPlay. Closing the popup unchecks the list button after
        // 50 ms.
        liveClassPlayBackListPop = new LiveClassPlayBackListPop(this, playBackListBean, screenWidth, screenHeight) {
            @Override
            protected void playVideoItem(int position) {
                if (playBackListBean != null) {
                    if (playBackListBean.getRecordlist() != null && playBackListBean.getRecordlist().size() > 0) {
                        playBackLl2.setVisibility(View.GONE);
                        playBackRl2.setVisibility(View.VISIBLE);
                        playVideoItem = position;
                        initMediaPlay(playBackListBean.getRecordlist().get(position).getHttps_playpath_mp4(), 0);
                    }
                }
            }

            @Override
            protected void closePop() {
                playbackList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        playbackList.setChecked(false);
                        playbackList.setSelected(false);
                    }
                }, 50);
            }
        };
        // Skips showing when the activity is finishing, so the popup is never attached to a
        // closing window.
        if (!isFinishing()){
            liveClassPlayBackListPop.ShowPlayBackListPop(playBackRl);
        }

    }

    /**
     * Warns about the network if offline, though the popup still closes. The list button is
     * unchecked after 50 ms.
     */
    private void closePlayBackPop() {
        if (!isNetworkConnected(this)) {
            TKToast.showToast(this, getString(R.string.udp_alert), Toast.LENGTH_LONG);
        }
        playbackList.postDelayed(new Runnable() {
            @Override
            public void run() {
                playbackList.setChecked(false);
            }
        }, 50);
        if (liveClassPlayBackListPop != null && liveClassPlayBackListPop.isShowing()) {
            liveClassPlayBackListPop.closePlayBackListPop();
        }
    }


    /**
     * Offline: a toast is shown and neither the play button nor the empty text changes. An empty
     * room serial returns before any request is sent.
     */
    private void initHttpRequest() {
        if (!isNetworkConnected(this)) {
            TKToast.showToast(this, getString(R.string.udp_alert), Toast.LENGTH_LONG);
            return;
        }
        RequestParams params = new RequestParams();
        try {
            if (StringUtils.isEmpty(RoomVariable.serial)) {
                return;
            }
            params.put("serial", RoomVariable.serial);
            params.put("companyid", RoomInfo.getInstance()
                    .getCompanyid());
        } catch (Exception e) {
            e.printStackTrace();
        }
        HttpHelp.getInstance()
                .post(URI, params, new ResponseCallBack() {

                    @Override
                    public void success(int statusCode, JSONObject response) {
                        try {
                            // A reply without a result key throws JSONException and leaves the
                            // visibility unchanged.
                            int result = response.getInt("result");
                            if (gson == null) {
                                gson = new Gson();
                            }
                            // The parsed list is stored even when result is non-zero, so later
                            // null checks on it pass in that case.
                            playBackListBean = gson.fromJson(response.toString(), PlayBackListBean.class);
                            // Only result 0 with at least one record shows the play button; every
                            // other reply shows the empty-state text.
                            if (result == 0 && playBackListBean != null) {
                                if (playBackListBean.getRecordlist() != null && playBackListBean.getRecordlist()
                                        .size() > 0) {
                                    playBackTv.setVisibility(View.VISIBLE);
                                    playBackNotingTv.setVisibility(View.GONE);
                                    if (videoCurrentPosition != 0 && mMP4Path != null && weVideoView != null && !weVideoView.isPlaying()) {
                                        playBackLl2.setVisibility(View.GONE);
                                        playBackRl2.setVisibility(View.VISIBLE);
                                        initMediaPlay(mMP4Path, videoCurrentPosition);
                                    }
                                    return;
                                }
                            }
                            playBackNotingTv.setVisibility(View.VISIBLE);
                            playBackTv.setVisibility(View.GONE);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void failure(int statusCode, Throwable error, JSONObject response) {
                        // A failed request is shown the same way as an empty list.
                        playBackNotingTv.setVisibility(View.VISIBLE);
                        playBackTv.setVisibility(View.GONE);
                    }
                });
    }

    /**
     * Gives the top bar full width and a height scaled from 44 by ScreenScale; it reruns on every
     * window focus change.
     */
    private void initToolBar() {
        toolBarParam = (RelativeLayout.LayoutParams) playBackRl.getLayoutParams();
        toolBarParam.width = ViewGroup.LayoutParams.MATCH_PARENT;
        toolBarParam.height = ScreenScale.getScaleValueByHeight(this, 44);
        playBackRl.setLayoutParams(toolBarParam);
    }


    /**
     * 对网络连接状态进行判断
     *
     * @return true, 可用； false， 不可用
     */
    public boolean isNetworkConnected(Context context) {
        if (context != null) {
            ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
            if (mNetworkInfo != null) {
                return mNetworkInfo.isAvailable();
            }
        }
        return false;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        initToolBar();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The share plugin sees every result first. Request code 100 with RESULT_OK checks the eye
        // box, and its listener then opens the overlay.
        TKPluginsManager.getInstance()
                .getShareApi()
                .onUmengActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 100:
                if (resultCode == RESULT_OK) {
                    playbackEyeProtection.setChecked(true);
                }
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A video that is already paused keeps the position captured earlier, so onResume still
        // resumes from there.
        if (weVideoView != null && weVideoView.isPlaying()) {
            videoCurrentPosition = (int) weVideoView.getCurrentPosition();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // The overlay is closed on stop unless the activity is returning to the large classroom.
        if (playbackEyeProtection.isChecked() && !isback) {
            EyeProtectionUtil.openSuspensionWindow(this, false);
        }
        if (weVideoView != null) weVideoView.pause();
    }

    @Override
    public void onPlayVideo(String info) {
    }

    /**
     * Same visible effect as the close button, but the weVideoView reference is kept after
     * release.
     */
    @Override
    public void onDissmissVideo() {
        playBackLl2.setVisibility(View.VISIBLE);
        playBackRl2.setVisibility(View.GONE);
        videoCurrentPosition = 0;

        if (weVideoView != null) {
            weVideoView.stopFullScreen();
            weVideoView.release();
        }
    }

    @Override
    public void onIntentClick() {

    }

    @Override
    protected void onDestroy() {
        // Releases the player, dismisses any open popups, and releases the share plugin and the
        // speed helper.
        super.onDestroy();
        ActivityManagerUtil.getInstance()
                .setCurrentActivity(null);
        if (weVideoView != null) {
            weVideoView.release();
        }
        if (liveClassPlayBackListPop != null && liveClassPlayBackListPop.isShowing()) {
            liveClassPlayBackListPop.dismiss();
        }
        if (liveClassPlayBackTipPop != null && liveClassPlayBackTipPop.isShowing()) {
            liveClassPlayBackTipPop.dismiss();
        }
        TKPluginsManager.getInstance()
                .getShareApi()
                .onRelease();
        VideoSpeedUtil.getInstance()
                .onDestroy();

    }

    private void initProgressIsShowState() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        // Interval equals duration, so onTick fires once at start and disables the list button.
        // onFinish re-enables it three seconds later. A tap during those seconds cancels the old
        // timer and extends the lockout.
        timer = new CountDownTimer(3000, 3000) {
            @Override
            public void onTick(long millisUntilFinished) {
                playbackList.setEnabled(false);
            }

            @Override
            public void onFinish() {
                playbackList.setEnabled(true);
            }
        };
        timer.start();
    }
}
