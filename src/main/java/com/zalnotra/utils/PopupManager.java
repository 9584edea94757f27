package com.zalnotra.utils;

import android.app.Activity;
import android.view.View;

import com.zalnotra.viewutils.ClassOverTipsPop;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Tip pop-ups of an activity, registered under a key, shown through their show method by name
 * and dismissed; they go with the activity.
 */
public class PopupManager {

    private static final PopupManager INSTANCE = new PopupManager();

    private final Map<Activity, Map<String, ClassOverTipsPop>> popups = new WeakHashMap<>();

    public static PopupManager getInstance() {
        return INSTANCE;
    }

    public void registerPopup(Activity activity, ClassOverTipsPop popup, String key) {
        Map<String, ClassOverTipsPop> map = popups.get(activity);
        if (map == null) {
            map = new HashMap<>();
            popups.put(activity, map);
        }
        map.put(key, popup);
    }

    /** Calls the pop-up's method showMethod(anchor, isDelayMode, minute). */
    public void showPopup(Activity activity, String key, String showMethod, View anchor, boolean isDelayMode, String minute) {
        ClassOverTipsPop popup = get(activity, key);
        if (popup == null) {
            return;
        }
        try {
            popup.getClass().getMethod(showMethod, View.class, boolean.class, String.class).invoke(popup, anchor, isDelayMode, minute);
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("no pop-up method " + showMethod, e);
        }
    }

    public void dismissPopup(Activity activity, String key) {
        ClassOverTipsPop popup = get(activity, key);
        if (popup != null) {
            popup.dismissDownPopwindow();
        }
    }

    private ClassOverTipsPop get(Activity activity, String key) {
        Map<String, ClassOverTipsPop> map = popups.get(activity);
        return map == null ? null : map.get(key);
    }
}
