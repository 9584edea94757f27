/*
 * String keys shared across the SDK for room settings and stored preferences.
 */
package com.zalnotra.entity;

public class TkConstants {
    public static final String ROOM_NUMBER_AND_NICK = "RoomNuberAndNick";
    public static final String IS_DEVICE_TEST = "isPreview";
    public static final String PROPERTY_PUBLISHSTATE = "publishstate";
    public static final String PRIVACY_AGREEMENT = "Privacy_Agreement";
}
