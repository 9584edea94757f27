/*
 * Singleton that places video views for a speaker-beside-students layout: the teacher (role 0)
 * takes a column one fifth of the screen wide on the left or right, and the students share a strip
 * at the bottom. Each public layout call first filters the list for parent users, then
 * onChangeColumns stores the student count, strip size, column count and centring offset in
 * fields, then onChangeIndexAfter reads those fields to build each view's layout params. The
 * second step must run before the third, since placement depends only on the stored fields. Views
 * that are not in the default state get a placeholder with the computed params instead.
 */
package com.quarero.layout;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomSession;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.ui.holder.VideoItemToMany;
import com.zalnotra.ui.holder.VideoState;
import com.zalnotra.utils.DoubleShotUtils;
import com.zalnotra.utils.TKUserUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 多人老师左右布局（单摄像头）
 */
public class TkSpeakerLeftAndRightLayout {
    private int stuSize;//学生的个数
    private int stuWidth;//学生列表可以用的宽
    private int parentLeft;//学生列表的左边距
    private int stuHeight;//学生列表可以用的 宽高
    private int columns = 1;//学生列表中一行展示的数量
    private double wRatio;
    private double hRatio;
    //双摄像头相关
    private boolean isLiveDualVideo;
    //是否开启了大小流 切换
    private boolean isLiveSwitchDualVideo;
    /**
     * The aspect ratio is read once here, so a later change takes effect only after onRelease and
     * a new getInstance.
     */
    private  TkSpeakerLeftAndRightLayout(){
        wRatio = RoomInfo.getInstance().getWid_ratio();
        hRatio = RoomInfo.getInstance().getHid_ratio();
        if (mInstance != null) {// 抛异常
            throw new RuntimeException("instance is exist!");
        }
    }

    /**
     * volatile keeps the double-checked locking in getInstance from publishing a half-built
     * instance.
     */
    private volatile static TkSpeakerLeftAndRightLayout mInstance;
    public static TkSpeakerLeftAndRightLayout getInstance(){
        if (mInstance == null){
            synchronized (TkSpeakerLeftAndRightLayout.class){
                if (mInstance == null){
                    mInstance = new TkSpeakerLeftAndRightLayout();
                }
            }
        }
        return mInstance;
    }

    //老师在左侧
    public void onChangeSpeakerLeft(List<VideoItemToMany> videoItemToManyList) {
        videoItemToManyList = getParentItems(videoItemToManyList);
        onChangeColumns(videoItemToManyList);
        onChangeIndexAfter(0, videoItemToManyList, true);
    }
    //老师在右侧
    public void onChangeSpeakerRight(List<VideoItemToMany> videoItemToManyList) {
        videoItemToManyList = getParentItems(videoItemToManyList);
        onChangeColumns(videoItemToManyList);
        onChangeIndexAfter(0, videoItemToManyList, false);
    }

    /**
     * 过滤出家长端用户
     */
    private List<VideoItemToMany> getParentItems(List<VideoItemToMany> videoItemToManyList){
        // Filtering applies only when the local user is a parent and the session has user ids.
        // Role 0 items are kept, role 2 items are kept if their id matches a session user id, and
        // items with any other role are dropped.
        if (TKUserUtil.mySelf_isParent() && !RoomSession.getInstance().getUserIds().isEmpty()){
            List<VideoItemToMany> allParentItems = new ArrayList<>();
            for (VideoItemToMany videoItemToMany:videoItemToManyList){
                if (videoItemToMany.role == 0){
                    allParentItems.add(videoItemToMany);
                }else if(videoItemToMany.role == 2){
                    for (String currentUserId:RoomSession.getInstance().getUserIds()){
                        if (TextUtils.equals(DoubleShotUtils.getInstance().getUserId(videoItemToMany,true),currentUserId)){
                            allParentItems.add(videoItemToMany);
                            // break keeps an item from being added once per matching id.
                            break;
                        }
                    }
                }
            }
            return allParentItems;
        }else {
            return videoItemToManyList;
        }
    }

    /**
     * 排除老师，计算学生一行显示的列数
     * 如果视频框的高度小于可用高度的一半，按该高度重新计算列数
     */
    private boolean onChangeColumns(List<VideoItemToMany> videoItemToManyList) {
        // Reset each call so a stale dual-camera flag cannot shift student positions.
        isLiveDualVideo = false;
        boolean isChanged=false;
        stuSize = videoItemToManyList.size();
        if (stuSize == 0) {
            return false;
        }
        // Only the first item is checked for the teacher, so the teacher is expected at index 0.
        if (videoItemToManyList.get(0).role == 0) {
            stuSize = stuSize - 1;
        }
        if(RoomInfo.getInstance().getRoomType() == 4
                || RoomInfo.getInstance().getRoomType() == 7){
            // In room types 4 and 7, a second teacher entry (switch mode, or role 0 with a vice
            // camera at index 1) also leaves the student count.
            if(videoItemToManyList.size() > 1
                    && (isLiveSwitchDualVideo || (videoItemToManyList.get(1).role == 0 && !TextUtils.isEmpty(videoItemToManyList.get(1).tk_vicecamera)))){
                //直播下，老师双摄像头
                stuSize = stuSize - 1;
                isLiveDualVideo = true;
            }
        }
        // The student strip is 16% of the screen height, and its width is what remains after four
        // outer margins and the teacher column.
        stuHeight = (int) (16 * TKBaseActivity.mScreenValueHeight / (double) 100);
        stuWidth = TKBaseActivity.mScreenValueWidth - TKBaseActivity.allMargin * 4 - TKBaseActivity.mScreenValueWidth / 5;
        // This local shadows the field, which is only updated at the end.
        int columns = stuSize;
        parentLeft = 0;
        // If one row of all students would make each video shorter than half the strip, videos are
        // sized to half the strip and the column count is how many fit. Example: strip 800x160,
        // margin 5, ratio 4:3, 10 students gives 70 by 52.5, below 70, so videos are 93x70 and
        // 800/103 gives 7 columns.
        if (((stuWidth / (double) columns - TKBaseActivity.videoMargin * 2) / wRatio) * hRatio < stuHeight / (double) 2 - TKBaseActivity.videoMargin * 2) {
            int videoHeight = (int) (stuHeight / (double) 2 - TKBaseActivity.videoMargin * 2);
            int videoWidth = (int) (videoHeight / hRatio * wRatio);
            columns = stuWidth / (videoWidth + TKBaseActivity.videoMargin * 2);
        } else {
            // Otherwise all students share one row at full strip height, and any spare width is
            // split to centre them.
            int width = (int) (stuHeight * wRatio / hRatio);
            if (stuWidth > width * stuSize) {
                parentLeft = (stuWidth - width * stuSize) / 2;
            }
        }
        // Returns true when the column count equals the previous call's value; neither caller
        // reads it.
        if (this.columns == columns) {
            isChanged = true;
        }
        this.columns = columns;
        return isChanged;
    }

    private void onChangeIndexAfter(int startIndex, List<VideoItemToMany> videoItemToManyList, boolean isSpeakerleft) {
        for (int i = 0; i < videoItemToManyList.size(); i++) {
            VideoItemToMany videoItemToMany = videoItemToManyList.get(i);
            // Both callers pass 0, so every item is placed.
            if (i < startIndex) continue;
            RelativeLayout.LayoutParams layoutParams ;
            // Default-state items reuse their parent view's existing params, so the change applies
            // directly to that view.
            if ( videoItemToMany.videoState == VideoState.defult) {
                layoutParams = (RelativeLayout.LayoutParams) videoItemToMany.parent.getLayoutParams();
            } else {
                layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            if (videoItemToMany.role == 0) {
                layoutParams.topMargin = 0 ;
                layoutParams.width = TKBaseActivity.mScreenValueWidth / 5;
                layoutParams.height = (int) (layoutParams.width / wRatio * hRatio);
                // The teacher video is capped at half the screen height, with the width recomputed
                // from the ratio.
                if (layoutParams.height > TKBaseActivity.mScreenValueHeight / 2) {
                    layoutParams.height =  TKBaseActivity.mScreenValueHeight / 2;
                    layoutParams.width = (int) (layoutParams.height * wRatio / hRatio);
                }
                // On the right side, the margin also removes twice the status bar height when
                // isHaiping is set.
                layoutParams.leftMargin = isSpeakerleft ? TKBaseActivity.allMargin * 2 : TKBaseActivity.mScreenValueWidth - (TKBaseActivity.isHaiping ? TKBaseActivity.heightStatusBar * 2:0) - layoutParams.width - TKBaseActivity.allMargin * 2;
                if ((!TextUtils.isEmpty(videoItemToMany.tk_vicecamera) && !isLiveSwitchDualVideo) || (!TextUtils.isEmpty(videoItemToMany.tk_maincamera) && isLiveSwitchDualVideo)){
                    // A teacher entry with a second camera shrinks to a third, e.g. 384 becomes
                    // 128, and on the left it shifts right by that width.
                    layoutParams.width = layoutParams.width/3 ;
                    layoutParams.height = layoutParams.height/3;
                    layoutParams.leftMargin = isSpeakerleft ? TKBaseActivity.allMargin * 2 + layoutParams.width : TKBaseActivity.mScreenValueWidth - layoutParams.width - TKBaseActivity.allMargin * 2;
                }
            } else {
                layoutParams.width = stuWidth / columns - TKBaseActivity.videoMargin * 2;
                layoutParams.height = (int) (layoutParams.width / wRatio * hRatio);
                if (layoutParams.height > stuHeight) {
                    layoutParams.height = stuHeight;
                    layoutParams.width = (int) (layoutParams.height / hRatio * wRatio);
                }
                // The strip sits above the toolbar with two outer margins below it.
                layoutParams.topMargin = TKBaseActivity.mScreenValueHeight - TKBaseActivity.toolBarHeight - stuHeight - TKBaseActivity.allMargin * 2;
                // The slot index subtracts one when a teacher was counted out and one more for a
                // dual-video teacher. For [teacher, s1, s2], s1 gets slot 0. The column is slot %
                // columns, and on the left the offset also clears the teacher column.
                layoutParams.leftMargin = isSpeakerleft ? TKBaseActivity.allMargin * 2 + TKBaseActivity.mScreenValueWidth / 5 + TKBaseActivity.videoMargin * 2 + ((i - (isLiveDualVideo ? 1 : 0)) - (stuSize == videoItemToManyList.size() ? 0 : 1)) % columns * (layoutParams.width + TKBaseActivity.videoMargin * 2) + parentLeft : TKBaseActivity.allMargin * 2 + ((i - (isLiveDualVideo ? 1 : 0)) - (stuSize == videoItemToManyList.size() ? 0 : 1)) % columns * (layoutParams.width + TKBaseActivity.videoMargin * 2) + parentLeft;
                layoutParams.topMargin = layoutParams.topMargin + ((i - (isLiveDualVideo ? 1 : 0)) - (stuSize == videoItemToManyList.size() ? 0 : 1)) / columns * (layoutParams.height + TKBaseActivity.videoMargin * 2);
            }
            // Default views get the params and their placeholder is removed; other views get a
            // placeholder sized by the params.
            if ( videoItemToMany.videoState == VideoState.defult) {
                videoItemToMany.setParentLayoutParams(layoutParams);
                TkVideoZhanweiUtils.cleanPlaceHolder((ViewGroup) videoItemToMany.parent.getParent(), videoItemToMany.peerid);
            } else {
                TkVideoZhanweiUtils.addZhanWei(videoItemToMany, layoutParams);
            }
        }
    }

    /**
     * 设置开启了 大小流切换
     */
    public void setLiveSwitchDualVideo(boolean isLiveSwitchDualVideo) {
        this.isLiveSwitchDualVideo = isLiveSwitchDualVideo;
    }

    /**
     * 判断头部展示的老师，起来是不是小流视频框
     */
    public boolean isLiveSwitchDualVideo(){
        return isLiveSwitchDualVideo;
    }

    public void onAddVideo(String peerId, List<VideoItemToMany> videoItemToManyList) {}

    public void onDelVideo(String peerId, List<VideoItemToMany> videoItemToManyList) {}

    /**
     * Clearing the singleton lets the next getInstance rebuild it and read the ratios again.
     */
    public void onRelease() {
        mInstance = null;
    }
}
