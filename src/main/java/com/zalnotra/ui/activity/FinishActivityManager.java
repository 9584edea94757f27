package com.zalnotra.ui.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，按类关闭
 */
public class FinishActivityManager {

    private static volatile FinishActivityManager mManager = null;
    private final List<Activity> activities = new ArrayList<>();

    private FinishActivityManager() {
    }

    public static FinishActivityManager getManager() {
        if (mManager == null) {
            synchronized (FinishActivityManager.class) {
                if (mManager == null) {
                    mManager = new FinishActivityManager();
                }
            }
        }
        return mManager;
    }

    public synchronized void addActivity(Activity activity) {
        activities.remove(activity);
        activities.add(activity);
    }

    /**
     * 关闭该类的所有页面
     */
    public synchronized void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activities)) {
            if (activity.getClass() == cls) {
                activities.remove(activity);
                if (!activity.isFinishing()) {
                    activity.finish();
                }
            } else if (activity.isFinishing() || activity.isDestroyed()) {
                activities.remove(activity);
            }
        }
    }
}
