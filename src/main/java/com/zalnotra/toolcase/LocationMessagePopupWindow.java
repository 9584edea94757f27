/*
 * Shows a draggable popup that lists service areas fetched from the server, lets the user pick
 * one, switches the room SDK to that area and remembers the choice in shared preferences. Callers
 * call setViewAndActivity first, then showPopupWindow, which drops any earlier window and runs
 * initPopupWindow, initData, initClick and getLocationList in that order. The list fills later,
 * when the asynchronous POST answers. The adapter calls SelectedLocation when the user picks an
 * area. Dismissing the window or detaching the root view clears the static singleton, so the next
 * getInstance call builds a fresh object.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talmeno.bean.LocationMessageBean;
import com.talmeno.http.HttpHelp;
import com.talmeno.http.ResponseCallBack;
import com.loopj.android.http.RequestParams;
import com.zalnotra.R;
import com.zalnotra.adapter.LocationMessageAdapter;
import com.zalnotra.room.RoomClient;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.utils.SharePreferenceUtil;
import com.velmeren.room.TKRoomManager;

import java.util.Locale;

import org.json.JSONObject;

import com.google.gson.Gson;

public class LocationMessagePopupWindow implements View.OnTouchListener, MovePopupwindowTouchListener.onMoveListener, LocationMessageAdapter.onClickListener {
	private Activity mActivity;
	private static volatile LocationMessagePopupWindow instance;
	/**
	 * Built once when the class initializes, so later changes to RoomClient.webServer do not
	 * change this URL.
	 */
	private static final String GETLOCAATIONLIST = "https://" + RoomClient.webServer + "/" + "ClientAPI/getAreaList";
	private View contentView;
	private PopupWindow popupWindow;
	private boolean isShow = false;
	private View mRootView;

	/**
	 * 触摸移动窗体
	 */
	private MovePopupwindowTouchListener movePopupwindowTouchListener;

	/**
	 * 移动距离
	 */
	private int offsetX;
	private int offsetY;
	private double moveX;
	private double movieY;
	private boolean isHaiping;

	private ImageView location_message_close;
	private LocationMessageAdapter locationMessageAdapter;
	private RecyclerView location_message_rv;
	private Gson gson;
	private LocationMessageBean locationMessageBean;

	/**
	 * Throws if a singleton already exists, so the object can only be created through getInstance.
	 */
	private LocationMessagePopupWindow() {
		if (instance != null) {
			throw new RuntimeException("instance is exist!");
		}
	}

	/**
	 * Double-checked locking on the volatile field lets concurrent first calls create only one
	 * object. After resetInstance, the new object has no view or activity until setViewAndActivity
	 * is called again.
	 */
	public static LocationMessagePopupWindow getInstance() {
		if (instance == null) {
			synchronized (LocationMessagePopupWindow.class) {
				if (instance == null) {
					instance = new LocationMessagePopupWindow();
				}
			}
		}
		return instance;
	}

	/**
	 * Needs mActivity to be non-null for inflating the layout. Each call inflates new content. The
	 * existing PopupWindow is kept if present, but showPopupWindow nulls it first.
	 */
	public void initPopupWindow() {
		contentView = LayoutInflater.from(mActivity).inflate(R.layout.location_message_popupwindow, null);
		if (popupWindow == null) {
			popupWindow = new PopupWindow(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			// Clearing the listener here makes the check below build a new one that is bound to
			// the new window.
			movePopupwindowTouchListener = null;
		}

		popupWindow.setContentView(contentView);
		// 设置背景透明
		popupWindow.setBackgroundDrawable(new ColorDrawable(0));
		// 点击其他地方窗口不消失
		popupWindow.setOutsideTouchable(false);
		popupWindow.setTouchable(true);
		// 手动触摸移动
		if (movePopupwindowTouchListener == null) {
			movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
			movePopupwindowTouchListener.setOnMoveListener(this);
		}
		
		// The drag listener moves the window as the content is touched and reports offsets back
		// through onMove.
		contentView.setOnTouchListener(movePopupwindowTouchListener);
		//初始化布局
		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {

		location_message_rv = contentView.findViewById(R.id.location_message_rv);
		location_message_close = contentView.findViewById(R.id.location_message_close);
		//初始化点击事件
		initClick();

	}

	/**
	 * 初始化点击事件
	 */
	private void initClick() {

		location_message_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismissPop();
			}
		});
		//获取区域列表
		getLocationList();

	}

	/**
	 * 获取区域列表
	 */
	public void getLocationList() {
		final RequestParams params = new RequestParams();
		String locale = Locale.getDefault().getLanguage();
		// Sends the device language code, for example "en", as the lang field.
		params.put("lang", locale);

		HttpHelp.getInstance().post(GETLOCAATIONLIST,params, new ResponseCallBack() {
			@Override
			public void success(int code, JSONObject responseBody) {
				try {
					int resultCode = responseBody.optInt("result");
					// Only result 0 fills the list. Any other code leaves the list empty without a
					// message. Parsing exceptions are caught and printed.
					if (resultCode == 0) {
						//读入Gson
						gson = new Gson();
						//把解析的json字符串数据给到locationMessageBean
						locationMessageBean = gson.fromJson(responseBody.toString(), LocationMessageBean.class);
						//适配器初始化
						locationMessageAdapter = new LocationMessageAdapter(mActivity, locationMessageBean.getData(), R.layout.translation_language_item);
						//adapter的点击事件监听初始化
						locationMessageAdapter.setOnClickListener(LocationMessagePopupWindow.this);
						//布局管理器
						location_message_rv.setLayoutManager(new LinearLayoutManager(mActivity));
						//保留下标，好在选中后自动勾上
						for (int i = 0; i < locationMessageBean.getData().size(); i++) {
							//获取存储的区域缩写，跟当前的缩写比较判断下标
							String serviceArea = SharePreferenceUtil.getString(mActivity,"locationMsg","");
							// The stored abbreviation defaults to "" and is compared
							// case-sensitively. The matching item is checked so the last choice
							// shows as selected.
							if (serviceArea.equals(locationMessageBean.getData().get(i).getAbbreviation()))
								locationMessageBean.getData().get(i).setChecked(true);
						}
						//适配器绑定
						location_message_rv.setAdapter(locationMessageAdapter);

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void failure(int errorCode, Throwable error, JSONObject errorResponse) {
				Log.e("errorResponse", String.valueOf(errorResponse));
			}
		});
	}

	/**
	 * 显示位置信息
	 */
	public void showPopupWindow() {
		// If either value from setViewAndActivity is missing, the call does nothing.
		if (mRootView != null && mActivity != null) {
			// 标记显示
			isShow = true;
			// The old content and window are discarded so that initPopupWindow builds them again
			// from scratch.
			contentView = null;
			if (popupWindow != null) {
				// 隐藏
				popupWindow.dismiss();
				popupWindow = null;
			}
			initPopupWindow();
			// 设置高度和宽度
			popupWindow.setHeight(mRootView.getMeasuredHeight() / 10 * 9);
			popupWindow.setWidth(mRootView.getMeasuredWidth() / 7 * 5);
			movePopupwindowTouchListener.setPopupWindow(popupWindow, mActivity);
			// 在做移动处理时将view对象传递进去
			movePopupwindowTouchListener.setView(mRootView);

			int[] location = new int[2];
			// 记录控件的位置, 记录到数组中
			mRootView.getLocationOnScreen(location);
			int x = location[0];
			int y = location[1];
			// 获取父View的宽高
			int pw = mRootView.getMeasuredWidth();
			int ph = mRootView.getMeasuredHeight();
			// x轴上的偏移量
			int offx = pw - popupWindow.getWidth();
			int offy = ph - popupWindow.getHeight();
			if (mActivity != null && !mActivity.isFinishing()) {
				popupWindow.showAtLocation(mRootView, Gravity.NO_GRAVITY, x + offx / 2, y + offy / 4);
			}
		}

	}

	/**
	 * 销毁对象
	 */
	public void resetInstance() {
		// Clears only the static reference. This object and its window stay alive.
		instance = null;
	}

	/**
	 * 隐藏窗口
	 */
	public void dismissPop() {
		// Also clears the singleton, so the next getInstance returns a new object.
		if (popupWindow != null && popupWindow.isShowing()) {
			resetInstance();
			popupWindow.dismiss();
		}
	}

	public boolean isShowing() {
		if (popupWindow != null) {
			return popupWindow.isShowing();
		} else {
			return false;
		}
	}

	/**
	 * 记录view和activity对象
	 * @param view
	 * @param activity
	 */
	public void setViewAndActivity(View view, Activity activity) {
		this.mRootView = view;
		this.mActivity = activity;
		if (view != null) {
			// Runs only if the detached view is still the current root and this object is still
			// the singleton. A newer root from setViewAndActivity or movePopupWindow stops this
			// callback from acting.
			PopupWindowTools.releaseOnDetach(view, () -> {
				if (view == mRootView) {
					dismissPop();
					if (instance == this) {
						resetInstance();
					}
				}
			});
		}

	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Consumes every touch event it receives.
		return true;
	}

	@Override
	public void onMove(int offx, int offy) {
		// Keeps the latest drag offsets reported by the touch listener.
		offsetX = offx;
		offsetY = offy;
	}

	/**
	 * 移动窗体
	 * @param view
	 * @param moveX
	 * @param movieY
	 * @param isHaiping
	 */
	public void movePopupWindow(View view, double moveX, double movieY,
			boolean isHaiping) {
		// Replacing the root here also stops the detach callback registered for the previous view
		// from dismissing the window.
		this.mRootView = view;
		this.moveX = moveX;
		this.movieY = movieY;
		this.isHaiping = isHaiping;
		PopupWindowTools.movePopupWindow(popupWindow, view, moveX, movieY, isHaiping);
	}

	/**
	 * Called by the adapter when an item is tapped, and needs the list to be loaded first. It
	 * unchecks every item, checks pos, refreshes the list, passes that item's abbreviation to the
	 * SDK and stores the areaAbbreviation argument for the next open.
	 */
	@Override
	public void SelectedLocation(String areaAbbreviation, int pos) {
		//遍历区域列表缩写，去掉其他的区域缩写勾选
		for (int i = 0; i <locationMessageBean.getData().size() ; i++) {
			locationMessageBean.getData().get(i).setChecked(false);
		}
		//选中当前区域
		locationMessageBean.getData().get(pos).setChecked(true);
		//刷新
		locationMessageAdapter.notifyDataSetChanged();
		
		// 把缩写给到SDK,去切换区域
		TKRoomManager.getInstance().switchServiceToCountry(locationMessageBean.getData().get(pos).getAbbreviation());
		// 记录到本地,再次进入时默认展示
		SharePreferenceUtil.putString(mActivity,"locationMsg",areaAbbreviation);


	}
}
