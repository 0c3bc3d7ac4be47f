/*
 * Drives one recording and playback widget for a single record id. The constructor finds the child
 * views under a root view, wires the click and seek listeners, and picks the initial, recording or
 * playback state from RecordUtil plus any local file or upload URL. setUI shows exactly one of the
 * three layouts. Entering playback runs setStopUI, which resolves the end time through
 * loadPlayEndTime and decides whether the append link shows. Play taps resolve a local path, a
 * full http URL, a cached real URL or a freshly signed one before calling PlayManager, while
 * outside callers push recording, pause, play and progress updates through the public setters.
 */
package com.lorvelia.market.util;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSeekBar;
import androidx.fragment.app.FragmentActivity;

import com.lorvelia.market.R;
import com.lorvelia.market.TApplication;
import com.lorvelia.market.activity.WebActivity;
import com.lorvelia.market.dialog.DialogUtils;
import com.lorvelia.market.record.MediaPlayerUtil;
import com.lorvelia.market.record.RecordState;
import com.lorvelia.market.record.RecordUtil;
import com.lorvelia.market.record.TimeUtil;
import com.lorvelia.market.repository.TCacheRepository;
import com.lorvelia.market.view.ProgressColorAnimView;
import com.lorvelia.supreme.sdk.permission.TSDKPermission;
import com.lorvelia.supreme.sdk.permission.callback.ExplainReasonCallback;
import com.lorvelia.supreme.sdk.permission.callback.ForwardToSettingsCallback;
import com.lorvelia.supreme.sdk.permission.callback.RequestCallback;
import com.lorvelia.supreme.sdk.permission.dialog.DefaultDialog;
import com.lorvelia.supreme.sdk.permission.request.ExplainScope;
import com.lorvelia.supreme.sdk.permission.request.ForwardScope;
import com.lorvelia.supreme.sdk.upload.OnGetSignedUrlCallback;
import com.lorvelia.supreme.sdk.upload.TSDKUploadManage;
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.util.List;

public class PlayController {

    /**
     * Labels for the play toggle; changedPlayUiStart and changedPlayUiStop switch between them.
     */
    private static final String TXT_PLAY = "播放录音";
    private static final String TXT_STOP_PLAY = "暂停播放";

    /**
     * Labels for the recording row. setRecordPause finds TXT_RECORDING inside the time text that
     * setRecordTime builds and swaps in TXT_RECORD_STOP_ING, so the two methods depend on that
     * shared substring.
     */
    private static final String TXT_RECORD_STOP = "停止录制";
    private static final String TXT_RECORD_STOP_ING = "录制暂停中";
    private static final String TXT_RECORDING = "录制中";
    private static final String TXT_RECORD_RESUME = "开始录制";

    /**
     * Duration in seconds. It comes from the constructor, recording ticks, upload completion or
     * the end-time lookup, and 0 means unknown, which makes loadPlayEndTime fall through to its
     * other sources.
     */
    private int mPlayTime;
    /**
     * Key used for every RecordUtil, PlayManager and UploadProgressUtil lookup; the upload
     * callbacks compare incoming ids against it.
     */
    private String mId;
    /**
     * Empty means play the local record file, a value starting with "http" is played directly, and
     * any other value is a path that must be signed first. It is replaced by the signed URL once
     * one arrives.
     */
    private String mUrl;
    /**
     * Last position passed to setProgressUI, in milliseconds judging by the /1000 used for
     * display; changedPlayUiStart seeks back to it.
     */
    private int mLastProgress;

    private View initRecordLayout;
    private View recordLayout;
    //录制时长
    private TextView recordTime;
    private TextView recordBtn;

    private View playLayout;
    private AppCompatSeekBar playSeekBar;
    private TextView playStartTime;
    private TextView playEndTime;
    private ImageView playStateIcon;
    private TextView playStateTxt;

    private TextView recordDetail;
    private TextView recordAppend;

    private View progressLayout;
    private ProgressColorAnimView progressColorAnimView;

    /**
     * True from setRecordPause until the next setRecordTime; while set, tapping the recording
     * layout resumes recording instead of opening the finish dialog.
     */
    private boolean mRecordPause;

    public String getId() {
        return mId;
    }

    /**
     * Passes an empty URL, time 0 and cache allowed, so the initial state depends only on the
     * recording flag, a local file or a stored upload URL.
     */
    public PlayController(View rootView, String id) {
        this(rootView, id, "", 0, true);
    }

    /**
     * @param id              作为唯一标示，录音唯一表 planId | meetingId
     * @param url             播放链接
     * @param playTime        提供的录音时长是正确的情况才传值 秒
     * @param isPlayTimeCache 是否使用缓存的播放时长，如果提供的播放有错误时，还是取缓存时长比较好, 列如会议助手
     */
    public PlayController(View rootView, String id, String url, int playTime, boolean isPlayTimeCache) {
        // With no root, every view field stays null; the setters that guard their views then do
        // nothing.
        if (rootView == null) return;
        mId = id;
        mUrl = url;
        mPlayTime = playTime;
        // Field initializers run before the constructor body, so this value replaces the true
        // declared on the field further down.
        isUseCachePlayEndTime = isPlayTimeCache;

        // The root is expected to contain each of these ids, since several lookups are used
        // straight away.
        initRecordLayout = rootView.findViewById(R.id.layout_init_record);
        // Tapping the initial layout requests permissions and then starts recording.
        initRecordLayout.setOnClickListener(view -> {
            startRecord();
        });
        recordLayout = rootView.findViewById(R.id.layout_record_ing);
        // Tapping the recording layout either resumes a paused recording or asks whether to
        // finish.
        recordLayout.setOnClickListener(view -> {
            stopRecord();
        });
        recordTime = rootView.findViewById(R.id.tv_record_time);
        recordBtn = rootView.findViewById(R.id.tv_record_btn);
        playLayout = rootView.findViewById(R.id.play_root);
        playSeekBar = rootView.findViewById(R.id.seek_bar);
        playStartTime = rootView.findViewById(R.id.tv_start_time);
        playEndTime = rootView.findViewById(R.id.tv_end_time);
        playStateIcon = rootView.findViewById(R.id.iv_play_icon);
        playStateTxt = rootView.findViewById(R.id.tv_play_txt);
        View playStateBtn = rootView.findViewById(R.id.play_state_btn);
        playStateBtn.setOnClickListener(v -> playStateChanged());

        playSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBarView, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBarView) {
            }

            // Seeks only when the user releases the thumb, not on every progress change; below API
            // 26 the release has no effect.
            @Override
            public void onStopTrackingTouch(SeekBar seekBarView) {
                /* 仅在 API 26 及以上跳转播放位置 */
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    MediaPlayerUtil.getInstance().seekTo(seekBarView.getProgress());
                }
            }
        });

        recordDetail = rootView.findViewById(R.id.tv_record_detail);
        recordAppend = rootView.findViewById(R.id.tv_record_append);

        progressLayout = rootView.findViewById(R.id.ll_load_progress);
        progressColorAnimView = rootView.findViewById(R.id.load_progress);

        //初始化状态
        int percent = progressColorAnimView.getPercent(mId, true);
        // A positive percent for this id means an upload is already under way, so the progress bar
        // is shown and restored to that id's value.
        if (percent > 0) {
            progressLayout.setVisibility(View.VISIBLE);
            progressColorAnimView.initPercent(mId);
        } else {
            progressLayout.setVisibility(View.GONE);
        }

        //绑定进度回调
        setUploadProgressCallback();

        // An active recording for this id wins over any URL, so the recording layout shows even
        // when a playable file exists.
        if (RecordUtil.isRecordView(mId)) {
            setStateRecord();
        } else {
            //将本地文件的录音 url 刷新
            if (TextUtils.isEmpty(mUrl)) {
                // A local file path fills mUrl, so later playback and duration lookups see a
                // non-empty URL.
                File file = RecordUtil.getRecordFile(mId);
                if (file != null && file.exists()) {
                    mUrl = file.getAbsolutePath();
                }
            }

            String uploadUrl = "";
            // The stored upload URL is checked only when there is no mUrl. For example, with no
            // URL passed, no local file and a stored upload URL, the widget enters playback while
            // mUrl stays empty.
            if (TextUtils.isEmpty(mUrl)) {
                uploadUrl = RecordUtil.getUploadUrl(mId);
            }

            final String finalUploadUrl = TextUtils.isEmpty(mUrl) ? uploadUrl : mUrl;

            if (TextUtils.isEmpty(finalUploadUrl)) {
                setStateInit();
            } else {
                setStatePlay();
            }
        }
    }

    private void setUploadProgressCallback() {
        progressColorAnimView.setCallback(new ProgressColorAnimView.OnUploadCallback() {
            @Override
            public void onUploadOk(String id) {
                Logger.e("PlayController", "bbc>> 进度100 id = [" + id + "], mId = [" + mId + "]");
                // Only events for this controller's id hide the bar; after a completed upload the
                // recorder's time becomes the duration, which loadPlayEndTime shows if positive.
                if (TextUtils.equals(mId, id)) {
                    progressLayout.setVisibility(View.GONE);
                    mPlayTime = RecordUtil.getRecorderTime(mId);
                    loadPlayEndTime();
                }
            }
        });
        UploadProgressUtil.getInstance().setCallback(mId, new UploadProgressUtil.OnUploadProgressCallback() {
            @Override
            public void onUploadProgress(String id, int progress) {
                if (TextUtils.equals(mId, id)) {
                    progressColorAnimView.setPercent(mId);
                    progressLayout.setVisibility(View.VISIBLE);

                    // The append link is hidden while an upload reports progress.
                    isShowRecordAppend(false);
                }
            }

            @Override
            public void onUploadError(String id) {
                // Unlike progress events, there is no id comparison here; the callback is
                // registered under mId.
                isShowRecordAppend(true);

                Logger.e("PlayController", "bbc>> planId = [" + id + "]");
            }

            @Override
            public void onUploadOk(String id) {
                isShowRecordAppend(false);

                Logger.e("PlayController", "bbc>> planId = [" + id + "]");
            }
        });
    }

    private void playStateChanged() {
        // Resolution order: local file, then a full http URL, then the real URL cached in
        // PlayManager, and only then an asynchronous signing request.
        if (TextUtils.isEmpty(mUrl)) {
            //本地文件播放
            File file = RecordUtil.getRecordFile(mId);
            if (file != null && file.exists()) {
                String absolutePath = file.getAbsolutePath();
                PlayManager.getInstance().play(absolutePath, mId);
            }
        } else {
            //是否是 http 链接
            if (mUrl.startsWith("http")) {
                PlayManager.getInstance().play(mUrl, mId);
            } else {
                //网络播放
                //先从缓存中拿播放链接
                String playUrl = PlayManager.getInstance().getRealPlayUrl(mId);
                if (TextUtils.isEmpty(playUrl)) {
                    // The signed URL replaces mUrl and is cached for this id, so a later tap can
                    // take the http or cache branch without signing again.
                    loadSignUrl(mUrl, new OnGetSignedUrlCallback() {
                        @Override
                        public void onGetSignedUrl(String url) {
                            mUrl = url;
                            PlayManager.getInstance().setRealPlayUrl(mId, url);
                            PlayManager.getInstance().play(mUrl, mId);
                        }
                    });
                } else {
                    mUrl = playUrl;
                    PlayManager.getInstance().play(mUrl, mId);
                }
            }
        }
    }

    /**
     * 初始化点击开始录制
     */
    public void setStateInit() {
        setUI(State.STATE_INIT);
    }

    /**
     * 正在录制
     */
    public void setStateRecord() {
        setUI(State.STATE_RECORD);
    }

    /**
     * 播放设置
     */
    public void setStatePlay() {
        setUI(State.STATE_PLAY);
    }

    private void startRecord() {
        // Nothing happens unless the top activity is a FragmentActivity. Reasons are shown before
        // asking, permanently denied permissions lead to a settings dialog, and recording starts
        // only when all three are granted.
        if (TSDKActivityUtils.getTopActivity() instanceof FragmentActivity) {
            FragmentActivity activity = (FragmentActivity) TSDKActivityUtils.getTopActivity();
            TSDKPermission.INSTANCE.init(activity)
                    .permissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .explainReasonBeforeRequest()
                    .onExplainRequestReason(new ExplainReasonCallback() {
                        @Override
                        public void onExplainReason(@NonNull ExplainScope scope, @NonNull List<String> permissions) {
                            scope.showRequestReasonDialog(new DefaultDialog(activity, permissions));
                        }
                    })
                    .onForwardToSettings(new ForwardToSettingsCallback() {
                        @Override
                        public void onForwardToSettings(@NonNull ForwardScope scope, @NonNull List<String> permissions) {
                            scope.showForwardToSettingsDialog(permissions, "请授权权限，否则将无法使用录音功能", "去开启", "取消");
                        }
                    })
                    .setNeedToForbidRequestIn48Hours(false)
                    .request(new RequestCallback() {
                        @Override
                        public void onResult(boolean allGranted, @NonNull List<String> grantedList, @NonNull List<String> deniedList) {
                            if (allGranted) {
                                RecordUtil.start(mId);
                            }
                        }
                    });
        }
    }

    private void stopRecord() {
        // initRecordLayout supplies the dialog's context, so without it the tap does nothing.
        if (initRecordLayout != null) {

            if (mRecordPause) {
                //重新开启录制
                RecordUtil.start(RecordUtil.getLastRecordPlanId());
            } else {
                DialogUtils.showFinishDialog(initRecordLayout.getContext(), mId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only which == 1 stops recording; the toggle is then refreshed from
                        // PlayManager's current state for this id.
                        if (which == 1) {
                            RecordUtil.stop(mId);
                            if (PlayManager.getInstance().isPlaying(mId)) {
                                changedPlayUiStart();
                            } else {
                                changedPlayUiStop();
                            }
                        }
                    }
                });
            }
        }
    }

    /**
     * Each state shows its own layout and hides the others; views that are null are skipped.
     */
    private void setUI(State state) {
        if (initRecordLayout != null) {
            initRecordLayout.setVisibility(state == State.STATE_INIT ? View.VISIBLE : View.GONE);
        }
        if (recordLayout != null) {
            recordLayout.setVisibility(state == State.STATE_RECORD ? View.VISIBLE : View.GONE);
        }
        isShowPlayLayout(state);
    }

    private void isShowPlayLayout(State state) {
        if (playLayout != null) {
            if (state == State.STATE_PLAY) {
                playLayout.setVisibility(View.VISIBLE);
                //stop 状态
                setStopUI();
            } else {
                playLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Called with formatted recording time text. mPlayTime updates only when the time view exists,
     * and the button text is rewritten only if it differs. The time is then cached with flag 1,
     * while setPlayEndTimeUI uses flag 0.
     */
    public void setRecordTime(String txt, int playTime) {
        mRecordPause = false;
        if (recordTime != null) {
            recordTime.setText(txt + " " + TXT_RECORDING);
            mPlayTime = playTime;
        }
        if (recordBtn != null) {
            if (!TextUtils.equals(TXT_RECORD_STOP, recordBtn.getText().toString())) {
                recordBtn.setText(TXT_RECORD_STOP);
            }
        }

        //录制的时候缓存一下录制时间
        RecordUtil.setLastPlayTime(mId, mPlayTime, 1);
    }

    /**
     * For example, the text txt + " " + TXT_RECORDING becomes txt + " " + TXT_RECORD_STOP_ING, and
     * the button then offers to resume.
     */
    public void setRecordPause() {
        mRecordPause = true;

        if (recordTime != null) {
            String text = recordTime.getText().toString();
            if (!TextUtils.isEmpty(text) && text.contains(TXT_RECORDING)) {
                String newText = text.replace(TXT_RECORDING, TXT_RECORD_STOP_ING);
                recordTime.setText(newText);
            }
        }
        if (recordBtn != null) {
            recordBtn.setText(TXT_RECORD_RESUME);
        }
    }

    /**
     * 播放状态
     */
    public void changedPlayUiStart() {
        if (playStateIcon != null) {
            playStateIcon.setImageResource(R.mipmap.ic_play_stop);
        }
        if (playStateTxt != null) {
            playStateTxt.setText(TXT_STOP_PLAY);
            playStateTxt.setTextColor(Color.parseColor("#979997"));
        }

        //恢复播放位置
        if (mLastProgress > 0) {
            PlayManager.getInstance().seekTo(mLastProgress);
        }
    }

    /**
     * 停止播放状态
     */
    public void changedPlayUiStop() {
        if (playStateIcon != null) {
            playStateIcon.setImageResource(R.mipmap.ic_play_start);
        }
        if (playStateTxt != null) {
            playStateTxt.setText(TXT_PLAY);
            playStateTxt.setTextColor(Color.parseColor("#2C82EC"));
        }
    }

    /**
     * 设置播放进度
     */
    public void setProgressUI(int progress, int max) {
        if (playSeekBar != null) {

            if (max > 0) {
                playSeekBar.setMax(max);
            }

            mLastProgress = progress;
            playSeekBar.setProgress(progress);
        }
        if (playStartTime != null) {
            playStartTime.setText(TimeUtil.second2Time(progress / 1000));
        }
    }

    private void setStopUI() {
        loadPlayEndTime();

        // The append link can show only when there is no URL at all, and then only if
        // checkShowRecordAppend allows it.
        isShowRecordAppend(TextUtils.isEmpty(mUrl));

        // If PlayManager is already playing this id, the toggle switches back to its playing look.
        if (PlayManager.getInstance().isPlaying(mId)) {
            changedPlayUiStart();
        }
    }

    /**
     * 获取签名播放链接
     */
    private void loadSignUrl(String path, OnGetSignedUrlCallback callback) {
        // Builds a private-access request carrying the cached uid and ticket and asks for a signed
        // path; the result is forwarded only when a callback was given.
        TSDKUploadManage.getInstance().builder()
                .setAccessType("private")
                .setAppName("crm-sale-app")
                .setBizId("te")
                .setSk("YOUR_SECRET_KEY")
                .setUrlParamsKey("uid", TCacheRepository.INSTANCE.uid())
                .setUrlParamsKey("ticket", TCacheRepository.INSTANCE.ticket())
                .build()
                .getSignedPath(TApplication.context, path, new OnGetSignedUrlCallback() {
                    @Override
                    public void onGetSignedUrl(String url) {
                        if (callback != null) {
                            callback.onGetSignedUrl(url);
                        }
                    }
                });
    }

    /**
     * true 使用缓存的播放时长
     * false 前端业务提供的数据比较准备
     */
    private boolean isUseCachePlayEndTime = true;

    /**
     * 会议相关的时长只能使用业务层提供的时长
     */
    private boolean useCachePlayEndTime() {
        //会议不使用缓存的时长，新组件 id 含 meeting,老组件录制 id 是 planId
        if (!TextUtils.isEmpty(mId) && mId.contains("meeting")) {
            return false;
        }
        return isUseCachePlayEndTime;
    }

    private void setPlayEndTimeUI(int endTime) {
        // mPlayTime and its cached copy change only when the end-time view exists.
        if (playEndTime != null) {
            mPlayTime = endTime;
            RecordUtil.setLastPlayTime(mId, mPlayTime, 0);
            playEndTime.setText(TimeUtil.second2Time(mPlayTime));
        }
    }

    /**
     * 初始化播放时长
     */
    private void loadPlayEndTime() {
        // Fallback chain: a given positive time, then the cached time if allowed, then the local
        // file's duration, then the duration read from an http URL, and last the duration after
        // signing a non-http path. For example, a meeting id with time 0, no file and the path
        // "a/b.mp3" reaches the signing branch.
        if (playEndTime == null) return;

        if (mPlayTime > 0) {
            setPlayEndTimeUI(mPlayTime);
            Logger.e("PlayController", "bbc>> 使用了缓存时间 = [" + mPlayTime + "], id = [" + mId + "]");
            return;
        }

        if (useCachePlayEndTime()) {
            // mPlayTime takes the cached value even when that value is 0, and then the chain
            // continues.
            mPlayTime = RecordUtil.getLastPlayTime(mId);
            if (mPlayTime > 0) {
                setPlayEndTimeUI(mPlayTime);
                return;
            }
        }

        File lastFile = RecordUtil.getRecordFile(mId);
        if (lastFile != null && lastFile.exists()) {
            //获取文件的播放时长
            String path = lastFile.getAbsolutePath();
            setPlayEndTimeUI(RecordUtil.getFilePlayTime(path));
            Logger.e("PlayController", "bbc>> 从文件获取播放时长 = [" + mPlayTime + "], id = [" + mId + "]");
            return;
        }

        if (TextUtils.isEmpty(mUrl)) {
            return;
        }

        //是否完整链接
        if (mUrl.startsWith("http")) {
            // The full URL is recorded in PlayManager as this id's real play URL before its
            // duration is read.
            PlayManager.getInstance().setRealPlayUrl(mId, mUrl);
            setPlayEndTimeUI(RecordUtil.getUrlPlayTime(mUrl));
            Logger.e("PlayController", "bbc>> 从链接获取播放时长，完整链接，可以直接播放 = [" + mPlayTime + "], id = [" + mId + "]");
        } else {
            //先获取完整链接，再获取播放时长
            loadSignUrl(mUrl, new OnGetSignedUrlCallback() {
                @Override
                public void onGetSignedUrl(String url) {
                    PlayManager.getInstance().setRealPlayUrl(mId, url);
                    mUrl = url;
                    setPlayEndTimeUI(RecordUtil.getUrlPlayTime(mUrl));

                    Logger.e("PlayController", "bbc>> 先获取完整链接，再获取播放时长 = [" + mPlayTime + "], id = [" + mId + "]");
                }
            });
        }
    }

    private boolean checkShowRecordAppend() {
        int lastRecordState = RecordUtil.getRecordState(mId);
        // The stored state is an int compared with enum ordinals, so the order of RecordState's
        // constants matters here.
        return lastRecordState != RecordState.UPLOAD_ING.ordinal() && lastRecordState != RecordState.UPLOAD_SUCCESS.ordinal();
    }

    /**
     * 是否显示续录按钮
     */
    public void isShowRecordAppend(boolean networkAnalysisOK) {
        if (recordAppend == null) return;

        //未在上传中或上传成功时才显示续录按钮
        if (networkAnalysisOK && checkShowRecordAppend()) {
            // The link shows only when the caller allows it and no upload is running or finished;
            // otherwise it is hidden, and the log fires only on a real change.
            showRecordAppend();
        } else if (recordAppend.getVisibility() != View.GONE) {
            Logger.e("PlayController", "bbc>> 隐藏, planId = [" + mId + "]");
            recordAppend.setVisibility(View.GONE);
        }
    }

    private void showRecordAppend() {
        // The styling and listener are applied each time the link turns visible.
        if (recordAppend != null && recordAppend.getVisibility() != View.VISIBLE) {
            Logger.e("PlayController", "bbc>> 显示, planId = [" + mId + "]");
            recordAppend.setVisibility(View.VISIBLE);
            recordAppend.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            recordAppend.getPaint().setAntiAlias(true);//抗锯齿
            recordAppend.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Appending resets the duration and its cache to 0, switches the row to
                    // recording text through setRecordTime, which also clears the pause flag,
                    // stops playback and restarts recording on mId.
                    mPlayTime = 0;
                    RecordUtil.setLastPlayTime(mId, mPlayTime, 0);

                    setRecordTime("", mPlayTime);

                    PlayManager.getInstance().stop();
                    RecordUtil.start(mId);
                }
            });
        }
    }

    public void setRecordDetail(Context context, String webUrl, View.OnClickListener listener) {
        // An empty webUrl hides the detail link. Otherwise a caller's listener takes priority, and
        // the default opens WebActivity with the URL, but only when the context is an
        // AppCompatActivity.
        if (!TextUtils.isEmpty(webUrl)) {
            recordDetail.setVisibility(View.VISIBLE);
            recordDetail.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
            recordDetail.getPaint().setAntiAlias(true);//抗锯齿
            if (listener != null) {
                recordDetail.setOnClickListener(listener);
            } else {
                recordDetail.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof AppCompatActivity) {
                            Intent intent = new Intent(v.getContext(), WebActivity.class);
                            intent.putExtra("flag_load_url_host", webUrl);
                            context.startActivity(intent);
                        }
                    }
                });
            }
        } else {
            recordDetail.setVisibility(View.GONE);
        }
    }

    /**
     * The three mutually exclusive layouts that setUI switches between.
     */
    public enum State {
        STATE_INIT,
        STATE_RECORD,
        STATE_PLAY
    }
}
