/*
 * Singleton that drives the Umeng share SDK for WEIXIN. initShare registers the WEIXIN
 * credentials. onShare builds a web-page card and opens a bottom share board limited to WEIXIN and
 * WEIXIN_CIRCLE; the chosen platform then runs a second ShareAction carrying that card. The
 * context passed to onShare is kept so later activity results can be forwarded and the SDK
 * released, and onRelease clears it. Each share outcome, and dismissing the board, is reported
 * through the caller's CallBack.
 */
package com.zalnotra.plusfunction;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;

import com.zalnotra.R;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

public class TkShareDomain {

    private TkShareDomain() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    private static volatile TkShareDomain mInstance = null;

    public static TkShareDomain getInstance() {

        if (mInstance == null) {
            synchronized (TkShareDomain.class) {
                if (mInstance == null)
                    mInstance = new TkShareDomain();
            }
        }

        return mInstance;

    }

    /**
     * Holds the last context given to onShare. It is null before any share and after onRelease,
     * and in that case result forwarding and release are skipped.
     */
    private Context shareContext;

    public void initShare() {
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
    }

    public void initShare(String appId, String appSecret) {
        PlatformConfig.setWeixin(appId, appSecret);
    }

    /**
     * 默认微信，如果需要微信，QQ和新浪的分享按钮，更换getInstallApp(activity, SHARE_MEDIA.WEIXIN)的条件
     */
    public boolean isShowShareButton(Context context) {
        return getInstallApp(context, SHARE_MEDIA.WEIXIN);
    }

    public void onShare(final Context activity, String webUrl, String title, String imgUrl,
                        String imgDesc, final TkShareApi.CallBack callBack) {

        // A blank URL or title ends the call silently: no board opens and the callback never
        // fires.
        if (isBlank(webUrl) || isBlank(title)) {
            return;
        }
        shareContext = activity;
        UMWeb web = new UMWeb(webUrl);
        web.setTitle(title);  // 标题
        if (!isBlank(imgUrl)) {
            // The thumbnail comes from imgUrl when one is given, and otherwise from the bundled
            // tk_umshare_img drawable.
            UMImage image = new UMImage(activity, imgUrl);//网络图片
            web.setThumb(image);
        } else {
            UMImage image = new UMImage(activity, R.drawable.tk_umshare_img);//资源文件
            web.setThumb(image);
        }

        if (!isBlank(imgDesc)) {
            web.setDescription(imgDesc); // 描述
        } else {
            // A blank description is replaced by two spaces rather than left unset.
            web.setDescription("  ");
        }

        ShareBoardConfig config = new ShareBoardConfig();
        config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
        config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
        config.setCancelButtonVisibility(true);

        config.setIndicatorVisibility(false);
        config.setTitleVisibility(false);
        config.setCancelButtonText(activity.getString(R.string.cancel_sharing));
        // Dismissing the board also calls dismiss, so a callback can receive dismiss twice: once
        // from the board and once from the share result.
        config.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (callBack != null) {
                    callBack.dismiss();
                }
            }
        });

        // The board opens only if WEIXIN is installed; otherwise onShare ends without calling the
        // callback. The context must be an Activity, because both getInstallApp and ShareAction
        // cast it.
        if (getInstallApp(activity, SHARE_MEDIA.WEIXIN)) {
            new ShareAction((Activity) activity)
                    .withText("hello")
                    .setDisplayList(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
                    .setShareboardclickCallback(new ShareBoardlistener() {
                        @Override
                        public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                            // The board's own ShareAction only lists platforms; the share itself
                            // is a new ShareAction for the clicked platform, carrying the web
                            // card. Success, cancel and error all end in dismiss, while onStart
                            // does nothing.
                            new ShareAction((Activity) activity).setPlatform(share_media).setCallback(new UMShareListener() {
                                @Override
                                public void onStart(SHARE_MEDIA share_media) {

                                }

                                // 分享成功的时候回调这个方法
                                @Override
                                public void onResult(SHARE_MEDIA platform) {
                                    if (callBack != null) {
                                        callBack.dismiss();
                                    }
                                }

                                // 取消分享的时候回调这个方法
                                @Override
                                public void onCancel(SHARE_MEDIA platform) {
                                    if (callBack != null) {
                                        callBack.dismiss();
                                    }
                                }

                                // 分享出错的时候回调这个方法
                                @Override
                                public void onError(SHARE_MEDIA platform, Throwable throwable) {
                                    if (callBack != null) {
                                        callBack.dismiss();
                                    }
                                }
                            }).withMedia(web)
                                    .share();
                        }
                    }).open(config);
        }
    }

    public void onUmengActivityResult(int requestCode, int resultCode, Intent data) {
        if (shareContext != null) {
            UMShareAPI.get(shareContext).onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onRelease() {
        if (shareContext != null) {
            UMShareAPI.get(shareContext).release();
            shareContext = null;
        }
    }

    /**
     * Casts context to Activity, so any other Context type throws ClassCastException.
     */
    public static boolean getInstallApp(Context context, SHARE_MEDIA type) {
        return UMShareAPI.get(context).isInstall((Activity) context, type);
    }

    /**
     * Treats null, whitespace-only text and the literal string "null" as blank: "  " and "null"
     * are blank, but " a " is not.
     */
    public boolean isBlank(Object object) {
        return object == null || (object.toString().trim().length() == 0) || "null".equals(object);
    }

}
