/*
 * Unlike MediaPlayerUtil, this player starts on its own once prepared. At completion and on error
 * it unloads the source and reports onStop. The player is built in the private constructor, so
 * getInstance returns a ready instance until the static release frees it and clears the singleton.
 * prepared gates isPlaying and seekTo. play is the one place that starts playback, fires onStart
 * and restarts the 500 ms progress chain.
 */
package com.lorvelia.market.record;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

/**
 * The player behind PlayUrlUtil. start(url) loads the source and plays it once prepared; while
 * playing, playProgress(positionMs, durationMs) is reported every 500 ms. All callbacks arrive on
 * the main thread. release() frees the player; the next getInstance() makes a new one.
 */
public class TMediaPlayer {

    private static final long PROGRESS_PERIOD = 500;
    private static TMediaPlayer sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Created with the instance and never replaced, so only release ends its life.
     */
    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private PlayListener listener;
    private boolean prepared;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.playProgress(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            handler.postDelayed(this, PROGRESS_PERIOD);
        }
    };

    public static TMediaPlayer getInstance() {
        if (sInstance == null) {
            sInstance = new TMediaPlayer();
        }
        return sInstance;
    }

    public static void release() {
        if (sInstance != null) {
            sInstance.handler.removeCallbacks(sInstance.progress);
            sInstance.mediaPlayer.release();
            sInstance = null;
        }
    }

    private TMediaPlayer() {
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            play();
        });
        mediaPlayer.setOnCompletionListener(mp -> stop());
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            stop();
            // Returning true marks the error as handled, so MediaPlayer does not go on to the
            // completion callback. stop has already reported onStop.
            return true;
        });
    }

    public void setPlayListener(PlayListener listener) {
        this.listener = listener;
    }

    public void start(String url) {
        handler.removeCallbacks(progress);
        prepared = false;
        mediaPlayer.reset();
        try {
            mediaPlayer.setDataSource(url);
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            mediaPlayer.reset();
        }
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public void pause() {
        if (!isPlaying()) return;
        mediaPlayer.pause();
        handler.removeCallbacks(progress);
        if (listener != null) listener.onPause();
    }

    /** Moves to ms and plays on from there. */
    public void seekTo(int ms) {
        if (!prepared) return;
        mediaPlayer.seekTo(ms);
        // Resuming covers a paused player; a player that is still playing just jumps to the new
        // position.
        if (!mediaPlayer.isPlaying()) play();
    }

    /** Unloads the source and reports onStop. */
    public void stop() {
        handler.removeCallbacks(progress);
        prepared = false;
        mediaPlayer.reset();
        if (listener != null) listener.onStop();
    }

    private void play() {
        mediaPlayer.start();
        if (listener != null) listener.onStart();
        // Removed before posting so that only one progress chain runs.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public interface PlayListener {
        void playProgress(int currentMs, int totalMs);

        void onStart();

        void onPause();

        void onStop();
    }
}
