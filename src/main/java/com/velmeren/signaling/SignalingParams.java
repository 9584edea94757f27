package com.velmeren.signaling;

/**
 * SignalConnection初始化参数
 */
public abstract class SignalingParams {

}
