package com.velmeren.utils.permission;

/**
 * 事件被拒绝时的回调
 */
public abstract class FailedCallBack implements PermissionCallback{
    /**
     * 这个回调不需要实现
     */
    @Override
    public void onPermissionGranted() {
    }




}
