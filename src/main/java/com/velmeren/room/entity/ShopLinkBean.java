package com.velmeren.room.entity;

/**
 * 商品链接（房间信息里的一项，内容不在SDK内使用）
 */
public class ShopLinkBean {
}
