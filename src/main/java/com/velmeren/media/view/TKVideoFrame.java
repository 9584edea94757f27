/*
 * Subclass of VideoFrame that adds nothing and passes buffer, rotation and timestamp to it.
 */
package com.velmeren.media.view;

import org.tkwebrtc.VideoFrame;

public class TKVideoFrame extends VideoFrame {

  public TKVideoFrame(Buffer buffer, int rotation, long timestampNs) {
    super(buffer, rotation, timestampNs);
  }

}
