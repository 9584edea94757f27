/*
 * Single callback with no arguments for notifying a listener of a video event.
 */
package com.zalnotra.interfaces;

public interface VideoPlayCallBack {
    public void onVideoCallBack();
}
