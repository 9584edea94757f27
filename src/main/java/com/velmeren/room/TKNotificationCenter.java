package com.velmeren.room;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * SDK 内部的通知中心：按通知 id 把通知分发给注册的观察者（通知 id 见 TKNotificationName）
 */
public class TKNotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static volatile TKNotificationCenter sInstance;

    private final HashMap<Integer, List<NotificationCenterDelegate>> observers = new HashMap<>();

    public static TKNotificationCenter getInstance() {
        if (sInstance == null) {
            synchronized (TKNotificationCenter.class) {
                if (sInstance == null) {
                    sInstance = new TKNotificationCenter();
                }
            }
        }
        return sInstance;
    }

    public synchronized void addObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list == null) {
            list = new ArrayList<>();
            observers.put(id, list);
        }
        if (!list.contains(observer)) {
            list.add(observer);
        }
    }

    public synchronized void removeObserver(NotificationCenterDelegate observer, int id) {
        List<NotificationCenterDelegate> list = observers.get(id);
        if (list != null) {
            list.remove(observer);
            if (list.isEmpty()) {
                observers.remove(id);
            }
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> list;
        synchronized (this) {
            list = observers.get(id);
            if (list == null) {
                return;
            }
            list = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : list) {
            observer.didReceivedNotification(id, args);
        }
    }
}
