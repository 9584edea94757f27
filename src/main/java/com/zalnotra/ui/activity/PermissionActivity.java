/*
 * Requests the three Bluetooth runtime permissions as soon as it is created, then reports through
 * a static callback and finishes itself. Because the callback is static, it must be set with
 * setCallback before launch, and the last caller to set it receives the result.
 */
package com.zalnotra.ui.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.util.ArrayList;

/**
 * android 12 定制 权限申请页面
 */
public class PermissionActivity extends AppCompatActivity {

    static PermissionCallback callback;

    public static void setCallback(PermissionCallback cb) {
        callback = cb;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String[] permissions = new String[]{
                android.Manifest.permission.BLUETOOTH_ADVERTISE,
                android.Manifest.permission.BLUETOOTH_CONNECT,
                android.Manifest.permission.BLUETOOTH_SCAN,
        };

        // Request code 100 is the only one onRequestPermissionsResult handles.
        ActivityCompat.requestPermissions(this, permissions, 100);
    }

    /**
     * Returns the permissions not currently granted, checked directly rather than read from
     * grantResults. An empty list means all are granted.
     */
    public ArrayList<String> getNeedRequestPermission(String[] permissions) {
        ArrayList<String> denied = new ArrayList<>();

        for (int i = 0; i < permissions.length; i++) {
            int checkSelfPermission = this.checkCallingOrSelfPermission(permissions[i]);

            if (checkSelfPermission != PackageManager.PERMISSION_GRANTED) {
                denied.add(permissions[i]);
            }

        }

        return denied;
    }

    public interface PermissionCallback {
        void grated();

        void deny();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if(requestCode==100){
            ArrayList<String> denied = getNeedRequestPermission(permissions);
                if(permissions.length > 0 && denied.size()==0){
                    if (callback != null) {
                        callback.grated();
                    }
                }else{
                    if (callback != null) {
                        callback.deny();
                    }
                }

                // Finishes after either outcome. Other request codes leave the activity open.
                PermissionActivity.this.finish();
        }
    }
}
