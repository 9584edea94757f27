/*
 * A bound service that, once a client calls onNotify through its binder, posts a high-importance
 * notification and moves itself into the foreground under id 10010. Tapping that notification
 * opens the activity whose class name the caller put in the intent extra. When the task is removed
 * or the service is destroyed, it cancels that notification and, if it entered the foreground,
 * stops being a foreground service. The isStartFore flag is the state shared between onNotify and
 * these teardown paths, so stopForeground only follows a matching startForeground.
 */
package com.zalnotra.screenshare;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.zalnotra.R;
import com.zalnotra.tools.FunctionSetManage;

public class ScreenService extends Service {
    /**
     * Extra key under which the caller stores the fully qualified class name of the activity the
     * notification should open.
     */
    public static final String KEY = "ClassName";
    private final IBinder mBinder = new LocalBinder();
    private NotificationManager manager;
    /**
     * Set to true by onNotify right after startForeground, and cleared by onTaskRemoved and
     * onDestroy.
     */
    private boolean isStartFore;

    @Override
    public IBinder onBind(Intent intent) {
        // Every bind returns the same LocalBinder, so in-process clients reach this service
        // instance directly.
        return mBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        if(manager != null){
            // 10010 is the id passed to startForeground in onNotify, so this removes that
            // notification.
            manager.cancel(10010);
        }
        if (isStartFore) {
            stopForeground(true);
        }
        isStartFore = false;
    }

    @Override
    public boolean stopService(Intent name) {
        return super.stopService(name);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(manager != null){
            manager.cancel(10010);
        }
        if (isStartFore) {
            stopForeground(true);
        }
        isStartFore = false;
    }

    public class LocalBinder extends Binder {
        public ScreenService getService() {
            return ScreenService.this;
        }

        public void onNotify(Intent clazz, Context mContext){
            Notification.Builder builder = new Notification.Builder(mContext);
            Class<?> pushClazz;
            Intent intent;
            // A missing extra makes Class.forName receive null and throw NullPointerException; an
            // unknown name throws ClassNotFoundException; either way an empty Intent is used
            // instead.
            try {
                pushClazz = Class.forName(clazz.getStringExtra(KEY));
                intent = new Intent(mContext, pushClazz);
            } catch (ClassNotFoundException | NullPointerException e) {
                e.printStackTrace();
                intent = new Intent();
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Request code 0 with FLAG_IMMUTABLE, so whoever fires the PendingIntent cannot change
            // the intent it carries.
            @SuppressLint("UnspecifiedImmutableFlag") PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_IMMUTABLE);

            // 设置PendingIntent
            builder.setTicker(getString(FunctionSetManage.getInstance().getAppName()))
                    .setSmallIcon(FunctionSetManage.getInstance().getAppLogo())
                    .setContentIntent(pendingIntent)
                    .setAutoCancel(true)
                    .setContentTitle(getString(FunctionSetManage.getInstance().getAppName()))
                    .setContentText(getString(R.string.back_hint, getString(FunctionSetManage.getInstance().getAppName())));

            //设置通知channel
            NotificationChannel notificationChannel = new NotificationChannel("CHANNEL_SHARE_ID", "CHANNEL_SHARE_ID", NotificationManager.IMPORTANCE_HIGH);
            notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            // The channel is registered before building, so the channel id set on the builder
            // below refers to an existing channel.
            manager.createNotificationChannel(notificationChannel);
            builder.setChannelId("CHANNEL_SHARE_ID");
            // Uses the same id 10010 that the teardown methods cancel; isStartFore records that
            // the service is now in the foreground.
            startForeground(10010, builder.build());
            isStartFore = true;
        }
    }

}
