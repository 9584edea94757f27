/*
 * Enumerates three server recording states: stop, start and pause.
 */
package com.velmeren.room.entity;

public enum SERVER_RECORD_STATE
{
    STOP,
    START,
    PAUSE
}
