package com.velmeren.utils.permission;

public interface PermissionCallback {
    /**
     * 权限授权完成之后
     */
    void onPermissionGranted();

    /**
     * 权限被拒绝之后
     *
     * @param rejectPermissons 被拒绝的权限
     */
    void onPermissonReject(String[] rejectPermissons);

    /**
     * 应该显示权限功能的时候
     *
     * @param requestBean      权限申请的
     * @param rationalPermissons 应该显示的权限
     * @param before           弹出对话框之前调用，
     */
    void shouldShowRational(RequestBean requestBean, String[] rationalPermissons, boolean before);
}
