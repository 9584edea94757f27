/*
 * Starts activities: with typed extras and optional flags between modules, or by viewing a URL. It
 * can finish the caller afterward. getInstance lazily builds a shared instance with double-checked
 * locking.
 */
package com.talmeno.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.Serializable;
import java.util.Map;
import java.util.Set;

public class IntentUtil {

    /**
     * volatile makes sure other threads see the instance fully built after the locked check
     * creates it.
     */
    public static volatile IntentUtil mInstance;

    public static IntentUtil getInstance() {
        if (mInstance == null) {
            synchronized (IntentUtil.class) {
                if (mInstance == null) {
                    mInstance = new IntentUtil();
                }
            }
        }
        return mInstance;
    }


    //主module跳转到其他module
    public void intentMainToMoudle(Activity mActivity, Class<?> cla, int intentFlag, Map<String,Object> maps, boolean isFinish) {
        Intent intent = new Intent(mActivity, cla);
        // A null or empty map is skipped. Any value that is not a String, Integer or Boolean is
        // cast to Serializable and throws ClassCastException if it is not.
        if (!isBlank(maps)) {
            Set<String> keySet = maps.keySet();
            for (String key : keySet) {
                Object value = maps.get(key);
                if (value instanceof String) {
                    intent.putExtra(key, (String) maps.get(key));
                } else if (value instanceof Integer) {
                    intent.putExtra(key, (Integer) maps.get(key));
                } else if (value instanceof Boolean) {
                    intent.putExtra(key, ((Boolean) maps.get(key)).booleanValue());
                } else {
                    intent.putExtra(key, (Serializable) maps.get(key));
                }
            }
        }
        // A flag of 0 keeps the intent's default flags.
        if (0 != intentFlag) {
            intent.setFlags(intentFlag);
        }
        mActivity.startActivity(intent);
        if (isFinish) {
            mActivity.finish();
        }
    }

    //子module跳转到主module
    public void intentMoudleToMain(Activity mActivity, String url, boolean isFinish) {
        // With a blank URL nothing starts and the caller is not finished.
        if (!isBlank(url)) {
            mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            if (isFinish) {
                mActivity.finish();
            }
        }
    }

    /**
     * Blank means null, text that is only whitespace, or a String equal to "null".
     */
    public boolean isBlank(Object object) {
        return object == null || object.toString().trim().length() == 0 || "null".equals(object);
    }
}
