/*
 * Contract for the share extension: initialize, decide whether a share button is shown, open a
 * share for a web page, forward activity results and release resources.
 */
package com.zalnotra.plusfunction;

import android.content.Context;
import android.content.Intent;

public interface TkShareApi {

    /**
     * 预初始化一些分享的数据。
     */
    void initShare(Context context);

    boolean isShowShareButton(Context context);

    void onShare(Context context, String webUrl, String title, String imgUrl,
                 String imgDesc, CallBack callBack);

    void onUmengActivityResult(int requestCode, int resultCode, Intent data);

    /**
     * 释放分享相关的资源。
     */
    void onRelease();

    interface CallBack {
        void dismiss();
    }

}
