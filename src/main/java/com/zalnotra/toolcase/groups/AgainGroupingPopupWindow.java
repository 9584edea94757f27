/*
 * A single shared popup lets the user choose manual or random regrouping and, for random, a group
 * count. It then either hands the choice to the SendJsonData callback or switches to the manual or
 * random details popup. setPopVisibility is the entry point: it records the activity and root
 * view, derives groupState from the mode, and either dismisses or inflates a fresh layout. That
 * layout is shown on the root view, and the last drag offset reported through onMove is reapplied.
 * Clicking the count row opens GroupingNumsPopupWindow on a helper anchor view, and the picked
 * number is written into tv_random_regrouping_num. setSendJsonData must be called before close,
 * cancel or regroup clicks reach the callback.
 */
package com.zalnotra.toolcase.groups;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zalnotra.R;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.utils.GroupingNumsUtil;
import com.zalnotra.utils.StartGroupingDataUtil;

import java.util.List;

public class AgainGroupingPopupWindow implements View.OnClickListener, MovePopupwindowTouchListener.onMoveListener {

    private Activity mActivity;

    private PopupWindow popupWindow;
    private View contentView;

    private View mRootView;

    private ImageView tools_img_close_regrouping;
    private TextView tv_regrouping_people_num;
    private TextView tv_manual_regrouping;
    private TextView tv_automatic_regrouping;
    private ConstraintLayout cl_random_regrouping_num;
    private TextView tv_random_regrouping_nums;
    private TextView tv_random_regrouping_num;
    private TextView tv_regrouping;
    private TextView tv_cancel_regrouping;

    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    private double moveX, movieY;
    private boolean isHaiping;
    /**
     * Last drag position reported by the touch listener through onMove. These fields outlive
     * dismiss, so a reopened popup is moved back to where it was dragged.
     */
    private int offsetX, offsetY;

    private View outView;

    private boolean mIsRandomGroup;//是否是随机分组  true:随机         false:手动

    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile AgainGroupingPopupWindow instance;
    private GroupingNumsPopupWindow groupNumsPopupWindow;
    private View anchorView;
    private boolean isShow = false;

    private AgainGroupingPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static AgainGroupingPopupWindow getInstance() {
        if (instance == null) {
            synchronized (AgainGroupingPopupWindow.class) {
                if (instance == null) {
                    instance = new AgainGroupingPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * Only clears the shared reference, so the next getInstance builds a new object; it does not
     * dismiss a popup this object is showing.
     */
    public void resetInstance() {
        instance = null;
    }

    /**
     * Returns false after dismiss, because dismiss sets popupWindow to null.
     */
    public boolean isShowing() {
        if (popupWindow != null) {
            return popupWindow.isShowing();
        }
        return false;
    }

    public interface SendJsonData {
        void manualJsonContent();

        void randomJsonContent(List<RandomGroupingDetailsBean> randomGroupingDetailsBeans, String randomGroupingNums);

        void close();
    }

    private SendJsonData sendJsonData = null;

    /**
     * Tracks which tab is currently selected. setPopVisibility seeds it from the mode, and the tab
     * clicks change it. The regroup click compares it with mIsRandomGroup to pick one of four
     * actions.
     */
    private String groupState = "";
    private final String random = "RANDOMSTATE";
    private final String manual = "MANUALSTATE";

    public void setPopVisibility(Activity mActivity, View view, boolean isVisible, boolean isRandomGroup) {

        this.mRootView = view;
        outView = view;
        this.mActivity = mActivity;
        this.mIsRandomGroup = isRandomGroup;

        if (mIsRandomGroup) {
            groupState = random;
        } else {
            groupState = manual;
        }

        if (!isVisible) {
            dismiss();
            if (popupWindow != null) {
                popupWindow.setTouchable(false);
            }
        } else {
            // Each show inflates a new content view, so the tabs, count and people total reflect
            // the current mode and member list.
            initPopupWindow();
            showPopupWindow(this.mRootView.getRootView());

            if (moveX != 0 || movieY != 0) {
                movePopupWindow(this.mRootView.getRootView(), moveX, movieY, isHaiping);
            }
            // Reapplies the last drag offset after showing, so the popup keeps the user's
            // placement.
            if (offsetX != 0 || offsetY != 0) {
                PopupWindowTools.movePopupWindow(popupWindow, offsetX, offsetY);
            }
            popupWindow.setTouchable(true);
        }
        if (popupWindow != null) {
            popupWindow.update();
        }
    }

    private void initPopupWindow() {
        if (Tools.isPad()) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_again_grouping_pop, null);
        } else {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_again_grouping_phone_pop, null);
        }

        // Measuring with 0 specs, which are UNSPECIFIED, gives the layout's natural size. That
        // size is used for the window only when a new PopupWindow is created.
        contentView.measure(0, 0);

        // A new window needs a new drag listener, because the old one was built for the previous
        // window. Clearing the listener here makes the check below create one.
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            movePopupwindowTouchListener = null;
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);

        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);

        tools_img_close_regrouping = contentView.findViewById(R.id.tools_img_close_regrouping);
        tv_regrouping_people_num = contentView.findViewById(R.id.tv_regrouping_people_num);
        tv_manual_regrouping = contentView.findViewById(R.id.tv_manual_regrouping);
        tv_automatic_regrouping = contentView.findViewById(R.id.tv_automatic_regrouping);
        tv_regrouping = contentView.findViewById(R.id.tv_regrouping);
        cl_random_regrouping_num = contentView.findViewById(R.id.cl_random_regrouping_num);
        tv_random_regrouping_num = contentView.findViewById(R.id.tv_random_regrouping_num);
        tv_random_regrouping_nums = contentView.findViewById(R.id.tv_random_regrouping_nums);
        tv_cancel_regrouping = contentView.findViewById(R.id.tv_cancel_regrouping);

        initData();
    }

    private void initData() {
        // The selected tab gets the highlighted background and blue text, and the other tab is
        // greyed. The count row is visible only in random mode.
        tv_automatic_regrouping.setBackground(mActivity.getResources().getDrawable(mIsRandomGroup ? R.drawable.shape_slide_8690ae : R.drawable.tk_shape_0f8690ae_r8));
        tv_automatic_regrouping.setTextColor(mActivity.getResources().getColor(mIsRandomGroup ? R.color.color_3997f8 : R.color.color_4a4b4e));
        tv_manual_regrouping.setBackground(mActivity.getResources().getDrawable(mIsRandomGroup ? R.drawable.tk_shape_0f8690ae_r8 : R.drawable.shape_slide_8690ae));
        tv_manual_regrouping.setTextColor(mActivity.getResources().getColor(mIsRandomGroup ? R.color.color_4a4b4e : R.color.color_3997f8));
        cl_random_regrouping_num.setVisibility(mIsRandomGroup ? View.VISIBLE : View.GONE);
        tv_random_regrouping_nums.setVisibility(mIsRandomGroup ? View.VISIBLE : View.GONE);

        // Random mode starts at 2 groups; otherwise the minimum from GroupingNumsUtil is shown.
        // That value is still used if the user switches to the random tab and regroups.
        tv_random_regrouping_num.setText(String.valueOf(mIsRandomGroup ? 2 : GroupingNumsUtil.getMinGroupNums()));
        // People counted are all room members minus audit students. Example: 30 members with 2
        // audit students shows 28 followed by the localized people string.
        tv_regrouping_people_num.setText((RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()) + mActivity.getString(R.string.people));

        initClick();
    }

    private void initClick() {
        tools_img_close_regrouping.setOnClickListener(this);
        tv_manual_regrouping.setOnClickListener(this);
        tv_automatic_regrouping.setOnClickListener(this);
        tv_regrouping.setOnClickListener(this);
        cl_random_regrouping_num.setOnClickListener(this);
        tv_cancel_regrouping.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Both close controls dismiss and then notify the callback. This requires setSendJsonData
        // to have been called.
        if (view.getId() == R.id.tools_img_close_regrouping || view.getId() == R.id.tv_cancel_regrouping) {
            dismiss();
            sendJsonData.close();
        } else if (view.getId() == R.id.tv_manual_regrouping) {

            // The tab clicks only update groupState, styling and the visibility of the count row.
            // Nothing is sent until regroup is pressed.
            groupState = manual;

            tv_manual_regrouping.setBackground(mActivity.getDrawable(R.drawable.shape_slide_8690ae));
            tv_manual_regrouping.setTextColor(mActivity.getColor(R.color.color_3997f8));

            tv_automatic_regrouping.setBackground(mActivity.getDrawable(R.drawable.tk_shape_0f8690ae_r8));
            tv_automatic_regrouping.setTextColor(mActivity.getColor(R.color.color_4a4b4e));

            cl_random_regrouping_num.setVisibility(View.GONE);
            tv_random_regrouping_nums.setVisibility(View.GONE);

        } else if (view.getId() == R.id.tv_automatic_regrouping) {

            groupState = random;

            tv_automatic_regrouping.setBackground(mActivity.getDrawable(R.drawable.shape_slide_8690ae));
            tv_automatic_regrouping.setTextColor(mActivity.getColor(R.color.color_3997f8));

            tv_manual_regrouping.setBackground(mActivity.getDrawable(R.drawable.tk_shape_0f8690ae_r8));
            tv_manual_regrouping.setTextColor(mActivity.getColor(R.color.color_4a4b4e));

            cl_random_regrouping_num.setVisibility(View.VISIBLE);
            tv_random_regrouping_nums.setVisibility(View.VISIBLE);

        } else if (view.getId() == R.id.tv_regrouping) {
            // If either check fails, a toast is shown and the method returns with the popup still
            // open.
            if (!GroupingNumsUtil.isCanGroup()) {
                TKToast.showToast(mActivity, R.string.can_not_grouping_tip);
                return;
            }
            if (OneToManyActivity.isBigClass) {
                TKToast.showToast(mActivity, R.string.big_class_tip);
                return;
            }
            // There are four cases. Random mode with the random tab sends the generated group list
            // and count to the callback. Random mode with the manual tab closes random details and
            // opens manual details. Manual mode with the manual tab calls manualJsonContent.
            // Manual mode with the random tab closes manual details and opens random details for
            // the chosen count. All four cases then dismiss this popup.
            if (mIsRandomGroup) {

                if (random.equals(groupState)) {
                    sendJsonData.randomJsonContent(StartGroupingDataUtil.getGroupList(tv_random_regrouping_num.getText().toString()), tv_random_regrouping_num.getText().toString());
                } else {
                    RandomGroupingDetailsPopupWindow.getInstance().dismiss();
                    ManualGroupingDetailsPopupWindow.getInstance().setPopVisibility(mActivity, mRootView, true, false, 0, false, 0);
                }

            } else {

                if (manual.equals(groupState)) {
                    sendJsonData.manualJsonContent();
                } else {
                    ManualGroupingDetailsPopupWindow.getInstance().dismiss();
                    String groupNum = tv_random_regrouping_num.getText().toString();
                    RandomGroupingDetailsPopupWindow.getInstance().setPopVisibility(mActivity, mRootView, true, groupNum, StartGroupingDataUtil.getGroupList(groupNum), false ,"");
                }

            }

            dismiss();
        } else if (view.getId() == R.id.cl_random_regrouping_num) {
            if (mActivity != null) {
                showGroupNumsPopu();
            }
        }
    }

    /**
     * The anchor view is created once and added to the parent of outView. Its layout params are
     * cast to RelativeLayout.LayoutParams, so that parent must be a RelativeLayout. On each click
     * the anchor is sized like the count row and moved to the row's screen coordinates.
     */
    private void showGroupNumsPopu() {
        if (anchorView == null) {
            anchorView = new View(mActivity);
            ((ViewGroup) outView.getParent()).addView(anchorView);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
            layoutParams.width = cl_random_regrouping_num.getMeasuredWidth();
            layoutParams.height = cl_random_regrouping_num.getMeasuredHeight();
            anchorView.setLayoutParams(layoutParams);
        }
        int[] location = new int[2];
        cl_random_regrouping_num.getLocationOnScreen(location);
        anchorView.setX(location[0]);
        anchorView.setY(location[1]);

        if (groupNumsPopupWindow != null) {
            groupNumsPopupWindow = null;
        }

        // The 100 ms delay gives the newly added or moved anchor time to lay out before the list
        // is placed against it. The height of this popup's content is passed as the list's maximum
        // height.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                groupNumsPopupWindow = new GroupingNumsPopupWindow(mActivity, tv_random_regrouping_num, contentView.getMeasuredHeight());
                groupNumsPopupWindow.showGroupNumsPopupWindow(anchorView);
            }
        }, 100);
    }

    /**
     * Centres the popup horizontally on the root view and places it a quarter of the spare height
     * down. Example: a root at (0,0) of 1200x800 and a popup of 600x400 give x=300 and y=100.
     * Nothing is shown if the activity is null or finishing, though isShow is already true.
     */
    private void showPopupWindow(View rootview) {
        isShow = true;
        if (contentView == null) {
            initPopupWindow();
        }
        if (!popupWindow.isShowing()) {
            movePopupwindowTouchListener.setView(rootview);
            int[] location = new int[2];
            rootview.getLocationOnScreen(location);
            int startX = location[0];
            int startY = location[1];
            int viewW = rootview.getMeasuredWidth();
            int viewH = rootview.getMeasuredHeight();
            int moveX = startX + ((viewW - popupWindow.getWidth()) / 2);
            int moveY = startY + ((viewH - popupWindow.getHeight()) / 4);
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }
            popupWindow.showAtLocation(rootview,
                    Gravity.NO_GRAVITY, moveX, moveY);
        }
    }

    /**
     * Setting popupWindow to null makes the next show build a new window sized from the fresh
     * layout, along with a new drag listener.
     */
    public void dismiss() {
        isShow = false;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
    }

    /**
     * Stores the coordinates and delegates the actual move to PopupWindowTools.
     */
    private void movePopupWindow(View childAt, double moveX, double movieY, boolean isHaiping) {
        this.mRootView = childAt;
        this.moveX = moveX;
        this.movieY = movieY;
        this.isHaiping = isHaiping;
        PopupWindowTools.movePopupWindow(popupWindow, mRootView, moveX, movieY, isHaiping);
    }

    /**
     * Called by the drag listener; the offsets are reapplied on the next show.
     */
    @Override
    public void onMove(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    public void setSendJsonData(SendJsonData sendJsonData) {
        this.sendJsonData = sendJsonData;
    }

}
