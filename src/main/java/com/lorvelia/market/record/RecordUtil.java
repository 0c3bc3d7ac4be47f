/*
 * Coordinates meeting audio recording: it sets up one shared MP3 recorder and starts and stops it
 * for one plan id at a time. It saves each plan's state, upload URL, tip text and play position in
 * per-user key-value stores, and passes recorder events on to listeners. init must run first,
 * because it builds the recorder config, the audio-focus service and the network receiver that
 * later calls rely on. States are written through setRecordState and copied into isAppendMap,
 * which getAppendMap refills from storage only while it is empty. Plans marked UPLOAD_UP are
 * uploaded by loopUpload, which runs two seconds after init, after each network change to a state
 * other than 0, and whenever a plan is set to UPLOAD_UP.
 */
package com.lorvelia.market.record;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mmkv.MMKV;
import com.lorvelia.market.TApplication;
import com.lorvelia.market.dialog.DialogUtils;
import com.lorvelia.market.repository.TCacheRepository;
import com.lorvelia.market.util.DeviceUtils;
import com.lorvelia.market.util.NotificationUtils;
import com.lorvelia.market.util.PlayManager;
import com.lorvelia.supreme.sdk.utils.TSDKActivityUtils;
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils;
import com.lorvelia.supreme.sdk.utils.TSDKToastUtils;
import com.zlw.main.recorderlib.RecordManager;
import com.zlw.main.recorderlib.recorder.RecordConfig;
import com.zlw.main.recorderlib.recorder.RecordHelper;
import com.zlw.main.recorderlib.recorder.listener.OnRecordCallback;
import com.zlw.main.recorderlib.recorder.mp3.Mp3Utils;
import com.zlw.main.recorderlib.utils.FileUtils;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Every member is static, so the recorder, the caches and the listeners form one process-wide
 * instance shared by all callers.
 */
public class RecordUtil {

    public static final String MEETING_RECORD_KEY = "meeting_record";
    /**
     * 录音上传状态
     */
    public static final Map<String, Boolean> recordUploadStatusMap = new HashMap<>();
    /**
     * 各录音 planId 对应的录音状态缓存
     */
    public final static HashMap<String, Integer> isAppendMap = new HashMap<>();
    /**
     * 需要继续上传的记录
     */
    private static final List<String> needLoopUpload = new ArrayList<>();

    /**
     * 录音文件7天删除
     */
    public static final long DAY_TIMES = 60 * 60 * 24 * 1000L; // 一天时间
    /**
     * 7 × 86,400,000 ms gives 604,800,000 ms.
     */
    public static final long RECORD_FILE_DELETE_TIME = 7 * DAY_TIMES; // 7天删除本地录音文件
    /**
     * Built once by recordStart and handed to RecordManager; while it is non-null, no new listener
     * is built.
     */
    public static OnRecordCallback callback;

    /**
     * 录音保存文件夹
     */
    private final static String sRecordDir = String.format(Locale.getDefault(), "%s/record/", TApplication.context.getCacheDir());
    /**
     * 录音，记录最后一次启动的文件id
     */
    private static String lastRecordPlanId;
    /**
     * 录音，缓存给新开始的录音ID
     */
    private static String waitingRecordingRecordPlanId;
    /**
     * Per-plan listeners from setCallback; each recorder event goes to all of them, not only the
     * one whose key matches the file name.
     */
    private static final Map<String, OnRecordCallback> callbackMap = new HashMap<>();
    /**
     * 播放时间缓存中转表
     */
    private static final Map<String, Integer> playTimeCacheMap = new HashMap<>();
    /**
     * Holds the file name of the last recorder-init failure, so the -3 warning is shown once per
     * file.
     */
    private static String recordErrorKey = "";
    private static Handler handler;

    /**
     * Needs a Context that can register a broadcast receiver; recording, focus and upload calls
     * all depend on the objects built here.
     */
    public static void init(Context context) {
        Logger.e("RecordUtil", "bbc>> 初始化录音管理类");
        RecordConfig config = new RecordConfig();
        config.setFormat(RecordConfig.RecordFormat.MP3);
        config.setRecordDir(sRecordDir);
        // The MP3 format and the cache record folder are set in the config before the recorder's
        // init is called.
        RecordManager.getInstance().changeRecordConfig(config);
        RecordManager.getInstance().init(TApplication.context, true);
        deviceInfo = DeviceUtils.createDeviceInfo();
        // The first call creates and registers the audio-focus service, so later stop() calls have
        // a service to give focus back to.
        requestFocus();
        clearAppendMap();//清除缓存的录音状态，全部重新读取
        checkAllLocalRecordFilesDeleteStatus();//检测所有录音文件7天删除状态

        // Two seconds later, on the main thread, a recording left in START under last_record_id is
        // resumed and pending uploads are started.
        getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {

                getAppendId();
                loopUpload();

            }
        }, 2000);

        // 注册网络，监听网络状态，轮询上传录音文件
        networkBroadcastReceiver = new NetworkBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        // The receiver is assigned before addNetWorkCallBack runs, because that method drops the
        // callback while the receiver is null.
        context.registerReceiver(networkBroadcastReceiver, intentFilter);
        addNetWorkCallBack(new NetworkBroadcastReceiver.NetWorkCallBack() {
            @Override
            public void afterNetWorkChange(int state) {

                Logger.e("RecordUtil", "bbc>> 网络状态 state = [" + state + "]");
                // 0 无网络
                if (state != 0) {
                    loopUpload();
                }

            }
        });

    }

    /**
     * Example: uid 42 with "record_list" gives "42record_list"; with no uid the key comes back
     * unchanged, so all users share it.
     */
    public static String getUserKey(String key) {

        Integer uid = TCacheRepository.INSTANCE.uid();
        return uid != null ? uid + key : key;

    }

    private static AudioManagerCheckService audioManagerService;

    /**
     * Stores the enum ordinal, not its name, so reordering RecordState constants would change the
     * meaning of stored values. Setting UPLOAD_UP also runs loopUpload at once.
     */
    public static void setRecordState(String planId,  RecordState state) {

        Logger.e("RecordUtil", "bbc>> 更新录音状态 planId = [" + planId + "], state = [" + getStateName(state) + "]");
        TSDKSPUtils.getInstance(getUserKey("record_list")).put(planId, state.ordinal());
        // A filled cache takes the new state too; an empty one is read from storage when next used.
        if (!isAppendMap.isEmpty()) {
            isAppendMap.put(planId, state.ordinal());
        }
        if (state == RecordState.UPLOAD_UP) {
            loopUpload();
        }

    }

    /**
     * @return {@link RecordState} 的序号
     */
    public static int getRecordState(String planId) {

        // Returns 0, the first constant's ordinal, when nothing is stored for the plan.
        return TSDKSPUtils.getInstance(getUserKey("record_list")).getInt(planId, 0);

    }

    public static void setUploadUrl(String planId, String url) {

        Logger.e("RecordUtil", "bbc>> planId = [" + planId + "], url = [" + url + "]");
        // Calls with an empty planId are ignored; getUploadUrl returns an empty string when
        // nothing was saved.
        if (!TextUtils.isEmpty(planId)) {
            TSDKSPUtils.getInstance(getUserKey("record_upload_url")).put(planId, url);
        }

    }

    public static String getUploadUrl(String planId) {

        String url = TSDKSPUtils.getInstance(getUserKey("record_upload_url")).getString(planId, "");
        Logger.e("RecordUtil", "bbc>> planId = [" + planId + "], url = [" + url + "]");
        return url;

    }

    public static void setFileRecordDeleteTime(String planId, long deleteTime) {

        Logger.e("RecordUtil", "bbc>> planId = [" + planId + "], deleteTime = [" + deleteTime + "]");
        TSDKSPUtils.getInstance(getUserKey("record_file_delete_time")).put(planId, deleteTime);

    }

    public static long getFileRecordDeleteTime(String planId) {

        // 0 means no delete time was stored for this plan.
        long deleteTime = TSDKSPUtils.getInstance(getUserKey("record_file_delete_time")).getLong(planId, 0L);
        Logger.e("RecordUtil", "bbc>> planId = [" + planId + "], deleteTime = [" + deleteTime + "]");
        return deleteTime;

    }

    /**
     * 获取最后一次播放时间
     */
    public static int getLastPlayTime(String planId) {

        // The in-memory value takes priority over the stored one, so positions kept only in memory
        // by setLastPlayTime are still returned; an empty planId gives 0.
        if (!TextUtils.isEmpty(planId)) {
            Integer time = playTimeCacheMap.get(planId);
            if (time != null) {
                return time;
            }

            return TSDKSPUtils.getInstance(getUserKey("last_play_time")).getInt(planId, 0);
        }

        return 0 ;
    }

    /**
     * 保存最后一次播放时间
     * @param isNeedPause 为 0 时同时持久化保存
     */
    public static void setLastPlayTime(String planId, int time, int isNeedPause) {

        if (!TextUtils.isEmpty(planId)) {

            playTimeCacheMap.put(planId, time);
            // Example: setLastPlayTime(id, 30, 1) keeps 30 only in memory; after the process ends,
            // getLastPlayTime reads back the last value saved with isNeedPause 0.
            if (isNeedPause == 0) {

                TSDKSPUtils.getInstance(getUserKey("last_play_time")).put(planId, time);

            }

        }

    }

    /**
     * Used here only for log text; states without a label fall back to the enum's string form.
     */
    private static String getStateName(RecordState state) {
        if (state == RecordState.START) return "开始录音";
        if (state == RecordState.STOP) return "正常结束录音";

        if (state == RecordState.UPLOAD_SUCCESS) return "上传成功了";
        if (state == RecordState.UPLOAD_UP) return "可以上传";
        if (state == RecordState.UPLOAD_ING) return "正在上传";

        return "" + state;
    }

    public static boolean isRecordAppend(String planId) {

        // Loads the cache first if it is empty; a plan with no cached state gives false.
        getAppendMap();
        Integer state = isAppendMap.get(planId);
        if (state != null) {

            Logger.e("RecordUtil", "bbc>> planId = [" + planId + "]");
            // True only while the plan's cached state is START, meaning it was started and has not
            // yet moved to STOP or another state.
            return state == RecordState.START.ordinal();

        }

        return false;

    }

    public static int getRecorderTime(String fileName) {

        String recordFile = getRecordFileFullPathByFileName(fileName);
        return getFilePlayTime(recordFile);

    }

    public static String getRecordFileFullPathByFileName(String fileName) {
        // Example: file name "abc" becomes the cache record folder, then "abc", then the MP3
        // extension from RecordConfig.
        return sRecordDir + fileName + RecordConfig.RecordFormat.MP3.getExtension();
    }


    public static int getFilePlayTime(String recordFile) {

        double duration = Mp3Utils.getDuration(recordFile);
        // The cast drops the fraction, so 12.9 becomes 12.
        return (int) duration;

    }

    public static int getUrlPlayTime(String recordFile) {
        long duration = FileUtils.getUrlPlayTime(recordFile);
        // Narrows the library's long result to int.
        return (int) duration;
    }

    /**
     * 默认时长
     */
    public static String getRecorderDefTime(String fileName) {

        int recorderTime = getRecorderTime(fileName);
        // Reads the duration of the local MP3 for this name and formats it with
        // TimeUtil.second2Time.
        return TimeUtil.second2Time(recorderTime);

    }

    public static void clearAppendMap() {

        // Emptying the cache makes the next getAppendMap reread every state from storage.
        isAppendMap.clear();

    }

    public static String getTipContent(String planId) {

        return TSDKSPUtils.getInstance(getUserKey("record_tip_content")).getString(planId);

    }

    public static void setTipContent(String planId, String tipContent) {

        TSDKSPUtils.getInstance(getUserKey("record_tip_content")).put(planId, tipContent);

    }

    /**
     * 从本地读取所有录音状态
     */
    public static void getAppendMap() {

        // The cache is filled only while it is empty; setRecordState keeps a filled cache current.
        if (isAppendMap.isEmpty()) {

            // Each key in the user's record_list store is a planId, and its value is a RecordState
            // ordinal.
            TSDKSPUtils instance = TSDKSPUtils.getInstance(getUserKey("record_list"));
            if (instance != null) {

                MMKV mmkv = instance.getMMKV();
                if (mmkv != null) {

                    String[] allKeys = mmkv.allKeys();
                    if (allKeys != null) {

                        for (String planId : allKeys) {

                            int state = instance.getInt(planId);
                            isAppendMap.put(planId, state);
                            Logger.e("RecordUtil", "bbc>> 扫描本地录音文件状态planId = [" + planId + "], 状态 = [" + state + "]");

                        }

                    }

                }

            }

        }

    }

    public static void upload(String planId) {

        Logger.e("RecordUtil", "bbc>> 唯一上传方法入口 planId = [" + planId + "]");
        if (!TextUtils.isEmpty(planId)) {
            // If this plan is recording, it is stopped first, which also saves STOP, before
            // MUploadRecord runs; an empty id does nothing.
            if (isRecording(planId)) {
                stop();
            }
            new MUploadRecord().upload(TApplication.context, planId);
        }

    }

    /**
     * 取消通知
     */
    public static void cancelNotification(int id) {
        NotificationManager systemService = (NotificationManager) TApplication.context.getSystemService(Context.NOTIFICATION_SERVICE);
        systemService.cancel(id);
    }

    /**
     * 停止录音
     */
    @Deprecated
    public static void stop(String planId, boolean ignored) {

        // The arguments are not read; whatever recording lastRecordPlanId names is stopped, if it
        // is active.
        stop();

    }

    @Deprecated
    public static void stop(boolean ignored) {

        stop();

    }

    @Deprecated
    public static void stop(String ignored) {

        stop();

    }

    public static void stop() {

        // Only the RECORDING state is stopped here; a paused recording is left as it is. The stop
        // is persisted as STOP, notification 1 is cancelled and audio focus is given back.
        if (isRecording(lastRecordPlanId)) {

            Logger.e("RecordUtil", "bbc>> 全局唯一的录音停止方法 lastRecordPlanId = ["+ lastRecordPlanId + "]");
            RecordManager.getInstance().stop();
            setRecordState(lastRecordPlanId, RecordState.STOP);
            cancelNotification(1);
            audioManagerService.abandonFocus();

        }

    }

    public static void lossFocusStop() {

        // Works like stop(), but saves LOSS_STOP instead of STOP and does not call abandonFocus.
        if (isRecording(lastRecordPlanId)) {

            Logger.e("RecordUtil", "bbc>> lossFocusStop lastRecordPlanId = ["+ lastRecordPlanId + "]");
            RecordManager.getInstance().stop();

            setRecordState(lastRecordPlanId, RecordState.LOSS_STOP);
            cancelNotification(1);

        }

    }

    private static Handler getHandler() {

        if (null == handler) {
            // Created on first use on the main looper, so posted tasks run on the UI thread.
            handler = new Handler(Looper.getMainLooper());
        }

        return handler;

    }

    /**
     * 检测录音文件是否存在
     */
    public static boolean checkRecordFileExists(String fileName) {

        File file = new File(getRecordFileFullPathByFileName(fileName));
        return file.exists();

    }

    /**
     * 获取录音文件
     */
    public static File getRecordFile(String fileName) {
        File file = new File(getRecordFileFullPathByFileName(fileName));
        if (file.exists()) {
            // Returns null when no file exists for the name.
            return file;
        }

        return null;
    }

    /**
     * 获取最后一次录音的planId
     */
    public static String getLastRecordPlanId() {

        return lastRecordPlanId;

    }

    /**
     * 获取当前的录音状态
     */
    public static RecordHelper.RecordState getState() {

        return RecordManager.getInstance().getState();

    }

    /**
     * 是否处于停止状态
     */
    public static boolean isRecordStop() {

        return getState() == RecordHelper.RecordState.STOP;

    }

    /**
     * 是否正在录音
     */
    public static boolean isRecording() {

        return getState() == RecordHelper.RecordState.RECORDING;

    }

    /**
     * 指定 planId 是否正在录音
     */
    public static boolean isRecording(String planId) {

        // True only when the plan matches lastRecordPlanId and the recorder is RECORDING; a paused
        // plan gives false.
        return TextUtils.equals(lastRecordPlanId, planId) && isRecording();
    }

    /**
     * 是否需要显示录音栏（包含录音，暂停）
     */
    public static boolean isRecordView(String planId) {

        RecordHelper.RecordState state = getState();
        // Unlike isRecording, this is also true while the matching plan is paused.
        return TextUtils.equals(lastRecordPlanId, planId) && (state == RecordHelper.RecordState.RECORDING || state == RecordHelper.RecordState.PAUSE);

    }

    public static void addErrorKey(String recordErrorKey) {

        RecordUtil.recordErrorKey = recordErrorKey;

    }

    /**
     * 开始录音，若正在录制其他录音则先询问是否结束
     */
    public static void start(String planId) {

        // 当前是否在录音，并且和新开始录音的录音id不同
        if (isRecording(lastRecordPlanId) && !TextUtils.equals(lastRecordPlanId, planId)) {

            // Another plan is recording: if an activity is visible, the user is asked and this
            // call returns; if not, the new recording starts at once.
            Activity topActivity = TSDKActivityUtils.getTopActivity();
            boolean isShow = topActivity != null;
            if (isShow) {

                DialogUtils.showDialog(topActivity, "是否结束上一个录音，开始当前新的录音", "", "确定",
                        "取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                // When the dialog reports 1, the current recording is stopped and
                                // the new id is held; onFinish then starts it. Any other choice
                                // leaves the current recording running.
                                if (which == 1) {

                                    RecordUtil.stop();
                                    waitingRecordingRecordPlanId = planId;

                                }

                            }
                        });

                return;

            }

        }

        recordStart(planId);

    }

    private static void recordStart(String planId) {

        Logger.e("RecordUtil", "bbc>> 全局唯一的录开始方法 planId = ["+ planId + "], lastRecordPlanId = ["+ lastRecordPlanId + "], deviceInfo = [" + deviceInfo + "]");
        // Logs other apps' usage over the last hour, only when usage-stats access is granted.
        RecordUtil.getAppUsageStats();

        if (!TextUtils.isEmpty(planId)) {

            // Saves the id under the user-prefixed key in the default store, so getAppendId can
            // find it after a restart.
            TSDKSPUtils.getInstance().put(getUserKey("last_record_id"), planId);

        }

        // The recorder listener is built and registered once; later starts reuse it.
        if (callback == null) {

            callback = new OnRecordCallback() {
                @Override
                public void onStart(String fileName, String path) {
                    Logger.e("RecordUtil", "bbc>> 录音开始 fileName = [" + fileName + "], filePath = [" + path + "]");
                    // Any playback is stopped before the recording is announced.
                    PlayManager.getInstance().stop();

                    // The reported file name becomes lastRecordPlanId, and its START state is
                    // saved, which getAppendId later treats as a recording to resume.
                    lastRecordPlanId = fileName;
                    setRecordState(fileName, RecordState.START);

                    // Every registered listener gets the event, whatever plan it was registered
                    // for.
                    for (String planId : callbackMap.keySet()) {
                        OnRecordCallback onRecordCallback = callbackMap.get(planId);
                        if (onRecordCallback != null) {
                            onRecordCallback.onStart(fileName, path);
                        }
                    }

                    PlayManager.getInstance().setStateRecord(fileName);
                    NotificationUtils.showNotification("正在录音！！！");
                }

                @Override
                public void onStop(String fileName) {
                    Logger.e("RecordUtil", "bbc>> 录音停止 fileName = [" + fileName + "]");
                    NotificationUtils.hideNotification();

                    for (String planId : callbackMap.keySet()) {
                        OnRecordCallback onRecordCallback = callbackMap.get(planId);
                        if (onRecordCallback != null) {
                            onRecordCallback.onStop(fileName);
                        }
                    }

                    // The entry under fileName is removed after all callbacks have been told of
                    // the stop.
                    callbackMap.remove(fileName);
                    PlayManager.getInstance().setStatePlay(fileName);
                }

                @Override
                public void onPause(String fileName) {
                    Logger.e("RecordUtil", "bbc>> 录音暂停 onPause");

                    for (String planId : callbackMap.keySet()) {
                        OnRecordCallback onRecordCallback = callbackMap.get(planId);
                        if (onRecordCallback != null) {
                            onRecordCallback.onPause(fileName);
                        }
                    }

                    PlayManager.getInstance().setRecordPause(fileName);
                }

                @Override
                public void onError(String fileName, String errorMsg, int errorType) {

                    for (String planId : callbackMap.keySet()) {
                        OnRecordCallback onRecordCallback = callbackMap.get(planId);
                        if (onRecordCallback != null) {
                            onRecordCallback.onError(fileName, errorMsg, errorType);
                        }
                    }

                    // -3：录音器初始化失败（系统资源被占用）
                    if (errorType == -3) {

                        // Example: with key "A1" and file "A1", startsWith is true, so the
                        // warning, the stop and the usage log are skipped after the first time for
                        // that file.
                        if (!RecordUtil.recordErrorKey.startsWith(fileName)) {

                            TSDKToastUtils.show("系统资源被占用中无法录音，请关闭其他应用再尝试录音！请手动开始录音");
                            NotificationUtils.showNotification("系统资源被占用中无法录音，请关闭其他应用再尝试录音！请手动开始录音");
                            // stop(String) ignores its argument and stops the recording of
                            // lastRecordPlanId through stop().
                            RecordUtil.stop(fileName);
                            RecordUtil.addErrorKey(fileName);
                            RecordUtil.getAppUsageStats();

                        }

                    }

                }

                @Override
                public void onFinish(String fileName, String filePath) {
                    Log.d("RecordUtil", "录音生成文件 onFinish() bbc>> with: fileName = [" + fileName + "], waitingRecordingRecordPlanId = [" + waitingRecordingRecordPlanId + "]");
                    // A plan held by the start dialog begins only after the previous recording has
                    // finished.
                    if (!TextUtils.isEmpty(waitingRecordingRecordPlanId)) {
                        recordStart(waitingRecordingRecordPlanId);
                        // Cleared after the call so a later finish does not start the same plan
                        // again.
                        waitingRecordingRecordPlanId = "";
                    }

                }

                @Override
                public void onRecoding(String fileName, int time, String timeText, int duration) {

                    for (String planId : callbackMap.keySet()) {
                        OnRecordCallback onRecordCallback = callbackMap.get(planId);
                        if (onRecordCallback != null) {
                            onRecordCallback.onRecoding(fileName, time, timeText, duration);
                        }
                    }

                    PlayManager.getInstance().setRecordTime(fileName, timeText, time);
                }
            };

            RecordManager.getInstance().setOnRecordCallback(callback);

        }

        // Recording starts only if audio focus is granted; otherwise only a log line is written
        // and no state changes.
        if (requestFocus()) {

            RecordManager.getInstance().start(planId);

        } else {
            Logger.e("RecordUtil", "bbc>> 开始录音焦点异常 planId = [" + planId + "]");
        }

    }

    private static boolean requestFocus() {

        if (audioManagerService == null) {

            audioManagerService = new AudioManagerCheckService();
            // Registered once with the application context; later calls only request focus.
            audioManagerService.register(TApplication.context); // 首次使用时注册

        }

        return audioManagerService.requestFocus();

    }

    private static NetworkBroadcastReceiver networkBroadcastReceiver;
    public static void addNetWorkCallBack(NetworkBroadcastReceiver.NetWorkCallBack back) {
        // Before init the receiver is null, so callbacks added then are dropped, as are null
        // callbacks.
        if (networkBroadcastReceiver != null && back != null) {
            networkBroadcastReceiver.addNetWorkCallBack(back);
        }
    }

    /**
     * 获取需要追加的id
     */
    public static void getAppendId() {

        // Resumes the last started plan only if its saved state is still START; otherwise nothing
        // happens.
        getAppendMap();
        String key = TSDKSPUtils.getInstance().getString(getUserKey("last_record_id"));
        boolean recordAppend = isRecordAppend(key);
        if (recordAppend) {

            start(key);

        }

    }

    public static void getAppendIdWhenBackToForeground() {

        getAppendId();

    }

    /**
     * Collects every UPLOAD_UP plan into needLoopUpload first, so the uploads, which can save new
     * states, start only after the walk over isAppendMap has ended.
     */
    private static void loopUpload() {

        getAppendMap();
        needLoopUpload.clear();

        if (!isAppendMap.isEmpty()) {

            for (String planId : isAppendMap.keySet()) {

                Integer state = isAppendMap.get(planId);
                if (state != null && state == RecordState.UPLOAD_UP.ordinal()) {

                    Logger.e("RecordUtil", "bbc>> 还没上传的录音planId = [" + planId + "]");
                    needLoopUpload.add(planId);

                }

            }

        }

        // Ids are taken from the front of the list one at a time; empty ids are skipped.
        while (!needLoopUpload.isEmpty()) {

            String planId = needLoopUpload.get(0);
            needLoopUpload.remove(0);
            if (!TextUtils.isEmpty(planId)) {

                Logger.e("RecordUtil", "bbc>> 触发自动上传planId = [" + planId + "]");
                upload(planId);

            }

        }

    }

    public static void setCallback(String planId, OnRecordCallback callback) {

        // An empty planId or a null callback is ignored; registering the same planId again
        // replaces the earlier listener.
        if (!TextUtils.isEmpty(planId) && callback != null) {
            callbackMap.put(planId, callback);
        }

    }

    public static void onResume(boolean hasFocus) {

        // Does nothing until the focus service has been created by requestFocus.
        if (audioManagerService != null) {
            audioManagerService.activityResume(hasFocus);
        }

    }

    private static String deviceInfo;

    public static void checkAllLocalRecordFilesDeleteStatus() {}

    private static void getAppUsageStats() {

        if (hasPermissionToUsageStats()) {

            UsageStatsManager usm = (UsageStatsManager) TApplication.context.getSystemService(Context.USAGE_STATS_SERVICE);
            long time = System.currentTimeMillis();
            // 1000 × 60 × 60 = 3,600,000 ms, so the query covers the hour before now in daily
            // buckets.
            List<UsageStats> stats = usm.queryUsageStats(UsageStatsManager.INTERVAL_DAILY,
                    time - 1000 * 60 * 60 /* 间隔一个小时 */, time);

            for (int i = 0; i < stats.size(); i++) {

                Logger.e("RecordUtil", "bbc>> getAppUsageStats = [" + getUsageStatsInfo(stats.get(i)) + "]");

            }

        }

    }

    private static String getUsageStatsInfo(UsageStats stats) {

        StringBuilder sb = new StringBuilder();
        sb.append(stats.getPackageName()).append(", FirstTimeStamp:").append(stats.getFirstTimeStamp())
                .append(", LastTimeUsed:").append(stats.getLastTimeUsed())
                .append(", LastTimeStamp:").append(stats.getLastTimeStamp())
                .append(", TotalTimeInForeground:").append(stats.getTotalTimeInForeground());

        // These visibility and foreground-service figures exist only from Android Q onward, so
        // older devices log just the base fields.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {

            sb.append(", LastTimeVisible:").append(stats.getLastTimeVisible())
                    .append(", LastTimeForegroundServiceUsed:").append(stats.getLastTimeForegroundServiceUsed())
                    .append(", TotalTimeVisible:").append(stats.getTotalTimeVisible())
                    .append(", TotalTimeForegroundServiceUsed:").append(stats.getTotalTimeForegroundServiceUsed());

        }

        return sb.toString();

    }

    public static boolean hasPermissionToUsageStats() {

        AppOpsManager appOps = (AppOpsManager) TApplication.context.getSystemService(Context.APP_OPS_SERVICE);
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), TApplication.context.getPackageName());

        // Only MODE_ALLOWED counts; MODE_DEFAULT or any other mode returns false.
        return mode == AppOpsManager.MODE_ALLOWED;

    }

}
