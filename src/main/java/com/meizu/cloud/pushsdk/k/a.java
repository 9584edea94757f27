/*
 * Builds a usage-event record and sends it as JSON to another app's tracker service through an
 * explicit service intent. The three short wrappers each fix a different event code and call the
 * six-argument builder. The builder fills a map and hands it to the private sender. The sender
 * turns the map into a JSON string, puts it in an intent extra aimed at a fixed package and
 * action, and logs whether the start worked.
 */
package com.meizu.cloud.pushsdk.k;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushsdk.PushManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class a {

    public static void a(Context context, String appPackage, String appKey, String systemId, String timestamp) {
        a(context,appPackage,appKey,systemId,"cpm",timestamp);
    }

    public static void b(Context context, String appPackage, String appKey, String systemId, String timestamp) {
        a(context,appPackage,appKey,systemId,"rpe",timestamp);
    }

    public static void c(Context context, String appPackage, String appKey, String systemId, String timestamp) {
        a(context,appPackage,appKey,systemId,"spm",timestamp);
    }

    /**
     * The "ts" entry uses the caller's timestamp unless it is null or empty. In that case it falls
     * back to the current time in whole seconds, so 1700000000123 ms becomes "1700000000". "nm"
     * always holds the current seconds, whatever timestamp was given. "di" is always an empty
     * string.
     */
    public static void a(Context context,String appPackage,String appKey,String systemId,String en,String timestamp){
        Map<String,Object> map = new HashMap<>(7);
        map.put("en", en);
        map.put("ti", appKey);
        map.put("ts", TextUtils.isEmpty(timestamp) ? String.valueOf(System.currentTimeMillis()/1000) : timestamp);
        map.put("pn", appPackage);
        map.put("pv", PushManager.getSdkVersion());
        map.put("nm", String.valueOf(System.currentTimeMillis()/1000));
        map.put("si",systemId);
        map.put("di","");
        a(context,map);
    }

    /**
     * Setting the package makes the intent explicit, so only that app's service can receive it.
     * Any exception, from JSON building or from startService, is caught and logged, and the method
     * returns false; otherwise it returns true.
     */
    private static boolean a(Context context,Map<String,Object> map){
        try {
            JSONObject jsonObject = new JSONObject(map);
            String dataJson = jsonObject.toString();
            Intent intent = new Intent();
            intent.setPackage("com.meizu.cloud");
            intent.setAction("com.meizu.cloud.pushservice.action.PUSH_TRACKER_SERVICE");
            intent.putExtra("extra_push_tracker", dataJson);
            context.startService(intent);
            com.meizu.cloud.pushsdk.f.a.a("UsageStatsUtils","startTrackerService success" + dataJson);
            return true;
        }catch (Exception exception){
            exception.printStackTrace();
            com.meizu.cloud.pushsdk.f.a.b("UsageStatsUtils", "startTrackerService error " + exception.getMessage());
            return false;
        }
    }
}
