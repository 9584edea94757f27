/*
 * A wheel picker of strings that starts with the two-digit entries "00" to "22" and can be filled
 * with other strings through setInitDate. Every wheel change is stored in mSelectedTime and
 * forwarded to the optional OnTimeSelectedListener as the value and its index. When a ScrollView
 * is registered with setScrollView, touches on the wheel stop that parent from taking over the
 * gesture, so a drag turns the wheel instead of scrolling the page. Styling is fixed in the
 * constructor: a primary-colour selected item, 17dp text, and one half-visible item.
 */
package com.zalnotra.ui.view.identity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

import com.zalnotra.R;
import com.zalnotra.tools.KeyBoardUtil;

import java.util.ArrayList;
import java.util.List;

public class IdentityPicker extends WheelPicker<String> {
    /**
     * Holds the entries the wheel shows. setInitDate replaces them, so after that call this list
     * mirrors the caller's list.
     */
    private ArrayList<String> timeList = new ArrayList<>();
    private OnTimeSelectedListener mOnDaySelectedListener;
    /**
     * Last value reported by the wheel. It stays null until the first change.
     */
    private String mSelectedTime;


    public IdentityPicker(Context context) {
        this(context, null);
    }

    public IdentityPicker(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public IdentityPicker(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        // Item width is measured from a two-character sample, which matches the two-digit default
        // entries.
        setItemMaximumWidthText("00");
        initData();
        setOnWheelChangeListener(new OnWheelChangeListener<String>() {
            @Override
            public void onWheelSelected(String data, int position) {
                // Stored before the listener runs, so the field is current even when no listener
                // is set.
                mSelectedTime = data;
                if (mOnDaySelectedListener != null) {
                    mOnDaySelectedListener.onTimeSelected(data,position);

                }
            }


        });
        setSelectedItemTextColor(context.getResources().getColor(R.color.tk_colorPrimary));
        setTextColor(0xff222222);
        setSelectedItemTextSize(KeyBoardUtil.dp2px(context,17));
        setTextSize(KeyBoardUtil.dp2px(context,17));
        setHalfVisibleItemCount(1);
    }

    private void initData() {

        // Entries 0–9 get a leading zero and 10–22 are used as they are, so i=5 gives "05" and
        // i=12 gives "12". That makes 23 entries, "00" to "22".
        for (int i = 0; i < 23; i++) {
            if (i > 9) {
                timeList.add( i + "");
            } else {
                timeList.add("0" + i);
            }
            setDataList(timeList);

        }
    }

    /**
     * The wheel is handed the caller's list, while timeList keeps its own copy of the entries.
     */
    public void setInitDate(List<String> list) {
        timeList.clear();
        timeList.addAll(list);
        setDataList(list);
    }


    /**
     * index is a position in the current data list, not a value.
     */
    public void setSelectedDay(int index, boolean smoothScroll) {
        setCurrentPosition(index, smoothScroll);
    }

    public void setOnTimeSelectedListener(OnTimeSelectedListener onDaySelectedListener) {
        mOnDaySelectedListener = onDaySelectedListener;
    }

    public interface OnTimeSelectedListener {
        void onTimeSelected(String day,int position);

    }
    ScrollView scrollView;

    public void setScrollView(ScrollView scrollView){
        this.scrollView = scrollView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // On DOWN and MOVE the parent ScrollView is told not to intercept, so vertical drags turn
        // the wheel. On UP it is released again so the page can scroll. Without a registered
        // ScrollView, touches pass straight to the wheel.
        if (scrollView != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    scrollView.requestDisallowInterceptTouchEvent(false);
                    break;
                case MotionEvent.ACTION_MOVE:
                    scrollView.requestDisallowInterceptTouchEvent(true);
                    break;
            }
        }

        // The picker's own scrolling still runs after the parent has been told what to do.
        return super.onTouchEvent( event );
    }
    
}
