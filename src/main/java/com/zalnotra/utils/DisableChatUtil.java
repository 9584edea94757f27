/*
 * Keeps static flags for room-wide chat bans and a list of user ids that are allowed to chat,
 * adding ids without duplicates and removing them by value.
 */
package com.zalnotra.utils;

import java.util.ArrayList;
import java.util.HashSet;

public class DisableChatUtil {

    public static boolean isAllDisChat;
    public static boolean isAllDisChatNew;
    public static boolean isAllDisChatNewOne;
    public static ArrayList<String> arrayList = new ArrayList<>();
    public static int step = 0;

    public static void addCanChatStudent(String disableId) {
        arrayList.add(disableId);
        // Duplicates are dropped by rebuilding the list through a HashSet, so insertion order is
        // not kept.
        removeDuplicate1(arrayList);
    }

    public static void removeDuplicate1(ArrayList list) {
        HashSet hashSet = new HashSet<>(list);
        list.clear();
        list.addAll(hashSet);
        arrayList = list;
    }

    public static void delCanChatStudent(String canChatId) {
        for (int i = 0; i < arrayList.size(); i++) {
            String selectUserId = arrayList.get(i);
            if (selectUserId.equals(canChatId)) {
                arrayList.remove(canChatId);
            }
        }
    }

    /**
     * Returns the live list, so any change the caller makes alters the stored ids.
     */
    public static ArrayList<String> canChatStudentList() {
        return arrayList;
    }
}
