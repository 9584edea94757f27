/*
 * Activity that gets opensdk responses and passes each one unchanged to WXCallbackActivity's
 * onResp.
 */
package com.velmeren.plus.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
    @Override
    public void onResp(BaseResp baseResp) {
        super.onResp(baseResp);
    }
}
