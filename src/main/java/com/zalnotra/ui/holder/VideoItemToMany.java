/*
 * Builds a video tile for the multi-user layout that, beyond the base tile, shows a scale icon, a
 * speaker icon, a pen icon and a raise-hand animation. After initView inflates the layout,
 * setParentLayoutParams sizes the tile and derives the icon and animation sizes from it.
 * setPenStatus, setSpeakerStatue and setVolumeStatus read a RoomUser's properties and the shared
 * RoomSession flags to decide what shows. setPenStatus ends by calling setSpeakerStatue, so a
 * visible speaker icon always wins over the pen icon.
 */
package com.zalnotra.ui.holder;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.apache.commons.lang3.StringUtils;
import com.airbnb.lottie.LottieAnimationView;
import com.zalnotra.R;
import com.zalnotra.room.RoomSession;
import com.zalnotra.room.SetRoomInfor;
import com.zalnotra.tools.CustomizedManage;
import com.zalnotra.tools.Tools;
import com.zalnotra.ui.view.ToolsView;
import com.zalnotra.utils.TKUserUtil;
import com.zalnotra.viewutils.CommonUtil;
import com.velmeren.room.entity.RoomUser;

public class VideoItemToMany extends BaseVideoItem {
    public boolean isShow = false;
    public ImageView tk_img_scale_video;
    public ImageView iv_sperker;
    public View speaker_bg;
    public LottieAnimationView mLottieAnimationView;
    public int page, number;
    public boolean isShowBig = false;//是否在放大
    public boolean isOnlyShowTeachersAndVideos = true;
    /**
     * A non-empty tk_vicecamera hides the pen icon in setSpeakerStatue and setPenStatus; null and
     * empty strings both count as empty.
     */
    public String tk_maincamera, tk_vicecamera;
    // 视频组（放视频画面）、背景、关闭视频时的底图、标签层、名字栏、名字
    public ViewGroup rel_group;
    public View re_background, bg_video_back, rel_video_label, lin_name_label;
    public TextView tv_name_new;

    public VideoItemToMany (Activity activity) {
        initView(activity);
    }

    @Override
    public void initView(Activity activity) {
        parent=(TkVideoRelativeLayout) LayoutInflater.from(activity).inflate(R.layout.tk_item_video_frame_one_to_many,null);
        super.initView(activity);
        speaker_bg = parent.findViewById(R.id.speaker_bg);
        mLottieAnimationView = parent.findViewById(R.id.animation_view);
        tk_img_scale_video = parent.findViewById(R.id.tk_img_scale_video);
        iv_sperker=parent.findViewById(R.id.iv_sperker);
        // These fields are aliases of inherited views rather than separate lookups, so a change
        // through either name affects the same view.
        rel_group = rlVideoRoot;
        re_background = parent.findViewById(R.id.re_background);
        bg_video_back = parent.findViewById(R.id.bg_video_back);
        rel_video_label = parent.findViewById(R.id.rel_video_label);
        lin_name_label = rlButtom;
        tv_name_new = txt_name;
    }

    @Override
    public String toString() {
        return "VideoItemToMany{" +
                "peerid='" + peerid + '\'' +
                '}';
    }

    @Override
    public void setParentLayoutParams(RelativeLayout.LayoutParams layoutParams) {
        parent.setLayoutParams(layoutParams);

        // When the size is unchanged, the base resize is skipped. The renderer's params are still
        // brought to the new width and height if they differ, and then the method returns.
        if(parentWid==layoutParams.width && parentHid == layoutParams.height){
            if(sf_video != null && sf_video.getLayoutParams()!=null){
                ViewGroup.LayoutParams videoParams = sf_video.getLayoutParams();
                if(videoParams.width != layoutParams.width || videoParams.height != layoutParams.height){
                    videoParams.width = layoutParams.width;
                    videoParams.height = layoutParams.height;
                    sf_video.setLayoutParams(videoParams);
                }
            }
            return;
        }

        super.setParentLayoutParams(layoutParams);

        // This cast requires the scale icon's layout params to be RelativeLayout params; any other
        // params type throws ClassCastException.
        RelativeLayout.LayoutParams scaleParams = (RelativeLayout.LayoutParams) tk_img_scale_video.getLayoutParams();

        // The pen icon's width, read after the base call, becomes both sides of the square scale
        // and speaker icons.
        int marginWid = img_pen_new.getLayoutParams().width;
        scaleParams.height = scaleParams.width = marginWid;
        tk_img_scale_video.setLayoutParams(scaleParams);
        ViewGroup.LayoutParams sperkerParams = iv_sperker.getLayoutParams();
        sperkerParams.height = sperkerParams.width = marginWid;
        iv_sperker.setLayoutParams(sperkerParams);

        RelativeLayout.LayoutParams animationParams = (RelativeLayout.LayoutParams) mLottieAnimationView.getLayoutParams();
        // The animation takes half the tile in each direction using integer division, so a 401x300
        // tile gives 200x150.
        animationParams.height = layoutParams.height/2;
        animationParams.width = layoutParams.width/2;
        mLottieAnimationView.setLayoutParams(animationParams);

    }

    public void setOnlyShowTeachersAndVideos(boolean onlyShow){
        isOnlyShowTeachersAndVideos = onlyShow;
    }

    public void setSpeakerStatue(RoomUser item){
        // A visible speaker icon forces the pen icon hidden and ends the method.
        if(iv_sperker.getVisibility() == View.VISIBLE){
            img_pen_new.setVisibility(View.GONE);
            return;
        }

        // Otherwise the pen shows only if Tools.isTure accepts the candraw property, class has
        // begun and tk_vicecamera is empty.
        if(Tools.isTure(item.getProperties().get("candraw"))&& RoomSession.isClassBegin){
            img_pen_new.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(tk_vicecamera)){
                img_pen_new.setVisibility(View.GONE);
            }else {
                img_pen_new.setVisibility(View.VISIBLE);
            }

        }else{
            img_pen_new.setVisibility(View.GONE);
        }
    }

    public void setPenStatus(Context context,RoomUser model,ToolsView toolsView){

        if(Tools.isTure(model.getProperties().get("candraw"))&& RoomSession.isClassBegin){
            img_pen_new.setVisibility(View.VISIBLE);

            if (!StringUtils.isEmpty(tk_vicecamera)){
                img_pen_new.setVisibility(View.GONE);
            }else {
                img_pen_new.setVisibility(View.VISIBLE);
            }

            // For the local user only, drawing rights show the tool panel unless the screen is
            // being shared. Losing drawing rights hides the panel whether or not sharing is on.
            if(model.getPeerId().equals(TKUserUtil.mySelf().getPeerId())){
                if(toolsView != null && !RoomSession.isShareScreen){
                    toolsView.showTools(true);
                }
            }
        }else{
            img_pen_new.setVisibility(View.GONE);
            if(model.getPeerId().equals(TKUserUtil.mySelf().getPeerId())){
                if(toolsView != null ){
                    toolsView.showTools(false);
                }
            }
        }

        // With a primaryColor key, a non-empty value recolors the pen icon and the tool pen only
        // when toolsView is present; an empty value or a null toolsView does nothing. Without the
        // key, SetRoomInfor assigns the colour.
        if(model.getProperties().containsKey("primaryColor")){
            String color = (String) model.getProperties().get("primaryColor");
            if(!TextUtils.isEmpty(color)){
                if(toolsView != null){
                    CommonUtil.changeBtimapColor(img_pen_new,color);
                    toolsView.setToolPenColor();
                }
            }
        }else{
            SetRoomInfor.getInstance().setUserPenColor(context,model);
        }
        // This is reapplied last so the speaker-icon rule overrides the pen visibility set above.
        setSpeakerStatue(model);
    }

    public void setVolumeStatus(RoomUser item){

        int publishState = item.getPublishState();
        boolean isDisableAudio = item.isDisableAudio();

        // Unlike VideoItem, state 0 does not return early, so the raise-hand update below runs on
        // every call.
        if (publishState == 0 ) {
            img_volume.setVisibility(View.GONE);
        } else {
            if (!isDisableAudio) {
                if (publishState == 1 || publishState == 3) {
                    img_volume.setVisibility(View.VISIBLE);
                    img_volume.setImageResource(CustomizedManage.getInstance().getAudioIconOpen());
                }else if (publishState == 2 || publishState == 4) {
                    img_volume.setVisibility(View.VISIBLE);
                    img_volume.setImageResource(CustomizedManage.getInstance().getAudioIconOff());
                }
            } else {
                img_volume.setVisibility(View.VISIBLE);
                img_volume.setImageResource(R.drawable.tk_volume_unused);
            }
        }

        // Posted to the view's message queue, so the visibility change runs later on the UI
        // thread. INVISIBLE keeps the animation's space in the layout.
        mLottieAnimationView.post(()->{
            if(mLottieAnimationView !=null)
                mLottieAnimationView.setVisibility(item.isRaiseHand()? View.VISIBLE:View.INVISIBLE);

        });


    }

}
