/*
 * Builds and shows a draggable popup, centred on the screen, where the teacher picks manual or
 * random grouping and a group count before starting group work. setPopVisibility is the entry
 * point: it records the activity and toolbar, then initPopupWindow inflates the pad or phone
 * layout. initData refreshes the member count and binds the clicks, and showPopupWindow centres
 * the popup over the toolbar's root view. Drag offsets reported through onMove are kept and
 * reapplied on the next show. Starting hands off to the random or manual details popup and then
 * dismisses; dismiss also clears the singleton, so the next getInstance returns a fresh object in
 * random mode with no saved offset.
 */
package com.zalnotra.toolcase.groups;

import android.app.Activity;
import android.graphics.Color;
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
import com.zalnotra.interfaces.ShowingPopupWindowInterface;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.utils.CanNotParticipateGroupPopupWindow;
import com.zalnotra.utils.GroupingNumsUtil;
import com.zalnotra.utils.StartGroupingDataUtil;

/**
 * 分组 中间弹窗
 */

public class GroupingPopupWindow implements View.OnClickListener, MovePopupwindowTouchListener.onMoveListener {

    /**
     * Lazily created singleton using double-checked locking; volatile makes other threads see a
     * fully built object. resetInstance clears it, and dismiss always calls resetInstance.
     */
    private static volatile GroupingPopupWindow instance;
    private View mToolBar;
    private Activity mActivity;
    private PopupWindow popupWindow;
    private View contentView;
    private View mRootView;
    private double moveX, movieY;
    /**
     * Drag offsets last reported by MovePopupwindowTouchListener through onMove, replayed after
     * each show for as long as this object lives.
     */
    private int offsetX, offsetY;
    private boolean isShow;
    private boolean isHaiping;
    /**
     * Selects which details popup the start button opens; it starts true, so a fresh instance is
     * in random mode until the manual option is tapped.
     */
    private boolean isRandomGrouping = true;

    private MovePopupwindowTouchListener movePopupwindowTouchListener;

    private GroupingNumsPopupWindow groupNumsPopupWindow;

    private ImageView tools_img_close;

    private TextView tv_grouping_people_num;
    private TextView tv_manual_grouping;
    private TextView tv_automatic_grouping;
    private TextView tv_start_grouping;
    private ConstraintLayout cl_random_grouping_num;
    private TextView tv_random_grouping_num;
    private TextView tv_random_grouping_nums;
    private View anchorView, outView;// 组数选择弹窗的定位锚点及其所在的工具栏
    private ShowingPopupWindowInterface showingPopupWindowInterface;

    /**
     * Refuses to build a second object while one is registered; callers go through getInstance.
     */
    private GroupingPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static GroupingPopupWindow getInstance() {
        if (instance == null) {
            synchronized (GroupingPopupWindow.class) {
                if (instance == null) {
                    instance = new GroupingPopupWindow();
                }
            }
        }
        return instance;
    }

    public void resetInstance() {
        instance = null;
    }

    /**
     * False both before the first show and after dismiss, because dismiss nulls popupWindow.
     */
    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * The toolbar is kept both as outView, whose parent hosts the group-count anchor, and as the
     * view passed on to the details popups. isShow false dismisses and releases everything; true
     * rebuilds the content and shows it.
     */
    public void setPopVisibility(Activity mActivity, View mToolBar, boolean isShow) {
        this.mToolBar = mToolBar;
        outView = mToolBar;
        this.mRootView = mToolBar.getRootView();
        this.mActivity = mActivity;
        if (!isShow) {
            dismiss();
            // dismiss() 已释放弹窗
            return;
        } else {
            // Content is reinflated on every call. If the popup is already showing, it keeps its
            // first-measured size, gets the new content, and showPopupWindow does not reposition
            // it.
            initPopupWindow();
            showPopupWindow(mRootView);
            if (moveX != 0 || movieY != 0) {
                movePopupWindow(mRootView, moveX, movieY, isHaiping);
            }

            // Replays the last drag offset, so within this instance a reopened popup returns to
            // where the user left it.
            if (offsetX != 0 || offsetY != 0) {
                PopupWindowTools.movePopupWindow(popupWindow, offsetX, offsetY);
            }
            popupWindow.setTouchable(true);
        }
        popupWindow.update();
    }

    public void setShowingPopupWindowInterface(ShowingPopupWindowInterface showingPopupWindowInterface) {
        this.showingPopupWindowInterface = showingPopupWindowInterface;
    }

    /**
     * 在相对中间显示弹窗
     **/
    private void showPopupWindow(View view) {
        // A null contentView means nothing has been built yet, so initPopupWindow runs first to
        // create popupWindow and the touch listener used below.
        isShow = true;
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
            // Centring example: for a 1920x1080 root view at (0,0) and a 600x400 popup, wp=1320
            // and hp=680, so the popup is shown at (660,340).
            int wp = w - popupWindow.getWidth();
            int hp = h - popupWindow.getHeight();

            // A finishing or missing activity skips showAtLocation, and the popup stays unshown.
            if (null != mActivity && !mActivity.isFinishing()) {
                popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, mleft + (wp / 2), mtop + (hp / 2));
            }
        }

    }

    /**
     * 创建弹窗
     */
    private void initPopupWindow() {

        if (Tools.isPad()) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_tools_grouping, null);// padView
        } else {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_layout_tools_grouping_phone, null);// phoneView
        }
        // measure(0,0) uses UNSPECIFIED specs, so the layout takes its natural size; that size is
        // fixed into the PopupWindow only when it is first created.
        contentView.measure(0, 0);
        if (null == popupWindow) {
            popupWindow = new PopupWindow(
                    contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Outside touches do not close it; only the close icon, a successful start or
        // setPopVisibility(false) do.
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        contentView.setTag(6);
        // The drag listener is made once per instance and bound to the first PopupWindow; each
        // reinflated contentView gets it attached again below.
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setType(6);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);
        tools_img_close = (ImageView) contentView.findViewById(R.id.tools_img_close);
        tv_grouping_people_num = (TextView) contentView.findViewById(R.id.tv_grouping_people_num);
        tv_manual_grouping = (TextView) contentView.findViewById(R.id.tv_manual_grouping);
        tv_automatic_grouping = (TextView) contentView.findViewById(R.id.tv_automatic_grouping);
        tv_start_grouping = (TextView) contentView.findViewById(R.id.tv_start_grouping);
        cl_random_grouping_num = (ConstraintLayout) contentView.findViewById(R.id.cl_random_grouping_num);
        tv_random_grouping_num = (TextView) contentView.findViewById(R.id.tv_random_grouping_num);
        tv_random_grouping_nums = (TextView) contentView.findViewById(R.id.tv_random_grouping_nums);

        initData();
    }

    /**
     * Requests a fresh member list (for big classes, after cancelling RoomOperation.numberTimer),
     * then shows the count from RoomSession.memberList as it stands; setData can re-render it
     * later.
     */
    private void initData() {
        if (OneToManyActivity.isBigClass) {
            if (RoomOperation.numberTimer != null) {
                RoomOperation.numberTimer.cancel();
                RoomOperation.numberTimer = null;
            }
            RoomOperation.getInstance().getBigRoomUnmberAndUsers(mActivity);
        } else {
            RoomSession.getInstance().getMemberList();
        }

        // Auditing students are excluded: 30 members with 5 auditors shows 25 followed by the
        // people string.
        tv_grouping_people_num.setText((RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()) + mActivity.getString(R.string.people));

        // The picker receives tv_random_grouping_num, and the start button reads its text as the
        // group count; it starts at GroupingNumsUtil's minimum.
        tv_random_grouping_num.setText("" + GroupingNumsUtil.getMinGroupNums());

        initClick();
    }


    /**
     * Re-renders only the people count. It does nothing before initPopupWindow has built the views
     * or when no activity is set.
     */
    public void setData() {
        if (null != tv_grouping_people_num) {
            if (null != mActivity) {
                tv_grouping_people_num.setText((RoomSession.memberList.size() - GroupingNumsUtil.auditStudentList().size()) + mActivity.getString(R.string.people));
            }
        }
    }

    private void initClick() {
        tools_img_close.setOnClickListener(this);
        tv_manual_grouping.setOnClickListener(this);
        tv_automatic_grouping.setOnClickListener(this);
        tv_start_grouping.setOnClickListener(this);
        cl_random_grouping_num.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tools_img_close) {
            dismiss();
        } else if (v.getId() == R.id.tv_manual_grouping) {//  手动分组
            // Manual mode swaps the highlight styles and hides the group-count row and its label,
            // since manual grouping takes no count here.
            isRandomGrouping = false;
            tv_manual_grouping.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_slide_8690ae));
            tv_manual_grouping.setTextColor(mActivity.getResources().getColor(R.color.color_3997f8));
            tv_automatic_grouping.setBackground(mActivity.getResources().getDrawable(R.drawable.tk_shape_0f8690ae_r8));
            tv_automatic_grouping.setTextColor(mActivity.getResources().getColor(R.color.color_4a4b4e));

            cl_random_grouping_num.setVisibility(View.GONE);
            tv_random_grouping_nums.setVisibility(View.GONE);
        } else if (v.getId() == R.id.tv_automatic_grouping) {//  自动分组
            isRandomGrouping = true;
            tv_automatic_grouping.setBackground(mActivity.getResources().getDrawable(R.drawable.shape_slide_8690ae));
            tv_automatic_grouping.setTextColor(mActivity.getResources().getColor(R.color.color_3997f8));
            tv_manual_grouping.setBackground(mActivity.getResources().getDrawable(R.drawable.tk_shape_0f8690ae_r8));
            tv_manual_grouping.setTextColor(mActivity.getResources().getColor(R.color.color_4a4b4e));

            cl_random_grouping_num.setVisibility(View.VISIBLE);
            tv_random_grouping_nums.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.tv_start_grouping) {//  开始
            // The checks run in this order: class started, grouping allowed, not a big class. The
            // first failure shows its toast and leaves the popup open.
            if (!RoomSession.isClassBegin) {
                TKToast.showToast(mActivity, R.string.grouping_function_can_only_be_used_while_class);
                return;
            }
            if (!GroupingNumsUtil.isCanGroup()) {
                TKToast.showToast(mActivity, R.string.can_not_grouping_tip);
                return;
            }
            if (OneToManyActivity.isBigClass) {
                TKToast.showToast(mActivity, R.string.big_class_tip);
                return;
            }
            // The displayed count text is passed both as the label and to
            // StartGroupingDataUtil.getGroupList, which builds the random groups.
            String uerMun = tv_random_grouping_num.getText().toString();
            if (isRandomGrouping) {// 自动分组
                RandomGroupingDetailsPopupWindow.getInstance().setPopVisibility(mActivity, mToolBar, true, uerMun, StartGroupingDataUtil.getGroupList(uerMun), false, "");
            } else {// 手动分组
                ManualGroupingDetailsPopupWindow.getInstance().setPopVisibility(mActivity, mToolBar, true, false, 0, false, 0);
            }
            // When GroupingNumsUtil.getLowVersionList is non-empty,
            // CanNotParticipateGroupPopupWindow is shown alongside the details popup.
            if (GroupingNumsUtil.getLowVersionList() != null && GroupingNumsUtil.getLowVersionList().size() > 0) {
                CanNotParticipateGroupPopupWindow.getInstance().setPopVisibility(mActivity, mToolBar, true, null);
            }

            // Dismissing comes last and also drops the singleton.
            dismiss();
        } else if (v.getId() == R.id.cl_random_grouping_num) {// 组数选择
            if (mActivity != null) {
                showGroupNumsPopu();
            }
        }
    }

    /**
     * The picker is anchored to an empty View added once to the toolbar's parent. The anchor is
     * sized like cl_random_grouping_num and moved to that row's screen coordinates on every open.
     */
    private void showGroupNumsPopu() {

        if (anchorView == null) {
            anchorView = new View(mActivity);
            // This local contentView is the toolbar's parent and is scoped to this block; the
            // Runnable below reads the popup's own contentView field.
            ViewGroup contentView = (ViewGroup) outView.getParent();
            contentView.addView(anchorView);

            // addView gave the anchor the parent's default params, so this cast requires the
            // toolbar's parent to be a RelativeLayout; any other parent throws ClassCastException.
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) anchorView.getLayoutParams();
            params.width = cl_random_grouping_num.getMeasuredWidth();
            params.height = cl_random_grouping_num.getMeasuredHeight();
            anchorView.setLayoutParams(params);
        }

        int[] location = new int[2];
        cl_random_grouping_num.getLocationOnScreen(location);
        anchorView.setX(location[0]);
        anchorView.setY(location[1]);

        // Any earlier picker reference is dropped; a new GroupingNumsPopupWindow is built for each
        // open.
        if (groupNumsPopupWindow != null) {
            groupNumsPopupWindow = null;
        }

        // The picker is created 100 ms later, after the anchor's size and position changes have
        // had a layout pass, and it is given this popup's measured height.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                groupNumsPopupWindow = new GroupingNumsPopupWindow(mActivity, tv_random_grouping_num, contentView.getMeasuredHeight());
                groupNumsPopupWindow.showGroupNumsPopupWindow(anchorView);
            }
        }, 100);

    }


    /**
     * Nulls popupWindow so the next show builds a new one, then resets the singleton; a caller
     * still holding this object keeps its fields, but getInstance will hand out a new one.
     */
    public void dismiss() {
        isShow = false;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }

        if (anchorView != null && anchorView.getParent() instanceof ViewGroup) {
            ((ViewGroup) anchorView.getParent()).removeView(anchorView);
        }

        resetInstance();

    }


    /**
     * 拖拽时更新popuwindow的位置
     **/
    private void movePopupWindow(View view, double moveX, double moveY, boolean isHaiping) {
        this.mRootView = view;
        this.moveX = moveX;
        this.movieY = moveY;
        this.isHaiping = isHaiping;
        // The values are stored first so that setPopVisibility can replay the move; positioning
        // itself is delegated to PopupWindowTools.
        PopupWindowTools.movePopupWindow(popupWindow, view, moveX, moveY, isHaiping);
    }

    /**
     * 拖拽时记录popuwindow的偏移量
     **/
    @Override
    public void onMove(int offsetX, int offsetY) {
        // Only records the values; setPopVisibility(true) replays them through
        // PopupWindowTools.movePopupWindow.
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
