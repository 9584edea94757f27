/*
 * Positions the whiteboard, shared-screen frame, paged video list, page dots and speaker
 * placeholder (`speak_rl_zw`) of a OneToManyRootHolder for several layouts: video strip on the
 * right, on the left, on top, at the bottom, the phone left and right variants, and a speaker
 * view. Each layout method first strips old alignment rules with removeRules, writes the params
 * back, and adds only the rules that layout needs. It then sizes the placeholder from the
 * videoWidth/videoHeight aspect ratio, sets its visibility from the user's role and the room
 * state, and sorts the list in place. The sort is chosen by RoomControler.isStudentVideoSequence
 * and Constant.isVideoLoop, and the sorted list goes to one of the Tk*Layout singletons. Name
 * placeholders are TextViews in `rel_students` tagged with a peer ID; addZhanWei adds them, and
 * cleanZhanwei and cleanPlaceHolder find and remove them by that tag.
 */
package com.zalnotra.viewutils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeno.Constant;
import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.zalnotra.comparator.PeerIDComparator;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.room.RoomSession;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.activity.OneToManyActivity;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.OneToManyRootHolder;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.view.ClassRoomTitleBarView;
import com.zalnotra.ui.view.videoViewPage.VideoViewPagerManager;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;
import com.quarero.layout.TkSpeakerLeftAndRightLayout;
import com.quarero.layout.TkSpeakerVideoLayout;
import com.quarero.layout.TkUpAndDownLayout;
import com.quarero.layout.TkVideoLeftAndRightLayout;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OnetoManyLayoutUtil {

    /**
     * Alignment rules that removeRules strips before each layout applies its own. Without this, a
     * rule left over from an earlier layout would combine with a new one; for example
     * ALIGN_PARENT_TOP plus ALIGN_PARENT_BOTTOM stretches the view. CENTER_HORIZONTAL is not in
     * this list, so the methods that use it remove it separately.
     */
    public static int[] mRemoveRules = new int[]{
            RelativeLayout.ALIGN_PARENT_START, RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_TOP,
            RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.CENTER_IN_PARENT
    };

    /**
     * Edits only the params object. The caller must pass it back with setLayoutParams so the view
     * lays itself out again. A null params object throws here.
     */
    public static void removeRules(RelativeLayout.LayoutParams layoutParams) {
        for (int rules : mRemoveRules) {
            layoutParams.removeRule(rules);
        }
    }

    /**
     * 隐藏白板区域及占位图
     */
    public static void hideView(OneToManyRootHolder oneToManyRootHolder, int isNewWbLayout, int isNewOneToMany) {
        // A null holder is ignored. The whiteboard views use INVISIBLE, so they keep their space
        // in the layout, while the placeholder uses GONE and frees its space.
        if (oneToManyRootHolder != null) {
            oneToManyRootHolder.rel_wb_container.setVisibility(View.INVISIBLE);
            oneToManyRootHolder.rel_wb.setVisibility(View.INVISIBLE);
            oneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);
            // The photo-picker button is hidden only for a user who is not a teacher and is a
            // student or an auditor. For any other role it stays as it was.
            if (!TKUserUtil.mySelf_isTeacher()) {
                if (TKUserUtil.mySelf_isStudent() || TKUserUtil.mySelf_isAuditors()) {
                    oneToManyRootHolder.rel_tool_bar.cb_choose_photo.setVisibility(View.GONE);
                }
            }
        }
    }


    /**
     * Counterpart of hideView; a null holder is ignored.
     */
    public static void showView(OneToManyRootHolder oneToManyRootHolder) {
        if (oneToManyRootHolder != null) {
            if (TKUserUtil.mySelf_isTeacher()) {
                oneToManyRootHolder.rel_tool_bar.cb_file_person_media_list.setVisibility(View.VISIBLE);
                // For the teacher, the tool-case button in the title bar appears only after class
                // has begun. The file and media list button appears regardless of class state.
                if (RoomSession.isClassBegin) {
                    ClassRoomTitleBarView.cb_tool_case.setVisibility(View.VISIBLE);
                }
            }
            // The placeholder is shown only to patrol or parent users before class begins. Every
            // other case hides it with GONE.
            if (TKUserUtil.mySelf_isPatrolAndParent() && !RoomSession.isClassBegin) {
                oneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            } else {
                oneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);
            }

            if (TKUserUtil.mySelf_isStudent()) {
                boolean isShow;
                // A per-user "canupload" property overrides the room-wide RoomControler setting
                // whenever the key exists, even when its value is false. This method only ever
                // makes the button visible; hiding it is left to hideView.
                if (TKUserUtil.mySelf().getProperties().containsKey("canupload")) {
                    isShow = Tools.isTure(TKUserUtil.mySelf().getProperties().get("canupload"));
                } else {
                    isShow = RoomControler.isShowUploadImageCourse();
                }
                if (isShow) {
                    oneToManyRootHolder.rel_tool_bar.cb_choose_photo.setVisibility(View.VISIBLE);
                }
            }
            oneToManyRootHolder.rel_wb_container.setVisibility(View.VISIBLE);
            oneToManyRootHolder.rel_wb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * MANY 视频在右侧
     */
    public static void showVideoRight(Context context, boolean isNewOneToMany, OneToManyRootHolder oneToManyRootHolder, int screenValueWidth, int screenValueHeight, ArrayList<VideoItemToMany> mlist_had_zhanwei, int topMargin, int videoWidth, int videoHeight, int allMargin) {
        // Collects the params of the five views this layout moves, so they can be reset and then
        // positioned together.
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) oneToManyRootHolder.rel_wb.getLayoutParams();
        RelativeLayout.LayoutParams tParams_0 = (RelativeLayout.LayoutParams) oneToManyRootHolder.rel_wb_container.getLayoutParams();
        RelativeLayout.LayoutParams tParams_00 = (RelativeLayout.LayoutParams) oneToManyRootHolder.fl_share_screen.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oneToManyRootHolder.vpVideolist.getLayoutParams();

        RelativeLayout.LayoutParams tParams_1 = (RelativeLayout.LayoutParams) oneToManyRootHolder.rl_banner_dian.getLayoutParams();

        // The container, whiteboard and share-screen frame get no new rules after the reset, so
        // they fall back to the parent's default top-left position.
        removeRules(tParams_0);
        removeRules(tParams);
        removeRules(tParams_00);
        removeRules(tParams_1);
        removeRules(layoutParams);

        oneToManyRootHolder.rel_wb_container.setLayoutParams(tParams_0);
        oneToManyRootHolder.fl_share_screen.setLayoutParams(tParams_00);
        oneToManyRootHolder.rel_wb.setLayoutParams(tParams);

        // The page dots and the video pager are pinned to the bottom edge.
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        oneToManyRootHolder.vpVideolist.setLayoutParams(layoutParams);
        oneToManyRootHolder.rl_banner_dian.setLayoutParams(tParams_1);
        // Each item is a fifth of the width, with its height taken from the video aspect ratio.
        // Example: width 1920 at 4:3 gives 384 by 288. The product is taken before dividing, so
        // the result is an integer, and a zero videoWidth throws ArithmeticException.
        int item_width = screenValueWidth / 5;
        int item_height = (int) (item_width * videoHeight / (videoWidth));
        // The clamp uses the static TKBaseActivity.mScreenValueHeight rather than the parameter.
        // Example: screen height 280 with a 200x150 item caps the height at 140, and the width is
        // recomputed as 140*4/3 = 186.
        if (item_height > TKBaseActivity.mScreenValueHeight / 2) {
            item_height = TKBaseActivity.mScreenValueHeight / 2;
            item_width = item_height * videoWidth / videoHeight;

        }
        RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(item_width, item_height);
        // Places the placeholder against the right edge, inset by two margins. Example: 1920 - 384
        // - 2*10 = 1516.
        oneParams.leftMargin = screenValueWidth - item_width - allMargin * 2;
        oneParams.topMargin = 0;
        oneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);

        // The placeholder can show only in new one-to-many mode, and only when initTxVideo is true
        // or the user is not a spectator. Within that, the inner check skips showing it for patrol
        // or parent users in room types 4 or 7 before class begins, and in that case visibility is
        // left unchanged.
        if (isNewOneToMany && (RoomMediaManager.getInstance().initTxVideo() || !TKUserUtil.mySelf_isSpectator())) {
            if ((RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7) || !TKUserUtil.mySelf_isPatrolAndParent() || RoomSession.isClassBegin) {
                oneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }
        } else {
            oneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);

        }

        // With no videos, the method stops after positioning the placeholder, without sorting or
        // calling the layout singleton.
        if (mlist_had_zhanwei.size() == 0) {
            return;
        }

        // The sort runs only in student-sequence mode; otherwise the list goes to the layout in
        // its existing order.
        if (RoomControler.isStudentVideoSequence()) {
            OnetoManyLayoutUtil.getSortPlayingList(mlist_had_zhanwei);
        }

        TkSpeakerLeftAndRightLayout.getInstance().onChangeSpeakerRight(mlist_had_zhanwei);

    }

    /**
     * 清除占位图
     */
    public static void cleanZhanwei(OneToManyRootHolder mOneToManyRootHolder, VideoItemToMany video) {
        // Looks only at TextView children of `rel_students` whose tag equals the video's peer ID,
        // which is the tag addZhanWei sets. Video parent views are never matched here. There are
        // no null checks on the holder or the video.
        for (int i = 0; i < mOneToManyRootHolder.rel_students.getChildCount(); i++) {
            if (mOneToManyRootHolder.rel_students.getChildAt(i) instanceof TextView) {
                if (mOneToManyRootHolder.rel_students.getChildAt(i).getTag() != null && mOneToManyRootHolder.rel_students.getChildAt(i).getTag().equals(video.peerid)) {
                    mOneToManyRootHolder.rel_students.removeView(mOneToManyRootHolder.rel_students.getChildAt(i));
                }
            }
        }
    }


    /**
     * 清除占位图
     */
    public static void cleanPlaceHolder(OneToManyRootHolder oneToManyRootHolder, String peerId) {
        // Same tag matching as cleanZhanwei, but this version returns quietly for a null holder, a
        // null `rel_students`, or an empty or null peer ID.
        if (oneToManyRootHolder == null || oneToManyRootHolder.rel_students == null || !StringUtils.isNotEmpty(peerId)) {
            return;
        }

        for (int i = 0; i < oneToManyRootHolder.rel_students.getChildCount(); i++) {
            if (oneToManyRootHolder.rel_students.getChildAt(i) instanceof TextView) {
                if (oneToManyRootHolder.rel_students.getChildAt(i).getTag() != null && oneToManyRootHolder.rel_students.getChildAt(i).getTag().equals(peerId)) {
                    oneToManyRootHolder.rel_students.removeView(oneToManyRootHolder.rel_students.getChildAt(i));
                }
            }
        }
    }

    /**
     * 添加占位图
     */
    public static void addZhanWei(Context context, OneToManyRootHolder mOneToManyRootHolder, VideoItemToMany video, int item_width, int item_height, int topMargin, int leftMargin) {

        // Builds a one-line, centered, white-text label whose tag is the peer ID. That tag is the
        // only way cleanZhanwei and cleanPlaceHolder can find it later.
        TextView textView = new TextView(context);
        textView.setTag(video.peerid);
        textView.setBackgroundResource(R.drawable.tk_bg_000000_4_);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(context.getResources().getColor(R.color.white));
        textView.setTextSize(18f);
        // A peer ID containing a colon is not used directly for lookup. DoubleShotUtils.getUserId
        // maps it to a user ID first.
        if (!TextUtils.isEmpty(video.peerid)) {
            String uid = video.peerid;
            if (uid.contains(":")) {
                uid = DoubleShotUtils.getInstance().getUserId(video, true);
            }
            // If no user matches, the label keeps no text, and only the background drawable shows.
            RoomUser user = TKRoomManager.getInstance().getUser(uid);
            if (user != null) {
                textView.setText(user.getNickName());
            }
        }
        // Position comes only from the caller's margins inside `rel_students`; no alignment rules
        // are added.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(item_width, item_height);
        layoutParams.topMargin = topMargin;
        layoutParams.leftMargin = leftMargin;
        textView.setPadding(20, 10, 10, 20);

        textView.setLayoutParams(layoutParams);
        mOneToManyRootHolder.rel_students.addView(textView);

    }

    /**
     * 调整左侧布局
     */
    public static void routineDoLayout(Context mContext, boolean isRoomHide, OneToManyRootHolder mOneToManyRootHolder, ArrayList<VideoItemToMany> list, int WinWidth, int WinHeight, int mScreenValueWidth, int videoWidth, int videoHeight, int speakItemMargin) {
        // Applies the same reset sequence as showVideoRight: rules are cleared, the whiteboard
        // views return to default position, and the pager and dots go to the bottom.
        RelativeLayout.LayoutParams tParams_0 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb_container.getLayoutParams();
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb.getLayoutParams();
        RelativeLayout.LayoutParams tParams_00 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.fl_share_screen.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.vpVideolist.getLayoutParams();

        RelativeLayout.LayoutParams tParams_1 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rl_banner_dian.getLayoutParams();

        removeRules(tParams_0);
        removeRules(tParams);
        removeRules(tParams_00);
        removeRules(layoutParams);
        removeRules(tParams_1);

        mOneToManyRootHolder.rel_wb_container.setLayoutParams(tParams_0);
        mOneToManyRootHolder.fl_share_screen.setLayoutParams(tParams_00);
        mOneToManyRootHolder.rel_wb.setLayoutParams(tParams);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mOneToManyRootHolder.vpVideolist.setLayoutParams(layoutParams);
        mOneToManyRootHolder.rl_banner_dian.setLayoutParams(tParams_1);

        // The width comes from WinWidth rather than mScreenValueWidth. The clamp to half the
        // static screen height works as in showVideoRight.
        int item_width = (int) ((WinWidth / 5));
        int item_height = (int) (item_width * videoHeight / (videoWidth));
        if (item_height > TKBaseActivity.mScreenValueHeight / 2) {
            item_height = TKBaseActivity.mScreenValueHeight / 2;
            item_width = item_height * videoWidth / videoHeight;
        }
        RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(item_width, item_height);
        // Places the placeholder against the left edge, two static margins in.
        oneParams.leftMargin = TKBaseActivity.allMargin * 2;
        oneParams.topMargin = 0;

        // The empty check below uses this count, which is taken before sorting.
        int size = list.size();
        if (RoomControler.isStudentVideoSequence()) {
            OnetoManyLayoutUtil.getSortPlayingList(list);
        }

        mOneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);
        // Here visibility depends only on isRoomHide, with no role or room-type checks.
        if (isRoomHide) {
            mOneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
        } else {
            mOneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }

        if (size == 0) {
            return;
        }

        // The sorted list goes to the left-hand speaker layout.
        TkSpeakerLeftAndRightLayout.getInstance().onChangeSpeakerLeft(list);
    }


    public static void setLiveSwitchDualVideo(Context context, ArrayList<VideoItemToMany> intrList, int mScreenValueWidth, int videoWidth, int videoHeight, int allMargin, boolean isMainCameruFirst, int layout, OneToManyRootHolder mOneToManyRootHolder) {
        // The item height keeps the aspect ratio of the area inside a margin on each side, then
        // adds those margins back. Example: width 1000, margin 5, 4:3 gives itemWidth 200 and
        // itemHeight (190*3/4) + 10 = 152.
        int itemWidth = (int) ((mScreenValueWidth / 5));
        int itemHeight = ((int) (itemWidth - 2 * allMargin)) * videoHeight / (videoWidth) + 2 * allMargin;

        //双摄像头
        VideoItemToMany video_main_camera = null;
        VideoItemToMany video_vice_camera = null;
        for (int j = 0; j < intrList.size(); j++) {
            VideoItemToMany video = intrList.get(j);
            if (video.role == 0) {//老师
                if (video.tk_maincamera != null) {
                    video_main_camera = video;
                } else if (video.tk_vicecamera != null) {
                    video_vice_camera = video;
                }
            }
        }
        // Only when both cameras are found are they moved to positions 0 and 1, both in the list
        // and among the `rel_students` children. The order follows isMainCameruFirst. Later
        // children draw on top in a RelativeLayout, so the second one overlays the first.
        if (video_main_camera != null && video_vice_camera != null) {
            intrList.remove(video_main_camera);
            intrList.remove(video_vice_camera);
            mOneToManyRootHolder.rel_students.removeView(video_main_camera.parent);
            mOneToManyRootHolder.rel_students.removeView(video_vice_camera.parent);
            if (isMainCameruFirst) {
                intrList.add(0, video_main_camera);
                intrList.add(1, video_vice_camera);
                mOneToManyRootHolder.rel_students.addView(video_main_camera.parent, 0);
                mOneToManyRootHolder.rel_students.addView(video_vice_camera.parent, 1);
            } else {
                intrList.add(0, video_vice_camera);
                intrList.add(1, video_main_camera);
                mOneToManyRootHolder.rel_students.addView(video_vice_camera.parent, 0);
                mOneToManyRootHolder.rel_students.addView(video_main_camera.parent, 1);

            }

        }
        // Second pass that sizes the views. Whichever camera is first gets the full item size. The
        // other gets a third of the width and height, offset 2/3 of itemWidth to the right with
        // topMargin 0, so it sits at the top-right corner. Layout values other than 0 and 1 change
        // nothing.
        for (int j = 0; j < intrList.size(); j++) {
            VideoItemToMany video = intrList.get(j);
            if (video.role == 0) {//老师
                //主摄像头
                if (video.tk_maincamera != null) {
                    if (layout == 0) {
                        RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                        if (isMainCameruFirst) {
                            oneParams.width = itemWidth;
                            oneParams.height = itemHeight;
                            // In layout 0 every window is shifted by (width - 2*margin) *
                            // videoHeight / videoWidth. Example: (1000 - 10)*3/4 = 742, so the
                            // small window lands at 742 + 133 = 875 with size 66 by 50.
                            oneParams.leftMargin = (mScreenValueWidth - 2 * allMargin) * videoHeight / videoWidth;

                            video_main_camera.parent.setLayoutParams(oneParams);
                            // videoLayout writes the same size into the parent's current params
                            // and passes them through setParentLayoutParams.
                            videoLayout(video_main_camera, itemWidth, itemHeight);
                        } else {
                            oneParams.width = itemWidth / 3;
                            oneParams.height = itemHeight / 3;
                            oneParams.leftMargin = (mScreenValueWidth - 2 * allMargin) * videoHeight / videoWidth + (itemWidth * 2) / 3;
                            video_main_camera.parent.setLayoutParams(oneParams);
                            videoLayout(video_main_camera, itemWidth / 3, itemHeight / 3);
                        }

                    } else if (layout == 1) {
                        RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                        if (isMainCameruFirst) {
                            oneParams.width = itemWidth;
                            oneParams.height = itemHeight;
                            // Layout 1 has no base shift; the full window starts at the
                            // container's left edge.
                            oneParams.leftMargin = 0;
                            video.parent.setLayoutParams(oneParams);
                            videoLayout(video, itemWidth, itemHeight);
                        } else {
                            oneParams.width = itemWidth / 3;
                            oneParams.height = itemHeight / 3;
                            oneParams.leftMargin = 2 * itemWidth / 3;
                            video_main_camera.parent.setLayoutParams(oneParams);
                            videoLayout(video_main_camera, itemWidth / 3, itemHeight / 3);
                        }
                    }
                }

                //副摄像头
                if (video.tk_vicecamera != null) {
                    if (layout == 0) {
                        if (isMainCameruFirst) {
                            RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                            oneParams.width = itemWidth / 3;
                            oneParams.height = itemHeight / 3;
                            oneParams.leftMargin = (mScreenValueWidth - 2 * allMargin) * videoHeight / videoWidth + (itemWidth * 2) / 3;
                            video_vice_camera.parent.setLayoutParams(oneParams);
                            videoLayout(video_vice_camera, itemWidth / 3, itemHeight / 3);
                        } else {
                            //副摄像头放大显示
                            RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                            oneParams.width = itemWidth;
                            oneParams.height = itemHeight;
                            oneParams.leftMargin = (mScreenValueWidth - 2 * allMargin) * videoHeight / videoWidth;
                            video_vice_camera.parent.setLayoutParams(oneParams);
                            videoLayout(video_vice_camera, itemWidth, itemHeight);

                        }
                    } else if (layout == 1) {
                        if (isMainCameruFirst) {
                            //如果主摄像头在第一，则缩小副摄像头窗口
                            RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                            oneParams.leftMargin = 2 * itemWidth / 3;
                            oneParams.width = itemWidth / 3;
                            oneParams.height = itemHeight / 3;
                            video_vice_camera.parent.setLayoutParams(oneParams);
                            videoLayout(video_vice_camera, itemWidth / 3, itemHeight / 3);
                        } else {
                            //副摄像头放大显示
                            RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(itemWidth, itemHeight);
                            oneParams.width = itemWidth;
                            oneParams.height = itemHeight;
                            oneParams.leftMargin = 0;
                            video_vice_camera.parent.setLayoutParams(oneParams);
                            videoLayout(video_vice_camera, itemWidth, itemHeight);
                        }
                    }

                }
            }
        }
    }

    /**
     * 调整主讲视频布局
     */
    public static void speakVideoDoLayout(boolean isRoomHide, Context mContext, ArrayList<VideoItemToMany> mlist_front, int WinWidth, int WinHeight, int mScreenValueWidth, int mScreenValueHeight, OneToManyRootHolder mOneToManyRootHolder, int videoWidth, int videoHeight, String speaker_peerid, int mlist_had_zhanweiSize, boolean newOneToMany) {
        // A null list returns without touching any view; an empty list still runs the placeholder
        // logic below.
        if (mlist_front == null) {
            return;
        }
        // Marks has_zhanwei if any entry has role 0, and has_speak if any peer ID equals
        // speaker_peerid. Each entry's name label is also removed along the way.
        boolean has_zhanwei = false;
        boolean has_speak = false;
        for (int j = 0; j < mlist_front.size(); j++) {
            if (mlist_front.get(j).role == 0) {
                has_zhanwei = true;
            }
            OnetoManyLayoutUtil.cleanZhanwei(mOneToManyRootHolder, mlist_front.get(j));
            if (mlist_front.get(j).peerid.equals(speaker_peerid)) {
                has_speak = true;
            }
        }
        // When there is no teacher entry and the context is a OneToManyActivity, its isDoubleClick
        // flag is cleared.
        if (!has_zhanwei) {
            if (mContext instanceof OneToManyActivity) {
                ((OneToManyActivity) mContext).isDoubleClick = false;
            }
        }
        // After sorting, each entry matching the speaker is swapped to index 0, and the old head
        // takes the speaker's slot. Example: [T, A, S, B] with speaker S becomes [S, A, T, B]. The
        // two branches differ only in which sort they use.
        if (RoomControler.isStudentVideoSequence()) {
            OnetoManyLayoutUtil.getSortPlayingList(mlist_front);
            for (int i = 0; i < mlist_front.size(); i++) {
                if (mlist_front.get(i).peerid.equals(speaker_peerid)) {
                    Collections.swap(mlist_front, 0, i);
                }
            }
        } else {
            OnetoManyLayoutUtil.getSortPlayingListBigRoom(mlist_front);
            for (int i = 0; i < mlist_front.size(); i++) {
                if (mlist_front.get(i).peerid.equals(speaker_peerid)) {
                    Collections.swap(mlist_front, 0, i);
                }
            }
        }

        // The placeholder is used only when there is neither a teacher nor a speaker entry. Since
        // && binds tighter than ||, it becomes visible if class has begun, or if the room type is
        // neither 4 nor 7 and the user is not patrol or parent. In every other case visibility is
        // left unchanged.
        if (!has_zhanwei && !has_speak) {
            if (RoomSession.isClassBegin || RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && !TKUserUtil.mySelf_isPatrolAndParent()) {
                mOneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }

            // Takes the size from TkSpeakerVideoLayout and centers it vertically in the area above
            // the toolbar. Example: (1080 - 100 - 600)/2 = 190.
            RelativeLayout.LayoutParams oneParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.speak_rl_zw.getLayoutParams();
            oneParams.height = TkSpeakerVideoLayout.getInstance().getSpeakerHeight();
            oneParams.width = TkSpeakerVideoLayout.getInstance().getSpeakerWidth();
            oneParams.topMargin = (TKBaseActivity.mScreenValueHeight - TKBaseActivity.toolBarHeight - oneParams.height) / 2;
            // With other videos present, the placeholder sits at the left margin; with none, it is
            // centered horizontally by margin. CENTER_HORIZONTAL is removed so that the margin
            // takes effect.
            if (!mlist_front.isEmpty()) {
                oneParams.leftMargin = TKBaseActivity.allMargin * 2;
            } else {
                oneParams.leftMargin = (TKBaseActivity.mScreenValueWidth - oneParams.width) / 2;
            }
            oneParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            mOneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);
        } else {
            mOneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }

        if (!mlist_front.isEmpty()) {
            // The second argument is true only when both a teacher entry and the speaker entry are
            // present.
            TkSpeakerVideoLayout.getInstance().onChangeSpeakerVideo(mlist_front, (has_zhanwei && has_speak));
        }
    }


    /**
     * 内容layout
     */
    public static void videoLayout(VideoItemToMany mItem, int itemWidth, int itemHeight) {
        // Reads the parent's current params, so the parent must already have RelativeLayout
        // params. If it has none, nothing changes; a null parent throws.
        RelativeLayout.LayoutParams oneParams = (RelativeLayout.LayoutParams) mItem.parent.getLayoutParams();
        if (oneParams != null) {
            oneParams.width = itemWidth;
            oneParams.height = itemHeight;
            mItem.setParentLayoutParams(oneParams);
        }
    }

    /**
     * 调整一多右侧布局
     */
    public static void routineDoPhoneRightLayout(Context mContext, boolean isRoomHide, OneToManyRootHolder mOneToManyRootHolder, ArrayList<VideoItemToMany> list, int WinWidth, int WinHeight, int mScreenValueWidth, int videoWidth, int videoHeight, int itemViewLayoutMargin, int speakItemMargin) {
        // For this phone layout the pager and dots are aligned to the bottom-right corner.
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb.getLayoutParams();
        RelativeLayout.LayoutParams tParams_0 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb_container.getLayoutParams();
        RelativeLayout.LayoutParams tParams_00 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.fl_share_screen.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.vpVideolist.getLayoutParams();
        RelativeLayout.LayoutParams tParams_1 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rl_banner_dian.getLayoutParams();

        removeRules(tParams_0);
        removeRules(tParams);
        removeRules(tParams_00);
        removeRules(layoutParams);
        removeRules(tParams_1);

        mOneToManyRootHolder.rel_wb_container.setLayoutParams(tParams_0);
        mOneToManyRootHolder.fl_share_screen.setLayoutParams(tParams_00);
        mOneToManyRootHolder.rel_wb.setLayoutParams(tParams);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mOneToManyRootHolder.vpVideolist.setLayoutParams(layoutParams);
        mOneToManyRootHolder.rl_banner_dian.setLayoutParams(tParams_1);

        // The extra margin is 0 for room type 4 and 8 otherwise. It is added twice below, but only
        // when initTxVideo is true.
        int mWidthMargin = RoomInfo.getInstance().getRoomType() == 4 ? 0 : 8;
        RoomInfo.getInstance().getRoomType();
        // The width is a quarter of the static screen width, not of the parameter, and unlike the
        // left-hand layouts there is no height clamp.
        int item_width = (int) (TKBaseActivity.mScreenValueWidth / 4.0F);
        int item_height = (int) (item_width * videoHeight / (videoWidth));

        RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(item_width, item_height);
        // Places the placeholder at the right edge. Example: WinWidth 1920, item 480,
        // speakItemMargin 5, itemViewLayoutMargin 4, room type 3 gives 1920 - 480 - 10 - 8 = 1422.
        // With initTxVideo in room type 3 it becomes 1422 + 16 = 1438. Room type 7 skips the
        // item-margin term.
        oneParams.leftMargin = WinWidth - item_width - speakItemMargin * 2 - (RoomInfo.getInstance().getRoomType() == 7 ? 0 : itemViewLayoutMargin * 2);
        if (RoomMediaManager.getInstance().initTxVideo()) {
            oneParams.leftMargin = oneParams.leftMargin + mWidthMargin * 2;
        }
        oneParams.topMargin = 0;

        mOneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);

        // Even with isRoomHide, the placeholder is shown only outside room type 4 and for users
        // who are not patrol or parent; otherwise it is left unchanged.
        if (isRoomHide) {
            if (RoomInfo.getInstance().getRoomType() != 4 && !TKUserUtil.mySelf_isPatrolAndParent()) {
                mOneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }

        } else {
            mOneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);

        }
        // Sorting happens before the empty check; both sort methods return early on an empty list.
        if (RoomControler.isStudentVideoSequence()) {
            OnetoManyLayoutUtil.getSortPlayingList(list);
        } else {
            OnetoManyLayoutUtil.getSortPlayingListBigRoom(list);
        }


        if (list.isEmpty()) return;

        TkVideoLeftAndRightLayout.getInstance().onChangeVideoRight(list);
    }

    /**
     * 调整一多左侧布局
     */
    public static void routineDoPhoneLayout(Context mContext, boolean isRoomHide, OneToManyRootHolder mOneToManyRootHolder, ArrayList<VideoItemToMany> list, int WinWidth, int WinHeight, int mScreenValueWidth, int videoWidth, int videoHeight, int allMargin, int mWidthMargin) {
        RelativeLayout.LayoutParams tParams_0 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb_container.getLayoutParams();
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb.getLayoutParams();
        RelativeLayout.LayoutParams tParams_00 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.fl_share_screen.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.vpVideolist.getLayoutParams();
        RelativeLayout.LayoutParams tParams_1 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rl_banner_dian.getLayoutParams();

        removeRules(tParams_0);
        removeRules(tParams);
        removeRules(tParams_00);
        removeRules(layoutParams);
        removeRules(tParams_1);

        mOneToManyRootHolder.rel_wb_container.setLayoutParams(tParams_0);
        // In this phone layout the share-screen frame and the whiteboard go to the right edge,
        // while the pager and dots go to the bottom-left.
        tParams_00.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mOneToManyRootHolder.fl_share_screen.setLayoutParams(tParams_00);
        tParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mOneToManyRootHolder.rel_wb.setLayoutParams(tParams);

        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        mOneToManyRootHolder.vpVideolist.setLayoutParams(layoutParams);
        mOneToManyRootHolder.rl_banner_dian.setLayoutParams(tParams_1);

        // The item height is half of what remains after removing mScreenValueWidth and four
        // margins from WinHeight, and the width follows the aspect ratio. Example: (2000 - 1080 -
        // 40)/2 = 440, and at 4:3 the width is 586.
        int item_height = (WinHeight - mScreenValueWidth - allMargin * 4) / 2;
        int item_width = (int) (item_height * videoWidth / (videoHeight));

        list.size();
        RelativeLayout.LayoutParams oneParams = new RelativeLayout.LayoutParams(item_width, item_height);
        // The placeholder is offset from the top-left by the margins.
        oneParams.leftMargin = allMargin * 2;
        oneParams.topMargin = allMargin;
        mOneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);

        if (isRoomHide) {
            mOneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);

        } else {
            mOneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);

        }

        if (RoomControler.isStudentVideoSequence()) {
            OnetoManyLayoutUtil.getSortPlayingList(list);
        } else {
            OnetoManyLayoutUtil.getSortPlayingListBigRoom(list);
        }

        if (list.isEmpty()) return;

        TkVideoLeftAndRightLayout.getInstance().onChangeVideoLeft(list);
    }

    /**
     * 获取视频列表
     */
    public static void getSortPlayingList(ArrayList<VideoItemToMany> list) {
        // Video-loop mode hands off to the loop variant, which pins the same entries but keeps the
        // rest in incoming order.
        if (Constant.isVideoLoop) {
            OnetoManyLayoutUtil.getSortPlayingListViewLoop(list);
            return;
        }
        if (list != null && list.size() > 0) {
            List<VideoItemToMany> noSortList = Collections.synchronizedList(new ArrayList<VideoItemToMany>());
            VideoItemToMany tea = null;
            VideoItemToMany teaTwo = null;
            VideoItemToMany roomManager = null;
            // Entries whose peer ID has a colon and role 0 are held as tea (main camera) or teaTwo
            // (vice camera). Such an entry with neither camera value is not carried over. For
            // plain IDs, a later role-0 entry replaces an earlier one, and the user's own role-2
            // entry is pinned only when is1VNAlwaysUp is on.
            for (VideoItemToMany vi : list) {
                if (vi.peerid.contains(":")) {
                    if (vi.role == 0) {
                        if (vi.tk_maincamera != null) {
                            tea = vi;
                        }
                        if (vi.tk_vicecamera != null) {
                            teaTwo = vi;
                        }
                        continue;
                    }
                    noSortList.add(vi);
                } else {
                    if (vi.role == 0) {
                        tea = vi;
                    } else {
                        if (vi.role == 2 && TKUserUtil.isMyself(vi.peerid)) {
                            if (RoomControler.is1VNAlwaysUp()) {
                                roomManager = vi;
                            } else {
                                noSortList.add(vi);
                            }
                        } else {
                            noSortList.add(vi);
                        }

                    }
                }

            }
            // Only the entries that are not pinned are ordered by PeerIDComparator.
            PeerIDComparator dpCmp = new PeerIDComparator();
            dpCmp.setisUp(true);
            Collections.sort(noSortList, dpCmp);
            //将助教排到老师身后  后面相加
            if (roomManager != null) {
                noSortList.add(0, roomManager);
            }
            if (tea != null) {
                noSortList.add(0, tea);
            }
            // 将副摄像头排到老师身后
            if (teaTwo != null) {
                if (noSortList.size() > 0) {
                    if (noSortList.get(0).role == 0) {
                        noSortList.add(1, teaTwo);
                    } else {
                        noSortList.add(0, teaTwo);
                    }
                } else {
                    noSortList.add(0, teaTwo);
                }
            }
            // The caller's list is replaced only when the result is non-empty; otherwise it is
            // left as it was.
            if (noSortList.size() > 0) {
                list.clear();
                list.addAll(noSortList);
                noSortList.clear();
            }
        }
    }

    /**
     * 获取视频列表（大房间）
     */
    public static void getSortPlayingListBigRoom(ArrayList<VideoItemToMany> list) {
        // Same shape as getSortPlayingList, with three differences. Colon entries count as a
        // camera only when exactly one of main or vice is non-empty. The user's own role-2 entry
        // is always pinned, with no is1VNAlwaysUp check. For plain IDs, ownership is checked
        // against mySelf().getPeerId().
        if (Constant.isVideoLoop) {
            OnetoManyLayoutUtil.getSortPlayingListViewLoop(list);
            return;
        }
        // A null or empty list returns before any classification.
        if (list == null || list.isEmpty()) {
            return;
        }
        List<VideoItemToMany> noSortList = Collections.synchronizedList(new ArrayList<>());
        VideoItemToMany tea = null;
        VideoItemToMany cameraOne = null;
        VideoItemToMany roomManager1 = null;
        for (VideoItemToMany vi : list) {
            if (vi.peerid.contains(":")) {
                if (vi.role == 0) {
                    if (!StringUtils.isEmpty(vi.tk_maincamera) && StringUtils.isEmpty(vi.tk_vicecamera)) {
                        tea = vi;
                    }
                    if (!StringUtils.isEmpty(vi.tk_vicecamera) && StringUtils.isEmpty(vi.tk_maincamera)) {
                        cameraOne = vi;
                    }
                    continue;
                } else if (vi.role == 2 && TKUserUtil.isMyself(vi.peerid)) {
                    roomManager1 = vi;
                    continue;
                }
                noSortList.add(vi);
            } else {
                if (vi.role == 0) {
                    tea = vi;
                    continue;
                } else if (vi.role == 2 && vi.peerid.equals(TKUserUtil.mySelf().getPeerId())) {
                    roomManager1 = vi;
                    continue;
                }
                noSortList.add(vi);
            }
        }
        PeerIDComparator dpCmp = new PeerIDComparator();
        dpCmp.setisUp(true);
        Collections.sort(noSortList, dpCmp);
        // The final order is tea, cameraOne, roomManager1, then the rest, and each missing piece
        // is skipped. Example without a teacher: [cameraOne, roomManager1, rest...].
        if (tea != null) {
            noSortList.add(0, tea);
            if (cameraOne != null) {
                noSortList.add(1, cameraOne);
                if (roomManager1 != null) {
                    noSortList.add(2, roomManager1);
                }
            } else {
                if (roomManager1 != null) {
                    noSortList.add(1, roomManager1);
                }
            }
        } else {
            if (cameraOne != null) {
                noSortList.add(0, cameraOne);
                if (roomManager1 != null) {
                    noSortList.add(1, roomManager1);
                }
            } else {
                if (roomManager1 != null) {
                    noSortList.add(0, roomManager1);
                }
            }
        }

        // As in getSortPlayingList, an empty result leaves the caller's list untouched.
        if (noSortList.size() > 0) {
            list.clear();
            list.addAll(noSortList);
            noSortList.clear();
        }
    }

    /**
     * 获取视频列表（视频轮播，不排序）
     */
    public static void getSortPlayingListViewLoop(ArrayList<VideoItemToMany> list) {
        // Pins the same entries as getSortPlayingList, but does not sort the remaining entries, so
        // they keep their incoming order.
        if (list == null || list.size() <= 0) {
            return;
        }
        List<VideoItemToMany> noSortList = Collections.synchronizedList(new ArrayList<VideoItemToMany>());
        VideoItemToMany tea = null;
        VideoItemToMany teaTwo = null;
        VideoItemToMany roomManager1 = null;
        for (VideoItemToMany vi : list) {
            if (vi.peerid.contains(":")) {
                if (vi.role == 0) {
                    //主摄像头
                    if (vi.tk_maincamera != null) {
                        tea = vi;
                    }
                    //副摄像头
                    if (vi.tk_vicecamera != null) {
                        teaTwo = vi;
                    }
                    continue;
                }
                noSortList.add(vi);
            } else {
                if (vi.role == 0) {
                    tea = vi;
                } else {
                    // The user's own role-2 entry is pinned only when is1VNAlwaysUp is on;
                    // otherwise it stays in its incoming position.
                    if (vi.role == 2 && TKUserUtil.isMyself(vi.peerid) && RoomControler.is1VNAlwaysUp()) {
                        roomManager1 = vi;
                    } else {
                        noSortList.add(vi);
                    }


                }
            }
        }
        //将助教排到老师后面
        if (roomManager1 != null) {
            noSortList.add(0, roomManager1);
        }
        if (tea != null) {
            noSortList.add(0, tea);
        }
        // 将副摄像头排到老师后面的第一位  显示在老师后面
        if (teaTwo != null) {
            if (noSortList.size() > 0) {
                if (noSortList.get(0).role == 0) {
                    noSortList.add(1, teaTwo);
                } else {
                    noSortList.add(0, teaTwo);
                }
            } else {
                noSortList.add(0, teaTwo);
            }
        }
        // An empty result leaves the caller's list untouched.
        if (noSortList.size() > 0) {
            list.clear();
            list.addAll(noSortList);
            noSortList.clear();
        }
    }

    /**
     * 上下布局  顶部
     */
    public static void videoTopPadLayout(boolean isRoomHide, OneToManyRootHolder mOneToManyRootHolder, ArrayList<VideoItemToMany> list, int mScreenValueWidth, int mScreenValueHeight, int videoWidth, int videoHeight, int allMargin) {

        // In the top layout, the pager and dots are pinned to the top edge.
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb.getLayoutParams();
        RelativeLayout.LayoutParams tParams_0 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rel_wb_container.getLayoutParams();
        RelativeLayout.LayoutParams tParams_00 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.fl_share_screen.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.vpVideolist.getLayoutParams();
        RelativeLayout.LayoutParams tParams_1 = (RelativeLayout.LayoutParams) mOneToManyRootHolder.rl_banner_dian.getLayoutParams();

        removeRules(tParams_0);
        removeRules(tParams);
        removeRules(tParams_00);
        removeRules(layoutParams);
        removeRules(tParams_1);

        mOneToManyRootHolder.rel_wb_container.setLayoutParams(tParams_0);

        //翻页layout
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mOneToManyRootHolder.vpVideolist.setLayoutParams(layoutParams);
        //小圆点layout
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        mOneToManyRootHolder.rl_banner_dian.setLayoutParams(tParams_1);
        //分享屏幕layout
        mOneToManyRootHolder.fl_share_screen.setLayoutParams(tParams_00);
        mOneToManyRootHolder.rel_wb.setLayoutParams(tParams);
        //单个视频item的高宽
        int item_height = (int) (mScreenValueHeight * 16.0 / 100.0);
        int item_width = item_height * videoWidth / (videoHeight);
        // Reuses the placeholder's existing params instead of creating new ones, so the old rules
        // are cleared first.
        RelativeLayout.LayoutParams oneParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.speak_rl_zw.getLayoutParams();
        removeRules(oneParams);
        oneParams.topMargin = 0;
        // Centers a row of n+1 items, where n counts the pager list when the pager is open with at
        // most six entries, and the given list otherwise. Example: (1920 - 4*213)/2 = 534. Only
        // the non-pager branch falls back to 2*allMargin when the row is wider than the screen.
        if (VideoViewPagerManager.getInstance().isOpenViewPager() && VideoViewPagerManager.getInstance().getMlist().size() <= 6) {
            oneParams.leftMargin = (mScreenValueWidth - (VideoViewPagerManager.getInstance().getMlist().size() + 1) * item_width) / 2 - allMargin;
        } else {
            oneParams.leftMargin = (mScreenValueWidth - (list.size() + 1) * item_width) / 2;
            if (oneParams.leftMargin < 0) {
                oneParams.leftMargin = allMargin * 2;
            }
        }
        oneParams.width = item_width;
        oneParams.height = item_height;
        mOneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);

        if (isRoomHide) {
            // With && binding tighter than ||, the block runs before class begins, or when the
            // room type is neither 4 nor 7 and the user is not patrol or parent. The image is
            // hidden when the first playing user is a publishing teacher, but an open video pager
            // shows it again, and that later call wins.
            if (!RoomSession.isClassBegin || RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && !TKUserUtil.mySelf_isPatrolAndParent()) {
                if (!RoomSession.playingList.isEmpty() && RoomSession.playingList.get(0).getRole() == 0 && RoomSession.playingList.get(0).getPublishState() > 0) {
                    mOneToManyRootHolder.tk_iv_zhanwei.setVisibility(View.GONE);
                }
                if (RoomControler.isOpenVideoPager()) {
                    mOneToManyRootHolder.tk_iv_zhanwei.setVisibility(View.VISIBLE);
                }
                mOneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }
        } else {
            mOneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }

        //调整占位图布局，无视频时居中，否则去掉居中
        oneParams = (RelativeLayout.LayoutParams) mOneToManyRootHolder.speak_rl_zw.getLayoutParams();
        // An empty list centers the placeholder unless the pager is open for this user, then
        // returns before sorting and the layout call. A non-empty list drops the centering so the
        // left margin computed above applies.
        if (list.isEmpty()) {
            if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()) {
                oneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                mOneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);
            }

            return;
        } else {
            oneParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            mOneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);
        }
        if (RoomControler.isStudentVideoSequence()) {
            OnetoManyLayoutUtil.getSortPlayingList(list);
        } else {
            OnetoManyLayoutUtil.getSortPlayingListBigRoom(list);
        }
        // The sorted list goes to the up-down layout's top handler.
        TkUpAndDownLayout.getInstance().onChangeVideoUp(list);
    }

    /**
     * 上下布局  底部
     */
    public static void videoBottomPadLayout(Context mContext, boolean isRoomHide, OneToManyRootHolder oneToManyRootHolder, ArrayList<VideoItemToMany> list, int mScreenValueWidth, int mScreenValueHeight, int toolbarHeight, int videoWidth, int videoHeight, int allMargin) {

        // Mirror of videoTopPadLayout; here the pager and dots are pinned to the bottom edge.
        RelativeLayout.LayoutParams tParams = (RelativeLayout.LayoutParams) oneToManyRootHolder.rel_wb.getLayoutParams();
        RelativeLayout.LayoutParams tParams_0 = (RelativeLayout.LayoutParams) oneToManyRootHolder.rel_wb_container.getLayoutParams();
        RelativeLayout.LayoutParams tParams_00 = (RelativeLayout.LayoutParams) oneToManyRootHolder.fl_share_screen.getLayoutParams();
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) oneToManyRootHolder.vpVideolist.getLayoutParams();
        RelativeLayout.LayoutParams tParams_1 = (RelativeLayout.LayoutParams) oneToManyRootHolder.rl_banner_dian.getLayoutParams();

        removeRules(tParams_0);
        removeRules(tParams);
        removeRules(tParams_00);
        removeRules(tParams_1);
        removeRules(layoutParams);

        oneToManyRootHolder.rel_wb_container.setLayoutParams(tParams_0);

        //翻页layout
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        oneToManyRootHolder.vpVideolist.setLayoutParams(layoutParams);
        //小圆点layout
        tParams_1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        oneToManyRootHolder.rl_banner_dian.setLayoutParams(tParams_1);
        //分享屏幕layout
        oneToManyRootHolder.fl_share_screen.setLayoutParams(tParams_00);
        oneToManyRootHolder.rel_wb.setLayoutParams(tParams);
        //单个视频item的高宽
        int item_height = (int) (mScreenValueHeight * 16.0 / 100.0);
        int item_width = item_height * videoWidth / (videoHeight);
        RelativeLayout.LayoutParams oneParams = (RelativeLayout.LayoutParams) oneToManyRootHolder.speak_rl_zw.getLayoutParams();
        removeRules(oneParams);

        // Same centering as the top layout, but with no fallback when the row is wider than the
        // screen, so leftMargin can go negative.
        if (VideoViewPagerManager.getInstance().isOpenViewPager() && VideoViewPagerManager.getInstance().getMlist().size() <= 6) {
            oneParams.leftMargin = (mScreenValueWidth - (VideoViewPagerManager.getInstance().getMlist().size() + 1) * item_width) / 2 - allMargin;
        } else {
            oneParams.leftMargin = (mScreenValueWidth -
                    (list.size() + 1) * item_width) / 2;
        }
        // Puts the placeholder's bottom edge above the toolbar and two margins. Example: 1080 -
        // 173 - 100 - 20 = 787.
        oneParams.topMargin = mScreenValueHeight - item_height - toolbarHeight - allMargin * 2;
        oneParams.width = item_width;
        oneParams.height = item_height;
        oneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);
        // Same visibility rules as the top layout, including the pager check overriding the
        // publishing-teacher check.
        if (isRoomHide) {
            if (!RoomSession.isClassBegin || RoomInfo.getInstance().getRoomType() != 4 && RoomInfo.getInstance().getRoomType() != 7 && !TKUserUtil.mySelf_isPatrolAndParent()) {
                if (!RoomSession.playingList.isEmpty() && RoomSession.playingList.get(0).getRole() == 0 && RoomSession.playingList.get(0).getPublishState() > 0) {
                    oneToManyRootHolder.tk_iv_zhanwei.setVisibility(View.GONE);
                }
                if (RoomControler.isOpenVideoPager()) {
                    oneToManyRootHolder.tk_iv_zhanwei.setVisibility(View.VISIBLE);
                }
                oneToManyRootHolder.speak_rl_zw.setVisibility(View.VISIBLE);
            }
        } else {
            oneToManyRootHolder.speak_rl_zw.setVisibility(View.GONE);
        }


        //调整占位图布局，无视频时居中，否则去掉居中
        oneParams = (RelativeLayout.LayoutParams) oneToManyRootHolder.speak_rl_zw.getLayoutParams();
        // An empty list centers the placeholder unless this user has the pager open, and returns
        // before sorting.
        if (list.isEmpty()) {
            if (!VideoViewPagerManager.getInstance().isOpenViewPagerSelf()) {
                oneParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
                oneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);
            }
            return;
        } else {
            oneParams.removeRule(RelativeLayout.CENTER_HORIZONTAL);
            oneToManyRootHolder.speak_rl_zw.setLayoutParams(oneParams);
        }

        if (RoomControler.isStudentVideoSequence()) {
            OnetoManyLayoutUtil.getSortPlayingList(list);
        } else {
            OnetoManyLayoutUtil.getSortPlayingListBigRoom(list);
        }
        // The sorted list goes to the up-down layout's bottom handler.
        TkUpAndDownLayout.getInstance().onChangeVideoDown(list);
    }
}
