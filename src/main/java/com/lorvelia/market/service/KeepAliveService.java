package com.lorvelia.market.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

/**
 * Shows the app's status-bar notification (id 1, which RecordUtil.cancelNotification(1) also
 * clears). The start intent's "action_type" says what to do: 1 shows the keep-alive notice and
 * keeps the service in the foreground, 2 shows the text in "msg" the same way, 3 hides the
 * notification and ends the service.
 */
public class KeepAliveService extends Service {

    private static final int NOTIFICATION_ID = 1;
    private static final String CHANNEL_ID = "keep_alive";

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int actionType = intent == null ? 0 : intent.getIntExtra("action_type", 0);
        if (actionType == 1) {
            startForeground(NOTIFICATION_ID, createNotification("正在运行中"));
        } else if (actionType == 2) {
            startForeground(NOTIFICATION_ID, createNotification(intent.getStringExtra("msg")));
        } else if (actionType == 3) {
            stopForeground(true);
            manager().cancel(NOTIFICATION_ID);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private Notification createNotification(String text) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager().createNotificationChannel(new NotificationChannel(CHANNEL_ID, "录音", NotificationManager.IMPORTANCE_DEFAULT));
        }
        // Tapping brings the app back, where recording resumes.
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        PendingIntent contentIntent = launch == null ? null
                : PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(getApplicationInfo().loadLabel(getPackageManager()))
                .setContentText(text)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(text))
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }

    private NotificationManager manager() {
        return (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
