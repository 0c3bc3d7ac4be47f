/*
 * Turns a recording reference into something the shared TMediaPlayer can play, and ties the
 * player's callbacks to a set of playback views. realPlay picks the source in a fixed order: an
 * http URL, then a signed URL cached in realPlayUrl, then an existing local file. Failing all
 * three, loadPlayUrl asks the upload SDK for a signed path asynchronously. currentPlayEnCodeUrl
 * holds the most recently requested reference and is shared by every call, so a late signed-URL
 * callback starts playback only while its reference is still current. playRecord binds the views
 * first and plays second, so the new listener is in place before playback begins.
 */
package com.lorvelia.market.record;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvelia.market.R;
import com.lorvelia.market.repository.TCacheRepository;
import com.lorvelia.market.util.Logs;
import com.lorvelia.supreme.sdk.upload.OnGetSignedUrlCallback;
import com.lorvelia.supreme.sdk.upload.TSDKUploadManage;

import java.io.File;
import java.util.HashMap;

public class PlayUrlUtil {


    public static boolean hasExitPage;
    /**
     * Marks encodeUrl as current, then requests a signed path with the cached uid and ticket added
     * as URL parameters; the result arrives later through the callback.
     */
    public static void loadPlayUrl(String encodeUrl, Context context) {
        currentPlayEnCodeUrl = encodeUrl;
        Logs.e(PlayUrlUtil.class.getSimpleName(),"loadPlayUrl() bbc>> with: encodeUrl = [" + encodeUrl + "], context = [" + context + "]");

        TSDKUploadManage.getInstance().builder()
                .setAccessType("private")
                .setAppName("crm-sale-app")
                .setBizId("te")
                .setSk("YOUR_SECRET_KEY")
                .setUrlParamsKey("uid", TCacheRepository.INSTANCE.uid())
                .setUrlParamsKey("ticket", TCacheRepository.INSTANCE.ticket())
                .build().getSignedPath(context, encodeUrl, new OnGetSignedUrlCallback() {
                    @Override
                    public void onGetSignedUrl(String s) {
                        // Cached even when the reference is no longer current, so a later realPlay
                        // of the same reference plays at once without another request.
                        realPlayUrl.put(encodeUrl,s);
                        // only play if this url is still the one requested
                        if (!TextUtils.isEmpty(currentPlayEnCodeUrl) && encodeUrl.equals(currentPlayEnCodeUrl)) {
                            TMediaPlayer.getInstance().start(s);
                        }
                    }
                });

    }
    /**
     * Maps a reference to its signed URL. loadPlayUrl adds entries and realPlay reads them;
     * nothing in this class removes them.
     */
    public static HashMap<String,String> realPlayUrl = new HashMap<>();
    /**
     * Set by realPlay and loadPlayUrl and cleared by release. Once it is null, a pending
     * signed-URL callback skips playback because of its isEmpty check.
     */
    public static String currentPlayEnCodeUrl;
    /**
     * Example: "http…" plays directly; a reference already in realPlayUrl plays its cached URL; an
     * existing path such as a local file plays as is; anything else goes to loadPlayUrl. A null
     * reference passes the first two checks and reaches new File, which throws
     * NullPointerException.
     */
    public static void realPlay(String encodeUrl, Context context) {
        Logs.e(PlayUrlUtil.class.getSimpleName(),"realPlay","encodeUrl:" + encodeUrl);
        currentPlayEnCodeUrl = encodeUrl;
        // The old recording is stopped first, so it does not keep playing while a signed URL for
        // the new one is still loading.
        if (TMediaPlayer.getInstance().isPlaying()) {
            TMediaPlayer.getInstance().stop();
        }
        if (encodeUrl != null && encodeUrl.startsWith("http")) {
            TMediaPlayer.getInstance().start(encodeUrl);
        } else if (realPlayUrl.containsKey(encodeUrl)) {
            TMediaPlayer.getInstance().start(realPlayUrl.get(encodeUrl));
        } else {
            File file = new File(encodeUrl);
            if (file.exists()) {
                TMediaPlayer.getInstance().start(encodeUrl);
            } else {
                loadPlayUrl(encodeUrl, context);
            }
        }
    }
    /**
     * Returns false when either side is null; otherwise it needs an exact string match with the
     * current reference.
     */
    public static boolean isCurrentPlay(String url) {
        Logs.e(PlayUrlUtil.class.getSimpleName(),"isCurrentPlay","url:" + url + ", currentPlayEnCodeUrl:" + currentPlayEnCodeUrl);
        if (url != null && currentPlayEnCodeUrl != null && url.equals(currentPlayEnCodeUrl)) {
            return true;
        }
        return false;
    }
    /**
     * Clears only the current reference; it neither stops the player nor empties realPlayUrl.
     */
    public static void release() {
        currentPlayEnCodeUrl = null;
    }
    /**
     * Same as the overload below with no extra listener. The Context comes from seekBar, so
     * seekBar must not be null here, even though bindPlaySeekBar accepts a null one.
     */
    public static void playRecord(SeekBar seekBar, String encodeUrl, ImageView ivPlay, TextView tvPlay, TextView tvTotalTime, TextView tvProgressTime) {
        bindPlaySeekBar(seekBar, ivPlay, tvPlay, tvTotalTime, tvProgressTime, null);
        realPlay(encodeUrl, seekBar.getContext());
    }
    public static void playRecord(SeekBar seekBar, String encodeUrl, ImageView ivPlay, TextView tvPlay, TextView tvTotalTime, TextView tvProgressTime, TMediaPlayer.PlayListener playerListener) {
        bindPlaySeekBar(seekBar, ivPlay, tvPlay, tvTotalTime, tvProgressTime, playerListener);
        realPlay(encodeUrl, seekBar.getContext());
    }
    /**
     * Installs a listener on the shared player that drives the given views, and every view may be
     * null. Each callback updates the views on the main looper and passes the event on to
     * playerListener when one is given.
     */
    public static void bindPlaySeekBar(SeekBar seekBar, ImageView ivPlay, TextView tvPlay, TextView tvTotalTime, TextView tvProgressTime, TMediaPlayer.PlayListener playerListener) {
        TMediaPlayer.getInstance().setPlayListener(new TMediaPlayer.PlayListener() {
            // 0 stopped, 1 playing, 2 paused, matching the cases in setUiPlayStatus.
            private int status = 0;
            @Override
            public void playProgress(int current, int totalTime) {
                Logs.e(PlayUrlUtil.class.getSimpleName(),"playProgress","ivPlay = " + ivPlay + "tvPlay = " + tvPlay + "status = " + status + "seekBar = " + seekBar + "tvProgressTime = " + tvProgressTime + "tvTotalTime = " + tvTotalTime);
                getMainHandler().post(()->{
                    // Only the first progress tick after a start or pause switches the views to
                    // the playing state; later ticks update just the time and bar.
                    if (status != 1) {
                        status = 1;
                        setUiPlayStatus(ivPlay, tvPlay, status);
                    }
                    if (seekBar != null) {
                        seekBar.setProgress(current);
                        // The bar works in the same units as current and totalTime, which the text
                        // views divide by 1000 to get seconds. Example: current 65000 gives
                        // second2Time(65).
                        seekBar.setMax(totalTime);
                    }
                    if (tvProgressTime != null) {
                        tvProgressTime.setText(TimeUtil.second2Time(current / 1000));
                    }
                    if (tvTotalTime != null) {
                        tvTotalTime.setText(TimeUtil.second2Time(totalTime / 1000));
                    }
                });
                // Passed on outside the posted runnable, so the outer listener gets progress on
                // the calling thread, possibly before the views change.
                if (playerListener != null) playerListener.playProgress(current, totalTime);
            }
            @Override
            public void onStart() {
                Logs.e(PlayUrlUtil.class.getSimpleName(),"onStart","ivPlay = " + ivPlay + "tvPlay = " + tvPlay + "status = " + status + "seekBar = " + seekBar + "tvProgressTime = " + tvProgressTime + "tvTotalTime = " + tvTotalTime);
                // The views switch to the pause label after 300 ms, and the outer onStart is
                // delayed along with them. status is left alone, so the next progress tick still
                // sets it to 1.
                getMainHandler().postDelayed(()->{
                    if (tvPlay != null) {
                        tvPlay.setText("暂停");
                        tvPlay.setTextColor(Color.parseColor("#7F9FC7"));
                    }
                    if (ivPlay != null) {
                        ivPlay.setImageResource(R.mipmap.ic_play_stop);
                    }
                    if (playerListener != null) playerListener.onStart();
                },300);
            }
            @Override
            public void onPause() {
                // Setting status to 2 means the next progress tick sees a change and flips the
                // views back to playing.
                if(status != 2) {
                    status = 2;
                    setUiPlayStatus(ivPlay, tvPlay, status);
                }
                Logs.e(PlayUrlUtil.class.getSimpleName(),"onPause","ivPlay = " + ivPlay + "tvPlay = " + tvPlay + "status = " + status + "seekBar = " + seekBar + "tvProgressTime = " + tvProgressTime + "tvTotalTime = " + tvTotalTime);
                getMainHandler().post(()->{
                    if (tvPlay != null) {
                        tvPlay.setText("继续播放");
                        tvPlay.setTextColor(Color.parseColor("#2C82EC"));
                    }
                    if (ivPlay != null) {
                        ivPlay.setImageResource(R.mipmap.ic_play_start);
                    }
                    if (playerListener != null) playerListener.onPause();
                });
            }
            @Override
            public void onStop() {
                // Stopping resets status to 0 and the bar progress to 0, but the bar's max keeps
                // the last total.
                if(status != 0) {
                    status = 0;
                    setUiPlayStatus(ivPlay, tvPlay, status);
                }
                getMainHandler().post(()->{
                    if (tvPlay != null) {
                        tvPlay.setText("播放录音");
                        tvPlay.setTextColor(Color.parseColor("#2C82EC"));
                    }
                    if (ivPlay != null) {
                        ivPlay.setImageResource(R.mipmap.ic_play_start);
                    }
                    if (seekBar != null) seekBar.setProgress(0);
                    if (tvProgressTime != null) tvProgressTime.setText(TimeUtil.second2Time(0));
                    if (playerListener != null) playerListener.onStop();
                });
            }
        });

        if (seekBar != null) seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                // Dragging the thumb pauses playback, so progress ticks do not move the bar under
                // the user's finger.
                TMediaPlayer.getInstance().pause();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The seek target is the bar progress, which uses the same units as the player's
                // progress because max was set to totalTime. Below API 26, releasing the thumb
                // does not seek.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    TMediaPlayer.getInstance().seekTo(seekBar.getProgress());
                }
            }
        });
    }
    /**
     * Maps a status to a label, text colour and icon; only status 1 counts as playing. Unknown
     * values land in default, which falls through to case 0, so status 5 shows the same as
     * stopped.
     */
    public static void setUiPlayStatus(ImageView ivPlay, TextView tvPlay, int status) {
        String content;
        boolean isPlaying;
        switch (status) {
            case 1:
                content = "暂停";
                isPlaying = true;
                break;
            case 2:
                content = "继续播放";
                isPlaying = false;
                break;
            default:
            case 0:
                content = "播放录音";
                isPlaying = false;
                break;
        }
        if (tvPlay != null) {
            tvPlay.setText(content);
            tvPlay.setTextColor(Color.parseColor(isPlaying ? "#7F9FC7" : "#2C82EC"));
        }
        if (ivPlay != null) {
            ivPlay.setImageResource(isPlaying ? R.mipmap.ic_play_stop : R.mipmap.ic_play_start);
        }
    }
    /**
     * Each call builds a new Handler on the main looper.
     */
    private static Handler getMainHandler() {
        return new Handler(Looper.getMainLooper());
    }
}
