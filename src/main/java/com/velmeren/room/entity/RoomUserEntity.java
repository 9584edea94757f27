/*
 * Declares an empty public class with no fields or methods.
 */
package com.velmeren.room.entity;

public class RoomUserEntity {
}
