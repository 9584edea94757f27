/*
 * Manages a draggable floating panel that hosts a web-based collaborative editor inside a room
 * layout, showing and hiding it in response to room messages. Notifications registered in initData
 * arrive in didReceivedNotification and are handled on the UI thread. Room messages are routed by
 * message ID to onRemotePubMsg or onRemoteDelMsg, which update local state and forward payloads to
 * the page through nativeToJavaScriptAction. Payloads for the page are queued in cachePubMsgList
 * until the web view reports its editor ready, then replayed by loadUrlReady. A teacher's drags
 * and full-screen toggles are published to the room, with drag positions sent as fractions of the
 * free space so each receiver converts them against its own layout size; setRootView must supply
 * the containers before anything can be shown.
 */
package com.zalnotra.ui.synchronousediting;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.utils.NotificationCenter;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.toolcase.minimize.MinimizeToolsPopupWindow;
import com.zalnotra.toolcase.minimize.ToolsMinimizeType;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.Tools;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.google.gson.JsonParseException;

/**
 * 同步协作编辑器
 */
public class TKSyncEditView implements View.OnTouchListener, LanguageOptionPopupWindow.PopupWindowListener, NotificationCenter.NotificationCenterDelegate, TKSyncEditWebView.WebViewLoadUrlCallBack {

    private String TAG = "TKSyncEditView";
    private Context mContext;
    private TKSyncEditWebView webView;
    private TextView tvLanguageSelect;
    private TextView tvTitle;
    private RelativeLayout rootLayout;
    private View wbContainer;
    private View contentView;// 编辑器的view
    /**
     * Defaults to Textile and is reset to that value by dismiss; both local selection and
     * CoopEditor_changeLang messages overwrite it, and it is shown in tvLanguageSelect whenever
     * the panel is shown.
     */
    private String languageString = "Textile";//记录用户选择的语言
    private boolean isFullScreen = false;// 全屏状态
    //收到发布事件 才添加显示，收到取消事件 则取消
    private boolean isAddCoopEditor = false;// 是否添加了编辑器，包括缩小状态
    /**
     * Derived from the candraw user property in initCanDraw, forced false on notification 24, and
     * also set through setPropertyCanDraw; it gates full-screen toggling and the header styling
     * applied by doCanDraw.
     */
    private boolean isCanDraw = false;// 是否有编辑权限
    private RoomUser user;// 当前用户
    /**
     * Set while a CoopEditor_noSyncScroll message is published and cleared when it is deleted;
     * while true, local language changes reach the page but are not published to the room.
     */
    private boolean isNoSyncScroll = false;
    /**
     * Fractions received in coopEditorDrag messages; the initial -1 marks that none has arrived,
     * which makes addViewForRootContainer center the panel instead.
     */
    private double percentLeft = -1;
    private double percentTop = -1;

    private ImageView ivFullScreen;
    private ImageView ivMinimize;

    //popup各种参数
    int contentViewWidth;
    /**
     * Panel size in pixels, recomputed from fixed dp sizes by initPopupWindowSize or from the web
     * container height by centerViewForWebContainer.
     */
    int contentViewHeight;
    /**
     * Kept at 0 here; every position and fraction calculation subtracts it, so raising it shrinks
     * both the drag area and the range used for fractions.
     */
    int margin = 0; // 编辑器和父容器的边缘距离
    /**
     * Shared by all placement methods; both setLayoutParams overloads reuse it, so
     * addViewForRootContainer, recoveryNotFullState or centerViewForWebContainer must have
     * assigned it first.
     */
    RelativeLayout.LayoutParams layoutParams;//记录拖动位置
    /**
     * Last raw screen coordinates seen by onTouch, used to compute the delta of each move event.
     */
    private int tempRawX = 0;
    private int tempRawY = 0;
    /**
     * Top-left margins last applied by either setLayoutParams overload; recoveryNotFullState
     * restores them and ACTION_UP turns them into the fractions it publishes.
     */
    private int lastMoveLeft;
    private int lastMoveTop;

    LanguageOptionPopupWindow languageOptionPopupWindow;
    /**
     * Page messages built while the web editor was not ready; replayed by loadCachePubMsg and
     * emptied only by dismiss.
     */
    ArrayList<JSONObject> cachePubMsgList = new ArrayList<>();

    /**
     * Registers the notification observers immediately, so onDestroy must be called to unregister
     * this instance.
     */
    public TKSyncEditView(Context context) {
        mContext = context;
        initData();
    }

    /**
     * Must be called before the panel can appear, because showPopupWindow returns early while
     * wbContainer is null; if the editor was already published when the root arrives, it is shown
     * right away.
     */
    public void setRootView(View v, RelativeLayout rootLayout) {
        this.wbContainer = v;
        this.rootLayout = rootLayout;
        // Refreshes edit permission from the user captured in initData before any view applies it.
        initCanDraw();
        TKLog.d(TAG, "setRootView  isAddCoopEditor=" + isAddCoopEditor);
        if (isAddCoopEditor) {
            showPopupWindow();
        }
    }

    /**
     * Acts only while a CoopEditor message is in effect and the panel has been inflated; otherwise
     * it is a no-op.
     */
    public void setVisibility(int value) {
        if (isAddCoopEditor && contentView != null) {
            contentView.setVisibility(value);
        }
    }

    public boolean isShow() {
        return isAddCoopEditor;
    }

    /**
     * A missing user or a missing candraw key both mean no edit permission; otherwise the property
     * value is interpreted by Tools.isTure.
     */
    private void initCanDraw() {
        if (user != null && user.getProperties().containsKey("candraw")) {
            isCanDraw = Tools.isTure(user.getProperties().get("candraw"));
        } else {
            isCanDraw = false;
        }
    }

    /**
     * Pads use 517x368 dp and phones 380x291 dp, both converted to pixels for the current density.
     */
    private void initPopupWindowSize() {
        if (Tools.isPad()) {
            contentViewWidth = KeyBoardUtil.dp2px(mContext, 517);
            contentViewHeight = KeyBoardUtil.dp2px(mContext, 368);// 平板
        } else {
            contentViewWidth = KeyBoardUtil.dp2px(mContext, 380);
            contentViewHeight = KeyBoardUtil.dp2px(mContext, 291);// 手机端
        }
    }

    /**
     * Places the panel at its floating size: at the last received drag fractions when both are
     * non-negative, otherwise centered. Example: fractions 0.5 and 0.25 in a 1000x600 root with a
     * 380x291 panel and margin 0 give left 0.5*620=310 and top 0.25*309=77.
     */
    public void addViewForRootContainer() {
        if (rootLayout == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        initPopupWindowSize();
        layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
        } else {
            layoutParams.width = contentViewWidth;
            layoutParams.height = contentViewHeight;
        }
        // Clears centering left from a previous placement so the margins set later take effect;
        // the centered branch adds it back.
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        if (percentLeft >= 0 && percentTop >= 0) {
            // 如果存在联动拖动百分比数据
            if (contentView.getParent() != null) {
                // Detached first so it can be added again with the new layout parameters.
                rootLayout.removeView(contentView);
            }
            rootLayout.addView(contentView, layoutParams);
            //按百分比换算位置
            int screenWidth = rootLayout.getWidth();
            int screenHeight = rootLayout.getHeight();
            // The fraction scales the free space, not the full width, so 1.0 puts the panel's
            // right edge at the root's right edge minus margin.
            int moveLeftScreen = (int) (percentLeft * (screenWidth - margin - layoutParams.width));
            int moveTopScreen = (int) (percentTop * (screenHeight - margin - layoutParams.height));
            // Goes through setLayoutParams, which does nothing in full screen or playback, leaving
            // the panel where addView placed it.
            setLayoutParams(moveLeftScreen, moveTopScreen);
        } else {
            // 不存在联动拖动百分比数据
            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            if (contentView.getParent() != null) {
                rootLayout.removeView(contentView);
            }
            rootLayout.addView(contentView, layoutParams);
        }
    }

    /**
     * Restores the floating size and the last applied drag margins, without consulting the
     * received fractions.
     */
    public void recoveryNotFullState() {
        if (rootLayout == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        initPopupWindowSize();
        layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
        } else {
            layoutParams.width = contentViewWidth;
            layoutParams.height = contentViewHeight;
        }

        layoutParams.topMargin = lastMoveTop;
        layoutParams.leftMargin = lastMoveLeft;
        if (contentView.getParent() != null) {
            rootLayout.removeView(contentView);
        }
        rootLayout.addView(contentView, layoutParams);
    }

    /**
     * Sizes the panel to the web container's full height with the device's floating aspect ratio
     * and centers it over that container. Example on a phone: height 582 gives width
     * 582*380/291=760, and a 1000 px wide container gives left margin (1000-760)/2=120; a
     * container narrower than the panel clamps the margin to 0.
     */
    public void centerViewForWebContainer() {
        if (rootLayout == null) {
            return;
        }
        if (contentView == null) {
            return;
        }
        contentViewHeight = wbContainer.getHeight();
        if (Tools.isPad()) {
            contentViewWidth = contentViewHeight * 517 / 368;// 平板
        } else {
            contentViewWidth = contentViewHeight * 380 / 291;// 手机端,根据高度计算宽度
        }
        layoutParams = (RelativeLayout.LayoutParams) contentView.getLayoutParams();
        if (layoutParams == null) {
            layoutParams = new RelativeLayout.LayoutParams(contentViewWidth, contentViewHeight);
        }
        layoutParams.width = contentViewWidth;
        layoutParams.height = contentViewHeight;

        // Both CENTER_IN_PARENT and explicit margins are set; the margins come from wbContainer's
        // measured size while the rule applies within rootLayout.
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);

        int leftValue = Math.max(((wbContainer.getMeasuredWidth() - contentViewWidth) / 2), 0);
        int topValue = Math.max(((wbContainer.getMeasuredHeight() - contentViewHeight) / 2), 0);
        layoutParams.topMargin = topValue;
        layoutParams.leftMargin = leftValue;
        if (contentView.getParent() != null) {
            rootLayout.removeView(contentView);
        }
        rootLayout.addView(contentView, layoutParams);
    }

    /**
     * The first call inflates the layout and wires it through initView; later calls reuse the same
     * view, reload the page and reapply the permission styling. The panel is then centered in full
     * screen or placed floating otherwise.
     */
    public void showPopupWindow() {
        TKLog.d(TAG, "showPopupWindow  height=" + contentViewHeight);
        if (wbContainer == null) {
            return;
        }
        if (contentView == null) {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.tk_dialog_sync_edit, null);
            // The whole panel takes touches for dragging and for title double-tap detection in
            // onTouch.
            contentView.setOnTouchListener(this);
            initView(); // 初始化 view
        } else {
            if (webView != null) {
                webView.LoadWebUrl();
            }
            doCanDraw();// 最外层不重新加载的话，状态需要还原重置下
        }
        contentView.setVisibility(View.VISIBLE); // 如果之前是隐藏状态，切换为显示状态
        if (!TextUtils.isEmpty(languageString)) {
            tvLanguageSelect.setText(languageString);
        }
        if (isFullScreen) { //全屏
            centerViewForWebContainer();
        } else {
            addViewForRootContainer();
        }
    }

    /**
     * Binds the child views and their click handlers; it runs once per inflated layout and must
     * finish before doCanDraw, which dereferences these views.
     */
    private void initView() {
        webView = contentView.findViewById(R.id.web_view_sync_edit);
        webView.setCallBack(this);

        tvLanguageSelect = contentView.findViewById(R.id.tv_language_select);
        if (!TextUtils.isEmpty(languageString)) {
            tvLanguageSelect.setText(languageString);
        }
        tvLanguageSelect.setOnClickListener(view -> {
            if (TKUserUtil.mySelf_isPlayback()) { //回放不可操作
                return;
            }
            // The language popup is created lazily and kept for later clicks; its selection and
            // dismissal come back through onSelectLanguage and onDisMiss.
            if (languageOptionPopupWindow == null) {
                languageOptionPopupWindow = new LanguageOptionPopupWindow(mContext);
                languageOptionPopupWindow.setListener(this);
            }
            languageOptionPopupWindow.showPop(view, languageString);
            // The arrow flips to up while the popup is open; onDisMiss puts back the down arrow
            // that matches the permission.
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.tk_img_up), null);
        });

        tvTitle = contentView.findViewById(R.id.tv_title);

        ivFullScreen = contentView.findViewById(R.id.iv_full_screen);
        // Hidden for non-teachers here, but doCanDraw, called at the end of initView, shows it
        // again whenever edit permission is on.
        if (!TKUserUtil.mySelf_isTeacher()) {
            ivFullScreen.setVisibility(View.GONE);
        }
        ivFullScreen.setOnClickListener(view -> {
            if (TKUserUtil.mySelf_isPlayback()) { //回放不可操作
                return;
            }
            clickFullScreen();
        });

        ivMinimize = contentView.findViewById(R.id.tk_iv_minimize);
        if (!TKUserUtil.mySelf_isPatrolAndParent()) { //巡课不显示缩小按钮
            ivMinimize.setVisibility(View.VISIBLE);
            // Minimizing hides the panel and registers it in the shared minimize container.
            ivMinimize.setOnClickListener(v -> doMinimizeEvent(true));
        }
        doCanDraw();
    }

    /**
     * Toggles full screen locally, then publishes the new state: entering publishes
     * CoopEditor_fullScreen and leaving deletes it, which receivers handle in onRemotePubMsg and
     * onRemoteDelMsg. Does nothing without edit permission.
     */
    private void clickFullScreen() {
        if (!isCanDraw) {
            return;
        }
        isFullScreen = !isFullScreen;
        changeFullScreen();
        // 联动全屏
        setPropertyCanDraw(isCanDraw);
        // An empty object is sent as the message body in both directions.
        JSONObject array = new JSONObject();
        if (isFullScreen) {
            TKRoomManager.getInstance().pubMsg("CoopEditor_fullScreen", "CoopEditor_fullScreen",
                    RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(), array, true, "CoopEditor", null);
        } else {
            TKRoomManager.getInstance().delMsg("CoopEditor_fullScreen", "CoopEditor_fullScreen",
                    RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(), array);
        }
    }

    /**
     * Re-centers after 100 ms on the view's thread, so sizes are read from wbContainer at that
     * later time; only while the editor is added, inflated and in full screen.
     */
    public void setLocalWebFullScreen() {
        if (isAddCoopEditor && contentView != null && isFullScreen) {
            contentView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    centerViewForWebContainer();
                }
            }, 100);
        }
    }

    /**
     * Swaps the toggle icon to match the state and re-places the panel through the same two
     * placement paths as showPopupWindow.
     */
    private void changeFullScreen() {
        if (ivFullScreen != null) {
            if (isFullScreen) {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_default_screen);
            } else {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_full_screen);
            }
        }
        if (isFullScreen) {
            centerViewForWebContainer();
        } else {
            addViewForRootContainer();
        }
    }

    /**
     * Captures the local user once at construction; initCanDraw later reads permissions from this
     * object.
     */
    private void initData() {
        user = TKUserUtil.mySelf();
        // Each id registered here is removed in onDestroy, and the same three are handled in
        // didReceivedNotification.
        NotificationCenter.getInstance().addObserver(this, 103);
        NotificationCenter.getInstance().addObserver(this, 24);
        NotificationCenter.getInstance().addObserver(this, 1);
    }

    /**
     * With edit rights the language picker is enabled, the title gets the editable suffix, the
     * full-screen button is shown and the page gets focus; without them both controls are disabled
     * and the button hidden. The state is also sent to the page as CoopEditor_canDraw, queued if
     * the page is not ready.
     */
    private void doCanDraw() {
        if (contentView == null) {
            return;
        }
        if (isCanDraw) {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.tk_img_down), null);
            tvLanguageSelect.setTextColor(mContext.getColor(R.color.white));
            tvTitle.setText(mContext.getString(R.string.tk_synchronous_collaborative) + "-" + mContext.getString(R.string.tk_editable));
            tvLanguageSelect.setClickable(true);
            ivFullScreen.setClickable(true);
            ivFullScreen.setVisibility(View.VISIBLE);
            if (isFullScreen) {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_default_screen);
            } else {
                ivFullScreen.setImageResource(R.drawable.tk_img_edit_full_screen);
            }
            webView.requestFocus();
        } else {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.tk_img_down_unable), null);
            tvLanguageSelect.setClickable(false);
            tvLanguageSelect.setTextColor(mContext.getColor(R.color.color_white_33));
            tvTitle.setText(mContext.getString(R.string.tk_synchronous_collaborative));
            ivFullScreen.setClickable(false);
            ivFullScreen.setVisibility(View.GONE);
        }
        nativeToJavaScriptAction("CoopEditor_canDraw", isCanDraw);

    }

    /**
     * Reapplies styling only when the value changes, so repeated calls with the same value send
     * nothing to the page.
     */
    public void setPropertyCanDraw(boolean canDraw) {
        if (this.isCanDraw != canDraw) {
            isCanDraw = canDraw;
            if (contentView != null) { // 确保body已经初始化，防止doCanDraw()空指针
                doCanDraw();
            }
        }
    }

    /**
     * Applies the picked language locally and sends it to the page immediately; it is published to
     * the room only while isNoSyncScroll is false.
     */
    @Override
    public void onSelectLanguage(String language, int position) {
        languageString = language;
        tvLanguageSelect.setText(language);
        //js选中的值
        JSONObject object = new JSONObject();
        try {
            object.put("lang", language);
            //发送语言改变消息
            nativeToJavaScriptAction("CoopEditor_changeLang", language);
            //处于同步滚动
            if (!isNoSyncScroll) {
                TKRoomManager.getInstance().pubMsg("CoopEditor_changeLang", "CoopEditor_changeLang",
                        RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(), object, true, "CoopEditor", null);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Restores the down arrow replaced when the popup opened, choosing the disabled variant
     * without edit permission.
     */
    @Override
    public void onDisMiss() {
        if (isCanDraw) {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.tk_img_down), null);
        } else {
            tvLanguageSelect.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, mContext.getDrawable(R.drawable.tk_img_down_unable), null);
        }
    }

    /**
     * Resets the editor for reuse: resets the web view, clears queued messages, restores the
     * default language and floating mode, detaches the panel and removes its minimized entry.
     * contentView and its child views are kept, so a later showPopupWindow reloads the page
     * instead of inflating again.
     */
    public void dismiss() {
        if (webView != null) {
            webView.reset();
        }
        cachePubMsgList.clear();
        languageString = "Textile";
        isFullScreen = false;//恢复非全屏状态
        if (contentView != null && rootLayout != null && contentView.getParent() != null) {
            rootLayout.removeView(contentView);
        }
        MinimizeToolsPopupWindow.getInstance().removeMinimizeTool(ToolsMinimizeType.synchronous_edit); //关闭的时候，移除掉
    }

    /**
     * Pairs with the constructor, which registered these observers.
     */
    public void onDestroy() {
        if (webView != null) {
            webView.onDestroy();
        }
        NotificationCenter.getInstance().removeObserver(this, 103);
        NotificationCenter.getInstance().removeObserver(this, 24);
        NotificationCenter.getInstance().removeObserver(this, 1);
    }

    /**
     * All handling is posted to the UI thread through the Activity, so mContext must be an
     * Activity; null args are dropped before that.
     */
    @Override
    public void didReceivedNotification(int id, Object... args) {
        if (args == null) {
            return;
        }
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                switch (id) {
                    case 103:
                        // The ten arguments must arrive in this order and with these types for the
                        // casts to succeed.
                        boolean isPub = (boolean) args[0];
                        String name = (String) args[1];
                        String msgID = (String) args[2];
                        long ts = (long) args[3];
                        Object data = args[4];
                        boolean inlist = (boolean) args[5];
                        String fromID = (String) args[6];
                        String associatedMsgID = (String) args[7];
                        String associatedUserID = (String) args[8];
                        JSONObject ext = (JSONObject) args[9];
                        onRemoteMsg(isPub, name, msgID, ts, data, inlist, fromID, associatedMsgID, associatedUserID, ext);
                        break;
                    case 1://开启关闭权限
                        // Re-reads candraw from the user object before restyling.
                        initCanDraw();
                        doCanDraw();
                        break;
                    case 24: // 踢下线
                        isCanDraw = false;
                        doCanDraw();
                        break;
                    default:
                }
            }
        });
    }

    /**
     * Dispatches on whether the message was published or deleted.
     */
    private void onRemoteMsg(boolean isPub, String name, String id, long ts, Object data, boolean inlist, String fromID,
                             String associatedMsgID, String associatedUserID, JSONObject ext) {

        if (isPub) {
            onRemotePubMsg(name, id, ts, data, inlist, fromID, associatedMsgID, associatedUserID, ext);
        } else {
            onRemoteDelMsg(name, id, ts, data, inlist, fromID, associatedMsgID, associatedUserID, ext);
        }
    }

    /**
     * Switches on the message ID, not its name, and ignores unknown IDs. Editor payloads go to the
     * page through nativeToJavaScriptAction, which queues them while the page is loading.
     */
    private void onRemotePubMsg(String name, String id, long ts, Object data, boolean inlist, String fromID,
                                String associatedMsgID, String associatedUserID, JSONObject ext) {
        switch (id) {
            case "CoopEditor":
                // Set even when the panel stays minimized, so setRootView and setVisibility treat
                // the editor as present.
                isAddCoopEditor = true;
                //收到事件，如果没有添加到缩小容器中，则显示编辑器
                if (!MinimizeToolsPopupWindow.getInstance().isAddMiniType(ToolsMinimizeType.synchronous_edit)) {
                    showPopupWindow();
                    // If a minimized state was saved across a lost connection, the panel is shown
                    // and then minimized again, and the saved state is cleared so it applies only
                    // once.
                    if (MinimizeToolsPopupWindow.getInstance().hasSaveConnectLostMiniType(ToolsMinimizeType.synchronous_edit)) {
                        doMinimizeEvent(true);
                        MinimizeToolsPopupWindow.getInstance().removeReconnectStatus(ToolsMinimizeType.synchronous_edit);
                    }
                }
                break;
            case "CoopEditor_message":
                nativeToJavaScriptAction(id, data);
                break;
            case "CoopEditor_changeLang":
                try {
                    // The language payload may arrive as a map or as a JSON string; any parse or
                    // cast error is printed and the rest of this case is skipped.
                    if (data instanceof HashMap) {
                        HashMap language = (HashMap) data;
                        languageString = (String) language.get("lang");
                    } else {
                        JSONObject object = new JSONObject((String) data);
                        languageString = object.getString("lang");
                    }
                    if (tvLanguageSelect != null) {
                        tvLanguageSelect.setText(languageString);
                    }
                    //通知js，编辑器未就绪时先缓存
                    nativeToJavaScriptAction(id, languageString);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case "CoopEditor_scroll":
                // Scroll messages are the only ones forwarded with their inList flag; every other
                // forward sends false.
                nativeToJavaScriptAction(id, data, inlist);
                break;
            case "CoopEditor_fullScreen":
                // Forces full screen on; the matching delete in onRemoteDelMsg turns it off.
                isFullScreen = true;
                changeFullScreen();
                nativeToJavaScriptAction(id, data);
                break;
            case "CoopEditor_noSyncScroll":
                //处于异步滚动状态
                isNoSyncScroll = true;
                nativeToJavaScriptAction(id, true);
                break;
            case "coopEditorDrag":
                try {
                    // The payload is parsed from its string form, and the fractions are stored so
                    // a later addViewForRootContainer can reuse them.
                    JSONObject dragObj = new JSONObject(data.toString());
                    percentLeft = dragObj.optDouble("percentLeft");
                    percentTop = dragObj.optDouble("percentTop");
                    if (contentView != null) {
                        // Posted so placement runs on the view's queue; the double overload
                        // converts the fractions against this device's root size.
                        contentView.post(() -> setLayoutParams(percentLeft, percentTop));
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                break;
        }
    }

    /**
     * Handles removal of the editor, of full screen and of asynchronous scrolling; other IDs are
     * ignored.
     */
    private void onRemoteDelMsg(String name, String id, long ts, Object data, boolean inlist, String fromID,
                                String associatedMsgID, String associatedUserID, JSONObject ext) {
        switch (id) {
            case "CoopEditor":
                //编辑器被取消了
                isAddCoopEditor = false;
                // dismiss keeps contentView, so a later CoopEditor publish reuses it.
                dismiss();
                MinimizeToolsPopupWindow.getInstance().removeReconnectStatus(ToolsMinimizeType.synchronous_edit);
                break;
            case "CoopEditor_fullScreen":
                isFullScreen = false;
                changeFullScreen();
                nativeToJavaScriptAction(id, data);
                break;
            case "CoopEditor_noSyncScroll":
                // 恢复同步滚动
                isNoSyncScroll = false;
                nativeToJavaScriptAction(id, false);
                break;
        }
    }

    /**
     * Shorthand that sends inList as false.
     */
    public void nativeToJavaScriptAction(String type, Object data) {
        nativeToJavaScriptAction(type, data, false);
    }

    /**
     * Wraps the payload as {"jsonData":{"type":type,"data":data},"inList":inlist}. Lists become
     * JSON arrays and maps JSON objects; strings are tried as an object, then as an array, and
     * otherwise kept as text. Null data leaves out the data key. For example "[1,2]" is sent as an
     * array while "abc" stays a string.
     */
    public void nativeToJavaScriptAction(String type, Object data, boolean inlist) {
        JSONObject msgObject = new JSONObject();
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("type", type);
            if (data != null) {
                if (data instanceof ArrayList) {
                    ArrayList cmds = (ArrayList) data;
                    JSONArray array = new JSONArray(cmds);
                    jsonData.put("data", array);
                } else if (data instanceof String) {
                    if (isJsonString((String) data)) {
                        JSONObject dataObj = new JSONObject((String) data);
                        jsonData.put("data", dataObj);
                    } else if (isJsonArray((String) data)) {
                        JSONArray dataArray = new JSONArray((String) data);
                        jsonData.put("data", dataArray);
                    } else {
                        jsonData.put("data", (String) data);
                    }
                } else if (data instanceof Boolean) {
                    jsonData.put("data", (Boolean) data);
                } else if (data instanceof HashMap) {
                    HashMap language = (HashMap) data;
                    jsonData.put("data", new JSONObject(language));
                } else {
                    jsonData.put("data", data);
                }
            }
            msgObject.put("jsonData", jsonData).put("inList", inlist);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Delivered directly only once the web view reports its editor ready; otherwise queued for
        // loadUrlReady.
        if (webView != null && webView.isJsEditorReady()) {
            //  需要等编辑器加载完成后才能使用
            webView.nativeToJavaScriptAction(msgObject);
        } else {
            //编辑器未就绪，先缓存
            cachePubMsgList.add(msgObject);
        }
    }

    /**
     * True when org.json accepts the text as an object; empty or null text gives false.
     */
    public boolean isJsonString(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            new JSONObject(str);
            return true;
        } catch (JsonParseException | JSONException jsonParseException) {
            return false;
        }
    }

    /**
     * True when org.json accepts the text as an array; empty or null text gives false.
     */
    public boolean isJsonArray(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        try {
            new JSONArray(str);
            return true;
        } catch (JsonParseException | JSONException jsonParseException) {
            return false;
        }
    }

    /**
     * Consumes every touch on the panel by returning true. Only teachers act: down records the
     * point and checks for a title double tap, move drags the panel clamped inside the root, and
     * up publishes the position as fractions through coopEditorDrag.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (TKUserUtil.mySelf_isTeacher()) {
            //父容器宽高
            int screenWidth = rootLayout.getWidth();
            int screenHeight = rootLayout.getHeight();
            int rawX = (int) event.getRawX();
            int rawY = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    tempRawX = (int) event.getRawX();
                    tempRawY = (int) event.getRawY();
                    doubleClick(tempRawX, tempRawY);
                    break;
                case MotionEvent.ACTION_MOVE:
                    // Deltas are relative to the previous event, because the saved point advances
                    // on each move.
                    int deltaX = rawX - tempRawX;
                    int deltaY = rawY - tempRawY;
                    int left = contentView.getLeft() + deltaX;
                    int top = contentView.getTop() + deltaY;
                    tempRawX = rawX;
                    tempRawY = rawY;
                    // Clamps the panel inside the root. Example: root width 1000, panel width 380,
                    // margin 0 and a computed left of 700 give 700+380 >= 1000, so left becomes
                    // 620.
                    if (left <= margin) {
                        left = margin;
                    }
                    if (top <= margin) {
                        top = margin;
                    }
                    if (left + contentView.getWidth() >= screenWidth - margin) {
                        left = screenWidth - contentView.getWidth() - margin;
                    }
                    if (top + contentView.getHeight() >= screenHeight - margin) {
                        top = screenHeight - contentView.getHeight() - margin;
                    }
                    setLayoutParams(left, top);
                    break;
                case MotionEvent.ACTION_UP:
                    if (TKUserUtil.mySelf_isTeacher()) {
                        JSONObject dragObj = new JSONObject();
                        try {
                            // Fractions are the last applied margins over the free space. Example:
                            // lastMoveLeft 310 over a range of 620 gives 0.5.
                            dragObj.put("percentLeft", dragPercent(lastMoveLeft, screenWidth - margin - contentView.getWidth()));
                            dragObj.put("percentTop", dragPercent(lastMoveTop, screenHeight - margin - contentView.getHeight()));
                            dragObj.put("isDrag", true);
                        } catch (JSONException e) {
                            throw new RuntimeException(e);
                        }
                        TKRoomManager.getInstance().pubMsg("coopEditorDrag", "coopEditorDrag",
                                RoomPubMsgToIdUtil.getInstance().getToExauditorAddSender(), dragObj, true, "CoopEditor", "");
                    }
                    break;
            }
        }
        return true;
    }

    //按可拖动范围换算百分比，范围为0时返回0
    private double dragPercent(int position, int range) {
        // Example: position 310 in range 620 gives 0.5; range 0 returns 0 instead of the infinity
        // or NaN that double division would give.
        return range == 0 ? 0 : (double) position / range;
    }

    //按拖动后的位置设置边距
    private void setLayoutParams(int left, int top) {
        // Used for local drags; ignored in full screen and during playback, in which case the
        // lastMove values stay unchanged.
        if (isFullScreen) { // 全屏则不拖动
            return;
        }
        if (TKUserUtil.mySelf_isPlayback()) {
            return;
        }
        // Remembered for recoveryNotFullState and for the fractions published on ACTION_UP.
        lastMoveLeft = left;
        lastMoveTop = top;
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(left, top, 0, 0);
        contentView.setLayoutParams(layoutParams);
    }


    //按收到的拖动百分比设置位置
    private void setLayoutParams(double percentX, double percentY) {
        // Converts received fractions with the panel's current on-screen size, the same size
        // onTouch used to compute them. Example: 0.5 in a 1000 px root with a 380 px panel gives
        // left 310.
        if (isFullScreen) { // 全屏则不拖动
            return;
        }
        if (TKUserUtil.mySelf_isPlayback()) {
            return;
        }
        int screenWidth = rootLayout.getWidth();
        int screenHeight = rootLayout.getHeight();

        lastMoveLeft = (int) (percentX * (screenWidth - margin - contentView.getWidth()));
        lastMoveTop = (int) (percentY * (screenHeight - margin - contentView.getHeight()));
        layoutParams.removeRule(RelativeLayout.CENTER_IN_PARENT);
        layoutParams.setMargins(lastMoveLeft, lastMoveTop, 0, 0);
        contentView.setLayoutParams(layoutParams);
    }


    /**
     * 加载未推送的消息
     */
    public void loadCachePubMsg() {
        // Sends queued messages in the order they were queued.
        if (cachePubMsgList == null || cachePubMsgList.isEmpty()) {
            return;
        }
        for (JSONObject item : cachePubMsgList) {
            if (item != null) {
                webView.nativeToJavaScriptAction(item);
            }
        }
    }


    /**
     * 同步协作编辑器加载完毕后回调
     */
    @Override
    public void loadUrlReady() {
        // Flushes messages queued by nativeToJavaScriptAction while the page was loading.
        if (webView != null) {
            loadCachePubMsg();
        }
    }

    /**
     * Time of the previous title tap; reset to 0 after a double tap so a third tap starts over.
     */
    private long mFirstClickTime;
    /**
     * Two title taps within 350 ms count as a double tap.
     */
    private int MAX_LONG_PRESS_TIME = 350;
    private Rect doubleClickRect = null;

    /**
     * A title tap within MAX_LONG_PRESS_TIME of the previous one toggles full screen through
     * clickFullScreen; otherwise it records the time. Taps outside the title are ignored without
     * touching the time. Example: taps at 1000 and 1300 ms toggle; at 1000 and 1400 ms the second
     * only records.
     */
    private void doubleClick(int x, int y) {
        if (TKUserUtil.mySelf_isPlayback()) {
            return;
        }
        if (!isCanDoubleClick(x, y)) {
            return;
        }
        if (System.currentTimeMillis() - mFirstClickTime <= MAX_LONG_PRESS_TIME) {
            mFirstClickTime = 0;
            clickFullScreen();
            return;
        }
        mFirstClickTime = System.currentTimeMillis();
    }

    /**
     * Builds the title's on-screen bounds and tests the raw touch point against them. Without
     * scrolling, getDrawingRect holds width and height in right and bottom, so adding the screen
     * location gives 100,50,300,90 for a 200x40 title at (100,50).
     */
    private boolean isCanDoubleClick(int x, int y) {

        if (doubleClickRect == null) {
            doubleClickRect = new Rect();
        }
        tvTitle.getDrawingRect(doubleClickRect);
        int[] location = new int[2];
        tvTitle.getLocationOnScreen(location);
        doubleClickRect.left = location[0];
        doubleClickRect.top = location[1];
        doubleClickRect.right += location[0];
        doubleClickRect.bottom += location[1];
        return doubleClickRect.contains(x, y);
    }

    /**
     * Minimizing hides the panel and adds it to the shared minimize window; restoring only makes
     * it visible again.
     */
    public void doMinimizeEvent(boolean isMinimize) {
        if (isMinimize) {//执行缩小
            setVisibility(View.GONE);
            MinimizeToolsPopupWindow.getInstance().addMinimizeTool((Activity) mContext, ToolsMinimizeType.synchronous_edit, null, false);
        } else {
            setVisibility(View.VISIBLE);
        }
    }
}
