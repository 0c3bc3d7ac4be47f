package com.lorvelia.supreme.sdk.imageloader.utils;

import android.content.Context;
import android.os.Build;

import androidx.annotation.NonNull;

import com.bumptech.glide.manager.ConnectivityMonitor;
import com.bumptech.glide.manager.ConnectivityMonitorFactory;

/**
 * Gives Glide a monitor that watches nothing, so Glide registers no network callback.
 */
public class NoConnectivityMonitorFactory implements ConnectivityMonitorFactory {

    /**
     * On Android 11 a process may hold only a limited number of network callbacks
     * (ConnectivityManager throws TooManyRequestsException), so Glide's own monitor is left out
     * there.
     */
    public static boolean needDisableNetCheck() {
        return Build.VERSION.SDK_INT == Build.VERSION_CODES.R;
    }

    @NonNull
    @Override
    public ConnectivityMonitor build(@NonNull Context context, @NonNull ConnectivityMonitor.ConnectivityListener listener) {
        return new ConnectivityMonitor() {
            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onDestroy() {
            }
        };
    }
}
