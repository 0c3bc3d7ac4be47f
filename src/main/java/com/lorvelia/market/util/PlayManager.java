/*
 * Plays audio for many list items through one shared MediaPlayerUtil player and keeps each item's
 * PlayController in step with it. play() takes an id: the same id as mCurrentId toggles pause and
 * start, while any other id stops the previous item's UI and prepares a new url, which starts as
 * soon as it is prepared. Player callbacks post their UI work to a main-thread Handler and send it
 * to the controller registered under mCurrentId. Recording-state and record-time updates reach the
 * controllers the same way, looked up by id.
 */
package com.lorvelia.market.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.lorvelia.market.record.MediaPlayerUtil;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.IOException;
import java.util.HashMap;

public class PlayManager {

    /**
     * Built on the first getInstance() call; building it registers the listener on the
     * MediaPlayerUtil singleton and initialises that player.
     */
    private static PlayManager sInstance;

    /**
     * One controller per id; registering again under the same id replaces the earlier one, and the
     * shown code never removes entries.
     */
    private final HashMap<String, PlayController> mPlayController = new HashMap<>();

    /**
     * Created on first use by getHandler() and bound to the main looper, so every task posted
     * through it runs on the main thread.
     */
    private Handler mHandler;

    /**
     * Id of the item last handed to prepare(); set to "" by stop(), by a player error and by a
     * failed prepare, and null before the first play.
     */
    private String mCurrentId;

    private String mLastId;

    public static PlayManager getInstance() {
        if (sInstance == null) {
            sInstance = new PlayManager();
        }
        return sInstance;
    }

    private PlayManager() {
        // The listener is set before init(), and its player callbacks touch controllers only
        // through getHandler(), so that work runs on the main thread.
        MediaPlayerUtil.getInstance().setOnMediaStateListener(new MediaPlayerUtil.OnMediaStateListener() {
            @Override
            public void onPrepared() {
                Logger.e("PlayManager", "bbc>> onPrepared..");
                // Playback starts as soon as the player is prepared, so play() needs no separate
                // start call after prepare(url).
                MediaPlayerUtil.getInstance().start();
            }

            @Override
            public void onSeekUpdate(int curTimeInt, int max) {
                Logger.e("PlayManager", "bbc>> curTimeInt = [" + curTimeInt + "], max = [" + max + "]");
                setProgressUI(curTimeInt, max);
            }

            @Override
            public void onStart() {
                changedPlayUiStart();
            }

            @Override
            public void onPause() {
                // An empty id makes changedPlayUiStop fall back to whatever mCurrentId holds when
                // the posted task runs.
                changedPlayUiStop("");
            }

            @Override
            public void onCompletion() {
                Logger.e("PlayManager", "bbc>> onCompletion..");
                changedPlayUiStop("");
                // After completion the controller's progress is reset to 0, with -1 as the max.
                setProgressUI( 0, -1);
            }

            @Override
            public boolean onError() {
                // The failed item shows stopped and is prepared again on its next tap.
                changedPlayUiStop(mCurrentId);
                // changedPlayUiStop already received the failed id as its own argument, so
                // clearing the field here does not stop the posted task from finding that
                // controller.
                mCurrentId = "";
                return false;
            }
        });

        MediaPlayerUtil.getInstance().init();
    }

    public boolean isPlaying() {
        return MediaPlayerUtil.getInstance().isPlaying();
    }

    public void stop() {
        // Clearing the id means a later play() with the same id prepares the file again instead of
        // just toggling pause and start.
        mCurrentId = "";
        MediaPlayerUtil.getInstance().stop();
    }

    public void seekTo(int to) {
        MediaPlayerUtil.getInstance().seekTo(to);
    }

    public void pause() {
        MediaPlayerUtil.getInstance().pause();
    }

    /**
     * Example: play(u, "a") prepares u and starts it; a second play(u, "a") pauses it and a third
     * resumes it, ignoring the url; play(v, "b") while "a" plays stops a's UI, pauses the player
     * and prepares v for "b". Null or empty ids do nothing.
     */
    public void play(String url, String id) {
        Logger.e("PlayManager", "bbc>> url = [" + url + "], id = [" + id + "]");
        if (TextUtils.isEmpty(id)) return;
        if (TextUtils.equals(id, mCurrentId)) {
            if (isPlaying()) {
                MediaPlayerUtil.getInstance().pause();
            } else {
                MediaPlayerUtil.getInstance().start();
            }
            return;
        }
        if (isPlaying()) {
            // The old id is passed explicitly because the posted task runs after mCurrentId has
            // been set to the new id below.
            changedPlayUiStop(mCurrentId);
            MediaPlayerUtil.getInstance().pause();
        }
        // The new id is set before prepare so that prepare, start and progress callbacks are
        // routed to the new item's controller.
        mCurrentId = id;
        try {
            MediaPlayerUtil.getInstance().prepare(url);
        } catch (IOException ignored) {
            // Nothing was loaded, so the next tap of this item prepares it again.
            mCurrentId = "";
        }
    }

    private void setProgressUI(int curTimeInt, int max) {
        getHandler().post(() -> {
            // The controller is looked up when the posted task runs, so it follows mCurrentId at
            // that moment, not when the player reported the progress.
            PlayController playController = this.getPlayController(mCurrentId);
            if (playController != null) {
                playController.setProgressUI(curTimeInt, max);
            }
        });
    }

    private void changedPlayUiStart() {
        getHandler().post(() -> {
            PlayController playController = this.getPlayController(mCurrentId);
            if (playController != null) {
                playController.changedPlayUiStart();
            }
        });
    }

    private void changedPlayUiStop(String lastId) {
        getHandler().post(() -> {
            // A non-empty lastId wins; otherwise the id is read from mCurrentId when the task
            // runs.
            PlayController playController = this.getPlayController(TextUtils.isEmpty(lastId) ? mCurrentId : lastId);
            if (playController != null) {
                playController.changedPlayUiStop();
            }
        });
    }

    /**
     * Controllers that are null or report an empty id are not stored.
     */
    public void setPlayController(PlayController playController) {
        if (playController != null) {
            String id = playController.getId();
            if (!TextUtils.isEmpty(id)) {
                setPlayController(id, playController);
            }
        }
    }

    @Deprecated
    public void setPlayController(String id, PlayController playController) {
        if (!TextUtils.isEmpty(id)) {
            mPlayController.put(id, playController);
        }
    }

    /**
     * Id-to-url entries, filled only through setRealPlayUrl; play() takes its url from the caller,
     * not from this map.
     */
    private final HashMap<String, String> mRealPlayUrl = new HashMap<>();

    public void setRealPlayUrl(String id, String url) {
        if (!TextUtils.isEmpty(id) && !TextUtils.isEmpty(url)) {
            mRealPlayUrl.put(id, url);
        }
    }

    /**
     * Returns null for an id that was never stored.
     */
    public String getRealPlayUrl(String id) {
        return mRealPlayUrl.get(id);
    }

    private PlayController getPlayController(String id) {
        if (TextUtils.isEmpty(id)) return null;
        if (mPlayController.containsKey(id)) {
            return mPlayController.get(id);
        }
        return null;
    }

    public Handler getHandler() {
        if (mHandler == null) {
            mHandler = new Handler(Looper.getMainLooper());
        }
        return mHandler;
    }

    /**
     * Unlike setStatePlay, this runs straight away on the caller's thread rather than through the
     * handler.
     */
    public void setStateRecord(String closeRecordId) {
        PlayController playController = this.getPlayController(closeRecordId);
        if (playController != null) {
            playController.setStateRecord();
        }
    }

    public void setStatePlay(String closeRecordId) {
        // 延迟一秒再切换为播放状态
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The lookup happens when the delayed task runs, so a controller registered for
                // this id during the wait still receives the play state.
                PlayController playController = PlayManager.this.getPlayController(closeRecordId);
                if (playController != null) {
                    playController.setStatePlay();
                }
            }
        }, 1000);
    }

    public void setRecordTime(String id, String timeText, int seconds) {
        PlayController playController = getPlayController(id);
        if (playController != null) {
            playController.setRecordTime(timeText, seconds);
        }
    }

    public void setRecordPause(String uniqueId) {
        PlayController playController = getPlayController(uniqueId);
        if (playController != null) {
            playController.setRecordPause();
        }
    }

    /**
     * True only while the player is playing and the given id equals a non-empty mCurrentId; a
     * paused item or an empty current id gives false.
     */
    public boolean isPlaying(String id) {
        return isPlaying() && !TextUtils.isEmpty(mCurrentId) && TextUtils.equals(mCurrentId, id);
    }
}
