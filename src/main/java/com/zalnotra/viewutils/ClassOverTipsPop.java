/*
 * Builds a full-screen, centred class reminder over a dimmed activity window. The constructor
 * inflates the layout once, binds its views and wires each button to dismiss, two of them after
 * notifying OnItemClickListener. showDownPopwindow picks the text from the delay flag and the
 * minute string. If the minute is "0", it swaps the single confirm button for a begin or cancel
 * row. dismissDownPopwindow restores the window alpha and hides the popup.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.tools.ScreenScale;

import java.util.Timer;

public class ClassOverTipsPop extends PopupWindow {

	private Activity activity;
	private View contentView;
	private PopupWindow popWindow;
	private ImageView iv_close;
	private TextView tv_confirm;
	private TextView textView;
	private ImageView tip_img;
	private TextView tip_tv;
	private TextView tip_content;
	private LinearLayout llyt_begin_class;
	private TextView tk_wait_no;

	private Timer mTimer;
	private int secondMinute;
	private TextView tv_confirm_class;

	/**
	 * May stay null. The begin and cancel buttons check it before calling it, and dismiss either
	 * way.
	 */
	public OnItemClickListener onItemClickListener;

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	/**
	 * The activity is kept for string lookups and for dimming its window in popOutShadow.
	 */
	public ClassOverTipsPop(Activity activity) {

		this.activity = activity;

		if (contentView == null){
			contentView = LayoutInflater.from(activity).inflate(R.layout.class_over_pop, null);
		}
		ScreenScale.scaleView(contentView,"");

		if (tv_confirm == null) {
			tv_confirm  = (TextView) contentView.findViewById(R.id.tv_confirm);
		}
		if (iv_close == null) {
			iv_close  = (ImageView) contentView.findViewById(R.id.iv_close);
		}
		if (tip_img == null) {
			tip_img = (ImageView) contentView.findViewById(R.id.tip_img);
		}
		if (tip_tv == null) {
			tip_tv = (TextView) contentView.findViewById(R.id.tip_tv);
		}
		if (tip_content == null) {
			tip_content = (TextView) contentView.findViewById(R.id.tip_content);
		}
		if (llyt_begin_class == null){
			llyt_begin_class = (LinearLayout) contentView.findViewById(R.id.llyt_begin_class);
		}
		if (tk_wait_no == null){
			tk_wait_no = (TextView) contentView.findViewById(R.id.tv_cancle);
		}
		if (tv_confirm_class == null){
			tv_confirm_class = (TextView) contentView.findViewById(R.id.tv_confirm_class);
		}

		// The confirm button and the close icon only dismiss and notify no listener.
		tv_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDownPopwindow();
			}
		});

		iv_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissDownPopwindow();
			}
		});

		// The listener is called before dismissal, so it runs while the popup is still showing.
		tk_wait_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onCancleClassClick();
				}
				dismissDownPopwindow();
			}
		});

		tv_confirm_class.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onItemClickListener != null) {
					onItemClickListener.onBeginClassClick();
				}
				dismissDownPopwindow();
			}
		});
	}

	/**
	 * The view's context must be an Activity, since it is cast without a check. When not in delay
	 * mode, minute must be non-null because equals is called on it.
	 */
	public void showDownPopwindow(final View view, boolean isDelayMode, String minute) {

		if (popWindow == null) {
			popWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}

		popWindow.setBackgroundDrawable(new BitmapDrawable());
		popWindow.setOutsideTouchable(false);
		popWindow.setClippingEnabled(false);
		// If the activity is finishing, destroyed or has no window, nothing is shown and the
		// window is not dimmed.
		if (view.getContext() != null && ((Activity)view.getContext()).getWindow() != null && !((Activity)view.getContext()).isDestroyed() && !((Activity)view.getContext()).isFinishing()){
			popWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

			// Resets the button layout on every show, so a "0" call leaves no begin or cancel row
			// on the next call.
			tv_confirm.setVisibility(View.VISIBLE);
			llyt_begin_class.setVisibility(View.GONE);
			if (!isDelayMode){
				// 开始上课
				tip_img.setImageResource(R.drawable.tk_class_begin_tip);
				tip_tv.setText(R.string.begin_class_reminder);
				// The text uses R.string.minutes for "5", R.string.minute for other non-"0"
				// values, and for "0" a begin description with the begin or cancel choice.
				if (minute.equals("5")){
					tip_content.setText(activity.getResources().getString(R.string.until_class)+ minute +activity.getResources().getString(R.string.minutes));
				} else if (minute.equals("0")){
					tip_content.setText(activity.getResources().getString(R.string.tk_begin_class_desc));
					tv_confirm.setVisibility(View.GONE);
					llyt_begin_class.setVisibility(View.VISIBLE);
				} else {
					tip_content.setText(activity.getResources().getString(R.string.until_class)+ minute +activity.getResources().getString(R.string.minute));
				}
			}else {
				tip_content.setText(activity.getResources().getString(R.string.reminder_content, RoomInfo.getInstance().getDelayOverMin()));
			}

			// Dims the window of the activity given to the constructor, which may differ from the
			// view's context.
			popOutShadow(0.5f);
		}
	}

	/**
	 * 设置阴影
	 */
	private void popOutShadow(float f) {
		// Changes the alpha of the whole activity window; 0.5 dims it and 1.0 restores it.
		Window window = activity.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		layoutParams.alpha = f;
		window.setAttributes(layoutParams);
	}

	public void dismissDownPopwindow() {
		// Alpha is restored even when the popup is not showing, so it is safe to call this more
		// than once.
		popOutShadow(1.0f);
		if (popWindow != null && popWindow.isShowing()) {
			popWindow.dismiss();
		}
	}


	public interface OnItemClickListener {
		void onBeginClassClick();
		void onCancleClassClick();
	}

}
