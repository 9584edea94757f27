// Stand-in for the share SDK's WeChat callback screen (the WeChat app and its SDK can't be had here): a plain Activity that gets no replies.
package com.umeng.socialize.weixin.view;

import android.app.Activity;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXCallbackActivity extends Activity {
    public void onResp(BaseResp resp) {
    }
}
