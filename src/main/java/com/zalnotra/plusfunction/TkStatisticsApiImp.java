/*
 * Forwards statistics calls to the TkStatisticsUmengDomain singleton while STATISTICS_PLUGIN_TYPE
 * equals the Umeng code. For any other value, each method returns without doing anything.
 */
package com.zalnotra.plusfunction;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;

public class TkStatisticsApiImp implements TkStatisticsApi {

    /**
     * 统计功能拓展功能的版本类型，用于控制拓展功能的开关：
     * <p>
     * 友盟统计：TKPluginsConstants.PLUGIN_STATISTICS_UMENG
     */
    public static int STATISTICS_PLUGIN_TYPE = TKPluginsConstants.PLUGIN_STATISTICS_UMENG;

    private String appId;

    private String channel;

    /**
     * The app key and channel are captured here and used by both preInitStatistics and
     * initStatistics.
     */
    public TkStatisticsApiImp(String appId, String channel) {
        this.appId = appId;
        this.channel = channel;
    }

    @Override
    public void initStatistics(Context context) {
        // The static type is checked on every call, so switching it through TKPluginsManager
        // enables or disables existing instances at once.
        if (STATISTICS_PLUGIN_TYPE != TKPluginsConstants.PLUGIN_STATISTICS_UMENG) {
            return;
        }
        // If either value is null or empty, the overload without them is used, which falls back to
        // the domain's own fixed key and channel.
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channel)) {
            TkStatisticsUmengDomain.getInstance().initStatistics(context);
        } else {
            TkStatisticsUmengDomain.getInstance().initStatistics(context, appId, channel);
        }
    }

    @Override
    public void onEventObject(String id, HashMap<String, Object> m) {
        if (STATISTICS_PLUGIN_TYPE != TKPluginsConstants.PLUGIN_STATISTICS_UMENG) {
            return;
        }
        TkStatisticsUmengDomain.getInstance().onEventObject(id, m);
    }

    @Override
    public void preInitStatistics(Context context) {
        if (STATISTICS_PLUGIN_TYPE != TKPluginsConstants.PLUGIN_STATISTICS_UMENG) {
            return;
        }
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(channel)) {
            TkStatisticsUmengDomain.getInstance().preInitStatistics(context);
        } else {
            TkStatisticsUmengDomain.getInstance().preInitStatistics(context, appId, channel);
        }
    }
}
