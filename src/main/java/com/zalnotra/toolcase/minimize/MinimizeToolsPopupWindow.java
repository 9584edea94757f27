/*
 * Process-wide singleton that keeps the tools currently minimized and shows them in one floating,
 * draggable PopupWindow. The window has three layouts: single (one tool with its title and, for
 * some users, a close button), open (every tool icon plus a retract button) and retracted (only
 * the first icon). clickType records which layout is showing, and the add, remove and recovery
 * paths all choose the layout the same way. Drag offsets from the list items or the window's move
 * listener are stored so a rebuilt popup returns to where it was. addMinimizeTool must run before
 * recoveryPop or any layout method, because it supplies the Activity and root view they use.
 */
package com.zalnotra.toolcase.minimize;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zalnotra.R;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.toolcase.answer.AnswerPopupWindow;
import com.zalnotra.toolcase.groups.ManualGroupingDetailsPopupWindow;
import com.zalnotra.toolcase.groups.RandomGroupingDetailsPopupWindow;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.MovePopupwindowTouchListener;
import com.zalnotra.tools.PopupWindowTools;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.WeiQiWebViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MinimizeToolsPopupWindow implements View.OnClickListener,
        MovePopupwindowTouchListener.onMoveListener,
        MovePopupwindowTouchListener.onClickListener, MinimizeToolsAdapter.AdapterListener {


    /**
     * Layout states: CLOSE is the single layout, where the button ends the tool; OPEN is expanded;
     * RETRACT is collapsed to one icon.
     */
    private static final int CLICK_TYPE_CLOSE = 1;
    private static final int CLICK_TYPE_OPEN = 2;
    private static final int CLICK_TYPE_RETRACT = 3;
    private PopupWindow popupWindow;
    private View mRootView, contentView;
    private Activity mActivity;
    private RecyclerView recyclerView;
    private ImageView ivClose;
    private TextView tvSingleTitle, tvSingleContent, tv_min_group_discussion;
    private boolean isHaiPing;
    private MovePopupwindowTouchListener movePopupwindowTouchListener;
    /**
     * A saved absolute position, written only by movePopupWindow and reapplied in initPop when
     * either value is non-zero.
     */
    private double moveX, movieY;

    /**
     * The last drag offset reported by the adapter or the move listener, reapplied when the popup
     * is rebuilt.
     */
    private int offsetX, offsetY;

    private int clickType = CLICK_TYPE_CLOSE;

    private MinimizeToolsAdapter adapter;

    /**
     * Constructing a second object after the singleton exists throws.
     */
    private MinimizeToolsPopupWindow() {
        if (instance != null)
            throw new RuntimeException("instance is exist!");
    }

    /**
     * volatile, so the double-checked lock in getInstance publishes a fully constructed instance.
     */
    private static volatile MinimizeToolsPopupWindow instance = null;

    public static MinimizeToolsPopupWindow getInstance() {
        if (instance == null) {
            synchronized (MinimizeToolsPopupWindow.class) {
                if (instance == null) {
                    instance = new MinimizeToolsPopupWindow();
                }
            }
        }
        return instance;
    }

    /**
     * The map gives lookup by type, and the list keeps display order; the list object itself is
     * passed to the adapter in initPopupWindow.
     */
    private Map<ToolsMinimizeType, MinimizeToolsBean> minimizeToolsMap = new HashMap<>();
    private ArrayList<MinimizeToolsBean> minimizeToolsBeans = new ArrayList<>();
    /**
     * Tool types recorded by saveReconnectStatus. Entries are appended and never cleared here, and
     * removeReconnectStatus drops only the first matching entry.
     */
    private ArrayList<ToolsMinimizeType> saveReconnectStatus = new ArrayList<>();

    public void saveReconnectStatus() {
        for (MinimizeToolsBean bean : minimizeToolsBeans) {
            saveReconnectStatus.add(bean.type);
        }
    }

    public boolean hasSaveConnectLostMiniType(ToolsMinimizeType type) {
        return saveReconnectStatus != null && saveReconnectStatus.contains(type);
    }

    public boolean isAddMiniType(ToolsMinimizeType type) {
        return minimizeToolsMap != null && minimizeToolsMap.containsKey(type);
    }

    public void removeReconnectStatus(ToolsMinimizeType type) {
        if (saveReconnectStatus != null)
            saveReconnectStatus.remove(type);
    }

    /**
     * The root view and Activity are captured on every call, and the popup is built only when none
     * exists. With one tool the single layout is used. Otherwise a retracted window stays
     * retracted, and any other state expands; for example, adding a second tool while the single
     * layout shows (clickType CLOSE) calls doOpen.
     */
    public void addMinimizeTool(Activity activity, ToolsMinimizeType showType, String content, boolean isEnableClose) {
        mRootView = activity.getWindow().getDecorView().getRootView();
        mActivity = activity;
        if (popupWindow == null) {
            initPop();
        }

        MinimizeToolsBean bean = MinimizeToolsBean.createBeanWithType(showType, content, isEnableClose);
        minimizeToolsMap.put(showType, bean);
        minimizeToolsBeans.add(bean);
        if (minimizeToolsBeans.size() == 1) {
            doSingle();
        } else if (clickType == CLICK_TYPE_CLOSE || clickType == CLICK_TYPE_OPEN) {
            doOpen();
        } else if (clickType == CLICK_TYPE_RETRACT) {
            doRetract();
        }
        // Only a teacher builds the packUpTools list of minimized tools.
        if (TKUserUtil.mySelf_isTeacher()) {
            sendMinify();
        }
    }

    /**
     * Each minimized type maps to a fixed name in list order; red packets and both grouping types
     * add nothing to the array.
     */
    private void sendMinify() {
        JSONObject jsonObject = new JSONObject();
        JSONArray array = new JSONArray();
        for (int i = 0; i < minimizeToolsBeans.size(); i++) {
            ToolsMinimizeType type = minimizeToolsBeans.get(i).type;
            switch (type) {
                case wei_qi:
                    array.put("WeiQi");
                    break;
                case answer:
                    array.put("Question");
                    break;
                case synchronous_edit:
                    array.put("CoopEditor");
                    break;
                case small_white_board:
                    array.put("BlackBoard_new");
                    break;
                case red_packets:

                    break;
                case group_random:
                    break;
                case group_manual:
                    break;
            }
        }
        try {
            jsonObject.put("packUpTools", array);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Rebuilds the popup after a dismiss while tools are still listed, using the root view kept
     * from the last add. It does nothing if a popup already exists or if no tool was ever added.
     */
    public void recoveryPop() {
        if (minimizeToolsBeans != null && !minimizeToolsBeans.isEmpty() && mRootView != null && popupWindow == null) {
            initPop();
            if (minimizeToolsBeans.size() == 1) {
                doSingle();
            } else if (clickType == CLICK_TYPE_CLOSE || clickType == CLICK_TYPE_OPEN) {
                doOpen();
            } else if (clickType == CLICK_TYPE_RETRACT) {
                doRetract();
            }
        }
    }

    /**
     * Removes the tool from both collections. An empty list tears the popup down; otherwise the
     * layout is re-chosen only while a popup exists.
     */
    public void removeMinimizeTool(ToolsMinimizeType showType) {
        MinimizeToolsBean bean = minimizeToolsMap.remove(showType);
        minimizeToolsBeans.remove(bean);
        if (minimizeToolsBeans.isEmpty()) {
            dismiss();
            return;
        }
        if (popupWindow != null) {
            if (minimizeToolsBeans.size() == 1) {
                doSingle();
            } else if (clickType == CLICK_TYPE_CLOSE || clickType == CLICK_TYPE_OPEN) {
                doOpen();
            } else if (clickType == CLICK_TYPE_RETRACT) {
                doRetract();
            }
        }
    }

    /**
     * The window is shown at its default spot first. The saved absolute position is applied next
     * and the saved drag offset last, so the drag offset has the final say. In playback the window
     * ignores touches.
     */
    private void initPop() {
        initPopupWindow();
        showPopupWindow(mRootView);
        if (moveX != 0 || movieY != 0) {
            movePopupWindow(mRootView, moveX, movieY, isHaiPing);
        }
        if (offsetX != 0 || offsetY != 0) {
            PopupWindowTools.movePopupWindow(popupWindow, offsetX, offsetY);
        }
        if (TKUserUtil.mySelf_isPlayback()) {
            popupWindow.setTouchable(false);
        } else {
            popupWindow.setTouchable(true);
        }
        popupWindow.update();
    }

    int height;


    /**
     * Inflates a fresh content view on every rebuild and binds a horizontal list that cannot
     * scroll. The popup starts at 189 x 67 dp. The touch listener is created only while the field
     * is null, and dismiss clears it so each rebuild gets a new one tied to the new popup.
     */
    private void initPopupWindow() {
        contentView = LayoutInflater.from(mActivity).inflate(R.layout.tk_minimize_tools_pop, null);
        height = contentView.getMeasuredHeight();
        tvSingleContent = contentView.findViewById(R.id.tk_tv_content);
        tvSingleTitle = contentView.findViewById(R.id.tk_tv_title);
        recyclerView = contentView.findViewById(R.id.tk_recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mActivity, LinearLayoutManager.HORIZONTAL, false) {
            @Override
            public boolean canScrollHorizontally() {
                return false;
            }
        };
        recyclerView.setLayoutManager(linearLayoutManager);
        ivClose = contentView.findViewById(R.id.tk_iv_close);
        ivClose.setOnClickListener(this);
        tv_min_group_discussion = (TextView) contentView.findViewById(R.id.tv_min_group_discussion);
        adapter = new MinimizeToolsAdapter(mActivity, minimizeToolsBeans);
        adapter.setNeedScaleView(false);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // measure(0, 0) is an unspecified measure, so the content's measured size is available to
        // doRetract later.
        contentView.measure(0, 0);
        if (popupWindow == null)
            popupWindow = new PopupWindow(KeyBoardUtil.dp2px(mActivity, 189), KeyBoardUtil.dp2px(mActivity, 67));
        popupWindow.setContentView(contentView);
        // A fully transparent background lets the layout's own shape show.
        popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        popupWindow.setOutsideTouchable(false);
        popupWindow.setTouchable(true);
        popupWindow.setAnimationStyle(R.style.tk_group_in);

        if (movePopupwindowTouchListener == null) {
            movePopupwindowTouchListener = new MovePopupwindowTouchListener(popupWindow, mActivity);
            movePopupwindowTouchListener.setOnMoveListener(this);
            movePopupwindowTouchListener.setOnClickListener(this);
        }
        contentView.setOnTouchListener(movePopupwindowTouchListener);
    }

    /**
     * Linear scan of the list; isAddMiniType answers the same question from the map.
     */
    public boolean isMinimize(ToolsMinimizeType type) {
        if (minimizeToolsBeans == null || minimizeToolsBeans.size() == 0) {
            return false;
        }
        for (MinimizeToolsBean bean : minimizeToolsBeans) {
            if (bean.type == type) {
                return true;
            }
        }
        return false;
    }


    /**
     * The popup is shown only if it is not already visible, centred horizontally on the anchor.
     * For example, an anchor 1080 px wide at x 0 with a 500 px popup gives x = 0 + 580 / 2 = 290.
     * The y value is the anchor height minus the popup height. A finishing Activity skips the
     * show.
     */
    private void showPopupWindow(View anchor) {
        if (!popupWindow.isShowing()) {
            movePopupwindowTouchListener.setView(anchor);
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            int x = location[0];
            int y = location[1];
            int windowWidth = anchor.getMeasuredWidth();
            int windowHeight = anchor.getMeasuredHeight();
            int widthOffset = windowWidth - popupWindow.getWidth();
            int heightOffset = windowHeight - popupWindow.getHeight();

            if (mActivity != null) {
                if (mActivity.isFinishing()) {
                    return;
                }
                popupWindow.showAtLocation(anchor, Gravity.NO_GRAVITY, x + widthOffset / 2, heightOffset);
            }
        }
    }

    @Override
    public void onClick() {

    }

    /**
     * The one button cycles by state: in the single layout it closes the tool, when open it
     * retracts, and when retracted it opens.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tk_iv_close) {
            if (clickType == CLICK_TYPE_CLOSE) {
                doClose();
            } else if (clickType == CLICK_TYPE_OPEN) {
                doRetract();
            } else if (clickType == CLICK_TYPE_RETRACT) {
                doOpen();
            }
        }
    }

    /**
     * In the single layout the first bean is the only tool. Its own window is closed, the tool is
     * removed from both collections, and the popup is dismissed. An empty list just dismisses.
     */
    private void doClose() {
        if (minimizeToolsBeans.size() <= 0) {
            dismiss();
            return;
        }
        MinimizeToolsBean bean = minimizeToolsBeans.get(0);
        if (bean == null) return;

        switch (bean.type) {

            case wei_qi:
                WeiQiWebViewUtil.openWeiQi(false);
                break;
            case answer:
                AnswerPopupWindow.getInstance().closeAnswerPopup();
                break;
            case red_packets:

                break;
            case group_random:
                // Grouping does not close directly; a quit-confirmation prompt from the grouping
                // window is shown instead.
                RandomGroupingDetailsPopupWindow.getInstance().showExceptionRemind(R.string.group, mActivity.getString(R.string.quit_group_tip),
                        mActivity.getString(R.string.no), mActivity.getString(R.string.exit), CLICK_TYPE_CLOSE, null);
                break;
            case group_manual:
                ManualGroupingDetailsPopupWindow.getInstance().showExceptionRemind(R.string.group, mActivity.getString(R.string.quit_group_tip),
                        mActivity.getString(R.string.no), mActivity.getString(R.string.exit), CLICK_TYPE_CLOSE, null);
                break;
            case small_white_board:
                ToolCaseMgr.getInstance().mSmallWhiteBoardPopupWindow.closePopWindow();
                break;
            case synchronous_edit:

                break;
        }

        minimizeToolsBeans.remove(minimizeToolsMap.remove(bean.type));
        dismiss();
    }

    /**
     * Hides the texts and the button and shows only the first icon; tapping that icon is what
     * expands again, through onAdapterClick.
     */
    private void doRetract() {
        tvSingleTitle.setVisibility(View.GONE);
        tvSingleContent.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
        clickType = CLICK_TYPE_RETRACT;
        ArrayList<MinimizeToolsBean> clickBeans = new ArrayList<>();
        clickBeans.add(minimizeToolsBeans.get(0));
        adapter.updateData(clickBeans);

        popupWindow.update(contentView.getMeasuredHeight(), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The width is 56 dp plus 64 dp per tool, so three tools give 56 + 192 = 248 dp.
     */
    private void doOpen() {
        ivClose.setImageResource(R.drawable.tk_img_retract);
        ivClose.setVisibility(View.VISIBLE);
        clickType = CLICK_TYPE_OPEN;
        adapter.updateData(minimizeToolsBeans);

        tvSingleTitle.setVisibility(View.GONE);
        tvSingleContent.setVisibility(View.GONE);
        popupWindow.update(KeyBoardUtil.dp2px(mActivity, 56 + 64 * minimizeToolsBeans.size()), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * The close button shows only for a teacher, only when the tool is not synchronous editing,
     * and only when it allows closing; it adds 76 dp of width instead of 15. The title adds 20 dp
     * per character, capped at 120. A 4-character title gives dp(56 + 15 + 80) + dp(76), and an
     * 8-character title is held at 120 dp.
     */
    private void doSingle() {
        MinimizeToolsBean bean = minimizeToolsBeans.get(0);
        if (bean == null) return;
        int fw = 15;
        if (TKUserUtil.mySelf_isTeacher() && bean.type != ToolsMinimizeType.synchronous_edit && bean.isEnableClose) {
            ivClose.setImageResource(R.drawable.tk_min_close);
            ivClose.setVisibility(View.VISIBLE);
            fw = 76;
        } else {
            ivClose.setVisibility(View.GONE);
        }
        tvSingleTitle.setVisibility(View.VISIBLE);

        clickType = CLICK_TYPE_CLOSE;

        tvSingleTitle.setText(minimizeToolsBeans.get(0).toolsTitle);
        tvSingleContent.setVisibility(View.GONE);

        ArrayList<MinimizeToolsBean> clickBeans = new ArrayList<>();
        clickBeans.add(minimizeToolsBeans.get(0));
        adapter.updateData(clickBeans);

        int length = 0;
        String title = mActivity.getString(minimizeToolsBeans.get(0).toolsTitle);


        if (!TextUtils.isEmpty(title)) {
            length = title.length() * 20;
            if (length > 120) length = 120;
        }
        popupWindow.update(KeyBoardUtil.dp2px(mActivity, 56 + 15 + length) + KeyBoardUtil.dp2px(mActivity, fw), ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * 调用这个方法移动popupWindow
     *
     * @param anchor
     * @param moveX    popupWindow的x坐标
     * @param moveY    popupWindow的y坐标
     * @param isHaiPin
     */
    private void movePopupWindow(View anchor, double moveX, double moveY, boolean isHaiPin) {
        // These values are stored so initPop can reapply the same position after a rebuild.
        this.mRootView = anchor;
        this.moveX = moveX;
        this.movieY = moveY;
        this.isHaiPing = isHaiPin;
        PopupWindowTools.movePopupWindow(popupWindow, anchor, moveX, moveY, isHaiPin);
    }

    /**
     * Only records the offset; the move listener positions the window itself.
     */
    @Override
    public void onMove(int x, int y) {
        offsetX = x;
        offsetY = y;
    }

    /**
     * The popup and touch listener are dropped, but the tool collections are kept, so recoveryPop
     * or the next add can rebuild the same content.
     */
    public void dismiss() {
        if (popupWindow != null) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            popupWindow = null;
        }
        movePopupwindowTouchListener = null;
    }

    /**
     * Clears only the static reference; the next getInstance call creates an object with empty
     * collections.
     */
    public void destroy() {
        instance = null;
    }

    /**
     * Playback ignores taps, and a tap on the retracted icon only expands the window. Otherwise
     * the tool is removed from the list before its own window is told to leave the minimized
     * state.
     */
    @Override
    public void onAdapterClick(MinimizeToolsBean mData) {
        if (TKUserUtil.mySelf_isPlayback()) {
            return;
        }
        if (clickType == CLICK_TYPE_RETRACT) {
            doOpen();
            return;
        }
        removeMinimizeTool(mData.type);
        switch (mData.type) {
            case small_white_board:
                ToolCaseMgr.getInstance().mSmallWhiteBoardPopupWindow.doMinimizeEvent(false);
                break;
            case group_manual:
                ManualGroupingDetailsPopupWindow.getInstance().doMinimizeEvent(false);
                break;
            case group_random:
                RandomGroupingDetailsPopupWindow.getInstance().doMinimizeEvent(false);
                break;
            case red_packets:

                break;
            case wei_qi:
                ToolCaseMgr.getInstance().doMinimizeWeiQi(false);
                break;
            case answer:
                AnswerPopupWindow.getInstance().doMinimizeEvent(false);
                break;
            case synchronous_edit:
                ToolCaseMgr.getInstance().syncEditView.doMinimizeEvent(false);
                break;
        }
    }

    @Override
    public void onAdapterMove(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        // Moves the window to the offset; -1 for width and height keeps the current size, and true
        // forces the update.
        popupWindow.update(offsetX, offsetY, -1, -1, true);
    }
}
