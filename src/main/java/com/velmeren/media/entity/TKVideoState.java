/*
 * Stores a timestamp for video and a broken flag, which starts false.
 */
package com.velmeren.media.entity;

public class TKVideoState {
  public long ts;
  public boolean isBroken;

  public TKVideoState(long ts) {
    this.ts = ts;
  }
}
