/*
 * Shows, hides and fills the full-screen video of a given user inside a wrapper layout, lays an
 * optional watermark image over that video, and toggles an "in background" notice.
 * changeFullScreenState decides visibility from room settings, grouping state and the user's
 * publish state, starts playback into the wrapper's surface renderer, then calls showWaterMark
 * when the room has watermark settings. showWaterMark loads the image with Glide and sizes it
 * after loading through the static bitmapWidth and bitmapHeight, which hold the most recently
 * loaded image's size.
 */
package com.zalnotra.viewutils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import org.apache.commons.lang3.StringUtils;
import com.zalnotra.R;
import com.zalnotra.room.RoomControler;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.setting.NetworkStatusPopupWindow;
import com.zalnotra.ui.holder.TKBaseRootHolder;
import com.zalnotra.ui.holder.TkSurfaceViewRenderer;
import com.zalnotra.utils.StartGroupingDataUtil;
import com.zalnotra.utils.TKUserUtil;
import com.velmeren.room.TKRoomManager;
import com.velmeren.room.entity.RoomUser;

import org.tkwebrtc.RendererCommon;

public class FullScreenControlUtil {

    private static boolean isadd = false;
    /**
     * Intrinsic size of the latest watermark image, written in the Glide callback and read in the
     * posted layout step.
     */
    private static int bitmapWidth;
    private static int bitmapHeight;

    public static void changeFullScreenState(Activity mContext, RelativeLayout videoview_wrap, RoomUser
            teacherUser, boolean isAutoCancleFullScreenVideo) {
        if (videoview_wrap == null) {
            return;
        }
        TkSurfaceViewRenderer surfaceViewRenderer;
        ImageView bg;
        ImageView img;
        surfaceViewRenderer = videoview_wrap.findViewById(R.id.fullscreen_sf_video);
        bg = videoview_wrap.findViewById(R.id.fullscreen_bg_video_back);
        img = videoview_wrap.findViewById(R.id.fullscreen_img_video_back);

        // The wrapper and its three child views are hidden when auto cancel is off, the room is
        // not in full-screen video mode, or there is no user with a peer id.
        if (!isAutoCancleFullScreenVideo || !RoomControler.isFullScreenVideo() || teacherUser == null || teacherUser.getPeerId().isEmpty()) {
            surfaceViewRenderer.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
            bg.setVisibility(View.INVISIBLE);
            videoview_wrap.setVisibility(View.GONE);
            return;
        }

        // Starts hidden and is shown again below only when this client should see the user.
        videoview_wrap.setVisibility(View.GONE);
        // A student inside a group sees the wrapper only if the user has role 0 and a group id, or
        // teacher sync is on, and also the group ids match or sync is on; anyone else gets it
        // shown at this step.
        if (TKUserUtil.mySelf_isStudent() && StartGroupingDataUtil.myselyInGroup()) {
            if (
                    (teacherUser.getRole() == 0 && !StringUtils.isEmpty(StartGroupingDataUtil.getThisUserGroupId(teacherUser)))
                            || StartGroupingDataUtil.teacherSynchronize) {
                if (StartGroupingDataUtil.getMyGroupId().equals(StartGroupingDataUtil.getThisUserGroupId(teacherUser))
                        || StartGroupingDataUtil.teacherSynchronize) {
                    videoview_wrap.setVisibility(View.VISIBLE);
                }
            }
        } else {
            videoview_wrap.setVisibility(View.VISIBLE);
        }

        // Video is shown only for publish state 2 or 3 with video present; any other state hides
        // everything and returns before playback starts.
        if (!(teacherUser.getPublishState() > 1 && teacherUser.getPublishState() < 4 && teacherUser.isHasVideo())) {
            surfaceViewRenderer.setVisibility(View.INVISIBLE);
            img.setVisibility(View.INVISIBLE);
            bg.setVisibility(View.INVISIBLE);
            videoview_wrap.setVisibility(View.GONE);
            return;
        }
        surfaceViewRenderer.setVisibility(View.VISIBLE);
        bg.setVisibility(View.INVISIBLE);
        img.setVisibility(View.INVISIBLE);

        // Mirroring is set only for another user's stream; for this client's own stream the
        // renderer keeps its current mirror setting.
        if (!TKUserUtil.mySelf().getPeerId().equals(teacherUser.getPeerId())) {
            surfaceViewRenderer.setMirror(RoomControler.isRemoteVideoMirror());
        }

        // With a main camera set, that camera's stream is played; otherwise the user's default
        // video.
        if (teacherUser.getTkMainCamera() != null) {
            TKRoomManager.getInstance().playVideo(teacherUser.getPeerId(), surfaceViewRenderer,
                    RendererCommon.ScalingType.SCALE_ASPECT_BALANCED, teacherUser.getTkMainCamera());
        } else {
            TKRoomManager.getInstance().playVideo(teacherUser.getPeerId(), surfaceViewRenderer,
                    RendererCommon.ScalingType.SCALE_ASPECT_BALANCED);
        }
        // Both z-order calls lift this surface above other surfaces in the window so the
        // full-screen video is not covered.
        surfaceViewRenderer.setZOrderMediaOverlay(true);
        surfaceViewRenderer.setZOrderOnTop(true);

        //视频加水印
        if (!TextUtils.isEmpty(RoomInfo.getInstance().getPosition())
                && !TextUtils.isEmpty(RoomInfo.getInstance().getWatermark_path())
                && !TextUtils.isEmpty(RoomInfo.getInstance().getOpacity())
                && !TextUtils.isEmpty(RoomInfo.getInstance().getImgsize())) {
            // A watermark is drawn only over a role 0 user's video, and only when position, image
            // path, opacity and size are all set.
            if (teacherUser.getRole() == 0) {
                int count = videoview_wrap.getChildCount();
                // showWaterMark appends its ImageView as the last child; with more than four
                // children the last one is removed first, so repeated calls replace the watermark
                // instead of stacking it.
                if (count > 4) {
                    videoview_wrap.removeView(videoview_wrap.getChildAt(videoview_wrap.getChildCount() - 1));
                }
                showWaterMark(videoview_wrap, videoview_wrap.findViewById(R.id.fullscreen_sf_video), mContext);
            }
        }

    }

    /**
     * Always returns true; the image appears only after Glide finishes loading, and a failed load
     * leaves an empty ImageView in the parent.
     */
    public static boolean showWaterMark(RelativeLayout parent, View video, Activity activity) {
        final ImageView imageView = new ImageView(activity);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        parent.addView(imageView);
        final RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        Glide.with(activity).load(RoomInfo.getInstance().getWatermark_path())
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                        bitmapWidth = resource.getIntrinsicWidth();
                        bitmapHeight = resource.getIntrinsicHeight();
                        // Posted so it runs after the RelativeLayout params set at the end of the
                        // method are in place, even when Glide calls back at once from its cache.
                        imageView.post(() -> {
                            ViewGroup.LayoutParams linearParams = parent.getLayoutParams();
                            // The parent takes the video's measured size so the alignment rules
                            // below put the watermark at the video's corners.
                            linearParams.height = video.getMeasuredHeight();
                            linearParams.width = video.getMeasuredWidth();
                            parent.setLayoutParams(linearParams);
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                            // Height is imgsize percent of the video height and width keeps the
                            // image ratio: imgsize "10", a video 720 high and a 200x100 image give
                            // 72 high by 144 wide.
                            layoutParams.height = (int) (Float.parseFloat(RoomInfo.getInstance().getImgsize()) / 100 * video.getMeasuredHeight());
                            if (bitmapWidth != 0) {
                                layoutParams.width = (int) ((float) bitmapWidth * layoutParams.height / bitmapHeight);
                            }

                            /**
                             *     1:左上    2:左下
                             *     3:右上    其他:右下
                             */
                            if ("1".endsWith(RoomInfo.getInstance().getPosition())) {
                                // "1".endsWith(p) is true only for "1" or an empty string, and the
                                // caller has ruled out an empty position, so each test here acts
                                // as an equality check.
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            } else if ("2".endsWith(RoomInfo.getInstance().getPosition())) {
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                            } else if ("3".endsWith(RoomInfo.getInstance().getPosition())) {
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            } else {
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                            }
                            imageView.setLayoutParams(layoutParams);
                        });
                        // Returning false lets Glide still put the drawable into the ImageView.
                        return false;
                    }
                }).into(imageView);
        // Alpha comes from the room opacity passed with 100 to NetworkStatusPopupWindow.chuFa; the
        // opacity must parse as an integer.
        imageView.setAlpha((float) NetworkStatusPopupWindow.chuFa(100L, Integer.parseInt(RoomInfo.getInstance().getOpacity())));
        layoutParams.setMargins(0, 0, 0, 0);
        // These WRAP_CONTENT params are replaced by sized ones once the image has loaded.
        imageView.setLayoutParams(layoutParams);
        return true;
    }


    /**
     * Shows the holder's background notice with the teacher text for role 0 and the student text
     * for any other role, or hides it.
     */
    public static void changeInBackground(Context mContext, TKBaseRootHolder tkBaseRootHolder,
                                          boolean isInBackground, int role) {
        if (isInBackground) {
            tkBaseRootHolder.fullscreen_inback.setVisibility(View.VISIBLE);
            if (role == 0) {
                tkBaseRootHolder.fullscreen_inback_txt.setText(R.string.tea_background);
            } else {
                tkBaseRootHolder.fullscreen_inback_txt.setText(R.string.stu_background);
            }
        } else {
            tkBaseRootHolder.fullscreen_inback.setVisibility(View.GONE);
        }
    }

    /**
     * Same as the holder version but finds the notice views inside the given wrapper; a null
     * wrapper does nothing.
     */
    public static void changeInBackground(RelativeLayout re_video_wrap, boolean isInBackground, int role) {
        if (re_video_wrap == null) return;
        RelativeLayout relativeLayout = re_video_wrap.findViewById(R.id.re_suf_background);
        TextView tv_inback = re_video_wrap.findViewById(R.id.tv_inback);
        if (isInBackground) {
            relativeLayout.setVisibility(View.VISIBLE);
            if (role == 0) {
                tv_inback.setText(R.string.tea_background);
            } else {
                tv_inback.setText(R.string.stu_background);
            }
        } else {
            relativeLayout.setVisibility(View.GONE);
        }
    }


}
