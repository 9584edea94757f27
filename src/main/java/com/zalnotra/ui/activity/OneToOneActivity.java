package com.zalnotra.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.onetoone.OneToOneVideoItemTouchEvent;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.ui.holder.OneToOneRootHolder;
import com.zalnotra.ui.holder.VideoItem;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.ui.view.TKAllActionPopupView;
import com.zalnotra.utils.TKUserUtil;

import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * 一对一教室：白板在左，右侧是老师和学生两个固定的视频（没有人时显示占位图），下面是聊天。
 * 上课后老师可以把视频拖到白板上（videoDraghandle），学生跟随
 */
public class OneToOneActivity extends BaseClassRoomActivity implements TKAllActionPopupView.OnTKAllActionItemClickListener {

    private static final String TAG = "[ OneToOneActivity ] ";

    public View view;
    public OneToOneRootHolder mRootHolder;
    public VideoItem teaVideoItem, stuVideoItem;
    // 同一对视频，问题反馈截图时读这两个名字
    public VideoItem teacherItem, studentVideoItem;
    // 右侧一个视频的宽高
    public int surfaceVideoWidth, surfaceVideoHeight;
    // 拖到白板上的视频的宽高（缩放以它为 1），和右侧一个视频一样大
    public int printWidth, printHeight;
    // 白板区的宽
    private int wbWidth;
    // 视频的宽高比
    public double wid_ratio, hid_ratio;
    // 白板全屏：盖住视频和聊天的位置
    public boolean isZoom;
    // 视频拖到白板上后，原来位置的占位图（按身份：0 老师，2 学生）
    private final Map<Integer, ImageView> movePlaceholders = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutState = 0;
        view = LayoutInflater.from(this).inflate(R.layout.tk_activity_one_to_one, null);
        setContentView(view);
        mRootHolder = new OneToOneRootHolder(view);
        setTkBaseRootHolder(mRootHolder);
        wid_ratio = RoomInfo.getInstance().getWid_ratio();
        hid_ratio = RoomInfo.getInstance().getHid_ratio();

        RelativeLayout.LayoutParams titleParams = mRootHolder.rel_tool_bar.getTitleBarLayoutParams();
        titleParams.height = toolBarHeight;
        mRootHolder.rel_tool_bar.setLayoutParams(titleParams);
        initTitleBarView(mRootHolder.rel_tool_bar);
        initTitleControlView(this, true);
        initData();
        wbFragment = WhiteBoardConfig.getsInstance().createWhiteBoard(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.wb_container, wbFragment, "WBFragment")
                .add(R.id.wb_protogenesis, faceShareFragment)
                .commitNow();
        crateToolsPage(view);

        teacherItem = teaVideoItem = new VideoItem(this);
        teaVideoItem.role = 0;
        studentVideoItem = stuVideoItem = new VideoItem(this);
        stuVideoItem.role = 2;
        mRootHolder.lin_menu.addView(teaVideoItem.parent, new RelativeLayout.LayoutParams(0, 0));
        mRootHolder.lin_menu.addView(stuVideoItem.parent, new RelativeLayout.LayoutParams(0, 0));
        doLayout();
        bindUser(teaVideoItem, null);
        bindUser(stuVideoItem, null);
        updateTitleBar();
        TKLog.uploadLog(TAG + "onCreate");
    }

    //----------------------------房间事件-------------------------------

    @Override
    public void onRoomJoin() {
        super.onRoomJoin();
        mRootHolder.re_loading.setVisibility(View.GONE);
        if (RoomSession.isClassBegin) {
            publishMyselfWithClassBegin();
            startTimeCount();
        }
        updateTitleBar();
        refreshVideoItems();
    }

    @Override
    public void onUserJoined(RoomUser user, boolean inList) {
        super.onUserJoined(user, inList);
        refreshVideoItems();
    }

    @Override
    public void onUserLeft(RoomUser user) {
        super.onUserLeft(user);
        refreshVideoItems();
    }

    @Override
    public void onUserPropertyChanged(RoomUser user, Map<String, Object> properties, String fromId) {
        super.onUserPropertyChanged(user, properties, fromId);
        refreshVideoItems();
        if (TKUserUtil.isMyself(user.getPeerId())) {
            updateTitleBar();
        }
    }

    @Override
    public void onUserVideoStatus(String peerId, int state, String cameraId) {
        super.onUserVideoStatus(peerId, state, cameraId);
        refreshVideoItems();
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
        super.onRemotePubMsg(id, name, ts, data, inList, fromId);
        if ("ClassBegin".equals(name)) {
            acceptSignalingClassBegin(true);
            publishMyselfWithClassBegin();
            startTimeCount();
            updateTitleBar();
        } else if ("videoDraghandle".equals(name) && !TKUserUtil.isMyself(fromId)) {
            try {
                JSONObject styles = new JSONObject(data.toString()).optJSONObject("otherVideoStyle");
                Iterator<String> peerIds = styles == null ? null : styles.keys();
                while (peerIds != null && peerIds.hasNext()) {
                    String peerId = peerIds.next();
                    JSONObject style = styles.optJSONObject(peerId);
                    VideoItem item = TextUtils.equals(peerId, teaVideoItem.peerid) ? teaVideoItem
                            : TextUtils.equals(peerId, stuVideoItem.peerid) ? stuVideoItem : null;
                    if (item == null || style == null) {
                        continue;
                    }
                    if (style.optBoolean("isDrag")) {
                        OneToOneVideoItemTouchEvent.doMoveLayoutWithRemote(this, item,
                                (float) style.optDouble("percentLeft"), (float) style.optDouble("percentTop"));
                        showOrHideMovePlaceholder(item.role, true);
                    } else {
                        resetVideoMove(item.role);
                    }
                }
            } catch (JSONException e) {
                TKLog.uploadLog(TAG + "videoDraghandle " + e);
            }
        }
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean inList, long ts, String fromId) {
        super.onRemoteDelMsg(name, data, inList, ts, fromId);
        if ("ClassBegin".equals(name)) {
            acceptSignalingClassBegin(false);
            stopTimeCount();
            resetVideoMove(0);
            resetVideoMove(2);
            if (TKUserUtil.mySelf() != null && TKUserUtil.mySelf().getPublishState() > 0 && !RoomControler.isReleasedBeforeClass()) {
                TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf_peerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 0);
            }
            ToolCaseMgr.getInstance().cleanData(true);
            updateTitleBar();
        } else if ("videoDraghandle".equals(name)) {
            resetVideoMove(0);
            resetVideoMove(2);
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        bindUser(teaVideoItem, null);
        bindUser(stuVideoItem, null);
        mRootHolder.re_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRoomLeave() {
        super.onRoomLeave();
        stopTimeCount();
    }

    //----------------------------视频-------------------------------

    /**
     * 一对一上课时老师和学生都上台
     */
    private void publishMyselfWithClassBegin() {
        RoomUser mySelf = TKUserUtil.mySelf();
        if (mySelf != null && mySelf.getPublishState() == 0 && (TKUserUtil.mySelf_isTeacher() || TKUserUtil.mySelf_isStudent())) {
            TKRoomManager.getInstance().changeUserProperty(mySelf.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 3);
        }
    }

    /**
     * 老师视频给房间里的老师，学生视频给第一个学生（自己优先）
     */
    public void refreshVideoItems() {
        if (TKUserUtil.mySelf() == null) {
            return;
        }
        bindUser(teaVideoItem, findUser(0));
        bindUser(stuVideoItem, findUser(2));
    }

    private RoomUser findUser(int role) {
        RoomUser mySelf = TKUserUtil.mySelf();
        if (mySelf.getRole() == role) {
            return mySelf;
        }
        RoomUser found = null;
        for (RoomUser user : TKRoomManager.getInstance().getUsers().values()) {
            if (user.getRole() == role && (found == null || user.getPeerId().compareTo(found.getPeerId()) < 0)) {
                found = user;
            }
        }
        return found;
    }

    /**
     * 把用户放进视频窗口：名字、声音图标、画面或占位图
     */
    private void bindUser(VideoItem item, RoomUser user) {
        String peerId = user == null ? "" : user.getPeerId();
        if (!TextUtils.equals(item.peerid, peerId) && !TextUtils.isEmpty(item.peerid)) {
            TKRoomManager.getInstance().unPlayVideo(item.peerid);
            if (!TKUserUtil.isMyself(item.peerid)) {
                TKRoomManager.getInstance().unPlayAudio(item.peerid);
            }
        }
        boolean changed = !TextUtils.equals(item.peerid, peerId);
        item.peerid = peerId;
        if (user == null) {
            item.txt_name.setText("");
            item.img_volume.setVisibility(View.GONE);
            item.sf_video.setVisibility(View.INVISIBLE);
            item.img_video_back.setImageResource(item.role == 0 ? R.drawable.tk_bg_tea_place_holder : R.drawable.tk_bg_stu_place_holder);
            item.img_video_back.setVisibility(View.VISIBLE);
            return;
        }
        item.txt_name.setText(user.getNickName());
        item.txt_gift_num.setText("x" + TKUserUtil.getGifNumber(user));
        item.setVolumeStatus(user);
        boolean hasPicture = (user.getPublishState() == 2 || user.getPublishState() == 3) && !user.isDisableVideo();
        if (hasPicture) {
            item.sf_video.setVisibility(View.VISIBLE);
            TKRoomManager.getInstance().playVideo(peerId, item.sf_video, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            item.img_video_back.setVisibility(View.GONE);
        } else {
            TKRoomManager.getInstance().unPlayVideo(peerId);
            item.sf_video.setVisibility(View.INVISIBLE);
            item.img_video_back.setImageResource(user.isDisableVideo() ? R.drawable.tk_icon_disable_camera : R.drawable.tk_icon_camera_close);
            item.img_video_back.setVisibility(View.VISIBLE);
        }
        if (!TKUserUtil.isMyself(peerId)) {
            if (user.getPublishState() == 1 || user.getPublishState() == 3) {
                TKRoomManager.getInstance().playAudio(peerId);
            } else {
                TKRoomManager.getInstance().unPlayAudio(peerId);
            }
        }
        if (changed && TKUserUtil.mySelf_isTeacher()) {
            OneToOneVideoItemTouchEvent.eventProcess(item, this);
        }
    }

    /**
     * 右侧两个视频、白板区和聊天的位置
     */
    private void doLayout() {
        int areaHeight = mScreenValueHeight - toolBarHeight - allMargin * 2;
        surfaceVideoHeight = areaHeight * 32 / 100;
        surfaceVideoWidth = (int) (surfaceVideoHeight * wid_ratio / hid_ratio);
        printWidth = surfaceVideoWidth;
        printHeight = surfaceVideoHeight;
        wbWidth = isZoom ? mScreenValueWidth - allMargin * 2 : mScreenValueWidth - surfaceVideoWidth - allMargin * 3;
        int videoLeft = mLayoutState == 1 ? allMargin : allMargin * 2 + wbWidth;
        int wbLeft = mLayoutState == 1 && !isZoom ? allMargin * 2 + surfaceVideoWidth : allMargin;

        RelativeLayout.LayoutParams wbParams = (RelativeLayout.LayoutParams) mRootHolder.rel_wb_container.getLayoutParams();
        wbParams.width = wbWidth;
        wbParams.height = areaHeight;
        wbParams.leftMargin = wbLeft;
        wbParams.topMargin = allMargin;
        mRootHolder.rel_wb_container.setLayoutParams(wbParams);
        setWhiteBoardCanvasSize(wbWidth, areaHeight);

        placeVideo(teaVideoItem, videoLeft, allMargin);
        placeVideo(stuVideoItem, videoLeft, allMargin + surfaceVideoHeight + videoMargin);
        teaVideoItem.parent.setVisibility(isZoom ? View.GONE : View.VISIBLE);
        stuVideoItem.parent.setVisibility(isZoom ? View.GONE : View.VISIBLE);
        if (mRootHolder.tkChatView != null) {
            mRootHolder.tkChatView.setVisibility(isZoom ? View.GONE : View.VISIBLE);
            RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(surfaceVideoWidth,
                    areaHeight - (surfaceVideoHeight + videoMargin) * 2);
            chatParams.leftMargin = videoLeft;
            chatParams.topMargin = allMargin + (surfaceVideoHeight + videoMargin) * 2;
            mRootHolder.tkChatView.setLayoutParams(chatParams);
        }
    }

    /**
     * 白板全屏（zoom 为 true）或还原；还原时两个视频重新播放
     */
    @Override
    public void setWhiteBoardNarrow(boolean zoom) {
        isZoom = zoom;
        refreshVideoItems();
        doLayout();
    }

    private void placeVideo(VideoItem item, int left, int top) {
        if (item.videoState == VideoState.Move) {
            return;
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.parent.getLayoutParams();
        OneToOneVideoItemTouchEvent.removeRules(params);
        params.width = surfaceVideoWidth;
        params.height = surfaceVideoHeight;
        params.leftMargin = left;
        params.topMargin = top;
        item.setParentLayoutParams(params);
    }

    /**
     * 视频拖到白板上时，在它原来的位置放占位图
     */
    public void showOrHideMovePlaceholder(int role, boolean show) {
        ImageView placeholder = movePlaceholders.get(role);
        if (placeholder == null) {
            if (!show) {
                return;
            }
            placeholder = new ImageView(this);
            placeholder.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
            placeholder.setBackgroundResource(R.color.color_232325);
            placeholder.setImageResource(role == 0 ? R.drawable.tk_bg_tea_place_holder : R.drawable.tk_bg_stu_place_holder);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(surfaceVideoWidth, surfaceVideoHeight);
            params.leftMargin = mLayoutState == 1 ? allMargin : allMargin * 2 + wbWidth;
            params.topMargin = role == 0 ? allMargin : allMargin + surfaceVideoHeight + videoMargin;
            mRootHolder.lin_menu.addView(placeholder, 0, params);
            movePlaceholders.put(role, placeholder);
        }
        placeholder.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 拖出去的视频回到右侧
     */
    public void resetVideoMove(int role) {
        VideoItem item = role == 0 ? teaVideoItem : stuVideoItem;
        item.videoState = VideoState.defult;
        item.isDrag = false;
        item.moveLeft = 0;
        item.moveTop = 0;
        showOrHideMovePlaceholder(role, false);
        doLayout();
    }

    //----------------------------标题栏、上课计时-------------------------------

    private void updateTitleBar() {
        boolean isTeacher = TKUserUtil.mySelf() != null && TKUserUtil.mySelf_isTeacher();
        titleBarView.txt_class_begin.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        titleBarView.txt_class_begin.setText(RoomSession.isClassBegin ? R.string.tk_class_end : R.string.tk_class_begin);
        titleBarView.cb_file_person_media_list.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        titleBarView.cb_control.setVisibility(isTeacher && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        titleBarView.cb_tool_case.setVisibility(isTeacher && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        titleBarView.cb_layout.setVisibility(View.GONE);
        titleBarView.flipCamera.setVisibility(TKUserUtil.mySelf() != null && TKUserUtil.mySelf().getPublishState() > 0 ? View.VISIBLE : View.GONE);
        titleBarView.isShowTimeArrow();
        if (!RoomSession.isClassBegin) {
            titleBarView.updateTime(true);
        }
    }

    @Override
    public void hidePopupWindow(boolean hideChat, boolean hideTools) {
        if (memberListPopupWindowUtils != null) {
            memberListPopupWindowUtils.dismissPopupWindow();
        }
        if (mInputWindowPop != null) {
            mInputWindowPop.dismissPopupWindow();
        }
        if (allActionPopupView != null && allActionPopupView.isShowing()) {
            allActionPopupView.dismiss();
        }
    }

    //----------------------------全体操作-------------------------------

    /**
     * 全员复位：两个视频回到右侧，并告诉其他人
     */
    @Override
    public void recoveryAll() {
        OneToOneVideoItemTouchEvent.sendVideoMoveReSetSignalling(teaVideoItem, stuVideoItem);
        resetVideoMove(0);
        resetVideoMove(2);
    }

    /**
     * 全员奖励：给学生一个奖杯
     */
    @Override
    public void sendAllGift() {
        RoomUser student = findUser(2);
        if (student != null) {
            HashMap<String, RoomUser> users = new HashMap<>();
            users.put(student.getPeerId(), student);
            RoomOperation.getInstance().sendGift(users, null, this);
        }
    }

    @Override
    protected void onDestroy() {
        stopTimeCount();
        bindUser(teaVideoItem, null);
        bindUser(stuVideoItem, null);
        super.onDestroy();
    }
}
