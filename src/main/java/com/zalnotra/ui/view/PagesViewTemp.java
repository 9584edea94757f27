/*
 * A floating page toolbar for the shared courseware whiteboard: it shows "current / total", turns
 * pages, zooms in steps of 0.5 between 1 and 3, toggles remarks, full screen, screenshots and the
 * teacher's zoom-sync option, and can be dragged and collapsed. The constructor inflates
 * tk_item_pages, binds the buttons, and registers showPageInterface with SharePadMgr and
 * WhiteBoardConfig. It also registers this view as the paint-pad scale listener, so page
 * descriptions and zoom changes flow in from those managers. Button taps are found by hit-testing
 * in onTouchEvent, because this view consumes every touch for dragging. They either call
 * skipToPageNum for dynamic PPT, H5 and SVG files, or publish a ShowPage message, or change the
 * page locally. Collapse and expand animate one frame at a time by changing child margins and this
 * view's own RelativeLayout width and leftMargin. The static fields teacherCurrentPage,
 * courseWorkSync and allTurnPage are shared by every instance.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.bean.ShareDoc;
import com.talmeno.bean.ShowPageBean;
import com.talmeno.bean.WBChangeBean;
import com.zalnotra.room.RoomControler;
import com.talmeno.interfaces.OnPaintPadLinkQuareroListener;
import com.talmeno.interfaces.ShowPageInterface;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WBSession;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.talmeno.utils.PPTRemarkUtil;
import com.talmeno.utils.WhiteBoardChangeBgUtil;
import com.zalnotra.R;
import com.zalnotra.course.CourseThumbnailDialog;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.PageNumsPopupWindow;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.BaseClassRoomActivity;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must be placed inside a RelativeLayout, since nearly every method casts getLayoutParams() to
 * RelativeLayout.LayoutParams. The children of tk_page_ll_content must carry
 * LinearLayout.LayoutParams, because their margins are read and changed directly.
 */
public class PagesViewTemp extends LinearLayout implements OnPaintPadLinkQuareroListener {


    /**
     * Row holding the buttons. Its visible children's measured widths plus left and right margins
     * are summed in several posted runnables to recompute viewWidth.
     */
    public LinearLayout tk_page_ll_content;

    public ImageView iv_left;
    public TextView tv_nums;
    public ImageView iv_right;
    public ImageView page_iv_arrow;
    public ImageView iv_large;
    public ImageView iv_remark;
    public ImageView iv_small;
    public ImageView iv_full;
    public ImageView iv_right_arrows;
    public ImageView ivScreenShot;
    public ImageView iv_thumbnail;
    public LinearLayout tk_ll_course_sync;
    public ImageView iv_course_sync;

    private Context mContext;
    /**
     * leftMargin the bar had before a collapse. It is also reset after each touch release to the
     * current leftMargin minus viewAnimLeft. The expand animation never moves the bar's leftMargin
     * below the larger of this value and margin.
     */
    private int oldLeft;
    /**
     * Cached params reused by the drag overload setLayoutParams(int, int).
     */
    private RelativeLayout.LayoutParams layoutParams;
    /**
     * Position of the bar as a fraction of the free space in the parent, recorded on every drag
     * and reapplied in onLayout. Example: parent 1000 wide, bar 200, left 400 gives ratioW = 400 /
     * 800 = 0.5; if the parent grows to 1200, the new leftMargin is (1200 - 200) * 0.5 = 500.
     */
    float ratioW, ratioH;

    public static int teacherCurrentPage = -1;//老师当前页的索引值
    /**
     * Shared by all instances and toggled by iv_course_sync. While it is true and class has begun,
     * a non-teacher viewing teacherCurrentPage cannot zoom locally.
     */
    public static boolean courseWorkSync = true;

    /**
     * File id of the last page shown through setShowPage. It starts empty, so the first file does
     * not reset zoom; switching to a different file resets zoom to 1.
     */
    public String mFileId = "";
    private boolean isFullScreen = false;
    /**
     * Copied from the room configuration in the constructor. When true, students, spectators and
     * auditors without draw permission get enabled arrows in setAction and TURN_PAGE_ALLOW in
     * getTurnPageState.
     */
    public static boolean allTurnPage = false;
    /**
     * Whether remarks are currently shown. It decides which way the remark button toggles and
     * which icon it shows.
     */
    private boolean isShowRemark = false;
    /**
     * Last value passed to setVisibilityRemark, so repeated calls with the same value do nothing.
     */
    private boolean remarkIsShow;
    /**
     * Current zoom factor. The large and small buttons keep it between 1 and 3 in steps of 0.5;
     * setScaleType rounds outside values up to the next step.
     */
    private float scaleType = 1.0f;
    /**
     * Set by setShowPageBean and forced false in setShowPage for roles 2, 6 and 98 with
     * totalauthority. While it is false, setShowPage re-measures the bar width after layout.
     */
    private boolean isPage;
    /**
     * True only for dynamic PPT or H5 pages that still have a next step. It keeps the right arrow
     * enabled on the last page in initStudentCanPage.
     */
    private boolean isNextStep;
    /**
     * Clone of the latest page description. The arrow and popup handlers change its current page
     * in place and then publish or display it.
     */
    private ShowPageBean mShowPageBean;
    private CourseThumbnailDialog courseThumbnailDialog;
    /**
     * Minimum gap in pixels between the bar and its parent's edges, scaled from 5 on pads and 4
     * otherwise.
     */
    private int margin = 0;
    /**
     * One of TURN_PAGE_ALLOW, TURN_PAGE_DISABLE or TURN_PAGE_HIDE, last applied by
     * initStudentCanPage or computed by getTurnPageState.
     */
    private int turnPageState;

    private onPageViewClickLisitener onPageViewClickLisitener;
    private PageNumsPopupWindow mPageNumsPopupWindow;
    /**
     * Buttons hidden by the last collapse, which the expand animation restores. setShowPage,
     * setVisibilityRemark and onRetractViewAnim also add buttons to it.
     */
    private List<View> retractViewList;
    /**
     * True while the bar is collapsed. Most width recalculations and visibility changes are
     * skipped while it is set.
     */
    private boolean isContract;
    /**
     * Number of buttons whose expand animation has finished. When it reaches
     * retractViewList.size(), the bar width is snapped to viewWidth.
     */
    private int openViewCount;
    /**
     * Full expanded width of the bar. It is 0 until the first collapse stores the measured width.
     * It caps every width increase during expand and is recomputed when buttons appear or
     * disappear.
     */
    private int viewWidth;
    /**
     * Horizontal offset, in pixels, that collapses and width changes add to leftMargin. The drag
     * handler subtracts it to recover the expanded position in oldLeft; it returns to 0 when an
     * expand completes.
     */
    private int viewAnimLeft;
    public static final int TURN_PAGE_HIDE = 2;//学生不能本地翻页并且整个 翻页按钮都隐藏
    public static final int TURN_PAGE_DISABLE = 1;//不能翻页
    public static final int TURN_PAGE_ALLOW = 0;//能翻页
    /**
     * Scaled width of the buttons setShowPage newly registered in retractViewList. While
     * collapsed, this amount is added to viewWidth so the next expand also makes room for them.
     */
    private int hideWidth1,hideWidth2;

    /**
     * Order matters here. allTurnPage is read first, and the views are bound before
     * updateCourseZoomSync and initPop touch them. setonClick registers the page listener, and
     * initData computes margin and registers the scale listener.
     */
    public PagesViewTemp(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        allTurnPage = com.zalnotra.room.RoomControler.isStudentCanTurnPage();
        LayoutInflater.from(mContext).inflate(R.layout.tk_item_pages, this, true);

        tk_page_ll_content = findViewById(R.id.tk_page_ll_content);
        iv_left = findViewById(R.id.page_iv_left);
        tv_nums = findViewById(R.id.page_tv_nums);
        iv_right = findViewById(R.id.page_iv_right);
        page_iv_arrow = findViewById(R.id.page_iv_arrow);
        iv_large = findViewById(R.id.page_iv_large);
        iv_remark = findViewById(R.id.page_iv_remark);
        iv_small = findViewById(R.id.page_iv_small);
        iv_full = findViewById(R.id.page_iv_full_screen);
        iv_right_arrows = findViewById(R.id.iv_right_arrows);
        ivScreenShot = findViewById(R.id.page_iv_course_screenshots);
        iv_thumbnail = findViewById(R.id.page_iv_thumbnail);
        tk_ll_course_sync = findViewById(R.id.tk_ll_course_sync);
        iv_course_sync = findViewById(R.id.iv_course_sync);
        retractViewList = new ArrayList<>();
        // The full-screen button is shown only for room types 0 and 3.
        iv_full.setVisibility(RoomInfo.getInstance().getRoomType() == 0 || RoomInfo.getInstance().getRoomType() == 3 ? View.VISIBLE : View.GONE);
        updateCourseZoomSync();
        initPop();
        setonClick();
        initData();
    }

    /**
     * Chains to the three-argument constructor with no attributes and default style 0.
     */
    public PagesViewTemp(Context context) {
        this(context, null);
    }

    public PagesViewTemp(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    /**
     * The margin is scaled to screen width, so the drag clamp and expand bound keep the same
     * visual gap on every device. Registering with WhiteBoardConfig routes onPaintPadScaleUpdate
     * and onPaintScreenShot here.
     */
    private void initData() {
        margin = ScreenScale.getScaleValueByWidth(mContext, Tools.isPad() ? 5 : 4);
        WhiteBoardConfig.getsInstance().setPaintScaleUpdate(this);
    }

    /**
     * Forces remarks on regardless of the current state, unlike the remark button, which toggles.
     * It notifies the host only if a listener is set, but always records isShowRemark as true.
     */
    public void setShowPPT() {
        if (iv_remark != null) {
            iv_remark.setImageResource(R.drawable.tk_wb_page_icon_remark_press);
        }
        if (onPageViewClickLisitener != null) {
            onPageViewClickLisitener.showRemark();
        }
        isShowRemark = true;
    }

    /**
     * Only swaps the icon and records the state. The next full-screen tap asks WhiteBoardManager
     * for the opposite of isFullScreen.
     */
    public void setFull(boolean isFullScreen, boolean isSetFull) {
        this.isFullScreen = isFullScreen;
        iv_full.setImageResource(isFullScreen ? R.drawable.tk_icon_exit_screen_default : R.drawable.tk_wb_page_icon_full_screen_default);
    }

    /**
     * Runs without animation. The flag is stored after the call, so onStartAnim's guard sees the
     * previous state; calling this twice with true does not collapse again.
     */
    public void setCollapsed(boolean collapsed) {
        onStartAnim(collapsed, false);
        this.isContract = collapsed;
    }

    /**
     * A true isOpen collapses the bar and false expands it. With isAnim each button moves a sixth
     * of its distance per frame; without it, each button moves in one step.
     */
    private void onStartAnim(boolean isOpen, boolean isAnim) {
        // Collapsing an already collapsed bar is ignored; expanding is never blocked here.
        if (isContract && isOpen) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) getLayoutParams();
        if (isOpen) {
            oldLeft = params.leftMargin;
            iv_right_arrows.setImageResource(R.drawable.tk_pageview_open);
            retractViewList.clear();
            openViewCount = 0;
            // viewWidth is captured only once, from the width measured at the first collapse.
            // After that it changes only through the width-recalculation paths.
            if (viewWidth == 0) {
                viewWidth = getMeasuredWidth();
            }
            // Only currently visible buttons are collected, in this fixed order. iv_left,
            // iv_right, iv_thumbnail and iv_right_arrows are never collected, so they stay on
            // screen while collapsed.
            if (tv_nums.getVisibility() == View.VISIBLE) {
                retractViewList.add(tv_nums);
            }
            if (page_iv_arrow.getVisibility() == View.VISIBLE) {
                retractViewList.add(page_iv_arrow);
            }
            if (iv_large.getVisibility() == View.VISIBLE) {
                retractViewList.add(iv_large);
            }
            if (iv_small.getVisibility() == View.VISIBLE) {
                retractViewList.add(iv_small);
            }
            if (iv_full.getVisibility() == View.VISIBLE) {
                retractViewList.add(iv_full);
            }
            if (ivScreenShot.getVisibility() == View.VISIBLE) {
                retractViewList.add(ivScreenShot);
            }
            if (tk_ll_course_sync.getVisibility() == View.VISIBLE) {
                retractViewList.add(tk_ll_course_sync);
            }
            if (iv_remark.getVisibility() == View.VISIBLE) {
                retractViewList.add(iv_remark);
            }
            // Each call starts its own frame loop that reposts itself until that button is hidden.
            for (View view : retractViewList) {
                onRetractViewAnim(view, isAnim);
            }
            // After 300 ms the bar is shrunk to the content row's width. leftMargin is shifted by
            // the row's left so the remaining buttons keep their screen position. Example: bar
            // width 600 and row width 200 give viewAnimLeft = (600 - 200) / 2 = 200 and a new
            // width of 200.
            postDelayed(new Runnable() {
                @Override
                public void run() {
                    viewAnimLeft = (params.width - tk_page_ll_content.getWidth()) / 2;
                    params.width = tk_page_ll_content.getWidth();
                    params.leftMargin = params.leftMargin+tk_page_ll_content.getLeft();
                    setLayoutParams(params);
                }
            },300);
        } else {
            // Expanding reuses the list from the last collapse plus any buttons registered since.
            iv_right_arrows.setImageResource(R.drawable.tk_pageview_retract);
            for (View view : retractViewList) {
                onOpenViewAnim(view, isAnim);
            }
        }
    }

    /**
     * One expand frame for one button; it reposts itself until the button reaches its resting
     * margins. A button hidden to the left (rightMargin 0) grows leftMargin back to its gap. A
     * button hidden to the right (negative rightMargin) grows rightMargin back to 0. Either way
     * the bar widens by the same step.
     */
    private void onOpenViewAnim(final View view, boolean isAnim) {
        boolean success = false;
        // The button is made visible before any margin change so it takes part in layout. Its
        // alpha then rises from whatever the collapse left it at.
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        int viewLeft = 0;

        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());
        // 如果左边距是0那么就是隐藏状态需要让他展开
        if (layoutParams.rightMargin == 0) {
            // Resting left gaps, in scaled units: 11 for tv_nums, 5 for page_iv_arrow and 20 for
            // the other buttons. The distance to cover is the button width plus that gap.
            if (view == tv_nums) {
                viewLeft = view.getMeasuredWidth() + ScreenScale.getScaleValueByWidth(mContext, 11);
            } else if (view == page_iv_arrow) {
                viewLeft = view.getMeasuredWidth() + ScreenScale.getScaleValueByWidth(mContext, 5);
            } else {
                viewLeft = view.getMeasuredWidth() + ScreenScale.getScaleValueByWidth(mContext, 20);
            }
        } else {
            viewLeft = -(view.getMeasuredWidth());
        }
        // The per-frame step is stored in the view tag. It is computed only on the first frame of
        // an animated run, or on every call when not animating. Example: width 60 plus gap 11
        // gives a distance of 71 and a step of 71 / 6 = 11.
        if (view.getTag() == null || !isAnim) {
            view.setTag(Math.abs(isAnim ? viewLeft / 6 : viewLeft));
        }
        int step = (int) view.getTag();

        // Alpha rises by 0.15 per frame, so it reaches 1 about seven frames after starting from 0;
        // without animation it jumps straight to 1.
        float alpha = (float) (view.getAlpha() + (isAnim ? 0.15 : 1));
        view.setAlpha(alpha > 1.0f ? 1.0f : alpha);

        // Left-side case. Each frame adds step to leftMargin; once the sum passes the threshold (0
        // for tv_nums, the gap for the others), leftMargin is set exactly to the gap. Example:
        // tv_nums with leftMargin -60 and step 11 goes -49, -38, …, -5, then jumps to the scaled
        // 11.
        if (viewLeft > 0 && layoutParams.leftMargin != ScreenScale.getScaleValueByWidth(mContext, view == tv_nums ? 11 : view == page_iv_arrow ? 5 : 20)) {
            layoutParams.leftMargin = layoutParams.leftMargin + step > ScreenScale.getScaleValueByWidth(mContext, view == tv_nums ? 0 : view == page_iv_arrow ? 5 : 20) ? ScreenScale.getScaleValueByWidth(mContext, view == tv_nums ? 11 : view == page_iv_arrow ? 5 : 20) : layoutParams.leftMargin + step;
            layoutParams.rightMargin = 0;
            view.setLayoutParams(layoutParams);
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getLayoutParams();
            // The bar widens by step and moves left by step, but only while leftMargin stays right
            // of max(oldLeft, margin). The width is then capped at viewWidth, so the bar grows
            // around its collapsed position.
            layoutParams1.width += step;
            if ((layoutParams1.leftMargin - step) > (oldLeft <= margin ? margin : oldLeft)) {
                layoutParams1.leftMargin = layoutParams1.leftMargin - step;
            }
            layoutParams1.width = layoutParams1.width <= viewWidth ? layoutParams1.width : viewWidth;
            setLayoutParams(layoutParams1);
        } else if (viewLeft < 0 && layoutParams.rightMargin != 0 && layoutParams.rightMargin < 0) {
            layoutParams.leftMargin = ScreenScale.getScaleValueByWidth(mContext, view == tv_nums ? 11 : view == page_iv_arrow ? 5 : 20);
            layoutParams.rightMargin = layoutParams.rightMargin + step > 0 ? 0 : layoutParams.rightMargin + step;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams1.width += step;
            if ((layoutParams1.leftMargin - step) > (oldLeft <= margin ? margin : oldLeft)) {
                layoutParams1.leftMargin = layoutParams1.leftMargin - step;
            }
            layoutParams1.width = layoutParams1.width <= viewWidth ? layoutParams1.width : viewWidth;
            setLayoutParams(layoutParams1);

            view.setLayoutParams(layoutParams);
        } else {
            // Neither case applies, so this button is back at its resting margins.
            success = true;
        }

        // Completion: the bar gets one last capped step. When every listed button has finished,
        // its width is forced to exactly viewWidth so rounding in the steps leaves no gap. The tag
        // is cleared so the next animation recomputes its step.
        if (success) {
            openViewCount++;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams1.width += step;
            layoutParams1.width = layoutParams1.width <= viewWidth ? layoutParams1.width : viewWidth;
            if (openViewCount == retractViewList.size()) {
                if(layoutParams1.width!=viewWidth){
                    layoutParams1.width = viewWidth;
                    tk_page_ll_content.post(new Runnable() {
                        @Override
                        public void run() {
                            tk_page_ll_content.requestLayout();
                            int tempWidth = 0;
                            for (int i = 0; i<tk_page_ll_content.getChildCount();i++){
                                if(tk_page_ll_content.getChildAt(i).getVisibility() == View.VISIBLE) {
                                    tempWidth += tk_page_ll_content.getChildAt(i).getMeasuredWidth()+ ((LinearLayout.LayoutParams)tk_page_ll_content.getChildAt(i).getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams)tk_page_ll_content.getChildAt(i).getLayoutParams()).rightMargin;
                                }
                            }
                        }
                    });
                }
            }
            // A fully expanded bar carries no collapse offset.
            viewAnimLeft = 0;
            setLayoutParams(layoutParams1);
            view.setTag(null);

            view.setLayoutParams(layoutParams);
            return;
        }

        // Keeps the growing bar inside the parent's right edge. Example: parent width 1000, margin
        // 4, width 300 and leftMargin 700 give 1004 > 996, so leftMargin becomes 1000 - 300 - 4 =
        // 696. parentView is set only after a touch or a drag placement; before that this check is
        // skipped.
        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getLayoutParams();
        if (parentView != null) {
            if ((layoutParams1.leftMargin + margin + layoutParams1.width) > (parentView.getMeasuredWidth() - margin)) {
                layoutParams1.leftMargin = parentView.getMeasuredWidth() - layoutParams1.width - margin;
                setLayoutParams(layoutParams1);
            }
        }
        // The next frame runs after the current layout pass, so measured widths used by the next
        // step are up to date.
        post(new Runnable() {
            @Override
            public void run() {
                onOpenViewAnim(view, isAnim);
            }
        });
        // Setting the last child's own params again requests another layout pass for the bar.
        getChildAt(getChildCount() - 1).setLayoutParams(getChildAt(getChildCount() - 1).getLayoutParams());
    }

    /**
     * One collapse frame for one button; it reposts itself until the button is fully hidden.
     * Buttons in the left half of viewWidth shrink by pulling rightMargin down to minus their
     * width. Buttons in the right half pull leftMargin down instead, and the bar's leftMargin
     * moves right by the same amount so the others stay put.
     */
    private void onRetractViewAnim(final View view, boolean isAnim) {
        // Registering here guarantees the expand animation brings this button back.
        if (!retractViewList.contains(view)) {
            retractViewList.add(view);
        }
        int viewLeft = 0;
        LinearLayout.LayoutParams layoutParams = ((LinearLayout.LayoutParams) view.getLayoutParams());

        // The side is chosen from the button's position. Example: viewWidth 600 and a button whose
        // left is 250 count as left half (viewLeft positive); a button whose left is 400 counts as
        // right half.
        if (view.getLeft() < (viewWidth / 2)) {
            viewLeft = view.getWidth();
        } else {
            viewLeft = -view.getWidth();
        }

        if (view.getTag() == null || !isAnim) {
            view.setTag(Math.abs(isAnim ? viewLeft / 6 : viewLeft));
        }
        int step = (int) view.getTag();

        // Alpha falls by 0.15 per frame and is clamped at 0; without animation it drops to 0 at
        // once.
        float alpha = (float) (view.getAlpha() - (isAnim ? 0.15 : 1));
        view.setAlpha(alpha < 0.0f ? 0.0f : alpha);

        if (viewLeft > 0 && Math.abs(layoutParams.rightMargin - step) != 0) {
            // The margin is clamped to exactly minus the width. Example: width 46 and step 46 / 6
            // = 7 give rightMargin 0, -7, …, -42, and then |-49| > 46 sets it to -46.
            layoutParams.rightMargin = Math.abs(layoutParams.rightMargin - step) > view.getWidth() ? -view.getWidth() : layoutParams.rightMargin - step;
        } else if (viewLeft < 0 && Math.abs(layoutParams.rightMargin - step) != 0) {
            layoutParams.leftMargin = Math.abs(layoutParams.leftMargin + step) > view.getWidth() ? -view.getWidth() : layoutParams.leftMargin + step;
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) getLayoutParams();
            layoutParams1.leftMargin += Math.abs(layoutParams.leftMargin + step) > view.getWidth() ? Math.abs(layoutParams.leftMargin + step) - view.getWidth() : step;
            setLayoutParams(layoutParams1);
        }
        view.setLayoutParams(layoutParams);
        // Continues while leftMargin has not reached minus the width and, for left-half buttons,
        // rightMargin has not either. page_iv_arrow ends INVISIBLE rather than GONE, so it keeps
        // its slot in the row.
        if (Math.abs(layoutParams.leftMargin) != view.getWidth() && (viewLeft <= 0 || Math.abs(layoutParams.rightMargin) != view.getWidth())) {
            post(new Runnable() {
                @Override
                public void run() {
                    onRetractViewAnim(view, isAnim);
                }
            });
        } else {
            if(view == page_iv_arrow){
                view.setVisibility(INVISIBLE);
            }else {
                view.setVisibility(GONE);
            }
        }

    }

    /**
     * 无参数则恢复默认状态 初始状态居中
     */
    public void setDefaultLayout() {
        // Restores the bottom and center-horizontal rules that a drag removes. The margins set by
        // the drag are left unchanged except rightMargin.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);// 与父容器底部对齐
        layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.rightMargin = margin;
        setLayoutParams(layoutParams);
    }

    /**
     * Callbacks to the host screen. The host applies the zoom factor, shows or hides remarks,
     * takes a screenshot of the clicked view, receives the finished screenshot file, and reacts to
     * the zoom-sync toggle.
     */
    public interface onPageViewClickLisitener {
        void onScaleWhiteBoard(float scaleType);

        void showRemark();

        void hideRemark();

        void onCourseScreenshots(View view);

        void onCourseScreenshotsFinish(File fileUrl);

        void courseWorkSync(boolean isSync);
    }

    /**
     * May be left unset. Zoom, remark, screenshot and sync clicks check for null before calling
     * it.
     */
    public void setOnPageViewClickListener(onPageViewClickLisitener onPageViewClickListener) {
        this.onPageViewClickLisitener = onPageViewClickListener;
    }

    /**
     * Buttons are refreshed only when either scale is 1 or 3, because only the limits change which
     * zoom buttons are enabled. Example: 1.5 to 2 is ignored, while 2.5 to 3 disables the large
     * button.
     */
    @Override
    public void onPaintPadScaleUpdate(float oldScale, float newScale) {
        if ((oldScale == 1.0 || oldScale == 3.0) || (newScale == 1.0 || newScale == 3.0)) {
            setLargeAndSmall(newScale);
        }
    }

    /**
     * Forwards the whiteboard's finished screenshot file to the host.
     */
    @Override
    public void onPaintScreenShot(File file) {
        onPageViewClickLisitener.onCourseScreenshotsFinish(file);
    }

    /**
     * Returns to 1x, refreshes the buttons, and tells the host so the whiteboard zoom matches.
     */
    public void resetLargeOrSmallView() {
        scaleType = 1.0f;
        setLargeAndSmall(scaleType);
        if (onPageViewClickLisitener != null) {
            onPageViewClickLisitener.onScaleWhiteBoard(scaleType);
        }
    }

    /**
     * Also marks the arrows as hidden in turnPageState without touching any view. The next
     * initStudentCanPage call replaces this value.
     */
    public void reset() {
        resetLargeOrSmallView();
        turnPageState = TURN_PAGE_HIDE;
    }

    /**
     * Rounds a pinch-zoom value up to the next 0.5 step. Example: 1.2 becomes 1.5, 1.7 becomes 2
     * and 2.6 becomes 3. Values of 1 or less, or above 3, leave scaleType unchanged but still
     * refresh the buttons.
     */
    public void setScaleType(float scale) {
        if (scale > 1 && scale <= 1.5) {
            scaleType = 1.5f;
        } else if (scale > 1.5 && scale <= 2) {
            scaleType = 2f;

        } else if (scale > 2f && scale <= 2.5) {
            scaleType = 2.5f;

        } else if (scale > 2.5 && scale <= 3) {
            scaleType = 3f;
        }
        setLargeAndSmall(scaleType);

    }

    /**
     * 设置大小窗口选项
     *
     * @param scaleType
     */
    public void setLargeAndSmall(float scaleType) {
        // Stores the value without notifying the host, unlike resetLargeOrSmallView and the zoom
        // buttons.
        this.scaleType = scaleType;
        updateLargeAndSmallState();
    }

    /**
     * Precedence: during class with sync on, a non-teacher on the teacher's current page gets both
     * zoom buttons disabled. In the same situation, a user with total authority also gets both
     * disabled. Otherwise 1x allows only zoom in, 3x only zoom out, and anything between allows
     * both.
     */
    public void updateLargeAndSmallState(){
        if (iv_large != null && iv_small != null) {
            if (RoomSession.isClassBegin && courseWorkSync) {
                if (!TKUserUtil.mySelf_isTeacher()) {
                    // Requires WhiteBoardManager to have a current document at this point.
                    if (WhiteBoardManager.getInstance().getCurrentFileDoc().getCurrentPage() == teacherCurrentPage) {
                        iv_large.setEnabled(false);
                        iv_small.setEnabled(false);
                        iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_disable);
                        iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_disable);
                        return;
                    }
                }
                if (TKUserUtil.mySelf_isTotalAuthority()) {
                    iv_large.setEnabled(false);
                    iv_small.setEnabled(false);
                    iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_disable);
                    iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_disable);
                    return;
                }
            }
            if (this.scaleType == 1) {
                iv_large.setEnabled(true);
                iv_small.setEnabled(false);
                iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_default);
                iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_disable);

            } else if (this.scaleType == 3f) {
                iv_large.setEnabled(false);
                iv_small.setEnabled(true);
                iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_disable);
                iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_default);

            } else {
                iv_large.setEnabled(true);
                iv_small.setEnabled(true);
                iv_large.setImageResource(R.drawable.tk_wb_page_icon_large_default);
                iv_small.setImageResource(R.drawable.tk_wb_page_icon_small_default);
            }
        }
    }

    /**
     * @param filedata   的data内容
     * @param allowTrans 传给 displayPage 的参数
     */
    //设置页数
    public void setAction(String filedata, boolean allowTrans) {
        // Reads the JSON page state sent for dynamic documents and applies it. It updates the
        // counter and arrow states, then syncs the current document and mShowPageBean and
        // redisplays or refreshes the page. A JSONException is printed and the rest is skipped.
        long currentTime = Calendar.getInstance().getTimeInMillis();
        try {
            JSONObject jsonObject = new JSONObject(filedata);
            JSONObject pageobj = jsonObject.optJSONObject("page");
            String fileTypeMark = jsonObject.optString("fileTypeMark");


            ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
            // Returns when there is no type mark, the mark is the literal text "null", or there is
            // no page object.
            if (TextUtils.isEmpty(fileTypeMark) || fileTypeMark.equals("null") || pageobj == null) {
                return;
            }
            boolean nextPage = pageobj.optBoolean("nextPage");
            boolean prevPage = pageobj.optBoolean("prevPage");
            boolean nextStep = pageobj.optBoolean("nextStep");
            boolean prevStep = pageobj.optBoolean("prevStep");
            // optInt and optBoolean give 0 and false for missing keys, so an absent field disables
            // the matching arrow.
            int currentPage = pageobj.optInt("currentPage");
            int totalPage = pageobj.optInt("totalPage");
            int pptStep = pageobj.optInt("pptStep");
            int stepTotal = pageobj.optInt("stepTotal");

            tv_nums.setText(currentPage + " / " + totalPage);

            // Records this page's step in the manager's shared step map, keyed by page number.
            WhiteBoardManager.getInstance().getDocStepMap().put(currentPage, pptStep);

            // Teachers, and students, spectators or auditors who cannot draw while allTurnPage is
            // on, get arrows that follow the page flags. A previous page or step enables left; a
            // next page or step enables right.
            if (TKUserUtil.mySelf_isTeacher() || (!TKUserUtil.mySelf().isCanDraw() && (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) && allTurnPage)) {
                if (prevPage || prevStep) {
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_default);
                    iv_left.setEnabled(true);
                } else {
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
                    iv_left.setEnabled(false);
                }
                if (nextPage || nextStep) {
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                    iv_right.setEnabled(true);
                } else {
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                    iv_right.setEnabled(false);
                }
                tv_nums.setEnabled(true);
            } else if (TKUserUtil.mySelf_isTotalAuthority()) {
                if (prevPage || prevStep) {
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_default);
                    iv_left.setEnabled(true);
                } else {
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
                    iv_left.setEnabled(false);
                }
                if (nextPage || nextStep) {
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                    iv_right.setEnabled(true);
                } else {
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                    iv_right.setEnabled(false);
                }
                tv_nums.setEnabled(true);
            } else {
                tv_nums.setEnabled(false);
            }
            ShareDoc shareDoc1 = WhiteBoardManager.getInstance().getCurrentFileDoc();
            if (shareDoc1 != null) {
                // Static documents stop here; their page state comes from setShowPage instead.
                if (!shareDoc1.isDynamicPPT() && !shareDoc1.isH5Document() && !(mShowPageBean != null && mShowPageBean.isSvg())) {
                    return;
                }
                shareDoc1.setCurrentPage(currentPage);
                shareDoc1.setPagenum(totalPage);
                // Called after setCurrentPage, so the check against teacherCurrentPage uses the
                // new page.
                updateLargeAndSmallState();
                if (mShowPageBean != null) {
                    SharePadMgr.getInstance().mCurrentShareDoc = mShowPageBean.clone();
                    ShowPageBean.FileDataBean fileData = mShowPageBean.getFileData();
                    if (fileData != null) {
                        fileData.setCurrpage(currentPage);
                        fileData.setPptstep(pptStep);
                        fileData.setSteptotal(stepTotal);
                        fileData.setPagenum(totalPage);
                        fileData.setNextStep(nextStep);
                    }
                    // Students, spectators and auditors with total authority, in rooms that allow
                    // page turning, redisplay the page and pass allowTrans. Other members of those
                    // roles only refresh the doodles for the new page.
                    if (com.zalnotra.room.RoomControler.isStudentCanTurnPage() && (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) && TKUserUtil.mySelf_isTotalAuthority()) {
                        SharePadMgr.getInstance().displayPage(mShowPageBean, true, allowTrans);
                    } else if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator() || TKUserUtil.mySelf_isAuditors()) {
                        SharePadMgr.getInstance().refreshDoodling(mShowPageBean);
                    }

                    //老师获取备注
                    if (TKUserUtil.mySelf_isTeacher()) {
                        // Teachers fetch the speaker notes for the page that is now current.
                        PPTRemarkUtil.getInstance().getPPTRemark(SharePadMgr.getInstance().getHost(), mShowPageBean.getFileData().getFileid(), mShowPageBean.getFileData().getCurrpage());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void initPop() {
        // Patrol and parent users lose the dropdown arrow.
        if (TKUserUtil.mySelf_isPatrolAndParent()) {
            page_iv_arrow.setVisibility(GONE);
        }
        mPageNumsPopupWindow = new PageNumsPopupWindow(mContext);
        // Handles a page picked in the dropdown. Dynamic PPT, H5 and SVG documents jump through
        // the whiteboard. Other documents change currpage, then either broadcast it or switch
        // locally as below.
        mPageNumsPopupWindow.SetonNumListener((position, iShowPage) -> {
            if (iShowPage != null) {
                if (iShowPage.isDynamicPPT() || iShowPage.isH5Document() || iShowPage.isSvg()) {
                    WhiteBoardConfig.getsInstance().skipToPageNum(position, true);
                } else {
                    // 只修改页数
                    mShowPageBean.getFileData().setCurrpage(position);
                    RoomUser user = TKUserUtil.mySelf();
                    // The page is broadcast to everyone only during class, by role 0, or by role 2
                    // or 98 with totalauthority set to true. Anyone else changes the page only on
                    // this device and tells the whiteboard background to follow.
                    if (WBSession.isClassBegin && (user.getRole() == 0 || ((user.getRole() == 2 || user.getRole() == 98) && user.getProperties().containsKey("totalauthority") && (boolean) user.getProperties().get("totalauthority")))) {
                        TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), mShowPageBean.toString(), true, null, null);
                    } else {
                        ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
                        shareDoc.setCurrentPage(mShowPageBean.getFileData().getCurrpage());
                        WhiteBoardManager.getInstance().setCurrentFileDoc(shareDoc);
                        SharePadMgr.getInstance().showCourseSelectPage(mShowPageBean, true);

                        //通知白板翻页
                        WhiteBoardChangeBgUtil.studentLocalChangeWB(mShowPageBean.getFileData().getCurrpage());
                    }
                }
            }
        });
    }

    public void setVisibilityRemark(boolean isOpen) {
        // Acts only when the value changes and the bar is expanded.
        if (remarkIsShow != isOpen) {
            remarkIsShow = isOpen;
            if (iv_remark != null && !isContract) {
                // Deferred until after layout so the measured widths of the visible buttons are
                // current. isContract is read again inside, since a collapse may start in between.
                tk_page_ll_content.post(new Runnable() {
                    @Override
                    public void run() {
                        int tempWidth = 0;
                        for (int i = 0; i<tk_page_ll_content.getChildCount();i++){
                            if(tk_page_ll_content.getChildAt(i).getVisibility() == View.VISIBLE) {
                                tempWidth += tk_page_ll_content.getChildAt(i).getMeasuredWidth()+ ((LinearLayout.LayoutParams)tk_page_ll_content.getChildAt(i).getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams)tk_page_ll_content.getChildAt(i).getLayoutParams()).rightMargin;
                            }
                        }
                        // Half of the width change is added to viewAnimLeft so the recorded
                        // position still matches the bar's center.
                        viewAnimLeft -= (viewWidth - tempWidth) / 2;
                        if(isOpen){
                            if (!retractViewList.contains(iv_remark)) {
                                retractViewList.add(iv_remark);
                            }
                            if(!isContract){
                                iv_remark.setVisibility(VISIBLE);
                                // The summed width does not yet reflect this frame's change to
                                // iv_remark, so one scaled button width of 46 is added or removed
                                // by hand. Example: 400 measured without the remark gives
                                // viewWidth = 400 + scaled 46.
                                viewWidth = tempWidth;
                            }
                            viewWidth += ScreenScale.getScaleValueByWidth(mContext, 46);
                        }else{
                            // The remark button is dropped from the restore list so a later expand
                            // does not bring it back.
                            retractViewList.remove(iv_remark);
                            if(!isContract){
                                iv_remark.setVisibility(GONE);
                                viewWidth = tempWidth;
                            }
                            viewWidth -= ScreenScale.getScaleValueByWidth(mContext, 46);
                        }

                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                        layoutParams.width = viewWidth;
                        setLayoutParams(layoutParams);
                    }
                });
            }
        }
    }

    /**
     * Closes the page-number dropdown if it exists.
     */
    public void onHidePageNumberPop() {
        if (mPageNumsPopupWindow != null) {
            mPageNumsPopupWindow.dismisspop();
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // When the parent's bounds differ from those seen last time, the bar is repositioned from
        // ratioW and ratioH, keeping its relative place. The change is posted so the params are
        // not replaced during the current layout pass.
        super.onLayout(changed, l, t, r, b);
        ViewGroup viewGroup = (ViewGroup) getParent();
        if(left != viewGroup.getLeft() ||
                top != viewGroup.getTop() ||
                right != viewGroup.getRight() ||
                bottom != viewGroup.getBottom()){
                post(new Runnable() {
                    @Override
                    public void run() {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                        layoutParams.leftMargin = (int) ((viewGroup.getRight() - viewGroup.getLeft() - width) * ratioW);
                        layoutParams.topMargin = (int) ((viewGroup.getBottom() - viewGroup.getTop() - height) * ratioH);
                        setLayoutParams(layoutParams);
                    }
                });

        }
        // Records the parent's bounds for the next comparison.
        left = viewGroup.getLeft();
        top = viewGroup.getTop();
        right = viewGroup.getRight();
        bottom = viewGroup.getBottom();
    }

    /**
     * Parent bounds from the last onLayout, compared on each pass to detect a resize.
     */
    int bottom;

    int right;

    private int tempRawX;
    private int tempRawY;
    int top;
    int left;
    /**
     * Bar size measured at the last drag, subtracted from the parent size when ratios are computed
     * and reapplied.
     */
    int height;
    int width;

    /**
     * Parent container, fetched lazily on the first touch or drag placement.
     */
    private ViewGroup parentView;

    /**
     * Consumes every touch. A move drags the bar within the parent's margins. A release that moved
     * less than 10 raw pixels on both axes counts as a tap. Taps go to onClickListener for the
     * first visible, enabled button under the finger, checked in a fixed order.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        int maxWidth = parentView.getWidth();

        int maxHeight = parentView.getHeight();
        int rawX = (int) event.getRawX(); // 当手指移动的时候表示相对屏幕左边的X坐标值（注意同getX()区别）
        int rawY = (int) event.getRawY();
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                downX = tempRawX;
                downY = tempRawY;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Movement is measured from the previous event, not the down point, so each move
                // adds only its own delta.
                int dx = rawX - tempRawX;
                int dy = rawY - tempRawY;
                int l = this.getLeft();
                int t = this.getTop();
                l += dx;
                t += dy;
                tempRawX = rawX;
                tempRawY = rawY;

                //限制在父容器的边距范围内
                l = l <= margin ? margin : l;
                t = t <= margin ? margin : t;
                l = (l + this.getWidth()) >= maxWidth - margin ? maxWidth - this.getWidth() - margin : l;
                t = (t + this.getHeight()) >= maxHeight - margin ? maxHeight - this.getHeight() - margin : t;

                setLayoutParams(l, t);
                break;
            case MotionEvent.ACTION_UP:
                // 10 pixels of slop separates a tap from a drag, measured against the down point.
                if (Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10) {
                    if (iv_left.getVisibility() == View.VISIBLE && iv_left.isEnabled() && Tools.isInView(event, iv_left)) {
                        onClickListener.onClick(iv_left);
                    } else if (iv_right.getVisibility() == View.VISIBLE && iv_right.isEnabled() && Tools.isInView(event, iv_right)) {
                        onClickListener.onClick(iv_right);
                    } else if (tv_nums.getVisibility() == View.VISIBLE && tv_nums.isEnabled() && Tools.isInView(event, tv_nums)) {
                        onClickListener.onClick(tv_nums);
                    } else if (iv_large.getVisibility() == View.VISIBLE && iv_large.isEnabled() && Tools.isInView(event, iv_large)) {
                        onClickListener.onClick(iv_large);
                    } else if (iv_small.getVisibility() == View.VISIBLE && iv_small.isEnabled() && Tools.isInView(event, iv_small)) {
                        onClickListener.onClick(iv_small);
                    }  else if (iv_thumbnail.getVisibility() == View.VISIBLE && iv_thumbnail.isEnabled() && Tools.isInView(event, iv_thumbnail)) {
                        onClickListener.onClick(iv_thumbnail);
                    }else if (iv_full.getVisibility() == View.VISIBLE && iv_full.isEnabled() && Tools.isInView(event, iv_full)) {
                        onClickListener.onClick(iv_full);
                    } else if (iv_remark.getVisibility() == View.VISIBLE && iv_remark.isEnabled() && Tools.isInView(event, iv_remark)) {
                        onClickListener.onClick(iv_remark);
                    } else if (iv_right_arrows.getVisibility() == View.VISIBLE && iv_right_arrows.isEnabled() && Tools.isInView(event, iv_right_arrows)) {
                        onClickListener.onClick(iv_right_arrows);
                    } else if (ivScreenShot.getVisibility() == View.VISIBLE && ivScreenShot.isEnabled() && Tools.isInView(event, ivScreenShot)) {
                        onClickListener.onClick(ivScreenShot);
                    } else if (iv_course_sync.getVisibility() == View.VISIBLE && iv_course_sync.isEnabled() && Tools.isInView(event, iv_course_sync)) {
                        onClickListener.onClick(iv_course_sync);
                    }
                }
                // After every release, oldLeft takes the current leftMargin minus the collapse
                // offset, so a later expand grows around the dragged position.
                oldLeft = ((RelativeLayout.LayoutParams) getLayoutParams()).leftMargin - viewAnimLeft;
                break;
            case MotionEvent.ACTION_POINTER_UP:
                break;
        }
        return true;
    }

    long mPressedTime = 0;
    /**
     * Raw down coordinates, used only for tap detection on release.
     */
    private int downX = 0;
    private int downY = 0;

    /**
     * Places the bar at explicit margins after a drag. It first records the ratios of l and t to
     * the free space. The bottom and center rules are removed so the margins decide the position;
     * setDefaultLayout restores them.
     */
    private void setLayoutParams(int l, int t) {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        ratioW = l / (float) (parentView.getRight() - parentView.getLeft() - width);

        ratioH = t / (float) (parentView.getBottom() - parentView.getTop() - height);

        layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams.setMargins(l, t, 0, 0);
        setLayoutParams(layoutParams);
    }


    public ShowPageBean getmShowPageBean() {
        return mShowPageBean;
    }

    /**
     * Registers the same page listener with both managers; no click listeners are set here.
     */
    public void setonClick() {
        SharePadMgr.getInstance().setShowPageOnclichListener(showPageInterface);
        WhiteBoardConfig.getsInstance().setShowPageInterface(showPageInterface);
    }

    /**
     * Receives page descriptions from the whiteboard managers. setShowPageBean only stores a clone
     * and the isPage flag. setShowPage updates every view on the UI thread. setViewState adjusts
     * the right arrow for documents flagged as not existing.
     */
    ShowPageInterface showPageInterface = new ShowPageInterface() {
        @Override
        public synchronized void setShowPageBean(final ShowPageBean showPageBean, boolean isPage) {
            if (showPageBean == null) {
                return;
            }
            if (mShowPageBean == null) {
                mShowPageBean = new ShowPageBean();
            }
            PagesViewTemp.this.isPage = isPage;
            mShowPageBean = showPageBean.clone();
        }

        @Override
        public void setShowPageBeanBlackBoard(ShowPageBean showPageBean, boolean isPage) {
        }

        @Override
        public synchronized void setShowPage(ShowPageBean showPageBean) {
            if (showPageBean == null) {
                return;
            }
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mFileId == null) {
                        resetLargeOrSmallView();
                        mFileId = showPageBean.getFileData().getFileid();
                    } else if (!mFileId.equals(showPageBean.getFileData().getFileid())) {
                        // Zoom is reset only when a different file replaces a non-empty one.
                        // Example: "" to A just records A; A to B resets zoom to 1x and records B.
                        if (!TextUtils.isEmpty(mFileId)) {
                            resetLargeOrSmallView();
                        }
                        mFileId = showPageBean.getFileData().getFileid();
                    }

                    if (mShowPageBean == null) {
                        mShowPageBean = new ShowPageBean();
                    }
                    int width = 0;
                    ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
                    // The thumbnail button is for teachers only. It shows for dynamic PPT with
                    // thumbnails flagged as 1, or for static files other than "0" with more than
                    // one page.
                    if (TKUserUtil.mySelf_isTeacher()) {
                        if (shareDoc.isDynamicPPT() && shareDoc.getDynamicppt_thumb() == 1) {
                            iv_thumbnail.setVisibility(View.VISIBLE);
                        } else if (!"0".equals(showPageBean.getFileData().getFileid()) && !shareDoc.isDynamicPPT() && !shareDoc.isH5Document()) {
                            if (shareDoc.getPagenum() > 1) {
                                iv_thumbnail.setVisibility(View.VISIBLE);
                            } else {
                                iv_thumbnail.setVisibility(View.GONE);
                            }
                        } else {
                            iv_thumbnail.setVisibility(View.GONE);
                        }
                    } else {
                        iv_thumbnail.setVisibility(View.GONE);
                    }
                    mShowPageBean = showPageBean.clone();
                    ShowPageBean.FileDataBean fileData = mShowPageBean.getFileData();
                    int currentPage = fileData.getCurrpage();
                    int pagenum = fileData.getPagenum();
                    int pptStep = fileData.getPptstep();
                    int stepTotal = fileData.getSteptotal();
                    // The step flag counts only for dynamic PPT and H5 pages; for others
                    // isNextStep is always false.
                    isNextStep = (showPageBean.isDynamicPPT() || showPageBean.isH5Document()) && fileData.isNextStep();
                    // A page count of 0 is shown as 1, so the text always has two numbers for
                    // initStudentCanPage to parse.
                    if (pagenum == 0) {
                        pagenum = 1;
                    }
                    tv_nums.setText(currentPage + " / " + pagenum);
                    mCurrPage = currentPage;
                    mPageNum = pagenum;
                    RoomUser user = TKUserUtil.mySelf();
                    // Roles 2, 6 and 98 with a true totalauthority property clear isPage, which
                    // makes the width recalculation below run.
                    if (user.getRole() == 2 || user.getRole() == 6 || user.getRole() == 98) {
                        if (user.getProperties().containsKey("totalauthority")) {
                            if (Tools.isTure(user.getProperties().get("totalauthority"))) {
                                isPage = false;
                            }
                        }
                    }

                    // Role 0 on file "0" during class keeps the right arrow enabled even on the
                    // last page, because the next-page handler can add a page to that file.
                    if (user.getRole() == 0) {
                        if (mShowPageBean != null && mShowPageBean.getFileData() != null && mShowPageBean.getFileData().getFileid()!=null&& mShowPageBean.getFileData().getFileid().equals("0") && RoomSession.isClassBegin) {
                            iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                            iv_right.setEnabled(true);
                        }
                    }
                    // Runs after tv_nums is updated, since initStudentCanPage parses that text to
                    // decide the arrow states.
                    initStudentCanPage(getTurnPageState());
                    updateLargeAndSmallState();
                    if (!isContract) {
                        iv_large.setVisibility(View.VISIBLE);
                        iv_small.setVisibility(View.VISIBLE);
                        if (user.getRole() == 0) {
                            ivScreenShot.setVisibility(View.VISIBLE);
                        }
                    }
                    // Each button newly registered for collapse adds its scaled width to width: 46
                    // per button, and 46 + 154 for the sync row. Buttons already in the list add
                    // nothing, so repeated calls do not add the width twice.
                    if (!retractViewList.contains(iv_large)) {
                        retractViewList.add(iv_large);
                        width += ScreenScale.getScaleValueByWidth(mContext, 46);
                    }
                    if (user.getRole() == 0) {
                        if (!retractViewList.contains(ivScreenShot)) {
                            retractViewList.add(ivScreenShot);
                            width += ScreenScale.getScaleValueByWidth(mContext, 46);
                        }

                        if (!retractViewList.contains(tk_ll_course_sync)) {
                            retractViewList.add(tk_ll_course_sync);
                            width += ScreenScale.getScaleValueByWidth(mContext, 46+154);
                        }
                    }

                    if (!retractViewList.contains(iv_small)) {
                        retractViewList.add(iv_small);
                        width += ScreenScale.getScaleValueByWidth(mContext, 46);
                    }
                    //老师权限不设置显示page view
                    if (!isPage) {
                        // After layout, the expanded bar is resized to the summed width of its
                        // visible buttons and its offset is cleared. A collapsed bar keeps its
                        // width, moves its offset by half of hideWidth1, and grows viewWidth by
                        // hideWidth1 so the next expand makes room for the new buttons.
                        hideWidth1 = width;
                        tk_page_ll_content.post(new Runnable() {
                            @Override
                            public void run() {
                                if (!isContract) {
                                    int tempWidth = 0;
                                    for (int i = 0; i<tk_page_ll_content.getChildCount();i++){
                                        if(tk_page_ll_content.getChildAt(i).getVisibility() == VISIBLE) {
                                            tempWidth += tk_page_ll_content.getChildAt(i).getMeasuredWidth()+ ((LinearLayout.LayoutParams)tk_page_ll_content.getChildAt(i).getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams)tk_page_ll_content.getChildAt(i).getLayoutParams()).rightMargin;
                                        }
                                    }

                                    viewAnimLeft -= (viewWidth - tempWidth) / 2;
                                    viewWidth = tempWidth;
                                }

                                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                                layoutParams.width = isContract ? layoutParams.width : viewWidth;
                                viewAnimLeft = isContract ?  viewAnimLeft-hideWidth1/2: viewAnimLeft-viewAnimLeft;
                                viewWidth = isContract ? viewWidth + hideWidth1 : viewWidth;
                                setLayoutParams(layoutParams);
                            }
                        });
                    }

                    // Speaker notes are fetched for every page shown, whatever the user's role.
                    PPTRemarkUtil.getInstance().getPPTRemark(SharePadMgr.getInstance().getHost(), fileData.getFileid(), fileData.getCurrpage());
                }
            });
        }

        @Override
        public void setViewState() {
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
                    if (shareDoc != null && shareDoc.isNotExists()) {
                        if (TKUserUtil.mySelf_isTeacher()) {
                            if (WBSession.isClassBegin) {
                                iv_right.setEnabled(true);
                                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                            } else {
                                if (shareDoc.getCurrentPage() == shareDoc.getPagenum()) {
                                    iv_right.setEnabled(false);
                                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                                }
                            }
                        }
                    }
                }
            });
        }
    };


    //页数
    private int mCurrPage;
    private int mPageNum;

    /**
     * Handles every toolbar tap, which onTouchEvent dispatches after hit-testing. Page actions do
     * nothing until a page description has arrived in mShowPageBean.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.page_iv_left) {//上一页

                if (mShowPageBean != null) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_033");
                    // Dynamic, H5 and SVG documents step back through animation steps before
                    // pages. Example: page 3 at step 2 of 4 jumps to page 3 step 1. Page 3 at step
                    // 0, or any single-step page, jumps to page 2 step 0.
                    if (WhiteBoardManager.getInstance().getCurrentFileDoc().isDynamicPPT() || WhiteBoardManager.getInstance().getCurrentFileDoc().isH5Document() || mShowPageBean.isSvg()) {
                        int ppt = 0;
                        if (mShowPageBean.getFileData().getSteptotal() > 1) {
                            if (mShowPageBean.getFileData().getPptstep() == 0) {
                                ppt = 0;
                            } else {
                                ppt = mShowPageBean.getFileData().getPptstep() - 1;
                            }
                        }
                        WhiteBoardConfig.getsInstance().skipToPageNum(ppt == mShowPageBean.getFileData().getPptstep() ? mShowPageBean.getFileData().getCurrpage() - 1 : mShowPageBean.getFileData().getCurrpage(), ppt == mShowPageBean.getFileData().getPptstep() ? ppt : ppt, true);
                    } else {
                        // 只修改页数
                        mShowPageBean.getFileData().setCurrpage(mShowPageBean.getFileData().getCurrpage() - 1);
                        if (WBSession.isClassBegin && (TKUserUtil.mySelf_isTeacher() || ((TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) && TKUserUtil.mySelf_isTotalAuthority()))) {
                            TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), mShowPageBean.toString(), true, null, null);
                        } else {
                            ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
                            shareDoc.setCurrentPage(mShowPageBean.getFileData().getCurrpage());
                            WhiteBoardManager.getInstance().setCurrentFileDoc(shareDoc);
                            SharePadMgr.getInstance().showCourseSelectPage(mShowPageBean, true);

                            //通知白板翻页
                            WhiteBoardChangeBgUtil.studentLocalChangeWB(mShowPageBean.getFileData().getCurrpage());
                        }
                    }
                }
            } else if (v.getId() == R.id.page_tv_nums) {//选择页数
                if (mShowPageBean != null) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_034");
                    // Opens the page list below the counter, anchored with the bar height, and
                    // tells the whiteboard background the current page.
                    mPageNumsPopupWindow.showPopPen(tv_nums, page_iv_arrow, PagesViewTemp.this.getHeight(), mShowPageBean);
                    //通知白板翻页
                    WhiteBoardChangeBgUtil.studentLocalChangeWB(mShowPageBean.getFileData().getCurrpage());
                }
            } else if (v.getId() == R.id.page_iv_right) {//下一页
                if (mShowPageBean != null) {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_032");
                    // Forward order for stepped documents: next step on the same page until the
                    // last step, then step 0 of the next page. Example: page 3 step 1 of 4 goes to
                    // step 2; step 3 of 4 goes to page 4 step 0. A single-step page leaves ppt at
                    // 0, equal to pptstep, so it advances a page.
                    if (WhiteBoardManager.getInstance().getCurrentFileDoc().isDynamicPPT() || WhiteBoardManager.getInstance().getCurrentFileDoc().isH5Document()
                            || (mShowPageBean != null && mShowPageBean.isSvg())) {
                        int ppt = 0;
                        if (mShowPageBean.getFileData().getSteptotal() > 1) {
                            if (mShowPageBean.getFileData().getPptstep() == mShowPageBean.getFileData().getSteptotal() - 1) {
                                ppt = mShowPageBean.getFileData().getPptstep();
                            } else {
                                ppt = mShowPageBean.getFileData().getPptstep() + 1;
                            }
                        }
                        WhiteBoardConfig.getsInstance().skipToPageNum(ppt == mShowPageBean.getFileData().getPptstep() ? mShowPageBean.getFileData().getCurrpage() + 1 : mShowPageBean.getFileData().getCurrpage(), ppt == mShowPageBean.getFileData().getPptstep() ? 0 : ppt, true);
                    } else {
                        // Proceeds unless class has not begun, the file is "0", and it is already
                        // on its last page.
                        if (WBSession.isClassBegin || !mShowPageBean.getFileData().getFileid().equals("0") || mShowPageBean.getFileData().getCurrpage() != mShowPageBean.getFileData().getPagenum()) {
                            // For files other than "0", a current page past the end is pulled back
                            // so the increment lands on the last page. Example: pagenum 5 and
                            // currpage 7 becomes 4, then 5.
                            if (!mShowPageBean.getFileData().getFileid().equals("0") && mShowPageBean.getFileData().getCurrpage() > mShowPageBean.getFileData().getPagenum() - 1) {
                                // 只修改页数
                                mShowPageBean.getFileData().setCurrpage(mShowPageBean.getFileData().getPagenum() - 1);
                            }
                            mShowPageBean.getFileData().setCurrpage(mShowPageBean.getFileData().getCurrpage() + 1);
                            RoomUser user = TKUserUtil.mySelf();
                            // Broadcast only during class, by role 0, or by role 2 with
                            // totalauthority set to true; otherwise the page changes locally.
                            if (WBSession.isClassBegin && (user.getRole() == 0 || ((user.getRole() == 2) && user.getProperties().containsKey("totalauthority") && (boolean) user.getProperties().get("totalauthority")))) {
                                // When role 0 moves past the end of file "0", the page count grows
                                // by one and is announced. Example: pagenum 3 and new currpage 4
                                // send totalPage 4; otherwise the current count is sent.
                                if (mShowPageBean.getFileData().getFileid().equals("0") && user.getRole() == 0) {
                                    Map<String, Object> waitMap = new HashMap<>();
                                    if (mShowPageBean.getFileData().getCurrpage() > mShowPageBean.getFileData().getPagenum()) {
                                        waitMap.put("totalPage", mShowPageBean.getFileData().getPagenum() + 1);

                                    } else {
                                        waitMap.put("totalPage", mShowPageBean.getFileData().getPagenum());

                                    }
                                    waitMap.put("fileid", 0);
                                    waitMap.put("sourceInstanceId", "default");

                                    TKRoomManager.getInstance().pubMsg("WBPageCount", "WBPageCount", RoomPubMsgToIdUtil.getInstance().getToExauditor(), new JSONObject(waitMap).toString(), true, null, null);
                                    // Unless the enterprise custom whiteboard is on, a new
                                    // background page is appended after the last one. It copies
                                    // the last page's type and is numbered list size + 1, and the
                                    // updated list is broadcast. This requires the existing page
                                    // list to be non-empty.
                                    if(!RoomControler.enterpriseCustomWhiteboard()) {
                                        if (mShowPageBean.getFileData().getCurrpage() > mShowPageBean.getFileData().getPagenum() &&WhiteBoardChangeBgUtil.wbChangeBean!=null) {
                                            List<WBChangeBean.PageBean> pageBeanList = WhiteBoardChangeBgUtil.wbChangeBean.getPage();
                                            WBChangeBean.PageBean pageBean = new WBChangeBean.PageBean();
                                            pageBean.setCurrpage(pageBeanList.size() + 1);
                                            pageBean.setType(pageBeanList.get(pageBeanList.size() - 1).getType());
                                            pageBeanList.add(pageBean);
                                            WhiteBoardChangeBgUtil.sendChangeWbBg(WhiteBoardChangeBgUtil.wbChangeBean);
                                        }
                                    }
                                }
                                // The page count is raised to the current page when the current
                                // page has reached it, so the broadcast never shows a page beyond
                                // the total.
                                if (mShowPageBean.getFileData().getCurrpage() >= mShowPageBean.getFileData().getPagenum()) {
                                    mShowPageBean.getFileData().setPagenum(mShowPageBean.getFileData().getCurrpage());
                                } else {
                                    mShowPageBean.getFileData().setPagenum(mShowPageBean.getFileData().getPagenum());
                                }
                                TKRoomManager.getInstance().pubMsg("ShowPage", "DocumentFilePage_ShowPage", RoomPubMsgToIdUtil.getInstance().getToAll(), mShowPageBean.toString(), true, null, null);
                            } else {
                                ShareDoc shareDoc = WhiteBoardManager.getInstance().getCurrentFileDoc();
                                shareDoc.setCurrentPage(mShowPageBean.getFileData().getCurrpage());
                                WhiteBoardManager.getInstance().setCurrentFileDoc(shareDoc);
                                SharePadMgr.getInstance().showCourseSelectPage(mShowPageBean, true);
                                //通知白板翻页
                                WhiteBoardChangeBgUtil.studentLocalChangeWB(mShowPageBean.getFileData().getCurrpage());
                            }
                        }
                    }
                }
            } else if (v.getId() == R.id.page_iv_large) {//放大 最大 3倍
                AliYunBuryingPoint.BuryingPointEvent("android_tool_035");
                // Example: 1 becomes 1.5, 2.5 becomes 3, and a rounded 2.7 also becomes 3, so the
                // value never exceeds 3.
                if (scaleType > 2.5) {
                    scaleType = 3f;
                } else {
                    scaleType += 0.5;
                }

                setLargeAndSmall(scaleType);
                if (onPageViewClickLisitener != null) {
                    onPageViewClickLisitener.onScaleWhiteBoard(scaleType);
                }
            } else if (v.getId() == R.id.page_iv_small) {//缩小 最小 1倍
                AliYunBuryingPoint.BuryingPointEvent("android_tool_036");
                // Example: 2 becomes 1.5, 1.5 becomes 1, and anything below 1.5 becomes 1, so the
                // value never drops below 1.
                if (scaleType < 1.5) {
                    scaleType = 1;
                } else {
                    scaleType -= 0.5;
                }

                setLargeAndSmall(scaleType);
                if (onPageViewClickLisitener != null) {
                    onPageViewClickLisitener.onScaleWhiteBoard(scaleType);
                }
            } else if (v.getId() == R.id.page_iv_thumbnail) {
                openThumbnailDialog();
            } else if (v.getId() == R.id.page_iv_full_screen) {
                AliYunBuryingPoint.BuryingPointEvent("android_tool_037");//全屏
                // Teachers can always toggle full screen. Others can toggle only while
                // RoomSession.fullScreen is false.
                if (TKUserUtil.mySelf_isTeacher()) {
                    AliYunBuryingPoint.BuryingPointEvent("android_menu_009");
                    WhiteBoardManager.getInstance().fullScreenLocal(!isFullScreen, false);
                } else if (!RoomSession.fullScreen) {//老师是否开启全屏
                    WhiteBoardManager.getInstance().fullScreenLocal(!isFullScreen, false);
                }
            } else if (v.getId() == R.id.page_iv_remark) {//点击备注
                // Without a listener the remark button does nothing, and its icon and state stay
                // unchanged.
                if (onPageViewClickLisitener != null) {
                    if (isShowRemark) {
                        isShowRemark = false;
                        iv_remark.setImageResource(R.drawable.tk_wb_page_icon_remark_default);
                        onPageViewClickLisitener.hideRemark();
                    } else {
                        iv_remark.setImageResource(R.drawable.tk_wb_page_icon_remark_press);
                        onPageViewClickLisitener.showRemark();
                        isShowRemark = true;
                    }
                }
            } else if (v.getId() == R.id.page_iv_course_screenshots) {
                if (onPageViewClickLisitener != null) {
                    onPageViewClickLisitener.onCourseScreenshots(v);
                }
            } else if (v.getId() == R.id.iv_course_sync) {
                //与老师缩放同步选项
                courseWorkSync = !iv_course_sync.isSelected();
                iv_course_sync.setSelected(courseWorkSync);
                if (onPageViewClickLisitener!=null)onPageViewClickLisitener.courseWorkSync(courseWorkSync);
            } else if (v.getId() == R.id.iv_right_arrows) {
                // A rule value of -1 (RelativeLayout.TRUE) means the bar is still centered. It is
                // first pinned at its current left and top as explicit margins so the collapse
                // arithmetic starts from its real position.
                if (((RelativeLayout.LayoutParams) getLayoutParams()).getRule(RelativeLayout.CENTER_HORIZONTAL) == -1) {
                    setLayoutParams(getLeft(), getTop());
                }

                // Collapses when expanded and expands when collapsed. The flag flips after the
                // call so onStartAnim's guard sees the old state.
                onStartAnim(!isContract, true);

                isContract = !isContract;
            }
        }
    };


    /**
     * 设置学生能否本地翻页
     */
    public void initStudentCanPage(int isVisible) {

        // Stores the state before the null check, so getTurnPageState and reset stay consistent
        // even if the views are missing.
        turnPageState = isVisible;

        if (iv_left == null || iv_right == null || tv_nums == null) {
            return;
        }
        // Arrows are shown only while expanded. When collapsed they keep their current visibility
        // until the next call.
        if(!isContract) {
            iv_left.setVisibility(VISIBLE);
        }
        if(!isContract) {
            iv_right.setVisibility(VISIBLE);
        }

        if (TURN_PAGE_ALLOW == isVisible) {//能左右翻页
            // Parses the "current / total" text, so tv_nums must already hold both numbers around
            // a slash. Example: "1 / 1" disables everything, "1 / 5" enables only right, "5 / 5"
            // without a next step enables only left, and "3 / 5" enables both.
            String[] temp = tv_nums.getText().toString().split("/");
            if (temp[0].trim().equals("1")) {
                if (temp[1].trim().equals("1")) {
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                    iv_left.setEnabled(false);
                    iv_right.setEnabled(false);
                    tv_nums.setEnabled(false);
                } else {
                    iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                    iv_right.setEnabled(true);
                    iv_left.setEnabled(false);
                    tv_nums.setEnabled(true);
                }
            } else if (temp[0].trim().equals(temp[1].trim()) && !isNextStep) {
                iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_default);
                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
                iv_left.setEnabled(true);
                iv_right.setEnabled(false);
                tv_nums.setEnabled(true);
            } else {//正常
                iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_default);
                iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                iv_left.setEnabled(true);
                iv_right.setEnabled(true);
                tv_nums.setEnabled(true);
            }

            // A teacher in class on file "0" keeps right enabled on the last page, matching
            // setShowPage, since next can add a page there.
            if (TKUserUtil.mySelf_isTeacher()) {
                if(mShowPageBean!=null && mShowPageBean.getFileData()!=null&& mShowPageBean.getFileData().getFileid()!=null&& mShowPageBean.getFileData().getFileid().equals("0")&&RoomSession.isClassBegin) {
                    iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_default);
                    iv_right.setEnabled(true);
                }
            }
        } else if (TURN_PAGE_DISABLE == isVisible) {//学生操作不能对课件翻页
            // The arrows stay visible but all page turning, including the dropdown, is disabled.
            iv_left.setImageResource(R.drawable.tk_wb_page_icon_left_disable);
            iv_right.setImageResource(R.drawable.tk_wb_page_icon_right_disable);
            iv_left.setEnabled(false);
            iv_right.setEnabled(false);
            tv_nums.setEnabled(false);
        } else if (TURN_PAGE_HIDE == isVisible) {//不显示左右翻页按钮
            // Hides both arrows and the dropdown arrow and disables the counter; only the page
            // text stays.
            iv_left.setVisibility(View.GONE);
            page_iv_arrow.setVisibility(View.GONE);
            iv_right.setVisibility(View.GONE);
            iv_left.setEnabled(false);
            iv_right.setEnabled(false);
            tv_nums.setEnabled(false);
        }

        // The sync option's state is refreshed on every page-state change, since it depends on
        // class status and role.
        updateCourseZoomSync();
    }

    /**
     * mContext must be a BaseClassRoomActivity, which supplies the whiteboard view and fragment
     * manager. The dialog is created once and reused.
     */
    private void openThumbnailDialog() {
        View view = ((BaseClassRoomActivity) mContext).getWhiteBoardView();
        View viewGroup = (View) view.getParent();

        int x = 0;
        int y = 0;
        int height;
        int gravity;
        // On pads the thumbnail panel lines up with the right edge and top of the whiteboard's
        // parent, and its width is 236/1024 of the screen width. Example: a 2048-pixel screen
        // gives 472, so x = parent left + parent width - 472. Phones use the full screen height
        // anchored top-right.
        if (Tools.isPad()) {
            int location[] = new int[2];
            viewGroup.getLocationOnScreen(location);
            x = location[0] + viewGroup.getMeasuredWidth() - ScreenScale.getScreenWidth(mContext) * 236 / 1024;
            y = location[1];
            height = viewGroup.getMeasuredHeight();
            gravity = Gravity.LEFT | Gravity.TOP;
        } else {
            height = ScreenScale.getScreenHeight(mContext);
            gravity = Gravity.RIGHT | Gravity.TOP;
        }
        if (courseThumbnailDialog == null) {
            courseThumbnailDialog = new CourseThumbnailDialog();
        }

        // The whiteboard's width-to-height ratio is passed so thumbnails match its shape.
        Bundle bundle = courseThumbnailDialog.setBundle(x, y, height, view.getMeasuredWidth() / 1f / view.getMeasuredHeight(), gravity);
        courseThumbnailDialog.showDialog(((BaseClassRoomActivity) mContext).getSupportFragmentManager(), bundle, CourseThumbnailDialog.class.getName());
    }

    /**
     * The sync button is enabled only during class, and selected only during class while
     * courseWorkSync is true. Teachers get the row shown, if it is hidden and the bar is expanded,
     * and the bar is resized as in setShowPage. Everyone else has the row removed.
     */
    public void updateCourseZoomSync(){
        if(iv_course_sync!=null && tk_ll_course_sync!=null) {
            iv_course_sync.setEnabled(RoomSession.isClassBegin);
            iv_course_sync.setSelected(RoomSession.isClassBegin&&courseWorkSync);
            if(TKUserUtil.mySelf_isTeacher()){
                if (tk_ll_course_sync.getVisibility()!=View.VISIBLE && !isContract) {
                    tk_ll_course_sync.setVisibility(VISIBLE);
                    // Deferred so the newly shown row has been measured before the visible widths
                    // are summed into viewWidth.
                    tk_page_ll_content.post(new Runnable() {
                        @Override
                        public void run() {
                            if (!isContract) {
                                int tempWidth = 0;
                                for (int i = 0; i < tk_page_ll_content.getChildCount(); i++) {
                                    if (tk_page_ll_content.getChildAt(i).getVisibility() == VISIBLE) {
                                        tempWidth += tk_page_ll_content.getChildAt(i).getMeasuredWidth() + ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).leftMargin + ((LinearLayout.LayoutParams) tk_page_ll_content.getChildAt(i).getLayoutParams()).rightMargin;
                                    }
                                }

                                viewAnimLeft -= (viewWidth - tempWidth) / 2;
                                viewWidth = tempWidth;
                            }

                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) getLayoutParams();
                            layoutParams.width = isContract ? layoutParams.width : viewWidth;
                            // While collapsed, the offset moves by half of hideWidth1 and
                            // viewWidth grows by it; while expanded, the offset is cleared.
                            viewAnimLeft = isContract ? viewAnimLeft - hideWidth1 / 2 : viewAnimLeft - viewAnimLeft;
                            viewWidth = isContract ? viewWidth + hideWidth1 : viewWidth;
                            setLayoutParams(layoutParams);
                        }
                    });
                }
            }else{
                tk_ll_course_sync.setVisibility(GONE);
            }
        }
    }

    /**
     * Precedence: patrol and parent users are always disabled, teachers and total-authority users
     * always allowed. Other users are hidden when the room hides page flipping and disabled while
     * they can draw. Otherwise they follow allTurnPage.
     */
    public int getTurnPageState(){
        if (TKUserUtil.mySelf_isPatrolAndParent()) {
            turnPageState = TURN_PAGE_DISABLE;
        }else if(TKUserUtil.mySelf_isTeacher()||TKUserUtil.mySelf_isTotalAuthority()){
            turnPageState = TURN_PAGE_ALLOW;
        }else {
            if (com.zalnotra.room.RoomControler.isHiddenPageFlipButton()) {//学生不能本地翻页并且整个 翻页按钮都隐藏
                turnPageState = TURN_PAGE_HIDE;
            } else {
                if (TKUserUtil.mySelf_isCanDraw()) {//老师打开了学生画笔，学生不能翻页
                    turnPageState = TURN_PAGE_DISABLE;
                } else {
                    turnPageState = allTurnPage ? TURN_PAGE_ALLOW : TURN_PAGE_DISABLE;
                }
            }
        }
        return turnPageState;
    }
}
