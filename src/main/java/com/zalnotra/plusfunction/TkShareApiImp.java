/*
 * Forwards each share call to the TkShareDomain singleton, but only while SHARE_PLUGIN_TYPE equals
 * the Umeng code. Otherwise each call does nothing, and isShowShareButton answers false.
 */
package com.zalnotra.plusfunction;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class TkShareApiImp implements TkShareApi {

    /**
     * 分享拓展功能的版本类型，用于控制拓展功能的开关：
     * <p>
     * 友盟分享：TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG
     */
    public static int SHARE_PLUGIN_TYPE = TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG;

    private String appId;

    private String appSecret;

    /**
     * The credentials are copied once here, so later setShareData calls do not reach this
     * instance.
     */
    public TkShareApiImp(String appId, String appSecret) {
        this.appId = appId;
        this.appSecret = appSecret;
    }

    @Override
    public void initShare(Context context) {
        // The static type is read on every call, so a change made through TKPluginsManager takes
        // effect for existing instances too.
        if (SHARE_PLUGIN_TYPE == TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG) {
            // If either credential is null or empty, the domain's no-argument initShare is used,
            // which configures WEIXIN with its own fixed strings instead of these.
            if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appSecret)) {
                TkShareDomain.getInstance().initShare();
            } else {
                TkShareDomain.getInstance().initShare(appId, appSecret);
            }
        }
    }

    @Override
    public boolean isShowShareButton(Context context) {
        if (SHARE_PLUGIN_TYPE == TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG) {
            return TkShareDomain.getInstance().isShowShareButton(context);
        } else {
            // Reached for PLUGIN_SHARE_TYPE_NONE or any unknown code.
            return false;
        }
    }

    @Override
    public void onShare(Context context, String webUrl, String title, String imgUrl, String imgDesc, CallBack callBack) {
        if (SHARE_PLUGIN_TYPE == TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG) {
            TkShareDomain.getInstance().onShare(context, webUrl, title, imgUrl, imgDesc, callBack);
        }
    }

    @Override
    public void onUmengActivityResult(int requestCode, int resultCode, Intent data) {
        if (SHARE_PLUGIN_TYPE == TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG) {
            TkShareDomain.getInstance().onUmengActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onRelease() {
        if (SHARE_PLUGIN_TYPE == TKPluginsConstants.PLUGIN_SHARE_TYPE_UMENG) {
            TkShareDomain.getInstance().onRelease();
        }
    }

}
