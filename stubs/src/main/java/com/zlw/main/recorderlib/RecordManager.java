/*
 * Stand-in for ZlwAudioRecorder's RecordManager (the fork the app uses; not served by Maven Central).
 * Records the microphone through android.media.AudioRecord (stubs.audio.WavRecorder) to
 * <recordDir><name><extension>; starting a name whose file exists appends to it. The file holds WAV
 * (PCM) data, not MP3 frames: no MP3 encoder is served. Callbacks arrive on the main thread:
 * onStart(name, path), onRecoding(name, totalSeconds, "mm:ss", totalMillis) once a second,
 * onStop(name) and onFinish(name, path) after stop(), onError(name, message, code) with code -3 when
 * the microphone cannot start and -1 when the file cannot be written.
 */
package com.zlw.main.recorderlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.OnRecordCallback;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import stubs.audio.WavRecorder;

public class RecordManager {

    private static final String TAG = "RecordManager";
    private static final int SAMPLE_RATE = 16000;
    private static final RecordManager INSTANCE = new RecordManager();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private RecordConfig config = new RecordConfig();
    private OnRecordCallback callback;
    private RecordHelper.RecordState state = RecordHelper.RecordState.IDLE;
    private WavRecorder recorder;
    private String name;

    public static RecordManager getInstance() {
        return INSTANCE;
    }

    public void init(Context context, boolean showLog) {
        Logger.showLog = showLog;
    }

    public void changeRecordConfig(RecordConfig config) {
        this.config = config;
    }

    public void setOnRecordCallback(OnRecordCallback callback) {
        this.callback = callback;
    }

    public RecordHelper.RecordState getState() {
        return state;
    }

    public void start(String name) {
        if (state == RecordHelper.RecordState.RECORDING) {
            Logger.e(TAG, "start ignored, recording " + this.name);
            return;
        }
        String path = config.getRecordDir() + name + config.getFormat().getExtension();
        WavRecorder r = new WavRecorder(new File(path), SAMPLE_RATE);
        try {
            r.start(new WavRecorder.Callback() {
                long lastSecond = -1;

                @Override
                public void onChunk(byte[] data, int length, long totalBytes, int byteRate) {
                    long millis = totalBytes * 1000 / byteRate;
                    if (millis / 1000 == lastSecond) return;
                    lastSecond = millis / 1000;
                    String text = String.format(Locale.US, "%02d:%02d", lastSecond / 60, lastSecond % 60);
                    post(() -> callback.onRecoding(name, (int) (millis / 1000), text, (int) millis));
                }

                @Override
                public void onError(IOException e) {
                    post(() -> {
                        if (recorder == r) finish();
                        callback.onError(name, String.valueOf(e.getMessage()), -1);
                    });
                }
            });
        } catch (IllegalStateException e) {
            Logger.e(TAG, "start failed: " + e.getMessage());
            post(() -> callback.onError(name, String.valueOf(e.getMessage()), -3));
            return;
        } catch (IOException e) {
            Logger.e(TAG, "start failed: " + e.getMessage());
            post(() -> callback.onError(name, String.valueOf(e.getMessage()), -1));
            return;
        }
        recorder = r;
        this.name = name;
        state = RecordHelper.RecordState.RECORDING;
        post(() -> callback.onStart(name, path));
    }

    public void stop() {
        if (recorder == null) return;
        recorder.stop();
        String stopped = name;
        finish();
        String path = config.getRecordDir() + stopped + config.getFormat().getExtension();
        post(() -> callback.onStop(stopped));
        post(() -> callback.onFinish(stopped, path));
    }

    private void finish() {
        recorder = null;
        state = RecordHelper.RecordState.STOP;
    }

    private void post(Runnable r) {
        mainHandler.post(() -> {
            if (callback != null) r.run();
        });
    }
}
