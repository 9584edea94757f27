// Stand-in for the Weex host runtime: only what TalkModule calls. The host sets
// mWXSDKInstance before it calls the module's methods.
package com.taobao.weex.common;

import com.taobao.weex.WXSDKInstance;

public class WXModule {

    public WXSDKInstance mWXSDKInstance;
}
