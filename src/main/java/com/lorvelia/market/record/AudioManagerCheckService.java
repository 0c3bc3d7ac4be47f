/*
 * Pauses recording when the app loses system audio focus, and restarts it once the app is back in
 * the foreground. register must run first, because it creates the AudioManager and the focus
 * listener that requestFocus and abandonFocus use. Any focus change other than a full gain marks
 * the recording as stopped by focus loss. A later gain, or an Activity resume, starts a
 * main-thread check that retries every two seconds until the app is in the foreground, then
 * restarts the last plan if its saved state is LOSS_STOP.
 */
package com.lorvelia.market.record;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Looper;

import com.lorvelia.market.TApplication;
import com.lorvelia.market.util.NotificationUtils;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.utils.Logger;

public class AudioManagerCheckService {

    /**
     * Set by requestFocus and the listener; the check only logs it and never branches on it.
     */
    private boolean hasFocus = false;//当前是否有焦点
    /**
     * Raised on focus loss and cleared only by the check once the app is in the foreground; while
     * it is false the check does nothing and stops rescheduling.
     */
    private boolean lossFocusStop = false;//是否焦点丢失停止
    private boolean isActivityResume = false;//是否Activity检测到前台了

    AudioManager audioManager;
    AudioManager.OnAudioFocusChangeListener focusChangeListener;
    /**
     * Delay in milliseconds between focus checks.
     */
    private final static long CHECK_LOOP = 2000;
    private Handler checkoutHandler;


    public AudioManagerCheckService() {


        if (Looper.getMainLooper() != null) {
            checkoutHandler = new Handler(Looper.getMainLooper());
        }
    }

    public void register(Context context) {

        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        focusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
            @Override
            public void onAudioFocusChange(int focusChange) {

                Logger.e("AudioManagerService", "pauseRecording() bbc>> 系统录音焦点 focusChange：" + focusChange);
                // Only a full AUDIOFOCUS_GAIN resumes; every other focus change pauses.
                if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                    resumeRecording();
                } else {
                    pauseRecording();
                }

            }
        };
    }

    private void pauseRecording() {
        Logger.e("AudioManagerService", "pauseRecording() bbc>> 暂时失去音频焦点，暂停录音 是否前台：" + TApplication.Companion.isForeground());
        hasFocus = false;

        // This flag is what later lets the check restart the recording.
        lossFocusStop = true;
        RecordUtil.lossFocusStop();
        NotificationUtils.showNotification("系统占用，录音中断。需要回到橙果销售恢复录音，点击打开~");
    }

    private void resumeRecording() {
        hasFocus = true;
        Logger.e("AudioManagerService", "resumeRecording() bbc>> 获得音频焦点，恢复录音 是否前台：" + TApplication.Companion.isForeground());
        if (!TApplication.Companion.isForeground()) {
            NotificationUtils.showNotification("录音中断了，点我，回到销售app可以继续自动恢复录音！！！");
        }

        // Resuming only schedules the check; recording restarts there, and only once the app is in
        // the foreground.
        loop();

    }

    public void activityResume(boolean isResume) {

        isActivityResume = isResume;
        Logger.e("AudioManagerService", "activityResume() bbc>> " + isActivityResume);

        if (isActivityResume) {
            loop();
        }
    }

    public boolean requestFocus() {
        // Stores whether the request was granted, so a refused request leaves hasFocus false.
        hasFocus = audioManager.requestAudioFocus(focusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        Logger.e("AudioManagerService", "request() bbc>> 请求音频焦点: " + hasFocus);
        return hasFocus;
    }

    /**
     * Gives focus back once a recording ends, so another app's playback no longer reaches the listener.
     */
    public void abandonFocus() {
        hasFocus = false;
        audioManager.abandonAudioFocus(focusChangeListener);
    }

    private void loop() {
        // Removing any pending run first keeps a single chain of checks alive, however often focus
        // returns or the Activity resumes.
        checkoutHandler.removeCallbacks(checkoutFocusRun);
        checkoutHandler.postDelayed(checkoutFocusRun, CHECK_LOOP);
    }

    private final Runnable checkoutFocusRun = new Runnable() {
        @Override
        public void run() {

            RecordHelper.RecordState recordState = RecordUtil.getState();
            Logger.e("AudioManagerService", "检测焦点状态 bbc>> 焦点：" + hasFocus + " 前台：" + TApplication.Companion.isForeground() + " Activity onResume：" + isActivityResume + " 录音状态：" + recordState.name() + " lossFocusStop：" + lossFocusStop);
            // For example, focus is lost and then regained in the background: each run reposts
            // itself after 2000 ms, until the first run in the foreground clears the flag and
            // restarts the last plan.
            if (lossFocusStop) {
                if (TApplication.Companion.isForeground()) {
                    lossFocusStop = false;
                    //检测本地是否之前录音状态是录音中，失去焦点导致的停止，那么这里就开始录音
                    if (RecordUtil.getRecordState(RecordUtil.getLastRecordPlanId()) == RecordState.LOSS_STOP.ordinal()) {
                        Logger.e("AudioManagerService", "检测焦点状态 bbc>> 恢复录音哟 RecordUtil.getLastRecordPlanId()");
                        RecordUtil.start(RecordUtil.getLastRecordPlanId());
                    }


                } else {
                    checkoutHandler.postDelayed(checkoutFocusRun, CHECK_LOOP);
                }
            }
        }
    };

}
