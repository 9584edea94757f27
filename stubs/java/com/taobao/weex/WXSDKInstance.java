// Stand-in for the Weex host runtime: only what TalkModule calls. The host makes one for its
// Activity and sets it on the module.
package com.taobao.weex;

import android.content.Context;

public class WXSDKInstance {

    private final Context context;

    public WXSDKInstance(Context context) {
        this.context = context;
    }

    public Context getContext() {
        return context;
    }
}
