/*
 * Holds the views of one video tile and sizes them to the tile. `initView` binds the child views
 * from `parent`, may put a Tencent cloud video view underneath them, and loads the trophy icon.
 * `showWaterMark` adds a watermark image once, built from the `RoomInfo` settings.
 * `setParentLayoutParams` scales the controls and text from the tile height, kept within bounds
 * taken from the screen height. `showReward` shows or hides the reward row. `parent` must be
 * assigned before `initView`, and `initView` must run before the other methods, since they use the
 * views it fills in.
 */
package com.zalnotra.ui.holder;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.zalnotra.R;
import com.zalnotra.entity.RewardTilte;
import com.zalnotra.room.RoomInfo;
import com.zalnotra.room.RoomMediaManager;
import com.zalnotra.setting.NetworkStatusPopupWindow;
import com.zalnotra.tools.KeyBoardUtil;
import com.zalnotra.tools.ScreenScale;
import com.zalnotra.tools.TkVideoViewCatchUtils;
import com.zalnotra.ui.activity.TKBaseActivity;
import com.zalnotra.viewutils.SendGiftPopUtils;
import com.quarero.view.AutoHScrollView;
import com.tencent.rtmp.ui.TXCloudVideoView;

public abstract class BaseVideoItem {
    public Activity mActivity;
    public TkVideoRelativeLayout parent;
    public ImageView img_volume, img_pen_new, img_video_back;
    public ProgressBar volume_bar;
    public TextView txt_name, txt_gift_num, tvCenterText, txt_reward_title;
    /**
     * Starts as an empty string, so `getPeerid` returns "" until a value is assigned.
     */
    public String peerid = "";
    public String rewardId;
    public int role = -1;
    public ViewGroup lin_gift;
    public AutoHScrollView SVAuto;
    public ImageView icon_gif;
    public ImageView ivRewardIcon;
    public ImageView ivWaterMark;
    public TkSurfaceViewRenderer sf_video;
    public TXCloudVideoView txsf_video;
    public float moveLeft;
    public float moveTop;
    public float moveScale;
    public boolean canMove = false;
    public boolean isDrag;
    /**
     * Written by `setParentLayoutParams` from the tile's requested width and height.
     */
    public int parentWid;
    public int parentHid;
    /**
     * Intrinsic size of the loaded watermark image; both stay 0 until Glide delivers it, and
     * `setParentLayoutParams` falls back to a square watermark while the width is 0.
     */
    public int bitmapWidth, bitmapHeight;
    public RelativeLayout rlVideoRoot;
    public View view_choose_selected;
    public RelativeLayout rlButtom;
    public VideoState videoState = VideoState.defult;
    public boolean isRewardShow = false;


    public void initView(Activity activity) {
        mActivity = activity;

        rlVideoRoot = (RelativeLayout) parent.findViewById(R.id.rlVideoRoot);
        rlButtom = (RelativeLayout) parent.findViewById(R.id.rlButtom);

        // Passes the tile and 4 dp, converted to pixels, to `TkVideoViewCatchUtils.onSetRadius`.
        TkVideoViewCatchUtils.getmInstance().onSetRadius(parent, KeyBoardUtil.dp2px(mActivity, 4));
        // The cloud video view goes in at index 0, so every later child of `rlVideoRoot` is drawn
        // above it.
        if (RoomMediaManager.getInstance().initTxVideo()) {
                txsf_video = new TXCloudVideoView(mActivity);
                rlVideoRoot.addView(txsf_video, 0);
                // `addView` gives the new view default layout params; the posted runnable replaces
                // their size with match-parent on both axes.
                txsf_video.post(() -> {
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) txsf_video.getLayoutParams();
                    params.width = RelativeLayout.LayoutParams.MATCH_PARENT;
                    params.height = RelativeLayout.LayoutParams.MATCH_PARENT;
                    txsf_video.setLayoutParams(params);
                });
        } else {
            // When the cloud video is not used, any cloud view still held from an earlier
            // `initView` call is detached.
            if (null != txsf_video) {
                TkVideoViewCatchUtils.getmInstance().removeSelfFromParent(txsf_video);
            }
        }

        img_video_back = (ImageView) parent.findViewById(R.id.img_video_back);
        tvCenterText = (TextView) parent.findViewById(R.id.tvCenterText);
        volume_bar = (ProgressBar) parent.findViewById(R.id.volume_bar);
        img_volume = (ImageView) parent.findViewById(R.id.img_volume);
        txt_name = (TextView) parent.findViewById(R.id.txt_name);
        img_pen_new = (ImageView) parent.findViewById(R.id.img_pen_new);
        SVAuto = (AutoHScrollView) parent.findViewById(R.id.SVAuto);
        lin_gift = (ViewGroup) parent.findViewById(R.id.lin_gift);
        icon_gif = (ImageView) parent.findViewById(R.id.icon_gif);
        txt_gift_num = (TextView) parent.findViewById(R.id.txt_gift_num);

        ivRewardIcon = (ImageView) parent.findViewById(R.id.ivRewardIcon);
        txt_reward_title = (TextView) parent.findViewById(R.id.txt_reward_title);

        view_choose_selected = parent.findViewById(R.id.view_choose_selected);

        // Glide refuses to start a load for a destroyed activity, so the trophy load is skipped
        // while the activity is finishing or gone.
        if (!activity.isFinishing() && !mActivity.isDestroyed()) {
            // The icon is loaded only when exactly one trophy icon is known; with none or several,
            // `icon_gif` keeps what its layout set.
            if (SendGiftPopUtils.trophy_icon != null && SendGiftPopUtils.trophy_icon.size() == 1) {
                Glide.with(activity).load(SendGiftPopUtils.trophy_icon.get(0)).
                        diskCacheStrategy(DiskCacheStrategy.ALL).
                        into(icon_gif);
            }
        }

    }

    public void showWaterMark() {
        //创建logo水印
        if (RoomInfo.getInstance().getRoomType() == 8) {
            // Rooms whose type is 8 get no watermark.
            return;
        }
        // All four settings are needed, because each is parsed or used below; if any is empty,
        // nothing is added.
        if (TextUtils.isEmpty(RoomInfo.getInstance().getPosition())
                || TextUtils.isEmpty(RoomInfo.getInstance().getWatermark_path())
                || TextUtils.isEmpty(RoomInfo.getInstance().getOpacity())
                || TextUtils.isEmpty(RoomInfo.getInstance().getImgsize())
        ) {
            return;
        }

        // The watermark is built only once; later calls change nothing, even if the room settings
        // have changed since.
        if (null == ivWaterMark) {
            ivWaterMark = new ImageView(mActivity);
            ivWaterMark.setAdjustViewBounds(true);
            ivWaterMark.setScaleType(ImageView.ScaleType.FIT_XY);
            rlVideoRoot.addView(ivWaterMark);
            // `addView` has already given the image layout params, so `imgParam` is non-null; the
            // rules below are set on it before the image finishes loading.
            RelativeLayout.LayoutParams imgParam = (RelativeLayout.LayoutParams) ivWaterMark.getLayoutParams();
            Glide.with(mActivity).load(RoomInfo.getInstance().getWatermark_path())
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            // Returning false lets Glide go on with its normal failure handling
                            // for the target.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Once the image arrives, its size sets the view's aspect ratio.
                            // Example: with imgsize "10" and a tile 300 px high, the height
                            // becomes 30. A 200×100 image then gets width 200·30/100 = 60.
                            bitmapWidth = resource.getIntrinsicWidth();
                            bitmapHeight = resource.getIntrinsicHeight();
                            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) ivWaterMark.getLayoutParams();
                            if (layoutParams != null) {
                                //假设用户没有设置
                                if (layoutParams.height <= 0 && null != parent.getLayoutParams()) {
                                    // Applies only when no height has been set yet and the tile
                                    // has layout params; imgsize is read as a percentage of the
                                    // tile height.
                                    layoutParams.height = (int) ((Float.parseFloat(RoomInfo.getInstance().getImgsize()) / 100) * parent.getLayoutParams().height);
                                }
                                layoutParams.width = (int) ((float) bitmapWidth * layoutParams.height / bitmapHeight);
                            }
                            ivWaterMark.setLayoutParams(layoutParams);
                            // Returning false still lets Glide put the drawable into
                            // `ivWaterMark`.
                            return false;
                        }
                    }).into(ivWaterMark);

            //设置属性位置
            int dp2Px = ScreenScale.getScaleValueByWidth(mActivity, 2);
            // `"1".endsWith(p)` holds only when `p` is "1" or empty, and empty was already ruled
            // out. So position 1 gives top-left, 2 bottom-left, 3 top-right, and any other value
            // bottom-right.
            if ("1".endsWith(RoomInfo.getInstance().getPosition())) {
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if ("2".endsWith(RoomInfo.getInstance().getPosition())) {
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            } else if ("3".endsWith(RoomInfo.getInstance().getPosition())) {
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            } else {
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                imgParam.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            }
            //设置透明度
            float opacity = (float) NetworkStatusPopupWindow.chuFa(100L, Integer.parseInt(RoomInfo.getInstance().getOpacity()));
            // The alpha is what `NetworkStatusPopupWindow.chuFa` returns for 100 and the opacity
            // setting; `Integer.parseInt` throws `NumberFormatException` if that setting is not an
            // integer.
            ivWaterMark.setAlpha(opacity);
            // Margins are 2 scaled units on the left, top and bottom, and four times that on the
            // right.
            imgParam.setMargins(dp2Px, dp2Px, dp2Px * 4, dp2Px);
            ivWaterMark.setLayoutParams(imgParam);
        }

    }


    /***
     * 根据父试图大小改变子控件大小
     */
    public void setParentLayoutParams(RelativeLayout.LayoutParams parentLayoutParams) {
        // Sizes below use the tile height h over 89 parts, kept between bounds taken from h2,
        // which is 16% of the screen height.
        parentWid = parentLayoutParams.width;
        parentHid = parentLayoutParams.height;
        int h2 = (int) (TKBaseActivity.mScreenValueHeight * 16 / 100.0f);
        RelativeLayout.LayoutParams videoFengeLayout = (RelativeLayout.LayoutParams) img_video_back.getLayoutParams();
        // The back image takes 56/89 of the tile height, with no bound applied.
        videoFengeLayout.height = (int) (parentLayoutParams.height * 56 / 89.0f);
        img_video_back.setLayoutParams(videoFengeLayout);
        // The bottom bar gets 30/89 of h, capped at 30/89 of h2 and floored at 12/89 of h2.
        // Example: with a screen height of 1000, h2 is 160, the cap is 53 and the floor is 21. A
        // tile 200 high gives 67, which is capped to 53; a tile 89 high keeps 30.
        int a1 = (int) (parentLayoutParams.height * 30 / 89.0f);
        int a2 = (int) (h2 * 30 / 89.0f);
        if (a1 > a2) {
            a1 = a2;
        } else {
            a2 = (int) (h2 * 12 / 89.0f);
            if (a1 < a2) {
                a1 = a2;
            }
        }
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) rlButtom.getLayoutParams();
        layoutParams.height = a1;
        rlButtom.setLayoutParams(layoutParams);

        // The square icons (pen, volume, gift, reward) get 14/89 of h, capped at 14/89 of h2 and
        // floored at 7/89 of h2; with h2 = 160, that keeps them between 12 and 25 px.
        int b1 = (int) (parentLayoutParams.height * 14 / 89.0f);
        int b2 = (int) (h2 * 14 / 89.0f);
        if (b1 > b2) {
            b1 = b2;
        } else {
            int c = (int) (h2 * 7 / 89.0f);
            if (b1 < c) {
                b1 = c;
            }
        }
        LinearLayout.LayoutParams lin_reward = (LinearLayout.LayoutParams) ivRewardIcon.getLayoutParams();
        LinearLayout.LayoutParams lin_gif = (LinearLayout.LayoutParams) icon_gif.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsVolume = (RelativeLayout.LayoutParams) img_volume.getLayoutParams();
        RelativeLayout.LayoutParams layoutParamsPen = (RelativeLayout.LayoutParams) img_pen_new.getLayoutParams();
        layoutParamsPen.height = b1;
        layoutParamsPen.width = b1;
        layoutParamsVolume.height = b1;
        layoutParamsVolume.width = b1;
        lin_gif.height = b1;
        lin_gif.width = b1;
        lin_reward.width = b1;
        lin_reward.height = b1;
        img_pen_new.setLayoutParams(layoutParamsPen);
        img_volume.setLayoutParams(layoutParamsVolume);
        icon_gif.setLayoutParams(lin_gif);
        ivRewardIcon.setLayoutParams(lin_reward);
        int c1 = (int) (parentLayoutParams.height * 2 / 89.0f);
        int c2 = (int) (h2 * 2 / 89.0f);
        // Whenever `c1` differs from `c2`, it is replaced, so the volume bar height is always 2/89
        // of h2, whatever the tile size.
        if (c1 > c2 || c1 < c2) {
            c1 = c2;
        }
        RelativeLayout.LayoutParams layoutParamsProcessBar = (RelativeLayout.LayoutParams) volume_bar.getLayoutParams();
        layoutParamsProcessBar.height = c1;
        volume_bar.setLayoutParams(layoutParamsProcessBar);

        // The text size in pixels follows the same scheme: 12/89 of h, capped at 12/89 of h2 and
        // floored at 7/89 of h2.
        int d1 = (int) (parentLayoutParams.height * 12 / 89.0f);
        int d2 = (int) (h2 * 12 / 89.0f);
        if (d1 > d2) {
            d1 = d2;
        } else {
            d2 = (int) (h2 * 7 / 89.0f);
            if (d1 < d2) {
                d1 = d2;
            }
        }

        txt_reward_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, d1);
        txt_gift_num.setTextSize(TypedValue.COMPLEX_UNIT_PX, d1);
        txt_name.setTextSize(TypedValue.COMPLEX_UNIT_PX, d1);
        tvCenterText.setTextSize(TypedValue.COMPLEX_UNIT_PX, d1);

        // The watermark is rescaled only while visible, to imgsize percent of the new tile height.
        // Its width keeps the image's aspect ratio, or equals the height if the image has not
        // loaded yet.
        if (null != ivWaterMark && ivWaterMark.getVisibility() == View.VISIBLE) {
            RelativeLayout.LayoutParams ivWaterMarkLayoutParams = (RelativeLayout.LayoutParams) ivWaterMark.getLayoutParams();
            ivWaterMarkLayoutParams.height = (int) ((Float.parseFloat(RoomInfo.getInstance().getImgsize()) / 100) * parentLayoutParams.height);
            int bitmapWidth = this.bitmapWidth;
            if (bitmapWidth != 0) {
                ivWaterMarkLayoutParams.width = (int) ((float) bitmapWidth * ivWaterMarkLayoutParams.height / bitmapHeight);
            } else {
                ivWaterMarkLayoutParams.width = ivWaterMarkLayoutParams.height;
            }

            ivWaterMark.setLayoutParams(ivWaterMarkLayoutParams);
        }
        // `sf_video` is not assigned here; when it is set, it is stretched to the tile's full
        // size.
        if (null != sf_video) {
            RelativeLayout.LayoutParams layoutParams1 = (RelativeLayout.LayoutParams) sf_video.getLayoutParams();
            layoutParams1.width = parentLayoutParams.width;
            layoutParams1.height = parentLayoutParams.height;
            sf_video.setLayoutParams(layoutParams1);
        }

    }


    /**
     * `rewardTilte` must be non-null even when hiding, because its name is read in both cases.
     */
    public void showReward(boolean isShow, RewardTilte rewardTilte) {
        txt_reward_title.setVisibility(isShow ? View.VISIBLE : View.GONE);
        parent.findViewById(R.id.vLineGifReward).setVisibility(isShow ? View.VISIBLE : View.GONE);
        ivRewardIcon.setVisibility(isShow ? View.VISIBLE : View.GONE);
        txt_reward_title.setText(rewardTilte.getName());

        if (isShow) {
            if (!TextUtils.isEmpty(rewardTilte.getIcon())) {
                // The reward icon URL is loaded when present; otherwise the built-in flower
                // drawable is shown.
                Glide.with(mActivity).load(rewardTilte.getIcon()).into(ivRewardIcon);
            } else {
                ivRewardIcon.setImageResource(R.drawable.tk_flower);
            }
        }

        this.isRewardShow = isShow;


        if (isShow) {
            // Posting waits for layout so the measured widths are real; the gift row starts
            // auto-scrolling only when it is wider than the tile.
            lin_gift.post(() -> {
                if (lin_gift.getMeasuredWidth() > parent.getMeasuredWidth()) {
                    SVAuto.onStartScroll();
                }
            });
        }

    }


    public String getPeerid() {
        return peerid;
    }
}
