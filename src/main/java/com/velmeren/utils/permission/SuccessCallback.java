/*
 * Stubs out the reject and rationale callbacks as no-ops, leaving only onPermissionGranted for
 * subclasses to implement.
 */
package com.velmeren.utils.permission;

/**
 * 仅需要权限通过可以实现此接口。
 */
public abstract class SuccessCallback implements PermissionCallback {

    @Override
    public void onPermissonReject(String[] rejectPermissons) {
    }

    @Override
    public void shouldShowRational(RequestBean requestBean, String[] rationalPermissons, boolean before) {
    }

}
