/*
 * Process-wide MP3 recorder that wraps the library Mp3Recorder at 8000 Hz and stores each
 * recording as <filesDir>/record/<fileName>/<fileName>.mp3. init must run first. After that, start
 * and stop drive the library, whose callbacks in mOnRecordListener forward to the caller's
 * RecordListener, start or cancel a one-second Timer, and start or stop TMp3RecordService.
 * mRecordingName holds the active session's name and is cleared on stop, error or the time limit,
 * so isRecording(fileName) matches only the current session. The remaining public methods read,
 * list or delete the files in a name's directory.
 */
package com.lorvelia.recorder.manager;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.text.TextUtils;

import com.buihha.audiorecorder.Mp3Recorder;
import com.buihha.audiorecorder.other.RecordConfig;
import com.buihha.audiorecorder.other.listener.RecordDataListener;
import com.buihha.audiorecorder.other.utils.Logger;
import com.lorvelia.recorder.listener.RecordListener;
import com.lorvelia.recorder.service.TMp3RecordService;
import com.lorvelia.supreme.sdk.utils.TSDKFileUtils;

import java.io.File;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class TMp3Recorder {

    /**
     * Created eagerly at class load, so every caller shares this one instance and its recorder
     * state.
     */
    private static final TMp3Recorder sTMp3Recorder = new TMp3Recorder();

    /**
     * Writes the static limit, so it applies to every session. The running timer task reads it on
     * each tick, so a change takes effect even mid-recording.
     */
    public void setMaxRecordingTime(int maxRecordingTime) {
        MAX_RECORDING_TIME = maxRecordingTime;
    }

    /**
     * 默认录音最长时间
     */
    private static int MAX_RECORDING_TIME = 7200;

    /**
     * 采样率
     */
    private static final int SAMPLE_RATE = 8000;

    public void setRecordListener(RecordListener recordListener) {
        this.mRecordListener = recordListener;
    }

    private RecordListener mRecordListener;

    public static TMp3Recorder getInstance() {
        return sTMp3Recorder;
    }

    private Mp3Recorder mRecorder;

    private Context mContext;
    private Intent mIntent;
    private File mMusicFile;
    private String mRecordingName;


    private Timer mTimer;
    private static final int PERIOD = 1000;

    private TMp3Recorder() {
    }

    /**
     * Builds a fresh Timer for each session, because a cancelled Timer cannot schedule again. A
     * delay of 0 fires the first tick at once, so the listener receives 1 immediately, then 2 a
     * second later, and so on, on the Timer's own thread.
     */
    private void recordingTime() {
        TimerTask timerTask = new TimerTask() {

            // The counter lives in the task, so each new session counts again from zero.
            int recordTime = 0;

            @Override
            public void run() {
                // A skipped tick does not advance the count, so time is counted only while a
                // listener is set and the recorder reports recording.
                if (mRecordListener == null || !isRecording()) {
                    return;
                }
                mRecordListener.recoding(++recordTime);
                // With the default limit of 7200 and a 1000 ms period, stop is called on tick
                // 7200, about two hours in.
                if (recordTime >= MAX_RECORDING_TIME) {
                    stop();
                }
            }
        };
        mTimer = new Timer();
        mTimer.schedule(timerTask, 0, PERIOD);
    }

    /**
     * mTimer is null before the first session; cancel also discards the pending task.
     */
    private void cancelRecordingTime() {
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    private final RecordDataListener mRecordDataListener = new RecordDataListener() {
        @Override
        public void onData(byte[] data) {

        }
    };

    /**
     * Library callbacks. onStart launches the timer and the foreground service, while onStop and
     * onError undo both and clear the session name.
     */
    private final Mp3Recorder.OnRecordListener mOnRecordListener = new Mp3Recorder.OnRecordListener() {
        @Override
        public void onStart() {
            if (mRecordListener != null) {
                mRecordListener.onStart();
            }
            recordingTime();
            startService();
        }

        @Override
        public void onRecording(int sampleRate, double decibels) {
        }

        @Override
        public void onStop() {
            if (mRecordListener != null) {
                mRecordListener.onStop();
            }
            stopService();
            cancelRecordingTime();
            mRecordingName = "";
        }

        @Override
        public void onError() {
            if (mRecordListener != null) {
                mRecordListener.onError();
            }
            stopService();
            cancelRecordingTime();
            mRecordingName = "";
        }
    };


    /**
     * Must be called before start, stop or isRecording, which all dereference mRecorder. Calling
     * it again replaces the recorder and the context. Logger.IsDebug turns off the library's
     * logging.
     */
    public void init(Context context) {
        mContext = context;
        RecordConfig recordConfig = RecordConfig.getDefaultConfig();
        recordConfig.setSampleRate(SAMPLE_RATE);
        mRecorder = new Mp3Recorder(recordConfig);
        mRecorder.setOnRecordListener(mOnRecordListener);
        mRecorder.setOnRecordDataListener(mRecordDataListener);
        Logger.IsDebug = false;
        initFileCache();
    }

    private void initFileCache() {
        // App-internal storage, so recordings are private to the app and need no storage
        // permission.
        mMusicFile = new File(mContext.getFilesDir(), "record");
        TSDKFileUtils.createOrExistsDir(mMusicFile);
    }

    /**
     * Ensures <record>/<fileName> exists and returns its absolute path; for example, the name "a"
     * gives .../files/record/a.
     */
    private String createRecordDir(String fileName) {
        File file = new File(mMusicFile, fileName);
        TSDKFileUtils.createOrExistsDir(file);
        return file.getAbsolutePath();
    }

    public boolean isRecording(String fileName) {
        // Returns false for a null or empty name, or when a different name is recording.
        return isRecording() && !TextUtils.isEmpty(fileName) && fileName.equals(mRecordingName);
    }

    private boolean isRecording() {
        return mRecorder.isRecording();
    }

    /**
     * @param fileName 录音标示符
     */
    public void start(String fileName) {
        try {
            // A second start while recording is ignored, even if it uses a different name.
            if (!isRecording()) {
                // Set before startRecording, so isRecording(fileName) matches as soon as the
                // library reports that it is recording.
                mRecordingName = fileName;
                mRecorder.startRecording(createRecordDir(fileName), String.format("%1s.mp3", fileName));
            }
        } catch (Exception e) {
            // Any failure runs the same teardown as a library error: the listener is notified, the
            // service stopped, the timer cancelled and the name cleared.
            mOnRecordListener.onError();
        }
    }

    public void stop() {
        if (isRecording()) {
            // The name is cleared before stopping, so isRecording(fileName) no longer matches from
            // this point on.
            mRecordingName = "";
            mRecorder.stopRecording();
        }
    }

    /**
     * From Android 8 (O), this start must use startForegroundService; TMp3RecordService meets that
     * contract by calling startForeground in onCreate. The intent is kept so stopService can reuse
     * it.
     */
    private void startService() {
        if (mContext != null) {
            mIntent = new Intent(mContext, TMp3RecordService.class);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mContext.startForegroundService(mIntent);
            } else {
                mContext.startService(mIntent);
            }
        }
    }

    private void stopService() {
        // No-op if the service was never started.
        if (mContext != null && mIntent != null) {
            mContext.stopService(mIntent);
        }
    }

    public void deleteRecordFile(String fileName) {
        // Removes the whole directory for this name, including every recording in it.
        TSDKFileUtils.deleteDir(new File(mMusicFile,fileName));
    }

    /**
     * Returns the file with the strictly greatest lastModified value. Ties keep the first one
     * listed, and an empty directory yields null.
     */
    public File getLastRecordFile(String fileName) {

        List<File> list = TSDKFileUtils.listFilesInDir(new File(mMusicFile,fileName));

        long lastModify = 0;
        File lastModifyFile = null;

        for (File temp : list) {
            long time = temp.lastModified();
            if (time > lastModify) {
                lastModify = time;
                lastModifyFile = temp;
            }
        }
        return lastModifyFile;
    }

    public List<File> getAllRecordFiles(String fileName)
    {
        return TSDKFileUtils.listFilesInDir(new File(mMusicFile,fileName));
    }


    /**
     * Duration in whole seconds of the newest file in the name's directory; for example, 65900 ms
     * truncates to 65. Any exception, including when no file is found, returns 0.
     */
    public int getRecorderTime(String fileName)
    {
        try {
            MediaPlayer mediaPlayer=new MediaPlayer();
            mediaPlayer.setDataSource(getLastRecordFile(fileName).getAbsolutePath());
            mediaPlayer.prepare();
            long duration= mediaPlayer.getDuration();
            mediaPlayer.stop();
            mediaPlayer.reset();
            mediaPlayer.release();
            return (int)(duration/1000);
        } catch (Exception e) {
            e.printStackTrace();
            return 0;
        }
    }

}
