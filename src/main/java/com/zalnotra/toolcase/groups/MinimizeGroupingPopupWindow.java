/*
 * Shows a small draggable floating popup at the bottom of the screen while group work runs. It
 * holds enough state to reopen the grouping details popup it replaced. One setPopVisibility
 * overload stores the random-grouping results and send data, and the other stores the manual type,
 * checked flag and position; both save the audio/video sync state and go through initPop. A tap on
 * the popup, reported by the drag listener's click callback, reopens the random or manual details
 * popup chosen by mFormRandomgroup, restores its sync button and dismisses this one. The close
 * icon, shown only when not discussing, asks for confirmation and then ends grouping for the room.
 */
package com.zalnotra.toolcase.groups;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.zalnotra.R;
import com.zalnotra.entity.ManualGroupingStudentBean;
import com.zalnotra.entity.ManualGroupingStudentDetailsBean;
import com.zalnotra.entity.RandomGroupingDetailsBean;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.utils.ManualGroupDataHoldingUtil;
import com.velmeren.room.TKRoomManager;

import java.util.List;

/**
 * 最小化分组中弹窗
 */
public class MinimizeGroupingPopupWindow implements View.OnClickListener, MovePopupwindowTouchListener.onMoveListener, MovePopupwindowTouchListener.onClickListener {

    /**
     * Lazily created singleton, cleared by dismiss through resetInstance, so each minimise after a
     * dismiss starts from a new object with default fields.
     */
    private static volatile MinimizeGroupingPopupWindow instance;
    private double moveX, movieY;
    private int offsetX, offsetY;
    private View contentView;
    private PopupWindow popupWindow;
    private View mRootView;
    private Activity mActivity;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;

    private int newX;
    private int newY;
    private int oldX;
    private int oldY;

    // 关闭、重新讨论
    private ImageView iv_min_group_close;
    private TextView tv_min_group_discussion;

    // 分组结果
    private List<RandomGroupingDetailsBean> mDetailsBeans;
    // 进入该页分组数量
    private String mGroups;
    // 是否是讨论被点击进来
    private boolean mDiscussioning;

    // 是否是随机分组
    private boolean mFormRandomgroup;

    //  随机分组的发送数据
    private String mSendData = "";

    //  手动分组所用
    private int mType = 0;
    private boolean mChecked = false;
    private int mPosition = 0;
    private List<ManualGroupingStudentBean> mManualGroupingStudentBeans;
    private List<ManualGroupingStudentDetailsBean> mManualGroupingStudentDetailsBeans;
    private List<RandomGroupingDetailsBean> mRandomGroupingDetailsBeans;

    // 同步音视频开关状态
    private boolean mSynchronizeState;

    private MinimizeGroupingPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static MinimizeGroupingPopupWindow getInstance() {
        if (instance == null) {
            synchronized (MinimizeGroupingPopupWindow.class) {
                if (instance == null) {
                    instance = new MinimizeGroupingPopupWindow();
                }
            }
        }
        return instance;
    }

    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    private View mToolBarView;

    // 自动分组
    public void setPopVisibility(Activity mActivity, View mToolBarView, boolean isShow, List<RandomGroupingDetailsBean> detailsBeans, String groups, boolean discussioning, boolean formRandomgroup, String sendData, boolean
            synchronizeState) {
        // Random-grouping entry: it stores the details beans, group count, discussion flag and
        // send data. The manual fields mType, mChecked and mPosition keep whatever this instance
        // already held.
        this.mRootView = mToolBarView.getRootView();
        this.mToolBarView = mToolBarView;
        this.mActivity = mActivity;
        mDetailsBeans = detailsBeans;
        mDiscussioning = discussioning;
        mFormRandomgroup = formRandomgroup;
        mSynchronizeState = synchronizeState;
        mGroups = groups;
        mSendData = sendData;
        initPop(isShow);
    }

    // 手动分组
    public void setPopVisibility(Activity mActivity, View mToolBarView, boolean isShow, boolean
            discussioning, boolean formRandomgroup, int type, boolean checked, int position, boolean
            synchronizeState) {
        // Manual-grouping entry: it sets the type, checked flag and position, and leaves
        // mDetailsBeans, mGroups and mSendData unchanged. onClick() only reads the set that
        // matches mFormRandomgroup.
        this.mRootView = mToolBarView.getRootView();
        this.mToolBarView = mToolBarView;
        this.mActivity = mActivity;
        mDiscussioning = discussioning;
        mFormRandomgroup = formRandomgroup;
        mSynchronizeState = synchronizeState;
        mType = type;
        mChecked = checked;
        mPosition = position;
        initPop(isShow);
    }

    /**
     * isShow false releases the popup and the singleton; true rebuilds the content, places it and
     * replays any saved drag.
     */
    private void initPop(boolean isShow) {
        if (!isShow) {
            dismiss();
            // dismiss() 已释放弹窗
            return;
        } else {
            initPopupWindow();
            showPopupWindow(mRootView);
            if (moveX != 0 || movieY != 0) {
                movePopupWindow(mRootView, moveX, movieY, isHaiping);
            }

            // Replays the last drag offset reported through onMove.
            if (offsetX != 0 || offsetY != 0) {
                PopupWindowTools.movePopupWindow(popupWindow, offsetX, offsetY);
            }
            popupWindow.setTouchable(true);
        }
        popupWindow.update();
    }

    private Animation animation;

    /**
     * 在底部显示弹窗
     **/
    private void showPopupWindow(View view) {

        if (contentView == null) {
            initPopupWindow();
        }
        if (!popupWindow.isShowing()) {
            //设置控件依赖View
            movePopupwindowTouchListener.setView(view);
            int[] location = new int[2];
            view.getLocationOnScreen(location);
            int mleft = location[0];
            int mtop = location[1];
            int w = view.getMeasuredWidth();
            int h = view.getMeasuredHeight();


            // The popup is centred horizontally over the root view. Its y is h minus the popup
            // height with no top offset, so a 1080-high root and a 120-high popup place it at
            // y=960, flush with the bottom.
            int wp = w - popupWindow.getWidth();
            int hp = h - popupWindow.getHeight();

            if (null != mActivity && !mActivity.isFinishing()) {
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mleft + (wp / 2), hp);
            }

        }

    }

    private ImageView iv_min_group;
    private ConstraintLayout cl_min_group_parent;

    // 创建弹窗
    private void initPopupWindow() {
        // Inflated again on every show. initData runs before measuring so that the close icon and
        // discussion label already have their visibility when the size is taken.
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_minimize_grouping_pop, null);

        iv_min_group_close = contentView.findViewById(R.id.iv_min_group_close);
        iv_min_group = contentView.findViewById(R.id.iv_min_group);
        tv_min_group = contentView.findViewById(R.id.tv_min_group);

        cl_min_group_parent = contentView.findViewById(R.id.cl_min_group_parent);

        tv_min_group_discussion = contentView.findViewById(R.id.tv_min_group_discussion);


        initData();

        // The UNSPECIFIED measure gives the natural size, which is fixed into the PopupWindow only
        // when it is first created.
        contentView.measure(0, 0);
        if (null == popupWindow) {
            popupWindow = new PopupWindow(
                    contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        // Uses the tk_group_in style for the show and hide animations.
        popupWindow.setAnimationStyle(R.style.tk_group_in);
        // The listener reports drags through onMove and plain taps through onClick(); onClick()
        // restores the details popup.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setOnClickListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);
    }

    private void initData() {

        // While a discussion is running, the close icon is hidden and the discussion label is
        // shown instead, so grouping cannot be ended from this popup.
        if (mDiscussioning) {
            iv_min_group_close.setVisibility(View.GONE);
            tv_min_group_discussion.setVisibility(View.VISIBLE);
        } else {
            iv_min_group_close.setVisibility(View.VISIBLE);
            tv_min_group_discussion.setVisibility(View.GONE);
        }

        initOnClick();
    }

    /**
     * Only the close icon is bound here; tv_min_group_discussion gets no listener.
     */
    private void initOnClick() {
        iv_min_group_close.setOnClickListener(this);
    }

    private TextView tv_min_group;

    /**
     * Nulls the popup so the next show creates one, then drops the singleton.
     */
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }

        resetInstance();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_min_group_close) {
            // Type 1 makes the confirm button end the grouping; no icon is passed.
            showExceptionRemind(R.string.quit_group, mActivity.getString(R.string.quit_group_tip),
                    mActivity.getString(R.string.no), mActivity.getString(R.string.exit), 1, null);
        }
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * 拖拽时更新popuwindow的位置
     **/
    private void movePopupWindow(View view, double moveX, double moveY, boolean isHaiping) {
        this.mRootView = view;
        this.moveX = moveX;
        this.movieY = moveY;
        this.isHaiping = isHaiping;
        PopupWindowTools.movePopupWindow(popupWindow, view, moveX, moveY, isHaiping);
    }

    /**
     * 拖拽时记录popuwindow的偏移量
     **/
    @Override
    public void onMove(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    private boolean isHaiping;

    public boolean formRandomgroup() {
        // Returns the formRandomgroup flag given to the last setPopVisibility call.
        return mFormRandomgroup;
    }

    // 显示提示框
    private void showExceptionRemind(int title, String message, String negativeName, String
            positiveName, final int type, Drawable drawable) {
        // Only type 1 has a confirm action; cancel just closes the dialog.
        Tools.showDialog(mActivity, title, message, negativeName, positiveName, drawable, new Tools
                .OnDialogClickListener() {
            @Override
            public void dialog_ok(Dialog dialog) {
                if (1 == type) {// 退出分组

                    // Steps in order: hide the title bar's discussing indicator, dismiss this
                    // popup, clear the held manual group data, then delete DivideIntoGroup for
                    // everyone and AddIntoGroup for super users to signal that grouping has
                    // stopped.
                    dialog.dismiss();
                    ClassRoomTitleBarView.ll_group_discussing.setVisibility(View.GONE);
                    MinimizeGroupingPopupWindow.this.dismiss();
                    ManualGroupDataHoldingUtil.clearManualGroup();
                    //发送停止分组状态
                    TKRoomManager.getInstance().delMsg("DivideIntoGroup", "DivideIntoGroup", RoomPubMsgToIdUtil.getInstance().getToAll(), null);
                    TKRoomManager.getInstance().delMsg("AddIntoGroup", "AddIntoGroup", "__allSuperUsers", null);
                }
            }

            @Override
            public void dialog_cancle(Dialog dialog) {
                dialog.dismiss();
            }
        });
    }

    // 点击小悬浮球回到 讨论状态
    @Override
    public void onClick() {
        // The details popup is reopened and its AV sync button restored from mSynchronizeState
        // before this popup dismisses itself. dismiss then resets the singleton, so a later
        // minimise starts fresh.
        if (mFormRandomgroup) {
            //  自动分组
            RandomGroupingDetailsPopupWindow.getInstance().setPopVisibility(mActivity, mToolBarView, true, mGroups, mDetailsBeans, mDiscussioning, mSendData);
            RandomGroupingDetailsPopupWindow.getInstance().changeAVButton(mSynchronizeState);
        } else {
            // 手动分组
            ManualGroupingDetailsPopupWindow.getInstance().setPopVisibility(mActivity, mToolBarView, true, mDiscussioning, mType, mChecked, mPosition);
            ManualGroupingDetailsPopupWindow.getInstance().changeAVButton(mSynchronizeState);
        }
        dismiss();
    }
}
