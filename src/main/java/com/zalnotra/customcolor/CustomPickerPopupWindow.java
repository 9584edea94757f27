/*
 * Runs a single shared popup colour picker with a hue strip and a saturation/brightness plate over
 * one HSV state plus a separate alpha. setPopVisibility stores the caller's context, anchor,
 * default colour and listener, then either dismisses or inflates, measures and shows the popup
 * beside the anchor. Touches on the strip or plate clamp the coordinate, convert it to hue,
 * saturation or value, move the matching cursor and refresh the swatch and RGB/hex text. The add
 * button passes the current colour to the listener and dismisses. Dismissing also clears the
 * singleton, so the next getInstance builds a new picker.
 */
package com.zalnotra.customcolor;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.utils.ColorConversionUtil;

public class CustomPickerPopupWindow {
	private ImageView mViewHue;
	private View contentView;
	private ImageView mHueCursor;
	private ColorPlateView mViewPlate;
	private ImageView mPalteCursor;
	// 存放当前色调，饱和度，亮度的集合
	private final float[] mCurrentHSV = new float[3];
	// 存放当前的透明度
	private int mAlpha;
	private View mRootView;
	private Context mActivity;
	private OnColorPickerListener mListener;
	private boolean mShowLeft;
	private ViewGroup mViewContainer;
	private TextView addCustomColor,customColorValues16,customColorValuesR,
			customColorValuesG,customColorValuesB;
	private View customCurrentColor;
	private PopupWindow popupWindow;
	private int mDefauleColor;
	/**
	 * Set by the hue touch handler. moveHueCursor uses it to choose a 20 dp instead of a 25 dp
	 * offset.
	 */
	private boolean farRight = false;
	private static volatile CustomPickerPopupWindow instance;
	/**
	 * Throws while a singleton exists, so only the lazy path in getInstance creates instances.
	 */
	private CustomPickerPopupWindow(){
		if(instance !=null){
			throw new RuntimeException("instance is exist!");
		}
	}

	/**
	 * Double-checked locking: the volatile field lets the unlocked first check see a fully built
	 * instance. The lock ensures that only one thread constructs it.
	 */
	public static CustomPickerPopupWindow getInstance(){
		if(null == instance){
			synchronized (CustomPickerPopupWindow.class){
				if(instance==null){
					instance = new CustomPickerPopupWindow();
				}
			}
		}
		return instance;
	}

	public boolean isShowing(){
		return popupWindow!=null && popupWindow.isShowing();
	}
	public void setPopVisibility(Context mActivity,View mRootView,boolean mVisibility,int selectDefauleColor
			,OnColorPickerListener mListener,boolean mShowLeft){
		this.mRootView=mRootView;
		this.mActivity=mActivity;
		this.mShowLeft=mShowLeft;
		this.mListener=mListener;
		this.mDefauleColor=selectDefauleColor;
		// Hiding goes through dismiss, which also drops the singleton.
		if(!mVisibility){
			//隐藏
			dismiss();
			if(popupWindow!=null)
			popupWindow.setTouchable(false);
		}else{
			//打开
			initPopupWindow();
			showPopupWindow(mRootView);
			popupWindow.setTouchable(true);
		}
		if(popupWindow!=null)
		popupWindow.update();
	}

	/**
	 * 显示弹窗
	 */
	private void showPopupWindow(View mRootView){
		// The popup is offset by its own width plus 20 px to the left or right of the anchor. It
		// is raised by half its height to centre it vertically. Example: a 300x200 content gives
		// left -320 or 320 and top -100.
		int left;
		if(mShowLeft){
			left=-popupWindow.getContentView().getMeasuredWidth()-20;
		}else{
			left=popupWindow.getContentView().getMeasuredWidth()+20;
		}
		int top=-popupWindow.getContentView().getMeasuredHeight()/2;
		if(mActivity!=null){
			if(mShowLeft){
				popupWindow.showAsDropDown(mRootView,left,top,Gravity.START);
			}else{
				popupWindow.showAsDropDown(mRootView,left,top,Gravity.END);

			}
		}
	}
	/**
	 * 初始化弹窗
	 */
	private void initPopupWindow() {
		contentView = LayoutInflater.from(mActivity).
				inflate(R.layout.color_picker_dialog, null);
		// 设置SelectPicPopupWindow的View
		contentView.measure(0,0);
		// An existing popup is reused with the new content view. Its size stays as first created.
		if(popupWindow==null){
			popupWindow = new PopupWindow(contentView.getMeasuredWidth(),contentView.getMeasuredHeight());
		}
		popupWindow.setContentView(contentView);
		// 设置SelectPicPopupWindow弹出窗体的背景
		popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// 设置SelectPicPopupWindow弹出窗体可点击
		popupWindow.setOutsideTouchable(true);
		popupWindow.setTouchable(true);

		initData();
	}

	/**
	 * 数据初始化
	 */
	private void initData(){
		// The state is seeded from the default colour. Alpha is kept separately because HSV
		// carries none.
		Color.colorToHSV(mDefauleColor, mCurrentHSV);
		mAlpha = Color.alpha(mDefauleColor);
		mViewHue = contentView.findViewById(R.id.img_hue);
		mViewPlate = contentView.findViewById(R.id.color_plate);
		mHueCursor = contentView.findViewById(R.id.hue_cursor);
		mPalteCursor = contentView.findViewById(R.id.plate_cursor);
		mViewContainer =contentView.findViewById(R.id.container);
		addCustomColor =contentView.findViewById(R.id.add_custom_color);
		customCurrentColor =contentView.findViewById(R.id.custom_current_color);
		customColorValues16 =contentView.findViewById(R.id.custom_color_values_16);
		customColorValuesR =contentView.findViewById(R.id.custom_color_values_r);
		customColorValuesG =contentView.findViewById(R.id.custom_color_values_g);
		customColorValuesB =contentView.findViewById(R.id.custom_color_values_b);
		// 初始化色盘色调的显示
		mViewPlate.setHue(getColorHue());
		setTextData(mDefauleColor);
		initOnTouchListener();
		// Cursor placement needs measured view sizes, so it waits for the first layout pass.
		initGlobalLayoutListener(contentView);
	}
	private void setTextData(int color){
		// The swatch background must be a GradientDrawable shape for this cast.
		GradientDrawable drawable = (GradientDrawable) customCurrentColor.getBackground();
		drawable.setColor(color);
		customCurrentColor.setBackgroundDrawable(drawable);
		int[] rgba =ColorConversionUtil.colorToRGBA(color);
		// The RGB and hex text update only when the conversion returns exactly three components.
		if(rgba!=null&&rgba.length==3){
			customColorValuesR.setText(""+rgba[0]);
			customColorValuesG.setText(""+rgba[1]);
			customColorValuesB.setText(""+rgba[2]);
			customColorValues16.setText(ColorConversionUtil.rgbToHex(rgba[0],rgba[1],rgba[2]));
		}
	}

	private float getColorHue() {
		return mCurrentHSV[0];
	}

	/**
	 * 设置监听事件
	 */
	private void initOnTouchListener(){
		mViewHue.setOnTouchListener(new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();

				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_UP) {

					float x=event.getX();
					if (x < 0f)
						x = 0f;
					if (x > mViewHue.getMeasuredWidth())
						x = mViewHue.getMeasuredWidth() - 0.001f; //处理落到最右侧时色相是最右侧的颜色，而不是红色
					// The strip maps right to left, so x = 0 gives 360 (wrapped to 0) and the
					// right edge approaches 0. Example: width 300 and x 150 give hue 180.
					float hue=360f - 360f / mViewHue.getMeasuredWidth() * x;

					// The threshold is compared against the clamped touch x in pixels.
					if (x>225){
						farRight =true;
					}else {
						farRight = false;
					}

					if (hue == 360f)
						hue = 0f;
					setColorHue(hue);
					mViewPlate.setHue(hue);
					moveHueCursor();
					setTextData(getColor());
					return true;
				}
				return false;
			}
		});

		mViewPlate.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				int action = event.getAction();
				if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE
						|| action == MotionEvent.ACTION_UP) {

					float x=event.getX();
					float y=event.getY();

					if (x < 0f)
						x = 0f;
					if (x > mViewPlate.getMeasuredWidth())
						x = mViewPlate.getMeasuredWidth();
					if(y<0f)
						y = 0f;
					if(y>mViewPlate.getMeasuredWidth())
						y = mViewPlate.getMeasuredWidth();
					// Saturation grows left to right and value falls top to bottom. Both divide by
					// the plate width, and y is clamped to that width too. Example: width 200, x
					// 50 and y 150 give sat 0.25 and val 0.25.
					float sat = (1f / mViewPlate.getMeasuredWidth() * x);
					float val = 1f - (1f / mViewPlate.getMeasuredWidth() * y);
					setColorSat(sat);
					setColorVal(val);
					movePlateCursor();
					setTextData(getColor());
					return true;
				}
				return false;
			}
		});
		addCustomColor.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(mListener!=null){
					mListener.onColorChange(CustomPickerPopupWindow.this,getColor());
				}
				dismiss();
			}
		});
	}
	/**
	 * 设置选中色
	 * @param hue
	 */
	private void setColorHue(float hue) {
		mCurrentHSV[0] = hue;
	}
	/**
	 * 设置饱和度
	 * @param sat
	 */
	private void setColorSat(float sat) {
		mCurrentHSV[1] = sat;
	}
	/**
	 * 设置亮度
	 * @param val
	 */
	private void setColorVal(float val) {
		mCurrentHSV[2] = val;
	}
	/**
	 * 获取当前颜色
	 */
	private int getColor() {
		// HSVToColor yields an opaque colour, so its alpha byte is masked off and replaced by
		// mAlpha. Example: mAlpha 0x80 gives 0x80RRGGBB.
		return Color.HSVToColor(mCurrentHSV) & 0xffffff | mAlpha << 24;
	}
	/**
	 * 监听事件
	 * @param view
	 */
	private void initGlobalLayoutListener(final View view){
		// The listener runs once: it removes itself after placing both cursors.
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				moveHueCursor();
				movePlateCursor();
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
			}
		});
	}
	/**
	 * 移动色调游标
	 */
	private void moveHueCursor() {
		// Inverse of the strip touch mapping. Example: width 300 and hue 180 give x 150. Hue 0
		// would give x equal to the width, so it is moved to 0 instead.
		float x = mViewHue.getMeasuredWidth() - (getColorHue() * mViewHue.getMeasuredWidth() / 360f);
		if (x == mViewHue.getMeasuredWidth()) //当x值为360时布局参数会不对，还是显示为0的位置
			x = 0;
		//布局参数一定要写成父布局所需要的参数类型，否则不起作用
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mHueCursor.getLayoutParams();
		if (farRight){
			// The margin centres the cursor on x, subtracts the container's left padding and adds
			// 20 dp when farRight is set, otherwise 25 dp.
			params.leftMargin = (int) (x - Math.floor(mHueCursor.getMeasuredWidth() / 2) -
					mViewContainer.getPaddingLeft()+ KeyBoardUtil.dp2px(mActivity,20f));
		}else {
			params.leftMargin = (int) (x - Math.floor(mHueCursor.getMeasuredWidth() / 2) -
					mViewContainer.getPaddingLeft()+ KeyBoardUtil.dp2px(mActivity,25f));
		}
		mHueCursor.setLayoutParams(params);
	}
	/**
	 * 移动颜色游标
	 */
	private void movePlateCursor() {
		// Inverse of the plate touch mapping. Saturation times width gives x, and (1 - value)
		// times width gives y.
		float x = getColorSat() * mViewPlate.getMeasuredWidth();
		float y = (1 - getColorVal()) * mViewPlate.getMeasuredWidth();
		//布局参数一定要写成父布局所需要的参数类型，否则不起作用
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mPalteCursor.getLayoutParams();
		// Each margin is relative to the plate's own edge, shifted back by half the cursor width
		// and by the container padding on that side.
		params.leftMargin = (int) (mViewPlate.getLeft() + x - Math.floor(mPalteCursor.getMeasuredWidth() / 2) -
				mViewContainer.getPaddingLeft());
		params.topMargin = (int) (mViewPlate.getTop() + y - Math.floor(mPalteCursor.getMeasuredWidth() / 2) -
				mViewContainer.getPaddingTop());
		params.rightMargin = (int) (mViewPlate.getRight() + x - Math.floor(mPalteCursor.getMeasuredWidth() / 2) -
				mViewContainer.getPaddingRight());
		params.bottomMargin = (int) (mViewPlate.getBottom() + y - Math.floor(mPalteCursor.getMeasuredWidth() / 2) -
				mViewContainer.getPaddingBottom());
		mPalteCursor.setLayoutParams(params);
	}

	/**
	 * 获取饱和度
	 */
	private float getColorSat() {
		return mCurrentHSV[1];
	}
	/**
	 * 获取亮度
	 */
	private float getColorVal() {
		return mCurrentHSV[2];
	}
	//关闭弹窗
	public void dismiss(){
		if(popupWindow!=null){
			if(popupWindow.isShowing())
			popupWindow.dismiss();
			popupWindow=null;
		}
		resetInstance();
	}
	public void resetInstance(){
		instance =null;
	}

}
