/*
 * Singleton that holds the context, credentials and plug-in choices for the share and statistics
 * extensions, and lazily builds their implementations. Setters return this for chaining.
 * setContext and the data setters must run before init, preInit or the getters, because
 * TkShareApiImp and TkStatisticsApiImp copy the credentials when they are built. The type setters
 * write static fields on those implementation classes, so they affect every instance at once.
 * Without a context, each getter hands out a fresh no-op object and stores nothing.
 */
package com.zalnotra.plusfunction;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

/**
 * 目前支持分享，统计这两个拓展功能。
 */
public class TKPluginsManager {

    /**
     * 分享拓展的功能api
     */
    private TkShareApi shareApi;

    /**
     * 统计拓展的功能api
     */
    private TkStatisticsApi statisticsApi;

    private Context mContext;

    private String statisticsAppKey;
    private String statisticsChannel;

    private String shareAppId;
    private String shareAppSecret;

    /**
     * Throws if an instance already exists, so only the first getInstance call can construct one.
     */
    private TKPluginsManager() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    private static volatile TKPluginsManager mInstance = null;

    /**
     * Double-checked locking on the volatile field gives one shared instance across threads.
     */
    public static TKPluginsManager getInstance() {

        if (mInstance == null) {
            synchronized (TKPluginsManager.class) {
                if (mInstance == null)
                    mInstance = new TKPluginsManager();
            }
        }

        return mInstance;

    }

    public TKPluginsManager setContext(Context context) {
        this.mContext = context;
        return this;
    }

    public TKPluginsManager setPluginShareType(int type) {
        TkShareApiImp.SHARE_PLUGIN_TYPE = type;
        return this;
    }

    public TKPluginsManager setPluginStatisticsType(int type) {
        TkStatisticsApiImp.STATISTICS_PLUGIN_TYPE = type;
        return this;
    }

    public TKPluginsManager setShareApi(TkShareApi shareApi) {
        this.shareApi = shareApi;
        return this;
    }

    public TKPluginsManager setStatisticsApi(TkStatisticsApi statisticsApi) {
        this.statisticsApi = statisticsApi;
        return this;
    }

    /**
     * The first argument is stored as the statistics app key.
     */
    public TKPluginsManager setStatisticsData(String appId, String channel) {
        this.statisticsAppKey = appId;
        this.statisticsChannel = channel;
        return this;
    }

    public TKPluginsManager setShareData(String appId, String secret) {
        this.shareAppId = appId;
        this.shareAppSecret = secret;
        return this;
    }

    public TkShareApi getShareApi() {
        // The no-op returned here is not stored, so once setContext has run, a later call builds,
        // initializes and caches the real implementation.
        if (shareApi == null) {
            if (mContext == null) {
                return new TkShareApi() {
                    @Override
                    public void initShare(Context context) {

                    }

                    @Override
                    public boolean isShowShareButton(Context context) {
                        return false;
                    }

                    @Override
                    public void onShare(Context context, String webUrl, String title, String imgUrl, String imgDesc, CallBack callBack) {

                    }

                    @Override
                    public void onUmengActivityResult(int requestCode, int resultCode, Intent data) {

                    }

                    @Override
                    public void onRelease() {

                    }
                };
            } else {
                // initShare runs only when the implementation is first built here; after that, the
                // cached instance is returned as is.
                shareApi = new TkShareApiImp(shareAppId, shareAppSecret);
                shareApi.initShare(mContext);
            }
        }
        return shareApi;
    }

    public TkStatisticsApi getStatisticsApi() {
        if (statisticsApi == null) {
            if (mContext == null) {
                return new TkStatisticsApi() {
                    @Override
                    public void preInitStatistics(Context context) {

                    }

                    @Override
                    public void initStatistics(Context context) {

                    }

                    @Override
                    public void onEventObject(String id, HashMap m) {

                    }
                };
            } else {
                statisticsApi = new TkStatisticsApiImp(statisticsAppKey, statisticsChannel);
                statisticsApi.initStatistics(mContext);
            }
        }
        return statisticsApi;
    }

    /**
     * Builds any missing implementation and initializes both, including ones passed in through the
     * setters; with no context it does nothing. Calling it twice runs both initializations twice.
     */
    public void init() {
        if (mContext == null) {
            return;
        }
        if (shareApi == null) {
            shareApi = new TkShareApiImp(shareAppId, shareAppSecret);
        }
        shareApi.initShare(mContext);

        if (statisticsApi == null) {
            statisticsApi = new TkStatisticsApiImp(statisticsAppKey, statisticsChannel);
        }
        statisticsApi.initStatistics(mContext);
    }

    /**
     * Prepares statistics only. The implementation it creates is reused by a later init, which
     * then calls initStatistics on it.
     */
    public void preInit() {
        if (mContext == null) {
            return;
        }

        if (statisticsApi == null) {
            statisticsApi = new TkStatisticsApiImp(statisticsAppKey, statisticsChannel);
        }
        statisticsApi.preInitStatistics(mContext);
    }

}
