/*
 * A singleton that shows a draggable popup over the activity's root view. It lists the nicknames
 * from GroupingNumsUtil.getLowVersionList or, when a message is given, shows that message instead.
 * setPopVisibility is the entry point: it stores the activity, anchor and message, then either
 * dismisses the popup or inflates a fresh layout, shows it and reapplies the last position.
 * MovePopupwindowTouchListener reports drags through onMove, and the offsets kept there are
 * reapplied on the next show. dismiss drops the PopupWindow, so the next show builds a new one
 * with a new drag listener.
 */
package com.zalnotra.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.zalnotra.R;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.tools.Tools;

public class CanNotParticipateGroupPopupWindow implements MovePopupwindowTouchListener.onMoveListener {

    private static volatile CanNotParticipateGroupPopupWindow instance = null;
    private PopupWindow popupWindow;
    private boolean isShow = false;
    //数据
    private TextView tv_lower_version_tip, tv_power_version_tip_title, tv_power_version_tip, tv_lower_version_tip_title, tv_i_know;
    //加这个是为了移动popupwindow
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    //上一次移动的X
    private double moveX = 0;
    //上一次移动的Y
    private double movieY = 0;
    private int offsetX = 0;//相对上一次拖拽的X
    private int offsetY = 0;//相对上一次拖拽的Y
    private boolean isHaiping;
    private Activity mActivity;
    private View contentView;
    private View mRootView;
    private String mContent;

    private CanNotParticipateGroupPopupWindow() {
        if (instance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    public static CanNotParticipateGroupPopupWindow getInstance() {
        if (instance == null) {
            synchronized (CanNotParticipateGroupPopupWindow.class) {
                if (instance == null) {
                    instance = new CanNotParticipateGroupPopupWindow();
                }
            }
        }
        return instance;
    }


    /**
     * 重置实例
     */
    public void resetInstance() {
        // Clears only the static reference; this object and its popup stay as they are, and the
        // next getInstance builds a new one.
        instance = null;
    }

    /**
     * 查看是否在显示
     */
    public boolean isShowing() {
        if (popupWindow != null && popupWindow.isShowing()) {
            return true;
        }
        return false;
    }

    /**
     * 显示或隐藏弹窗
     */
    public void setPopVisibility(Activity activity, View v, boolean show, String content) {
        mRootView = v;
        mActivity = activity;
        mContent = content;
        if (!show) {
            dismiss();
            if (popupWindow != null) {
                popupWindow.setTouchable(false);
                popupWindow.update();
            }
        } else {
            // Every show inflates the layout again and refills the texts, so a changed message or
            // low-version list appears.
            initPopupWindow();
            showPopupWindow(mRootView.getRootView());
            if (moveX != 0 || movieY != 0) {
                movePopupWindow(mRootView.getRootView(), moveX, movieY, isHaiping);
            }
            // After the default placement, passes the last offset reported through onMove to
            // PopupWindowTools.
            if (offsetX != 0 || offsetY != 0) {
                PopupWindowTools.movePopupWindow(popupWindow, offsetX, offsetY);
            }
            // update is needed for the touchable change to reach a window that is already showing.
            popupWindow.setTouchable(true);
            popupWindow.update();
        }
    }

    /**
     * 初始化popupWindow
     */
    private void initPopupWindow() {
        if (Tools.isPad()) {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.cannot_participate_group_popupwindow, null);
        } else {
            contentView = LayoutInflater.from(mActivity).inflate(R.layout.cannot_participate_group_popupwindow_phone, null);
        }
        // measure(0, 0) uses unspecified specs, so the measured size is the layout's natural size;
        // it sets the popup size only when a new PopupWindow is made.
        contentView.measure(0, 0);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(contentView.getMeasuredWidth(), contentView.getMeasuredHeight());
            // The drag listener is built around a specific PopupWindow, so a new window needs a
            // new listener, made below.
            movePopupwindowTouchListener = null;
        }
        popupWindow.setContentView(contentView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        //加这个是为了能移动popupwindow
        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);
        tv_lower_version_tip = contentView.findViewById(R.id.tv_lower_version_tip);
        tv_power_version_tip = contentView.findViewById(R.id.tv_power_version_tip);
        tv_power_version_tip_title = contentView.findViewById(R.id.tv_power_version_tip_title);
        tv_lower_version_tip_title = contentView.findViewById(R.id.tv_lower_version_tip_title);
        tv_i_know = contentView.findViewById(R.id.tv_i_know);
        // A null or empty message shows the low-version nickname list; otherwise the message is
        // shown alone with the other tip views hidden.
        if (TextUtils.isEmpty(mContent)) {
            initData();
        } else {
            initDataStr();
        }
    }

    private void initDataStr() {
        // The given message goes into the lower title view, the only text view left visible
        // besides the button.
        tv_lower_version_tip_title.setText(mContent);
        tv_i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_lower_version_tip.setVisibility(View.GONE);
        tv_power_version_tip_title.setVisibility(View.GONE);
        tv_power_version_tip.setVisibility(View.GONE);

    }

    private void initData() {
        // Nicknames are joined with 、 and the trailing separator is cut: A and B give A、B、, then
        // A、B.
        if (GroupingNumsUtil.getLowVersionList() != null && GroupingNumsUtil.getLowVersionList().size() > 0) {
            tv_lower_version_tip.setVisibility(View.VISIBLE);
            String Str = "";
            for (int i = 0; i < GroupingNumsUtil.getLowVersionList().size(); i++) {//有版本号回来的
                Str = Str + GroupingNumsUtil.getLowVersionList().get(i).getNickName() + "、";
            }
            tv_lower_version_tip.setText(Str.substring(0, Str.length() - 1));
            tv_lower_version_tip.setVisibility(View.VISIBLE);
            tv_lower_version_tip_title.setVisibility(View.VISIBLE);
        } else {
            tv_lower_version_tip.setVisibility(View.GONE);
            tv_lower_version_tip_title.setVisibility(View.GONE);
        }

        // The power-version views stay hidden on both paths.
        tv_power_version_tip.setVisibility(View.GONE);
        tv_power_version_tip_title.setVisibility(View.GONE);

        tv_i_know.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 在anchor视图范围内显示popupWindow
     *
     * @param anchor
     */
    private void showPopupWindow(final View anchor) {
        isShow = true;
        if (contentView == null) {
            initPopupWindow();
        }

        // A popup that is already showing is left where it is, without repositioning.
        if (popupWindow.isShowing()) {
            return;
        }
        movePopupwindowTouchListener.setView(anchor);

        final int anchor_location[] = new int[2];
        anchor.getLocationOnScreen(anchor_location);
        final int ax = anchor_location[0];
        final int ay = anchor_location[1];

        final int anchorWidth = anchor.getMeasuredWidth();
        final int anchorHeight = anchor.getMeasuredHeight();

        // The popup is centred horizontally over the anchor and placed a quarter of the spare
        // height from its top: an anchor of 1000x800 at 0,0 with a popup of 400x300 gives 300,125.
        final int offsetWidth = anchorWidth - popupWindow.getWidth();
        final int offsetHeight = anchorHeight - popupWindow.getHeight();

        // Nothing is shown when the activity is null or finishing.
        if (mActivity == null || mActivity.isFinishing()) {
            return;
        }
        popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, ax + offsetWidth / 2, ay + offsetHeight / 4);

    }

    /**
     * 关闭popupWindow
     */

    public void dismiss() {
        isShow = false;
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            // Dropping the window makes the next initPopupWindow create a new one, sized by the
            // new measure.
            popupWindow = null;
        }
    }

    /**
     * 改变弹窗位置
     */
    private void movePopupWindow(View v, double x, double y, boolean isPad_H) {
        // Stores the position and flag so setPopVisibility can reapply them on a later show.
        mRootView = v;
        moveX = x;
        movieY = y;
        this.isHaiping = isPad_H;
        PopupWindowTools.movePopupWindow(popupWindow, mRootView, x, y, isHaiping);
    }

    @Override
    public void onMove(int x, int y) {
        // Keeps only the latest offset; setPopVisibility reapplies it on the next show.
        offsetX = x;
        offsetY = y;
    }
}
