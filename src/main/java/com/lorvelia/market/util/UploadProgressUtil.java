/*
 * Holds upload progress and state per id and relays them to one callback per id on the main
 * thread. UploadRecord drives it: setUploading or setUploadReTry when an upload begins, refresh
 * for each progress value, setUploadDone and onUploadOk on success, and onUploadError on failure.
 * Progress is stored from 0 to 100, with -2 meaning done, while getCurrentProgress reports -1 when
 * nothing is stored. The maps are static and none of the shown methods removes an entry, so state
 * outlives any screen that registered a callback.
 */
package com.lorvelia.market.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zlw.main.recorderlib.utils.Logger;

import java.util.HashMap;
import java.util.Map;

public class UploadProgressUtil {

    /**
     * Built on the first getInstance() call; the constructor binds the handler to the main looper.
     */
    private static UploadProgressUtil sInstance;

    /**
     * One callback per id; a later setCallback for the same id replaces the earlier one.
     */
    private static final Map<String, OnUploadProgressCallback> callbackMap = new HashMap<>();

    /**
     * Values are 0 to 100 from setPercent or -2 from setUploadDone.
     */
    private static final Map<String, Integer> progressMap = new HashMap<>();

    /**
     * Last known state per id; states are overwritten, never removed, so a finished id stays
     * STATE_DONE for the life of the process.
     */
    private static final Map<String, UploadState> uploadState = new HashMap<>();

    private boolean isRefresh;

    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * STATE_RETRY_ING marks an upload restarted after a timeout; upload() keeps it and does not
     * overwrite it with STATE_ING.
     */
    public enum UploadState {
        STATE_ING,
        STATE_DONE,
        STATE_RETRY_ING,
    }

    /**
     * Last value passed to refresh, shared by every id, and used to skip repeated values; -1 means
     * nothing is remembered.
     */
    private int tagProgress = -1;
    private Handler handler;

    public static UploadProgressUtil getInstance() {
        if (sInstance == null) {
            sInstance = new UploadProgressUtil();
        }
        return sInstance;
    }

    private UploadProgressUtil() {
        handler = new Handler(Looper.getMainLooper());
    }

    public void setUploadState(String planId, UploadState state) {
        Logger.e("UploadProgressUtil", "bbc>> planId = [" + planId + "], state = [" + state + "]");
        // The id is stored as given, with no check for empty; a null key is allowed because the
        // map is a HashMap.
        uploadState.put(planId, state);
    }

    public void setUploadDone(String id) {
        Logger.e("UploadProgressUtil", "bbc>> planId = [" + id + "]");
        if (!TextUtils.isEmpty(id)) {
            setUploadState(id, UploadState.STATE_DONE);
            // -2 in the progress map also reads as done to any code that looks at raw progress.
            progressMap.put(id, -2);
        }
    }

    public void setUploading(String id) {
        setUploadState(id, UploadState.STATE_ING);
    }

    public void setUploadReTry(String id) {
        Logger.e("UploadProgressUtil", "bbc>> planId = [" + id + "]");
        setUploadState(id, UploadState.STATE_RETRY_ING);
    }

    /**
     * With isOnlyNotUpload true, an id whose upload is already done gets no callback; empty ids
     * are never registered.
     */
    public void setCallback(boolean isOnlyNotUpload, String id, OnUploadProgressCallback onUploadProgressCallback) {
        if (isOnlyNotUpload) {
            if (!TextUtils.isEmpty(id) && !isUploadDone(id)) {
                callbackMap.put(id, onUploadProgressCallback);
            }
        } else {
            if (!TextUtils.isEmpty(id)) {
                callbackMap.put(id, onUploadProgressCallback);
            }
        }
    }

    public void setCallback(String id, OnUploadProgressCallback onUploadProgressCallback) {
        setCallback(false, id, onUploadProgressCallback);
    }

    public interface OnUploadProgressCallback {
        void onUploadProgress(String id, int progress);

        default void onUploadStart(String planId) {}

        default void onUploadOk(String planId) {}

        default void onUploadError(String planId) {}
    }

    /**
     * Done state wins over the map: after setUploadDone("a") and then refresh("a", 100),
     * getCurrentProgress("a") still returns -2. An unknown id returns -1.
     */
    public int getCurrentProgress(String id) {
        if (isUploadDone(id)) {
            return -2;
        }
        if (progressMap.containsKey(id)) {
            Integer progress = progressMap.get(id);
            if (progress == null) return -1;
            return progress;
        }
        return -1;
    }

    private void setPercent(String id, int currentProgress) {
        // Only values above 100 are capped; negative values are stored as given.
        if (currentProgress > 100) {
            currentProgress = 100;
        }
        progressMap.put(id, currentProgress);
    }

    public boolean isUploadIng(String planId) {
        // Ids containing "meeting_record" always report not uploading, so the in-progress check in
        // UploadRecord.upload never blocks them.
        if(planId.contains("meeting_record")){
            return false;
        }
        return uploadState.containsKey(planId) && uploadState.get(planId) == UploadState.STATE_ING;
    }

    public boolean isUploadDone(String key) {
        return uploadState.containsKey(key) && uploadState.get(key) == UploadState.STATE_DONE;
    }

    public boolean isUploadRetry(String key) {
        return uploadState.containsKey(key) && uploadState.get(key) == UploadState.STATE_RETRY_ING;
    }

    /**
     * Example: refresh("a", 30) stores 30 and posts it; a second refresh("a", 30) is skipped;
     * refresh("a", 100) is stored and posted, then tagProgress goes back to -1. Because
     * tagProgress is one field for all ids, the same value sent next for another id is skipped as
     * well.
     */
    public void refresh(String id, int progress) {
        if (progress != tagProgress) {
            tagProgress = progress;

            if (!TextUtils.isEmpty(id)) {
                setPercent(id, progress);
                if (callbackMap.containsKey(id)) {
                    OnUploadProgressCallback uploadProgressCallback = callbackMap.get(id);
                    if (uploadProgressCallback != null) {
                        // The callback is fetched now but called on the main thread, so a callback
                        // replaced in between still gets this value.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                uploadProgressCallback.onUploadProgress(id, progress);
                            }
                        });
                    }
                }
            }
        }

        // Resetting after 0 or 100 lets the next upload report 0 or 100 again, as a retry does
        // with refresh(id, 0).
        if (progress == 100 || progress == 0) {
            tagProgress = -1;
        }
    }

    /**
     * Only notifies; the done state itself is set separately by setUploadDone.
     */
    public void onUploadOk(String planId) {
        Logger.e("UploadProgressUtil", "bbc>> planId = [" + planId + "]");
        if (!TextUtils.isEmpty(planId)) {
            if (callbackMap.containsKey(planId)) {
                OnUploadProgressCallback uploadProgressCallback = callbackMap.get(planId);
                if (uploadProgressCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgressCallback.onUploadOk(planId);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts onUploadStart to the registered callback, if any; state is not changed here.
     */
    public void onUploadStart(String planId) {
        Logger.e("UploadProgressUtil", "bbc>> planId = [" + planId + "]");
        if (!TextUtils.isEmpty(planId)) {
            if (callbackMap.containsKey(planId)) {
                OnUploadProgressCallback uploadProgressCallback = callbackMap.get(planId);
                if (uploadProgressCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgressCallback.onUploadStart(planId);
                        }
                    });
                }
            }
        }
    }

    /**
     * Posts onUploadError to the registered callback, if any; the stored state is left as it was.
     */
    public void onUploadError(String planId) {
        Logger.e("UploadProgressUtil", "bbc>> planId = [" + planId + "]");
        if (!TextUtils.isEmpty(planId)) {
            if (callbackMap.containsKey(planId)) {
                OnUploadProgressCallback uploadProgressCallback = callbackMap.get(planId);
                if (uploadProgressCallback != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            uploadProgressCallback.onUploadError(planId);
                        }
                    });
                }
            }
        }
    }
}
