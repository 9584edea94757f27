package com.velmeren.room.entity;

/**
 * 奖杯（房间信息里的一项，内容不在SDK内使用）
 */
public class RewardTitleBean {
}
