/*
 * Keeps the source, destination and listener given to the constructor. execute starts a new thread
 * that creates the destination's parent folders, streams the bytes across and posts success or
 * error to the main looper. Each execute call makes its own thread and copy.
 */
package com.lorvelia.market.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies one file on a background thread and reports the outcome on the main thread.
 */
public class FileCopyTask {

    public interface OnFileCopyListener {
        void onFileCopySuccess();

        void onFileCopyError();
    }

    private final File src;
    private final File dst;
    private final OnFileCopyListener listener;

    public FileCopyTask(Context context, File src, File dst, OnFileCopyListener listener) {
        this.src = src;
        this.dst = dst;
        this.listener = listener;
    }

    public void execute() {
        // The Handler is bound to the main looper, so execute can be called from any thread and
        // the listener still runs on the main thread.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            boolean ok;
            File dir = dst.getParentFile();
            // If the folders cannot be made, opening dst throws an IOException and the error
            // callback runs.
            if (dir != null) dir.mkdirs();
            // Both streams close on every exit. An existing dst is truncated and overwritten.
            try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
                ok = true;
            } catch (IOException e) {
                ok = false;
            }
            final boolean success = ok;
            main.post(() -> {
                if (success) listener.onFileCopySuccess();
                else listener.onFileCopyError();
            });
        }).start();
    }
}
