/*
 * A drop-down list of group counts, from GroupingNumsUtil's minimum to its maximum. Picking an
 * entry writes the count into the TextView passed in and closes the list. The public constructor
 * inflates the layout, sets wrap-content size and outside touch, and builds the list, capping its
 * height at the caller's value. AgainGroupingPopupWindow creates a new instance for each use. The
 * getInstance path uses the private constructor, which builds no content or list.
 */
package com.zalnotra.toolcase.groups;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.widget.PopupWindowCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.zalnotra.R;
import com.zalnotra.adapter.GroupingNumsAdapter;
import com.zalnotra.entity.GroupingNumsBean;
import com.zalnotra.utils.GroupingNumsUtil;
import com.zalnotra.viewutils.GroupingRecyclerView;

import java.util.ArrayList;
import java.util.List;

public class GroupingNumsPopupWindow extends PopupWindow {
    private GroupingRecyclerView rvGroupNums;
    private Context mContext;
    private GroupingNumsAdapter groupNumsAdapter;
    private List<GroupingNumsBean> groupNumsBeanList;

    private TextView tv_random_grouping_num;

    private View view;
    private int maxHeight;

    private static volatile GroupingNumsPopupWindow instance;

    private GroupingNumsPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static GroupingNumsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (GroupingNumsPopupWindow.class) {
                if (instance == null) {
                    instance = new GroupingNumsPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * height becomes the list's maximum height. tv_random_grouping_num is both read, to mark the
     * current choice, and written when an item is picked.
     */
    public GroupingNumsPopupWindow(Context mContext, TextView tv_random_grouping_num, int height) {
        this.mContext = mContext;
        this.maxHeight = height;
        this.tv_random_grouping_num = tv_random_grouping_num;

        view = LayoutInflater.from(mContext).inflate(R.layout.group_nums_popup_window, null);

        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(view);
        setOutsideTouchable(true);

        rvGroupNums = view.findViewById(R.id.rv_group_nums);
        initData();
    }

    private void initData() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        if (groupNumsBeanList == null) {
            groupNumsBeanList = new ArrayList<>();
        }
        // Each count from min to max becomes an entry, and the one equal to the label's text is
        // selected. Example: min 2, max 5 and label "3" give 2, 3, 4 and 5, with 3 selected.
        for (int i = GroupingNumsUtil.getMinGroupNums(); i <= GroupingNumsUtil.getMaxGroupNums(); i++) {
            if (tv_random_grouping_num.getText().toString().equals(i + "")) {
                groupNumsBeanList.add(new GroupingNumsBean(i + "", true));
            } else {
                groupNumsBeanList.add(new GroupingNumsBean(i + "", false));
            }

        }
        if (groupNumsAdapter == null) {
            // Picking an item writes its number into the caller's label and closes this list.
            groupNumsAdapter = new GroupingNumsAdapter(mContext, groupNumsBeanList) {
                @Override
                public void itemClick(String num) {
                    tv_random_grouping_num.setText(num);
                    closeTipPop();
                }
            };
        }

        rvGroupNums.setMaxHeight(maxHeight);
        rvGroupNums.setLayoutManager(layoutManager);
        rvGroupNums.setAdapter(groupNumsAdapter);
    }

    /**
     * Shifting up by half the sum of the popup and anchor heights centres the popup vertically on
     * the anchor. Gravity END lines up the trailing edges. Example: a 300 px popup on a 40 px
     * anchor gives offsetY = -170.
     */
    public void showGroupNumsPopupWindow(View anchorView) {
        getContentView().measure(0, 0);
        //计算contentView的高度
        int height = getContentView().getMeasuredHeight();
        //计算 Y 轴偏移
        int offsetY = -(height + anchorView.getHeight()) /2;

        if (mContext != null) {
            PopupWindowCompat.showAsDropDown(this, anchorView, 0, offsetY, Gravity.END);
        }
    }

    /**
     * Dismisses only when showing, so calling it on a closed list does nothing.
     */
    public void closeTipPop() {
        if (isShowing()) {
            dismiss();
        }
    }
}
