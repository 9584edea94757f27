/*
 * Builds one video tile from an inflated layout, places a rounded video renderer beneath its other
 * children, and updates the tile's size and audio icon. Construction runs initView. After that,
 * setParentLayoutParams sizes the tile and setVolumeStatus maps a user's publish state to the
 * volume icon.
 */
package com.zalnotra.ui.holder;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zalnotra.R;
import com.zalnotra.tools.CustomizedManage;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.velmeren.room.entity.RoomUser;

/**
 * VideoView及各种状态
 */
public class VideoItem extends BaseVideoItem {
    public boolean isFirstMove;
    public ImageView img_close;//取消全屏
    public boolean isClose;//是否需要切换为小窗口
    public ImageView ivRRetract;
    public ImageView ivLRetract;

    public VideoItem (Activity activity) {
        initView(activity);
    }

    @Override
    public void initView(Activity activity) {
        // Inflating with a null root ignores the root's own layout_ attributes, so the tile's size
        // comes from setParentLayoutParams. parent is set before super.initView runs.
        parent=(TkVideoRelativeLayout)LayoutInflater.from(activity).inflate(R.layout.tk_item_video_frame_many,null);
        super.initView(activity);

        sf_video = TkVideoViewCatchUtils.getmInstance().getRenderer(parent.getContext(), KeyBoardUtil.dp2px(activity,4));
        // Index 0 puts the renderer first among rlVideoRoot's children, so later children draw
        // over it.
        rlVideoRoot.addView(sf_video, 0);
        TkVideoViewCatchUtils.getmInstance().onSetRadius(rlVideoRoot, KeyBoardUtil.dp2px(activity,4));

        ivLRetract = parent.findViewById(R.id.ll_retract);
        ivRRetract = parent.findViewById(R.id.ll_r_retract);
        img_close=parent.findViewById(R.id.img_close);
    }

    @Override
    public void setParentLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        parent.setLayoutParams(layoutParams);
        // The params are applied on every call, but the base resize runs only when the width or
        // height differs from parentWid and parentHid. Two calls with 320x180 skip the base resize
        // the second time.
        if(parentWid==layoutParams.width && parentHid == layoutParams.height){
            return;
        }
        super.setParentLayoutParams(layoutParams);
    }

    public void setVolumeStatus(RoomUser item){

        int publishState = item.getPublishState();
        boolean isDisableAudio = item.isDisableAudio();

        if (publishState == 0 ) {
            img_volume.setVisibility(View.GONE);
            return;
        }

        // With audio not disabled, states 1 and 3 show the open icon and states 2 and 4 show the
        // off icon. Any other non-zero state leaves the icon as it was.
        if (!isDisableAudio) {
            if (publishState == 1 || publishState == 3) {
                img_volume.setVisibility(View.VISIBLE);
                img_volume.setImageResource(CustomizedManage.getInstance().getAudioIconOpen());
            } else if (publishState == 2 || publishState == 4) {
                img_volume.setVisibility(View.VISIBLE);
                img_volume.setImageResource(CustomizedManage.getInstance().getAudioIconOff());
            }
        } else {
            img_volume.setVisibility(View.VISIBLE);
            img_volume.setImageResource(R.drawable.tk_volume_unused);
        }

    }
}
