/*
 * Stand-in for the buihha audiorecorder's Mp3Recorder (not served by Maven Central). Records the
 * microphone through android.media.AudioRecord (stubs.audio.WavRecorder) to <dir>/<fileName>,
 * replacing an older file. The file holds WAV (PCM) data, not MP3 frames: no MP3 encoder is served.
 * Listener calls come from the recording thread; onData gets each PCM chunk as written.
 */
package com.buihha.audiorecorder;

import com.buihha.audiorecorder.other.RecordConfig;
import com.buihha.audiorecorder.other.listener.RecordDataListener;
import com.buihha.audiorecorder.other.utils.Logger;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import stubs.audio.WavRecorder;

public class Mp3Recorder {

    public interface OnRecordListener {
        void onStart();

        void onRecording(int sampleRate, double decibels);

        void onStop();

        void onError();
    }

    private final RecordConfig config;
    private OnRecordListener onRecordListener;
    private RecordDataListener onRecordDataListener;
    private volatile WavRecorder recorder;

    public Mp3Recorder(RecordConfig config) {
        this.config = config;
    }

    public void setOnRecordListener(OnRecordListener listener) {
        this.onRecordListener = listener;
    }

    public void setOnRecordDataListener(RecordDataListener listener) {
        this.onRecordDataListener = listener;
    }

    public boolean isRecording() {
        return recorder != null;
    }

    /** @throws IOException or IllegalStateException when the file or the microphone cannot be opened */
    public void startRecording(String dir, String fileName) throws IOException {
        File file = new File(dir, fileName);
        if (file.exists() && !file.delete()) throw new IOException("cannot replace " + file);
        WavRecorder r = new WavRecorder(file, config.getSampleRate());
        r.start(new WavRecorder.Callback() {
            @Override
            public void onChunk(byte[] data, int length, long totalBytes, int byteRate) {
                if (onRecordDataListener != null) onRecordDataListener.onData(Arrays.copyOf(data, length));
                double sum = 0;
                for (int i = 0; i + 1 < length; i += 2) {
                    int s = (short) ((data[i] & 0xff) | (data[i + 1] << 8));
                    sum += (double) s * s;
                }
                double rms = Math.sqrt(sum / Math.max(1, length / 2));
                if (onRecordListener != null) onRecordListener.onRecording(byteRate / 2, rms > 0 ? 20 * Math.log10(rms) : 0);
            }

            @Override
            public void onError(IOException e) {
                if (Logger.IsDebug) android.util.Log.e("Mp3Recorder", "recording failed", e);
                recorder = null;
                if (onRecordListener != null) onRecordListener.onError();
            }
        });
        recorder = r;
        if (onRecordListener != null) onRecordListener.onStart();
    }

    public void stopRecording() {
        WavRecorder r = recorder;
        if (r == null) return;
        recorder = null;
        r.stop();
        if (onRecordListener != null) onRecordListener.onStop();
    }
}
