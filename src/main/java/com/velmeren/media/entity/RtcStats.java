/*
 * Holds traffic, bitrate, delay, packet loss and network quality figures for a call. Several of
 * these can be combined with add, and reSet sets most fields back to their starting values.
 */
package com.velmeren.media.entity;

public class RtcStats {
  public long outBytes;
  public long inBytes;
  public long outPackets;
  public long inPackets;
  public long outAudioBitRate;
  public long inAudioBitRate;
  public long outVideoBitRate;
  public long inVideoBitRate;
  public long audioDelay;
  public long videoDelay;
  public long duration;
  public float outAudioPacketLostRate;
  public float inAudioPacketLostRate;
  public float outVideoPacketLostRate;
  public float inVideoPacketLostRate;
  /**
   * The three quality fields start at 1, not 0, and reSet restores them to 1.
   */
  public int outNetQuality = 1;
  public int inNetQuality = 1;
  public int netQuality = 1;

  public RtcStats() {
    super();
  }

  /**
   * Clears counters, rates and loss figures, but duration keeps its value.
   */
  public void reSet() {
    outBytes = 0;
    inBytes = 0;
    outPackets = 0;
    inPackets = 0;
    outAudioBitRate = 0;
    inAudioBitRate = 0;
    outVideoBitRate = 0;
    inVideoBitRate = 0;
    audioDelay = 0;
    videoDelay = 0;

    outAudioPacketLostRate = 0;
    inAudioPacketLostRate = 0;
    outVideoPacketLostRate = 0;
    inVideoPacketLostRate = 0;
    outNetQuality = 1;
    inNetQuality = 1;
    netQuality = 1;
  }

  /**
   * Adds only byte and packet counts, bitrates and delays. For example, outBytes 100 plus 50
   * becomes 150. Loss rates, quality and duration keep this object's own values.
   */
  public void add(RtcStats rtcStats) {
    outBytes += rtcStats.outBytes;
    inBytes += rtcStats.inBytes;
    outPackets += rtcStats.outPackets;
    inPackets += rtcStats.inPackets;
    outAudioBitRate += rtcStats.outAudioBitRate;
    inAudioBitRate += rtcStats.inAudioBitRate;
    outVideoBitRate += rtcStats.outVideoBitRate;
    inVideoBitRate += rtcStats.inVideoBitRate;
    audioDelay += rtcStats.audioDelay;
    videoDelay += rtcStats.videoDelay;
  }

  @Override
  public String toString() {
    return "RtcStats{" +
        "outBytes=" + outBytes +
        ", inBytes=" + inBytes +
        ", outPackets=" + outPackets +
        ", inPackets=" + inPackets +
        ", outAudioBitRate=" + outAudioBitRate +
        ", inAudioBitRate=" + inAudioBitRate +
        ", outVideoBitRate=" + outVideoBitRate +
        ", inVideoBitRate=" + inVideoBitRate +
        ", audioDelay=" + audioDelay +
        ", videoDelay=" + videoDelay +
        ", duration=" + duration +
        ", outAudioPacketLostRate=" + outAudioPacketLostRate +
        ", inAudioPacketLostRate=" + inAudioPacketLostRate +
        ", outVideoPacketLostRate=" + outVideoPacketLostRate +
        ", inVideoPacketLostRate=" + inVideoPacketLostRate +
        ", outNetQuality=" + outNetQuality +
        ", inNetQuality=" + inNetQuality +
        ", netQuality=" + netQuality +
        '}';
  }
}
