/*
 * Plays an mp4 URL from the Intent full screen, starting at skipTime seconds. When the breakUrl
 * and skipTime extras are both present, the URL is processed by BreakUrlMachining. Each play then
 * starts a timer that reports progress to that URL every 30 seconds, and a pause or closing the
 * screen cancels it.
 * Without a URL the activity shows a toast and finishes. VideoSpeedUtil attaches speed control
 * once the player is prepared and is released in onDestroy.
 */
package com.zalnotra.ui.activity;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.Toast;

import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.R;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.BreakUrlMachining;
import com.zalnotra.viewutils.CustomVideoView;
import com.zalnotra.viewutils.VideoSpeedUtil;

import org.json.JSONObject;

/***
 * 视频播放器
 */
@Deprecated
public class VideoViewPlayActivity extends TKBaseActivity {

	private CustomVideoView mVideoView;
	/***
	 * MEDIA CONTROLLER
	 */
	MediaController mMediaController;

	// 起始播放位置（秒）
	private String skipTime = "0";
	private String breakUrl = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_video_view_play);

		mVideoView = (CustomVideoView) this.findViewById(R.id.video_view);
		mMediaController = new MediaController(this);
		// Stretches the controller to the full screen width.
		mMediaController.getLayoutParams().width =  Tools.getScreenWidth(this);

		Intent mIntent = getIntent();
		String mp4Url = mIntent.getStringExtra("mp4Url");
		if (mp4Url != null && !mp4Url.isEmpty()) {
			// Both extras are required; with only one, skipTime stays "0" and no progress is
			// reported.
			if (mIntent.getStringExtra("breakUrl") != null
					&& mIntent.getStringExtra("skipTime") != null) {
				skipTime = mIntent.getStringExtra("skipTime");
				breakUrl = BreakUrlMachining.machiningUrl(mIntent
						.getStringExtra("breakUrl"));
			}
			initMediaPlay(mp4Url);
		} else {
			TKToast.showToast(this, "\u672a\u627e\u5230\u89c6\u9891\u64ad\u653e\u6e90", Toast.LENGTH_SHORT);
			// finish does not stop onCreate, so the back button listener below is still attached.
			finish();
		}
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}


	private void initMediaPlay(String mp4Url) {
		mVideoView.setVideoPath(mp4Url);
		mVideoView.setMediaController(mMediaController);

		// Drops fractional seconds, e.g. "12.7" becomes "12", which gives 12000 ms below.
		if (skipTime.contains(".")) {
			skipTime = skipTime.split("[.]")[0];
		}
		int skipTime1 = Integer.parseInt(skipTime);
		skipTime1 = skipTime1 * 1000;

		// 设置起始时间
		mVideoView.seekTo(skipTime1);
		mVideoView.requestFocus();
		mVideoView.start();
		mVideoView
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

					@Override
					public void onPrepared(MediaPlayer player) {
						VideoSpeedUtil.getInstance().onSetSpeed(VideoViewPlayActivity.this, mVideoView, mMediaController, player);
					}
				});
		// An empty breakUrl means no play/pause listener is set and nothing is reported.
		if (!breakUrl.isEmpty()) {

			mVideoView.setPlayPauseListener(new CustomVideoView.PlayPauseListener() {
				private CountDownTimer countDownTimer;

				@Override
				public void onPlay() {
					// Every play cancels the previous play's timer and creates a new one. Its total
					// is the video duration and its interval is 30000 ms; CountDownTimer ticks once
					// at start and then every 30 s.
					onPause();
					countDownTimer = new CountDownTimer(mVideoView.getDuration(), 30000) {
						@Override
						public void onTick(long millisUntilFinished) {
							// 上报播放进度
							httpRequest(mVideoView
									.getCurrentPosition(), mVideoView
									.getDuration());

						}

						@Override
						public void onFinish() {

						}
					};
					countDownTimer.start();
				}

				@Override
				public void onPause() {
					// The first play starts before this listener is set, so it has no timer.
					if (countDownTimer != null) {
						countDownTimer.cancel();
					}

				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mVideoView != null) {
			// pause() runs the play/pause listener, which cancels the progress timer.
			mVideoView.pause();
			mVideoView.suspend();
		}
		VideoSpeedUtil.getInstance().onDestroy();
	}
	private void httpRequest(long position2, long duration2) {
		// Integer division runs before rounding, so 125900 ms gives 125 seconds.
		int duration = Math.round(duration2 / 1000);
		int curTime = Math.round(position2 / 1000);
		RequestParams param = new RequestParams();
		param.put("duration", duration);
		param.put("curTime", curTime);
		// Sends a GET with duration and curTime in seconds; both callbacks ignore the response.
		HttpHelp.getInstance().onGet(breakUrl, param,
				new ResponseCallBack() {

					@Override
					public void success(int code, JSONObject obj) {

					}

					@Override
					public void failure(int code, Throwable error, JSONObject obj) {
					}
				});
	}

}
