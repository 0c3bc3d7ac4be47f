/*
 * Debug logging helpers: one writes a three-part message at error level, the other passes a format
 * and arguments to the imported Logger.
 */
package com.lorvelia.market.util;

import android.util.Log;

import com.zlw.main.recorderlib.utils.Logger;

public class Logs {
    /**
     * 调试专用
     */
    @Deprecated
    public static void e(String tag, String mag1 ,String mag2) {
        Log.e(tag, "bbc--" + mag1 + "--" + mag2);
    }

    /**
     * 调试专用
     */
    @Deprecated
    public static void e(String TAG, String format, Object... args) {
        Logger.e(TAG, format, args);
    }
}
