package com.velmeren.media;

import org.tkwebrtc.VideoFrame;

interface FrameCallback {
  /**
   * 获取 帧数据回调
   * @param tkVideoFrame 帧
   */
  boolean onCaptureVideoFrame(VideoFrame tkVideoFrame);

  /**
   * 本地语音
   * @param audioData  语音数据
   * @param bytesPerSample 每采样字节数
   * @param sampleRate 采样率
   * @param channel 通道
   * @param frames 帧
   */
  boolean onLocalAudioData(byte[] audioData, int bytesPerSample, int sampleRate, int channel, int frames);

  void onCapturerStarted();

  void onCapturerStopped();

  /**
   * 摄像头 错误
   */
  void cameraError(int type,int errorCode);

  /**
   * 摄像头 警告
   */
  void cameraWarning(int type,int warningCode);

  /**
   * 摄像头 丢失
   */
  void cameraLost(String why);

  /**
   * 获取 音量峰值
   */
  void onLocalAudioVolume(int speakerAudio);
}
