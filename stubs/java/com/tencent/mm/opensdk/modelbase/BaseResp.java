// Stand-in for the WeChat SDK's response type (the app and its SDK can't be had here): carries nothing.
package com.tencent.mm.opensdk.modelbase;

public class BaseResp {
}
