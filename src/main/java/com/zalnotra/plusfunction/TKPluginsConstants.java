/*
 * Integer codes that switch the share and statistics extensions: 0 means none, and 1 selects the
 * Umeng-backed implementation.
 */
package com.zalnotra.plusfunction;

/**
 * 目前支持分享，统计这两个拓展功能。
 */
public class TKPluginsConstants {

    /**
     * 分享拓展的功能类型，默认友盟分享的版本（PLUGIN_SHARE_TYPE_UMENG）
     */
    public final static int PLUGIN_SHARE_TYPE_NONE = 0;
    public final static int PLUGIN_SHARE_TYPE_UMENG = 1;

    /**
     * 统计拓展的功能类型，默认友盟统计的版本（PLUGIN_STATISTICS_UMENG）
     */
    public final static int PLUGIN_STATISTICS_TYPE_NONE = 0;
    public final static int PLUGIN_STATISTICS_UMENG = 1;
}
