package com.lorvelia.supreme.sdk.utils;

import android.app.Application;
import android.content.pm.PackageManager;
import android.text.TextUtils;

/**
 * App-level helpers. The Application is found through ActivityThread, so no init call is needed.
 */
public class TSDKAppUtils {

    private static Application sApp;

    /**
     * The running Application. The first successful lookup also starts the activity tracking of
     * TSDKActivityUtils.
     */
    public static synchronized Application getApp() {
        if (sApp == null) {
            try {
                Class<?> activityThread = Class.forName("android.app.ActivityThread");
                Object current = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
                sApp = (Application) activityThread.getDeclaredMethod("getApplication").invoke(current);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (sApp != null) {
                TSDKActivityUtils.register(sApp);
            }
        }
        return sApp;
    }

    public static String getAppVersionName() {
        Application app = getApp();
        try {
            String name = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionName;
            return name == null ? "" : name;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isAppInstalled(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            getApp().getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
