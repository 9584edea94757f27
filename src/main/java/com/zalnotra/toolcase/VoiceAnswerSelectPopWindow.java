/*
 * Shows a drop-down list under an anchor view, marks one entry with a check icon and reports the
 * tapped position to a listener. One shared instance, made lazily by getInstance, keeps the
 * PopupWindow and data list between calls. showPopupWindow works as a toggle: when the window is
 * showing or isShow is still set, the call only closes it. isShow is cleared on an item tap or on
 * an outside touch that lands away from the anchor. A touch on the anchor itself therefore leaves
 * the flag set, so the anchor's next click closes the list instead of opening it again.
 */
package com.zalnotra.toolcase;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.adapter.BaseRecyclerViewAdapter;
import com.zalnotra.entity.VoiceLangEnum;
import com.zalnotra.tools.KeyBoardUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceAnswerSelectPopWindow<T> {

    /**
     * Volatile so the double-checked read in getInstance never sees a half-built object.
     */
    private static volatile VoiceAnswerSelectPopWindow instance = null;

    private RecyclerView rvSelect;
    private View contentView;
    private PopupWindow popupWindow;

    private VoiceLangAdapter adapter;
    /**
     * Index that gets the check icon; onBindData in the adapter reads it each time a row is bound.
     */
    private int selectPos;
    private Activity mActivity;
    /**
     * Reused across calls: it is cleared and refilled from the caller's list, so later changes to
     * the caller's list do not reach the adapter.
     */
    private List<T> mData;

    /* 防止重复弹出 */
    private boolean isShow;

    /**
     * Throws when an instance already exists, so a second object can only come from resetInstance
     * followed by getInstance.
     */
    private VoiceAnswerSelectPopWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static VoiceAnswerSelectPopWindow getInstance() {
        if (instance == null) {
            synchronized (VoiceAnswerSelectPopWindow.class) {
                if (instance == null) {
                    instance = new VoiceAnswerSelectPopWindow();
                }
            }
        }
        return instance;
    }

    public void showPopupWindow(Activity context, View mRootView, List<T> data, int target, OnItemClickListener listener) {
        // Toggle branch: a second call while open, or while isShow is still set after an outside
        // dismiss on the anchor, only closes the window and returns.
        if (popupWindow != null && (popupWindow.isShowing() || isShow)) {
            isShow = false;
            popupWindow.dismiss();
            return;
        }

        mActivity = context;
        contentView = null;
        adapter = null;
        // The layout is inflated again on every open, so the RecyclerView and adapter below are
        // always new.
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_select_pop, null);

        // Size is fixed when the window is first made: the anchor's measured width at that moment
        // and a height of 128 dp. Later calls keep that size even if a different anchor is passed.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(mRootView.getMeasuredWidth(), KeyBoardUtil.dp2px(context, 128));
        }

        selectPos = target;
        popupWindow.setContentView(contentView);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setElevation(16);

        rvSelect = contentView.findViewById(R.id.tk_rv_select);

        //初始化数据
        if (mData == null) {
            mData = new ArrayList<>();
        }

        mData.clear();
        mData.addAll(data);
        adapter = new VoiceLangAdapter(mActivity, mData, R.layout.tk_item_pop_select);
        adapter.setNeedScaleView(false);
        // A tap reports the position first, then clears isShow and dismisses, so the next call
        // opens the list again.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            listener.onClick(position);
            isShow = false;
            popupWindow.dismiss();
        });
        rvSelect.setAdapter(adapter);
        rvSelect.setLayoutManager(new LinearLayoutManager(mActivity));

        int[] location = new int[2];
        mRootView.getLocationOnScreen(location);
        // location holds the anchor's screen position at open time. An outside touch at raw (500,
        // 900) with the anchor at (400, 800) and a size of 200×60 is below the anchor's bottom
        // edge of 860, so isShow is cleared.
        popupWindow.setTouchInterceptor((v, event) -> {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                float x = event.getRawX();
                float y = event.getRawY();
                if (x < location[0] || x > location[0] + mRootView.getWidth()
                        || y < location[1] || y > location[1] + mRootView.getHeight()) {
                    isShow = false;
                }
            }
            // Returning false lets the window handle the touch, so outside-touchable dismissal
            // still happens.
            return false;
        });

        // When the activity is gone or finishing, nothing is shown and isShow keeps its old value.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        isShow = true;
        popupWindow.showAsDropDown(mRootView);
    }

    /**
     * Binds VoiceLangEnum items by their description and String items as they are; any other type
     * leaves the row's text unchanged.
     */
    public class VoiceLangAdapter extends BaseRecyclerViewAdapter {

        public VoiceLangAdapter(Context mContext, List data, int layoutId) {
            super(mContext, data, layoutId);
        }

        @Override
        protected void onBindData(RecyclerViewHolder holder, Object data, int position) {
            if (data instanceof VoiceLangEnum) {
                holder.getTextView(R.id.tk_tv_select).setText(((VoiceLangEnum) data).getDesc());
            } else if (data instanceof String) {
                holder.getTextView(R.id.tk_tv_select).setText(data.toString());
            }

            holder.getImageView(R.id.tk_iv_selected).setVisibility(selectPos == position ? View.VISIBLE : View.INVISIBLE);
        }
    }

    public interface OnItemClickListener {
        void onClick(int position);
    }

    /**
     * Drops only the static reference; the next getInstance builds a new popup with empty state.
     */
    public void resetInstance() {
        instance = null;
    }

}
