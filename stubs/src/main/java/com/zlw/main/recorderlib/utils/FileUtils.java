/*
 * Stand-in for ZlwAudioRecorder's FileUtils (the fork's getUrlPlayTime; not served by Maven Central).
 */
package com.zlw.main.recorderlib.utils;

import android.media.MediaMetadataRetriever;

import java.util.HashMap;

public class FileUtils {

    /** Play time of a remote recording in seconds, read from its metadata; 0 when unknown. */
    public static long getUrlPlayTime(String url) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(url, new HashMap<>());
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Long.parseLong(ms) / 1000;
        } catch (Exception e) {
            Logger.e("FileUtils", "getUrlPlayTime " + url + ": " + e);
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
