/*
 * Wraps one lazily created MediaPlayer whose readiness the prepared flag mirrors. prepare clears
 * the flag and the prepared callback sets it; without it, start and seekTo do nothing and
 * isPlaying returns false. init must run before any other call, since mediaPlayer stays null until
 * then. The usual order is init, setOnMediaStateListener, prepare, wait for onPrepared, then
 * start.
 */
package com.lorvelia.market.record;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

/**
 * The one player behind PlayManager. prepare() loads a source asynchronously and reports
 * onPrepared; while playing, onSeekUpdate(positionMs, durationMs) is reported every 500 ms. All
 * callbacks arrive on the main thread.
 */
public class MediaPlayerUtil {

    private static final long PROGRESS_PERIOD = 500;
    private static MediaPlayerUtil sInstance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaPlayer mediaPlayer;
    private OnMediaStateListener listener;
    private boolean prepared;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (listener != null) listener.onSeekUpdate(mediaPlayer.getCurrentPosition(), mediaPlayer.getDuration());
            handler.postDelayed(this, PROGRESS_PERIOD);
        }
    };

    public static MediaPlayerUtil getInstance() {
        if (sInstance == null) {
            sInstance = new MediaPlayerUtil();
        }
        return sInstance;
    }

    public void setOnMediaStateListener(OnMediaStateListener listener) {
        this.listener = listener;
    }

    /**
     * Each call makes a fresh MediaPlayer and registers the three listeners on it, replacing the
     * previous player in the field.
     */
    public void init() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(mp -> {
            prepared = true;
            if (listener != null) listener.onPrepared();
        });
        mediaPlayer.setOnCompletionListener(mp -> {
            handler.removeCallbacks(progress);
            if (listener != null) listener.onCompletion();
        });
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            handler.removeCallbacks(progress);
            prepared = false;
            // The listener's answer tells MediaPlayer whether to go on to the completion callback.
            // With no listener, the method returns false.
            return listener != null && listener.onError();
        });
    }

    public void prepare(String url) throws IOException {
        handler.removeCallbacks(progress);
        prepared = false;
        // reset returns the player to the idle state, the only state in which setDataSource is
        // allowed. This lets prepare work whether a source was loaded, playing or failed. An
        // IOException from setDataSource goes to the caller.
        mediaPlayer.reset();
        mediaPlayer.setDataSource(url);
        mediaPlayer.prepareAsync();
    }

    public void start() {
        if (!prepared) return;
        mediaPlayer.start();
        if (listener != null) listener.onStart();
        // Removing before posting keeps a single progress chain, even when start is called while
        // already playing.
        handler.removeCallbacks(progress);
        handler.post(progress);
    }

    public void pause() {
        if (!isPlaying()) return;
        mediaPlayer.pause();
        handler.removeCallbacks(progress);
        if (listener != null) listener.onPause();
    }

    /** Unloads the source; a later play prepares again. */
    public void stop() {
        handler.removeCallbacks(progress);
        prepared = false;
        mediaPlayer.reset();
    }

    public void seekTo(int ms) {
        if (prepared) mediaPlayer.seekTo(ms);
    }

    public boolean isPlaying() {
        return prepared && mediaPlayer.isPlaying();
    }

    public interface OnMediaStateListener {
        void onPrepared();

        void onSeekUpdate(int curMs, int maxMs);

        void onStart();

        void onPause();

        void onCompletion();

        /** @return true when the error was handled; false lets the player report completion too */
        boolean onError();
    }
}
