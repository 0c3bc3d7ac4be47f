/*
 * Caches one wrapper per store name and clears that cache when the running Application changes;
 * each put or get then goes straight to the MMKV store the wrapper holds. Wrappers can only be
 * reached through getInstance, so MMKV.initialize has always run for the current Application
 * before a store is opened.
 */
package com.lorvelia.supreme.sdk.utils;

import android.app.Application;
import android.text.TextUtils;

import com.tencent.mmkv.MMKV;

import java.util.HashMap;
import java.util.Map;

/**
 * Key-value store over MMKV, one instance per store name; the no-name instance is MMKV's default
 * store. Missing values read as "" for strings, -1 for numbers unless a default is
 * given.
 */
public class TSDKSPUtils {

    /**
     * Keyed by store name, with "" for the default store; it is read and written only inside the
     * synchronized getInstance.
     */
    private static final Map<String, TSDKSPUtils> INSTANCES = new HashMap<>();
    /**
     * The Application the cached wrappers were created for; a different one makes getInstance
     * re-initialize MMKV.
     */
    private static Application sApp;

    private final MMKV mmkv;

    private TSDKSPUtils(MMKV mmkv) {
        this.mmkv = mmkv;
    }

    public static TSDKSPUtils getInstance() {
        return getInstance("");
    }

    public static synchronized TSDKSPUtils getInstance(String name) {
        Application app = TSDKAppUtils.getApp();
        if (app != sApp) {
            // The stores belong to the running Application; a new one gets fresh instances.
            MMKV.initialize(app);
            INSTANCES.clear();
            sApp = app;
        }
        // A null name is folded into "", so getInstance(null), getInstance("") and getInstance()
        // share one wrapper.
        String key = name == null ? "" : name;
        TSDKSPUtils instance = INSTANCES.get(key);
        if (instance == null) {
            instance = new TSDKSPUtils(TextUtils.isEmpty(key) ? MMKV.defaultMMKV() : MMKV.mmkvWithID(key));
            INSTANCES.put(key, instance);
        }
        return instance;
    }

    public MMKV getMMKV() {
        return mmkv;
    }

    public void put(String key, String value) {
        mmkv.encode(key, value);
    }

    public void put(String key, int value) {
        mmkv.encode(key, value);
    }

    public void put(String key, long value) {
        mmkv.encode(key, value);
    }

    /**
     * The putX methods delegate to the typed put overloads; putBoolean writes directly, because
     * there is no boolean put.
     */
    public void putString(String key, String value) {
        put(key, value);
    }

    public void putInt(String key, int value) {
        put(key, value);
    }

    public void putLong(String key, long value) {
        put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        mmkv.encode(key, value);
    }

    public String getString(String key) {
        return getString(key, "");
    }

    public String getString(String key, String defaultValue) {
        return mmkv.decodeString(key, defaultValue);
    }

    public int getInt(String key) {
        return getInt(key, -1);
    }

    public int getInt(String key, int defaultValue) {
        return mmkv.decodeInt(key, defaultValue);
    }

    /**
     * Longs and booleans have no reader without a default, so the caller always names the
     * fallback.
     */
    public long getLong(String key, long defaultValue) {
        return mmkv.decodeLong(key, defaultValue);
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return mmkv.decodeBool(key, defaultValue);
    }

    public boolean contains(String key) {
        return mmkv.containsKey(key);
    }

    public void remove(String key) {
        mmkv.removeValueForKey(key);
    }
}
