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
     * The running Application, looked up each time so that a host which replaces it (a test runner
     * starts one per test) is followed. A new Application also restarts the activity tracking of
     * TSDKActivityUtils.
     */
    public static synchronized Application getApp() {
        Application current = null;
        try {
            Class<?> activityThread = Class.forName("android.app.ActivityThread");
            Object thread = activityThread.getDeclaredMethod("currentActivityThread").invoke(null);
            current = (Application) activityThread.getDeclaredMethod("getApplication").invoke(thread);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (current != null && current != sApp) {
            sApp = current;
            TSDKActivityUtils.register(current);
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
