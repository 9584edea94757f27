package com.velmeren.utils.permission;

/**
 * 一次权限申请：要申请的权限与回调，nextNode 为队列中的下一次申请
 */
public class RequestBean {
    final String[] permissions;
    final PermissionCallback callback;
    RequestBean nextNode;

    RequestBean(String[] permissions, PermissionCallback callback) {
        this.permissions = permissions;
        this.callback = callback;
    }
}
