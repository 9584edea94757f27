package com.velmeren.media.entity;

/**
 * 连接的ICE状态
 */
public enum IceState {
  NEW, CHECKING, CONNECTED, COMPLETED, FAILED, DISCONNECTED, CLOSED
}
