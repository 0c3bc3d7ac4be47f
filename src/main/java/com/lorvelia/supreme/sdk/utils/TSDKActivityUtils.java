/*
 * TSDKAppUtils.getApp() calls register() whenever it sees a new Application, and getActivityList()
 * calls getApp() first, so the first list query starts the tracking. register() clears the list,
 * seeds it from ActivityThread, then keeps it current: creation and resume move an activity to the
 * front, destruction removes it. The list is guarded by its own lock, and readers get a copy.
 */
package com.lorvelia.supreme.sdk.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Tracks the live activities through ActivityLifecycleCallbacks, newest first. Activities created
 * before tracking started are taken from ActivityThread's records.
 */
public class TSDKActivityUtils {

    private static final LinkedList<Activity> ACTIVITIES = new LinkedList<>();
    private static Application sRegistered;

    /**
     * Same Application again: nothing to do, so callbacks are not registered twice.
     */
    static synchronized void register(Application app) {
        if (sRegistered == app) {
            return;
        }
        sRegistered = app;
        synchronized (ACTIVITIES) {
            // A new Application starts from an empty list.
            ACTIVITIES.clear();
        }
        seedFromActivityThread();
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                moveToTop(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                moveToTop(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                synchronized (ACTIVITIES) {
                    ACTIVITIES.remove(activity);
                }
            }
        });
    }

    /**
     * Removing then adding first keeps each activity listed once, at the front.
     */
    private static void moveToTop(Activity activity) {
        synchronized (ACTIVITIES) {
            ACTIVITIES.remove(activity);
            ACTIVITIES.addFirst(activity);
        }
    }

    /**
     * Reads hidden fields by reflection; any failure is printed and ends the seeding at that
     * point.
     */
    private static void seedFromActivityThread() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getDeclaredMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> records = (Map<?, ?>) activitiesField.get(thread);
            for (Object record : records.values()) {
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                // Records without an activity, or with a finishing one, are skipped.
                if (activity == null || activity.isFinishing()) {
                    continue;
                }
                synchronized (ACTIVITIES) {
                    // Paused activities go to the back and others to the front; with several
                    // unpaused, the last one visited ends up first.
                    if (pausedField.getBoolean(record)) {
                        ACTIVITIES.addLast(activity);
                    } else {
                        ACTIVITIES.addFirst(activity);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The live activities, the current one first.
     */
    public static List<Activity> getActivityList() {
        // Called for its side effect: it starts or restarts tracking for the current Application.
        TSDKAppUtils.getApp();
        synchronized (ACTIVITIES) {
            // A copy, so callers iterate without holding the lock.
            return new ArrayList<>(ACTIVITIES);
        }
    }

    /**
     * The current activity, or null when none is alive.
     */
    public static Activity getTopActivity() {
        // Skips entries still listed while finishing or destroyed.
        for (Activity activity : getActivityList()) {
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }
}
