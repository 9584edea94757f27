package com.velmeren.room.entity;

/**
 * 公开课自定义标签（房间信息里的一项，内容不在SDK内使用）
 */
public class CustomTabBean {
}
