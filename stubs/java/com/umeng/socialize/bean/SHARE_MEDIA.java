// Stand-in for the share SDK's platform names (its service and the apps can't be had here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, WEIXIN_CIRCLE
}
