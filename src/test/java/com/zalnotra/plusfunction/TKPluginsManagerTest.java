package com.zalnotra.plusfunction;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;
import com.obnovex.TalkModule;
import com.taobao.weex.WXSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The host's classroom set-up (onCreakTalk) gives the plug-ins the app: share and statistics run on their SDKs. */
@RunWith(RobolectricTestRunner.class)
public class TKPluginsManagerTest {

    @Test
    public void classroomSetUpInitsThePlugins() {
        // an earlier test may have asked for the plug-ins before any app was set: start from none
        TKPluginsManager.getInstance().setShareApi(null).setStatisticsApi(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TalkModule module = new TalkModule();
        module.mWXSDKInstance = new WXSDKInstance(activity);
        module.onCreakTalk(new JSONObject(), null);
        Thread.setDefaultUncaughtExceptionHandler(null);
        TkShareApi share = TKPluginsManager.getInstance().getShareApi();
        assertTrue(share instanceof TkShareApiImp);
        assertTrue(TKPluginsManager.getInstance().getStatisticsApi() instanceof TkStatisticsApiImp);
        // the host chose no share plug-in: no share button
        assertFalse(share.isShowShareButton(activity));
    }

    @Test
    public void pluginsAskedForBeforeTheAppIsSetStartOnceItIs() {
        TKPluginsManager manager = TKPluginsManager.getInstance().setShareApi(null).setStatisticsApi(null).setContext(null);
        manager.getShareApi();
        manager.getStatisticsApi();
        manager.setContext(RuntimeEnvironment.getApplication()).init();
        assertTrue(manager.getShareApi() instanceof TkShareApiImp);
        assertTrue(manager.getStatisticsApi() instanceof TkStatisticsApiImp);
    }
}
