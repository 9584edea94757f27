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
        center.addObserver(observer, 901);
        center.addObserver(observer, 902);
        center.postNotificationName(901, "msg");
        center.postNotificationName(903, "other");
        center.removeObserver(observer, 901);
        center.postNotificationName(901, "late");
        center.postNotificationName(902, "joined");
        center.removeObserver(observer);
        center.postNotificationName(902, "gone");
        assertEquals(List.of("901:msg", "902:joined"), got);
    }
}
