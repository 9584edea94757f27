/*
 * Stores a timestamp for a stream and a broken flag, which starts false.
 */
package com.velmeren.media.entity;

public class TKStreamState {
  public long ts;
  public boolean isBroken;

  public TKStreamState(long ts) {
    this.ts = ts;
  }
}
