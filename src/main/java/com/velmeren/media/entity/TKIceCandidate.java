/*
 * Holds one ICE candidate: its SDP line, media id and the index of its media line.
 */
package com.velmeren.media.entity;

public class TKIceCandidate {
  public String sdp;

  public String sdpMid;

  public int sdpLineIndex;

  public TKIceCandidate(String sdp, String sdpMid, int sdpLineIndex) {
    this.sdp = sdp;
    this.sdpMid = sdpMid;
    this.sdpLineIndex = sdpLineIndex;
  }
}
