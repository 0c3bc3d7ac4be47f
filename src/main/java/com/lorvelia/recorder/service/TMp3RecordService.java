/*
 * Foreground service that TMp3Recorder starts when recording begins and stops when it ends or
 * fails. onCreate builds a notification with the app's name, icon and the text "recording in
 * progress", then promotes the service with it. onDestroy removes that notification. Tapping the
 * notification opens the app's launcher activity.
 */
package com.lorvelia.recorder.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import com.lorvelia.recorder.manager.TMp3Recorder;

public class TMp3RecordService extends Service {

    /**
     * Id of the foreground notification; startForeground requires a non-zero id.
     */
    private static final int NOTIFICATION_ID = 100001;
    private TMp3Recorder mTMp3Recorder;

    /**
     * The service is started, not bound, so it offers no binder.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mTMp3Recorder = TMp3Recorder.getInstance();
        Notification notification = createForegroundNotification();
        // Called in onCreate so that the requirement set by startForegroundService is met on the
        // first start.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void onDestroy() {
        // Passing true also removes the notification.
        stopForeground(true);
        super.onDestroy();
    }

    private Notification createForegroundNotification() {

        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        String channelId = "recording";
        // Channels exist only from Android 8. Re-creating the same channel id on each start does
        // not duplicate it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, "录音", NotificationManager.IMPORTANCE_HIGH);
            if (notificationManager != null) {
                notificationManager.createNotificationChannel(channel);
            }
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, channelId);
        builder.setSmallIcon(getAppIcon());
        builder.setContentTitle(getAppName());
        builder.setContentText("正在录音中...");

        // The timestamp shown on the notification is the moment the service was created.
        builder.setWhen(System.currentTimeMillis());

        // Tapping the notification reopens the app through its launch intent. FLAG_UPDATE_CURRENT
        // reuses the PendingIntent for request code 1; FLAG_IMMUTABLE is required from Android 12.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 1, getIntent(),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        builder.setContentIntent(pendingIntent);

        return builder.build();
    }

    /**
     * Resolves the app label's string resource. Any exception, for example when the label is not a
     * resource, yields an empty title.
     */
    public String getAppName(){
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            return this.getResources().getString(packageInfo.applicationInfo.labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns 0 if the package info cannot be read.
     */
    public int getAppIcon(){
        try {
            PackageManager packageManager = this.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(this.getPackageName(), 0);
            return packageInfo.applicationInfo.icon;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Builds a launcher intent with MAIN and LAUNCHER set, plus NEW_TASK so it can start from a
     * service context. RESET_TASK_IF_NEEDED brings the existing task forward, as a tap on the
     * launcher icon would.
     */
    public Intent getIntent() {
        PackageManager packageManager = this.getPackageManager();
        Intent intent = packageManager.getLaunchIntentForPackage(this.getPackageName());
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        intent.setAction(Intent.ACTION_MAIN);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        return intent;
    }

}
