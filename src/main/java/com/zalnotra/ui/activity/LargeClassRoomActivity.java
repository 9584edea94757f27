package com.zalnotra.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarero.layout.TkUpAndDownLayout;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.fragment.VideoFragment;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.utils.TKUserUtil;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

import java.util.ArrayList;
import java.util.Map;

/**
 * 大班课（直播大班、旁路直播）的基类：台上的人（老师和被请上台的学生）视频在上方一排，
 * 白板在下，聊天和问答在右侧；台下的观众看直播（由子类放）
 */
public class LargeClassRoomActivity extends BaseClassRoomActivity {

    private static final String TAG = "[ LargeClassRoomActivity ] ";

    public View view;
    public OneToManyRootHolder mRootHolder;
    public ArrayList<VideoItemToMany> videoItems = new ArrayList<>();
    // 刷新教室（重新进房）时为 true：老师的主摄像头保持大窗口
    public boolean isRefresh;
    // 正在重新进房（切换线路后）
    public boolean isJoinRoom;
    // 白板放大到整个区域
    public boolean isZoom;
    // 共享的电影（媒体流）
    public VideoFragment movieFragment;
    // 视频窗口四周留的边
    public int marginNewWid, marginNewHid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLayoutState = 5;
        marginNewWid = marginNewHid = videoMargin * 2;
        view = LayoutInflater.from(this).inflate(R.layout.tk_activity_one_to_many, null);
        setContentView(view);
        mRootHolder = new OneToManyRootHolder(view);
        setTkBaseRootHolder(mRootHolder);

        RelativeLayout.LayoutParams titleParams = mRootHolder.rel_tool_bar.getTitleBarLayoutParams();
        titleParams.height = toolBarHeight;
        mRootHolder.rel_tool_bar.setLayoutParams(titleParams);
        initTitleBarView(mRootHolder.rel_tool_bar);
        initData();
        wbFragment = WhiteBoardConfig.getsInstance().createWhiteBoard(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.wb_container, wbFragment, "WBFragment")
                .add(R.id.wb_protogenesis, faceShareFragment)
                .commitNow();
        crateToolsPage(view);
        setChatLayoutParams();
        updateTitleBar();
        do1vsnStudentVideoLayout();
        TKLog.uploadLog(TAG + "onCreate");
    }

    //----------------------------房间事件-------------------------------

    @Override
    public void onRoomJoin() {
        super.onRoomJoin();
        isRefresh = false;
        mRootHolder.re_loading.setVisibility(View.GONE);
        if (RoomSession.isClassBegin) {
            teacherUpWithClassBegin();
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
        if (properties.containsKey("publishstate")) {
            boolean wasOnStage = findItem(user.getPeerId()) != null;
            refreshVideoItems();
            if (TKUserUtil.isMyself(user.getPeerId())) {
                updateTitleBar();
                if (!wasOnStage && user.getPublishState() > 0) {
                    onStageMyself();
                }
            }
        } else if (findItem(user.getPeerId()) != null) {
            changeUserState(user);
        }
    }

    @Override
    public void onUserVideoStatus(String peerId, int state, String cameraId) {
        super.onUserVideoStatus(peerId, state, cameraId);
        RoomUser user = TKRoomManager.getInstance().getUser(peerId);
        if (user != null && findItem(peerId) != null) {
            changeUserState(user);
        }
    }

    @Override
    public void onMessageReceived(RoomUser fromUser, JSONObject message) {
        super.onMessageReceived(fromUser, message);
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
        super.onRemotePubMsg(id, name, ts, data, inList, fromId);
        if ("ClassBegin".equals(name)) {
            acceptSignalingClassBegin(true);
            teacherUpWithClassBegin();
            startTimeCount();
            updateTitleBar();
        }
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean inList, long ts, String fromId) {
        super.onRemoteDelMsg(name, data, inList, ts, fromId);
        if ("ClassBegin".equals(name)) {
            acceptSignalingClassOver();
        }
    }

    @Override
    public void onShareMediaState(String peerId, int state, Map<String, Object> map) {
        super.onShareMediaState(peerId, state, map);
        boolean isVideo = map != null && Boolean.TRUE.equals(map.get("video"));
        if (state != 0 && isVideo) {
            movieFragment = new VideoFragment();
            movieFragment.setStream(peerId, map);
            mRootHolder.fl_share_screen.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_share_screen, movieFragment).commitAllowingStateLoss();
        } else if (state == 0 && movieFragment != null) {
            removeMovieFragment();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        isJoinRoom = true;
        for (VideoItemToMany item : videoItems) {
            doUnPlay(item);
        }
        videoItems.clear();
    }

    @Override
    public void onRoomLeave() {
        super.onRoomLeave();
        stopTimeCount();
    }

    /**
     * 自己被请上台
     */
    public void onStageMyself() {
        titleBarView.flipCamera.setVisibility(View.VISIBLE);
        setChatLayoutParams();
    }

    /**
     * 下课
     */
    public void acceptSignalingClassOver() {
        acceptSignalingClassBegin(false);
        stopTimeCount();
        if (TKUserUtil.mySelf() != null && TKUserUtil.mySelf().getPublishState() > 0 && !RoomControler.isReleasedBeforeClass()) {
            TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf_peerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 0);
        }
        ToolCaseMgr.getInstance().cleanData(true);
        updateTitleBar();
    }

    /**
     * 上课时老师上台；学生要老师请上台
     */
    private void teacherUpWithClassBegin() {
        RoomUser mySelf = TKUserUtil.mySelf();
        if (mySelf != null && mySelf.getPublishState() == 0 && TKUserUtil.mySelf_isTeacher()) {
            TKRoomManager.getInstance().changeUserProperty(mySelf.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 3);
        }
    }

    //----------------------------视频-------------------------------

    public void refreshVideoItems() {
        if (TKUserUtil.mySelf() == null) {
            return;
        }
        RoomSession.getInstance().getPlatformMemberList();
        for (int i = videoItems.size() - 1; i >= 0; i--) {
            VideoItemToMany item = videoItems.get(i);
            RoomUser user = TKRoomManager.getInstance().getUser(item.peerid);
            if (user == null || user.getPublishState() <= 0) {
                doUnPlay(item);
                videoItems.remove(i);
            }
        }
        for (RoomUser user : RoomSession.playingList) {
            if (findItem(user.getPeerId()) == null) {
                do1vsnStudentPlayVideo(user, null, null);
            } else {
                changeUserState(user);
            }
        }
        do1vsnStudentVideoLayout();
    }

    public VideoItemToMany findItem(String peerId) {
        for (VideoItemToMany item : videoItems) {
            if (TextUtils.equals(item.peerid, peerId)) {
                return item;
            }
        }
        return null;
    }

    public void do1vsnStudentPlayVideo(RoomUser user, String mainCamera, String viceCamera) {
        if (user == null || findItem(user.getPeerId()) != null) {
            return;
        }
        VideoItemToMany item = new VideoItemToMany(this);
        item.peerid = user.getPeerId();
        item.role = user.getRole();
        item.tk_maincamera = mainCamera;
        item.tk_vicecamera = viceCamera;
        mRootHolder.rel_students.addView(item.parent, new RelativeLayout.LayoutParams(0, 0));
        if (user.getRole() == 0) {
            videoItems.add(0, item);
        } else {
            videoItems.add(item);
        }
        changeUserState(user);
    }

    /**
     * 视频窗口跟着用户状态：名字、声音、画面
     */
    public void changeUserState(RoomUser user) {
        VideoItemToMany item = findItem(user.getPeerId());
        if (item == null) {
            return;
        }
        item.txt_name.setText(user.getNickName());
        item.setVolumeStatus(user);
        boolean hasPicture = (user.getPublishState() == 2 || user.getPublishState() == 3) && !user.isDisableVideo();
        if (hasPicture) {
            if (item.sf_video == null) {
                item.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(this, user.getPeerId(), KeyBoardUtil.dp2px(this, 4));
                item.rlVideoRoot.addView(item.sf_video, 0, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
            }
            RoomMediaManager.getInstance().playVideo(user.getPeerId(), item, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        } else {
            resetVideoitem(item);
        }
        item.img_video_back.setVisibility(hasPicture ? View.GONE : View.VISIBLE);
        if (!TKUserUtil.isMyself(user.getPeerId())) {
            if (user.getPublishState() == 1 || user.getPublishState() == 3) {
                RoomMediaManager.getInstance().playAudio(user.getPeerId());
            } else {
                doUnPlayAudio(user.getPeerId());
            }
        }
    }

    /**
     * 停掉画面，放回缓存的渲染器
     */
    public void resetVideoitem(VideoItemToMany item) {
        if (item.sf_video != null) {
            RoomMediaManager.getInstance().unPlayVideo(item.peerid);
            TkVideoViewCatchUtils.getmInstance().onClearSurfaceViewPeerid(item.sf_video);
            item.sf_video = null;
        }
    }

    /**
     * 拖出去的视频回到默认位置
     */
    public void resetVideoitemMoved(VideoItemToMany item) {
        item.videoState = VideoState.defult;
        ToolCaseMgr.getInstance().getMovedVideoItems().remove(item);
    }

    public void doUnPlayAudio(String peerId) {
        if (!TKUserUtil.isMyself(peerId)) {
            RoomMediaManager.getInstance().unPlayAudio(peerId);
        }
    }

    public void doUnPlay(VideoItemToMany item) {
        resetVideoitem(item);
        doUnPlayAudio(item.peerid);
        mRootHolder.rel_students.removeView(item.parent);
    }

    /**
     * 视频一排在上方，白板在下，聊天在右侧；白板放大时盖住整个区域
     */
    public void do1vsnStudentVideoLayout() {
        int chatWidth = mScreenValueWidth / 4;
        int areaHeight = mScreenValueHeight - toolBarHeight - allMargin * 2;
        int videoHeight = videoItems.isEmpty() || isZoom ? 0 : mScreenValueHeight * 16 / 100 + videoMargin * 2;
        if (!videoItems.isEmpty()) {
            TkUpAndDownLayout.getInstance().onChangeVideoUp(videoItems);
        }
        for (VideoItemToMany item : videoItems) {
            item.parent.setVisibility(isZoom ? View.GONE : View.VISIBLE);
        }
        int wbWidth = isZoom ? mScreenValueWidth - allMargin * 4 : mScreenValueWidth - chatWidth - allMargin * 6;
        RelativeLayout.LayoutParams wbParams = (RelativeLayout.LayoutParams) mRootHolder.rel_wb_container.getLayoutParams();
        wbParams.width = wbWidth;
        wbParams.height = areaHeight - videoHeight;
        wbParams.leftMargin = allMargin * 2;
        wbParams.topMargin = allMargin + videoHeight;
        mRootHolder.rel_wb_container.setLayoutParams(wbParams);
        mRootHolder.fl_share_screen.setLayoutParams(new RelativeLayout.LayoutParams(wbParams));
        setWhiteBoardCanvasSize(wbWidth, areaHeight - videoHeight);
    }

    /**
     * 右侧聊天（问答）区
     */
    public void setChatLayoutParams() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mRootHolder.rel_control_layout.getLayoutParams();
        params.width = mScreenValueWidth / 4;
        params.height = mScreenValueHeight - toolBarHeight - allMargin * 2;
        params.topMargin = allMargin;
        params.rightMargin = allMargin * 2;
        params.addRule(RelativeLayout.ALIGN_PARENT_END);
        mRootHolder.rel_control_layout.setLayoutParams(params);
        mRootHolder.rel_control_layout.setVisibility(isZoom ? View.GONE : View.VISIBLE);
    }

    /**
     * 白板放大（zoom 为 true）或还原
     */
    public void setWhiteBoardNarrow(boolean zoom) {
        isZoom = zoom;
        setChatLayoutParams();
        do1vsnStudentVideoLayout();
    }

    protected void removeVideoFragment() {
        if (videofragment != null) {
            getSupportFragmentManager().beginTransaction().remove(videofragment).commitAllowingStateLoss();
            videofragment = null;
        }
        mRootHolder.fl_share_screen.setVisibility(View.GONE);
    }

    protected void removeMovieFragment() {
        if (movieFragment != null) {
            getSupportFragmentManager().beginTransaction().remove(movieFragment).commitAllowingStateLoss();
            movieFragment = null;
        }
        mRootHolder.fl_share_screen.setVisibility(View.GONE);
    }

    //----------------------------标题栏、上课计时-------------------------------

    private void updateTitleBar() {
        boolean isTeacher = TKUserUtil.mySelf() != null && TKUserUtil.mySelf_isTeacher();
        titleBarView.txt_class_begin.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        titleBarView.txt_class_begin.setText(RoomSession.isClassBegin ? R.string.tk_class_end : R.string.tk_class_begin);
        titleBarView.cb_file_person_media_list.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        titleBarView.cb_tool_case.setVisibility(isTeacher && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        titleBarView.cb_layout.setVisibility(View.GONE);
        titleBarView.rl_hand_up.setVisibility(TKUserUtil.mySelf() != null && !isTeacher && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        titleBarView.flipCamera.setVisibility(TKUserUtil.mySelf() != null && TKUserUtil.mySelf().getPublishState() > 0 ? View.VISIBLE : View.GONE);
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
    }

    //----------------------------标题栏按钮-------------------------------

    @Override
    protected void onDestroy() {
        stopTimeCount();
        for (VideoItemToMany item : videoItems) {
            doUnPlay(item);
        }
        videoItems.clear();
        super.onDestroy();
    }
}
