/*
 * Collects an event name, a page class name and parameters on a builder; report() hands them to
 * one background thread, which adds the install id and serializes them.
 */
package com.lorvelia.tianeye.event;

import android.util.Log;

import com.lorvelia.tianeye.util.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An analytics event: {@code AppWidgetEvent.build("appPageShow").setPageUid(..).putString(..).report()}.
 * report() writes the event as one JSON line to the log (tag "tianeye") off the calling thread, where the
 * app's log capture picks it up.
 */
public final class AppWidgetEvent {
    /**
     * A single daemon worker runs reports one at a time in submission order and does not keep the
     * process alive.
     */
    private static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "tianeye-report");
        t.setDaemon(true);
        return t;
    });

    private final String event;
    private String pageUid;
    /**
     * Read by the worker when the report runs, not when report() is called.
     */
    private final JSONObject params = new JSONObject();

    private AppWidgetEvent(String event) {
        this.event = event;
    }

    public static AppWidgetEvent build(String event) {
        return new AppWidgetEvent(event);
    }

    public AppWidgetEvent setPageUid(Class<?> page) {
        this.pageUid = page == null ? null : page.getName();
        return this;
    }

    public AppWidgetEvent putString(String key, String value) {
        try {
            // A null value is stored as "", so the key still appears in the output.
            params.put(key, value == null ? "" : value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public AppWidgetEvent putInt(String key, int value) {
        try {
            params.put(key, value);
        } catch (JSONException ignored) {
        }
        return this;
    }

    public void report() {
        // Taken on the caller's thread, so the timestamp is the moment of report() and not when
        // the worker gets to it.
        final long time = System.currentTimeMillis();
        EXECUTOR.execute(() -> {
            try {
                JSONObject json = new JSONObject()
                        .put("event", event)
                        .put("page_uid", pageUid)
                        .put("first_id", DeviceInfo.getFirstId())
                        .put("time", time)
                        .put("params", params);
                Log.i("tianeye", json.toString());
            } catch (JSONException e) {
                Log.e("tianeye", "report failed: " + e.getMessage());
            }
        });
    }
}
