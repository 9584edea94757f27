/*
 * Shows a drop-down tip under a given TextView and can count it down once per second, dismissing
 * it when the count reaches zero. Call setData first: it records the anchor and activity, inflates
 * the layout once and sets the initial text. A Timer thread posts tick messages to timeHandler, so
 * the count and the text change on the handler's thread. The popup shown is the inner popWindow,
 * created on first show and reused after that.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;

import java.util.Timer;
import java.util.TimerTask;

public class ClassFinshPop extends PopupWindow {

	private Activity activity;
	private View contentView;
	private PopupWindow popWindow;
	private TextView classFinshTip;
	private TextView textView;

	private Timer mTimer;
	private int secondMinute;


    /**
     * Called before either show method, because both read contentView and textView. The layout and
     * tip view are inflated only once, so later calls just change the anchor and the text.
     */
    public void setData(Activity activity, TextView view, String s) {
		this.textView = view;
		this.activity = activity;

		if (contentView == null){
			contentView = LayoutInflater.from(activity).inflate(R.layout.class_finsh_pop, null);}

		if (classFinshTip == null) {
			classFinshTip = (TextView) contentView.findViewById(R.id.class_finsh_tip);}

		classFinshTip.setText(s);
	}

	/**
	 * Shows the tip with no countdown; it stays up until dismissDownPopwindow is called.
	 */
	public void showDownPopwindow() {
		if (popWindow == null) {
			popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(false);
		popWindow.showAsDropDown(textView);
		popWindow.setClippingEnabled(false);
	}


	/**
	 * Counts down from seconds. The first tick fires at once, so seconds = 3 shows 2, then 1 a
	 * second later, and dismisses a second after that.
	 */
	public void showDownPopwindow(int seconds) {
		if (popWindow == null) {
			popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(false);
		popWindow.showAsDropDown(textView);

		if (mTimer != null) {
			mTimer.cancel();
		}
		// Drops ticks still queued from an earlier countdown so they cannot decrement the new
		// count.
		timeHandler.removeMessages(1);
		mTimer = new Timer();
		secondMinute = seconds;
		TimerTask timerTask = new TimerTask() {
			@Override
			public void run() {
				Message msg = Message.obtain();
				msg.what = 1;
				timeHandler.sendMessage(msg);
			}
		};
		mTimer.schedule(timerTask, 0, 1000);
	}

	/**
	 * 倒计时
	 */
	private Handler timeHandler = new Handler(){
		// The handler is built without a Looper, so it runs on the thread that constructed this
		// popup.
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch(msg.what) {
				case 1:
					computeTime();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * Each tick decrements first; the text from setData is replaced on the first tick.
	 */
	private void computeTime() {
		secondMinute --;
		if (secondMinute == 0) {
			if (mTimer != null) {
				mTimer.cancel();
			}
			dismissDownPopwindow();
		} else {
			classFinshTip.setText(activity.getResources().getString(R.string.class_seconds_finsh_tip)+ secondMinute + activity.getResources().getString(R.string.class_seconds_finsh_tips));
		}
	}

	/**
	 * Clearing pending ticks stops a queued message from running computeTime after the popup is
	 * gone.
	 */
	public void dismissDownPopwindow() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		timeHandler.removeMessages(1);
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}

}
