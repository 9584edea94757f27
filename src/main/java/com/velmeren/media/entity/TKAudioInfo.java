/*
 * Plain holder for one audio block's format, sample size, channels, frames and rate.
 */
package com.velmeren.media.entity;

public class TKAudioInfo {
  public int fromat;
  public int bytes_per_sample;
  public int number_of_channels;
  public int number_of_frames;
  public int sample_rate;
}
