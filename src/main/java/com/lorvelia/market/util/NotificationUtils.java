package com.lorvelia.market.util;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;

import androidx.core.content.ContextCompat;

import com.lorvelia.market.TApplication;
import com.lorvelia.market.service.KeepAliveService;

/**
 * Every method sends KeepAliveService an "action_type": 1 shows the keep-alive notice, 2 shows
 * "msg", and 3 hides it.
 */
public class NotificationUtils {

    /**
     * 显示保活通知栏
     *
     */
    public static void showLiveNotification() {
        Intent intent = new Intent(TApplication.context, KeepAliveService.class);
        intent.putExtra("action_type", 1);
        // From Android O, background starts need startForegroundService, and the service must then
        // call startForeground in time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            TApplication.context.startForegroundService(intent);
        } else {
            TApplication.context.startService(intent);
        }
    }

    /**
     * 显示往来消息
     */
    public static void showNotification(String msg) {
        // A null or empty msg falls back to action 1, like the keep-alive notice. Either way the
        // service goes to the foreground, so from Android O it is started as showLiveNotification
        // starts it: there a plain startService from the background throws.
        if (TextUtils.isEmpty(msg)) {
            Intent intent = new Intent(TApplication.context, KeepAliveService.class);
            intent.putExtra("action_type", 1);
            ContextCompat.startForegroundService(TApplication.context, intent);
        } else {
            Intent intent = new Intent(TApplication.context, KeepAliveService.class);
            intent.putExtra("action_type", 2);
            intent.putExtra("msg", msg);
            ContextCompat.startForegroundService(TApplication.context, intent);
        }
    }

    /**
     * 隐藏通知栏
     */
    public static void hideNotification() {
        Intent intent = new Intent(TApplication.context, KeepAliveService.class);
        intent.putExtra("action_type", 3);
        TApplication.context.startService(intent);
    }


}
