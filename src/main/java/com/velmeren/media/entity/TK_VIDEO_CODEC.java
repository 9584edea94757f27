/*
 * Integer codes for video codec types, with -1 named NULL. The annotation is kept only in source
 * and is used to mark int values that should hold these codes.
 */
package com.velmeren.media.entity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * 视频编码类型
 */
public class TK_VIDEO_CODEC {

  public static final int NULL = -1;
  public static final int VP8 = 0;
  public static final int VP9 = 1;
  public static final int H264 = 2;
  /**
   * 视频编码取值
   */
  @Retention(RetentionPolicy.SOURCE)
  public @interface VIDEO_CODEC {}
}
