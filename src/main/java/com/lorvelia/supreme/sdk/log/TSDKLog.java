package com.lorvelia.supreme.sdk.log;

import android.content.Context;
import android.util.Log;

import java.io.File;

/**
 * SDK log over android.util.Log, plus the directory the app's log files live in.
 */
public class TSDKLog {

    private static final String TAG = "TSDKLog";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    /**
     * The app's private log directory, {@code <filesDir>/log}, created when missing.
     */
    public static String getLogDir(Context context) {
        File dir = new File(context.getFilesDir(), "log");
        dir.mkdirs();
        return dir.getAbsolutePath();
    }
}
