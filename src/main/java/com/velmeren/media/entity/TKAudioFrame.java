package com.velmeren.media.entity;

/**
 * 音频帧
 */
public class TKAudioFrame {
  public byte[] buffer;
  public int samples;
  public int bytesPerSample;
  public int channels;
  public int samplesPerSec;

  public TKAudioFrame(byte[] buffer, int samples, int bytesPerSample, int channels, int samplesPerSec) {
    this.buffer = buffer;
    this.samples = samples;
    this.bytesPerSample = bytesPerSample;
    this.channels = channels;
    this.samplesPerSec = samplesPerSec;
  }
}
