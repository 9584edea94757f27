package com.zalnotra.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;

import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Which of the module's screens is in front.
 */
public class ActivityManagerUtil {

    private static final ActivityManagerUtil INSTANCE = new ActivityManagerUtil();

    private WeakReference<Activity> currentActivity = new WeakReference<>(null);

    public static ActivityManagerUtil getInstance() {
        return INSTANCE;
    }

    /** The screen that registered itself as current (null clears it). */
    public void setCurrentActivity(Activity activity) {
        currentActivity = new WeakReference<>(activity);
    }

    /** Class name of the registered screen, else of the top activity of the app's task; "" when none. */
    public String getCurrentActivityName(Context context) {
        Activity activity = currentActivity.get();
        if (activity != null) {
            return activity.getClass().getName();
        }
        List<ActivityManager.AppTask> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getAppTasks();
        ComponentName top = tasks.isEmpty() ? null : tasks.get(0).getTaskInfo().topActivity;
        return top == null ? "" : top.getClassName();
    }
}
