/*
 * Five stream kinds, one for each publish flag in PlayState.
 */
package com.velmeren.room.entity;

public enum PlayType {
    VIDEO, AUDIO, SCREEN, MEDIA, FILE
}
