/*
 * Lays out the video tiles of a classroom screen, together with the whiteboard, control bar, chat
 * and placeholder views held by a OneToManyRootHolder, for phone, tablet, top or bottom strip,
 * big-tile and dual-camera arrangements. Every reSetLayout overload forwards to the full overload,
 * which copies screen size, aspect ratio, margins, flags and the caller's VideoItemToMany list
 * into fields and then switches on VideoLayoutTransform to one layout routine. Most routines
 * re-read the cached LayoutParams through removeOtherGroupLayout, reorder the shared list in place
 * with getSortPlayingList or getSortPlayingListBigRoom, and count role-0 items with
 * initVideoListData. They then compute tile sizes and margins and call videoLayout on each item to
 * size its inner views. The routines and onCreateDian read fields that only reSetLayout fills, so
 * a reSetLayout call has to come before any of them.
 */
package com.zalnotra.ui.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.comparator.PeerIDComparator;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.LargeClassRoomActivity;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.OneToOneActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.utils.VideoProfileUtil;
import com.velmeren.room.TKRoomManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Although it extends RelativeLayout, every routine here edits the LayoutParams of views reached
 * through mRootHolder and the video items, not children of this view. Intermediate sizes are kept
 * in fields so that one routine's values can be read later by measureVideo and onCreateDian.
 */
public class TKVideoGroup extends RelativeLayout {
    /**
     * Tiles per page for onCreateDian. The dot count is the item count divided by 6, rounded up,
     * and a single page shows no dots. For example, 13 items give 3 dots and 6 items give none.
     */
    public static final int pageNumber = 6;
    private Context context;
    private OneToManyRootHolder mRootHolder;
    /**
     * Holds the very list object the caller passed to reSetLayout, not a copy. The sort routines
     * clear and refill it, and setLiveSwitchDualVideo removes and re-inserts items, so the caller
     * sees the new order after a layout pass.
     */
    private ArrayList<VideoItemToMany> notMoveVideoItems;
    /**
     * The five rules removeRules clears before a routine adds its own. Keeping ALIGN_PARENT_LEFT
     * from the previous layout while adding ALIGN_PARENT_RIGHT would stretch a view across its
     * parent. Rules outside this set, such as ALIGN_TOP, ALIGN_LEFT, ALIGN_BOTTOM,
     * CENTER_HORIZONTAL or CENTER_VERTICAL, stay on the params unless a routine removes them
     * itself.
     */
    private int[] mRemoveRules = {
            ALIGN_PARENT_LEFT, ALIGN_PARENT_RIGHT,
            ALIGN_PARENT_BOTTOM, ALIGN_PARENT_TOP, CENTER_IN_PARENT};
    /**
     * Filled by initVideoListData: the number of role-0 items, 1 when the item at index 0 has role
     * 0 (else 0), and the item count. isContainTeacher is an int so it can be added to index
     * thresholds and subtracted from column indices directly.
     */
    private int teacherVideoNum = 0;
    private int isContainTeacher = 0;
    private int videoSize = 0;
    /**
     * Screen size in pixels as given to reSetLayout. Some overloads pass 0 for one dimension, so
     * they only suit routines that do not depend on it.
     */
    private int screenHeight = 0;
    private int screenWidth = 0;
    /**
     * Height reserved for the tool bar. Only the overloads with a toolBarHeight parameter set it;
     * the others pass 0. The phone and strip routines subtract it from screenHeight.
     */
    private int toolBarHeight = 0;
    /**
     * Outer margin around each tile. Layouts usually inset inner views by allMargin on each side,
     * so a tile of width w shows a video w - 2 * allMargin wide.
     */
    private int allMargin = 0;
    /**
     * Aspect ratio terms used as width:height in integer arithmetic, for example 16 and 9. The
     * overloads that take toolBarHeight pass 0 for both, and a routine that divides by them would
     * then throw ArithmeticException. The two phone routines use a fixed 4:3 for tile sizes
     * instead.
     */
    private int wid_ratio = 0;
    private int hid_ratio = 0;
    /**
     * Student tile size computed by the two phone routines. It is kept in fields because
     * onCreateDian derives the dot offset from stuWidth; the pad routines do not write it.
     */
    private int stuWidth = 0;
    private int stuHeight = 0;
    /**
     * Cached LayoutParams of holder views, re-read from the views by removeOtherGroupLayout at the
     * start of each side and strip routine. The routines then add rules to these same objects and
     * set them back on their views.
     */
    private RelativeLayout.LayoutParams rel_wb_containerLayoutParams,
            rel_wb_layoutparams,
            relControlLayout,
            linBottomChatLayoutParams,
            chat_bgLayoutParams,
            rlMessageLayoutParams,
            vpVideolistLayoutParams,
            dianPageparams,
            videoParams;
    /**
     * Status bar height from reSetLayout. The pad routines subtract it from the bottom row's top
     * margin, and the phone routines use it as a horizontal offset, doubled in the right-aligned
     * layout.
     */
    private int heightStatusBar;
    /**
     * Chooses the side for setLiveSwitchDualVideo: 0 places the two role-0 tiles in the right
     * quarter and 1 at the left edge. Any other value leaves their sizes and margins as they were.
     */
    private int mLayoutState;
    /**
     * Peer id of the item that speakVideoDoLayout moves to index 0 and shows large. It must not be
     * null there, because equals is called on it; the literal "only" counts as present in the
     * list.
     */
    private String pID;
    /**
     * Set from reSetLayout and read by setLiveSwitchDualVideo to force the main-camera item first
     * and full size. The pad routines read the activity's own isRefresh field instead of this one.
     */
    private boolean isRefresh;
    /**
     * When true, the placeholder speak_rl_zw is shown (subject to room checks in some routines),
     * and in the strip layouts it takes one tile slot.
     */
    private boolean isShowZhanwei;

    /**
     * Working values for the pad routines: the large-slot size, the student tile size from
     * measureVideo, studentsHeight for the bottom row and the tile mode uiType. They also hold the
     * small-tile inset marginNewWid/Hid and the leftover width margin used to center a short row.
     * uiType runs 0 to 3 on pads and 0 to 4 on phones.
     */
    int videoWidth = 0;
    int videoHeight = 0;
    int stuVideoWidth = 0;
    int stuvideoHeight = 0;
    int studentsHeight = 0;
    int uiType = 0;
    int marginNewWid = 0;
    int marginNewHid = 0;
    int margin = 0;

    /**
     * Every constructor ends in the three-argument one, so init runs once whichever constructor
     * the inflater or code uses.
     */
    public TKVideoGroup(Context context) {
        this(context, null);
    }

    public TKVideoGroup(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TKVideoGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Keeps the context because the layout routines branch on its activity class and onCreateDian
     * casts it to TKBaseActivity. This view therefore has to be created with such an activity for
     * those paths.
     */
    private void init(Context context) {
        this.context = context;
    }

    /**
     * 布局状态 1.视频上下按钮在右 2.视频在上，按钮在下 3.按钮在视频右侧（平板） 4.按钮在视频正常位置 5.双屏快速滚动布局 6.直播端切换布局
     * 7.旁听视频与翻页 8.视频 文档上下镜像
     */
    public enum VideoLayoutTransform {
        /**
         * The full reSetLayout overload maps each constant to one routine. PHONE_* and PAD_* go to
         * the phone and pad side layouts, DOUBLE to speakVideoDoLayout, LIVE_VIDEO to
         * setLiveSwitchDualVideo, and VIDEO_TOP and VIDEO_BOTTOM to the strip layouts.
         */
        LAYOUT_PHONE_RIGHT, LAYOUT_PAD_RIGHT, LAYOUT_PHONE_NORMAL, LAYOUT_PAD_NORMAL, LAYOUT_DOUBLE, LAYOUT_LIVE_VIDEO, LAYOUT_VIDEO_TOP, LAYOUT_VIDEO_BOTTOM
    }

    /**
     * Resets the three counters before counting, so a null list leaves them all 0. Example: [role
     * 0, role 0, role 1] gives teacherVideoNum 2, isContainTeacher 1, videoSize 3, while [role 1,
     * role 0] gives 1, 0, 2, because only index 0 can set isContainTeacher. It must run after
     * sorting, since the result depends on which item sits first.
     */
    private void initVideoListData(List<VideoItemToMany> videoItems) {
        teacherVideoNum = 0;
        isContainTeacher = 0;
        videoSize = 0;
        if (videoItems == null) {
            return;
        }
        videoSize = videoItems.size();
        for (int i = 0; i < videoSize; i++) {
            if (videoItems.get(i).role == 0) {
                teacherVideoNum++;
                if (i == 0) {
                    isContainTeacher = 1;
                }
            }
        }
    }


    /**
     * Clears only the rules in mRemoveRules on the given params. The caller still has to set the
     * params back on the view for the change to take effect.
     */
    public void removeRules(LayoutParams layoutParams) {
        for (int i = 0; i < mRemoveRules.length; i++) {
            layoutParams.removeRule(mRemoveRules[i]);
        }
    }

    /**
     * Hides the whiteboard container, the whiteboard and the placeholder, and sizes rel_students
     * to the given width and height. The chat background is cleared only outside room types 4 and
     * 7 for users who are not patrol users. It ends by resetting the self-video setting through
     * VideoProfileUtil, as ShowView does too.
     */
    public void hideView(OneToManyRootHolder mRootHolder, int width, int height) {
        if (mRootHolder == null) return;
        if (RoomInfo.getInstance().getRoomType() != 4 &&
                RoomInfo.getInstance().getRoomType() != 7 &&
                !TKUserUtil.mySelf_isPatrol()) {
            mRootHolder.lin_bottom_chat.setBackground(null);
        }
        mRootHolder.rel_wb_container.setVisibility(View.INVISIBLE);
        mRootHolder.rel_wb.setVisibility(View.INVISIBLE);
        mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        // The choose-photo button is hidden for students and auditors who are not also teachers; a
        // teacher's button is left as it is.
        if (!TKUserUtil.mySelf_isTeacher() && (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors())) {
            mRootHolder.rel_tool_bar.cb_choose_photo.setVisibility(View.GONE);
        }
        // Reuses the existing params object instead of creating a new one, so rules and margins
        // already on rel_students are kept and only width and height change.
        RelativeLayout.LayoutParams students = (RelativeLayout.LayoutParams) mRootHolder.rel_students.getLayoutParams();
        students.width = width;
        students.height = height;
        mRootHolder.rel_students.setLayoutParams(students);

        VideoProfileUtil.getInstance().setSelfVideoChangeDefult();
    }

    /**
     * Counterpart of hideView: makes the whiteboard container and the whiteboard visible again and
     * restores buttons by role. It does not touch rel_students, so a size set by hideView stays
     * until something else changes it.
     */
    public void ShowView(OneToManyRootHolder mRootHolder) {
        if (mRootHolder == null) return;
        // A teacher regains the media list button here. The tool case appears only once class has
        // begun, and this method never hides it.
        if (TKUserUtil.mySelf_isTeacher()) {
            mRootHolder.rel_tool_bar.cb_file_person_media_list.setVisibility(View.VISIBLE);
            if (RoomSession.isClassBegin) {
                mRootHolder.rel_tool_bar.cb_tool_case.setVisibility(View.VISIBLE);
            }
        }

        // Patrol users and auditors see the placeholder only before class begins; in every other
        // case it is hidden.
        if ((TKUserUtil.mySelf_isPatrol() || TKUserUtil.mySelf_isAuditors()) && !RoomSession.isClassBegin) {
            mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }
        if (TKUserUtil.mySelf_isStudent()) {
            boolean can_upload;
            // A per-user canupload property takes precedence over the room setting, which is used
            // only when the key is absent. The button is only ever made visible here, never
            // hidden.
            if (TKUserUtil.mySelf().getProperties().containsKey("canupload")) {
                can_upload = Tools.isTure(TKUserUtil.mySelf().getProperties().get("canupload"));
            } else {
                can_upload = RoomControler.isShowUploadImageCourse();
            }
            if (can_upload) {
                mRootHolder.rel_tool_bar.cb_choose_photo.setVisibility(View.VISIBLE);
            }
        }
        // Both whiteboard views are made visible whatever the role.
        mRootHolder.rel_wb_container.setVisibility(View.VISIBLE);
        mRootHolder.rel_wb.setVisibility(View.VISIBLE);

        VideoProfileUtil.getInstance().setSelfVideoChangeDefult();
    }

    /**
     * 按钮在视频右侧 平板
     */
    public void videoToRightPad() {
        // Tablet layout with the whiteboard on the left, the large slot in the right quarter and
        // student tiles in rows along the bottom. removeOtherGroupLayout has to run first: it
        // re-reads every cached params field from the views and clears old alignment rules.
        // Without it the fields could be null on the first call or still carry the previous
        // layout's rules. isRemove true also resets the chat bar background and the chat
        // background's rules.
        removeOtherGroupLayout(mRootHolder, true);
        rel_wb_containerLayoutParams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
        videoParams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.fl_share_screen.setLayoutParams(videoParams);
        rel_wb_layoutparams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
        relControlLayout.addRule(ALIGN_PARENT_RIGHT);
        relControlLayout.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
        // The pager and its dots are pinned to the bottom in this layout.
        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
        mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
        // Chat margins are set only outside room types 4 and 7 for non-patrol users. Otherwise the
        // params keep whatever margins they already had.
        if (RoomInfo.getInstance().getRoomType() != 4 &&
                RoomInfo.getInstance().getRoomType() != 7 &&
                !TKUserUtil.mySelf_isPatrol()) {
            linBottomChatLayoutParams.rightMargin = allMargin;
            linBottomChatLayoutParams.bottomMargin = allMargin;
        }
        // The chat bar, chat background and message panel all sit in the bottom-right corner,
        // beside the large slot's column.
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
        chat_bgLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        chat_bgLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rlyt_chat_bg.setLayoutParams(chat_bgLayoutParams);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

        // Deferred with post, so it runs after the current message, once the params above have
        // been applied. The control layout is removed and, outside room types 4 and 7, re-added
        // with index -1. That appends it as the last child, so it draws above its siblings. In
        // types 4 and 7 it stays detached from rel_parent.
        mRootHolder.rel_parent.post(new Runnable() {
            @Override
            public void run() {
                mRootHolder.rel_parent.removeView(mRootHolder.rel_control_layout);
                if (RoomInfo.getInstance().getRoomType() != 4 &&
                        RoomInfo.getInstance().getRoomType() != 7)
                    mRootHolder.rel_parent.addView(mRootHolder.rel_control_layout, -1);
            }
        });
        // The large slot is a quarter of the usable width, and its height follows the aspect ratio
        // on the inner area. Example: screenWidth 1920, allMargin 8 and 4:3 give videoWidth (1920
        // - 16) / 4 = 476 and videoHeight 460 * 3 / 4 + 16 = 361.
        videoWidth = (screenWidth - 2 * allMargin) / 4;
        videoHeight = ((videoWidth - 2 * allMargin) * hid_ratio / wid_ratio + 2 * allMargin);
        // The bottom row height is derived from the whiteboard's width, so rel_wb must already
        // have a pixel width. Example: width 1428, allMargin 8, 4:3 gives (1444 / 4 - 16) * 3 / 4
        // + 16 = 258 + 16 = 274.
        studentsHeight = (((rel_wb_layoutparams.width + 2 * allMargin) / 4 - 2 * allMargin) * hid_ratio / wid_ratio + 2 * allMargin);
        // Reset so measureVideo starts from zero. margin is only assigned for short rows and would
        // otherwise carry over from the last pass.
        stuVideoWidth = 0;
        stuvideoHeight = 0;
        margin = 0;
        // Inset between small tiles: 8 when allMargin is at least 12, 4 for 1 to 11, and 0 for 0.
        // Example: allMargin 8 gives 8 / 4 = 2, so the inset is 4.
        marginNewWid = allMargin / 4 >= 3 ? 8 : (allMargin == 0 ? 0 : 4);
        marginNewHid = marginNewWid;
        // The placeholder takes the inner area of the large slot. With the example values its left
        // edge is 1904 * 3 / 4 + 8 = 1436.
        LayoutParams vidoelayoutparams = new LayoutParams(videoWidth - allMargin * 2, videoHeight - allMargin * 2);
        vidoelayoutparams.leftMargin = (screenWidth - allMargin * 2) * 3 / 4 + allMargin;
        vidoelayoutparams.topMargin = allMargin;
        mRootHolder.speak_rl_zw.setLayoutParams(vidoelayoutparams);
        // Spectators and auditors never get the placeholder in this layout. When the inner room
        // check fails, the current visibility is left unchanged rather than hidden.
        if (isShowZhanwei && !TKUserUtil.mySelf_isSpectator() && !TKUserUtil.mySelf_isAuditors()) {
            // The placeholder is shown once class has begun, or outside room types 4 and 7 for
            // users who are not patrol users.
            if ((RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7
                    && !TKUserUtil.mySelf_isPatrol()) || RoomSession.isClassBegin) {
                mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }
        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }
        // The sort has to come before initVideoListData and measureVideo below, which read the
        // item at index 0 and the counts.
        if (RoomControler.isStudentVideoSequence()) {
            getSortPlayingList();
        } else {
            getSortPlayingListBigRoom();
        }
        // With no items the routine stops once the panels and the placeholder are placed; no tile
        // sizes are computed.
        int size = notMoveVideoItems.size();
        if (size == 0) {
            return;
        }
        // Counts are taken from the freshly sorted list, then measureVideo turns them into uiType
        // and the student tile size.
        initVideoListData(notMoveVideoItems);
        measureVideo();
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            VideoItemToMany videoItem = notMoveVideoItems.get(i);
            if (videoItem.role != 0) {// 学生
                // With two role-0 items, index is shifted down by one so the second role-0 tile
                // does not use up a student cell. Otherwise student cells are numbered by their
                // list index.
                int index = i;
                if (teacherVideoNum == 2) {
                    index = i - 1;
                }
                LayoutParams lp = new LayoutParams(stuVideoWidth, stuvideoHeight);
                // Cells up to 4 + isContainTeacher form the first row. Only uiType 0 centers a
                // short row with margin / 2; other modes start at allMargin - marginNewWid / 2.
                // Example: a role-0 item first, six students, stuVideoWidth 236, allMargin 8 and
                // marginNewWid 4 put the student at i = 3 at 236 * 2 + 1 + 6 = 479.
                if (index <= 4 + isContainTeacher) {
                    // The row's top sits one studentsHeight plus two margins above the bottom of
                    // the usable height.
                    lp.topMargin = screenHeight - heightStatusBar - studentsHeight - 2 * allMargin;
                    lp.leftMargin = stuVideoWidth * (index - isContainTeacher) + 1 + (uiType != 0 ? allMargin - marginNewWid / 2 : margin / 2);
                } else if (index <= 7 + isContainTeacher) {
                    lp.topMargin = screenHeight - heightStatusBar - studentsHeight - 2 * allMargin;
                    lp.leftMargin = stuVideoWidth * (index - isContainTeacher) + 1 + allMargin - marginNewWid / 2;
                } else if (index < 16 + isContainTeacher) {
                    if (uiType == 3) {
                        lp.topMargin = screenHeight - heightStatusBar - studentsHeight + (index > 12 ? stuvideoHeight : 0) - 2 * allMargin;
                        lp.leftMargin = stuVideoWidth * (index - isContainTeacher - (index > 12 ? 12 : 0)) + 1 + allMargin - marginNewWid / 2;
                    } else {
                        lp.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - 2 * allMargin;
                        lp.leftMargin = stuVideoWidth * (index - isContainTeacher - 8) + 1 + allMargin - marginNewWid / 2;
                    }
                } else {
                    lp.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - 2 * allMargin;
                    lp.leftMargin = stuVideoWidth * (index - isContainTeacher - 12) + 1 + allMargin - marginNewWid / 2;
                }
                videoItem.parent.setLayoutParams(lp);
                // In uiType 0 the video is inset by allMargin on each side. In the denser modes it
                // is inset by marginNewWid and marginNewHid in total, so more of each small tile
                // is video.
                videoLayout(videoItem, stuVideoWidth, stuvideoHeight, stuVideoWidth - (uiType == 0 ? 2 * allMargin : marginNewWid),
                        stuvideoHeight - (uiType == 0 ? 2 * allMargin : marginNewHid));
            } else {// 老师
                // Placement of role-0 tiles depends on the activity class; in any other activity
                // they keep their previous params.
                if (context instanceof OneToManyActivity) {// 1V6
                    // Full slot at three quarters of the width with no top margin; videoLayout
                    // then insets the video by allMargin.
                    LayoutParams param = new LayoutParams(videoWidth, videoHeight);
                    param.leftMargin = (screenWidth - 2 * allMargin) * 3 / 4;
                    videoItem.parent.setLayoutParams(param);
                    videoLayout(videoItem, videoWidth, videoHeight, videoWidth - 2 * allMargin, videoHeight - 2 * allMargin);
                } else if (context instanceof LargeClassRoomActivity) {// 双视频
                    LargeClassRoomActivity largeClassRoomActivity = (LargeClassRoomActivity) context;
                    // Reads the activity's isRefresh, not this class's field. When it is set, the
                    // main camera takes the full slot. A vice-camera item is full size only when
                    // it is the single role-0 item; otherwise it becomes a one-third inset in the
                    // slot's right third.
                    if (largeClassRoomActivity.isRefresh) {
                        if (videoItem.tk_maincamera != null) {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                        } else if (videoItem.tk_vicecamera != null) {
                            if (teacherVideoNum == 1) {
                                setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                        videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                            } else {
                                // The inset is a third of the slot and starts two thirds of the
                                // way into it, so it ends flush with the slot's right edge.
                                // Example: videoWidth 476 gives a 158 px inset starting 317 px
                                // into the slot. The last argument puts its surface above the
                                // other video surface.
                                setTeacherLayout(videoItem, videoWidth / 3, videoHeight / 3, videoWidth / 3, videoHeight / 3,
                                        (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3,
                                        (screenWidth - 2 * allMargin) * 3 / 4 + videoWidth * 2 / 3, true);
                            }
                        } else {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                        }
                    } else {
                        // Without refresh the roles swap: the main camera becomes the inset when
                        // there are two role-0 items, and the vice camera takes the full slot.
                        if (videoItem.tk_maincamera != null) {
                            if (teacherVideoNum == 1) {
                                setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                        videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                            } else {
                                setTeacherLayout(videoItem, videoWidth / 3, videoHeight / 3, videoWidth / 3, videoHeight / 3,
                                        (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3,
                                        (screenWidth - 2 * allMargin) * 3 / 4 + videoWidth * 2 / 3, true);
                            }
                        } else if (videoItem.tk_vicecamera != null) {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                        } else {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 重新获取各布局参数并删除其布局规则
     *
     * @param isRemove 是否重设聊天背景并删除聊天背景的布局规则
     */
    private void removeOtherGroupLayout(OneToManyRootHolder mRootHolder, boolean isRemove) {
        // Re-reads params from the views on every call, so the fields always refer to the objects
        // the views currently use. It then strips alignment rules so the caller starts from a
        // clean set. The casts require each of these views to sit in a RelativeLayout.
        rel_wb_containerLayoutParams = (LayoutParams) mRootHolder.rel_wb_container.getLayoutParams();
        rel_wb_layoutparams = (LayoutParams) mRootHolder.rel_wb.getLayoutParams();
        relControlLayout = (LayoutParams) mRootHolder.rel_control_layout.getLayoutParams();
        linBottomChatLayoutParams = (LayoutParams) mRootHolder.lin_bottom_chat.getLayoutParams();
        chat_bgLayoutParams = (RelativeLayout.LayoutParams) mRootHolder.rlyt_chat_bg.getLayoutParams();
        rlMessageLayoutParams = (LayoutParams) mRootHolder.rl_message.getLayoutParams();
        videoParams = (LayoutParams) mRootHolder.fl_share_screen.getLayoutParams();
        vpVideolistLayoutParams = (LayoutParams) mRootHolder.vpVideolist.getLayoutParams();
        dianPageparams = (LayoutParams) mRootHolder.rl_banner_dian.getLayoutParams();
        // Only the pad routines pass true. They also reset the chat bar background by activity
        // class and clear the chat background's rules, which the phone and strip routines leave as
        // they are.
        if (isRemove) {
            if (context instanceof OneToOneActivity || context instanceof OneToManyActivity) {
                mRootHolder.lin_bottom_chat.setBackgroundResource(R.drawable.bg_30_000_10);
            } else {
                mRootHolder.lin_bottom_chat.setBackgroundResource(R.drawable.bg_30_000_0);
            }
        }
        removeRules(rel_wb_containerLayoutParams);
        removeRules(rel_wb_layoutparams);
        removeRules(relControlLayout);
        removeRules(linBottomChatLayoutParams);
        removeRules(rlMessageLayoutParams);
        if (isRemove) {
            removeRules(chat_bgLayoutParams);
        }
        // Share-screen, pager and dot params are cleared in every case.
        removeRules(videoParams);
        removeRules(vpVideolistLayoutParams);
        removeRules(dianPageparams);
    }

    /**
     * Chooses uiType and the student tile size from the item count. It reads videoWidth,
     * studentsHeight, marginNewWid/Hid and the counts from initVideoListData, so the caller must
     * set those first. With two role-0 items each threshold is one higher and one more item is
     * left out of the divisor, because the second role-0 tile is not a student cell.
     */
    private void measureVideo() {
        if (teacherVideoNum == 2) {
            if (videoSize <= 5 + isContainTeacher) {
                uiType = 0;
                // uiType 0: tiles take the full row height and their width follows the ratio.
                // Example: studentsHeight 274, allMargin 8 and 4:3 give 258 * 4 / 3 + 16 = 360.
                stuVideoWidth = (studentsHeight - 2 * allMargin) * wid_ratio / hid_ratio + 2 * allMargin;
                stuvideoHeight = studentsHeight;
            } else if (videoSize > 5 + isContainTeacher && videoSize <= 9 + isContainTeacher) {
                uiType = 1;
                // uiType 1: the width left beside the large slot is split evenly over the
                // students. Example: 1920 wide, allMargin 8, videoWidth 476, marginNewWid 4 and
                // seven items with two role-0 first give (1920 - 32 - 476 + 4) / 5 = 283.
                stuVideoWidth = (screenWidth - 4 * allMargin - videoWidth + marginNewWid) / (videoSize - isContainTeacher - 1);
                stuvideoHeight = ((stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio) + marginNewHid;
            } else if ((9 < videoSize + isContainTeacher) && (videoSize - isContainTeacher - 1 < 17)) {
                uiType = 2;
                stuVideoWidth = (screenWidth - 4 * allMargin - videoWidth + marginNewWid) / 8;
                stuvideoHeight = ((stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio) + marginNewHid;
            } else {
                uiType = 3;
                stuVideoWidth = (screenWidth - 4 * allMargin - videoWidth + marginNewWid) / 12;
                stuvideoHeight = ((stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio) + marginNewHid;
            }
            // margin is the width a short row leaves unused; the student loop adds margin / 2 to
            // center the row. It is only computed for at most six items and stays 0 otherwise.
            if (videoSize <= 6) {
                margin = screenWidth - (videoSize - isContainTeacher - 1) * stuVideoWidth - videoWidth - 2 * allMargin;
            }
        } else {
            // Same tiers for one or no role-0 items, with thresholds 4, 8 and 17, and every
            // non-leading item counted in the divisor.
            if (videoSize <= 4 + isContainTeacher) {
                uiType = 0;
                stuVideoWidth = (studentsHeight - 2 * allMargin) * wid_ratio / hid_ratio + 2 * allMargin;
                stuvideoHeight = studentsHeight;
            } else if (videoSize > 4 + isContainTeacher && videoSize <= 8 + isContainTeacher) {
                uiType = 1;
                stuVideoWidth = (screenWidth - 4 * allMargin - videoWidth + marginNewWid) / (videoSize - isContainTeacher);
                stuvideoHeight = ((stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio) + marginNewHid;
            } else if ((8 < videoSize + isContainTeacher) && (videoSize - isContainTeacher < 17)) {
                uiType = 2;
                stuVideoWidth = (screenWidth - 4 * allMargin - videoWidth + marginNewWid) / 8;
                stuvideoHeight = ((stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio) + marginNewHid;
            } else {
                uiType = 3;
                stuVideoWidth = (screenWidth - 4 * allMargin - videoWidth + marginNewWid) / 12;
                stuvideoHeight = ((stuVideoWidth - marginNewWid) * hid_ratio / wid_ratio) + marginNewHid;
            }
            // Example: a role-0 item first and three students 360 px wide on a 1920 screen, with
            // videoWidth 476 and allMargin 8, give margin = 1920 - 1080 - 476 - 16 = 348, so the
            // row shifts right by 174.
            if (videoSize - isContainTeacher <= 4) {
                margin = screenWidth - (videoSize - isContainTeacher) * stuVideoWidth - videoWidth - 2 * allMargin;
            }
        }
    }

    /**
     * 中间视频布局
     */
    public void videoToNormalPad() {
        // Mirror of videoToRightPad: the whiteboard sits on the right, the large slot at the left
        // edge, and student tiles are shifted right by videoWidth. Here the control layout is
        // moved synchronously, not posted.
        removeOtherGroupLayout(mRootHolder, true);
        rel_wb_containerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
        videoParams.addRule(ALIGN_PARENT_RIGHT);
        mRootHolder.fl_share_screen.setLayoutParams(videoParams);
        rel_wb_layoutparams.addRule(ALIGN_PARENT_RIGHT);
        mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
        relControlLayout.addRule(ALIGN_PARENT_LEFT);
        relControlLayout.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
        // The chat bar keeps a left margin of allMargin; unlike the right-side layout, this is set
        // whatever the room type.
        linBottomChatLayoutParams.leftMargin = allMargin;
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_LEFT);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
        mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
        chat_bgLayoutParams.addRule(ALIGN_PARENT_LEFT);
        chat_bgLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rlyt_chat_bg.setLayoutParams(chat_bgLayoutParams);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_LEFT);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

        // It is moved only when rel_parent currently holds it, and re-added at child index 4. That
        // needs rel_parent to have at least four other children, or addView throws
        // IndexOutOfBoundsException. The index decides its drawing order among its siblings.
        if (mRootHolder.rel_control_layout.getParent() == mRootHolder.rel_parent) {
            mRootHolder.rel_parent.removeView(mRootHolder.rel_control_layout);
            mRootHolder.rel_parent.addView(mRootHolder.rel_control_layout, 4);
        }

        videoWidth = (screenWidth - 2 * allMargin) / 4;
        videoHeight = ((videoWidth - 2 * allMargin) * hid_ratio / wid_ratio + 2 * allMargin);
        studentsHeight = (((rel_wb_layoutparams.width + 2 * allMargin) / 4 - 2 * allMargin) * hid_ratio / wid_ratio + 2 * allMargin);
        stuVideoWidth = 0;
        stuvideoHeight = 0;
        margin = 0;
        marginNewWid = allMargin / 4 >= 3 ? 8 : (allMargin == 0 ? 0 : 4);
        marginNewHid = marginNewWid;
        // Here the sort runs before the placeholder is placed. The order of the two steps does not
        // matter, since placing the placeholder does not read the list.
        if (RoomControler.isStudentVideoSequence()) {
            getSortPlayingList();
        } else {
            getSortPlayingListBigRoom();
        }
        LayoutParams vidoelayoutparams = new LayoutParams(videoWidth - allMargin * 2, videoHeight - allMargin * 2);
        vidoelayoutparams.leftMargin = allMargin;
        vidoelayoutparams.topMargin = allMargin;
        mRootHolder.speak_rl_zw.setLayoutParams(vidoelayoutparams);
        // Visibility follows isShowZhanwei alone in this layout, with no role or room checks.
        if (isShowZhanwei) {
            mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }
        int size = notMoveVideoItems.size();
        if (size == 0) {
            return;
        }
        initVideoListData(notMoveVideoItems);
        measureVideo();
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            VideoItemToMany videoItem = notMoveVideoItems.get(i);
            if (videoItem.role != 0) { // 学生
                LayoutParams lp = new LayoutParams(stuVideoWidth, stuvideoHeight);
                // Same cell numbering as the right pad layout. Left margins add videoWidth for the
                // large slot on the left, and most rows use +2 instead of +1.
                int index = i;
                if (teacherVideoNum == 2) {
                    index = index - 1;
                }
                if (index <= 4 + isContainTeacher) {
                    lp.topMargin = screenHeight - heightStatusBar - studentsHeight - 2 * allMargin;
                    lp.leftMargin = videoWidth + stuVideoWidth * (index - isContainTeacher) + 2 + (uiType != 0 ? allMargin - marginNewWid / 2 : margin / 2);
                } else if (index <= 7 + isContainTeacher) {
                    lp.topMargin = screenHeight - heightStatusBar - studentsHeight - 2 * allMargin;
                    lp.leftMargin = videoWidth + stuVideoWidth * (index - isContainTeacher) + 2 + allMargin - marginNewWid / 2;
                } else if (index < 16 + isContainTeacher) {
                    if (uiType == 3) {
                        lp.topMargin = screenHeight - heightStatusBar - studentsHeight + (index > 12 ? stuvideoHeight : 0) - 2 * allMargin;
                        lp.leftMargin = videoWidth + stuVideoWidth * (index - isContainTeacher - (index > 12 ? 12 : 0)) + 1 + allMargin - marginNewWid / 2;
                    } else {
                        lp.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - 2 * allMargin;
                        lp.leftMargin = videoWidth + stuVideoWidth * (index - isContainTeacher - 8) + 2 + allMargin - marginNewWid / 2;
                    }
                } else {
                    lp.topMargin = screenHeight - heightStatusBar - studentsHeight + stuvideoHeight - 2 * allMargin;
                    lp.leftMargin = videoWidth + stuVideoWidth * (index - isContainTeacher - 12) + 2 + allMargin - marginNewWid / 2;
                }
                videoItem.parent.setLayoutParams(lp);
                videoLayout(videoItem, stuVideoWidth, stuvideoHeight, stuVideoWidth - (uiType == 0 ? 2 * allMargin : marginNewWid),
                        stuvideoHeight - (uiType == 0 ? 2 * allMargin : marginNewHid));
            } else {// 老师
                // The large slot is at x = 0 here; the right pad layout puts it at three quarters
                // of the width instead.
                if (context instanceof OneToManyActivity) {
                    LayoutParams param = new LayoutParams(videoWidth, videoHeight);
                    param.leftMargin = 0;
                    videoItem.parent.setLayoutParams(param);
                    videoLayout(videoItem, videoWidth, videoHeight, videoWidth - 2 * allMargin, videoHeight - 2 * allMargin);
                } else if (context instanceof LargeClassRoomActivity) {
                    LargeClassRoomActivity largeClassRoomActivity = (LargeClassRoomActivity) context;
                    // Same refresh split as the right pad layout, but anchored at x = 0, so the
                    // inset starts at videoWidth * 2 / 3.
                    if (largeClassRoomActivity.isRefresh) {
                        if (videoItem.tk_maincamera != null) {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, 0, false);
                        } else if (videoItem.tk_vicecamera != null) {
                            // For a vice-camera item this first sets the inset. When it is the
                            // only role-0 item, the next call replaces its params and the overlay
                            // flag completely, so it ends up full size.
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3, videoWidth * 2 / 3, true);
                            if (teacherVideoNum == 1) {
                                setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                        videoHeight - 2 * allMargin, 0, false);
                            }
                        } else {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, 0, false);
                        }
                    } else {
                        if (videoItem.tk_maincamera != null) {
                            // Without refresh the main camera is the inset, again overridden to
                            // full size when it is the only role-0 item.
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3, videoWidth * 2 / 3, true);
                            if (teacherVideoNum == 1) {
                                setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                        videoHeight - 2 * allMargin, 0, false);
                            }
                        } else if (videoItem.tk_vicecamera != null) {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, 0, false);
                        } else {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, 0, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 设置老师布局
     */
    private void setTeacherLayout(VideoItemToMany videoItem, int packageWidth, int packageHeight, int videoWidth, int videoHeight,
                                  int viewWidth, int viewHeight, int leftMargin, boolean flag) {
        // Builds new params, so earlier rules or a top margin on the parent are dropped and only
        // leftMargin is set. videoLayout then overwrites the parent's width and height with the
        // videoWidth/videoHeight arguments, so packageWidth/packageHeight only last until that
        // call. Most callers pass equal values for both pairs; the inset calls in videoToNormalPad
        // do not.
        LayoutParams param = new LayoutParams(packageWidth, packageHeight);
        param.leftMargin = leftMargin;
        videoItem.parent.setLayoutParams(param);
        if (videoItem.sf_video != null) {
            // The flag decides whether this video surface is drawn above other video surfaces in
            // the window. The insets pass true so they stay visible over the full-size tile.
            videoItem.sf_video.setZOrderMediaOverlay(flag);
            videoItem.sf_video.setVisibility(View.VISIBLE);
        }
        // The parent is forced visible; the student paths leave visibility alone.
        videoItem.parent.setVisibility(View.VISIBLE);
        videoLayout(videoItem, videoWidth, videoHeight, viewWidth, viewHeight);
    }

    /**
     * Swaps which role-0 camera fills the slot and which is the inset when switching live video.
     * The local videoWidth and videoHeight shadow the fields and are recomputed from the screen
     * width. Comparing a parent's current width with them tells which tile is full size. Example:
     * 1920 wide with allMargin 8 gives 476, so a tile 476 wide is the full one.
     */
    public void setLiveSwitchDualVideo() {
        int videoWidth = (screenWidth - 2 * allMargin) / 4;
        int videoHeight = ((videoWidth - 2 * allMargin) * hid_ratio / wid_ratio + 2 * allMargin);
        VideoItemToMany teacherMainV = null;
        VideoItemToMany teacherVic = null;
        // When more than one item matches, the last one in list order wins.
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            VideoItemToMany videoItem = notMoveVideoItems.get(i);
            if (videoItem.role == 0) {
                if (videoItem.tk_maincamera != null) {
                    teacherMainV = videoItem;
                } else if (videoItem.tk_vicecamera != null) {
                    teacherVic = videoItem;
                }
            }
        }
        // Both items are removed from the list and from rel_students, then re-inserted at
        // positions 0 and 1. Child order in rel_students then matches list order, and the tile
        // added second is drawn above the first.
        if (teacherMainV != null && teacherVic != null) {
            notMoveVideoItems.remove(teacherMainV);
            notMoveVideoItems.remove(teacherVic);
            mRootHolder.rel_students.removeView(teacherMainV.parent);
            mRootHolder.rel_students.removeView(teacherVic.parent);
            // If the main camera is currently full size, the vice camera goes first and the main
            // second. The main tile, which becomes the inset below, then draws on top.
            if (teacherMainV.parent.getLayoutParams().width == videoWidth && !isRefresh) {
                notMoveVideoItems.add(0, teacherVic);
                notMoveVideoItems.add(1, teacherMainV);
                mRootHolder.rel_students.addView(teacherVic.parent, 0);
                mRootHolder.rel_students.addView(teacherMainV.parent, 1);
            }
            // Mirror case: the vice camera currently fills the slot, so it goes second and becomes
            // the inset.
            if (teacherVic.parent.getLayoutParams().width == videoWidth && !isRefresh) {
                notMoveVideoItems.add(0, teacherMainV);
                notMoveVideoItems.add(1, teacherVic);
                mRootHolder.rel_students.addView(teacherMainV.parent, 0);
                mRootHolder.rel_students.addView(teacherVic.parent, 1);
            }
            // A refresh restores main first and vice second, whatever the current widths.
            if (isRefresh) {
                notMoveVideoItems.add(0, teacherMainV);
                notMoveVideoItems.add(1, teacherVic);
                mRootHolder.rel_students.addView(teacherMainV.parent, 0);
                mRootHolder.rel_students.addView(teacherVic.parent, 1);
            }
        }
        // The role-0 tiles are now resized. mLayoutState 0 anchors them at three quarters of the
        // screen width and 1 at x = 0. A tile that was full size becomes the one-third inset and
        // the other becomes full size, so repeated calls toggle them.
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            VideoItemToMany videoItem = notMoveVideoItems.get(i);
            if (videoItem.role == 0) {
                if (videoItem.tk_maincamera != null) {
                    if (mLayoutState == 0) {
                        // On refresh the main camera takes the full slot.
                        if (isRefresh) {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                        } else if (teacherMainV.parent.getLayoutParams().width == videoWidth) {
                            setTeacherLayout(videoItem, videoWidth / 3, videoHeight / 3, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3, (screenWidth - 2 * allMargin) * 3 / 4 + videoWidth * 2 / 3, true);
                        } else {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                        }
                    } else if (mLayoutState == 1) {
                        if (isRefresh) {
                            setTeacherLayout(videoItem, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, 0, false);
                        } else if (teacherMainV.parent.getLayoutParams().width == videoWidth) {
                            setTeacherLayout(teacherMainV, videoWidth / 3, videoHeight / 3, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3, videoWidth * 2 / 3, true);
                        } else {
                            setTeacherLayout(teacherMainV, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, 0, false);
                        }
                    }
                }
                // Checked separately from the main branch rather than with else, so an item that
                // carries both camera fields passes through both branches.
                if (videoItem.tk_vicecamera != null) {
                    if (mLayoutState == 0) {
                        // On refresh the vice camera is the inset, matching the main-first order
                        // set above.
                        if (isRefresh) {
                            setTeacherLayout(teacherVic, videoWidth / 3, videoHeight / 3, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3,
                                    (screenWidth - 2 * allMargin) * 3 / 4 + videoWidth * 2 / 3, true);
                        } else if (teacherVic.parent.getLayoutParams().width == videoWidth) {
                            setTeacherLayout(teacherVic, videoWidth / 3, videoHeight / 3, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3,
                                    (screenWidth - 2 * allMargin) * 3 / 4 + videoWidth * 2 / 3, true);
                        } else {
                            setTeacherLayout(teacherVic, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, (screenWidth - 2 * allMargin) * 3 / 4, false);
                        }
                    } else if (mLayoutState == 1) {
                        if (isRefresh) {
                            setTeacherLayout(teacherVic, videoWidth / 3, videoHeight / 3, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3, videoWidth * 2 / 3, true);
                        } else if (teacherVic.parent.getLayoutParams().width == videoWidth) {
                            setTeacherLayout(teacherVic, videoWidth / 3, videoHeight / 3, videoWidth / 3,
                                    videoHeight / 3, (videoWidth - 2 * allMargin) / 3, (videoHeight - 2 * allMargin) / 3, videoWidth * 2 / 3, true);
                        } else {
                            setTeacherLayout(teacherVic, videoWidth, videoHeight, videoWidth, videoHeight, videoWidth - 2 * allMargin,
                                    videoHeight - 2 * allMargin, 0, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * 视频快速滚动
     */
    public void speakVideoDoLayout() {
        // Big-tile layout: one large tile on the left and a grid of small tiles to its right, with
        // controls and chat pinned bottom-left at zero margin. It returns at once when reSetLayout
        // has not supplied a list.
        if (notMoveVideoItems == null) return;
        LayoutParams rel_control_layout = (LayoutParams) mRootHolder.rel_control_layout.getLayoutParams();
        LayoutParams lin_bottom_chat = (RelativeLayout.LayoutParams) mRootHolder.lin_bottom_chat.getLayoutParams();
        LayoutParams rly_chat_bg = (RelativeLayout.LayoutParams) mRootHolder.rlyt_chat_bg.getLayoutParams();
        LayoutParams rl_message = (LayoutParams) mRootHolder.rl_message.getLayoutParams();
        // Only these four panels are re-aligned. removeOtherGroupLayout is not called, so the
        // whiteboard and pager params keep their rules.
        removeRules(rel_control_layout);
        removeRules(lin_bottom_chat);
        removeRules(rly_chat_bg);
        removeRules(rl_message);
        rel_control_layout.addRule(ALIGN_PARENT_LEFT);
        rel_control_layout.addRule(ALIGN_PARENT_BOTTOM);
        rel_control_layout.leftMargin = 0;
        mRootHolder.rel_control_layout.setLayoutParams(rel_control_layout);
        lin_bottom_chat.addRule(ALIGN_PARENT_LEFT);
        lin_bottom_chat.addRule(ALIGN_PARENT_BOTTOM);
        lin_bottom_chat.leftMargin = 0;
        mRootHolder.lin_bottom_chat.setLayoutParams(lin_bottom_chat);
        rly_chat_bg.addRule(ALIGN_PARENT_LEFT);
        rly_chat_bg.addRule(ALIGN_PARENT_BOTTOM);
        rly_chat_bg.leftMargin = 0;
        mRootHolder.rlyt_chat_bg.setLayoutParams(rly_chat_bg);
        rl_message.addRule(ALIGN_PARENT_LEFT);
        rl_message.addRule(ALIGN_PARENT_BOTTOM);
        rl_message.leftMargin = 0;
        mRootHolder.rl_message.setLayoutParams(rl_message);
        boolean isTeacherPlaying = false; //老师是否在视频列表中
        boolean isSelfPlaying = false;  //自己是否在视频列表中
        // Presence is checked before sorting. A pID equal to the literal "only" marks self as
        // present whatever the list holds.
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            if (notMoveVideoItems.get(i).role == 0) {
                isTeacherPlaying = true;
            }
            if (notMoveVideoItems.get(i).peerid.equals(pID) || pID.equals("only")) {
                isSelfPlaying = true;
            }
        }
        // After either sort, the item whose peer id equals pID is swapped to index 0, so it gets
        // the big tile below. With a single match, the later iterations leave it at index 0.
        if (RoomControler.isStudentVideoSequence()) {
            getSortPlayingList();
            for (int i = 0; i < notMoveVideoItems.size(); i++) {
                if (notMoveVideoItems.get(i).peerid.equals(pID)) {
                    Collections.swap(notMoveVideoItems, 0, i);
                }
            }
        } else {
            getSortPlayingListBigRoom();
            for (int i = 0; i < notMoveVideoItems.size(); i++) {
                if (notMoveVideoItems.get(i).peerid.equals(pID)) {
                    Collections.swap(notMoveVideoItems, 0, i);
                }
            }
        }
        // One is subtracted for any role-0 presence, even when the list holds two role-0 items.
        int totalStudent = notMoveVideoItems.size();
        if (isTeacherPlaying) {
            totalStudent -= 1;
        }
        int videoW;
        int videoH;
        // True when two thirds of the usable width at the video ratio would be taller than the
        // usable height, which happens on very wide screens. Example: 1920x1080, allMargin 8 and
        // 16:9 give 2 * 1904 * 9 / 3 / 16 = 714, not above 1064, so it is false and videoW = 1904
        // * 2 / 3 = 1269.
        boolean DualVideo = 2 * (screenWidth - 2 * allMargin) * hid_ratio / 3 / wid_ratio > screenHeight - 2 * allMargin;
        // 是否是双屏
        if (DualVideo) {
            // On wide screens the width starts from the whole screen scaled by the ratio and is
            // pulled back by the height clamp below. Example: 2400x1000, allMargin 8, 4:3:
            // DualVideo holds (1192 > 984), videoW starts at 3197 and videoH at 2401. The clamp
            // then gives videoH 984 and videoW 1306.
            videoW = ((screenWidth - 2) * wid_ratio / hid_ratio);
        } else {
            videoW = ((screenWidth - 2 * allMargin) * 2 / 3);
        }
        // Height follows the ratio on the inner area. If it exceeds the usable height, the height
        // is clamped and the width recomputed from it.
        videoH = ((videoW - 2 * allMargin) * hid_ratio / wid_ratio + 2 * allMargin);
        if (videoH > screenHeight - 2 * allMargin) {
            videoH = screenHeight - 2 * allMargin;
            videoW = ((videoH - 2 * allMargin) * wid_ratio / hid_ratio + 2 * allMargin);
        }
        // On ordinary screens the big tile is centered vertically; on wide screens it is centered
        // horizontally together with a half-width grid. Example 1920x1080: videoMarginH = (1080 -
        // 720) / 2 = 180. Example 2400x1000: videoMarginW = (2400 - 1306 - 653) / 2 = 220.
        int videoMarginH = DualVideo ? 0 : ((screenHeight - videoH) / 2);
        int videoMarginW = DualVideo ? ((screenWidth - videoW - videoW / 2) / 2) : 0;
        int studentWidth, studentHeight;
        int maxCount;
        // The grid divides the big tile's size by 2, 4, 6, 8 or 10 and uses 1 to 5 columns, so the
        // rows stacked beside the big tile span its height. Example: 8 students give quarter-size
        // tiles in 2 columns and 4 rows.
        if (totalStudent <= 2) {
            // When a role-0 item is the only item, the big tile grows to fill the screen and is
            // centered. The grid sizes just below are then derived from this enlarged tile.
            if (isTeacherPlaying && totalStudent == 0) {
                // 只有老师时视频尽量铺满并居中
                videoW = (screenWidth - 2 * allMargin) * hid_ratio / wid_ratio > screenHeight - 2 * allMargin
                        ? (screenHeight - 2 * allMargin) * wid_ratio / hid_ratio + 2 * allMargin
                        : screenWidth - 2 * allMargin;
                videoH = (videoW - 2 * allMargin) * hid_ratio / wid_ratio + 2 * allMargin;
                videoMarginW = (screenWidth - videoW) / 2 - allMargin;
                videoMarginH = (screenHeight - videoH) / 2 - allMargin;
            }
            studentWidth = videoW / 2;
            studentHeight = videoH / 2;
            maxCount = 1;
        } else if (totalStudent <= 8) {
            studentWidth = videoW / 4;
            studentHeight = videoH / 4;
            maxCount = 2;
        } else if (totalStudent <= 18) {
            studentWidth = videoW / 6;
            studentHeight = videoH / 6;
            maxCount = 3;
        } else if (totalStudent <= 24) {
            studentWidth = videoW / 8;
            studentHeight = videoH / 8;
            maxCount = 4;
        } else {
            studentWidth = videoW / 10;
            studentHeight = videoH / 10;
            maxCount = 5;
        }
        // When no role-0 item or no self entry is present, the placeholder takes the big tile and
        // every item goes into the grid. Otherwise index 0 becomes the big tile; that is the pID
        // match when there is one.
        if (!isTeacherPlaying || !isSelfPlaying) {
            // The placeholder is made visible once class has begun, or outside room types 4 and 7
            // for non-patrol users. Otherwise its visibility is left as it is, but it is still
            // sized.
            if (RoomSession.isClassBegin
                    || (RoomInfo.getInstance().getRoomType() != 4
                    && RoomInfo.getInstance().getRoomType() != 7
                    && !TKUserUtil.mySelf_isPatrol())) {
                mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }
            LayoutParams zwLayout = (RelativeLayout.LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
            zwLayout.height = videoH - 2 * allMargin;
            zwLayout.width = videoW - 2 * allMargin;
            // With no items the placeholder is centered horizontally on the screen rather than
            // aligned with the grid.
            if (notMoveVideoItems.size() == 0) {
                zwLayout.leftMargin = ((screenWidth - videoW) / 2);
            } else {
                zwLayout.leftMargin = videoMarginW;
            }
            zwLayout.topMargin = (allMargin + videoMarginH);
            mRootHolder.speak_rl_zw.setLayoutParams(zwLayout);
            for (int i = 0; i < notMoveVideoItems.size(); i++) {
                LayoutParams videoItem = (LayoutParams) notMoveVideoItems.get(i).parent.getLayoutParams();
                videoItem.width = studentWidth;
                videoItem.height = studentHeight;
                // Row and column of cell i. Example: maxCount 2 and i = 3 give row 1 and column 1,
                // so leftMargin = studentWidth + videoW + videoMarginW and topMargin =
                // studentHeight + videoMarginH.
                int line = i / maxCount;
                int list = i % maxCount;
                if (maxCount == 1) {
                    list = 0;
                }
                videoItem.leftMargin = list > 0 ? studentWidth * list + videoW + videoMarginW : videoW + videoMarginW;
                videoItem.topMargin = line * studentHeight + videoMarginH;
                // Centering and bottom rules left by other layouts are dropped so that the margins
                // take effect.
                videoItem.removeRule(CENTER_IN_PARENT);
                videoItem.removeRule(ALIGN_PARENT_BOTTOM);
                notMoveVideoItems.get(i).parent.setLayoutParams(videoItem);
                videoLayout(notMoveVideoItems.get(i), studentWidth, studentHeight,
                        studentWidth - 2 * allMargin, studentHeight - 2 * allMargin);
            }
        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
            for (int i = 0; i < notMoveVideoItems.size(); i++) {
                LayoutParams videoItem = (LayoutParams) notMoveVideoItems.get(i).parent.getLayoutParams();
                // Index 0 gets the big tile, and the rest fill the grid.
                videoItem.height = (i == 0 ? videoH : studentHeight);
                videoItem.width = (i == 0 ? videoW : studentWidth);
                videoItem.removeRule(CENTER_IN_PARENT);
                videoItem.removeRule(ALIGN_PARENT_LEFT);
                videoItem.removeRule(ALIGN_PARENT_BOTTOM);
                videoItem.removeRule(ALIGN_PARENT_TOP);
                if (i == 0) {
                    // A single item is centered by rule with zero margins instead of using the
                    // computed offsets.
                    if (notMoveVideoItems.size() == 1) {
                        videoItem.leftMargin = 0;
                        videoItem.topMargin = 0;
                        videoItem.addRule(CENTER_IN_PARENT);
                    } else {
                        videoItem.leftMargin = videoMarginW;
                        videoItem.topMargin = videoMarginH;
                    }
                } else {
                    // Grid cells are counted from i - 1 because index 0 holds the big tile.
                    int line = (i - 1) / maxCount;
                    int list = (i - 1) % maxCount;
                    if (maxCount == 1) {
                        list = 0;
                    }
                    videoItem.leftMargin = list > 0 ? studentWidth * list + videoW + videoMarginW : videoW + videoMarginW;
                    videoItem.topMargin = line * studentHeight + videoMarginH;
                }
                notMoveVideoItems.get(i).parent.setLayoutParams(videoItem);
                // Every tile, big or small, is inset by allMargin on each side.
                videoLayout(notMoveVideoItems.get(i), videoItem.width, videoItem.height,
                        videoItem.width - 2 * allMargin, videoItem.height - 2 * allMargin);
            }
        }
    }

    /**
     * 设置视频标签布局 背景布局 以及 视频布局
     *
     * @param videoItem    视频姓名视频标签布局
     * @param packageWidth 整个包的大小
     * @param packageH     高
     * @param videoWidth   视频大小
     * @param videoH       高
     */
    public void videoLayout(VideoItemToMany videoItem, int packageWidth, int packageH, int videoWidth, int videoH) {
        // Sizes one item's view tree: the parent and the label get the package size, while the
        // background, group, video surface and the two back views get the video size. The name
        // label ends up visible. The casts require the parent, label, surface and back views to
        // sit in RelativeLayouts, and every view must already have params.
        if (videoItem.lin_name_label.getVisibility() == View.INVISIBLE || videoItem.lin_name_label.getVisibility() == View.GONE) {
            videoItem.lin_name_label.setVisibility(View.VISIBLE);
        }
        /*包大小布局*/
        LayoutParams videoItem_para = (LayoutParams) videoItem.parent.getLayoutParams();
        videoItem_para.width = packageWidth;
        videoItem_para.height = packageH;
        videoItem.parent.setLayoutParams(videoItem_para);

        /*标签布局*/
        videoItem_para = (LayoutParams) videoItem.rel_video_label.getLayoutParams();
        videoItem_para.width = packageWidth;
        videoItem_para.height = packageH;
        videoItem.rel_video_label.setLayoutParams(videoItem_para);
        // The label's background is cleared on each call.
        videoItem.rel_video_label.setBackground(null);

        /*背景大小布局*/
        ViewGroup.LayoutParams videoItem_re_background = videoItem.re_background.getLayoutParams();
        videoItem_re_background.width = videoWidth;
        videoItem_re_background.height = videoH;
        videoItem.re_background.setLayoutParams(videoItem_re_background);

        /*  组大小布局*/
        videoItem_re_background = videoItem.rel_group.getLayoutParams();
        videoItem_re_background.width = videoWidth;
        videoItem_re_background.height = videoH;
        videoItem.rel_group.setLayoutParams(videoItem_re_background);

        /*设置视频大小*/
        if (TKRoomManager.getInstance().getUser(DoubleShotUtils.getInstance().getUserId(videoItem, true)) != null) {
            if (videoItem.sf_video == null) {
                videoItem.sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(context, videoItem.peerid);
            }
            // Margins are zeroed so the surface fills the group from its top-left corner.
            videoItem_para = (LayoutParams) videoItem.sf_video.getLayoutParams();
            videoItem_para.width = videoWidth;
            videoItem_para.height = videoH;
            videoItem_para.topMargin = 0;
            videoItem_para.leftMargin = 0;
            videoItem.sf_video.setLayoutParams(videoItem_para);
            // re_background receives the surface's params object itself. Afterwards both views
            // share one LayoutParams instance, so a later change to either affects both.
            videoItem.re_background.setLayoutParams(videoItem_para);
        }

        /*禁用视频布局*/
        videoItem_para = (LayoutParams) videoItem.bg_video_back.getLayoutParams();
        videoItem_para.width = videoWidth;
        videoItem_para.height = videoH;
        videoItem.bg_video_back.setLayoutParams(videoItem_para);

        videoItem_para = (LayoutParams) videoItem.img_video_back.getLayoutParams();
        videoItem_para.width = videoWidth;
        videoItem_para.height = videoH;
        videoItem.img_video_back.setLayoutParams(videoItem_para);
    }

    /**
     * 按钮在视频右侧 手机
     */
    public void videoToRightPhone() {
        // Phone layout with the whiteboard on the left and the videos in a column on the right,
        // kept 2 * heightStatusBar from the right edge. isRemove false leaves the chat background
        // and its rules untouched.
        removeOtherGroupLayout(mRootHolder, false);
        rel_wb_containerLayoutParams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
        videoParams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.fl_share_screen.setLayoutParams(videoParams);
        rel_wb_layoutparams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
        // ALIGN_TOP is not among the rules removeRules clears, so it stays on these params across
        // later layouts.
        relControlLayout.addRule(ALIGN_TOP, mRootHolder.rel_parent.getId());
        relControlLayout.addRule(ALIGN_PARENT_LEFT);
        relControlLayout.addRule(ALIGN_PARENT_BOTTOM);
        relControlLayout.leftMargin = 0 + heightStatusBar;
        mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
        mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);

        linBottomChatLayoutParams.addRule(ALIGN_PARENT_LEFT);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_LEFT);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);
        // Column tile size: half the height left after the tool bar, with a fixed 4:3 width.
        // Example: screenHeight 1080, toolBarHeight 120 and allMargin 8 give videoHeight 464 and
        // videoWidth 448 * 4 / 3 + 16 = 613.
        int videoHeight = (screenHeight - toolBarHeight) / 2 - allMargin * 2;
        int videoWidth = (videoHeight - allMargin * 2) * 4 / 3 + 2 * allMargin;
        stuWidth = 0;
        stuHeight = 0;
        // size is read before the sort, and the tier choice below uses this value.
        int size = notMoveVideoItems.size();
        LayoutParams vidoelayoutparams = new LayoutParams(videoWidth - allMargin * 2, videoHeight - allMargin * 2);
        // The placeholder sits in the top slot of the right column.
        vidoelayoutparams.leftMargin = screenWidth - videoWidth - allMargin - heightStatusBar * 2;
        vidoelayoutparams.topMargin = allMargin;
        mRootHolder.speak_rl_zw.setLayoutParams(vidoelayoutparams);
        // Shown only outside room types 4 and 7 for non-patrol users; otherwise its visibility is
        // left unchanged.
        if (isShowZhanwei) {
            if (!(RoomInfo.getInstance().getRoomType() == 4 ||
                    RoomInfo.getInstance().getRoomType() == 7) && (
                    !TKUserUtil.mySelf_isPatrol())) {
                mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }
        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }
        if (RoomControler.isStudentVideoSequence()) {
            getSortPlayingList();
        } else {
            getSortPlayingListBigRoom();
        }
        if (notMoveVideoItems.size() == 0) {
            return;
        }
        // Counts role-0 items locally instead of calling initVideoListData, and sets
        // isContainTeacher directly. teacherVideoNum and videoSize therefore keep their values
        // from an earlier pass.
        int teacherNum = 0;
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            if (notMoveVideoItems.get(i).role == 0) {
                teacherNum++;
            }
        }
        isContainTeacher = notMoveVideoItems.get(0).role == 0 ? 1 : 0;
        // Small-tile insets: marginWid is 8, 4 or 0 as in the pad layouts. marginHid is 6 when
        // marginWid is 8 and 3 otherwise, including when allMargin is 0.
        int marginWid = allMargin / 4 >= 3 ? 8 : (allMargin == 0 ? 0 : 4);
        int marginHid = marginWid == 8 ? 6 : 3;
        // 老师视频宽度，视频较多时与学生视频同宽
        int teacherWidth = videoWidth;
        // Tiers by item count: one student below the top tile at full size (uiType 0), up to four
        // in 2 columns (1), up to nine in 3 columns (2). Above nine, every tile, the role-0 one
        // included, shrinks into a 3-column grid (up to 18 items) or a 4-column grid from the top
        // (3 and 4). Example: role-0 first plus four students with the values above give stuWidth
        // 593 / 2 + 4 = 300 and stuHeight 445 / 2 + 3 = 225.
        if (size == isContainTeacher + 1) {
            stuWidth = videoWidth;
            stuHeight = videoHeight;
            uiType = 0;
        } else if (size <= isContainTeacher + 4) {
            stuWidth = (videoWidth - 2 * allMargin - marginWid) / 2 + marginWid;
            stuHeight = (videoHeight - 2 * allMargin - marginHid) / 2 + marginHid;
            uiType = 1;
        } else if (size > isContainTeacher + 9) {
            if (size <= 18) {
                teacherWidth = (videoWidth - 2 * allMargin - marginWid * 3) / 3 + marginWid;
                // The local videoHeight is replaced by the grid cell height, so the later top
                // margins that use videoHeight follow the small cell.
                videoHeight = (videoHeight - 2 * allMargin - marginHid * 3) / 3 + marginHid;
                stuWidth = teacherWidth;
                stuHeight = videoHeight;
                uiType = 3;
            } else {
                teacherWidth = (videoWidth - 2 * allMargin - marginWid * 4) / 4 + marginWid;
                videoHeight = (videoHeight - 2 * allMargin - marginHid * 4) / 4 + marginHid;
                stuWidth = teacherWidth;
                stuHeight = videoHeight;
                uiType = 4;
            }
        } else {
            stuWidth = (videoWidth - 2 * allMargin - marginWid * 2) / 3 + marginWid;
            stuHeight = (videoHeight - 2 * allMargin - marginHid * 2) / 3 + marginHid;
            uiType = 2;
        }
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            VideoItemToMany videoItem = notMoveVideoItems.get(i);
            if (videoItem.role == 0) {// 老师
                if (videoItem.tk_maincamera != null) {
                    LayoutParams lp = new LayoutParams(teacherWidth, videoHeight);
                    // The role-0 tile is right-aligned in the column. In grid modes the offset
                    // uses marginWid / 2 + allMargin so it lines up with the student cells.
                    lp.leftMargin = screenWidth - videoWidth - (uiType <= 2 ? 2 * allMargin : marginWid / 2 + allMargin) - heightStatusBar * 2;
                    videoItem.parent.setLayoutParams(lp);
                    videoLayout(videoItem, teacherWidth, videoHeight, teacherWidth - (uiType <= 2 ? 2 * allMargin : marginWid),
                            videoHeight - (uiType <= 2 ? 2 * allMargin : marginHid));
                } else if (videoItem.tk_vicecamera != null) {
                    if (teacherNum == 2) {
                        LayoutParams lp = new LayoutParams(stuWidth, stuHeight);
                        // With two role-0 items the vice camera takes a student-sized cell. Up to
                        // mode 2 it goes below the top slot; in grid modes it sits one cell to the
                        // right of the main tile on the top row. The top slot counts as taken when
                        // the placeholder is not GONE or index 0 has role 0.
                        lp.topMargin = uiType <= 2 && (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0) ? videoHeight : 0;
                        lp.leftMargin = screenWidth - videoWidth - (uiType <= 2 ? 2 * allMargin : marginWid / 2 + allMargin) - heightStatusBar * 2 + (uiType <= 2 ? 0 : stuWidth);
                        videoItem.parent.setLayoutParams(lp);
                        videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? 2 * allMargin : marginWid),
                                stuHeight - (uiType == 0 ? 2 * allMargin : marginHid));
                    } else if (teacherNum == 1) {
                        LayoutParams lp = new LayoutParams(teacherWidth, videoHeight);
                        lp.leftMargin = screenWidth - videoWidth - (uiType <= 2 ? 2 * allMargin : marginWid / 2 + allMargin) - heightStatusBar * 2;
                        videoItem.parent.setLayoutParams(lp);
                        videoLayout(videoItem, teacherWidth, videoHeight, teacherWidth - (uiType <= 2 ? 2 * allMargin : marginWid),
                                videoHeight - (uiType <= 2 ? 2 * allMargin : marginHid));
                    } else {
                        // With more than two role-0 items, the vice camera drops into a single
                        // right-aligned cell below the top slot.
                        LayoutParams lp = new LayoutParams(stuWidth, stuHeight);
                        lp.topMargin = (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0) ? videoHeight : 0;
                        lp.leftMargin = screenWidth - stuWidth - 2 * allMargin - heightStatusBar * 2;
                        videoItem.parent.setLayoutParams(lp);
                        videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? 2 * allMargin : marginWid),
                                stuHeight - (uiType == 0 ? 2 * allMargin : marginHid));
                    }

                } else {
                    // A role-0 item with neither camera field also takes the top slot.
                    LayoutParams lp = new LayoutParams(teacherWidth, videoHeight);
                    lp.leftMargin = screenWidth - videoWidth - (uiType <= 2 ? 2 * allMargin : marginWid / 2 + allMargin) - heightStatusBar * 2;
                    videoItem.parent.setLayoutParams(lp);
                    videoLayout(videoItem, teacherWidth, videoHeight, teacherWidth - (uiType <= 2 ? 2 * allMargin : marginWid),
                            videoHeight - (uiType <= 2 ? 2 * allMargin : marginHid));
                }
            } else {// 学生
                LayoutParams lp = new LayoutParams(stuWidth, stuHeight);
                switch (uiType) {
                    case 0:
                        // Mode 0: the single student fills the slot below the top one.
                        lp.topMargin = (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0);
                        lp.leftMargin = screenWidth - teacherWidth - 2 * allMargin - heightStatusBar * 2;
                        break;
                    case 1:
                        // Mode 1: two columns below the top slot, counted from i -
                        // isContainTeacher. Example: i = 3 with role-0 first gives row 1 and
                        // column 0, so topMargin = 225 + 464 when the top slot is taken.
                        lp.topMargin = (i - isContainTeacher) / 2 * stuHeight + (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0);
                        lp.leftMargin = screenWidth - teacherWidth + (i - isContainTeacher) % 2 * stuWidth - allMargin - marginWid / 2 - heightStatusBar * 2;
                        break;
                    case 2:
                        // Mode 2: three columns below the top slot, using the same counting.
                        lp.topMargin = (i - isContainTeacher) / 3 * stuHeight + (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0);
                        lp.leftMargin = screenWidth - teacherWidth + (i - isContainTeacher) % 3 * stuWidth - allMargin - marginWid / 2 - heightStatusBar * 2;
                        break;
                    case 3:
                        // Grid modes count from the raw i, so index 0's cell is left to the role-0
                        // tile placed above. Example: mode 3 with i = 4 gives row 1 and column 1.
                        lp.topMargin = i / 3 * stuHeight;
                        lp.leftMargin = screenWidth - videoWidth + i % 3 * stuWidth - allMargin - marginWid / 2 - heightStatusBar * 2;
                        break;
                    case 4:
                        lp.topMargin = i / 4 * stuHeight;
                        lp.leftMargin = screenWidth - videoWidth + i % 4 * stuWidth - allMargin - marginWid / 2 - heightStatusBar * 2;
                        break;
                }
                videoItem.parent.setLayoutParams(lp);
                videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? 2 * allMargin : marginWid),
                        stuHeight - (uiType == 0 ? 2 * allMargin : marginHid));
            }
        }
    }

    /**
     * 视频在左侧 手机
     */
    public void videoToNormalPhone() {
        // Mirror of videoToRightPhone, with the video column at the left edge and the whiteboard
        // on the right. isRemove false leaves the chat background's rules untouched.
        removeOtherGroupLayout(mRootHolder, false);
        rel_wb_containerLayoutParams.addRule(ALIGN_PARENT_RIGHT);
        mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
        videoParams.addRule(ALIGN_PARENT_RIGHT);
        mRootHolder.fl_share_screen.setLayoutParams(videoParams);
        rel_wb_layoutparams.addRule(ALIGN_PARENT_RIGHT);
        mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
        // Approximates the column width from the height. Example: (1080 - 120) / 2 / 3 * 4 = 640;
        // the control layout starts there plus heightStatusBar.
        int videoLayoutW = (screenHeight - toolBarHeight) / 2 / 3 * 4;
        // Both sibling alignments point at the whiteboard container. Like ALIGN_TOP, they are not
        // cleared by removeRules.
        relControlLayout.addRule(ALIGN_LEFT, mRootHolder.rel_wb_container.getId());
        relControlLayout.addRule(ALIGN_TOP, mRootHolder.rel_wb_container.getId());
        relControlLayout.addRule(ALIGN_PARENT_LEFT);
        relControlLayout.addRule(ALIGN_PARENT_BOTTOM);
        relControlLayout.leftMargin = videoLayoutW + heightStatusBar;
        mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
        mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);

        linBottomChatLayoutParams.addRule(ALIGN_PARENT_LEFT);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_LEFT);
        rlMessageLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);
        int videoHeight = (screenHeight - toolBarHeight) / 2 - allMargin * 2;
        int videoWidth = (videoHeight - 2 * allMargin) * 4 / 3 + 2 * allMargin;
        stuWidth = 0;
        stuHeight = 0;
        LayoutParams vidoelayoutparams = new LayoutParams(videoWidth - allMargin * 2, videoHeight - allMargin * 2);
        vidoelayoutparams.leftMargin = allMargin;
        vidoelayoutparams.topMargin = allMargin;
        mRootHolder.speak_rl_zw.setLayoutParams(vidoelayoutparams);
        // Placeholder visibility follows isShowZhanwei only, without the room checks of the
        // right-side phone layout.
        if (isShowZhanwei) {
            mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }
        if (RoomControler.isStudentVideoSequence()) {
            getSortPlayingList();
        } else {
            getSortPlayingListBigRoom();
        }
        if (notMoveVideoItems.size() == 0) {
            return;
        }
        // Unlike the right-side phone layout, this uses initVideoListData, so the tiers read
        // videoSize and teacherVideoNum.
        initVideoListData(notMoveVideoItems);
        int marginWid = allMargin / 4 >= 3 ? 8 : (allMargin == 0 ? 0 : 4);
        int marginHid = marginWid == 8 ? 6 : 3;
        // Same tiers as videoToRightPhone. Here the 3-column tier is bounded explicitly by
        // isContainTeacher + 9, and the grid tiers shrink videoWidth and videoHeight themselves.
        if (videoSize == isContainTeacher + 1) {
            stuWidth = videoWidth;
            stuHeight = videoHeight;
            uiType = 0;
        } else if (videoSize <= isContainTeacher + 4) {
            stuWidth = (videoWidth - 2 * allMargin - marginWid) / 2 + marginWid;
            stuHeight = (videoHeight - 2 * allMargin - marginHid) / 2 + marginHid;
            uiType = 1;
        } else if (videoSize <= isContainTeacher + 9) {
            stuWidth = (videoWidth - 2 * allMargin - marginWid * 2) / 3 + marginWid;
            stuHeight = (videoHeight - 2 * allMargin - marginHid * 2) / 3 + marginHid;
            uiType = 2;
        } else if (videoSize <= 18) {
            videoWidth = (videoWidth - 2 * allMargin - marginWid * 3) / 3 + marginWid;
            videoHeight = (videoHeight - 2 * allMargin - marginHid * 3) / 3 + marginHid;
            stuWidth = videoWidth;
            stuHeight = videoHeight;
            uiType = 3;
        } else {
            videoWidth = (videoWidth - 2 * allMargin - marginWid * 4) / 4 + marginWid;
            videoHeight = (videoHeight - 2 * allMargin - marginHid * 4) / 4 + marginHid;
            stuWidth = videoWidth;
            stuHeight = videoHeight;
            uiType = 4;
        }
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            VideoItemToMany videoItem = notMoveVideoItems.get(i);
            if (videoItem.role == 0) {// 老师
                if (videoItem.tk_maincamera != null) {
                    LayoutParams lp = new LayoutParams(videoWidth, videoHeight);
                    // The column starts at x = 0 up to mode 2 and at allMargin in grid modes.
                    lp.leftMargin = uiType <= 2 ? 0 : allMargin;
                    videoItem.parent.setLayoutParams(lp);
                    videoLayout(videoItem, videoWidth, videoHeight, videoWidth - (uiType <= 2 ? 2 * allMargin : marginWid),
                            videoHeight - (uiType <= 2 ? 2 * allMargin : marginHid));
                } else if (videoItem.tk_vicecamera != null) {
                    // With two role-0 items the vice camera uses the 2-column placement below the
                    // top slot in every mode.
                    if (teacherVideoNum == 2) {
                        LayoutParams lp = new LayoutParams(stuWidth, stuHeight);
                        lp.topMargin = (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0)
                                + (i - isContainTeacher) / 2 * stuHeight;
                        lp.leftMargin = (i - isContainTeacher) % 2 * stuWidth + allMargin - marginWid / 2;
                        videoItem.parent.setLayoutParams(lp);
                        videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? 2 * allMargin : marginWid),
                                stuHeight - (uiType == 0 ? 2 * allMargin : marginHid));
                    } else if (teacherVideoNum == 1) {
                        // A lone vice camera takes the top slot like a main camera.
                        LayoutParams lp = new LayoutParams(videoWidth, videoHeight);
                        lp.leftMargin = uiType <= 2 ? 0 : allMargin;
                        videoItem.parent.setLayoutParams(lp);
                        videoLayout(videoItem, videoWidth, videoHeight, videoWidth - (uiType <= 2 ? 2 * allMargin : marginWid),
                                videoHeight - (uiType <= 2 ? 2 * allMargin : marginHid));
                    } else {
                        LayoutParams lp = new LayoutParams(stuWidth, stuHeight);
                        lp.topMargin = (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0)
                                + (i - isContainTeacher) / 2 * stuHeight;
                        lp.leftMargin = (i - isContainTeacher) % 2 * stuWidth + allMargin - marginWid / 2;
                        videoItem.parent.setLayoutParams(lp);
                        videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? 2 * allMargin : marginWid),
                                stuHeight - (uiType == 0 ? 2 * allMargin : marginHid));
                    }

                } else {
                    LayoutParams lp = new LayoutParams(videoWidth, videoHeight);
                    lp.leftMargin = uiType <= 2 ? 0 : allMargin;
                    videoItem.parent.setLayoutParams(lp);
                    videoLayout(videoItem, videoWidth, videoHeight, videoWidth - (uiType <= 2 ? 2 * allMargin : marginWid),
                            videoHeight - (uiType <= 2 ? 2 * allMargin : marginHid));
                }
            } else {// 学生
                LayoutParams lp = new LayoutParams(stuWidth, stuHeight);
                switch (uiType) {
                    case 0:
                        lp.topMargin = (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0);
                        lp.leftMargin = 0;
                        break;
                    case 1:
                        lp.topMargin = (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0)
                                + (i - isContainTeacher) / 2 * stuHeight;
                        lp.leftMargin = (i - isContainTeacher) % 2 * stuWidth + allMargin - marginWid / 2;
                        break;
                    case 2:
                        lp.topMargin = (mRootHolder.speak_rl_zw.getVisibility() != View.GONE || isContainTeacher != 0 ? videoHeight : 0)
                                + (i - isContainTeacher) / 3 * stuHeight;
                        lp.leftMargin = (i - isContainTeacher) % 3 * stuWidth + allMargin - marginWid / 2;
                        break;
                    case 3:
                        // The two marginWid / 2 terms cancel, so grid columns start at allMargin.
                        lp.topMargin = i / 3 * stuHeight;
                        lp.leftMargin = i % 3 * stuWidth + allMargin + marginWid / 2 - marginWid / 2;
                        break;
                    case 4:
                        lp.topMargin = i / 4 * stuHeight;
                        lp.leftMargin = i % 4 * stuWidth + allMargin + marginWid / 2 - marginWid / 2;
                        break;
                }
                videoItem.parent.setLayoutParams(lp);
                videoLayout(videoItem, stuWidth, stuHeight, stuWidth - (uiType == 0 ? 2 * allMargin : marginWid),
                        stuHeight - (uiType == 0 ? 2 * allMargin : marginHid));
            }
        }
    }

    /**
     * 按学生视频顺序排序
     */
    public void getSortPlayingList() {
        //找出老师并将老师显示在第一位
        if (notMoveVideoItems != null && notMoveVideoItems.size() > 0) {
            // Rebuilds the order with role-0 items first and the rest sorted by PeerIDComparator.
            // Peer ids containing ':' are classed by their camera fields, and any other role-0
            // item counts as the main one. A later match replaces an earlier one, so the rebuilt
            // list holds at most one main and one vice role-0 item. A null or empty list is left
            // untouched.
            List<VideoItemToMany> listid = Collections.synchronizedList(new ArrayList<VideoItemToMany>());
            VideoItemToMany TKMainVideo = null;
            VideoItemToMany TKViceVideo = null;
            for (VideoItemToMany videoItem : notMoveVideoItems) {
                if (!videoItem.peerid.contains(":")) {
                    if (videoItem.role == 0) {
                        TKMainVideo = videoItem;
                    } else {
                        listid.add(videoItem);
                    }
                } else {//辅流
                    if (videoItem.role == 0) {
                        if (videoItem.tk_maincamera != null) {
                            TKMainVideo = videoItem;
                        }
                        if (videoItem.tk_vicecamera != null) {
                            TKViceVideo = videoItem;
                        }
                    } else {
                        listid.add(videoItem);
                    }
                }
            }
            PeerIDComparator pcomparator = new PeerIDComparator();
            pcomparator.setisUp(true);
            // Sorted with the comparator set up by setisUp(true). Role-0 items are inserted
            // afterwards, so the comparator never orders them.
            Collections.sort(listid, pcomparator);//ID排序
            if (TKMainVideo != null) {
                listid.add(0, TKMainVideo);
            }
            // The vice item goes right after a main role-0 item when one is first, otherwise at
            // the front.
            if (TKViceVideo != null) {
                if (listid.size() > 0 && listid.get(0).role == 0) {
                    listid.add(1, TKViceVideo);
                } else {
                    listid.add(0, TKViceVideo);
                }
            }

            // The result is copied back into the same list object, so every holder of
            // notMoveVideoItems, the caller included, sees the new order.
            if (listid != null && listid.size() > 0) {
                notMoveVideoItems.clear();
                notMoveVideoItems.addAll(listid);
                listid.clear();
            }
        }
    }

    /**
     * Same rebuild as getSortPlayingList, except that the local user's own role-2 item is also
     * pulled out and placed right after the role-0 items. Example: [student B, self (role 2), main
     * role-0, student A] becomes [main, self, then A and B in comparator order].
     * TKUserUtil.mySelf() is called for each role-2 item, so it must not be null then.
     */
    public void getSortPlayingListBigRoom() {
        //找出老师并将老师显示在第一位
        if (notMoveVideoItems != null && notMoveVideoItems.size() > 0) {
            List<VideoItemToMany> listid = Collections.synchronizedList(new ArrayList<VideoItemToMany>());
            VideoItemToMany TKMainVideo = null;
            VideoItemToMany TKViceVideo = null;
            VideoItemToMany viewTkVideo = null;
            for (VideoItemToMany videoItem : notMoveVideoItems) {
                if (!videoItem.peerid.contains(":")) {
                    if (videoItem.role == 0) {
                        TKMainVideo = videoItem;
                    } else if (videoItem.role == 2 && videoItem.peerid.equals(TKUserUtil.mySelf().getPeerId())) {
                        viewTkVideo = videoItem;
                    } else {
                        listid.add(videoItem);
                    }
                } else {//辅流
                    if (videoItem.role == 0) {
                        if (videoItem.tk_maincamera != null) {
                            TKMainVideo = videoItem;
                        }
                        if (videoItem.tk_vicecamera != null) {
                            TKViceVideo = videoItem;
                        }
                    } else if (videoItem.role == 2 && videoItem.peerid.equals(TKUserUtil.mySelf().getPeerId()))
                        viewTkVideo = videoItem;
                    else {
                        listid.add(videoItem);
                    }
                }
            }
            PeerIDComparator pcomparator = new PeerIDComparator();
            pcomparator.setisUp(true);
            Collections.sort(listid, pcomparator);//ID排序
            // The insertion positions depend on which of the three items were found, so self
            // always directly follows whatever role-0 items exist, with no gaps.
            if (TKMainVideo != null) {
                listid.add(0, TKMainVideo);
                if (TKViceVideo != null) {
                    listid.add(1, TKViceVideo);
                    if (viewTkVideo != null) {
                        listid.add(2, viewTkVideo);
                    }
                } else {
                    if (viewTkVideo != null) {
                        listid.add(1, viewTkVideo);
                    }
                }
            } else {
                if (TKViceVideo != null) {
                    listid.add(0, TKViceVideo);
                    if (viewTkVideo != null) {
                        listid.add(1, viewTkVideo);
                    }
                } else {
                    if (viewTkVideo != null) {
                        listid.add(0, viewTkVideo);
                    }
                }
            }
            if (listid != null && listid.size() > 0) {
                notMoveVideoItems.clear();
                notMoveVideoItems.addAll(listid);
                listid.clear();
            }
        }
    }

    /**
     * 视频在上方
     */
    public void videoToTopPad() {
        // Tablet layout with a strip of tiles along the top and the whiteboard aligned to the
        // bottom and centered. isRemove false leaves the chat background's rules untouched.
        removeOtherGroupLayout(mRootHolder, false);
        rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // CENTER_HORIZONTAL is not cleared by removeRules, so it stays on the whiteboard params in
        // later layouts.
        rel_wb_containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);
        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
        mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.fl_share_screen.setLayoutParams(videoParams);
        rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rel_wb_layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);
        relControlLayout.addRule(RelativeLayout.CENTER_VERTICAL);
        relControlLayout.addRule(ALIGN_PARENT_BOTTOM);
        relControlLayout.leftMargin = 0;
        mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
        rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

        // Strip tile height is the usable height divided by 5.5. Example: 1080 high, tool bar 120,
        // allMargin 8 gives (1080 - 120 - 48) / 5.5 = 165, and with 16:9 a width of 293.
        int videoHeight0 = (int) ((screenHeight - toolBarHeight - allMargin * 6) / 5.5);  //视频高度
        int videoWidth0 = videoHeight0 * wid_ratio / hid_ratio; //视频宽度
        LayoutParams vidoelayoutparams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
        removeRules(vidoelayoutparams);
        // The placeholder starts at allMargin when the pager is open for self and is centered
        // otherwise. Its height adds allMargin / 2 to the tile height.
        vidoelayoutparams.leftMargin = VideoViewPagerManager.getInstance().isOpenViewPagerSelf() ? allMargin : (screenWidth - videoWidth0) / 2;
        vidoelayoutparams.topMargin = allMargin;
        vidoelayoutparams.width = videoWidth0;
        vidoelayoutparams.height = videoHeight0 + allMargin / 2;
        mRootHolder.speak_rl_zw.setLayoutParams(vidoelayoutparams);

        // Shown when class has not begun, or outside room types 4 and 7 for non-patrol users;
        // otherwise its visibility stays as it was.
        if (isShowZhanwei) {
            if (!RoomSession.isClassBegin ||
                    (RoomInfo.getInstance().getRoomType() != 4 &&
                            RoomInfo.getInstance().getRoomType() != 7 &&
                            !TKUserUtil.mySelf_isPatrol())) {
                // The placeholder image is hidden when the first playing user has role 0 and a
                // publish state above 0. Nothing in this method shows it again.
                if (RoomSession.playingList.size() > 0) {
                    if (RoomSession.playingList.get(0).getRole() == 0 && RoomSession.playingList.get(0).getPublishState() > 0) {
                        mRootHolder.tk_iv_zhanwei.setVisibility(View.GONE);
                    }
                }
                mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }

        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }

        LayoutParams param = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
        // With no items, the placeholder is centered by rule unless the pager is open for self.
        // The rule is removed again below once items exist, so the computed left margin applies.
        if (notMoveVideoItems.size() == 0) {
            if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()) {
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mRootHolder.speak_rl_zw.setLayoutParams(param);
            }
            return;
        }
        param.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.speak_rl_zw.setLayoutParams(param);
        if (RoomControler.isStudentVideoSequence()) {
            getSortPlayingList();
        } else {
            getSortPlayingListBigRoom();
        }

        // The counts must follow the sort. videoSize is used below as the divisor in the one-row
        // mode.
        initVideoListData(notMoveVideoItems);
        // The placeholder counts as a slot only when the first item is not role 0; a role-0 first
        // item takes that slot itself.
        int videoCount = 0;
        if (notMoveVideoItems.size() > 0) {
            if (notMoveVideoItems.get(0).role == 0) {
                videoCount = notMoveVideoItems.size();
            } else {
                videoCount = isShowZhanwei ? (notMoveVideoItems.size() + 1) : notMoveVideoItems.size(); //显示占位时多占一个位置
            }
        }
        // videoWidth00 is how many full-size tiles with 4 px gaps fit across the screen.
        // videoHeight00 is how many half-height tiles fit beside one full tile. Example: 1920
        // wide, allMargin 8, tile 293x165 at 16:9 gives 1904 / 297 = 6 and 1609 / (145 + 4) = 10.
        int videoWidth00 = (screenWidth - allMargin * 2) / (videoWidth0 + 4);    //一行可容纳的原尺寸视频个数
        int videoHeight00 = (screenWidth - videoWidth0 - 2 - allMargin * 2) / ((videoHeight0 / 2 * wid_ratio / hid_ratio) + 4);  //一行可容纳的半尺寸视频个数
        int viewPagerMuilt = 0;
        int videoWidth, videoHeight;
        // Mode 0 applies when every slot fits at full size. Mode 1 uses one row of shrunk tiles
        // sharing the width beside the first full tile. Mode 2 uses two rows of 12 when at most 12
        // half tiles fit and the count exceeds twice that. Mode 3 uses rows of videoHeight00
        // otherwise.
        if (videoCount <= videoWidth00) {
            videoWidth = videoWidth0;
            videoHeight = videoHeight0;
        } else {
            if (videoCount > videoWidth00 && videoCount <= videoHeight00) {
                viewPagerMuilt = 1;
                // Example, continuing: 8 items with no placeholder give (1920 - 293 - 16 - 2 - 28)
                // / 8 = 197 wide and 197 * 9 / 16 = 110 high.
                videoWidth = (screenWidth - videoWidth0 - allMargin * 2 - 2 - (isShowZhanwei ? videoSize : videoSize - 1) * 4) / videoSize;  //视频基本宽度
                videoHeight = (videoWidth * hid_ratio / wid_ratio);
            } else {
                if (videoHeight00 <= 12 && notMoveVideoItems.size() > videoHeight00 * 2) {
                    viewPagerMuilt = 2;
                    // Two-row mode always uses twelve columns, each 4 px narrower than its share
                    // for the gap.
                    videoWidth = (screenWidth - videoWidth0 - allMargin * 2 - 2) / 12 - 4;  //视频基本宽度
                    videoHeight = (videoWidth * hid_ratio / wid_ratio);
                } else {
                    viewPagerMuilt = 3;
                    videoWidth = (screenWidth - videoWidth0 - allMargin * 2 - 2) / videoHeight00 - 4;  //视频基本宽度
                    videoHeight = (videoWidth * hid_ratio / wid_ratio);
                }
            }
        }
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            int videoItemWidth, videoItemHeight;
            // A role-0 item without a vice camera id keeps the full tile size; every other item
            // uses the mode's tile size.
            boolean isToP = notMoveVideoItems.get(i).role == 0 && TextUtils.isEmpty(notMoveVideoItems.get(i).tk_vicecamera);
            videoItemWidth = isToP ? videoWidth0 : videoWidth;
            videoItemHeight = isToP ? videoHeight0 : videoHeight;
            // isToP already requires tk_vicecamera to be empty, so this override applies only when
            // it is an empty, non-null string on a peer id containing ':'.
            if (notMoveVideoItems.get(i).peerid.contains(":") && isToP && notMoveVideoItems.get(i).tk_vicecamera != null) { //辅流
                videoItemWidth = videoWidth;
                videoItemHeight = videoHeight;
            }
            LayoutParams item_video_layout = (LayoutParams) notMoveVideoItems.get(i).parent.getLayoutParams();
            // A missing params object ends the routine and leaves the remaining items unplaced.
            if (item_video_layout == null) return;
            removeRules(item_video_layout);
            item_video_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            item_video_layout.width = videoItemWidth;
            item_video_layout.height = videoItemHeight;

            // Mode 0 centers the row. Example: three tiles 293 wide on 1920 start at (1920 - 879 -
            // 8) / 2 = 516, and the second tile starts at 8 + 293 + 516 = 817.
            if (viewPagerMuilt == 0) { // 不滚动
                int topMargin = allMargin; //视频包顶边距
                if (!isShowZhanwei) {
                    int leftMargin = (i + 1) * 4 + videoWidth * i + (screenWidth - videoWidth * videoCount - (videoCount - 1) * 4) / 2;//视频包左边距
                    if (i == 0) {
                        leftMargin = (screenWidth - videoWidth * videoCount - (videoCount - 1) * 4) / 2;
                        // The first role-0 tile's surface is put in the media overlay layer.
                        if (notMoveVideoItems.get(i).role == 0 && notMoveVideoItems.get(i).sf_video != null) {
                            notMoveVideoItems.get(i).sf_video.setZOrderMediaOverlay(true);
                        }
                    }
                    item_video_layout.leftMargin = leftMargin;
                    // With the pager open, every tile's left margin is overwritten with allMargin.
                    if (VideoViewPagerManager.getInstance().isOpenViewPager()) {
                        item_video_layout.leftMargin = allMargin;
                    }
                } else {
                    // With the placeholder shown, it becomes cell 0 of the centered row and each
                    // tile shifts one cell right. The margin reduces to (i + 1) * (videoWidth + 4)
                    // + leftMargin. The placeholder moves to the row start, 6 px from the top.
                    int leftMargin = (screenWidth - (videoCount - 1) * 4 - videoWidth * videoCount) / 2;//视频包左边距
                    LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                    layoutParams.leftMargin = leftMargin;
                    layoutParams.topMargin = 6;
                    mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    item_video_layout.leftMargin = 4 + (i + 1) * 4 + videoWidth * (i + 1) + leftMargin - 4;
                }
                item_video_layout.topMargin = topMargin;
            } else if (viewPagerMuilt == 1) { //一行滚动
                // Mode 1: the first tile sits at allMargin and later tiles follow the full-size
                // first tile. Example: i = 2 with tiles of 293 and 197 and allMargin 8 gives 293 +
                // 8 + 197 + 8 = 506.
                if (!isShowZhanwei) {
                    int leftMargin = videoWidth0 + 4 * i + (i - 1) * videoWidth;//视频包左边距
                    if (i == 0) {
                        leftMargin = allMargin;
                    } else {
                        leftMargin += allMargin;
                    }
                    item_video_layout.leftMargin = leftMargin;
                } else {
                    // With the placeholder in the first cell, every tile moves one cell right.
                    int leftMargin = videoWidth0 + 4 + 4 * i + i * videoWidth + allMargin;//视频包左边距
                    LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                    layoutParams.leftMargin = allMargin;
                    layoutParams.topMargin = 6;
                    mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    item_video_layout.leftMargin = leftMargin;
                }
                item_video_layout.topMargin = allMargin; //视频包顶边距
            } else if (viewPagerMuilt == 2) { //两行滚动
                // Mode 2: indices 0 to 12 fill the top row (13 tiles). From 13 on, tiles go to a
                // second row one tile height lower, restarting after the first full tile.
                if (i <= 12) {
                    int leftMargin; //视频包左边距
                    if (!isShowZhanwei) {
                        leftMargin = videoWidth0 + 4 * i + (i - 1) * videoWidth;//视频包左边距
                        if (i == 0) {
                            leftMargin = allMargin;
                        } else {
                            leftMargin += allMargin;
                        }
                    } else {
                        leftMargin = videoWidth0 + 4 * (i + 1) + (i - 1 + 1) * videoWidth + allMargin;//视频包左边距
                        LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                        layoutParams.leftMargin = allMargin;
                        layoutParams.topMargin = allMargin / 2;
                        mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    }
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = allMargin; //视频包顶边距
                } else { //第二行
                    // Second-row columns restart at index 13, placed right after the full-size
                    // tile.
                    int leftMargin = videoWidth0 + allMargin + 4 * (i - 13) + (i - 13) * videoWidth;//视频包左边距
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = allMargin + videoHeight; //视频包顶边距
                }
            } else if (viewPagerMuilt == 3) {// 多行滚动
                // Mode 3: indices up to videoHeight00 stay on the top row, and later ones go to a
                // second row.
                if (i <= videoHeight00) {
                    int leftMargin = videoWidth0 + 4 * i + (i - 1) * videoWidth;//视频包左边距
                    if (!isShowZhanwei) {
                        if (i == 0) {
                            leftMargin = allMargin;
                        } else {
                            leftMargin += allMargin;
                        }
                    } else {
                        leftMargin = videoWidth0 + 4 * (i + 1) + (i - 1 + 1) * videoWidth + allMargin;//视频包左边距
                        LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                        layoutParams.leftMargin = allMargin;
                        layoutParams.topMargin = 4;
                        mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    }
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = allMargin; //视频包顶边距
                } else { //第二行
                    // Second-row columns are counted from index - videoHeight00.
                    int leftMargin = videoWidth0 + allMargin + 4 * (i - videoHeight00) + (i - videoHeight00 - 1) * videoWidth;//视频包左边距
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = allMargin + videoHeight; //视频包顶边距
                }
            }
            notMoveVideoItems.get(i).parent.setLayoutParams(item_video_layout);
            // A parent that is not attached to any view group is added to rel_students, so tiles
            // detached elsewhere are shown again.
            if (notMoveVideoItems.get(i).parent.getParent() == null) {
                mRootHolder.rel_students.addView(notMoveVideoItems.get(i).parent);
            }
            // The inner views are sized 4 px wider and 6 px taller than the package size.
            videoLayout(notMoveVideoItems.get(i), isToP ? videoWidth0 : videoWidth, isToP ? videoHeight0 : videoHeight,
                    isToP ? videoWidth0 + 4 : videoWidth + 4, isToP ? videoHeight0 + 6 : videoHeight + 6);
        }
    }

    /**
     * 视频在下方
     */
    public void videoToBottomPad() {
        // Mirror of videoToTopPad, with the strip along the bottom and the whiteboard at the top.
        // Tile params here lose only ALIGN_PARENT_BOTTOM and CENTER_IN_PARENT instead of going
        // through removeRules.
        removeOtherGroupLayout(mRootHolder, false);
        rel_wb_containerLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rel_wb_containerLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.rel_wb_container.setLayoutParams(rel_wb_containerLayoutParams);

        vpVideolistLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootHolder.vpVideolist.setLayoutParams(vpVideolistLayoutParams);
        dianPageparams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootHolder.rl_banner_dian.setLayoutParams(dianPageparams);
        videoParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        videoParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.fl_share_screen.setLayoutParams(videoParams);

        rel_wb_layoutparams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        rel_wb_layoutparams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.rel_wb.setLayoutParams(rel_wb_layoutparams);

        // The control layout is aligned to the whiteboard container's bottom edge; ALIGN_BOTTOM is
        // not cleared by removeRules.
        relControlLayout.addRule(RelativeLayout.ALIGN_BOTTOM, mRootHolder.rel_wb_container.getId());
        relControlLayout.leftMargin = 0;
        mRootHolder.rel_control_layout.setLayoutParams(relControlLayout);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_BOTTOM);
        linBottomChatLayoutParams.addRule(ALIGN_PARENT_LEFT);
        mRootHolder.lin_bottom_chat.setLayoutParams(linBottomChatLayoutParams);
        rlMessageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mRootHolder.rl_message.setLayoutParams(rlMessageLayoutParams);

        int videoHeight0 = (int) ((screenHeight - toolBarHeight - allMargin * 6) / 5.5);    //视频高度
        int videoWidth0 = videoHeight0 * wid_ratio / hid_ratio; //视频宽度
        LayoutParams vidoelayoutparams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
        removeRules(vidoelayoutparams);
        vidoelayoutparams.leftMargin = VideoViewPagerManager.getInstance().isOpenViewPagerSelf() ? allMargin : (screenWidth - videoWidth0) / 2;
        // The placeholder's top sits one tile height plus the tool bar and two margins above the
        // screen bottom. Example: 1080 - 165 - 120 - 16 = 779. The row modes below move it up by
        // one more margin.
        vidoelayoutparams.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 2;
        vidoelayoutparams.width = videoWidth0;
        vidoelayoutparams.height = videoHeight0;
        mRootHolder.speak_rl_zw.setLayoutParams(vidoelayoutparams);

        // Same visibility rule as the top strip; when the room check fails, visibility is left as
        // it was.
        if (isShowZhanwei) {
            if (!RoomSession.isClassBegin ||
                    (RoomInfo.getInstance().getRoomType() != 4 &&
                            RoomInfo.getInstance().getRoomType() != 7 &&
                            !TKUserUtil.mySelf_isPatrol())) {
                if (RoomSession.playingList.size() > 0) {
                    if (RoomSession.playingList.get(0).getRole() == 0 && RoomSession.playingList.get(0).getPublishState() > 0) {
                        mRootHolder.tk_iv_zhanwei.setVisibility(View.GONE);
                    }
                }
                mRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }
        } else {
            mRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }
        LayoutParams param = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
        if (notMoveVideoItems.size() == 0) {
            if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()) {
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mRootHolder.speak_rl_zw.setLayoutParams(param);
            }
            return;
        }
        param.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        mRootHolder.speak_rl_zw.setLayoutParams(param);
        if (RoomControler.isStudentVideoSequence()) {
            getSortPlayingList();
        } else {
            getSortPlayingListBigRoom();
        }

        initVideoListData(notMoveVideoItems);
        int videoCount = 0;
        if (notMoveVideoItems.size() > 0) {
            if (notMoveVideoItems.get(0).role == 0) {
                videoCount = notMoveVideoItems.size();
            } else {
                videoCount = isShowZhanwei ? (notMoveVideoItems.size() + 1) : notMoveVideoItems.size(); //显示占位时多占一个位置
            }
        }
        // Same capacity counts and mode rules as videoToTopPad.
        int videoWidth00 = (screenWidth - allMargin * 2) / (videoWidth0 + 4);    //一行可容纳的原尺寸视频个数
        int videoHeight00 = (screenWidth - videoWidth0 - 2 - allMargin * 2) / ((videoHeight0 / 2 * wid_ratio / hid_ratio) + 4);  //一行可容纳的半尺寸视频个数
        int viewPagerMulit = 0;
        int videoWidth, videoHeight;
        if (videoCount <= videoWidth00) {
            videoWidth = videoWidth0;
            videoHeight = videoHeight0;
        } else {
            if (videoCount > videoWidth00 && videoCount <= videoHeight00) {
                viewPagerMulit = 1;
                videoWidth = (screenWidth - videoWidth0 - allMargin * 2 - 2 - (isShowZhanwei ? videoSize : videoSize - 1) * 4) / videoSize;  //视频基本宽度
                videoHeight = (videoWidth * hid_ratio / wid_ratio);
            } else {
                if (videoHeight00 <= 12 && notMoveVideoItems.size() > videoHeight00 * 2) {
                    viewPagerMulit = 2;
                    videoWidth = (screenWidth - videoWidth0 - allMargin * 2 - 2) / 12 - 4;  //视频基本宽度
                    videoHeight = (videoWidth * hid_ratio / wid_ratio);
                } else {
                    viewPagerMulit = 3;
                    videoWidth = (screenWidth - videoWidth0 - allMargin * 2 - 2) / videoHeight00 - 4;  //视频基本宽度
                    videoHeight = (videoWidth * hid_ratio / wid_ratio);
                }
            }
        }
        for (int i = 0; i < notMoveVideoItems.size(); i++) {
            int videoItemWidth, videoItemHeight;
            boolean isToP = notMoveVideoItems.get(i).role == 0 && TextUtils.isEmpty(notMoveVideoItems.get(i).tk_vicecamera);
            videoItemWidth = isToP ? videoWidth0 : videoWidth;
            videoItemHeight = isToP ? videoHeight0 : videoHeight;
            if (notMoveVideoItems.get(i).peerid.contains(":") && isToP && notMoveVideoItems.get(i).tk_vicecamera != null) { //辅流
                videoItemWidth = videoWidth;
                videoItemHeight = videoHeight;
            }
            LayoutParams item_video_layout = (LayoutParams) notMoveVideoItems.get(i).parent.getLayoutParams();
            // Only these two rules are removed; any other rule already on the tile's params stays.
            item_video_layout.removeRule(ALIGN_PARENT_BOTTOM);
            item_video_layout.removeRule(CENTER_IN_PARENT);
            item_video_layout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            item_video_layout.width = videoItemWidth;
            item_video_layout.height = videoItemHeight;

            if (viewPagerMulit == 0) { // 不滚动
                // The strip top with the example values is 1080 - 165 - 120 - 24 = 771. A second
                // row adds videoHeight to it.
                int topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3; //视频包顶边距
                if (!isShowZhanwei) {
                    int leftMargin = (i + 1) * 4 + videoWidth * i + (screenWidth - videoWidth * videoCount - (videoCount - 1) * 4) / 2;//视频包左边距
                    if (i == 0) {
                        leftMargin = (screenWidth - videoWidth * videoCount - (videoCount - 1) * 4) / 2;
                    }
                    item_video_layout.leftMargin = leftMargin;
                    if (VideoViewPagerManager.getInstance().isOpenViewPager()) {
                        item_video_layout.leftMargin = allMargin;
                    }
                } else {
                    // With the placeholder shown, it takes the first centered cell at the strip's
                    // top, and the tiles shift one cell right.
                    int leftMargin = (screenWidth - (videoCount - 1) * 4 - videoWidth * videoCount) / 2;//视频包左边距
                    LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                    layoutParams.leftMargin = leftMargin;
                    layoutParams.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3;
                    mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    item_video_layout.leftMargin = 4 + (i + 1) * 4 + videoWidth * (i + 1) + leftMargin - 4;
                }
                item_video_layout.topMargin = topMargin;
            } else if (viewPagerMulit == 1) { //一行滚动
                if (!isShowZhanwei) {
                    int leftMargin = videoWidth0 + 4 * i + (i - 1) * videoWidth;//视频包左边距
                    if (i == 0) {
                        leftMargin = allMargin;
                    } else {
                        leftMargin += allMargin;
                    }
                    item_video_layout.leftMargin = leftMargin;
                } else {
                    // With the placeholder in the first cell, each tile starts one cell further
                    // right.
                    int leftMargin = videoWidth0 + 4 + 4 * i + (i - 1 + 1) * videoWidth + allMargin;//视频包左边距
                    LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                    layoutParams.leftMargin = allMargin;
                    layoutParams.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3;
                    mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    item_video_layout.leftMargin = leftMargin;
                }
                item_video_layout.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3; //视频包顶边距
            } else if (viewPagerMulit == 2) { //两行滚动
                if (i <= 12) {
                    int leftMargin; //视频包左边距
                    if (!isShowZhanwei) {
                        leftMargin = videoWidth0 + 4 * i + (i - 1) * videoWidth;//视频包左边距
                        if (i == 0) {
                            leftMargin = allMargin;
                        } else {
                            leftMargin += allMargin;
                        }
                    } else {
                        leftMargin = videoWidth0 + 4 * (i + 1) + (i - 1 + 1) * videoWidth + allMargin;//视频包左边距
                        LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                        layoutParams.leftMargin = allMargin;
                        layoutParams.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3;
                        mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    }
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3; //视频包顶边距
                } else { //第二行
                    // Second-row tiles restart after the full-size first tile, one tile height
                    // lower.
                    int leftMargin = videoWidth0 + allMargin + 4 * (i - 13) + (i - 13) * videoWidth;//视频包左边距
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3 + videoHeight; //视频包顶边距
                }
            } else if (viewPagerMulit == 3) { // 多行滚动
                if (i <= videoHeight00) {
                    int leftMargin = videoWidth0 + 4 * i + (i - 1) * videoWidth;//视频包左边距
                    if (!isShowZhanwei) {
                        if (i == 0) {
                            leftMargin = allMargin;
                        } else {
                            leftMargin += allMargin;
                        }
                    } else {
                        leftMargin = videoWidth0 + 4 * (i + 1) + (i - 1 + 1) * videoWidth + allMargin;//视频包左边距
                        LayoutParams layoutParams = (LayoutParams) mRootHolder.speak_rl_zw.getLayoutParams();
                        layoutParams.leftMargin = allMargin;
                        layoutParams.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3;
                        mRootHolder.speak_rl_zw.setLayoutParams(layoutParams);
                    }
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3;
                } else { //第二行
                    int leftMargin = videoWidth0 + allMargin + 4 * (i - videoHeight00) + (i - videoHeight00 - 1) * videoWidth;//视频包左边距
                    item_video_layout.leftMargin = leftMargin;
                    item_video_layout.topMargin = screenHeight - videoHeight0 - toolBarHeight - allMargin * 3 + videoHeight; //视频包顶边距
                }
            }
            notMoveVideoItems.get(i).parent.setLayoutParams(item_video_layout);
            if (notMoveVideoItems.get(i).parent.getParent() == null) {
                mRootHolder.rel_students.addView(notMoveVideoItems.get(i).parent);
            }
            videoLayout(notMoveVideoItems.get(i), isToP ? videoWidth0 : videoWidth, isToP ? videoHeight0 : videoHeight,
                    isToP ? videoWidth0 + 4 : videoWidth + 4, isToP ? videoHeight0 + 6 : videoHeight + 6);
        }
    }

    /***
     * 设置文档mask布局 说话文档遮罩层
     * @param container
     * @param moveVideoItems
     * @param isShowZhanwei
     */
    private void setSpeakRlZwLayout(OneToManyRootHolder container, List<VideoItemToMany> moveVideoItems, boolean isShowZhanwei, int leftMargin, int topMargin, int viewW, int viewH) {
        LayoutParams vidoelayoutparams = (LayoutParams) container.speak_rl_zw.getLayoutParams();
        removeRules(vidoelayoutparams);
        vidoelayoutparams.leftMargin = leftMargin;
        vidoelayoutparams.topMargin = topMargin;
        vidoelayoutparams.width = viewW;
        vidoelayoutparams.height = viewH;
        container.speak_rl_zw.setLayoutParams(vidoelayoutparams);
        if (isShowZhanwei) {
            if (!RoomSession.isClassBegin ||
                    (RoomInfo.getInstance().getRoomType() != 4 &&
                            RoomInfo.getInstance().getRoomType() != 7 &&
                            !TKUserUtil.mySelf_isPatrol())) {
                if (RoomSession.playingList.size() > 0) {
                    if (RoomSession.playingList.get(0).getRole() == 0 && RoomSession.playingList.get(0).getPublishState() > 0) {
                        container.tk_iv_zhanwei.setVisibility(View.GONE);
                    }
                }
                container.speak_rl_zw.setVisibility(View.VISIBLE);
            }

        } else {
            container.speak_rl_zw.setVisibility(View.GONE);
        }
        LayoutParams param = (LayoutParams) container.speak_rl_zw.getLayoutParams();
        if (moveVideoItems.size() == 0) {
            if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()) {
                param.addRule(RelativeLayout.CENTER_HORIZONTAL);
                container.speak_rl_zw.setLayoutParams(param);
            }
            return;
        }
        param.removeRule(RelativeLayout.CENTER_HORIZONTAL);
        container.speak_rl_zw.setLayoutParams(param);
    }

    /**
     * 重新布局视频
     *
     * @param flag                  布局类型
     *                              <p/>
     *                              //  1.视频上下按钮在右 2.视频在上，按钮在下 3.按钮在视频右侧（平板） 4.按钮在视频正常位置 5.双屏快速滚动布局 6.直播端切换布局
     *                              //  7.旁听视频与翻页 8.视频 文档上下镜像
     * @param mRootHolder
     * @param moveVideoItems
     * @param screenValueWidth
     * @param screenValueHeight
     * @param wid_ratio
     * @param hid_ratio         比例
     * @param allMargin         最大的外边距距 布局左右外边距
     * @param heightStatusBar   状态栏的高度
     * @param isShowZhanwei
     */
    public void reSetLayout(VideoLayoutTransform flag, boolean isShowZhanwei, OneToManyRootHolder mRootHolder,
                            ArrayList<VideoItemToMany> moveVideoItems, int screenValueWidth, int screenValueHeight, int heightStatusBar,
                            int wid_ratio, int hid_ratio, int allMargin) {
        // Forwards with an empty pID, no refresh, mLayoutState 0 and toolBarHeight 0.
        reSetLayout(flag, isShowZhanwei, mRootHolder, moveVideoItems, screenValueWidth, screenValueHeight, heightStatusBar,
                wid_ratio, hid_ratio, allMargin, "", false,
                0, 0);
    }


    /**
     * 重新布局视频 大小班转换视频布局
     *
     * @param flag           布局类型
     *                       <p/>
     *                       //  1.视频上下按钮在右 2.视频在上，按钮在下 3.按钮在视频右侧（平板） 4.按钮在视频正常位置 5.双屏快速滚动布局 6.直播端切换布局
     *                       //  7.旁听视频与翻页 8.视频 文档上下镜像
     * @param mRootHolder
     * @param moveVideoItems
     * @param screenValueWidth
     * @param wid_ratio
     * @param hid_ratio        比例
     * @param allMargin        最大的外边距距 布局左右外边距
     * @param isRefresh        解决大班会刷新时布局不正确
     * @param mLayoutState     布局类型 1应该布局视频居左对齐
     */
    public void reSetLayout(VideoLayoutTransform flag, OneToManyRootHolder mRootHolder,
                            ArrayList<VideoItemToMany> moveVideoItems, int screenValueWidth, int wid_ratio, int hid_ratio,
                            int allMargin, boolean isRefresh, int mLayoutState) {
        // Passes a screen height and status bar height of 0 and no placeholder flag. It only suits
        // layouts that need the width and ratio alone, such as the live dual-video switch.
        reSetLayout(flag, false, mRootHolder, moveVideoItems, screenValueWidth, 0, 0,
                wid_ratio, hid_ratio, allMargin, "", isRefresh, mLayoutState,
                0);

    }


    /**
     * 重新布局视频
     *
     * @param flag               布局类型
     *                           <p/>
     *                           //  1.视频上下按钮在右 2.视频在上，按钮在下 3.按钮在视频右侧（平板） 4.按钮在视频正常位置 5.双屏快速滚动布局 6.直播端切换布局
     *                           //  7.旁听视频与翻页 8.视频 文档上下镜像
     * @param mRootHolder
     * @param moveVideoItems
     * @param screenValueWidth
     * @param screenValueHeight
     * @param wid_ratio
     * @param hid_ratio          比例
     * @param pID                用户ID 排课需要 将自己显示在第一位
     * @param allMargin          最大的外边距距 布局左右外边距
     */
    public void reSetLayout(VideoLayoutTransform flag, OneToManyRootHolder mRootHolder, ArrayList<VideoItemToMany> moveVideoItems,
                            int screenValueWidth, int screenValueHeight, int wid_ratio, int hid_ratio, String pID, int allMargin) {
        // The only short overload that passes a pID, which speakVideoDoLayout uses to choose the
        // big tile.
        reSetLayout(flag, false, mRootHolder, moveVideoItems, screenValueWidth, screenValueHeight, 0,
                wid_ratio, hid_ratio, allMargin, pID, false, 0,
                0);
    }


    /**
     * 重新布局视频
     *
     * @param flag              布局类型
     *                          <p/>
     *                          //  1.视频上下按钮在右 2.视频在上，按钮在下 3.按钮在视频右侧（平板） 4.按钮在视频正常位置 5.双屏快速滚动布局 6.直播端切换布局
     *                          //  7.旁听视频与翻页 8.视频 文档上下镜像
     * @param mRootHolder
     * @param screenValueWidth
     * @param screenValueHeight
     * @param moveVideoItems
     * @param toolBarHeight     上课时工具栏视频底边高度
     * @param heightStatusBar   状态栏的高度
     * @param allMargin         最大的外边距距 布局左右外边距
     * @param isShowZhanwei
     */
    public void reSetLayout(VideoLayoutTransform flag, boolean isShowZhanwei, OneToManyRootHolder mRootHolder,
                            int screenValueWidth, int screenValueHeight, ArrayList<VideoItemToMany> moveVideoItems,
                            int toolBarHeight, int allMargin, int heightStatusBar) {


        // Passes both ratio terms as 0, so a routine that divides by them throws
        // ArithmeticException through this overload. The phone routines do not divide by them when
        // sizing tiles.
        reSetLayout(flag, isShowZhanwei, mRootHolder, moveVideoItems, screenValueWidth, screenValueHeight, heightStatusBar,
                0, 0, allMargin, "", false, 0,
                toolBarHeight);

    }


    /**
     * 重新布局视频
     *
     * @param flag              布局类型
     *                          <p/>
     *                          //  1.视频上下按钮在右 2.视频在上，按钮在下 3.按钮在视频右侧（平板） 4.按钮在视频正常位置 5.双屏快速滚动布局 6.直播端切换布局
     *                          //  7.旁听视频与翻页 8.视频 文档上下镜像
     * @param mRootHolder
     * @param screenValueHeight
     * @param moveVideoItems
     * @param toolBarHeight     上课时工具栏视频底边高度
     * @param heightStatusBar   状态栏的高度
     * @param allMargin         最大的外边距距 布局左右外边距
     * @param isShowZhanwei
     */
    public void reSetLayout(VideoLayoutTransform flag, boolean isShowZhanwei, OneToManyRootHolder mRootHolder,
                            ArrayList<VideoItemToMany> moveVideoItems, int screenValueHeight,
                            int toolBarHeight, int allMargin, int heightStatusBar) {
        // Passes a screen width of 0 as well as zero ratio terms.
        reSetLayout(flag, isShowZhanwei, mRootHolder, moveVideoItems, 0, screenValueHeight, heightStatusBar,
                0, 0, allMargin, "", false, 0,
                toolBarHeight);

    }


    /**
     * 重新布局视频
     *
     * @param flag              布局类型
     *                          <p/>
     *                          //  1.视频上下按钮在右 2.视频在上，按钮在下 3.按钮在视频右侧（平板） 4.按钮在视频正常位置 5.双屏快速滚动布局 6.直播端切换布局
     *                          //  7.旁听视频与翻页 8.视频 文档上下镜像
     * @param mRootHolder
     * @param screenValueHeight
     * @param moveVideoItems
     * @param toolBarHeight     上课时工具栏视频底边高度
     * @param heightStatusBar   状态栏的高度
     * @param allMargin         最大的外边距距 布局左右外边距
     * @param isShowZhanwei
     */
    public void reSetLayout(VideoLayoutTransform flag, boolean isShowZhanwei, OneToManyRootHolder mRootHolder,
                            ArrayList<VideoItemToMany> moveVideoItems, int screenValueWidth, int screenValueHeight, int heightStatusBar,
                            int wid_ratio, int hid_ratio, int allMargin, String pID, boolean isRefresh,
                            int mLayoutState, int toolBarHeight) {
        // Each argument overwrites the previous pass's field before the switch. That includes the
        // list reference, which is stored, not copied.
        this.isShowZhanwei = isShowZhanwei;
        this.mRootHolder = mRootHolder;
        this.screenWidth = screenValueWidth;
        this.screenHeight = screenValueHeight;
        this.notMoveVideoItems = moveVideoItems;
        this.wid_ratio = wid_ratio;
        this.hid_ratio = hid_ratio;
        this.allMargin = allMargin;
        this.heightStatusBar = heightStatusBar;
        this.pID = pID;
        this.isRefresh = isRefresh;
        this.mLayoutState = mLayoutState;
        this.toolBarHeight = toolBarHeight;
        // Each of the eight constants has a case, and there is no default.
        switch (flag) {
            case LAYOUT_PHONE_NORMAL:
                videoToNormalPhone();
                break;
            case LAYOUT_PAD_NORMAL:
                videoToNormalPad();
                break;
            case LAYOUT_PHONE_RIGHT:
                videoToRightPhone();
                break;
            case LAYOUT_PAD_RIGHT:
                videoToRightPad();
                break;
            case LAYOUT_DOUBLE:
                speakVideoDoLayout();
                break;
            case LAYOUT_LIVE_VIDEO:
                setLiveSwitchDualVideo();
                break;
            case LAYOUT_VIDEO_TOP:
                videoToTopPad();
                break;
            case LAYOUT_VIDEO_BOTTOM:
                videoToBottomPad();
                break;
        }
    }

    /**
     * Syncs the page dots in rl_banner_dian with the page count of notMoveVideoItems. The count is
     * size / pageNumber rounded up, and one page means zero dots. Example: 13 items give 3 dots;
     * with 5 dots present, 2 are removed.
     */
    public void onCreateDian() {
        int isliveshowsizeCount = 1;
        if (notMoveVideoItems.size() <= pageNumber) {
            isliveshowsizeCount = 1;
        } else {
            if (notMoveVideoItems.size() % pageNumber == 0) {
                isliveshowsizeCount = notMoveVideoItems.size() / pageNumber;
            } else {
                isliveshowsizeCount = notMoveVideoItems.size() / pageNumber + 1;
            }
        }
        if (isliveshowsizeCount == 1) {
            isliveshowsizeCount = 0;
        }
        int dianCount = mRootHolder.rl_banner_dian.getChildCount();
        // Removal takes child 0 each time, so dots are dropped from the start, which can include
        // the dot that got the first-dot drawable.
        if (dianCount > isliveshowsizeCount) {
            for (int index = 0; index < dianCount - isliveshowsizeCount; index++) {
                mRootHolder.rl_banner_dian.removeView(mRootHolder.rl_banner_dian.getChildAt(0));
            }
        } else {
            for (int i = 0; i < isliveshowsizeCount - dianCount; i++) {
                ImageView view = new ImageView(context);
                // Only a dot added to an empty container gets the first drawable; the rest get the
                // other one.
                view.setImageResource(mRootHolder.rl_banner_dian.getChildCount() == 0 ? R.drawable.bg_9_fff_9 : R.drawable.bg_4_fff_9);
                mRootHolder.rl_banner_dian.addView(view);
                view.setScaleType(ImageView.ScaleType.CENTER);
                // The cast requires the context to be a TKBaseActivity. Layout states 5 and 6 on
                // the activity get 10-unit dots and other states 28-unit dots, both scaled through
                // ScreenScale.
                if (((TKBaseActivity) context).mLayoutState == 5 ||
                        ((TKBaseActivity) context).mLayoutState == 6) {
                    int LayoutHeight = 0;
                    // The dot offset follows stuWidth from the last phone layout: one tile height
                    // on tablets and two on phones. Example: stuWidth 300 at 4:3 gives 225 on
                    // tablets and 450 on phones, plus 5.
                    if (Tools.isPad(context)) {
                        LayoutHeight = stuWidth * hid_ratio / wid_ratio;
                    } else {
                        LayoutHeight = stuWidth * hid_ratio / wid_ratio * 2;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenScale.getScaleValueByWidth(10), ScreenScale.getScaleValueByWidth(10));
                    params.topMargin = LayoutHeight + 5;
                    view.setLayoutParams(params);
                } else {
                    int LayoutHeight = 0;
                    if (Tools.isPad(context)) {
                        LayoutHeight = stuWidth * hid_ratio / wid_ratio;
                    } else {
                        LayoutHeight = stuWidth * hid_ratio / wid_ratio * 2;
                    }
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ScreenScale.getScaleValueByWidth(28), ScreenScale.getScaleValueByWidth(28));
                    params.topMargin = LayoutHeight + 5;
                    view.setLayoutParams(params);
                }

            }
        }
    }
}
