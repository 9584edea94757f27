/*
 * A draggable whiteboard toolbar that shows the drawing-tool buttons, records which tool is
 * selected, and pushes that choice into WhiteBoardConfig and GlobalToolsType. onFinishInflate
 * builds the buttons, and initData hides or shows them according to the user's role and the room's
 * settings. The view handles its own touches: onTouchEvent moves the toolbar on drags and passes
 * short taps to onClick through a hit test on iv_arr. The arrow button collapses the toolbar to
 * the selected tool's button, and any later tool tap expands it again; both animations change top
 * margins in steps through posted runnables. Choices made in the paint popup are written to the
 * whiteboard config and the global tool settings, and colour changes are also published as the
 * user's "primaryColor" property.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.talmeno.Constant;
import com.talmeno.common.GlobalToolsType;
import com.talmeno.common.ToolsFormType;
import com.talmeno.common.ToolsPenType;
import com.talmeno.common.ToolsType;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.SharePadMgr;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.manage.WhiteBoardManager;
import com.zalnotra.R;
import com.zalnotra.customcolor.CustomPickerPopupWindow;
import com.zalnotra.painttools.PaintToolsResourceData;
import com.zalnotra.painttools.ToolsPaintPopupWindow;
import com.zalnotra.painttools.ToolsPaintType;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.AliYunBuryingPoint;
import com.zalnotra.utils.ColorConversionUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This view expects a RelativeLayout parent and LinearLayout child params, because several methods
 * cast getLayoutParams() to those types. onClick is private and is reached only through the hit
 * test in onTouchEvent.
 */
public class ToolsView extends LinearLayout {

    public ImageView iv_default, iv_top_arrow, iv_pen, iv_font, iv_form, iv_eraser, tools_save_whitebord;
    public ImageView iv_finger;
    public LinearLayout tools_form_all;
    /**
     * This is true while the toolbar is expanded. It becomes false after the arrow collapses the
     * toolbar, and while it is false a tap on a tool button re-expands the toolbar. Only the
     * default button also selects its tool during that same tap.
     */
    private boolean isShow = true;
    /**
     * The currently selected tool, changed only through changeToolsType. It decides which button's
     * icon is highlighted and which button stays visible when the toolbar collapses.
     */
    private ToolsType mToolsType = ToolsType.defaule;
    public View view_line;
    private ToolsPaintPopupWindow mToolsPaintPopupWindow;
    private RelativeLayout.LayoutParams layoutParams;

    /**
     * A value of 0 means the built-in "selected" drawable is used. A non-zero value is a drawable
     * chosen in the popup and shown on the pen or form button instead.
     */
    private int penResource = 0, shapeResource = 0;

    /**
     * This is filled lazily from getParent() by onTouchEvent or setLayoutParams(int, int). It
     * therefore stays null until the first touch, which is why onOpenViewAnim checks it.
     */
    private ViewGroup parentView;
    private int parentViewWidth, parentViewHeight;

    private int toolsViewHeight, toolsViewWidth;

    /**
     * These are the margins saved by dismissToolsView. They are both 0 until the toolbar has been
     * dragged, because the default placement sets only rightMargin. In that case showToolsView
     * applies the default placement again.
     */
    private int lastShowTop, lastShowLeft;

    /**
     * The full measured height, captured just before collapsing. onParentViewTopMargin uses the
     * parent's height minus this value as the lowest allowed top margin.
     */
    private int viewHeight;
    /**
     * This is true only when the laser (finger) button is offered to this user. The collapse and
     * expand animations check it so a hidden finger button is never reopened.
     */
    private boolean isIvFinger;

    /**
     * A once-per-expansion guard. It is reset at the start of each expand and set when the
     * bottom-edge correction starts, so onParentViewTopMargin is started once per expansion
     * instead of once per animation frame.
     */
    private boolean isParentViewTopMargin;

    /**
     * The buttons in hit-test order. On a tap, the first button whose screen rectangle contains
     * the touch point gets the click.
     */
    private ArrayList<ImageView> iv_arr;

    public View getView_line() {
        return view_line;
    }


    public ToolsView(Context context) {
        this(context, null);
    }

    public ToolsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ToolsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // The context is kept for inflation and for the ScreenScale conversions used throughout.
        mContext = context;
    }

    private Context mContext;

    /**
     * Students lose the eraser when the room hides it. onOpenViewAnim calls this after every step,
     * so an eraser that the expand animation made visible is hidden again.
     */
    private void isShowEraser() {
        if (TKUserUtil.mySelf_isStudent() && RoomControler.isHideEraser()) {
            if (iv_eraser != null) {
                iv_eraser.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onFinishInflate() {
        // The view starts INVISIBLE rather than GONE. showToolsView skips only a view that is
        // already VISIBLE, so the first show still runs.
        super.onFinishInflate();
        // attachToRoot is true, so the layout's children become children of this view and the
        // findViewById calls below can find them.
        LayoutInflater.from(mContext).inflate(R.layout.tk_item_tools, this, true);
        tools_form_all = (LinearLayout) findViewById(R.id.ll_tools_all);
        iv_default = (ImageView) findViewById(R.id.tool_default);
        iv_finger = (ImageView) findViewById(R.id.tool_finger);

        iv_pen = (ImageView) findViewById(R.id.tools_pen);
        iv_font = (ImageView) findViewById(R.id.tools_font);
        iv_form = (ImageView) findViewById(R.id.tools_form);
        iv_eraser = (ImageView) findViewById(R.id.tools_eraser);
        iv_top_arrow = (ImageView) findViewById(R.id.iv_top_arrows);
        tools_save_whitebord = (ImageView) findViewById(R.id.tools_save_whitebord);
        view_line = findViewById(R.id.view_line);

        // The order of this list is the hit-test order used by onTouchEvent.
        iv_arr = new ArrayList<>(Arrays.asList(iv_default, iv_finger, iv_pen, iv_font, iv_form, iv_eraser, iv_top_arrow, tools_save_whitebord));

        setVisibility(View.INVISIBLE);
        initData();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * The save button is shown only when the current file document reports isNotExists() and the
     * user is not a student; in every other case it is GONE.
     */
    public void changeSaveWhiteVisibility() {
        if (tools_save_whitebord != null) {
            if (WhiteBoardManager.getInstance().getCurrentFileDoc().isNotExists()) {
                if (!TKUserUtil.mySelf_isStudent()) {
                    tools_save_whitebord.setVisibility(View.VISIBLE);
                } else {
                    tools_save_whitebord.setVisibility(View.GONE);
                }
            } else {
                tools_save_whitebord.setVisibility(View.GONE);
            }
        }
    }

    /**
     * left, top, right and bottom hold the parent bounds from the previous layout. ratioW and
     * ratioH hold the drag position as a fraction of the free space, and width and height hold the
     * toolbar size at that time; all of these are set by setLayoutParams(int, int).
     */
    int left, top, right, bottom;
    float ratioW, ratioH;
    int width, height;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        final ViewGroup viewGroup = (ViewGroup) getParent();
        // When the parent's bounds change, the margins are rebuilt from the stored ratios.
        // Example: parent 1000 wide, toolbar 100 wide, dragged to x = 450, so ratioW = 0.5. If the
        // parent becomes 800 wide, leftMargin = (800 − 100) × 0.5 = 350. The update is posted so
        // it runs after the current layout pass instead of inside onLayout.
        if (left != viewGroup.getLeft() || top != viewGroup.getTop() || right != viewGroup.getRight() ||
                bottom != viewGroup.getBottom()) {
            // parent位置改变，按比例重新定位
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
        // The new bounds are recorded after the comparison, so the next layout compares against
        // this one.
        left = viewGroup.getLeft();
        top = viewGroup.getTop();
        right = viewGroup.getRight();
        bottom = viewGroup.getBottom();
    }

    int margin = 0;

    /**
     * margin is 4 (5 on a pad), scaled by screen width. It serves as the default right margin and
     * as the drag boundary. initPop runs before any tool is selected, so the popup exists before
     * setToolPenColor can use it.
     */
    private void initData() {
        int margin_dp = 4;
        if (Tools.isPad()) {
            margin_dp = 5;
        }
        margin = ScreenScale.getScaleValueByWidth(mContext, margin_dp);
        initPop();
        // For students and spectators, the starting tool comes from the room: the mouse if mouse
        // selection is on and the mouse is not hidden, otherwise the pen.
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) {
            if (RoomControler.isSelectMouse() && !RoomControler.isHiddenMouse()) {
                selectToolDefault();
            } else {
                selectToolPen();
            }
            isShowEraser();
            if (RoomControler.isHiddenMouse()) {
                iv_default.setVisibility(View.GONE);
            }

            if (RoomControler.isHiddenShapeTool()) {
                iv_form.setVisibility(View.GONE);
            }

            if (RoomControler.isHiddenFontSize()) {
                iv_font.setVisibility(View.GONE);
            }
        }

        // A room setting can hide the finger button for everyone; otherwise only students and
        // spectators get it. isIvFinger mirrors this decision for the animations.
        if (RoomControler.isHideToolFinger()) {
            iv_finger.setVisibility(View.GONE);
            isIvFinger = false;
        } else if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) {
            isIvFinger = true;
            iv_finger.setVisibility(View.VISIBLE);
        } else {
            iv_finger.setVisibility(View.GONE);
            isIvFinger = false;
        }

        // onStartAnim checks the same condition, so these buttons are neither retracted nor
        // reopened while it holds.
        if (Constant.IS_CUSTOMZIED && RoomInfo.getInstance().getRoomType() == 0) {
            // 定制版且房间类型为0时隐藏部分工具
            iv_eraser.setVisibility(View.GONE);
            iv_finger.setVisibility(GONE);
            iv_font.setVisibility(GONE);
            iv_form.setVisibility(GONE);
        }


        // The whiteboard manager reports mouse/pen switches through this listener, and the
        // listener then drives this toolbar.
        SharePadMgr.getInstance().setSelectMouseListener(mSelectMouseListener);
    }

    SharePadMgr.SelectMouseListener mSelectMouseListener = new SharePadMgr.SelectMouseListener() {
        @Override
        public void selectMouse(boolean selectMouse) {
            // When the toolbar is collapsed, the single visible button is swapped to match the
            // newly selected tool. It is placed at the open margin (9 scaled units) with full
            // opacity, and the other tool buttons are set to GONE.
            if (selectMouse) {
                selectToolDefault();
                if (false == isShow && iv_default.getVisibility() != View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_default.getLayoutParams();
                    params.topMargin = ScreenScale.getScaleValueByWidth(mContext, 9);
                    iv_default.setLayoutParams(params);
                    iv_default.setAlpha(1.0f);
                    iv_default.setVisibility(View.VISIBLE);
                    iv_finger.setVisibility(View.GONE);
                    iv_pen.setVisibility(View.GONE);
                    iv_font.setVisibility(View.GONE);
                    iv_form.setVisibility(View.GONE);
                    iv_eraser.setVisibility(View.GONE);
                }
            } else {
                if (false == isShow && iv_pen.getVisibility() != View.VISIBLE) {
                    LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) iv_pen.getLayoutParams();
                    params.topMargin = ScreenScale.getScaleValueByWidth(mContext, 9);
                    iv_pen.setLayoutParams(params);
                    iv_pen.setAlpha(1.0f);
                    iv_pen.setVisibility(View.VISIBLE);
                    iv_finger.setVisibility(View.GONE);
                    iv_default.setVisibility(View.GONE);
                    iv_font.setVisibility(View.GONE);
                    iv_form.setVisibility(View.GONE);
                    iv_eraser.setVisibility(View.GONE);
                }
                // selectToolPen must run before setToolPenColor, which acts only while the current
                // tool is pen.
                selectToolPen();
                setToolPenColor();
            }
        }
    };

    public int getToolsViewHeight() {
        return toolsViewHeight;
    }

    public int getToolsViewWidth() {
        return toolsViewWidth;
    }

    /**
     * Negative roles, auditors and spectators always end up GONE. Before class begins, and when
     * the toolbar is already visible, nothing changes. The measured size is read before the
     * toolbar becomes visible.
     */
    private void showToolsView() {
        if (TKUserUtil.mySelf_role() < 0 || TKUserUtil.mySelf_isAuditors() || TKUserUtil.mySelf_isSpectator()) {
            this.setVisibility(View.GONE);
            return;
        }

        if (!RoomSession.isClassBegin) {
            return;
        }

        if (this.getVisibility() == View.VISIBLE) {
            return;
        }

        ViewGroup parentView = (ViewGroup) (this.getParent());
        parentViewWidth = parentView.getWidth();
        // The default right-centred placement is reapplied only when no dragged position was saved
        // at dismissal.
        if (lastShowTop == 0 && lastShowLeft == 0) {
            setDefaultLayout();
        }
        toolsViewWidth = this.getMeasuredWidth();
        toolsViewHeight = this.getMeasuredHeight();
        WhiteBoardConfig.getsInstance().setToolsType(mToolsType);
        this.setVisibility(View.VISIBLE);
    }

    /**
     * In the customised room type 0, when the user's "candraw" property is true, the caller's flag
     * is overridden: an H5 document hides the toolbar and any other document shows it.
     */
    public void showTools(boolean show) {
        if (Constant.IS_CUSTOMZIED && RoomInfo.getInstance().getRoomType() == 0
                && Tools.isTure(TKUserUtil.mySelf().getProperties().get("candraw"))) {
            boolean canDraw = false;
            if (WhiteBoardManager.getInstance().getCurrentFileDoc().isH5Document()) {
                canDraw = false;
            } else {
                canDraw = true;
            }
            show = canDraw;
        }
        // While the toolbar is not yet visible, the tool is reset: pen if class has begun and the
        // room does not select the mouse, otherwise the default (mouse) tool.
        if (getVisibility() != VISIBLE) {
            if (!RoomControler.isSelectMouse() && RoomSession.isClassBegin) {
                selectToolPen();
            } else {
                selectToolDefault();
            }
        }
        if (show) {
            showToolsView();
        } else {
            dismissToolsView();
        }
        if (mToolsType == ToolsType.defaule) {
            WhiteBoardConfig.getsInstance().setHideDraw(false);
        } else {
            WhiteBoardConfig.getsInstance().setHideDraw(false);
        }
    }

    // 设置布局
    private void setDefaultLayout() {
        // The toolbar is pinned to the parent's right edge and centred vertically.
        // setLayoutParams(int, int) and the collapse path remove these rules once the toolbar has
        // explicit margins.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.rightMargin = margin;
        this.setLayoutParams(layoutParams);

    }

    private void dismissToolsView() {
        // The margins are saved before hiding, so the next showToolsView keeps a dragged position
        // rather than resetting it.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        lastShowLeft = layoutParams.leftMargin;
        lastShowTop = layoutParams.topMargin;
        this.setVisibility(View.GONE);
        if (!RoomControler.isSelectMouse() && RoomSession.isClassBegin) {
            selectToolPen();
        } else {
            selectToolDefault();
        }
        dismissPop();
    }

    public void dismissPop() {
        // Closing the popups also resets the pen type in WhiteBoardConfig to fountainPen, so a
        // line, arrow or highlighter choice does not survive a dismissal.
        if (mToolsPaintPopupWindow != null) {
            mToolsPaintPopupWindow.cleanDate();
            mToolsPaintPopupWindow.dismisspop();
        }
        WhiteBoardConfig.getsInstance().setmToolsPenType(ToolsPenType.fountainPen);
        if (CustomPickerPopupWindow.getInstance().isShowing()) {
            CustomPickerPopupWindow.getInstance().dismiss();
        }
    }

    private void onStartAnim(final boolean show) {
        // Collapsing retracts every button except the current tool's button, and also retracts the
        // arrow. That leaves only the selected tool visible.
        if (!show) {
            view_line.setVisibility(View.GONE);
            if (mToolsType != ToolsType.defaule) {
                onRetractViewAnim(iv_default);
            }
            if (mToolsType != ToolsType.pen) {
                onRetractViewAnim(iv_pen);
            }
            if (!Constant.IS_CUSTOMZIED || RoomInfo.getInstance().getRoomType() != 0) {
                if (isIvFinger && mToolsType != ToolsType.finger) {
                    onRetractViewAnim(iv_finger);
                }
                if (mToolsType != ToolsType.font) {
                    onRetractViewAnim(iv_font);
                }
                if (mToolsType != ToolsType.form) {
                    onRetractViewAnim(iv_form);
                }
                if (mToolsType != ToolsType.eraser) {
                    onRetractViewAnim(iv_eraser);
                }
                onRetractViewAnim(tools_save_whitebord);
            }

            onRetractViewAnim(iv_top_arrow);

        } else {
            // Expanding reopens the other buttons under the same role and room conditions that
            // initData uses, so a button hidden by those settings stays hidden.
            isParentViewTopMargin = false;
            view_line.setVisibility(View.VISIBLE);

            if (!Constant.IS_CUSTOMZIED || RoomInfo.getInstance().getRoomType() != 0) {
                if (mToolsType != ToolsType.eraser) {
                    onOpenViewAnim(iv_eraser);
                }
                if (mToolsType != ToolsType.font) {
                    if (!TKUserUtil.mySelf_isStudent() || !RoomControler.isHiddenFontSize()) {
                        onOpenViewAnim(iv_font);
                    }
                }

                if (mToolsType != ToolsType.form) {
                    if (!TKUserUtil.mySelf_isStudent() || !RoomControler.isHiddenShapeTool()) {
                        onOpenViewAnim(iv_form);
                    }
                }

                if (isIvFinger && mToolsType != ToolsType.finger) {
                    onOpenViewAnim(iv_finger);
                }
                if (tools_save_whitebord != null && WhiteBoardManager.getInstance().getCurrentFileDoc().isNotExists()) {
                    if (!TKUserUtil.mySelf_isStudent()) {
                        onOpenViewAnim(tools_save_whitebord);
                    }
                }
            }
            if (mToolsType != ToolsType.defaule) {
                if (!TKUserUtil.mySelf_isStudent() || !RoomControler.isHiddenMouse()) {
                    onOpenViewAnim(iv_default);
                }
            }
            if (mToolsType != ToolsType.pen) {
                onOpenViewAnim(iv_pen);
            }
            onOpenViewAnim(iv_top_arrow);
        }
    }

    /**
     * 收回view的动画.
     *
     * @param view 动画view.
     */
    private void onRetractViewAnim(final View view) {
        // This runs every 6 ms until finished. animCut is the distance still to travel: the view's
        // top minus 9 scaled units, or for iv_default its top plus its height so that it slides
        // past itself. Example: top 109, 9 units = 9 px, so animCut = 100 and the step stored in
        // the tag is 16. A margin of 9 becomes −7, and each frame removes another 16 and 0.15
        // alpha. As the view is laid out higher, animCut shrinks; once it reaches 0 or below, the
        // view is GONE and the tag is cleared for the next run.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        int animCut = view.getTop() - (view == iv_default ? -params.height : ScreenScale.getScaleValueByWidth(mContext, 9));
        if (view.getTag() == null) {
            view.setTag(animCut / 6);
        }
        if (animCut > 0) {
            int step = (int) view.getTag();
            // The view turns INVISIBLE shortly before the end, when less than one step plus its
            // height remains.
            if (animCut - step - params.height < step)
                view.setVisibility(View.INVISIBLE);
            params.topMargin = params.topMargin - step < animCut ? params.topMargin - step : animCut;
            view.setLayoutParams(params);
            float cutAlpha = (float) (view.getAlpha() - 0.15);
            view.setAlpha(cutAlpha < 0 ? 0 : cutAlpha);
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    onRetractViewAnim(view);
                }
            }, 6);
        } else {
            view.setVisibility(View.GONE);
            view.setTag(null);
        }
    }

    /**
     * 打开view的动画.
     *
     * @param view 动画view.
     */
    private void onOpenViewAnim(final View view) {
        // This runs once per UI loop until the top margin reaches 9 scaled units. The step, fixed
        // on the first call, is one eighth of the starting margin. Example: margin −80 gives a
        // step of 10, so the margin goes −70, −60 … 0, and the final frame adds only the remaining
        // 9. Each frame also adds 0.15 alpha, capped at 1.
        LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) (view.getLayoutParams()));
        int animAdd = params.topMargin;
        if (view.getTag() == null) {
            view.setTag(Math.abs(animAdd / 8));
        }
        if (animAdd < ScreenScale.getScaleValueByWidth(mContext, 9)) {
            int step = ScreenScale.getScaleValueByWidth(mContext, 9) - animAdd;
            int anim = (int) view.getTag();
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.INVISIBLE);
            }
            float cutAlpha = (float) (view.getAlpha() + 0.15);
            view.setAlpha(cutAlpha > 1 ? 1 : cutAlpha);
            params.topMargin = params.topMargin + (step >= anim ? anim : step);
            view.setLayoutParams(params);
            if (null != parentView) {
                // As the toolbar grows it can touch the parent's bottom edge. The upward
                // correction is then started once per expansion.
                if (getBottom() == parentView.getMeasuredHeight() && !isParentViewTopMargin) {
                    isParentViewTopMargin = true;
                    onParentViewTopMargin();
                }
            }
            if (view.getVisibility() == View.INVISIBLE) {
                view.setVisibility(View.VISIBLE);
            }
            post(new Runnable() {
                @Override
                public void run() {
                    onOpenViewAnim(view);
                }
            });
        } else {
            if (view.getVisibility() == View.GONE) {
                view.setVisibility(View.VISIBLE);
            }
            view.setTag(null);
        }
        // This re-applies the room's eraser rule after each step, because this method can make the
        // eraser visible.
        isShowEraser();
    }

    /**
     * 当父view高度发生偏移.
     */
    private void onParentViewTopMargin() {
        // Each call moves the top margin up by one tenth of the target T = parent height −
        // viewHeight, and clamps at T. Example: parent 1000, viewHeight 200, so T = 800 and the
        // step is 80; a margin of 950 becomes 870, then 800, and the calls stop. Otherwise the
        // method repeats every 10 ms.
        RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) this.getLayoutParams();
        int top = param.topMargin;
        top = (top - (parentView.getMeasuredHeight() - viewHeight) / 10 < parentView.getMeasuredHeight() - viewHeight) ?
                parentView.getMeasuredHeight() - viewHeight : param.topMargin - (parentView.getMeasuredHeight() - viewHeight) / 10;
        param.topMargin = top;
        this.setLayoutParams(param);
        if (param.topMargin == parentView.getMeasuredHeight() - viewHeight) {
            return;
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                onParentViewTopMargin();
            }
        }, 10);
    }

    /**
     * The listener is told true only for the default (mouse) tool. All tool icons are reset to
     * their unselected drawables before the chosen one is highlighted; the arrow and save icons
     * are not touched.
     */
    private void changeToolsType(ToolsType type) {
        mToolsType = type;
        if (onSelectedToolsListener != null) {
            onSelectedToolsListener.toolsViewSelectType(type == ToolsType.defaule);
        }
        WhiteBoardConfig.getsInstance().setToolsType(type);
        GlobalToolsType.global_type = type;
        iv_default.setImageResource(R.drawable.tk_tools_mouse_default);
        iv_finger.setImageResource(R.drawable.ic_laser_pen_unselected);
        iv_pen.setImageResource(R.drawable.tk_tools_pen_default);
        iv_font.setImageResource(R.drawable.tk_tools_text_default);
        iv_form.setImageResource(R.drawable.tk_tools_juxing_default);
        iv_eraser.setImageResource(R.drawable.tk_tools_xiangpi_default);

        switch (type) {
            case defaule:
                iv_default.setImageResource(R.drawable.tk_tools_mouse_selected);
                break;
            case finger:
                iv_finger.setImageResource(R.drawable.ic_laser_pen_checked);
                break;
            case pen:
                if (penResource == 0) {
                    iv_pen.setImageResource(R.drawable.tk_tools_pen_selected);
                } else {
                    iv_pen.setImageResource(penResource);
                }
                break;
            case eraser:
                iv_eraser.setImageResource(R.drawable.tk_tools_xiangpi_selected);
                break;
            case form:
                if (shapeResource == 0) {
                    iv_form.setImageResource(R.drawable.tk_tools_juxing_selected);
                } else {
                    iv_form.setImageResource(shapeResource);
                }
                break;
            case font:
                iv_font.setImageResource(R.drawable.tk_tools_text_selected);
                break;
        }
    }

    /**
     * The mouse keeps the whiteboard's top layer visible but, unlike pen and finger, does not
     * clear setHideDraw.
     */
    public void selectToolDefault() {
        changeToolsType(ToolsType.defaule);
        WhiteBoardConfig.getsInstance().setVisibilityTop(true);
    }

    private void selectToolFinger() {
        changeToolsType(ToolsType.finger);
        WhiteBoardConfig.getsInstance().setHideDraw(false);
        WhiteBoardConfig.getsInstance().setVisibilityTop(true);
    }

    public void selectToolPen() {
        changeToolsType(ToolsType.pen);
        WhiteBoardConfig.getsInstance().setVisibilityTop(true);
        WhiteBoardConfig.getsInstance().setHideDraw(false);
    }

    /**
     * 同步自己的画笔颜色属性
     */
    public void setToolPenColor() {
        // This acts only when the user already has a "primaryColor" property and the pen is
        // selected. If the popup's colour string differs from that property, the global pen colour
        // is updated and the new colour is published to everyone. It relies on
        // mToolsPaintPopupWindow having been created by initPop.
        ConcurrentHashMap<String, Object> tempData = TKUserUtil.mySelf().getProperties();
        if (tempData.containsKey("primaryColor")) {
            if (mToolsType == ToolsType.pen) {
                if (!mToolsPaintPopupWindow.getSelectedColorString().equals(tempData.get("primaryColor"))) {
                    GlobalToolsType.global_pencolor = PaintToolsResourceData.getSelectColor();
                    TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "primaryColor", PaintToolsResourceData.getSelectColorString());
                }
            }
        }
    }

    /**
     * The listener is always notified. Only a teacher also publishes a "whiteboardMarkTool"
     * message to all users carrying the selectMouse flag; if building the JSON fails, the error is
     * printed and nothing is sent.
     */
    public void sendToolType(boolean selectMouse) {
        if (onSelectedToolsListener != null) {
            onSelectedToolsListener.toolsViewSelectType(selectMouse);
        }

        if (TKUserUtil.mySelf_isTeacher()) {
            // 如果当前用户是老师
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("sourceInstanceId", "default");
                jsonObject.put("selectMouse", selectMouse);
                TKRoomManager.getInstance().pubMsg("whiteboardMarkTool", "whiteboardMarkTool", RoomPubMsgToIdUtil.getInstance().getToAll(), jsonObject.toString(), true, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Selecting font, form or eraser resets the popup and clears penResource, so the pen button
     * falls back to its built-in selected drawable.
     */
    private void setDefaultPen() {
        if (mToolsPaintPopupWindow != null) {
            mToolsPaintPopupWindow.setDefault();
            penResource = 0;
        }
    }

    /**
     * 初始化画笔pop
     */
    private void initPop() {
        // The saved width and custom colours are loaded first, because the selected colour and
        // width index read below come from them. Students in rooms with paintPenSizeDefault always
        // start at pen size 12. The starting colour is also published as the user's hex
        // "primaryColor".
        PaintToolsResourceData.getPaintSaveWidth(mContext);
        PaintToolsResourceData.getCustomColorList(mContext);
        WhiteBoardConfig.getsInstance().setmToolsPenColor(PaintToolsResourceData.selectColor);
        WhiteBoardConfig.getsInstance().setmToolsPenType(ToolsPenType.fountainPen);
        WhiteBoardConfig.getsInstance().setmToolsFormType(ToolsFormType.hollow_rectangle);

        GlobalToolsType.global_pencolor = PaintToolsResourceData.selectColor;
        if (TKUserUtil.mySelf_isStudent() && RoomControler.paintPenSizeDefault()) {
            GlobalToolsType.global_pensize = 12;
        } else {
            GlobalToolsType.global_pensize = PaintToolsResourceData.paintWidthValues[PaintToolsResourceData.saveWidthPenPos];
        }
        changeUserColor(ColorConversionUtil.colorTo16(PaintToolsResourceData.selectColor));

        mToolsPaintPopupWindow = new ToolsPaintPopupWindow(mContext, true, true, 1);
        mToolsPaintPopupWindow.setOnToolsListener(new ToolsPaintPopupWindow.ToolsPaintListener() {

            @Override
            public void selectedColor(int col) {
                // Each callback is routed by the popup's current tool type. The chosen colour is
                // stored as selectColor and saved for every tool type, including the eraser, which
                // has no colour setting of its own here.
                if (mToolsPaintPopupWindow.toolsType == ToolsType.pen) {
                    WhiteBoardConfig.getsInstance().setmToolsPenColor(col);
                    GlobalToolsType.global_pencolor = col;
                    changeUserColor(ColorConversionUtil.colorTo16(col));

                } else if (mToolsPaintPopupWindow.toolsType == ToolsType.font) {
                    WhiteBoardConfig.getsInstance().setmToolsFontColor(col);
                    GlobalToolsType.global_fontcolor = col;
                } else if (mToolsPaintPopupWindow.toolsType == ToolsType.form) {
                    WhiteBoardConfig.getsInstance().setmToolsFormColor(col);
                    GlobalToolsType.global_formcolor = col;
                }
                PaintToolsResourceData.selectColor = col;
                PaintToolsResourceData.savePaintColor(mContext);
            }

            @Override
            public void paintWidth(int paintWidth) {
                // The same width value means pen width, font size, shape stroke or eraser size,
                // depending on the popup's tool. It is then saved per tool type.
                if (mToolsPaintPopupWindow.toolsType == ToolsType.pen) {
                    WhiteBoardConfig.getsInstance().setmToolsPenProgress(paintWidth);
                    GlobalToolsType.global_pensize = paintWidth;
                } else if (mToolsPaintPopupWindow.toolsType == ToolsType.font) {
                    WhiteBoardConfig.getsInstance().setmToolsFontSize(paintWidth);
                    GlobalToolsType.global_fontsize = paintWidth;
                } else if (mToolsPaintPopupWindow.toolsType == ToolsType.form) {
                    WhiteBoardConfig.getsInstance().setmToolsFormWidth(paintWidth);
                    GlobalToolsType.global_formsize = paintWidth;
                } else if (mToolsPaintPopupWindow.toolsType == ToolsType.eraser) {
                    WhiteBoardConfig.getsInstance().setmToolsEraserWidth(paintWidth);
                    GlobalToolsType.global_erasersize = paintWidth;
                }
                PaintToolsResourceData.savePaintWidth(getContext(), mToolsPaintPopupWindow.toolsType);
            }

            @Override
            public void setSelectedResource(int resource) {
                // The pen button shows the chosen pen drawable immediately, and changeToolsType
                // reuses it while penResource is non-zero.
                iv_pen.setImageResource(resource);
                penResource = resource;
            }

            @Override
            public void selectedPaintType(ToolsPaintType paintType) {
                // Every tool other than the pen is treated as a shape choice, so an unmatched
                // value falls back to hollow_rectangle.
                if (mToolsPaintPopupWindow.toolsType == ToolsType.pen) {
                    WhiteBoardConfig.getsInstance().setmToolsPenType(getPenType(paintType));
                    GlobalToolsType.global_pentype = getPenType(paintType);
                } else {
                    WhiteBoardConfig.getsInstance().setmToolsFormType(getFormType(paintType));
                    GlobalToolsType.global_formtype = getFormType(paintType);
                }
            }

        });
    }

    //绘制图形
    private ToolsPenType getPenType(ToolsPaintType type) {
        // Any value not listed, such as a shape type, maps to fountainPen.
        ToolsPenType penType = ToolsPenType.fountainPen;// 默认 钢笔类型
        switch (type) {
            case fountainPen:
                penType = ToolsPenType.fountainPen;// 钢笔
                break;
            case line:
                penType = ToolsPenType.line; // 直线
                break;

            case arrows:
                penType = ToolsPenType.arrows; // 箭头
                break;
            case nitePen:
                penType = ToolsPenType.nitePen; // 荧光笔
                break;
        }
        return penType;
    }

    private ToolsFormType getFormType(ToolsPaintType type) {
        ToolsFormType formType = ToolsFormType.hollow_rectangle;// 默认 空心矩形类型
        switch (type) {
            case hollow_circle:
                formType = ToolsFormType.hollow_circle;// 空心圆;
                break;
            case hollow_rectangle:
                formType = ToolsFormType.hollow_rectangle; // 空心矩形
                break;
            case solid_circle:
                formType = ToolsFormType.solid_circle; // 实心圆
                break;
            case solid_rectangle:
                formType = ToolsFormType.solid_rectangle; // 实心矩形
                break;
        }
        return formType;
    }

    /**
     * The colour string is published as the "primaryColor" property to all users; setToolPenColor
     * later compares the popup's colour against this property.
     */
    private void changeUserColor(String col) {
        TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(),
                "primaryColor", col);

    }

    /**
     * 点击事件处理
     *
     * @param v
     */
    private void onClick(View v) {
        // Tapping any tool while collapsed expands the toolbar first, and only the default button
        // also selects its tool in that tap. Font, form and eraser call sendToolType(false) even
        // when the tap only expands the toolbar.
        int id = v.getId();

        if (id == R.id.tool_default) {
            AliYunBuryingPoint.BuryingPointEvent("android_tool_039");
            selectToolDefault();
            sendToolType(true);
            if (isShow == false) {
                isShow = true;
                onStartAnim(isShow);
            }
        } else if (id == R.id.tool_finger) {
            if (isShow == false) {
                isShow = true;
                onStartAnim(isShow);
            } else {
                selectToolFinger();
                sendToolType(false);
            }
        } else if (id == R.id.tools_pen) {
            if (mToolsPaintPopupWindow != null) {
                if (isShow == false) {
                    isShow = true;
                    onStartAnim(isShow);
                } else {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_041");
                    selectToolPen();
                    mToolsPaintPopupWindow.showPopPen(iv_pen, getWidth(), getLeft(), ToolsType.pen);
                    sendToolType(false);
                }
            }

        } else if (id == R.id.tools_font) {
            if (mToolsPaintPopupWindow != null) {
                if (isShow == false) {
                    isShow = true;
                    onStartAnim(isShow);
                } else {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_042");
                    changeToolsType(ToolsType.font);
                    WhiteBoardConfig.getsInstance().setVisibilityTop(true);
                    WhiteBoardConfig.getsInstance().setHideDraw(false);
                    mToolsPaintPopupWindow.showPopPen(iv_font, getWidth(), getLeft(), ToolsType.font);
                    setDefaultPen();
                }
            }
            sendToolType(false);
        } else if (id == R.id.tools_form) {
            if (mToolsPaintPopupWindow != null) {
                if (isShow == false) {
                    isShow = true;
                    onStartAnim(isShow);

                } else {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_043");
                    changeToolsType(ToolsType.form);
                    WhiteBoardConfig.getsInstance().setVisibilityTop(true);
                    WhiteBoardConfig.getsInstance().setHideDraw(false);
                    mToolsPaintPopupWindow.showPopPen(iv_form, getWidth(), getLeft(), ToolsType.form);
                    setDefaultPen();
                }

            }
            sendToolType(false);
        } else if (id == R.id.tools_eraser) {
            if (mToolsPaintPopupWindow != null) {
                if (isShow == false) {
                    isShow = true;
                    onStartAnim(isShow);
                } else {
                    AliYunBuryingPoint.BuryingPointEvent("android_tool_044");
                    changeToolsType(ToolsType.eraser);
                    WhiteBoardConfig.getsInstance().setVisibilityTop(false);
                    WhiteBoardConfig.getsInstance().setHideDraw(false);
                    mToolsPaintPopupWindow.showPopPen(iv_eraser, getWidth(), getLeft(), ToolsType.eraser);
                    setDefaultPen();
                }
            }
            sendToolType(false);
        } else if (id == R.id.tools_save_whitebord) {
            if (onSelectedToolsListener != null) {
                onSelectedToolsListener.onSaveWhiteBord(null);
            }

        } else if (id == R.id.iv_top_arrows || id == R.id.tools_top) {
            // Before collapsing, the current on-screen position is turned into explicit left and
            // top margins, and the right-aligned and centred rules are removed. This keeps the
            // toolbar in place while its buttons shrink. viewHeight is recorded here for the later
            // bottom-edge correction.
            if (isShow == true) {
                isShow = false;

                viewHeight = getMeasuredHeight();

                RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) getLayoutParams();

                param.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                param.removeRule(RelativeLayout.CENTER_VERTICAL);
                param.setMargins(getLeft(), getTop(), 0, 0);
                setLayoutParams(param);
                onStartAnim(isShow);
            }
        }

    }

    /**
     * The test uses screen coordinates with inclusive edges, matching the raw coordinates of the
     * MotionEvent.
     */
    private boolean inRangeOfView(View view, MotionEvent ev) {
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int x = location[0];
        int y = location[1];
        if (ev.getRawX() < x || ev.getRawX() > (x + view.getWidth()) || ev.getRawY() < y || ev.getRawY() > (y + view.getHeight())) {
            return false;
        }
        return true;
    }

    /**
     * These hold the last raw pointer position. They are set on DOWN and refreshed after every
     * MOVE and UP, so dx and dy are deltas since the previous event, not since DOWN.
     */
    private int tempRawX = 0;
    private int tempRawY = 0;
    private long startClickTime = 0;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event is consumed, so a drag can start anywhere on the toolbar. A tap is an UP
        // that lands less than 5 px from the last recorded point and comes less than 200 ms after
        // DOWN. Example: DOWN at (100, 100), UP at (103, 102) after 150 ms gives offsets 3 and 2,
        // so it counts as a tap.
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        int maxLeftMargin = parentView.getWidth();
        int maxTopMargin = parentView.getHeight();
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                startClickTime = System.currentTimeMillis();
                tempRawX = (int) event.getRawX();
                tempRawY = (int) event.getRawY();
                break;

            case MotionEvent.ACTION_UP:
                long clickDuration = System.currentTimeMillis() - startClickTime;
                float offsetX = Math.abs(event.getRawX() - tempRawX);
                float offsetY = Math.abs(event.getRawY() - tempRawY);
                if (offsetX < 5 && offsetY < 5) {
                    Log.d("Yi", "ACTION_UP clickDuration" + clickDuration);
                    if (clickDuration < 200) {
                        for (ImageView iv : iv_arr) {
                            if (inRangeOfView(iv, event)) {
                                onClick(iv);
                                break;
                            }
                        }
                    }
                }
                // 抬起时也按移动更新位置

            case MotionEvent.ACTION_MOVE:
                Log.d("Yi", "ACTION_MOVE ");
                int dx = rawX - tempRawX;
                int dy = rawY - tempRawY;
                int left = getLeft();
                int top = getTop();

                int newX = left + dx;
                int newY = top + dy;

                tempRawX = rawX;
                tempRawY = rawY;
                // The position is clamped so a gap of margin remains on every side. Example:
                // parent 1000 wide, toolbar 80 wide, margin 8; newX 950 gives 1030 ≥ 992, so newX
                // becomes 912.
                if (newX <= margin) {
                    newX = margin;
                }
                if (newY <= margin) {
                    newY = margin;
                }
                if (getWidth() + newX >= maxLeftMargin - margin) {
                    newX = maxLeftMargin - getWidth() - margin;
                }
                if (getHeight() + newY >= maxTopMargin - margin) {
                    newY = maxTopMargin - getHeight() - margin;
                }
                setLayoutParams(newX, newY);
                break;

            default:
                break;

        }
        return true;
    }

    /**
     * Besides moving the view, this records the size and the position as a fraction of the free
     * space, which onLayout uses to keep the toolbar proportionally placed. Example: x = 300 with
     * parent 1000 and width 100 gives ratioW = 300 / 900 ≈ 0.33.
     */
    private void setLayoutParams(int x, int y) {
        if (parentView == null) {
            parentView = (ViewGroup) getParent();
        }
        width = this.getMeasuredWidth();
        height = this.getMeasuredHeight();

        ratioW = x / (float) (parentView.getRight() - parentView.getLeft() - width);
        ratioH = y / (float) (parentView.getBottom() - parentView.getTop() - height);

        layoutParams = (RelativeLayout.LayoutParams) this.getLayoutParams();
        layoutParams.removeRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams.removeRule(RelativeLayout.CENTER_VERTICAL);
        layoutParams.setMargins(x, y, 0, 0);
        this.setLayoutParams(layoutParams);
    }

    /**
     * 选中的子view监听
     */
    public OnSelectedToolsListener onSelectedToolsListener;

    /**
     * 设置选中的子view监听
     *
     * @param onSelectedToolsListener
     */
    public void setOnSelectedToolsListener(OnSelectedToolsListener onSelectedToolsListener) {
        // Only one listener is held; setting a new one replaces the previous one.
        this.onSelectedToolsListener = onSelectedToolsListener;
    }

    /**
     * 选中的其中的某种type的监听。
     */
    public interface OnSelectedToolsListener {

        /**
         * true means the default (mouse) tool was chosen, and false means any drawing tool.
         * onSaveWhiteBord is called with null when the save button is tapped.
         */
        void toolsViewSelectType(boolean selectMouse);

        void onSaveWhiteBord(View v);

    }

    private void setDefaultColor() {

    }


}
