/*
 * Produces one identifier per installation, holding it in a static field and persisting it in
 * private preferences, with the Application found by reflection.
 */
package com.lorvelia.tianeye.util;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Device identity for analytics and request logs.
 */
public final class DeviceInfo {
    private static final String PREFS = "tianeye_device";
    private static final String KEY_FIRST_ID = "first_id";
    private static String firstId;

    private DeviceInfo() {
    }

    /**
     * The install's id: a random UUID made on first use and kept in the app's preferences.
     */
    public static synchronized String getFirstId() {
        if (firstId != null) return firstId;
        Application app = currentApplication();
        if (app == null) {
            // Without an Application the id is random and kept only in memory: later calls in this
            // process return it even once an Application exists, and it is never saved.
            return firstId = UUID.randomUUID().toString();
        }
        SharedPreferences sp = app.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        firstId = sp.getString(KEY_FIRST_ID, null);
        if (firstId == null) {
            firstId = UUID.randomUUID().toString();
            // apply writes asynchronously; the static field already holds the value for later
            // calls.
            sp.edit().putString(KEY_FIRST_ID, firstId).apply();
        }
        return firstId;
    }

    /**
     * Calls the framework's hidden ActivityThread.currentApplication; any failure gives null.
     */
    static Application currentApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }
}
