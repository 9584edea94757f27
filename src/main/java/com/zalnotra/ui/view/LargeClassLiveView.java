/*
 * Shows a live class stream in a 16:9 area sized to the parent, and arranges a teacher placeholder
 * tile, a chat/IM column, status and loading overlays, and optionally the viewer's own camera tile
 * around it. setActivity must run first: it stores the layout state and inflates and binds the
 * child views, and the sizes are worked out in posted passes after the parent is measured.
 * onPlayLive drives a Tencent V2TXLivePlayer whose observer callbacks feed back into the same
 * flags (isPlay, isPause, isDelClassBegin, isClickClassbegin, isClassOver) that the pause, resume,
 * stop and class-over methods read and write. When the room enables time shift, a MediaControlView
 * switches between the live view and a second shift view. onRelease stops the player and destroys
 * both video views.
 */
package com.zalnotra.ui.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.Constant;
import com.talmeno.utils.TKLog;
import com.zalnotra.R;
import com.zalnotra.room.RoomClient;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.SkinTool;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.activity.LiveClassActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.live.TKLiveChatQAContainer;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.weplayer.widget.MediaControlView;
import com.velmeren.room.TKRoomManager;
import com.tencent.live2.V2TXLivePlayer;
import com.tencent.live2.V2TXLivePlayerObserver;
import com.tencent.live2.impl.V2TXLivePlayerImpl;
import com.tencent.rtmp.ui.TXCloudVideoView;

import org.json.JSONObject;
import org.tkwebrtc.RendererCommon;

/**
 * 直播 view
 */
public class LargeClassLiveView extends RelativeLayout {
    private Context mContext;
    private View contentView;
    private V2TXLivePlayer mLivePlayer;
    private TXCloudVideoView liveVideoView;
    private TXCloudVideoView shiftVideoView;
    private ImageView ivTeaBg;
    private RelativeLayout rlLiveTeabg;
    private RelativeLayout rlLiveVideobg;
    private RelativeLayout rl_pause;
    private LinearLayout llLiveStatus;
    private TextView tvLiveStatus;
    private ImageView loadingImageView;
    private RelativeLayout rl_loadding;
    private RelativeLayout rlIm;
    private TKLiveChatQAContainer container;
    private LargeClassRoomActivity largeClassRoomActivity;
    private TextView tv_load;
    private boolean isLiveLoading, isLiveError;//直播出现loading或错误时收集日志
    /**
     * Whether the live stream, rather than the placeholder, should be visible; it is only applied
     * to views once isPostFinish is true.
     */
    boolean isLive;
    /**
     * Set by the posted layout pass in initView(int); until then onLiveViewState only records
     * isLive, and that pass applies it afterwards.
     */
    boolean isPostFinish;
    private RelativeLayout.LayoutParams rlImParams;
    private RelativeLayout.LayoutParams videoParams;
    /**
     * Layout code passed to setActivity; the values 1, 3, 4 and 13 pick different arrangements in
     * initView(int) and in the visibility rules.
     */
    private int mLayoutState;
    private View v_bg;
    /**
     * Latched to true by onStatus(false), after which onStatus ignores every call until onPlayLive
     * clears it again.
     */
    private boolean isDelClassBegin;

    /**
     * Width handed to initView(int) and the parent's measured height.
     */
    private int wid, hid;
    /**
     * Size of the 16:9 video area and its offsets inside this view, so that the area is centred on
     * the spare axis.
     */
    private int mVideoWid, mVideoLeft, mVideoTop;
    /**
     * Width and height of each stacked tile in the spectator 1v1 layout (layout 13).
     */
    private float myVideoWid, myVideoHid;
    /**
     * Height of the teacher tile, which is a quarter of the video width scaled by the room's
     * height/width ratio.
     */
    private int mTeaVideoHid;

    private int imWidth, imHeight;
    private int heightStatusBar;
    private boolean isHaiping;
    private VideoItemToMany videoItem;
    /**
     * Counts onError retries; the retry delay cycles through 1, 2 and 3 seconds based on this
     * value.
     */
    private int reStartCount;//点播重连 多少次

    /**
     * onError retries playback only while this is true and the class is not over; the first
     * playing frame clears it.
     */
    private boolean isClickClassbegin;
    private boolean isClassOver;

    private boolean isPlay, isPause;//是否在播放
    public MediaControlView mcvControl;//时移控件
    private ImageView ivSnapShot;

    private int toolBarHeight;

    public LargeClassLiveView(Context context) {
        this(context, null);

    }

    public LargeClassLiveView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    /**
     * Forces MATCH_PARENT so the view fills its parent; no children exist until setActivity
     * inflates them.
     */
    public LargeClassLiveView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        this.mContext = context;
    }


    /**
     * 关联activity
     *
     * @param layoutState
     */
    public void setActivity(LargeClassRoomActivity activity, int layoutState, int heightStatusBar, boolean isHaiping) {
        // Must be called before anything that touches a child view, because initView(Context) is
        // what inflates the layout and binds every field below.
        this.largeClassRoomActivity = activity;
        this.mLayoutState = layoutState;
        this.heightStatusBar = heightStatusBar;
        this.isHaiping = isHaiping;
        initView(mContext);
    }


    /**
     * init
     *
     * @param context
     */
    private void initView(Context context) {
        // With a non-null root, inflate attaches the layout to this view and returns the root, so
        // contentView is this view itself.
        contentView = LayoutInflater.from(context).inflate(R.layout.tk_layout_large_class_live, this);
        liveVideoView = contentView.findViewById(R.id.sv_live);
        shiftVideoView = contentView.findViewById(R.id.sv_shift);//时移播放控件
        v_bg = contentView.findViewById(R.id.v_bg);
        ivTeaBg = contentView.findViewById(R.id.iv_live_teabg);
        rlLiveTeabg = contentView.findViewById(R.id.rl_live_teabg);
        rlLiveVideobg = contentView.findViewById(R.id.rl_live_videobg);
        rl_pause = contentView.findViewById(R.id.rl_pause);
        llLiveStatus = contentView.findViewById(R.id.ll_live_status);
        tvLiveStatus = contentView.findViewById(R.id.tv_live_status);
        loadingImageView = contentView.findViewById(R.id.loadingImageView);
        SkinTool.getmInstance().setLoadingSkin(mContext, loadingImageView);
        tv_load = contentView.findViewById(R.id.tv_load);
        rlIm = contentView.findViewById(R.id.rl_im);
        rl_loadding = contentView.findViewById(R.id.rl_loadding);
        ivSnapShot = contentView.findViewById(R.id.iv_snapshot);


        // Sizing waits for a post so that the parent has been measured. The starting width is
        // heightStatusBar when isHaiping is set, otherwise the screen width; the posted pass in
        // initView(int) later re-runs with the real content width if the two differ.
        rl_loadding.post(new Runnable() {
            @Override
            public void run() {
                if (getContext() != null)
                    initView(isHaiping ? heightStatusBar : ScreenScale.getScreenWidth(getContext()));
            }
        });

        // onStatus(true) sets the first status text and leaves isDelClassBegin false.
        // onLiveViewState(false) only records isLive, because isPostFinish is still false at this
        // point.
        onStatus(true);
        onLiveViewState(false);

        // Time-shift controls exist only when the room enables time shift and the layout is not
        // 13. Taps on the snapshot image or the live video go to the control's click listener.
        if (RoomControler.isTimeShift() && RoomInfo.getInstance().getRoomlayout() != 13) {
            mcvControl = new MediaControlView(context);
            ivSnapShot.setOnClickListener(mcvControl.onClickListener);
            liveVideoView.setOnClickListener(mcvControl.onClickListener);
            mcvControl.setActivity(largeClassRoomActivity, this, shiftVideoView, new MediaControlView.OnTimeShiftStateListener() {
                @Override
                public void onStartTimeShift() {
                    //播放时移
                    mcvControl.setBackVisibale(true);
                    ivSnapShot.setVisibility(GONE);
                    onPauseLive();
                }

                @Override
                public void onStartLive() {
                    //播放
                    mcvControl.setBackVisibale(false);
                    shiftVideoView.setVisibility(GONE);
                    ivSnapShot.setVisibility(GONE);
                    onResumeLive();
                    isVideoLoading(false);
                }

                @Override
                public void onPauseAll() {
                    //暂停直播
                    isPause = true;
                    isPlay = false;
                    if (mLivePlayer != null) {
                        mLivePlayer.snapshot();
                        mLivePlayer.pauseAudio();
                    }
                }
            });
        }

    }


    /**
     * 此次会导致view或布局大小调整
     * initview init
     *
     * @param width
     */
    private void initView(int width) {
        // Example: width 2000, hid 1100, toolBarHeight 100 leaves a height of 1000, and 1000*16/9
        // = 1777 < 2000, so the area is 1777 wide, left (2000-1777)/2 = 111, top 0. With width
        // 1500, 1777 > 1500, so the area is 1500 wide, left 0, height 1500*9/16 = 843, and top
        // (1000-843)/2 = 78.
        wid = width;
        // Requires that this view is already attached to a parent View, because its measured
        // height bounds the video area.
        hid = ((View) getParent()).getMeasuredHeight();

        toolBarHeight = Constant.toolBarHeight + ScreenScale.getScaleValueByWidth(getContext(), 10);
         int min_wid = Math.min((hid - toolBarHeight) * 16 / 9, wid);
         mVideoWid = min_wid;

        mVideoLeft = (hid-toolBarHeight)*16/9 > width ?0:(width-(hid-toolBarHeight)*16/9)/2;
        mVideoTop = (hid-toolBarHeight)*16/9 > width ?(hid-toolBarHeight-min_wid*9/16)/2:0;


        // mVideoWid is divided by 4 before the ratio is applied. For example, width 1777 and a 4:3
        // room give 444*3/4 = 333.
        mTeaVideoHid = (int) (mVideoWid / 4 * (RoomInfo.getInstance().getHid_ratio()) / RoomInfo.getInstance().getWid_ratio());
        imWidth = mVideoWid / 4;

        // The live view and the shift view get identical 16:9 boxes so that time-shift playback
        // covers exactly the live picture. videoParams is left pointing at the shift view's
        // params, and the code below reads its height from there.
        videoParams = (RelativeLayout.LayoutParams) liveVideoView.getLayoutParams();
        videoParams.width = mVideoWid;
        videoParams.height = videoParams.width * 9 / 16;

        videoParams.topMargin = mVideoTop;
        videoParams.leftMargin = mVideoLeft;
        liveVideoView.setLayoutParams(videoParams);

        videoParams = (RelativeLayout.LayoutParams) shiftVideoView.getLayoutParams();
        videoParams.width = mVideoWid;
        videoParams.height = videoParams.width * 9 / 16;
        videoParams.topMargin = mVideoTop;
        videoParams.leftMargin = mVideoLeft;
        shiftVideoView.setLayoutParams(videoParams);

        // The IM column shares its quarter-width strip with the teacher tile and fills the height
        // left under that tile.
        imHeight = videoParams.height - mTeaVideoHid;

        rlImParams = (RelativeLayout.LayoutParams) rlIm.getLayoutParams();
        rlImParams.width = imWidth;
        rlImParams.height = imHeight;
        rlImParams.topMargin = mTeaVideoHid + mVideoTop;

        // The spectator 1v1 layout needs its own camera tile before the branch below reads
        // videoItem; the tile is created here under the same condition.
        if (mLayoutState == 13 && TKUserUtil.mySelf_isSpectator()) {
            on1v1LayoutInit();
        }

        RelativeLayout.LayoutParams rlTeaBgParams = (RelativeLayout.LayoutParams) rlLiveTeabg.getLayoutParams();
        rlTeaBgParams.width = rlImParams.width;
        rlTeaBgParams.height = mTeaVideoHid;

        RelativeLayout.LayoutParams v_bgParam = (RelativeLayout.LayoutParams) v_bg.getLayoutParams();
        //校长和旁听
        if (TKUserUtil.mySelf_isPatrolAndParent() && RoomInfo.getInstance().getOldRoomLayout() == 8 || mLayoutState == 4 || mLayoutState == 3) {
            rlIm.setBackground(null);
            rlLiveTeabg.setVisibility(GONE);
            rlImParams.leftMargin = (isHaiping ? heightStatusBar : 0) + Constant.allMargin * 2;
            rlImParams.addRule(ALIGN_PARENT_LEFT);
        } else if (mLayoutState == 1) {
            // Layout 1 puts the IM column and the teacher tile on the left edge of the video area,
            // with the background filling the remaining three quarters on the right.
            v_bgParam.width = mVideoWid - rlImParams.width;//背景底图3:4
            v_bgParam.height = mVideoWid * 9 / 16;

            v_bgParam.leftMargin = mVideoLeft + imWidth;
            v_bgParam.topMargin = mVideoTop;

            rlImParams.addRule(ALIGN_PARENT_LEFT);
            rlImParams.leftMargin = mVideoLeft;

            rlTeaBgParams.removeRule(ALIGN_PARENT_RIGHT);
            rlTeaBgParams.addRule(ALIGN_PARENT_LEFT);
            rlTeaBgParams.leftMargin = mVideoLeft;
            rlTeaBgParams.topMargin = mVideoTop;
        } else if (mLayoutState == 13 && TKUserUtil.mySelf_isSpectator()) {
            /**
             * 1v1布局时，左右布局时，未上台就配置的对齐方式
             */
            float learderHwRatio = 9f;
            float stuHwRatio = 16f;
            // For a 4:3 room this gives 4/(3*2)*9 = 6, so the tile width is mVideoWid*6/(6+16),
            // which is 3/11 of the area, matching the 3/11 offset used when centring the status
            // below. The tile height then follows the room ratio.
            learderHwRatio = (float) ((float) RoomInfo.getInstance().getWid_ratio() / ((float) RoomInfo.getInstance().getHid_ratio() * 2) * learderHwRatio);
            myVideoWid = mVideoWid * (learderHwRatio / (learderHwRatio + stuHwRatio));
            myVideoHid = myVideoWid * (float) (RoomInfo.getInstance().getHid_ratio()) / ((float) RoomInfo.getInstance().getWid_ratio());

            // Two tiles, the teacher tile and the viewer's own tile, are stacked in the right
            // column and centred vertically in the video height.
            rlTeaBgParams.topMargin = (int) ((videoParams.height - (myVideoHid * 2)) / 2) + mVideoTop;

            v_bgParam.width = (int) (mVideoWid - myVideoWid);
            v_bgParam.height = (int) (myVideoHid * 2);
            v_bgParam.leftMargin = mVideoLeft;
            v_bgParam.addRule(CENTER_VERTICAL);

            rlImParams.addRule(ALIGN_PARENT_LEFT);
            rlImParams.leftMargin = mVideoLeft;

            RelativeLayout.LayoutParams tpParam = new RelativeLayout.LayoutParams((int) myVideoWid, (int) myVideoHid);
            tpParam.addRule(ALIGN_PARENT_RIGHT);

            rlTeaBgParams.removeRule(ALIGN_PARENT_LEFT);
            rlTeaBgParams.addRule(ALIGN_PARENT_RIGHT);
            tpParam.width = rlTeaBgParams.width = (int) myVideoWid;
            tpParam.height = rlTeaBgParams.height = (int) myVideoHid;

            // The viewer's tile sits directly below the teacher tile and shares its right margin.
            tpParam.topMargin = (int) (rlTeaBgParams.topMargin + myVideoHid);
            tpParam.rightMargin = rlTeaBgParams.rightMargin = mVideoLeft;

            // videoItem is non-null here because on1v1LayoutInit ran earlier under the same
            // condition.
            videoItem.parent.setLayoutParams(tpParam);

            // Posted so that the renderer has its new size before it plays. A disabled camera
            // shows the disabled-camera icon instead of video.
            videoItem.sf_video.post(() -> {
                // 如果摄像头被关闭，就显示摄像头禁用图片
                if (TKUserUtil.mySelf().isDisableVideo()) {
                    videoItem.sf_video.setVisibility(GONE);
                    videoItem.img_video_back.setVisibility(VISIBLE);
                    videoItem.img_video_back.setImageResource(R.drawable.tk_icon_disable_camera);
                } else {
                    TKRoomManager.getInstance().playVideo(TKUserUtil.mySelf().getPeerId(), videoItem.sf_video,
                            RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
                }
            });
        } else {
            // Default layout: the IM column and the teacher tile are pinned to the right edge of
            // the video area, and the background covers the left three quarters.
            rlImParams.rightMargin = mVideoLeft;
            rlImParams.addRule(ALIGN_PARENT_RIGHT);

            v_bgParam.width = mVideoWid - rlImParams.width;//背景底图3:4
            v_bgParam.height = mVideoWid * 9 / 16;

            v_bgParam.leftMargin = mVideoLeft;
            v_bgParam.topMargin = mVideoTop;

            rlTeaBgParams.removeRule(ALIGN_PARENT_LEFT);
            rlTeaBgParams.addRule(ALIGN_PARENT_RIGHT);
            rlTeaBgParams.rightMargin = mVideoLeft;
            rlTeaBgParams.leftMargin = mVideoLeft+rlImParams.width * 3 ;
            rlTeaBgParams.topMargin = mVideoTop;
        }

        RelativeLayout.LayoutParams ivTeaBgParams = (RelativeLayout.LayoutParams) ivTeaBg.getLayoutParams();
        ivTeaBgParams.width = rlImParams.width;
        // The teacher placeholder image is as wide as the column and 3/5 of the tile height.
        ivTeaBgParams.height = mTeaVideoHid * 3 / 5;

        // 测量完成后应用布局并居中状态与加载提示
        llLiveStatus.post(new Runnable() {
            @Override
            public void run() {
                rlIm.setLayoutParams(rlImParams);
                rlLiveTeabg.setLayoutParams(rlTeaBgParams);
                v_bg.setLayoutParams(v_bgParam);

                RelativeLayout.LayoutParams LSParams = (RelativeLayout.LayoutParams) llLiveStatus.getLayoutParams();
                RelativeLayout.LayoutParams rlLoddingParam = (RelativeLayout.LayoutParams) rl_loadding.getLayoutParams();

                if (TKUserUtil.mySelf_isPatrolAndParent() && RoomInfo.getInstance().getOldRoomLayout() == 8 || mLayoutState == 4 || mLayoutState == 3) {
                    LSParams.leftMargin = mVideoLeft + mVideoWid / 2 - llLiveStatus.getMeasuredWidth() / 2;
                    rlLoddingParam.leftMargin = mVideoLeft + mVideoWid / 2 - rl_loadding.getMeasuredWidth() / 2;
                } else if (mLayoutState == 1) {
                    rlLoddingParam.leftMargin = mVideoLeft + mVideoWid / 8 * 5 - rl_loadding.getMeasuredWidth() / 2;
                    LSParams.leftMargin = mVideoLeft + mVideoWid / 8 * 5 - llLiveStatus.getMeasuredWidth() / 2;
                } else if (mLayoutState == 13 && TKUserUtil.mySelf_isSpectator()) {
                    rlLoddingParam.leftMargin = mVideoLeft + (mVideoWid - mVideoWid / 11 * 3 - rl_loadding.getMeasuredWidth()) / 2;
                    LSParams.leftMargin = mVideoLeft + (mVideoWid - mVideoWid / 11 * 3 - llLiveStatus.getMeasuredWidth()) / 2;
                } else {
                    rlLoddingParam.leftMargin = mVideoLeft + mVideoWid / 8 * 3 - rl_loadding.getMeasuredWidth() / 2;
                    LSParams.leftMargin = mVideoLeft + mVideoWid / 8 * 3 - llLiveStatus.getMeasuredWidth() / 2;
                }

                llLiveStatus.setLayoutParams(LSParams);
                rl_loadding.setLayoutParams(rlLoddingParam);
                // From here on onLiveViewState applies visibility directly. This pass also applies
                // whatever isLive was recorded before it ran.
                isPostFinish = true;
                liveVideoView.setVisibility(isLive ? VISIBLE : GONE);
                rlLiveTeabg.setVisibility(!isLive && !(TKUserUtil.mySelf_isPatrolAndParent() && RoomInfo.getInstance().getOldRoomLayout() == 8) && mLayoutState != 4 && mLayoutState != 3 ? VISIBLE : GONE);
                ivTeaBg.setVisibility(isLive ? GONE : VISIBLE);
                v_bg.setVisibility(isLive ? GONE : VISIBLE);
                llLiveStatus.setVisibility(isLive ? GONE : VISIBLE);
                rlIm.setVisibility(VISIBLE);
                // If the real content width differs from the width used by more than 10px, the
                // sizing runs again with the real width. For example, a screen width of 2340 with
                // content 2200 reruns with 2200, and that second pass sees a difference of 0 and
                // stops.
                if (contentView.getWidth() > 100 && Math.abs(width - contentView.getWidth()) > 10) {
                    initView(contentView.getWidth());
                }
            }
        });
    }


    /**
     * Builds the viewer's own camera tile only once, casting mContext to Activity. Later calls
     * only reset the renderer to fill its parent.
     */
    private void on1v1LayoutInit() {
        rlIm.setBackground(null);
        if (videoItem == null) {
            videoItem = new VideoItemToMany((Activity) mContext);

            videoItem.lin_gift.setVisibility(GONE);
            videoItem.img_video_back.setVisibility(GONE);

            rlLiveVideobg.setVisibility(VISIBLE);
            videoItem.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(mContext, TKUserUtil.mySelf().getPeerId(), 0f);

            // The renderer is inserted at index 0, below the tile's other children.
            // setZOrderMediaOverlay places its surface above the live player's surface.
            videoItem.rlVideoRoot.addView(videoItem.sf_video, 0);
            videoItem.sf_video.setZOrderMediaOverlay(true);
            videoItem.sf_video.setVisibility(View.VISIBLE);

            videoItem.txt_name.setText((TKUserUtil.mySelf().getNickName()));

            rlLiveVideobg.addView(videoItem.parent);
        }

        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        videoItem.sf_video.setLayoutParams(layoutParams);
    }


    public void setImView(RelativeLayout rlIm) {
        // Moves the given chat view into this view's IM column.
        setUpStageChatQaView(this.rlIm, rlIm);

    }

    public void setUpStageChatQaView(RelativeLayout target, RelativeLayout im) {

        // A view can have only one parent, so im is detached from its old parent before it is
        // added anywhere.
        if (RoomControler.isShowImList()) {
            ViewParent p1 = im.getParent();
            if (p1 != null && p1 instanceof ViewGroup) {
                ((ViewGroup) p1).removeView(im);
            }
            JSONObject object = TKRoomManager.getInstance().getRoomProperties();

            int roomlayout_property;

            // With no room properties the layout defaults to 3. The check below still needs a
            // non-null object, so that case falls through and only adds im directly.
            if (object == null) {
                roomlayout_property = 3;
            } else {
                roomlayout_property = object.optInt("roomlayout");
            }
            if (object != null && (3 == roomlayout_property || 12 == roomlayout_property)) {
                // For layouts 3 and 12 the chat is wrapped in one reused TKLiveChatQAContainer. A
                // target other than rlIm gets a translucent dark background.
                if (target != rlIm) {
                    target.setBackgroundColor(Color.parseColor("#4D000000"));
                }
                if (container == null) {
                    container = new TKLiveChatQAContainer(mContext);
                }

                if (RoomControler.isShowChatList()) {
                    container.setChatView(im);
                }
                ViewParent p2 = container.getParent();

                if (p2 instanceof ViewGroup) {
                    ((ViewGroup) p2).removeView(container);
                }

                // Sizing is skipped while rlImParams is null, which is the case until
                // initView(int) has run; the container is then added at its existing size.
                if (rlImParams != null) {
                    RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) target.getLayoutParams();
                    rlImParams.bottomMargin = 0;
                    if (3 == roomlayout_property) {
                        // Layout 3: a viewer who is not publishing and not patrol/parent, or any
                        // viewer before class begins, keeps the column under the teacher tile.
                        // Otherwise the panel moves to the top with fixed margins.
                        rlImParams.topMargin = (TKUserUtil.mySelf().getPublishState() <= 0 && !TKUserUtil.mySelf_isPatrolAndParent()) || !RoomSession.isClassBegin ? mTeaVideoHid + mVideoTop : 0;
                        rlImParams.rightMargin = (TKUserUtil.mySelf().getPublishState() <= 0 && !TKUserUtil.mySelf_isPatrolAndParent()) || !RoomSession.isClassBegin ? mVideoLeft : TKBaseActivity.allMargin * 2;
                        rlImParams.bottomMargin = TKUserUtil.mySelf().getPublishState() > 0 || TKUserUtil.mySelf_isPatrolAndParent() ? TKBaseActivity.allMargin * 2 : 0;
                    } else {
                        rlImParams.leftMargin = TKUserUtil.mySelf().getPublishState() > 0 ? TKBaseActivity.allMargin * 2 : mVideoLeft;
                    }
                    if (target == rlIm) {
                        // A publishing user gets a column one fifth of the screen wide. Its height
                        // is the screen height minus the toolbar, minus a tile of that width at
                        // the room ratio, minus the margins.
                        rlImParams.width = TKUserUtil.mySelf().getPublishState() > 0 ? TKBaseActivity.mScreenValueWidth / 5 : imWidth;
                        rlImParams.height = TKUserUtil.mySelf().getPublishState() > 0 ? (int) (TKBaseActivity.mScreenValueHeight - TKBaseActivity.toolBarHeight - TKBaseActivity.mScreenValueWidth / 5 * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio()) - TKBaseActivity.videoMargin * 2 - TKBaseActivity.allMargin * 2 : imHeight;
                    } else {
                        rlImParams.width = TKUserUtil.mySelf().getPublishState() <= 0 && !TKUserUtil.mySelf_isPatrolAndParent() ? imWidth : TKBaseActivity.mScreenValueWidth / 5;
                        rlImParams.height = TKUserUtil.mySelf().getPublishState() <= 0 && !TKUserUtil.mySelf_isPatrolAndParent() ? p.height : (int) (TKBaseActivity.mScreenValueHeight - TKBaseActivity.toolBarHeight - TKBaseActivity.mScreenValueWidth / 5 * RoomInfo.getInstance().getHid_ratio() / RoomInfo.getInstance().getWid_ratio()) - TKBaseActivity.videoMargin * 2 - TKBaseActivity.allMargin * 2;
                    }
                    p.width = rlImParams.width;
                    p.height = rlImParams.height;
                    p.bottomMargin = rlImParams.bottomMargin;
                    p.rightMargin = rlImParams.rightMargin;

                    // A publishing user keeps the target's own params with the copied sizes;
                    // everyone else gets rlImParams.
                    target.setLayoutParams(TKUserUtil.mySelf().getPublishState() > 0 ? p : rlImParams);


                }
                target.addView(container);
                // When publishing, the container fills the column width and takes the computed
                // panel height.
                if (TKUserUtil.mySelf().getPublishState() > 0) {
                    ViewGroup.LayoutParams p = container.getLayoutParams();
                    p.width = ViewGroup.LayoutParams.MATCH_PARENT;
                    p.height = rlImParams.height;
                    container.setLayoutParams(p);


                }

            } else if (RoomControler.isShowChatList()) {
                target.addView(im);
            }
        }
    }

    /**
     * 开始views状态
     *
     * @param live
     */
    public void onLiveViewState(boolean live) {
        // Only records the state until the first layout pass finishes; that pass then applies it.
        // The teacher tile stays hidden while live and in layouts 3, 4 and patrol with old layout
        // 8.
        this.isLive = live;
        if (isPostFinish) {
            //直播view显示
            liveVideoView.setVisibility(isLive ? VISIBLE : GONE);
            rlLiveTeabg.setVisibility(!isLive && !(TKUserUtil.mySelf_isPatrolAndParent() && RoomInfo.getInstance().getOldRoomLayout() == 8) && mLayoutState != 4 && mLayoutState != 3 ? VISIBLE : GONE);
            ivTeaBg.setVisibility(isLive ? GONE : VISIBLE);
            v_bg.setVisibility(isLive ? GONE : VISIBLE);
            llLiveStatus.setVisibility(isLive ? GONE : VISIBLE);
            rlIm.setVisibility(VISIBLE);
        }
    }


    /**
     * 直播状态
     *
     * @param status
     */
    public void onStatus(boolean status) {
        // A false status latches isDelClassBegin and hides the stream. Every later call is ignored
        // until onPlayLive resets the latch, which keeps a late status update from undoing the
        // class-over text.
        if (isDelClassBegin)
            return;
        isDelClassBegin = !status;
        if (!status) {
            liveVideoView.setVisibility(GONE);
        }
        tvLiveStatus.setText(mContext.getString(status ? R.string.live_statue1 : R.string.live_statue2));
    }

    /**
     * 播放直播流,rtmp视频
     */
    public void onPlayLive(String url, boolean help) {

        // Empty URLs are ignored, and so are repeated calls while isPlay is set, so only one start
        // is in flight.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        if (isPlay) {
            return;
        }
        isDelClassBegin = false;
        isPlay = true;
        tv_load.setText(mContext.getResources().getString(help ? R.string.help_loading : R.string.please_be_patient));
        isVideoLoading(true);
        llLiveStatus.setVisibility(GONE);
        // A URL starting with "webrtc" is played without the 1-5 second cache setting applied to
        // the other streams.
        boolean isTrtc_ = url.startsWith("webrtc");
        // The player and its observer are created once and reused. The retry in onError restarts
        // the url captured when the player was first created.
        if (mLivePlayer == null) {
            mLivePlayer = new V2TXLivePlayerImpl(mContext);
            mLivePlayer.setRenderView(liveVideoView);
            if (!isTrtc_) {
                mLivePlayer.setCacheParams(1, 5);
            }


            mLivePlayer.setObserver(new V2TXLivePlayerObserver() {
                @Override
                public void onError(V2TXLivePlayer v2TXLivePlayer, int code, String msg, Bundle extraInfo) {
                    super.onError(v2TXLivePlayer, code, msg, extraInfo);
                    // Errors trigger a retry only after class begin was clicked and before the
                    // class is over; only the first error of a run is logged. Delays for counts 0,
                    // 1, 2 and 3 are 1, 2, 3 and 1 seconds.
                    if (isClickClassbegin && !isClassOver) {
                        if (isLiveError == false) {
                            TKLog.uploadLog("TxLargeClassLivePlayer-onError:code:" + code + "-:msg" + msg);
                        }
                        isLiveError = true;
                        LargeClassLiveView.this.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                reStartCount++;
                                // The null check means a retry still pending after onRelease does
                                // nothing.
                                if (mLivePlayer != null) {
                                    mLivePlayer.startLivePlay(url);
                                }

                            }

                        }, (reStartCount % 3 + 1) * 1000);
                    }

                }

                @Override
                public void onVideoLoading(V2TXLivePlayer v2TXLivePlayer, Bundle extraInfo) {
                    super.onVideoLoading(v2TXLivePlayer, extraInfo);
                    // Buffering after class over counts as the stream having ended, unless
                    // time-shift playback is active. Otherwise isPlay is cleared so that a later
                    // onPlayLive call can start again.
                    if (isLiveLoading == false) {
                        TKLog.uploadLog("TxLargeClassLivePlayer-onVideoLoading");
                    }
                    isLiveLoading = true;
                    if (isClassOver) {
                        if (RoomControler.isTimeShift() && mcvControl != null) {
                            if (mcvControl.isTimeShift()) {
                                return;
                            }
                        }
                        ((LiveClassActivity) mContext).acceptSignalingClassOver();
                        onStatus(false);
                    } else {
                        isPlay = false;
                    }
                }

                @Override
                public void onVideoPlaying(V2TXLivePlayer v2TXLivePlayer, boolean firstPlay, Bundle extraInfo) {
                    super.onVideoPlaying(v2TXLivePlayer, firstPlay, extraInfo);
                    // Clearing isClickClassbegin stops further error retries once playback has
                    // succeeded. The log flags are reset so that the next loading or error is
                    // logged again.
                    isClickClassbegin = false;
                    isVideoLoading(false);
                    onLiveViewState(true);
                    TKLog.uploadLog("TxLargeClassLivePlayer-onVideoPlaying:firstPlay:" + firstPlay);
                    isPlay = true;
                    isLiveError = false;
                    isLiveLoading = false;
                }

                @Override
                public void onSnapshotComplete(V2TXLivePlayer player, Bitmap image) {
                    super.onSnapshotComplete(player, image);
                    // The snapshot requested by onPauseAll is laid over the video while playback
                    // is paused.
                    if (null != image) {
                        ivSnapShot.setImageBitmap(image);
                        ivSnapShot.setVisibility(VISIBLE);
                    }

                }

            });
        }
        // Later plays call startLivePlay on the existing player again, and the result code is
        // logged.
        int result = mLivePlayer.startLivePlay(url);
        TKLog.uploadLog("TxLargeClassLivePlayer-startPlay:" + url + "result:" + result);
    }

    /**
     * 停止视频播放
     */
    public void stopPlay() {
        // Clearing isPlay lets a following onPlayLive start playback again.
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay();

        }

        if (mcvControl != null) {
            if (mcvControl.isTimeShift()) {
                mcvControl.stopTimeShift();
            }
        }
        isPlay = false;
        isVideoLoading(false);
    }

    /**
     * 暂停直播
     */
    public void onPauseLive() {

        // isPause makes the next onResumeLive restart the stream from RoomInfo's RTMP address.
        isPause = true;
        isPlay = false;
        if (mLivePlayer != null) {
            mLivePlayer.pauseAudio();
            mLivePlayer.pauseVideo();
        }
        liveVideoView.setVisibility(GONE);

    }

    public void onResumeLive() {
        // isPlay is false after a pause, so onPlayLive passes its guard and calls startLivePlay
        // again before video and audio are resumed.
        if (isPause) {
            onPlayLive(RoomInfo.getInstance().getLiveRtmp(), false);
        }
        liveVideoView.setVisibility(VISIBLE);
        isVideoLoading(false);
        if (mLivePlayer != null) {
            mLivePlayer.resumeVideo();
            mLivePlayer.resumeAudio();
        }
        isPause = false;
    }


    /**
     * The observer is detached before the player is dropped, so callbacks stop updating this view.
     * Both video views are destroyed as well.
     */
    public void onRelease() {
        if (liveVideoView != null) {
            liveVideoView.onDestroy();
        }
        if (shiftVideoView != null){
            shiftVideoView.onDestroy();
        }

        if (mcvControl != null) {
            mcvControl.releaseTimeShift();
        }
        if (mLivePlayer != null) {
            mLivePlayer.stopPlay();
            mLivePlayer.setObserver(null);
            mLivePlayer = null;
        }
        isPlay = false;
        isVideoLoading(false);
    }

    /**
     * 直播主视频区加载loading 显隐
     *
     * @param isLoading
     */
    public void isVideoLoading(boolean isLoading) {
        // While loading, the teacher tile is shown (except in layout 4) and the status text is
        // hidden; when loading ends the tile is hidden.
        rl_loadding.setVisibility(isLoading ? VISIBLE : GONE);
        rlLiveTeabg.setVisibility(isLoading && mLayoutState != 4 ? VISIBLE : GONE);
        tvLiveStatus.setVisibility(isLoading ? GONE : VISIBLE);
    }

    /**
     * 是否上课
     *
     * @param clickClassbegin
     */
    public void setOnClickClassBegin(boolean clickClassbegin) {
        isClickClassbegin = clickClassbegin;
    }

    /**
     * 是否下课
     *
     * @param classover
     */
    public void onClassOver(boolean classover) {
        // The class-over state is passed on to the time-shift control.
        this.isClassOver = classover;
        if (mcvControl != null) {
            mcvControl.setClassOver(isClassOver);
        }
        if (classover) {
            // During time-shift playback the class end waits for the user to confirm a dialog.
            // Confirming releases playback, signals class over, leaves the room, and tears the
            // room down if it is no longer in it. Otherwise the class end is signalled at once.
            if (mContext instanceof LiveClassActivity) {
                if (RoomControler.isTimeShift()) {
                    if (mcvControl != null && mcvControl.isTimeShift()) {
                        Tools.showDialogOneButton(largeClassRoomActivity, R.string.tk_notice, getResources().getString(R.string.tk_class_has_been_ended), getResources().getString(R.string.i_know), new Tools.OnDialogClick() {
                            @Override
                            public void dialog_ok(Dialog d) {
                                onRelease();
                                ((LiveClassActivity) mContext).acceptSignalingClassOver();
                                onStatus(false);
                                if (d.isShowing())
                                    d.dismiss();
                                TKRoomManager.getInstance().leaveRoom();
                                if (!RoomSession.isInRoom) {
                                    RoomClient.getInstance().leftRoomComplete();
                                    TKRoomManager.getInstance().destroy();
                                    RoomClient.getInstance().onRoomDestroy();
                                }
                            }
                        });
                    } else {
                        ((LiveClassActivity) mContext).acceptSignalingClassOver();
                        onStatus(false);
                    }
                } else {
                    ((LiveClassActivity) mContext).acceptSignalingClassOver();
                    onStatus(false);
                }
            }
        }
    }


    //更新预览头像视频
    public void openMyVideo(boolean isDisable) {
        // Needs videoItem, which exists only after on1v1LayoutInit has run for layout 13.
        if (isDisable) {
            TKRoomManager.getInstance().unPlayVideo(TKUserUtil.mySelf().getPeerId());
            videoItem.sf_video.setVisibility(GONE);
            videoItem.img_video_back.setVisibility(VISIBLE);
            videoItem.img_video_back.setImageResource(R.drawable.tk_icon_disable_camera);
        } else {
            videoItem.img_video_back.setVisibility(GONE);
            videoItem.img_video_back.setImageResource(R.drawable.tk_bg_stu_place_holder);
            TKRoomManager.getInstance().playVideo(TKUserUtil.mySelf().getPeerId(), videoItem.sf_video,
                    RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            videoItem.sf_video.setVisibility(View.VISIBLE);
        }

    }


    public void onRoomJoin() {
        // playvideo ensures that the viewer's own video is started at most once, and only if the
        // camera tile exists.
        roomjoin = true;
        if (!playvideo && videoItem != null && videoItem.sf_video != null) {
            playvideo = true;
            videoItem.sf_video.post(() -> {
                TKRoomManager.getInstance().playVideo(TKUserUtil.mySelf().getPeerId(), videoItem.sf_video,
                        RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
            });
        }
    }

    boolean playvideo;
    boolean roomjoin;


    /**
     * 更新时移时间
     */
    public void updateTime() {
        // Hops onto the UI thread so that updateTime can be called from any thread.
        largeClassRoomActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mcvControl != null) {
                    mcvControl.updateTime();
                }
            }
        });
    }

    /**
     * 控制暂停界面更新
     *
     * @param isShow
     */
    public void showPause(boolean isShow) {
        // Shows or hides the pause overlay and pauses or resumes the live player to match.
        if (rl_pause != null) {
            rl_pause.setVisibility(isShow ? VISIBLE : GONE);
        }

        if (isShow) {
            onPauseLive();
        } else {
            onResumeLive();
        }
    }

    public enum LiveState {
        start,
        pause,
        stop,
        resume,
        release,
    }
}
