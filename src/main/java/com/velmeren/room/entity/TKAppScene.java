/*
 * Enumerates two app scenes, call and live.
 */
package com.velmeren.room.entity;

public enum TKAppScene {
    TK_APP_SCENE_CALL,
    TK_APP_SCENE_LIVE
}
