/*
 * Stand-in for ZlwAudioRecorder's Logger (not served by Maven Central): logs to android.util.Log.
 */
package com.zlw.main.recorderlib.utils;

import android.util.Log;

public class Logger {

    /** Set by RecordManager.init(context, showLog). */
    public static boolean showLog = true;

    /** The message is a format only when arguments follow it. */
    public static void e(String tag, String format, Object... args) {
        if (showLog) Log.e(tag, args == null || args.length == 0 ? format : String.format(format, args));
    }
}
