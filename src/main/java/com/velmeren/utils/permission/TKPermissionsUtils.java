package com.velmeren.utils.permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限申请：依次处理队列中的申请；需要说明理由时先回调 shouldShowRational，由调用方 requestAgain 后再申请
 */
public class TKPermissionsUtils {
    private static final String FRAGMENT_TAG = "TKPermissionsUtils";
    private static final RequestQueue queue = new RequestQueue();

    public static synchronized void request(Context context, String[] permissions, PermissionCallback callback) {
        RequestBean bean = new RequestBean(permissions, callback);
        boolean idle = queue.firstNode == null;
        queue.add(bean);
        if (idle) {
            start(context, bean);
        }
    }

    public static void requestAgain(Context context, RequestBean requestBean) {
        if (!(context instanceof Activity)) {
            finish(context, requestBean, denied(context, requestBean.permissions));
            return;
        }
        Activity activity = (Activity) context;
        PermissionFragment fragment = new PermissionFragment();
        fragment.context = context;
        fragment.requestBean = requestBean;
        activity.getFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitAllowingStateLoss();
    }

    private static void start(Context context, RequestBean bean) {
        String[] denied = denied(context, bean.permissions);
        if (denied.length == 0 || !(context instanceof Activity)) {
            finish(context, bean, denied);
            return;
        }
        List<String> rational = new ArrayList<>();
        for (String permission : denied) {
            if (((Activity) context).shouldShowRequestPermissionRationale(permission)) {
                rational.add(permission);
            }
        }
        if (rational.isEmpty()) {
            requestAgain(context, bean);
        } else {
            bean.callback.shouldShowRational(bean, rational.toArray(new String[0]), true);
        }
    }

    private static String[] denied(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied.toArray(new String[0]);
    }

    private static void finish(Context context, RequestBean bean, String[] denied) {
        if (denied.length == 0) {
            bean.callback.onPermissionGranted();
        } else {
            bean.callback.onPermissonReject(denied);
        }
        RequestBean next;
        synchronized (TKPermissionsUtils.class) {
            if (queue.firstNode == bean) {
                queue.firstNode = bean.nextNode;
            }
            next = queue.firstNode;
        }
        if (next != null) {
            start(context, next);
        }
    }

    /**
     * 无界面的 Fragment，用来接收权限申请的结果
     */
    public static class PermissionFragment extends Fragment {
        Context context;
        RequestBean requestBean;

        @Override
        public void onAttach(Context context) {
            super.onAttach(context);
            if (requestBean != null) {
                requestPermissions(requestBean.permissions, 1);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (requestBean != null) {
                finish(context, requestBean, denied(context, requestBean.permissions));
            }
        }
    }
}
