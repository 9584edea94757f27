/*
 * Drives the portrait live-room screen. It lays out a 9:16 video slot, a whiteboard and a chat
 * panel, then reacts to room callbacks from the base class by creating, moving and playing video
 * views. Video views are built once by getVideoView and kept in videoItemToManyHashMap under a
 * peer id, a "peerId:camera" id or a stream extension id; later callbacks (user joined, property
 * changed, push stream, double-click, removal) look them up there and move them between the
 * teacher panel, the student panel and the full-screen container. screenPeerid records which entry
 * is full-screen, so onRecoveryOldVideo can put it back before another takes its place. Published
 * and deleted room signals drive class begin and over, the elapsed-time timer, notices, sign-in,
 * answer dialogs and chat bans, and onWhiteBoardAction resizes the whiteboard to the aspect the
 * board reports. Leaving goes through exitRoom and ends in onRoomRelease, which tears the room
 * down and finishes the activity.
 */
package com.zalnotra.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.talmeno.bean.ShareDoc;
import com.talmeno.fragment.FaceShareFragment;
import com.talmeno.fragment.WBFragment;
import com.talmeno.interfaces.FragmentUserVisibleHint;
import com.talmeno.interfaces.IWBStateCallBack;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import org.apache.commons.lang3.StringUtils;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.entity.ChatData;
import com.zalnotra.entity.CheckRoomBean;
import com.zalnotra.interfaces.TranslateCallback;
import com.zalnotra.interfaces.UploadPhotoPopupWindowClick;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.RaseHandTipPopWindow;
import com.zalnotra.tools.FunctionSetManage;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TKToast;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.tools.Translate;
import com.zalnotra.tools.TxVideoViewCatchUtils;
import com.zalnotra.ui.holder.TKVLiveRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.live.model.TKSignInModel;
import com.zalnotra.ui.view.ChatInputTextView;
import com.zalnotra.ui.view.FullScreenImageView;
import com.zalnotra.ui.vlive.TKLiveSignDialog;
import com.zalnotra.ui.vlive.TKVLiveNoticeDialog;
import com.zalnotra.ui.vlive.TKVLiveWebViewActivity;
import com.zalnotra.ui.vlive.anwser.TKAnswerDialog;
import com.zalnotra.utils.ChatManager;
import com.zalnotra.utils.DataUtil;
import com.zalnotra.utils.SharePreferenceUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.utils.bgzoom.GestureViewBinder;
import com.zalnotra.viewutils.InputWindowPop;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.tencent.rtmp.TXLiveBase;
import com.tencent.rtmp.TXLiveBaseListener;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

public class LiveVerticalActivity extends TKBaseActivity implements IWBStateCallBack, TranslateCallback, FragmentUserVisibleHint, GestureViewBinder.OnScaleScrollListener, View.OnClickListener, InputWindowPop.InputSelectImageListener, UploadPhotoPopupWindowClick {

    /**
     * Holder built from the inflated activity_live_vertical root in onCreate. Views of the layout
     * are reached through it, so it must exist before initData or any room callback touches a
     * view.
     */
    private TKVLiveRootHolder mRootHolder;
    /**
     * Advert link read once in initData. It is kept so clickClearScreen only toggles the link
     * button when a link exists; the click handler itself reads the URL from RoomInfo again.
     */
    private String linkUrl;
    private WBFragment wbFragment;//白板
    private FaceShareFragment mWb_proto;//共享
    /**
     * Text of the current room notice. It is set by LiveRoomNoticeInform signals and emptied when
     * that signal is deleted. While it is null or empty, clickNotice shows a toast instead of the
     * dialog.
     */
    private String noticeContent;
    private TKVLiveNoticeDialog noticeDialog;

    /*************************************** 视频数据源 ******************************************/
    private int videoScreenWidth;
    /**
     * Size of the full-screen video slot, fixed in initData to a 9:16 portrait box that fits the
     * screen. doubleClickVideo gives the enlarged video exactly this size, and getVideoView scales
     * the placeholder image from the width.
     */
    private int videoScreenHeight;
    /**
     * 73dp converted to pixels. The layout listener in getVideoView compares a video's measured
     * width with this value to tell a small window from a large one.
     */
    private int videoWidth;
    /**
     * Sign-in replay state. When InitSignIn arrives with inList true, its JSON and timestamp are
     * saved here instead of being shown, and each UpdateTime signal replays them while isSign is
     * set. The end action clears the flag.
     */
    private boolean isSign;
    private String signJson;
    private long signTs;
    /**
     * Video views this screen has built, keyed by the id passed to getVideoView: a plain peer id,
     * "peerId:cameraId" for a named camera, or a stream extension id. getVideoView adds entries
     * itself. Entries are removed when a camera is closed or when a publish state falls outside 1
     * to 4.
     */
    public HashMap<String, VideoItemToMany> videoItemToManyHashMap = new HashMap<>();
    /*************************************** 状态 ******************************************/
    private boolean isClearScreen = false;
    /**
     * Map key of the video that doubleClickVideo has moved into vRoomVideoFullscreenRl, or an
     * empty string when there is none. Several places compare it with equals, so it must stay
     * non-null.
     */
    private String screenPeerid = "";
    /**
     * Whether the hand-up button may be shown. It is set only for spectators, in
     * initViewByRoomTypeAndTeacher, from the room check data. clickClearScreen reads it so that
     * restoring the screen does not reveal a button that is not allowed.
     */
    private boolean isShowHandup = false;
    /**
     * Makes onRoomJoin do its setup only once per activity instance, even if the join callback
     * fires again. onDestroy resets it.
     */
    private boolean isRoomJoin = false;
    private InputWindowPop mInputWindowPop;
    private TKAnswerDialog answerDialog;
    private TKLiveSignDialog signDialog;
    private FullScreenImageView mFullScreenImageView;
    /**
     * Aspect mode of the whiteboard: 0 selects 4:3, 1 selects 9:16 portrait, and 2 uses the ratio
     * in irregular. Any other value makes setWhiteBoardCanvasSize size the board to 0 by 0. It
     * starts at 1 and only onWhiteBoardAction changes it.
     */
    private int whiteBoardScale = 1;
    /**
     * Width-to-height ratio used when whiteBoardScale is 2, taken from the board's irregular
     * field. It is reset to 1 whenever another mode is applied.
     */
    private double irregular;

    /**
     * Inflates the layout and builds the holder first, because initData and initListener reach
     * their views through mRootHolder. The status bar colour is then set to black.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_live_vertical, null, false);
        setContentView(view);
        mRootHolder = new TKVLiveRootHolder(view);
        getWindow().setStatusBarColor(ContextCompat.getColor(this, R.color.black));
        //鉴权
        String txLicenceUrl = FunctionSetManage.getInstance().getTxLicenceUrl();
        String txLicenceKey = FunctionSetManage.getInstance().getTxLicenceKey();
        // The Tencent live SDK licence is registered only when both the URL and the key are
        // configured; otherwise neither the listener nor setLicence is called. The listener only
        // uploads the load result and reason to the log.
        if (!TextUtils.isEmpty(txLicenceUrl) && !TextUtils.isEmpty(txLicenceKey)) {
            TXLiveBase.setListener(new TXLiveBaseListener() {
                @Override
                public void onLicenceLoaded(int result, String reason) {
                    TKLog.uploadLog("onLicenceLoaded: result:" + result + ", reason:" + reason);
                }
            });
            TXLiveBase.getInstance().setLicence(this, txLicenceUrl, txLicenceKey);
        }
        initData();
        initListener();
    }

    /**
     * Computes the 9:16 video slot and fills in the room title, id and link button. It sizes the
     * chat panel from the inherited wid and hid, adds both whiteboard fragments, and defers canvas
     * sizing until the whiteboard container has been laid out.
     */
    private void initData() {
        int min = Math.min(ScreenScale.getScreenWidth(this), ScreenScale.getScreenHeight(this));
        int max = Math.max(ScreenScale.getScreenHeight(this), ScreenScale.getScreenWidth(this));
        // Keeps the slot at 9:16 inside the screen using integer math. On a 1080x2400 screen,
        // 1080*16/9 = 1920 fits in 2400, so the slot is 1080x1920. On 1200x1920, 1200*16/9 = 2133
        // exceeds 1920, so the width drops to 1920*9/16 = 1080 and the slot is again 1080x1920.
        if ((min * 16 / 9) > max) {
            min = max * 9 / 16;
        }
        videoScreenWidth = min;
        videoScreenHeight = videoScreenWidth * 16 / 9;
        // Pixel width that the layout listener in getVideoView treats as the small-window width.
        videoWidth = KeyBoardUtil.dp2px(this, 73);

        //房间名称\id
        mRootHolder.vRoomTitleTv.setText(RoomInfo.getInstance().getRoomName());
        mRootHolder.vRoomIdTv.setText("ID:" + RoomInfo.getInstance().getSerial());

        //房间内按钮
        linkUrl = RoomInfo.getInstance().getAdLinkUrl();
        // The link button appears only when RoomInfo provides a non-empty advert URL.
        if (!TextUtils.isEmpty(linkUrl)) {
            mRootHolder.vRoomLinkIv.setVisibility(View.VISIBLE);
        } else {
            mRootHolder.vRoomLinkIv.setVisibility(View.GONE);
        }

        //聊天
        if (!RoomControler.isShowImList()) {
            // Chat is hidden when RoomControler.isShowImList is false, but the chat view is still
            // sized and configured below.
            mRootHolder.tkChatView.setVisibility(View.GONE);
        }
        // 动态设置聊天窗口的大小
        int chatWidth = Math.min(wid, hid) * 7 / 10;
        // The chat panel is 70% of the shorter and 30% of the longer of the inherited wid and hid.
        // With wid 1080 and hid 2400 it is 756 px wide and 720 px tall.
        int chatHeight = Math.max(wid, hid) * 3/10;
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(chatWidth, chatHeight);
        mRootHolder.tkChatView.setLayoutParams(layoutParams);
        // Restyles the chat input into a field 36dp high and at least 110dp wide, with 14dp side
        // padding and the tk_vlive_chat_tips text. The chat view is then flagged with
        // setVLiveType(true).
        ChatInputTextView tvInput = mRootHolder.tkChatView.getTvInput();
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, KeyBoardUtil.dp2px(this, 36));
        tvInput.setMinWidth(KeyBoardUtil.dp2px(this, 110));
        tvInput.setLayoutParams(params);
        tvInput.setBackgroundResource(R.drawable.bg_vlive_chat_input);
        tvInput.setTextSize(14);
        tvInput.setTextColor(ContextCompat.getColor(this,R.color.color_ccffffff));
        tvInput.setText(getString(R.string.tk_vlive_chat_tips));
        tvInput.setPadding(KeyBoardUtil.dp2px(this, 14), 0, KeyBoardUtil.dp2px(this, 14), 0);
        mRootHolder.tkChatView.setVLiveType(true);

        //白板共享
        FragmentManager mManager = getSupportFragmentManager();
        // Each fragment gets its own transaction, so either add can be skipped without affecting
        // the other.
        FragmentTransaction wb = mManager.beginTransaction();
        FragmentTransaction wb_proto = mManager.beginTransaction();
        wbFragment = WhiteBoardConfig.getsInstance().createWhiteBoard(this);
        mWb_proto = WhiteBoardConfig.getsInstance().CreateWhiteBoardView(allMargin);
        // The whiteboard is added only if this instance is not attached and no fragment tagged
        // WBFragment is already in the manager, so a second one is not added to wb_container.
        if (!wbFragment.isAdded() && mManager.findFragmentByTag("WBFragment") == null) {
            wb.add(R.id.wb_container, wbFragment, "WBFragment");
            wb.commit();
        }
        // The share fragment is guarded only by isAdded and is added without a tag.
        if (!mWb_proto.isAdded()) {
            wb_proto.add(R.id.wb_protogenesis, mWb_proto);
            wb_proto.commit();
        }
        mWb_proto.setFragmentUserVisibleHint(this);
        // Sizing is posted so it runs after the whiteboard container has been measured. Called
        // directly here, it would read measured sizes of 0 and set the board to 0 by 0.
        mRootHolder.vRoomWhiteboardRl.post(new Runnable() {
            @Override
            public void run() {
                setWhiteBoardCanvasSize();
            }
        });
    }

    /**
     * Routes the close, notice, camera, video toggle, link and clear buttons, plus the teacher and
     * student video panels, to onClick.
     */
    private void initListener() {
        mRootHolder.vRoomTeacherVideoHiddenRl.setOnClickListener(this);
        mRootHolder.vRoomStudentVideoHiddenRl.setOnClickListener(this);
        mRootHolder.vRoomTeacherVideoFl.setOnClickListener(this);
        mRootHolder.vRoomTeacherVideoShowIv.setOnClickListener(this);
        mRootHolder.vRoomStudentVideoFl.setOnClickListener(this);
        mRootHolder.vRoomStudentVideoShowIv.setOnClickListener(this);
        mRootHolder.vRoomCloseIv.setOnClickListener(this);
        mRootHolder.vRoomNoteIv.setOnClickListener(this);
        mRootHolder.vRoomCameraIv.setOnClickListener(this);
        mRootHolder.vRoomVideoCloseIv.setOnClickListener(this);
        mRootHolder.vRoomLinkIv.setOnClickListener(this);
        mRootHolder.vRoomClearIv.setOnClickListener(this);
        // Registers this activity for translation results, which arrive in onResult.
        Translate.getInstance().setCallback(this, this);

    }

    /**
     * Dispatches by view id. Taps on a video panel follow a small cycle: tapping a visible video
     * shows its hide overlay for 2 seconds, tapping that overlay collapses the video to a show
     * icon, and tapping the icon brings the video back.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.vRoomCloseIv) {
            exitRoom();
        } else if (v.getId() == R.id.vRoomNoteIv) {
            clickNotice();
        } else if (v.getId() == R.id.tv_input) {
            clickInputChat();
        } else if (v.getId() == R.id.vRoomCameraIv) {
            // Switching between front and back camera is offered only in publish states 2 and 3,
            // the same states in which the camera button is made visible. In other states a
            // tips_camera toast is shown. isFrontCamera is inherited.
            if (TKUserUtil.mySelf().getPublishState() == 3 || TKUserUtil.mySelf().getPublishState() == 2) {
                if (isFrontCamera) {
                    isFrontCamera = false;
                    TKRoomManager.getInstance().selectCameraPosition(false);
                } else {
                    isFrontCamera = true;
                    TKRoomManager.getInstance().selectCameraPosition(true);
                }
            } else {
                TKToast.showToast(this, getString(R.string.tips_camera), Toast.LENGTH_SHORT);
            }
        } else if (v.getId() == R.id.vRoomVideoCloseIv) {
            // Flips only the local video. States 1 and 3 swap with each other, and so do 2 and 4,
            // so the audio behaviour that onUserPropertyChanged applies (3 and 1 play audio, 2 and
            // 4 stop it) stays the same. Any other state becomes 0. For example, state 2 becomes
            // 4, so the icon turns to icon_v_video_open and the camera button hides.
            int state = TKUserUtil.mySelf().getPublishState();
            if (state == 1) {
                state = 3;
            } else if (state == 2) {
                state = 4;
            } else if (state == 3) {
                state = 1;
            } else if (state == 4) {
                state = 2;
            } else {
                state = 0;
            }
            // The icon and camera button follow the new state before any property change arrives.
            // onUserPropertyChanged applies the same rule when a publishstate change for this user
            // comes in.
            mRootHolder.vRoomVideoCloseIv.setImageResource((state == 2 || state == 3) ? R.drawable.icon_v_video_close : R.drawable.icon_v_video_open);
            mRootHolder.vRoomCameraIv.setVisibility((state == 2 || state == 3) ? View.VISIBLE : View.GONE);
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", state);
        } else if (v.getId() == R.id.vRoomLinkIv) {
            //广告连接
            Intent intent = new Intent(this, TKVLiveWebViewActivity.class);
            // The web activity receives the advert URL, read again from RoomInfo rather than from
            // linkUrl, under the extra key "url".
            intent.putExtra("url", RoomInfo.getInstance().getAdLinkUrl());
            TKLog.d("  url : " + RoomInfo.getInstance().getAdLinkUrl());
            startActivity(intent);
        } else if (v.getId() == R.id.vRoomClearIv) {
            clickClearScreen();
        } else if (v.getId() == R.id.vRoomStudentVideoFl) {
            // The 2-second overlay starts only when the overlay is hidden, so a second tap during
            // those 2 seconds does nothing. The delayed hide runs even if the overlay was tapped
            // in between.
            if (mRootHolder.vRoomStudentVideoHiddenRl.getVisibility() == View.GONE) {
                mRootHolder.vRoomStudentVideoHiddenRl.setVisibility(View.VISIBLE);
                mRootHolder.vRoomStudentVideoHiddenRl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRootHolder.vRoomStudentVideoHiddenRl.setVisibility(View.GONE);
                    }
                }, 2000);
            }

        } else if (v.getId() == R.id.vRoomStudentVideoHiddenRl) {
            // Collapses the student video: the panel hides and the show icon takes its place.
            mRootHolder.vRoomStudentVideoShowIv.setVisibility(View.VISIBLE);
            mRootHolder.vRoomStudentVideoFl.setVisibility(View.GONE);
            mRootHolder.vRoomStudentVideoHiddenRl.setVisibility(View.GONE);
        } else if (v.getId() == R.id.vRoomStudentVideoShowIv) {
            // Restores the student panel. The overlay stays hidden until the panel is tapped
            // again.
            mRootHolder.vRoomStudentVideoShowIv.setVisibility(View.GONE);
            mRootHolder.vRoomStudentVideoFl.setVisibility(View.VISIBLE);
        } else if (v.getId() == R.id.vRoomTeacherVideoFl) {
            // The teacher panel uses the same 2-second overlay cycle as the student panel above.
            if (mRootHolder.vRoomTeacherVideoHiddenRl.getVisibility() == View.GONE) {
                mRootHolder.vRoomTeacherVideoHiddenRl.setVisibility(View.VISIBLE);
                mRootHolder.vRoomTeacherVideoHiddenRl.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRootHolder.vRoomTeacherVideoHiddenRl.setVisibility(View.GONE);
                    }
                }, 2000);
            }
        } else if (v.getId() == R.id.vRoomTeacherVideoHiddenRl) {
            mRootHolder.vRoomTeacherVideoShowIv.setVisibility(View.VISIBLE);
            mRootHolder.vRoomTeacherVideoFl.setVisibility(View.GONE);
            mRootHolder.vRoomTeacherVideoHiddenRl.setVisibility(View.GONE);
        } else if (v.getId() == R.id.vRoomTeacherVideoShowIv) {
            mRootHolder.vRoomTeacherVideoShowIv.setVisibility(View.GONE);
            mRootHolder.vRoomTeacherVideoFl.setVisibility(View.VISIBLE);
        }
    }

    /**
     * isClearScreen flips on each tap and sets the visibility of the title bar, note button, chat,
     * hand-up and link together. The hand-up and link buttons are touched only when they are
     * allowed to exist, so restoring the screen does not show them otherwise.
     */
    private void clickClearScreen() {
        isClearScreen = !isClearScreen;
        //切换标题、笔记、聊天、举手、广告链接的显示
        mRootHolder.vRoomClearIv.setImageResource(isClearScreen ? R.drawable.icon_v_clear_selected : R.drawable.icon_v_clear);
        mRootHolder.vRoomTitleContainerRl.setVisibility(isClearScreen ? View.GONE : View.VISIBLE);
        //笔记
        mRootHolder.vRoomNoteIv.setVisibility(isClearScreen ? View.GONE : View.VISIBLE);
        //聊天
        mRootHolder.vRoomChatLl.setVisibility(isClearScreen ? View.GONE : View.VISIBLE);
        //举手
        if (RoomSession.isClassBegin && isShowHandup) {
            // Hand-up follows the clear state only while class is running and hand-up is allowed.
            // Otherwise its visibility is left to initViewByRoomTypeAndTeacher.
            mRootHolder.rl_hand_up.setVisibility(isClearScreen ? View.GONE : View.VISIBLE);
        }
        //广告链接
        if (!TextUtils.isEmpty(linkUrl)) {
            mRootHolder.vRoomLinkIv.setVisibility(isClearScreen ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Decides whether the chat input popup may open, and the order of checks matters. Blacklisted
     * users are stopped first with a customToastOnce message. Spectators are then checked against
     * ChatManager's ban. Users for whom mySelf_isPatrolAndParent is true never get the popup and
     * see no message.
     */
    private void clickInputChat() {
        if (TKUserUtil.mySelf().getProperties().containsKey("inblacklist")
                && ((boolean) TKUserUtil.mySelf().getProperties().get("inblacklist"))) {
            TKToast.customToastOnce(this, getString(R.string.tk_vlive_chat_forbidden_words));
            return;
        }
        if (TKUserUtil.mySelf_isSpectator()) {
            if (ChatManager.getInstance().isBanChat()) {
                TKToast.customToast(this, getString(R.string.tk_vlive_chat_forbidden_words3));
            } else {
                if (!TKUserUtil.mySelf_isPatrolAndParent()) {
                    showInputPopup();
                }
            }
        } else if (!TKUserUtil.mySelf_isPatrolAndParent()) {
            showInputPopup();
        }
    }

    /**
     * The popup is built once and reused; it is bound to the shared RoomSession.chatList.
     * showInputPopupWindow receives the inherited wid, the root view, tkChatView and this
     * activity.
     */
    private void showInputPopup() {
        if (mInputWindowPop == null) {
            mInputWindowPop = new InputWindowPop(this, RoomSession.chatList, 0);
            mInputWindowPop.setVLiveType(true);
        }
        mInputWindowPop.showInputPopupWindow(wid, 0, mRootHolder.vRoomRootViewRl, mRootHolder.tkChatView, 0, false, LiveVerticalActivity.this);
    }

    /**
     * If no notice text has arrived yet, a not_notice toast is shown instead of the dialog.
     */
    private void clickNotice() {
        if (TextUtils.isEmpty(noticeContent)) {
            TKToast.showToast(this, R.string.not_notice, Toast.LENGTH_SHORT);
        } else {
            showLiveNoticeDialog();
        }
    }

    /**
     * Back press leaves the room the same way the close button does, instead of just finishing the
     * activity.
     */
    @Override
    public void onBackPressed() {
        exitRoom();
    }

    /**
     * Logs the leave and asks the room manager to leave. It releases at once only when RoomSession
     * already reports not being in the room; otherwise onRoomRelease is reached through
     * onRoomLeave.
     */
    private void exitRoom() {
        TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_click&message=LiveVerticalActivity.exitRoom");
        TKRoomManager.getInstance().leaveRoom();
        if (!RoomSession.isInRoom) {
            onRoomRelease();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isRoomJoin = false;
    }


    /*************************************** TKBaseActivity相关 ******************************************/

    @Override
    public void onRoomRelease() {
        // Tear-down order: reset the session, release the player views, tell the client that
        // leaving completed, destroy the room manager, notify the client of destruction, and only
        // then finish the activity. Both exitRoom and onRoomLeave end here.
        super.onRoomRelease();
        RoomSession.getInstance().resetRoomSession();
        TxVideoViewCatchUtils.getmInstance().onRelease();
        RoomClient.getInstance().leftRoomComplete();
        TKRoomManager.getInstance().destroy();
        RoomClient.getInstance().onRoomDestroy();
        finish();
    }

    /**
     * A leave reported by the room triggers the same release as a user-initiated exit.
     */
    @Override
    public void onRoomLeave() {
        super.onRoomLeave();
        onRoomRelease();
    }

    /**
     * One-time room setup. It zeroes the elapsed-time label, posts the live introduction as a
     * system chat message, fetches blacklist state for students and spectators, shows chat,
     * applies the hand-up rules and passes the hand-up views to RoomOperation.
     */
    @Override
    public void onRoomJoin() {
        super.onRoomJoin();
        // A repeated join callback returns here, so the introduction message is not appended to
        // chatList twice.
        if (isRoomJoin) {
            return;
        }
        isRoomJoin = true;
        updateTime(true);
        // The introduction is added only when it is non-empty. It goes into the shared
        // RoomSession.chatList, which the chat view redraws after notifyChange.
        String mic = RoomInfo.getInstance().getLiveIntroduction();
        if (!TextUtils.isEmpty(mic)) {
            ChatData cdMic = new ChatData();
            cdMic.setStystemMsg(true);
            cdMic.setMessage(mic);
            RoomSession.chatList.add(cdMic);
        }
        mRootHolder.tkChatView.notifyChange();
        // Only students and spectators query their own blacklist state here.
        if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) {
            ChatManager.getInstance().getMeCatchBlackState(LiveVerticalActivity.this);
        }
        mRootHolder.tkChatView.showChat();
        initViewByRoomTypeAndTeacher();
        RoomOperation.getInstance().handAction(mRootHolder.iv_hand_up, mRootHolder.txt_hand_up, mRootHolder.rl_hand_up, this);
    }

    /**
     * Hides the whole panel for the leaving user's role: the teacher video panel for role 0, the
     * student one for role 2. The user's video views stay in videoItemToManyHashMap.
     */
    @Override
    public void onUserLeft(RoomUser user) {
        super.onUserLeft(user);
        if (user.getRole() == 0) {
            mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
        } else if (user.getRole() == 2) {
            mRootHolder.vRoomStudentVideoContainerRl.setVisibility(View.GONE);
        }

    }

    /**
     * For info id 1506, re-attaches media-file videos that the player cache knows about. Only
     * cache keys of the form "peer:name" are used, where the name contains "media" and the media
     * options have video true. Each becomes a full-screen player in vRoomVideoFullscreenRl and
     * sets RoomSession.isPublishMp4.
     */
    @Override
    public void onInfo(int id, String s) {
        super.onInfo(id, s);
        if (id == 1506) {
            for (String peerId : TxVideoViewCatchUtils.getmInstance().getUrlArrayList().keySet()) {
                if (!peerId.contains(":")) {
                    continue;
                }
                // The name is everything after the first colon. For example, the key "u1:media_01"
                // gives "media_01", which matches; a key without a colon was skipped above.
                String name = peerId.substring(peerId.indexOf(":") + 1);
                JSONObject mediaOption = (JSONObject) TxVideoViewCatchUtils.getmInstance().getMediaOptions().get(peerId);
                if (name.contains("media") && mediaOption != null && mediaOption.has("video")) {
                    if (mediaOption.optBoolean("video")) {
                        RoomSession.isPublishMp4 = true;
                        VideoItemToMany videoItemToMany = getVideoView(peerId);
                        videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                        // A view can have only one parent, so it is detached first. addView would
                        // throw IllegalStateException if the view were still in the teacher or
                        // student panel.
                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                        mRootHolder.vRoomVideoFullscreenRl.addView(videoItemToMany.parent);
                        // The params are read back after addView, once the container has given the
                        // child params of its own type, and are then set to fill the full-screen
                        // container.
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                        layoutParams.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                        layoutParams.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                        videoItemToMany.parent.setLayoutParams(layoutParams);
                        RoomMediaManager.getInstance().playVideo(videoItemToMany.peerid, videoItemToMany, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    }
                }
            }
        }
    }

    /**
     * Builds and plays video views for a user who joined with a publishstate above 0, when
     * initTxVideo returns true. A user with no named cameras gets one view under the peer id, and
     * a main camera gets a view under "peerId:mainCamera". A vice camera gets a view registered
     * under "peerId:viceCamera" that is neither attached nor played here; doubleClickVideo does
     * that when it goes full-screen.
     */
    @Override
    public void onUserJoined(RoomUser user, boolean result) {
        super.onUserJoined(user, result);
        if (result) {
            if (user.getPublishState() > 0) {
                if (RoomMediaManager.getInstance().initTxVideo()) {
                    VideoItemToMany videoItemToMany;
                    // This plain-id branch runs only when neither camera name is set. The two
                    // camera branches below are independent checks, and both can run for one user.
                    if (StringUtils.isEmpty(user.getTkMainCamera()) && StringUtils.isEmpty(user.getTkViceCamera())) {
                        if (videoItemToManyHashMap.containsKey(user.getPeerId())) {
                            // An existing entry ends the whole method, not just this branch, so
                            // the later camera branches and the final role-0 check are skipped.
                            return;
                        }
                        videoItemToMany = getVideoView(user.getPeerId());
                        // The cached view is detached before it is added to a panel, because it
                        // may still sit in another container.
                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                        if (user.getRole() == 0) {
                            mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.VISIBLE);
                            mRootHolder.vRoomTeacherVideoFl.addView(videoItemToMany.parent);
                        } else if (user.getRole() == 2 || user.getRole() == 98) {
                            mRootHolder.vRoomStudentVideoFl.addView(videoItemToMany.parent);
                            mRootHolder.vRoomStudentVideoContainerRl.setVisibility(View.VISIBLE);
                            // Users in states 4 and 1 join with their video layer hidden and the
                            // placeholder shown. This matches how onUserPropertyChanged pauses
                            // video in those states.
                            if (user.getPublishState() == 4 || user.getPublishState() == 1) {
                                //视频图层
                                videoItemToMany.txsf_video.setVisibility(View.GONE);
                                videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
                            }
                        }
                        // The params are read back after addView so they have the panel's
                        // FrameLayout type, then set to fill the panel.
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoItemToMany.parent.setLayoutParams(layoutParams);
                        videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                        RoomMediaManager.getInstance().playVideo(videoItemToMany.peerid, videoItemToMany, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                    }
                    // Same placement as above, but keyed and played by the main camera id;
                    // playVideo gets the camera name as an extra argument.
                    if (!StringUtils.isEmpty(user.getTkMainCamera())) {
                        if (videoItemToManyHashMap.containsKey(user.getPeerId() + ":" + user.getTkMainCamera())) {
                            return;
                        }
                        videoItemToMany = getVideoView(user.getPeerId() + ":" + user.getTkMainCamera());
                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                        if (user.getRole() == 0) {
                            mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.VISIBLE);
                            mRootHolder.vRoomTeacherVideoFl.addView(videoItemToMany.parent);
                        } else if (user.getRole() == 2 || user.getRole() == 98) {
                            mRootHolder.vRoomStudentVideoFl.addView(videoItemToMany.parent);
                            mRootHolder.vRoomStudentVideoContainerRl.setVisibility(View.VISIBLE);
                            if (user.getPublishState() == 4 || user.getPublishState() == 1) {
                                //视频图层
                                videoItemToMany.txsf_video.setVisibility(View.GONE);
                                videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
                            }
                        }
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoItemToMany.parent.setLayoutParams(layoutParams);
                        videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                        RoomMediaManager.getInstance().playVideo(videoItemToMany.peerid, videoItemToMany, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, user.getTkMainCamera());
                    }
                    // Vice camera views are only created and stored here. They get a parent and
                    // start playing when doubleClickVideo moves them full-screen.
                    if (!StringUtils.isEmpty(user.getTkViceCamera())) {
                        if (videoItemToManyHashMap.containsKey(user.getPeerId() + ":" + user.getTkViceCamera())) {
                            return;
                        }
                        videoItemToMany = getVideoView(user.getPeerId() + ":" + user.getTkViceCamera());
                        videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                    }
                    // A role-0 user who joins with paused video (state 4 or 1) has the teacher
                    // panel hidden, even though the view was attached above.
                    if (user.getRole() == 0 && (user.getPublishState() == 4 || user.getPublishState() == 1)) {
                        mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                    }
                }
            }
        }
    }


    /**
     * Only refreshes the chat view; the message itself is not read here.
     */
    @Override
    public void onMessageReceived(RoomUser user, JSONObject message) {
        mRootHolder.tkChatView.notifyChange();
    }

    /**
     * The chat view is refreshed after the base class handles a playback clear.
     */
    @Override
    public void onPlayBackClearAll() {
        super.onPlayBackClearAll();
        mRootHolder.tkChatView.notifyChange();
    }

    /**
     * Reacts to property changes in four passes. The first resets the hand-up button for a local
     * student or spectator, and the second stores blacklist state for the local user. The third
     * removes views when a vice camera is closed. The last updates video and audio from
     * publishstate keys, split between users with no named cameras and users with a main or vice
     * camera.
     */
    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> tMsg, String cause) {
        super.onUserPropertyChanged(user, tMsg, cause);
        // Entered on any publishstate change, or on a raisehand change to the local user made by
        // someone else, that is, when cause differs from the user's own id.
        if (tMsg.containsKey("publishstate")
                || (tMsg.containsKey("raisehand") && user.getPeerId().equals(TKUserUtil.mySelf().getPeerId()) && !cause.equals(user.getPeerId()))) {
            if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isSpectator()) {
                if (user.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                    // Acts only when raisehand is no longer true. In states 0, 2 and 4 the button
                    // returns to its idle look and raisehand false is broadcast. In states 1 and 3
                    // only the look changes, with color_80ffffff text, and the raise-hand tip
                    // popup is dismissed.
                    if (!Tools.isTure(TKUserUtil.mySelf().getProperties().get("raisehand"))) {
                        if (TKUserUtil.mySelf().getPublishState() == 0
                                || TKUserUtil.mySelf().getPublishState() == 2
                                || TKUserUtil.mySelf().getPublishState() == 4) {
                            mRootHolder.rl_hand_up.setBackgroundResource(R.drawable.transparent);
                            //取消举手
                            mRootHolder.iv_hand_up.setImageResource(R.drawable.icon_v_handup);
                            mRootHolder.txt_hand_up.setTextColor(getResources().getColor(R.color.color_BA4803_));
                            mRootHolder.txt_hand_up.setText(R.string.raise);
                            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf().getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "raisehand", false);

                        } else {
                            //举手
                            mRootHolder.rl_hand_up.setBackgroundResource(R.drawable.transparent);
                            mRootHolder.iv_hand_up.setImageResource(R.drawable.icon_v_handup);
                            mRootHolder.txt_hand_up.setText(R.string.raise);
                            mRootHolder.txt_hand_up.setTextColor(getResources().getColor(R.color.color_80ffffff));
                            RaseHandTipPopWindow.getInstance().dismiss();
                        }
                    }
                }
            }
        }
        // The blacklist flag is parsed with Tools.isTure and passed to ChatManager only when the
        // change concerns the local user.
        if (tMsg.containsKey("inblacklist")) {
            if (user == null) {
                return;
            }
            boolean isInBlackList = Tools.isTure(tMsg.get("inblacklist"));
            if (TKUserUtil.mySelf().getPeerId().equals(user.getPeerId())) {
                ChatManager.getInstance().setBlackList(this, isInBlackList);
            }
        }
        // An empty tk_vicecamera value marks a closed vice camera. The other keys in the same
        // message are treated as video ids with an int state. Each one whose value is 0 and that
        // has a view is stopped, detached and dropped from the map.
        if (tMsg.containsKey("tk_vicecamera") && StringUtils.isEmpty(tMsg.get("tk_vicecamera").toString())) {
            //副摄像头关闭
            for (String key : tMsg.keySet()) {
                if (key.equals("tk_vicecamera")) {
                    continue;
                }
                if ((int) tMsg.get(key) == 0) {
                    if (videoItemToManyHashMap.containsKey(key)) {
                        RoomMediaManager.getInstance().unPlayVideo(key);
                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(key).parent);
                        videoItemToManyHashMap.remove(key);
                    }
                }
            }
        } else {
            // Users with no named cameras: only a plain publishstate key matters, and their view
            // is keyed by the bare peer id.
            if (StringUtils.isEmpty(user.getTkViceCamera()) && StringUtils.isEmpty(user.getTkMainCamera())) {
                if (tMsg.containsKey("publishstate")) {
                    // The local user's camera and video-toggle buttons follow the new state.
                    // States 2 and 3 show both buttons with the close icon. Other states hide the
                    // camera button and show the open icon, and state 0 also hides the toggle.
                    if (user.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                        if (TKUserUtil.mySelf().getPublishState() == 2 || TKUserUtil.mySelf().getPublishState() == 3) {
                            if (mRootHolder.vRoomCameraIv.getVisibility() != View.VISIBLE) {
                                mRootHolder.vRoomCameraIv.setVisibility(View.VISIBLE);
                                mRootHolder.vRoomVideoCloseIv.setVisibility(View.VISIBLE);
                            }
                            mRootHolder.vRoomVideoCloseIv.setImageResource(R.drawable.icon_v_video_close);
                        } else {
                            if (mRootHolder.vRoomCameraIv.getVisibility() != View.GONE) {
                                mRootHolder.vRoomCameraIv.setVisibility(View.GONE);
                            }
                            mRootHolder.vRoomVideoCloseIv.setImageResource(R.drawable.icon_v_video_open);
                            if (TKUserUtil.mySelf().getPublishState() == 0) {
                                mRootHolder.vRoomVideoCloseIv.setVisibility(View.GONE);
                            } else {
                                mRootHolder.vRoomVideoCloseIv.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    // States 2 and 3 both resume the video and differ only in audio: 3 plays it
                    // and 2 stops it. The placeholder hides, the existing surfaces show, and the
                    // panel of a role-0 user reappears.
                    if (user.getPublishState() == 2 || user.getPublishState() == 3) {
                        if (videoItemToManyHashMap.get(user.getPeerId()) != null) {
                            RoomMediaManager.getInstance().onResumeLiveVideo(videoItemToManyHashMap.get(user.getPeerId()));
                            //画面恢复 音频恢复
                            if (user.getPublishState() == 3) {
                                RoomMediaManager.getInstance().playAudio(user.getPeerId());
                            }
                            if (user.getPublishState() == 2) {
                                RoomMediaManager.getInstance().unPlayAudio(user.getPeerId());
                            }
                            videoItemToManyHashMap.get(user.getPeerId()).img_video_back.setVisibility(View.GONE);
                            if (videoItemToManyHashMap.get(user.getPeerId()).txsf_video != null) {
                                videoItemToManyHashMap.get(user.getPeerId()).txsf_video.setVisibility(View.VISIBLE);
                            }
                            if (videoItemToManyHashMap.get(user.getPeerId()).sf_video != null) {
                                videoItemToManyHashMap.get(user.getPeerId()).sf_video.setVisibility(View.VISIBLE);
                            }
                            if (user.getRole() == 0) {
                                //老师
                                mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.VISIBLE);
                            }
                            if (screenPeerid.equals(user.getPeerId())) {
                                videoItemToManyHashMap.get(user.getPeerId()).txsf_video.setVisibility(View.VISIBLE);
                                videoItemToManyHashMap.get(user.getPeerId()).img_video_back.setVisibility(View.GONE);
                            }
                        }
                    } else if (user.getPublishState() == 4 || user.getPublishState() == 1) {
                        // States 4 and 1 pause the video; 4 also stops audio while 1 keeps it
                        // playing. Both surfaces hide, the placeholder shows and the panel of a
                        // role-0 user hides. Nothing happens if the peer has no view.
                        if (videoItemToManyHashMap.get(user.getPeerId()) != null) {

                            RoomMediaManager.getInstance().onPauseVideo(user.getPeerId());

                            //画面暂停 音频暂停
                            if (user.getPublishState() == 4) {
                                RoomMediaManager.getInstance().unPlayAudio(user.getPeerId());
                            } else if (user.getPublishState() == 1) {
                                RoomMediaManager.getInstance().playAudio(user.getPeerId());
                            }
                            if (videoItemToManyHashMap.get(user.getPeerId()).sf_video != null) {
                                videoItemToManyHashMap.get(user.getPeerId()).sf_video.setVisibility(View.GONE);
                            }
                            if (videoItemToManyHashMap.get(user.getPeerId()).txsf_video != null) {
                                videoItemToManyHashMap.get(user.getPeerId()).txsf_video.setVisibility(View.GONE);
                            }
                            videoItemToManyHashMap.get(user.getPeerId()).img_video_back.setVisibility(View.VISIBLE);
                            if (screenPeerid.equals(user.getPeerId())) {
                                videoItemToManyHashMap.get(user.getPeerId()).txsf_video.setVisibility(View.GONE);
                                videoItemToManyHashMap.get(user.getPeerId()).img_video_back.setVisibility(View.VISIBLE);
                            }
                            if (user.getRole() == 0) {
                                //老师
                                mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        // Any other state, such as 0, stops playback, detaches the view if there
                        // is one and removes it from the map, so a later join or stream push
                        // builds a new view.
                        RoomMediaManager.getInstance().unPlayVideo(user.getPeerId());
                        if (videoItemToManyHashMap.get(user.getPeerId()) != null) {
                            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(user.getPeerId()).parent);
                        }
                        videoItemToManyHashMap.remove(user.getPeerId());
                        if (user.getRole() == 0) {
                            //老师
                            mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                //双视频操作  窗口操作
                if (user.getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                    // Users with named cameras: the local buttons follow the same rule as for
                    // single-camera users, but here they update on any property change, not only
                    // on publishstate.
                    if (TKUserUtil.mySelf().getPublishState() == 2 || TKUserUtil.mySelf().getPublishState() == 3) {
                        if (mRootHolder.vRoomCameraIv.getVisibility() != View.VISIBLE) {
                            mRootHolder.vRoomCameraIv.setVisibility(View.VISIBLE);
                            mRootHolder.vRoomVideoCloseIv.setVisibility(View.VISIBLE);
                        }
                        mRootHolder.vRoomVideoCloseIv.setImageResource(R.drawable.icon_v_video_close);
                    } else {
                        if (mRootHolder.vRoomCameraIv.getVisibility() != View.GONE) {
                            mRootHolder.vRoomCameraIv.setVisibility(View.GONE);
                        }
                        mRootHolder.vRoomVideoCloseIv.setImageResource(R.drawable.icon_v_video_open);
                        if (TKUserUtil.mySelf().getPublishState() == 0) {
                            mRootHolder.vRoomVideoCloseIv.setVisibility(View.GONE);
                        } else {
                            mRootHolder.vRoomVideoCloseIv.setVisibility(View.VISIBLE);
                        }
                    }
                }
                // Main camera changes arrive under the key "publishstate:" plus the main camera
                // name, while the state is read from user.getPublishState(). The view is looked up
                // under "peerId:mainCamera".
                if (tMsg.containsKey("publishstate:" + user.getTkMainCamera())) {
                    VideoItemToMany videoItemToMany = videoItemToManyHashMap.get(user.getPeerId() + ":" + user.getTkMainCamera());
                    // States 2 and 3 resume the video, with audio handled as in the single-camera
                    // case. The teacher panel reappears only when this view is not the one shown
                    // full-screen.
                    if (user.getPublishState() == 2 || user.getPublishState() == 3) {
                        if (videoItemToMany != null) {
                            RoomMediaManager.getInstance().onResumeLiveVideo(videoItemToMany);
                            //画面恢复 音频恢复
                            if (user.getPublishState() == 3) {
                                RoomMediaManager.getInstance().playAudio(videoItemToMany.peerid);
                            }
                            if (user.getPublishState() == 2) {
                                RoomMediaManager.getInstance().unPlayAudio(videoItemToMany.peerid);
                            }
                            videoItemToMany.img_video_back.setVisibility(View.GONE);
                            videoItemToMany.txsf_video.setVisibility(View.VISIBLE);
                            if (screenPeerid.equals(videoItemToMany.getPeerid())) {
                                videoItemToMany.txsf_video.setVisibility(View.VISIBLE);
                                videoItemToMany.img_video_back.setVisibility(View.GONE);
                            } else {
                                if (user.getRole() == 0) {
                                    //老师
                                    mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    } else if (user.getPublishState() == 4 || user.getPublishState() == 1) {
                        // States 4 and 1 pause the video. While any video occupies the full-screen
                        // container, this view's placeholder stays hidden. If this view itself is
                        // full-screen it shows the placeholder; otherwise the panel of a role-0
                        // user hides.
                        if (videoItemToMany == null) {
                            return;
                        }
                        RoomMediaManager.getInstance().onPauseVideo(videoItemToMany.peerid);
                        //画面暂停 音频暂停
                        if (user.getPublishState() == 4) {
                            RoomMediaManager.getInstance().unPlayAudio(videoItemToMany.peerid);
                        } else if (user.getPublishState() == 1) {
                            RoomMediaManager.getInstance().playAudio(videoItemToMany.peerid);
                        }
                        videoItemToMany.txsf_video.setVisibility(View.GONE);
                        if (mRootHolder.vRoomVideoFullscreenRl.getChildCount() > 0) {
                            videoItemToMany.img_video_back.setVisibility(View.GONE);
                        } else {
                            videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
                        }
                        if (screenPeerid.equals(videoItemToMany.getPeerid())) {
                            videoItemToMany.txsf_video.setVisibility(View.GONE);
                            videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
                        } else {
                            if (user.getRole() == 0) {
                                //老师
                                mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        //视频取消或者取消音视频
                        if (user.getRole() == 0) {
                            //老师
                            mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                        }
                        // Other states first hide the teacher panel for role 0, then, if a view
                        // exists, stop it and remove it.
                        if (videoItemToMany == null) {
                            return;
                        }
                        RoomMediaManager.getInstance().unPlayVideo(videoItemToMany.getPeerid());
                        if (videoItemToManyHashMap.get(videoItemToMany.getPeerid()) != null) {
                            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(videoItemToMany.getPeerid()).parent);
                        }
                        videoItemToManyHashMap.remove(videoItemToMany.getPeerid());
                    }
                } else if (tMsg.containsKey("publishstate:" + user.getTkViceCamera())) {
                    // Vice camera changes carry their own state as the value of "publishstate:"
                    // plus the vice camera name: 2 resumes, 4 pauses, and other values are
                    // ignored. Unlike the main camera branch, audio is not touched here.
                    VideoItemToMany videoItemToMany = videoItemToManyHashMap.get(user.getPeerId() + ":" + user.getTkViceCamera());
                    if (videoItemToMany != null) {
                        if ((int) tMsg.get("publishstate:" + user.getTkViceCamera()) == 2) {
                            RoomMediaManager.getInstance().onResumeLiveVideo(videoItemToMany);
                            videoItemToMany.img_video_back.setVisibility(View.GONE);
                            videoItemToMany.txsf_video.setVisibility(View.VISIBLE);
                        } else if ((int) tMsg.get("publishstate:" + user.getTkViceCamera()) == 4) {
                            RoomMediaManager.getInstance().onPauseVideo(videoItemToMany.peerid);
                            videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
                            videoItemToMany.txsf_video.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }
    }

    /**
     * Both status callbacks only defer to the base class; no view changes happen here.
     */
    @Override
    public void onUserAudioStatus(String peerid, int double_click) {
        super.onUserAudioStatus(peerid, double_click);

    }

    @Override
    public void onUserVideoStatus(String peerid, int type, String streamId) {
        super.onUserVideoStatus(peerid, type, streamId);

    }

    /**
     * Handles signals published to the room. data is normalised into msg: a String is used as is,
     * a Map becomes a JSON string, and anything else leaves msg null. The inList flag changes
     * several cases: pushed streams build views only when it is false, sign-in is deferred when it
     * is true, and notice edits open the dialog only when it is true.
     */
    @Override
    public void onRemotePubMsg(String pubmsgId, String pubmsgName, long pubSecond, Object data, boolean inList, String fromUserId) {
        String msg = null;
        if (data != null) {
            if (data instanceof String) {
                msg = (String) data;
            } else if (data instanceof Map) {
                msg = new JSONObject((Map) data).toString();
            }
        }
        JSONObject json;
        switch (pubmsgName) {
            case "ClassBegin":
                //上课信令
                acceptSignalingClassBegin(inList);
                break;
            case "UpdateTime":
                //更新时间
                acceptSignalingUpdateTime();
                // After the timer is refreshed, a sign-in saved while inList was true is replayed
                // with inList true. This happens on every UpdateTime for as long as isSign is set.
                if (isSign) {
                    acceptSignalingInitSignIn(signJson, signTs, true);
                }
                break;
            // Stores a pull URL for each stream and, when inList is false, attaches the stream's
            // video. The loop stops after the first stream that has pull URLs, and also stops when
            // that stream's user cannot be found.
            case "OnPushStream":
                try {
                    // The stream list is parsed from data.toString(), not from msg.
                    JSONArray streamList = new JSONObject(data.toString()).optJSONArray("streamlist");
                    for (int i = 0; i < streamList.length(); i++) {
                        json = (JSONObject) streamList.get(i);
                        JSONObject pullUrls = json.optJSONObject("pullurl");
                        // Streams with an empty pullurl object are skipped before any lookup.
                        if (pullUrls.length() == 0) {
                            continue;
                        }
                        String userId = json.optString("userid");
                        String id = ((JSONObject) streamList.get(i)).optString("extensionid");
                        // URL preference is webrtc, then rtmp, then whatever key the iterator
                        // yields first. For example, {"rtmp":a,"webrtc":b} stores b for the
                        // extension id.
                        if (pullUrls.has("webrtc")) {
                            TxVideoViewCatchUtils.getmInstance().setRoomTxVideoUrl(id, pullUrls.optString("webrtc"));
                        } else if (pullUrls.has("rtmp")) {
                            TxVideoViewCatchUtils.getmInstance().setRoomTxVideoUrl(id, pullUrls.optString("rtmp"));
                        } else {
                            Iterator<String> sIterator = (Iterator<String>) pullUrls.keys();
                            String key = sIterator.next();
                            TxVideoViewCatchUtils.getmInstance().setRoomTxVideoUrl(id, pullUrls.get(key).toString());
                        }
                        // An extension id that differs from the user id names an extra stream of
                        // that user. Removing the user id leaves the stream name: userid "u1" with
                        // extensionid "u1:media1" gives ":media1". Names containing "media" with
                        // video true are shown full-screen, and only when inList is false.
                        if (!userId.equals(id)) {
                            JSONObject mediaOption4 = json.optJSONObject("options");
                            String name = id.replace(userId, "");
                            if (name.contains("media") && mediaOption4.has("video")) {
                                if (mediaOption4.optBoolean("video")) {
                                    RoomSession.isPublishMp4 = true;
                                    if (!inList) {
                                        VideoItemToMany videoItemToMany = getVideoView(id);
                                        videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                                        mRootHolder.vRoomVideoFullscreenRl.addView(videoItemToMany.parent);
                                        RelativeLayout.LayoutParams layoutParams4 = (RelativeLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                                        layoutParams4.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                        layoutParams4.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                        videoItemToMany.parent.setLayoutParams(layoutParams4);
                                        RoomMediaManager.getInstance().playVideo(videoItemToMany.peerid, videoItemToMany, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                    }
                                }
                            }
                        }
                        if (!inList) {

                            // The owning user is the part of userid before the first colon, or the
                            // whole userid if it has none.
                            RoomUser user = TKRoomManager.getInstance().getUser(userId.contains(":") ? userId.substring(0, userId.indexOf(":")) : userId);
                            if (user == null) {
                                break;
                            }
                            VideoItemToMany videoItemToMany;
                            if (user.getRole() == 0) {
                                //老师的视频
                                if (!StringUtils.isEmpty(user.getTkViceCamera()) && id.contains(user.getTkViceCamera())) {
                                    // A role-0 user's vice camera stream only gets a registered
                                    // view; as in onUserJoined, it is not attached or played.
                                    if (!videoItemToManyHashMap.containsKey(user.getPeerId() + ":" + user.getTkViceCamera())) {
                                        videoItemToMany = getVideoView(user.getPeerId() + ":" + user.getTkViceCamera());
                                        videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                                    } else {
                                        videoItemToMany = videoItemToManyHashMap.get(user.getPeerId() + ":" + user.getTkViceCamera());
                                    }
                                    videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                                } else {
                                    // Role-0 main video: the key is "peerId:mainCamera" when a
                                    // main camera is named, otherwise the bare peer id. An
                                    // existing view is reused, moved into the teacher panel, set
                                    // to fill it and played.
                                    if (!videoItemToManyHashMap.containsKey(user.getPeerId() + (!StringUtils.isEmpty(user.getTkMainCamera()) ? (":" + user.getTkMainCamera()) : ""))) {
                                        videoItemToMany = getVideoView(user.getPeerId() + (!StringUtils.isEmpty(user.getTkMainCamera()) ? (":" + user.getTkMainCamera()) : ""));
                                        videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                                    } else {
                                        videoItemToMany = videoItemToManyHashMap.get(user.getPeerId() + (!StringUtils.isEmpty(user.getTkMainCamera()) ? (":" + user.getTkMainCamera()) : ""));
                                    }
                                    TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                                    mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.VISIBLE);
                                    mRootHolder.vRoomTeacherVideoFl.addView(videoItemToMany.parent);
                                    FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                                    layoutParams5.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                    layoutParams5.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                    videoItemToMany.parent.setLayoutParams(layoutParams5);
                                    RoomMediaManager.getInstance().playVideo(videoItemToMany.peerid, videoItemToMany, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                }
                            } else if (user.getRole() == 2 || user.getRole() == 98) {
                                // Role 2 and 98 users have their view moved into the student panel
                                // and set to fill it.
                                if (!videoItemToManyHashMap.containsKey(user.getPeerId())) {
                                    videoItemToMany = getVideoView(user.getPeerId() + (!StringUtils.isEmpty(user.getTkMainCamera()) ? (":" + user.getTkMainCamera()) : ""));
                                    videoItemToManyHashMap.put(videoItemToMany.peerid, videoItemToMany);
                                } else {
                                    videoItemToMany = videoItemToManyHashMap.get(user.getPeerId());
                                }
                                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToMany.parent);
                                mRootHolder.vRoomStudentVideoContainerRl.setVisibility(View.VISIBLE);
                                mRootHolder.vRoomStudentVideoFl.addView(videoItemToMany.parent);
                                FrameLayout.LayoutParams layoutParams5 = (FrameLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
                                layoutParams5.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                                layoutParams5.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                                videoItemToMany.parent.setLayoutParams(layoutParams5);
                                // State 1 shows the placeholder with both surfaces hidden. Any
                                // state above 0 still starts playback.
                                if (user.getPublishState() == 1) {
                                    //视频图层
                                    videoItemToMany.txsf_video.setVisibility(View.GONE);
                                    if (videoItemToMany.sf_video != null) {
                                        videoItemToMany.sf_video.setVisibility(View.GONE);
                                    }
                                    videoItemToMany.img_video_back.setVisibility(View.VISIBLE);
                                }
                                if (user.getPublishState() > 0) {
                                    RoomMediaManager.getInstance().playVideo(videoItemToMany.peerid, videoItemToMany, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                                }
                            }
                        }
                        // 只处理第一条有拉流地址的流
                        break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;
            case "Question":
                //答题器
                TKLog.d("Question 答题器");
                acceptQuestion(msg, pubSecond, inList);
                break;
            case "InitSignIn":
                // Users for whom mySelf_isPatrolAndParent is true ignore sign-in; the return also
                // skips the rest of this method.
                if (TKUserUtil.mySelf_isPatrolAndParent()) {
                    return;
                }
                // With inList true the sign-in is only stored, to be shown at the next UpdateTime;
                // otherwise it is handled at once.
                if (inList) {
                    isSign = true;
                    signJson = msg;
                    signTs = pubSecond;
                } else {
                    acceptSignalingInitSignIn(msg, pubSecond, inList);
                }
                break;
            case "LiveRoomNoticeInform":
                //公告
                acceptSignalingLiveRoomNoticeInform(msg, inList);
                break;
            case "PublishResult":
                //发布答题器返回
                acceptPublishResult(msg);
                break;
            case "GetQuestionCount":
                //答题统计（服务器对 getCount 的回答）
                if (answerDialog != null) {
                    // The count goes to the answer dialog only if a Question or PublishResult
                    // signal created one earlier. A parse failure is logged and ignored.
                    try {
                        answerDialog.setQuestionCount(new JSONObject(msg));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;
            case "EveryoneBanChat":
                //全员禁言
                TKToast.showToast(this, getString(R.string.tk_vlive_chat_unable_speak2), Toast.LENGTH_SHORT);
                // The ban is stored in ChatManager and passed to the chat view with the signal
                // time. Deleting the signal lifts it again in onRemoteDelMsg.
                ChatManager.getInstance().setAllBanChat(true);
                mRootHolder.tkChatView.onAllBan(true, pubSecond);
                break;
            // Moves a video between its panel and the full-screen slot. data carries doubleId, a
            // key of videoItemToManyHashMap, and isScreen, which chooses enlarge or restore.
            // Unknown ids, and users that cannot be found, are ignored.
            case "doubleClickVideo":
                try {
                    JSONObject jsonObject = new JSONObject(data.toString());
                    String doubleId = jsonObject.optString("doubleId");
                    if (videoItemToManyHashMap.get(doubleId) == null) {
                        return;
                    }
                    boolean isScreen = jsonObject.optBoolean("isScreen");
                    RoomUser user;
                    if (doubleId.contains(":")) {
                        user = TKRoomManager.getInstance().getUser(doubleId.substring(0, doubleId.indexOf(":")));
                    } else {
                        user = TKRoomManager.getInstance().getUser(doubleId);
                    }
                    boolean isViceCamera;
                    // A vice-camera key is recognised by containing the user's vice camera name; a
                    // user without one is never treated as vice camera.
                    if (null == user || StringUtils.isEmpty(user.getTkViceCamera())) {
                        isViceCamera = false;
                    } else {
                        isViceCamera = doubleId.contains(user.getTkViceCamera());
                    }
                    if (user == null) {
                        return;
                    }
                    if (isScreen) {
                        //双屏操作  双屏窗口
                        onRecoveryOldVideo();
                        //全屏
                        screenPeerid = doubleId;
                        // Before enlarging, any video already full-screen has been put back. This
                        // one then takes the slot at videoScreenWidth x videoScreenHeight, for
                        // example 1080x1920 on a 1080x2400 screen.
                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(doubleId).parent);
                        mRootHolder.vRoomVideoFullscreenRl.addView(videoItemToManyHashMap.get(doubleId).parent);
                        // Outside states 2 and 3 the enlarged view shows its placeholder.
                        if (user.getPublishState() != 3 && user.getPublishState() != 2) {
                            videoItemToManyHashMap.get(doubleId).img_video_back.setVisibility(View.VISIBLE);
                        }
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) videoItemToManyHashMap.get(doubleId).parent.getLayoutParams();
                        layoutParams1.width = videoScreenWidth;
                        layoutParams1.height = videoScreenHeight;
                        videoItemToManyHashMap.get(doubleId).parent.setLayoutParams(layoutParams1);
                        //隐藏原视频窗口
                        if (!isViceCamera && user.getRole() == 0) {
                            // The panel the video came from hides: the teacher panel for a role-0
                            // main video, the student panel for role 2.
                            mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                        } else if (user.getRole() == 2) {
                            mRootHolder.vRoomStudentVideoContainerRl.setVisibility(View.GONE);
                        }
                        // Vice camera views start playing only here, because the earlier paths
                        // only registered them.
                        if (isViceCamera) {
                            RoomMediaManager.getInstance().playVideo(doubleId, videoItemToManyHashMap.get(doubleId), RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                        }

                    } else {
                        //双屏操作 原始窗口
                        //恢复原始窗口
                        screenPeerid = "";
                        // On restore, a vice camera stops playing and its view is detached without
                        // being placed anywhere. Main views go back into their panel and fill it.
                        if (isViceCamera) {
                            RoomMediaManager.getInstance().unPlayVideo(doubleId);
                        }
                        if (videoItemToManyHashMap.get(doubleId) != null) {
                            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(doubleId).parent);
                        }
                        if (user.getRole() == 0) {
                            if (!isViceCamera) {
                                mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.VISIBLE);
                                mRootHolder.vRoomTeacherVideoFl.addView(videoItemToManyHashMap.get(doubleId).parent);
                                FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoItemToManyHashMap.get(doubleId).parent.getLayoutParams();
                                layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                                layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                                videoItemToManyHashMap.get(doubleId).parent.setLayoutParams(layoutParams);
                                //视频图层
                                if (user.getPublishState() == 4 || user.getPublishState() == 1) {
                                    // For role 0 with paused video (state 4 or 1) the teacher
                                    // panel hides. The view's parent is then set visible again, so
                                    // it ends visible inside the hidden panel.
                                    videoItemToManyHashMap.get(doubleId).txsf_video.setVisibility(View.GONE);
                                    videoItemToManyHashMap.get(doubleId).parent.setVisibility(View.GONE);
                                    videoItemToManyHashMap.get(doubleId).img_video_back.setVisibility(View.GONE);
                                    mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                                }
                                videoItemToManyHashMap.get(doubleId).parent.setVisibility(View.VISIBLE);
                            }
                        } else if (user.getRole() == 2 || user.getRole() == 98) {
                            //摄像头的
                            mRootHolder.vRoomStudentVideoContainerRl.setVisibility(View.VISIBLE);
                            mRootHolder.vRoomStudentVideoFl.addView(videoItemToManyHashMap.get(doubleId).parent);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoItemToManyHashMap.get(doubleId).parent.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            videoItemToManyHashMap.get(doubleId).parent.setLayoutParams(layoutParams);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Puts the current full-screen video back where it came from, using the same role and
     * vice-camera rules as the restore path of doubleClickVideo. It does nothing when the
     * full-screen container is empty, screenPeerid is empty or the user is gone. It does not clear
     * screenPeerid; the caller sets it right after.
     */
    private void onRecoveryOldVideo() {
        if (mRootHolder.vRoomVideoFullscreenRl.getChildCount() > 0) {
            if (!StringUtils.isEmpty(screenPeerid)) {
                RoomUser user;
                if (screenPeerid.contains(":")) {
                    user = TKRoomManager.getInstance().getUser(screenPeerid.substring(0, screenPeerid.indexOf(":")));
                } else {
                    user = TKRoomManager.getInstance().getUser(screenPeerid);
                }
                if (user != null) {
                    boolean isViceCamera;
                    if (StringUtils.isEmpty(user.getTkViceCamera())) {
                        isViceCamera = false;
                    } else {
                        isViceCamera = screenPeerid.contains(user.getTkViceCamera());
                    }
                    //恢复原有的其他窗口
                    if (isViceCamera) {
                        RoomMediaManager.getInstance().unPlayVideo(screenPeerid);
                    }
                    if (videoItemToManyHashMap.get(screenPeerid) != null) {
                        TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(screenPeerid).parent);
                    }
                    if (user.getRole() == 0) {
                        if (!isViceCamera) {
                            // The teacher panel is shown again only when that user's video is on,
                            // in states 3 or 2.
                            if (user.getPublishState() == 3 || user.getPublishState() == 2) {
                                mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.VISIBLE);
                            }
                            mRootHolder.vRoomTeacherVideoFl.addView(videoItemToManyHashMap.get(screenPeerid).parent);
                            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoItemToManyHashMap.get(screenPeerid).parent.getLayoutParams();
                            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                            layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                            videoItemToManyHashMap.get(screenPeerid).parent.setLayoutParams(layoutParams);
                        }
                    } else if (user.getRole() == 2 || user.getRole() == 98) {
                        mRootHolder.vRoomStudentVideoContainerRl.setVisibility(View.VISIBLE);
                        mRootHolder.vRoomStudentVideoFl.addView(videoItemToManyHashMap.get(screenPeerid).parent);
                        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) videoItemToManyHashMap.get(screenPeerid).parent.getLayoutParams();
                        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        videoItemToManyHashMap.get(screenPeerid).parent.setLayoutParams(layoutParams);
                    }
                }
            }
        }
    }

    /**
     * Undoes published signals when they are deleted.
     */
    @Override
    public void onRemoteDelMsg(String msgName, Object data, boolean inList, long ts, String fromId) {
        super.onRemoteDelMsg(msgName, data, inList, ts, fromId);
        switch (msgName) {
            // Clearing the text makes clickNotice show the no-notice toast. A dialog that is
            // already open is left as is.
            case "LiveRoomNoticeInform":
                noticeContent = "";
                break;
            // Dismissing needs an instance, so one is created if no question has been shown yet.
            case "Question":
                if (answerDialog == null) {
                    answerDialog = new TKAnswerDialog(this);
                }
                answerDialog.dismiss();
                break;
            // For each removed stream, views are detached under both its extension id and
            // "userId:extensionId". They stay in videoItemToManyHashMap.
            case "OnPushStream":
                JSONObject json;
                try {
                    JSONArray streamList2 = new JSONObject(data.toString()).optJSONArray("streamlist");
                    for (int i = 0; i < streamList2.length(); i++) {
                        json = (JSONObject) streamList2.get(i);
                        String id = json.optString("extensionid");
                        String userId = json.optString("userid");
                        if (videoItemToManyHashMap.get(id) != null) {
                            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(id).parent);
                        }
                        if (videoItemToManyHashMap.get(userId + ":" + id) != null) {
                            TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(videoItemToManyHashMap.get(userId + ":" + id).parent);
                        }
                        // Removing a non-media stream of a role-0 user hides the teacher panel.
                        if (!id.contains("media") && TKRoomManager.getInstance().getUser(userId) != null && TKRoomManager.getInstance().getUser(userId).getRole() == 0/*老师*/) {
                            mRootHolder.vRoomTeacherVideoContainerRl.setVisibility(View.GONE);
                        }

                        // Playback is stopped only when the player cache holds a renderer for this
                        // id.
                        for (String str : TxVideoViewCatchUtils.getmInstance().getRendererArrayList().keySet()) {
                            if (str.equals(id)) {
                                RoomMediaManager.getInstance().unPlayVideo(id);
                                break;
                            }
                        }
                        // Removing a media-file video stream clears RoomSession.isPublishMp4, the
                        // reverse of what OnPushStream set.
                        if (!userId.equals(id)) {
                            JSONObject mediaOption4 = json.optJSONObject("options");
                            String name = id.replace(userId, "");
                            if (name.contains("media") && mediaOption4.has("video")) {
                                if (mediaOption4.optBoolean("video")) {
                                    RoomSession.isPublishMp4 = false;
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Deleting ClassBegin means class is over, which also makes this client leave the
            // room.
            case "ClassBegin":
                //下课信令
                acceptSignalingClassOver();
                break;
            // Lifts the room-wide chat ban set by EveryoneBanChat.
            case "EveryoneBanChat":
                //全员禁言
                ChatManager.getInstance().setAllBanChat(false);
                mRootHolder.tkChatView.onAllBan(false, ts);
                break;
        }
    }


    /**
     * Returns the cached view for peerid, or builds, registers and returns a new one; an empty id
     * gives null. A new view gets 6dp rounded corners, the mic placeholder image (hidden at
     * first), no gift bar and the nickname where one can be found. For the local user's bare peer
     * id, a local renderer is also inserted at index 0, beneath the other children.
     */
    private VideoItemToMany getVideoView(String peerid) {
        if (StringUtils.isEmpty(peerid)) {
            return null;
        }
        VideoItemToMany finalVideoItem;
        if (!videoItemToManyHashMap.containsKey(peerid)) {
            finalVideoItem = new VideoItemToMany(this);
            finalVideoItem.img_video_back.setVisibility(View.GONE);
            TkVideoViewCatchUtils.getmInstance().onSetRadius(finalVideoItem.parent, KeyBoardUtil.dp2px(this, 6));
            // For "peer:camera" ids the nickname is shown only on the main camera's view; vice
            // camera views stay unnamed.
            if (peerid.contains(":")) {
                RoomUser user = TKRoomManager.getInstance().getUser(peerid.substring(0, peerid.indexOf(":")));
                if (!StringUtils.isEmpty(user.getTkMainCamera()) && peerid.contains(user.getTkMainCamera())) {
                    finalVideoItem.txt_name.setText(user.getNickName());
                }
            } else {
                if (TKRoomManager.getInstance().getUser(peerid) != null) {
                    finalVideoItem.txt_name.setText(TKRoomManager.getInstance().getUser(peerid).getNickName());
                    // Only the local user's own plain-id view gets an sf_video renderer.
                    if (TKRoomManager.getInstance().getUser(peerid).getPeerId().equals(TKUserUtil.mySelf().getPeerId())) {
                        finalVideoItem.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(this, peerid, 0);
                        finalVideoItem.rlVideoRoot.addView(finalVideoItem.sf_video, 0);
                        RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) finalVideoItem.sf_video.getLayoutParams();
                        layoutParams1.width = ViewGroup.LayoutParams.MATCH_PARENT;
                        layoutParams1.height = ViewGroup.LayoutParams.MATCH_PARENT;
                        finalVideoItem.sf_video.setLayoutParams(layoutParams1);
                    }
                }
            }
            finalVideoItem.img_video_back.setImageResource(R.drawable.tk_live_vertical_mic);
            finalVideoItem.img_video_back.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            finalVideoItem.lin_gift.setVisibility(View.GONE);
            finalVideoItem.peerid = peerid;
            // Resizes the placeholder whenever the parent's measured size changes, since the same
            // view moves between small panels and the full-screen slot.
            finalVideoItem.parent.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                private int relWbContainerWid;
                private int relWbContainerHid;

                @Override
                public void onGlobalLayout() {
                    int thisW = finalVideoItem.parent.getMeasuredWidth();
                    int thisH = finalVideoItem.parent.getMeasuredHeight();
                    // The last seen size is kept in the listener, so repeated layout passes at the
                    // same size do nothing.
                    if (thisW == relWbContainerWid && thisH == relWbContainerHid) {
                        return;
                    }
                    this.relWbContainerWid = thisW;
                    this.relWbContainerHid = thisH;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) finalVideoItem.img_video_back.getLayoutParams();
                    // In a window exactly videoWidth wide, the placeholder is 73% of that width;
                    // otherwise it is 38.4% of videoScreenWidth. For example, with videoWidth 219
                    // px it is 159 px, and with videoScreenWidth 1080 it is 414 px.
                    layoutParams.width = (int) ((thisW == videoWidth ? (relWbContainerWid * 0.73) : (videoScreenWidth * 0.384)));
                    finalVideoItem.img_video_back.setLayoutParams(layoutParams);
                }
            });
            // Because the view is registered here, callers get a mapped view even if they do not
            // put it into the map themselves.
            videoItemToManyHashMap.put(peerid, finalVideoItem);
            return finalVideoItem;
        }
        return videoItemToManyHashMap.get(peerid);
    }

    /********************************* 进入课堂信令相关操作 *********************************/
    //上课监听
    private void acceptSignalingClassBegin(boolean inList) {
        // Class start only recomputes the hand-up button state.
        initViewByRoomTypeAndTeacher();

    }

    /**
     * Ends the class for this client. Hand-up state is refreshed, the notice, sign-in and answer
     * dialogs close, the leave is logged and the room is left.
     */
    public void acceptSignalingClassOver() {
        initViewByRoomTypeAndTeacher();
        if (noticeDialog != null) {
            noticeDialog.dismiss();
        }
        if (signDialog != null) {
            signDialog.dismissPopup();
        }
        if (answerDialog != null) {
            answerDialog.dismiss();
        }
        TKLog.uploadLogWithLeaveRoom("type=tk_leave_room_click&message=LiveVerticalActivity.acceptSignalingClassOver");
        TKRoomManager.getInstance().leaveRoom();
    }

    /**
     * Shows or hides the hand-up button by class state. While class runs, a spectator may show it
     * only when the check-room data has support_connection "1"; other roles keep whatever
     * isShowHandup already holds. Clear-screen mode keeps it hidden, and before class it is
     * hidden.
     */
    private void initViewByRoomTypeAndTeacher() {
        if (RoomSession.isClassBegin) {
            if (TKUserUtil.mySelf_isSpectator()) {
                CheckRoomBean bt = RoomClient.getInstance().getCheckRoomBean();
                if (bt.getSupport_connection() != null && "1".equals(bt.getSupport_connection())) {
                    isShowHandup = true;
                } else {
                    isShowHandup = false;
                }
            }
            if (!isClearScreen && isShowHandup) {
                mRootHolder.rl_hand_up.setVisibility(View.VISIBLE);
            }
        } else {
            mRootHolder.rl_hand_up.setVisibility(View.GONE);
        }
    }

    /**
     * Starts the shared one-second elapsed-time ticker once class has begun. The null check on
     * RoomOperation.timerAddTime stops repeated UpdateTime signals from starting more timers.
     */
    private void acceptSignalingUpdateTime() {
        if (RoomSession.isClassBegin) {
            if (RoomOperation.timerAddTime == null) {
                RoomOperation.timerAddTime = new Timer();
                // The first tick comes after one second, then one every second.
                RoomOperation.timerAddTime.schedule(new AddTime(), 1000, 1000);
            }
        }
    }

    /**
     * Timer task that runs on the Timer thread. Each tick advances the shared server clock by one
     * second and recomputes elapsed class time: with classStartTime 1000 and serviceTime 1064,
     * serviceTime becomes 1065 and localTime 65.
     */
    class AddTime extends TimerTask {
        @Override
        public void run() {
            RoomOperation.serviceTime = RoomOperation.serviceTime + 1;
            RoomOperation.localTime = RoomOperation.serviceTime - RoomOperation.classStartTime;
            // The label is updated only while class runs, and through the UI thread, because views
            // cannot be changed from the timer thread.
            if (RoomSession.isClassBegin) {
                showTime();
            }
        }
    }

    private void showTime() {
        runOnUiThread(() -> updateTime(false));
    }

    //设置上课时长显示
    public void updateTime(boolean isZero) {
        // isZero shows 00:00:00, as used on join before any tick. Otherwise the text is localTime
        // formatted by DataUtil.
        if (isZero) {
            mRootHolder.vRoomTimeTv.setText("00:00:00");
        } else {
            mRootHolder.vRoomTimeTv.setText(DataUtil.formatTime(RoomOperation.localTime));
        }
    }


    /********************************* 答题器 *********************************/
    private void acceptPublishResult(String msg) {
        // Parses a PublishResult signal and passes hasPub to the answer dialog, creating the
        // dialog if needed.
        try {
            JSONObject json = new JSONObject(msg);
            // hasPub defaults to false when the raw text lacks the word. A non-boolean value or
            // bad JSON ends in the catch and is only logged.
            boolean hasPub = msg.contains("hasPub") ? json.getBoolean("hasPub") : false;
            if (answerDialog == null) {
                answerDialog = new TKAnswerDialog(this);
            }
            answerDialog.publishResultOperation(hasPub);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the answer dialog for the start and end actions of a Question signal; other actions
     * are ignored. A missing action or bad JSON is logged by the catch.
     */
    private void acceptQuestion(String msg, long pubSecond, boolean inList) {
        if (answerDialog == null) {
            answerDialog = new TKAnswerDialog(this);
        }
        // The dialog is given the inherited playBackSeekPopupWindow each time, before the data is
        // applied.
        answerDialog.setPlayBackSeekPopupWindow(playBackSeekPopupWindow);
        try {
            JSONObject json = new JSONObject(msg);
            String action = json.getString("action");
            if (action.equals("start")) {
                answerDialog.setStartData(json, pubSecond, inList);
                answerDialog.show();
            }
            if (action.equals("end")) {
                answerDialog.setEndData(json, inList);
                answerDialog.show();
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /********************************* 公告 *********************************/
    private void acceptSignalingLiveRoomNoticeInform(String msg, boolean inList) {
        // Stores the notice text and decides whether to show it. A signal without text keeps the
        // previous text. With text present, status pub shows the dialog, while edit updates an
        // open dialog and shows it only when inList is true; other statuses only store the text.
        try {
            JSONObject json = new JSONObject(msg);
            if (json.has("text")) {
                noticeContent = json.getString("text");
            }
            if (!TextUtils.isEmpty(noticeContent)) {
                if (json.has("status")) {
                    String status = json.getString("status");
                    switch (status) {
                        case "pub":
                            showLiveNoticeDialog();
                            break;
                        case "edit":
                            if (noticeDialog != null) {
                                noticeDialog.setNoticeContent(noticeContent);
                            }
                            if (inList) {
                                showLiveNoticeDialog();
                            }
                            break;
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /********************************* 签到 *********************************/
    private void acceptSignalingInitSignIn(String msg, long pubSecond, boolean inList) {
        // Builds a TKSignInModel from the optional timer, prompt and signinid fields, then acts on
        // the action field.
        try {
            JSONObject json = new JSONObject(msg);
            TKSignInModel tkSignInModel = new TKSignInModel();
            if (json.has("timer")) {
                tkSignInModel.setTimer(json.getLong("timer"));
            }
            if (json.has("prompt")) {
                tkSignInModel.setPrompt(json.getString("prompt"));
            }
            if (json.has("signinid")) {
                tkSignInModel.setSigninid(json.getString("signinid"));
            }
            if (json.has("action")) {
                String action = json.getString("action");
                switch (action) {
                    case "start":
                        // start shows the sign-in dialog unless
                        // SharePreferenceUtil.isLiveRoomSignInInfo returns true. One dialog
                        // instance is created and reused.
                        if (!SharePreferenceUtil.isLiveRoomSignInInfo(this)) {
                            if (signDialog == null) {
                                signDialog = new TKLiveSignDialog(this);
                            }
                            signDialog.setSignData(tkSignInModel, pubSecond, inList);
                            signDialog.show();
                        }
                        break;
                    // end stops the UpdateTime replays, stores false through
                    // saveLiveRoomSignInInfo, closes the dialog and shows a sign_in_end toast.
                    case "end":
                        isSign = false;
                        SharePreferenceUtil.saveLiveRoomSignInInfo(this, false);
                        if (signDialog != null) {
                            signDialog.dismissPopup();
                        }
                        TKToast.showImageToast(this, getString(R.string.sign_in_end), R.drawable.tk_ic_signin_end);
                        break;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * One notice dialog is created lazily, and the current text is put into it before each show.
     */
    private void showLiveNoticeDialog() {
        if (noticeDialog == null) {
            noticeDialog = new TKVLiveNoticeDialog(this);
        }
        noticeDialog.setNoticeContent(noticeContent);
        noticeDialog.show();
    }


    /****************************** 白板 **********************************************/
    private void setWhiteBoardCanvasSize() {
        // Fits the whiteboard and share fragments into the measured whiteboard container at the
        // aspect given by whiteBoardScale. Both get the same size, which is also passed to
        // WhiteBoardConfig.
        int bitmapwidth = mRootHolder.vRoomWhiteboardRl.getMeasuredWidth();
        int bitmapheight = mRootHolder.vRoomWhiteboardRl.getMeasuredHeight();
        int relWbContainerWid = 0;
        int relWbContainerHid = 0;
        switch (whiteBoardScale) {
            // 4:3: the width is height*4/3 unless that overflows the container, in which case the
            // height follows the width. A 1080x800 container gives 1066 wide and 1066*3/4 = 799
            // high; for 1080x900, 1200 > 1080, so the result is 1080x810.
            case 0:
                int proportionalHeight = bitmapheight * 4 / 3;
                relWbContainerHid = proportionalHeight * 3 / 4;
                if (proportionalHeight > bitmapwidth) {
                    relWbContainerWid = bitmapwidth;
                    relWbContainerHid = bitmapwidth * 3 / 4;
                } else {
                    relWbContainerWid = proportionalHeight;
                }
                break;
            // 9:16 portrait: the width is height*9/16 unless it reaches the container width. A
            // 1080x1500 container gives 843 wide and 843*16/9 = 1498 high; for 1080x2400, 1350 >=
            // 1080, so the result is 1080x1920.
            case 1:
                proportionalHeight = bitmapheight * 9 / 16;
                relWbContainerHid = proportionalHeight * 16 / 9;
                if (proportionalHeight >= bitmapwidth) {
                    relWbContainerWid = bitmapwidth;
                    relWbContainerHid = bitmapwidth * 16 / 9;
                } else {
                    relWbContainerWid = proportionalHeight;
                }
                break;
            // Free ratio, with irregular as width over height. With irregular 1.5 in 1080x600, 900
            // <= 1080 gives 900x600; in 800x600, 900 > 800 gives 800x533.
            case 2:
                if (irregular * bitmapheight <= bitmapwidth) {
                    relWbContainerWid = (int) (irregular * bitmapheight);
                    relWbContainerHid = bitmapheight;
                } else {
                    relWbContainerWid = bitmapwidth;
                    relWbContainerHid = (int) (bitmapwidth / irregular);
                }
                break;
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mRootHolder.vRoomWbFragment.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams_share = (RelativeLayout.LayoutParams) mRootHolder.vRoomFaceFragment.getLayoutParams();
        layoutParams.width = relWbContainerWid;
        layoutParams_share.width = relWbContainerWid;
        layoutParams.height = relWbContainerHid;
        layoutParams_share.height = relWbContainerHid;
        mRootHolder.vRoomWbFragment.setLayoutParams(layoutParams);
        mRootHolder.vRoomFaceFragment.setLayoutParams(layoutParams_share);
        WhiteBoardConfig.getsInstance().setFaceShareSize(relWbContainerWid, relWbContainerHid);
    }

    /**
     * The image-picker callbacks of the input popup have no body here.
     */
    @Override
    public void cameraClickListener() {

    }

    @Override
    public void photoClickListener(int position) {

    }

    @Override
    public void photosClickListener(int position) {

    }

    /**
     * The gesture callbacks have no body, so scaling and scrolling change nothing on this screen.
     */
    @Override
    public void onScale(float scale, boolean isMove) {

    }

    @Override
    public void onScroll() {

    }

    @Override
    public void setUserVisibleHint() {

    }


    @Override
    public void onRoomDocChange(boolean operation, boolean isPlay, ShareDoc shareDoc) {

    }

    /**
     * Applies whiteboard state reports. Nothing is done once the room has been left; otherwise the
     * work runs on the UI thread because it resizes views.
     */
    @Override
    public void onWhiteBoardAction(String stateJson, boolean isPlayback) {
        if (RoomSession.isRoomLeaved) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(stateJson);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Reports without a scale, or with JSON that fails to parse, change nothing.
                    if (json != null && json.has("scale")) {
                        // Mode 2 is checked again on every report, because its ratio can change
                        // while the mode stays 2; other modes act only when the mode differs.
                        if (whiteBoardScale != json.optInt("scale") || whiteBoardScale == 2) {
                            whiteBoardScale = json.optInt("scale");
                            // In mode 2 the board is resized only when irregular has changed, so a
                            // report of scale 2 with the same ratio does nothing.
                            if (whiteBoardScale == 2 && irregular != json.optDouble("irregular")) {
                                irregular = json.optDouble("irregular");
                                setWhiteBoardCanvasSize();
                            } else if (whiteBoardScale != 2) {
                                setWhiteBoardCanvasSize();
                                // irregular is set to 1 after a non-2 mode is applied, and a later
                                // mode-2 report is compared against that value.
                                irregular = 1;
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onWhiteBoardZoom(boolean zoomType, boolean isEnd) {

    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }


    @Override
    public void onAssessment(int assessmentId, JSONObject jsonObject) {

    }

    /**************************************  翻译相关 ********************************************************/
    @Override
    public void onResult(int position, String concent) {
        // The chat update is posted to the UI thread because it changes views.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position is checked against the current list size, and a result for an
                // out-of-range position is dropped.
                if (RoomSession.chatList.size() > position) {
                    RoomSession.chatList.get(position).setTrans(true);
                    RoomSession.chatList.get(position).setTrans(concent);
                    mRootHolder.tkChatView.showTranslate(position);
                }
            }
        });
    }


}
