package com.zalnotra.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.quarero.layout.ElementBean;
import com.quarero.layout.TkLayoutElementUtil;
import com.quarero.layout.TkSpeakerVideoLayout;
import com.quarero.layout.TkVideoLeftAndRightLayout;
import com.talmeno.manage.RoomPubMsgToIdUtil;
import com.talmeno.manage.WhiteBoardConfig;
import com.talmeno.utils.TKLog;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.room.RoomOperation;
import com.zalnotra.room.RoomSession;
import com.zalnotra.toolcase.LayoutPopupWindow;
import com.zalnotra.toolcase.ToolCaseMgr;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.fragment.VideoFragment;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.ui.view.TKAllActionPopupView;
import com.zalnotra.utils.SpeedModeUtil;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.OnetoManyLayoutUtil;
import com.zalnotra.viewutils.SendGiftPopUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一对多教室：白板在左，台上用户（publishstate 大于 0）的视频在右，老师在最上面。
 * 布局 1 常规、2 主讲视频、3 全部视频，跟随老师的 switchLayout
 */
public class OneToManyActivity extends BaseClassRoomActivity implements TKAllActionPopupView.OnTKAllActionItemClickListener {

    private static final String TAG = "[ OneToManyActivity ] ";

    // 大教室（BigRoom 信令）：分组时按大教室处理
    public static boolean isBigClass = false;
    public View view;
    public OneToManyRootHolder mRootHolder;
    // 台上用户的视频，顺序同 RoomSession.playingList
    public ArrayList<VideoItemToMany> videoItems = new ArrayList<>();
    // 学生之间互相听不到（音频隔离）
    public boolean isAudioIsolation;
    // 双击放大了老师视频
    public boolean isDoubleClick;
    // 白板全屏：盖住视频和聊天的位置
    public boolean isZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        view = LayoutInflater.from(this).inflate(R.layout.tk_activity_one_to_many, null);
        setContentView(view);
        mRootHolder = new OneToManyRootHolder(view);
        setTkBaseRootHolder(mRootHolder);
        isBigClass = RoomSession._bigroom;
        isAudioIsolation = RoomControler.isAudioIsolation();

        RelativeLayout.LayoutParams titleParams = mRootHolder.rel_tool_bar.getTitleBarLayoutParams();
        titleParams.height = toolBarHeight;
        mRootHolder.rel_tool_bar.setLayoutParams(titleParams);
        initTitleBarView(mRootHolder.rel_tool_bar);
        initTitleControlView(this);
        initData();
        wbFragment = WhiteBoardConfig.getsInstance().createWhiteBoard(this);
        getSupportFragmentManager().beginTransaction()
                .add(R.id.wb_container, wbFragment, "WBFragment")
                .add(R.id.wb_protogenesis, faceShareFragment)
                .commitNow();
        crateToolsPage(view);
        updateTitleBar();
        doLayout();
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
        if (properties.containsKey("publishstate")) {
            refreshVideoItems();
            if (TKUserUtil.isMyself(user.getPeerId())) {
                updateTitleBar();
            }
        } else {
            VideoItemToMany item = findItem(user.getPeerId());
            if (item != null) {
                showUserState(item, user);
            }
        }
    }

    @Override
    public void onUserVideoStatus(String peerId, int state, String cameraId) {
        super.onUserVideoStatus(peerId, state, cameraId);
        VideoItemToMany item = findItem(peerId);
        RoomUser user = TKRoomManager.getInstance().getUser(peerId);
        if (item != null && user != null) {
            showUserState(item, user);
        }
    }

    @Override
    public void onRemotePubMsg(String id, String name, long ts, Object data, boolean inList, String fromId) {
        super.onRemotePubMsg(id, name, ts, data, inList, fromId);
        if ("ClassBegin".equals(name)) {
            acceptSignalingClassBegin(true);
            publishMyselfWithClassBegin();
            startTimeCount();
            updateTitleBar();
        } else if ("BigRoom".equals(name)) {
            isBigClass = true;
        } else if ("switchLayout".equals(name)) {
            try {
                int nowLayout = new JSONObject(data.toString()).optInt("nowLayout", 1);
                LayoutPopupWindow.getInstance().onSwitchLayout(nowLayout);
                mLayoutState = nowLayout;
                doLayout();
            } catch (JSONException e) {
                TKLog.uploadLog(TAG + "switchLayout " + e);
            }
        }
    }

    @Override
    public void onRemoteDelMsg(String name, Object data, boolean inList, long ts, String fromId) {
        super.onRemoteDelMsg(name, data, inList, ts, fromId);
        if ("ClassBegin".equals(name)) {
            acceptSignalingClassBegin(false);
            stopTimeCount();
            // 下课：自己下台，工具收起
            if (TKUserUtil.mySelf() != null && TKUserUtil.mySelf().getPublishState() > 0 && !RoomControler.isReleasedBeforeClass()) {
                TKRoomManager.getInstance().changeUserProperty(TKUserUtil.mySelf_peerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 0);
            }
            ToolCaseMgr.getInstance().cleanData(true);
            updateTitleBar();
        }
    }

    @Override
    public void onShareMediaState(String peerId, int state, Map<String, Object> map) {
        super.onShareMediaState(peerId, state, map);
        boolean isVideo = map != null && Tools.isTure(map.get("video"));
        if (state != 0 && isVideo) {
            videofragment = new VideoFragment();
            videofragment.setStream(peerId, map);
            mRootHolder.fl_share_screen.setVisibility(View.VISIBLE);
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_share_screen, videofragment).commitAllowingStateLoss();
        } else if (state == 0 && videofragment != null) {
            removeVideoFragment();
        }
    }

    @Override
    public void onConnectionLost() {
        super.onConnectionLost();
        // 断线后视频都停掉，重新进房后按台上用户重建
        for (VideoItemToMany item : videoItems) {
            doUnPlay(item);
        }
        videoItems.clear();
        mRootHolder.re_loading.setVisibility(View.VISIBLE);
    }

    @Override
    public void onRoomLeave() {
        super.onRoomLeave();
        stopTimeCount();
    }

    //----------------------------视频-------------------------------

    /**
     * 上课时自己上台：老师总是上台；学生在一对一教室（双摄像头）或常驻台上的教室
     */
    private void publishMyselfWithClassBegin() {
        RoomUser mySelf = TKUserUtil.mySelf();
        if (mySelf == null || mySelf.getPublishState() > 0) {
            return;
        }
        boolean isStudentUp = TKUserUtil.mySelf_isStudent()
                && (RoomInfo.getInstance().getRoomType() == 0 || RoomControler.is1VNAlwaysUp());
        if (TKUserUtil.mySelf_isTeacher() || isStudentUp) {
            TKRoomManager.getInstance().changeUserProperty(mySelf.getPeerId(), RoomPubMsgToIdUtil.getInstance().getToAll(), "publishstate", 3);
        }
    }

    /**
     * 按台上的用户增删视频窗口，再重新布局
     */
    public void refreshVideoItems() {
        if (TKUserUtil.mySelf() == null) {
            return;
        }
        RoomSession.getInstance().getPlatformMemberList();
        List<RoomUser> playing = new ArrayList<>(RoomSession.playingList);
        for (int i = videoItems.size() - 1; i >= 0; i--) {
            VideoItemToMany item = videoItems.get(i);
            if (!containsUser(playing, item.peerid)) {
                doUnPlay(item);
                videoItems.remove(i);
            }
        }
        for (RoomUser user : playing) {
            if (findItem(user.getPeerId()) == null) {
                do1vsnStudentPlayVideo(user, null, null);
            } else {
                showUserState(findItem(user.getPeerId()), user);
            }
        }
        // 顺序跟 playingList 一致（老师在前）
        ArrayList<VideoItemToMany> sorted = new ArrayList<>();
        for (RoomUser user : playing) {
            sorted.add(findItem(user.getPeerId()));
        }
        videoItems.clear();
        videoItems.addAll(sorted);
        do1vsnStudentVideoLayout();
    }

    private static boolean containsUser(List<RoomUser> users, String peerId) {
        for (RoomUser user : users) {
            if (TextUtils.equals(user.getPeerId(), peerId)) {
                return true;
            }
        }
        return false;
    }

    public VideoItemToMany findItem(String peerId) {
        for (VideoItemToMany item : videoItems) {
            if (TextUtils.equals(item.peerid, peerId)) {
                return item;
            }
        }
        return null;
    }

    /**
     * 给台上的用户建视频窗口并播放
     */
    public void do1vsnStudentPlayVideo(RoomUser user, String mainCamera, String viceCamera) {
        if (user == null || findItem(user.getPeerId()) != null) {
            return;
        }
        VideoItemToMany item = new VideoItemToMany(this);
        item.peerid = user.getPeerId();
        item.role = user.getRole();
        item.tk_maincamera = mainCamera;
        item.tk_vicecamera = viceCamera;
        item.setOnlyShowTeachersAndVideos(RoomControler.isOnlyShowTeachersAndVideos());
        item.txt_name.setText(user.getNickName());
        mRootHolder.rel_students.addView(item.parent, new RelativeLayout.LayoutParams(0, 0));
        videoItems.add(item);
        showUserState(item, user);
    }

    /**
     * 视频窗口上的状态：名字、声音、画笔、是否有画面
     */
    private void showUserState(VideoItemToMany item, RoomUser user) {
        item.txt_name.setText(user.getNickName());
        item.setVolumeStatus(user);
        item.setPenStatus(this, user, toolsView);
        item.txt_gift_num.setText("x" + TKUserUtil.getGifNumber(user));
        boolean hasPicture = (user.getPublishState() == 2 || user.getPublishState() == 3) && !user.isDisableVideo()
                && (SpeedModeUtil.closeVidePeopleList == null || !SpeedModeUtil.closeVidePeopleList.contains(user));
        if (hasPicture) {
            doPlayVideo(user.getPeerId());
        } else {
            unPlayVideo(item);
            item.img_video_back.setImageResource(user.isDisableVideo() ? R.drawable.tk_icon_disable_camera : R.drawable.tk_icon_camera_close);
        }
        item.img_video_back.setVisibility(hasPicture ? View.GONE : View.VISIBLE);
        if (user.getPublishState() == 1 || user.getPublishState() == 3) {
            doPlayAudio(user);
        } else {
            doUnPlayAudio(user.getPeerId(), false);
        }
    }

    /**
     * 播放台上用户的画面
     */
    public void doPlayVideo(String peerId) {
        VideoItemToMany item = findItem(peerId);
        if (item == null) {
            return;
        }
        if (item.sf_video == null) {
            item.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(this, peerId, KeyBoardUtil.dp2px(this, 4));
            item.rlVideoRoot.addView(item.sf_video, 0, new RelativeLayout.LayoutParams(item.parent.getLayoutParams().width, item.parent.getLayoutParams().height));
        }
        item.sf_video.setVisibility(View.VISIBLE);
        item.sf_video.setZOrderMediaOverlay(true);
        RoomMediaManager.getInstance().playVideo(peerId, item, RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
    }

    private void unPlayVideo(VideoItemToMany item) {
        if (item.sf_video != null) {
            RoomMediaManager.getInstance().unPlayVideo(item.peerid);
            TkVideoViewCatchUtils.getmInstance().onClearSurfaceViewPeerid(item.sf_video);
            item.sf_video = null;
        }
    }

    private void doPlayAudio(RoomUser user) {
        // 音频隔离时学生只听老师
        if (isAudioIsolation && TKUserUtil.mySelf_isStudent() && user.getRole() != 0) {
            doUnPlayAudio(user.getPeerId(), false);
            return;
        }
        if (!TKUserUtil.isMyself(user.getPeerId())) {
            RoomMediaManager.getInstance().playAudio(user.getPeerId());
        }
    }

    /**
     * 停止听某人的声音；分组讨论中（isGroup）不在本组的人也走这里
     */
    public void doUnPlayAudio(String peerId, boolean isGroup) {
        if (!TKUserUtil.isMyself(peerId)) {
            RoomMediaManager.getInstance().unPlayAudio(peerId);
        }
    }

    /**
     * 分组讨论时老师不在本组：关掉老师的画面（close 为 false 时恢复）
     */
    public void groupCloseTeacherAV(RoomUser teacher, boolean close) {
        VideoItemToMany item = findItem(teacher.getPeerId());
        if (item == null) {
            return;
        }
        if (close) {
            unPlayVideo(item);
            item.img_video_back.setImageResource(R.drawable.tk_icon_camera_close);
            item.img_video_back.setVisibility(View.VISIBLE);
        } else {
            item.img_video_back.setVisibility(View.GONE);
        }
    }

    /**
     * 移走一个视频窗口
     */
    public void doUnPlay(VideoItemToMany item) {
        unPlayVideo(item);
        doUnPlayAudio(item.peerid, false);
        OnetoManyLayoutUtil.cleanPlaceHolder(mRootHolder, item.peerid);
        mRootHolder.rel_students.removeView(item.parent);
    }

    /**
     * 按当前布局摆放白板和视频
     */
    public void do1vsnStudentVideoLayout() {
        doLayout();
    }

    private void doLayout() {
        int areaHeight = mScreenValueHeight - toolBarHeight - allMargin * 2;
        boolean showWhiteBoard = mLayoutState != 2 && mLayoutState != 3;
        mRootHolder.rel_wb_container.setVisibility(showWhiteBoard ? View.VISIBLE : View.GONE);
        mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        if (mLayoutState == 2 && !videoItems.isEmpty()) {
            TkSpeakerVideoLayout.getInstance().onChangeSpeakerVideo(videoItems, false);
        } else if (mLayoutState == 3 && !videoItems.isEmpty()) {
            List<ElementBean> elements = TkLayoutElementUtil.layoutElements(mScreenValueWidth - allMargin * 4, areaHeight,
                    videoItems.size(), RoomInfo.getInstance().getWid_ratio() / RoomInfo.getInstance().getHid_ratio(), videoMargin * 2);
            for (int i = 0; i < videoItems.size(); i++) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoItems.get(i).parent.getLayoutParams();
                params.width = elements.get(i).width;
                params.height = elements.get(i).height;
                params.leftMargin = elements.get(i).x + allMargin * 2;
                params.topMargin = elements.get(i).y;
                videoItems.get(i).setParentLayoutParams(params);
            }
        } else {
            // 视频在右侧；还没有老师视频时放一个占位；聊天在视频下面，到底部
            TkVideoLeftAndRightLayout layout = TkVideoLeftAndRightLayout.getInstance();
            layout.onChangeVideoRight(videoItems);
            int teaWidth = mScreenValueWidth / 4;
            int chatTop = 0;
            if (!isZoom && (videoItems.isEmpty() || videoItems.get(0).role != 0)) {
                RelativeLayout.LayoutParams zwParams = new RelativeLayout.LayoutParams(teaWidth,
                        (int) (teaWidth * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio()));
                zwParams.leftMargin = mScreenValueWidth - teaWidth - allMargin * 2;
                mRootHolder.speak_rl_zw.setLayoutParams(zwParams);
                mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
                chatTop = zwParams.height;
            }
            for (VideoItemToMany item : videoItems) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) item.parent.getLayoutParams();
                if (item.videoState == VideoState.defult) {
                    chatTop = Math.max(chatTop, params.topMargin + params.height);
                }
            }
            RelativeLayout.LayoutParams chatParams = new RelativeLayout.LayoutParams(teaWidth, areaHeight + allMargin - chatTop - videoMargin);
            chatParams.leftMargin = mScreenValueWidth - teaWidth - allMargin * 2;
            chatParams.topMargin = chatTop + videoMargin;
            mRootHolder.rel_control_layout.setLayoutParams(chatParams);
        }
        for (VideoItemToMany item : videoItems) {
            item.parent.setVisibility(isZoom ? View.GONE : View.VISIBLE);
            if (item.sf_video != null) {
                RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) item.sf_video.getLayoutParams();
                videoParams.width = item.parent.getLayoutParams().width;
                videoParams.height = item.parent.getLayoutParams().height;
                item.sf_video.setLayoutParams(videoParams);
            }
        }
        if (showWhiteBoard) {
            int wbWidth = isZoom ? mScreenValueWidth - allMargin * 4 : mScreenValueWidth - mScreenValueWidth / 4 - allMargin * 6;
            RelativeLayout.LayoutParams wbParams = (RelativeLayout.LayoutParams) mRootHolder.rel_wb_container.getLayoutParams();
            OnetoManyLayoutUtil.removeRules(wbParams);
            wbParams.width = wbWidth;
            wbParams.height = areaHeight;
            wbParams.leftMargin = allMargin * 2;
            wbParams.topMargin = allMargin;
            mRootHolder.rel_wb_container.setLayoutParams(wbParams);
            mRootHolder.fl_share_screen.setLayoutParams(new RelativeLayout.LayoutParams(wbParams));
            setWhiteBoardCanvasSize(wbWidth, areaHeight);
        }
    }

    /**
     * 白板全屏（zoom 为 true）或还原；还原时台上的视频重新播放
     */
    @Override
    public void setWhiteBoardNarrow(boolean zoom) {
        isZoom = zoom;
        mRootHolder.rel_control_layout.setVisibility(zoom ? View.GONE : View.VISIBLE);
        refreshVideoItems();
    }

    //----------------------------标题栏、上课计时-------------------------------

    private void updateTitleBar() {
        boolean isTeacher = TKUserUtil.mySelf() != null && TKUserUtil.mySelf_isTeacher();
        titleBarView.txt_class_begin.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        titleBarView.txt_class_begin.setText(RoomSession.isClassBegin ? R.string.tk_class_end : R.string.tk_class_begin);
        titleBarView.cb_file_person_media_list.setVisibility(isTeacher ? View.VISIBLE : View.GONE);
        titleBarView.cb_control.setVisibility(isTeacher && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        titleBarView.cb_tool_case.setVisibility(isTeacher && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        titleBarView.rl_hand_up.setVisibility(TKUserUtil.mySelf() != null && TKUserUtil.mySelf_isStudent() && RoomSession.isClassBegin ? View.VISIBLE : View.GONE);
        titleBarView.flipCamera.setVisibility(TKUserUtil.mySelf() != null && TKUserUtil.mySelf().getPublishState() > 0 ? View.VISIBLE : View.GONE);
        // 学生的图片上传：用户的 canupload，没有时按教室设置
        titleBarView.onImageUpload(true);
        titleBarView.isShowTimeArrow();
        if (!RoomSession.isClassBegin) {
            titleBarView.updateTime(true);
        }
    }

    //----------------------------共享-------------------------------

    protected void removeVideoFragment() {
        if (videofragment != null) {
            getSupportFragmentManager().beginTransaction().remove(videofragment).commitAllowingStateLoss();
            videofragment = null;
        }
        mRootHolder.fl_share_screen.setVisibility(View.GONE);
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
        LayoutPopupWindow.getInstance().dismiss();
    }

    //----------------------------标题栏按钮-------------------------------

    /**
     * 极速模式：停掉其他学生的画面，关掉后恢复
     */
    @Override
    public void onClickSpeedMode(boolean status) {
        if (status) {
            for (RoomUser user : SpeedModeUtil.changeSpeedModeStatus()) {
                VideoItemToMany item = findItem(user.getPeerId());
                if (item != null) {
                    unPlayVideo(item);
                    item.img_video_back.setVisibility(View.VISIBLE);
                }
            }
        } else {
            SpeedModeUtil.closeVidePeopleList = null;
            refreshVideoItems();
        }
    }

    //----------------------------全体操作-------------------------------

    /**
     * 全员复位：拖出去的视频回到默认位置
     */
    @Override
    public void recoveryAll() {
        for (VideoItemToMany item : videoItems) {
            item.videoState = VideoState.defult;
        }
        ToolCaseMgr.getInstance().getMovedVideoItems().clear();
        TKRoomManager.getInstance().delMsg("videoDraghandle", "videoDraghandle", RoomPubMsgToIdUtil.getInstance().getToAll(), "");
        doLayout();
    }

    /**
     * 全员奖励：台上的学生各得一个奖杯；教室有多种奖杯时先选
     */
    @Override
    public void sendAllGift() {
        HashMap<String, RoomUser> users = new HashMap<>();
        for (RoomUser user : RoomSession.playingList) {
            if (user.getRole() == 2) {
                users.put(user.getPeerId(), user);
            }
        }
        if (users.isEmpty()) {
            return;
        }
        if (RoomInfo.getInstance().getTrophyList().size() > 1) {
            new SendGiftPopUtils(this).showSendGiftPop(view, users);
        } else {
            RoomOperation.getInstance().sendGift(users, null, this);
        }
    }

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
