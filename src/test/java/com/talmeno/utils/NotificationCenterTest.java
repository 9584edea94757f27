package com.talmeno.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** An observer gets only the ids it registered for, until it is removed. */
@RunWith(RobolectricTestRunner.class)
public class NotificationCenterTest {

    @Test
    public void deliversByIdUntilRemoved() {
        List<String> got = new ArrayList<>();
        NotificationCenter.NotificationCenterDelegate observer = (id, args) -> got.add(id + ":" + args[0]);
        NotificationCenter center = NotificationCenter.getInstance();
        center.addObserver(observer, 103);
        center.addObserver(observer, 1);
        center.postNotificationName(103, "msg");
        center.postNotificationName(105, "other");
        center.removeObserver(observer, 103);
        center.postNotificationName(103, "late");
        center.postNotificationName(1, "joined");
        center.removeObserver(observer);
        center.postNotificationName(1, "gone");
        assertEquals(List.of("103:msg", "1:joined"), got);
    }
}
