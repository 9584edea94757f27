/*
 * Singleton that talks directly to the Umeng analytics SDK. The one-argument overloads fall back
 * to fixed app key and channel strings. preInit turns on SDK logging and pre-initializes; init
 * performs full initialization with a phone device type and automatic page collection. Events are
 * sent with the context stored by the last preInit or init call.
 */
package com.zalnotra.plusfunction;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.umeng.commonsdk.UMConfigure;

import java.util.HashMap;

public class TkStatisticsUmengDomain {

    private TkStatisticsUmengDomain() {
        if (mInstance != null) {
            throw new RuntimeException("instance is exist!");
        }
    }

    private static volatile TkStatisticsUmengDomain mInstance = null;

    public static TkStatisticsUmengDomain getInstance() {

        if (mInstance == null) {
            synchronized (TkStatisticsUmengDomain.class) {
                if (mInstance == null)
                    mInstance = new TkStatisticsUmengDomain();
            }
        }

        return mInstance;

    }

    private Context mContext;

    public void preInitStatistics(Context context) {
        preInitStatistics(context, "YOUR_UMENG_APP_KEY", "Umeng_Android");
    }

    public void initStatistics(Context context) {
        initStatistics(context, "YOUR_UMENG_APP_KEY", "Umeng_Android");
    }

    public void initStatistics(Context context, String appId, String channel) {
        mContext = context;
        // The SDK receives the application context rather than the caller's, while mContext keeps
        // the caller's context for later events.
        UMConfigure.init(
                context.getApplicationContext(),
                appId,
                channel,
                UMConfigure.DEVICE_TYPE_PHONE,
                "");
        MobclickAgent.setPageCollectionMode(MobclickAgent.PageMode.AUTO);
    }

    public void onEventObject(String event, HashMap<String, Object> map) {
        MobclickAgent.onEventObject(mContext, event, map);
    }

    public void preInitStatistics(Context context, String appId, String channel) {
        mContext = context;
        UMConfigure.setLogEnabled(true);
        UMConfigure.preInit(context.getApplicationContext(), appId, channel);
    }
}
