package com.talmeno.utils;

import android.util.SparseArray;

import java.util.ArrayList;
import java.util.List;

/**
 * Room event bus of the classroom UI: observers register for event ids and get each
 * postNotificationName(id, args) on the posting thread.
 */
public class NotificationCenter {

    public interface NotificationCenterDelegate {
        void didReceivedNotification(int id, Object... args);
    }

    private static final NotificationCenter INSTANCE = new NotificationCenter();

    private final SparseArray<List<NotificationCenterDelegate>> observers = new SparseArray<>();

    public static NotificationCenter getInstance() {
        return INSTANCE;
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
        }
    }

    /** Removes the observer from every id. */
    public synchronized void removeObserver(NotificationCenterDelegate observer) {
        for (int i = 0; i < observers.size(); i++) {
            observers.valueAt(i).remove(observer);
        }
    }

    public void postNotificationName(int id, Object... args) {
        List<NotificationCenterDelegate> copy;
        synchronized (this) {
            List<NotificationCenterDelegate> list = observers.get(id);
            if (list == null || list.isEmpty()) {
                return;
            }
            copy = new ArrayList<>(list);
        }
        for (NotificationCenterDelegate observer : copy) {
            observer.didReceivedNotification(id, args);
        }
    }
}
