/*
 * Uploads a recording file through the TSDKUploadManage SDK and keeps its state in RecordUtil and
 * UploadProgressUtil. When asked to cache, upload first stores an UploadBean as JSON under the id
 * in the "upload_file" store and adds the id to a JSON set under "keys" in "upload_file_key".
 * checkUnUpload later reads that set and restarts uploads whose file still exists and whose record
 * state is still pending. On success the remote path is saved, the id is marked done, and unless
 * skipped the path is bound to the id on the server, after which the cached bean is rewritten with
 * status 1. A timeout failure starts the same upload again.
 */
package com.lorvelia.market.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lorvelia.market.record.RecordState;
import com.lorvelia.market.record.RecordUtil;
import com.lorvelia.market.repository.TCacheRepository;
import com.lorvelia.market.repository.TRemoteRepository;
import com.lorvelia.market.repository.base.TReqCallback;
import com.lorvelia.supreme.sdk.upload.OnGetSignedUrlCallback;
import com.lorvelia.supreme.sdk.upload.OnUploadCallbackImp;
import com.lorvelia.supreme.sdk.upload.TSDKUploadManage;
import com.lorvelia.supreme.sdk.upload.UploadResponse;
import com.lorvelia.supreme.sdk.utils.TSDKSPUtils;
import com.zlw.main.recorderlib.utils.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class UploadRecord {

    /**
     * Shape of each cached entry, stored as JSON under its id; status is 0 when cached before
     * upload and 1 after a successful bind, and uid is the signed-in user at caching time.
     */
    public static class UploadBean {
        public String FilePath;
        public String id;
        public String time;
        public int status;
        public String uid;
    }

    /**
     * path is private, but Gson still serializes it for bindRecordingPath.
     */
    public static class RecordingBean {
        private String path;
        /**
         * Carries the duration string given to upload().
         */
        public String secondTime;
    }

    /**
     * 重新上传缓存中未完成上传的录音
     */
    public static void checkUnUpload(Context context) {
        // Ids that are retried now, and other users' ids, are collected here. The stored list is
        // then rewritten with only those ids, so entries with missing files or other states leave
        // the list while their JSON stays.
        Set<String> uploadIds = getUploadIds();
        // Stays empty when nothing is stored, so a stored but empty set is not rewritten.
        Set<String> uploadIdsNow = new HashSet<>();
        String uid = getUid();
        if (uploadIds != null && uploadIds.size() > 0) {
            Gson gson = new Gson();
            for (String uploadId : uploadIds) {
                retryUploadCache(context, gson, uploadIdsNow, uploadId, uid);
            }
        }

        // Example: stored {a, b, c}, where a is retried, b belongs to another user and c's file is
        // gone; uploadIdsNow is {a, b}, the sizes 3 and 2 differ, and the stored set becomes {a,
        // b}. When no set is stored nothing is written, and the "" id is ignored because a set is
        // passed.
        if (uploadIds != null && uploadIds.size() != uploadIdsNow.size()) {
            setUploadIds("", uploadIdsNow);
        }
    }

    /**
     * Restarted uploads pass cache false, so the stored bean is kept as it is, and the in-progress
     * check stays on, so an id already uploading in this process is skipped.
     */
    private static void retryUploadCache(Context context, Gson gson, Set<String> uploadIdsNow, String uploadId, String uid) {
        if (gson != null && !TextUtils.isEmpty(uploadId)) {
            String json = TSDKSPUtils.getInstance("upload_file").getString(uploadId);
            if (!TextUtils.isEmpty(json)) {
                UploadBean uploadBean = gson.fromJson(json, new TypeToken<UploadBean>() {
                }.getType());
                // Only entries with a file path and the current uid are retried. getUid() gives
                // "" when there is no uid.
                if (uploadBean != null && !TextUtils.equals(uploadBean.uid, uid)) {
                    // Another user's upload stays listed for when that user signs in again.
                    uploadIdsNow.add(uploadId);
                } else if (uploadBean != null && !TextUtils.isEmpty(uploadBean.FilePath)) {
                    File file = new File(uploadBean.FilePath);
                    int recordState = RecordUtil.getRecordState(uploadId);
                    if (file.exists()) {
                        // Only UPLOAD_UP and UPLOAD_ING count as pending; any other state, such as
                        // UPLOAD_SUCCESS, is neither retried nor kept in the set.
                        boolean waitingForUpload = (recordState == RecordState.UPLOAD_UP.ordinal() ||
                                recordState == RecordState.UPLOAD_ING.ordinal());
                        if (waitingForUpload) {
                            uploadIdsNow.add(uploadId);
                            // The id and time come from the stored bean, not from the set entry.
                            upload(context, file, uploadBean.id, uploadBean.time, false);
                        }
                    }
                }
            }
        }
    }

    /**
     * The uid from TCacheRepository as a string, or "" when it has none, so beans cached while
     * signed out carry "".
     */
    private static String getUid() {
        Integer uid = TCacheRepository.INSTANCE.uid();
        if (uid != null) {
            return String.valueOf(uid);
        }
        return "";
    }

    private static UploadBean initUploadBean(String id,
                                             File uploadFile,
                                             String duration,
                                             int status) {
        // A null or missing file gives null, so setUploadCache then stores nothing and the id is
        // not added to the set.
        if (uploadFile != null && uploadFile.exists()) {
            UploadBean uploadBean = new UploadBean();
            uploadBean.FilePath = uploadFile.getPath();
            uploadBean.id = id;
            uploadBean.time = duration;
            uploadBean.status = status;
            uploadBean.uid = getUid();
            return uploadBean;
        }

        return null;
    }

    private static void setUploadCache(String id,
                                       File uploadFile,
                                       String duration,
                                       int status) {

        // Writing again for the same id replaces its JSON, which is how bindRecordingPath turns
        // status 0 into 1.
        UploadBean uploadBean = initUploadBean(id, uploadFile, duration, status);
        if (uploadBean != null) {
            String json = new Gson().toJson(uploadBean);
            TSDKSPUtils.getInstance("upload_file").put(id, json);
            setUploadIds(id, null);
        }
    }

    /**
     * Returns null when nothing is stored, and callers test for that; a stored set comes back as
     * whatever set type Gson builds.
     */
    private static Set<String> getUploadIds() {
        Set<String> objects = null;
        String json = TSDKSPUtils.getInstance("upload_file_key").getString("keys");
        if (!TextUtils.isEmpty(json)) {
            objects  = new Gson().fromJson(json, new TypeToken<Set<String>>() {
            }.getType());
            return objects;
        }

        return objects;
    }

    /**
     * With ids null, the stored set is read, the id added and the set written back; with a set
     * given, it replaces the stored one and id is ignored.
     */
    private static void setUploadIds(String id, Set<String> ids) {
        if (ids == null) {
            Set<String> uploadIds = getUploadIds();
            if (uploadIds == null) {
                uploadIds = new HashSet<>();
            }
            uploadIds.add(id);
            String json = new Gson().toJson(uploadIds);
            TSDKSPUtils.getInstance("upload_file_key").put("keys", json);
        } else {
            String json = new Gson().toJson(ids);
            TSDKSPUtils.getInstance("upload_file_key").put("keys", json);
        }
    }

    public static void upload(Context context, File uploadFile, String id, String duration, boolean cache) {
        // Checks for an upload already in progress, binds on success and takes no callback.
        upload(context, uploadFile, id, duration, cache, true, null);
    }

    public static void upload(Context context, File uploadFile, String id, String duration, boolean cache, boolean checkUploading, OnUploadRecordCallback onUploadRecordCallback) {
        upload(context, uploadFile, id, duration, cache, checkUploading, true, onUploadRecordCallback);
    }

    /**
     * Order: skip if already uploading, cache the bean if asked, set the record state to
     * UPLOAD_ING, mark the id uploading unless it is retrying, notify start, then hand the file to
     * the SDK.
     */
    public static void upload(Context context, File uploadFile, String id, String duration, boolean cache, boolean checkUploading, boolean needBindID, OnUploadRecordCallback onUploadRecordCallback) {
        if (checkUploading) {
            if (UploadProgressUtil.getInstance().isUploadIng(id)) return;
        }
        if (cache) {
            setUploadCache(id, uploadFile, duration, 0);
        }

        Logger.e("UploadRecord", "upload() bbc>> with: uploadFile = [" + uploadFile.getAbsolutePath() + "]," +
                " id = [" + id + "], time = [" + duration + "] ,重试? [" + UploadProgressUtil.getInstance().isUploadRetry(id) + "]");

        RecordUtil.setRecordState(id, RecordState.UPLOAD_ING);
        // Keeping STATE_RETRY_ING makes isUploadIng false during a retry, so checking calls for
        // this id are not blocked while it retries.
        if (!UploadProgressUtil.getInstance().isUploadRetry(id)) {
            UploadProgressUtil.getInstance().setUploading(id);
        }

        UploadProgressUtil.getInstance().onUploadStart(id);

        TSDKUploadManage.getInstance()
                .builder()
                .setAccessType("private")
                .setAppName("crm-sale-app")
                .setBizId("te")
                .setSk("YOUR_UPLOAD_SK")
                .setUrlParamsKey("uid", TCacheRepository.INSTANCE.uid())
                .setUrlParamsKey("ticket", TCacheRepository.INSTANCE.ticket())
                .build()
                .keepConfigUpload()
                .uploadFile(context, "visitRecord", uploadFile, new OnUploadCallbackImp() {

                    @Override
                    public void onUploadResponse(UploadResponse uploadResponse, List<File> files, List<String> fileNames, List<String> filePaths) {
                        super.onUploadResponse(uploadResponse, files, fileNames, filePaths);

                        // Only the first returned path is used as the uploaded location.
                        String path = filePaths.get(0);
                        if (!TextUtils.isEmpty(path)) {
                            Logger.e("UploadRecord", "bbc>> uploadUrl = [" + path + "], id = [" + id + "]");

                            // The url and success state are stored before onUploadOk fires, so a
                            // callback reading the state sees the upload as done.
                            RecordUtil.setUploadUrl(id, path);

                            UploadProgressUtil.getInstance().setUploadDone(id);

                            RecordUtil.setRecordState(id, RecordState.UPLOAD_SUCCESS);

                            UploadProgressUtil.getInstance().onUploadOk(id);

                            // Binding is skipped when needBindID is false or the id contains
                            // "meeting".
                            if (needBindID && filePaths != null && filePaths.size() > 0 && !TextUtils.isEmpty(id)
                                    && !id.contains("meeting")) {
                                bindRecordingPath(id, duration, path, uploadFile);
                            }

                            if (onUploadRecordCallback != null) {
                                if (filePaths != null && filePaths.size() > 0) {
                                    // The callback receives the same first path that was stored
                                    // with setUploadUrl.
                                    onUploadRecordCallback.onRecordUploadSuccess(filePaths.get(0));
                                } else {
                                    onUploadRecordCallback.onRecordUploadFail();
                                }
                            }
                        }
                    }

                    @Override
                    public void onUploadFileProgress(com.lorvelia.supreme.sdk.upload.UploadBean uploadBean, int progress) {
                        super.onUploadFileProgress(uploadBean, progress);

                        // Reaching 100 marks the id done before the server response arrives;
                        // refresh still stores 100, but getCurrentProgress returns -2 from then
                        // on.
                        if (progress == 100) {
                            UploadProgressUtil.getInstance().setUploadDone(id);
                            RecordUtil.setRecordState(id, RecordState.UPLOAD_SUCCESS);
                        }

                        // Every value goes through refresh, which drops a value equal to the last
                        // one it saw.
                        UploadProgressUtil.getInstance().refresh(id, progress);
                    }

                    @Override
                    public void onUploadFailure(int totalProgress, int failureCount, File file, com.lorvelia.supreme.sdk.upload.UploadBean uploadBean) {
                        super.onUploadFailure(totalProgress, failureCount, file, uploadBean);
                        if (uploadBean != null) {
                            com.lorvelia.supreme.sdk.net.Error error = uploadBean.getError();
                            if (error != null) {
                                String errorMsg = error.getErrorMsg();
                                // Only timeout errors retry; any other error is reported to
                                // the caller as a failure. The retry passes checkUploading
                                // false, and onUploadError below still fires for the failed
                                // attempt.
                                if (!TextUtils.isEmpty(errorMsg) && errorMsg.contains("timeout")) {//重试
                                    // The toast is shown through the context passed in, on each
                                    // timeout.
                                    Toast.makeText(context, "网络超时，正在重试中...", Toast.LENGTH_SHORT).show();
                                    UploadProgressUtil.getInstance().setUploadReTry(id);
                                    // Sending 0 stores 0 for the id, notifies the callback and,
                                    // since 0 resets tagProgress, lets the restarted upload report
                                    // from the start.
                                    UploadProgressUtil.getInstance().refresh(id, 0);
                                    // The retry keeps the same cache flag, so a cached upload
                                    // rewrites its bean with status 0 and adds its id again.
                                    upload(context, uploadFile, id, duration, cache, false, needBindID, onUploadRecordCallback);
                                } else if (onUploadRecordCallback != null) {
                                    onUploadRecordCallback.onRecordUploadFail();
                                }
                            }

                            UploadProgressUtil.getInstance().onUploadError(id);
                        }

                        // Logged for every failure, including those without an SDK bean.
                        Logger.e("UploadRecord", "bbc>> count = [" + totalProgress + "], index = [" + failureCount + "], " +
                                "file = [" + file + "], upload = [" + uploadBean + "]");
                    }
                });

    }

    /**
     * Success receives the first uploaded path; failure is reported when a non-timeout error
     * arrives.
     */
    public interface OnUploadRecordCallback {
        void onRecordUploadSuccess(String url);

        void onRecordUploadFail();
    }

    public static void upload(Context context, File uploadFile, String id, String duration) {
        // Caches the bean before uploading, so checkUnUpload can restart it later.
        upload(context, uploadFile, id, duration, true);
    }

    /**
     * Sends a one-item list with the uploaded path and the duration; only the success result is
     * handled, and a failed bind leaves the cached status at 0.
     */
    public static void bindRecordingPath(String id, String duration, String path, File file) {
        List<RecordingBean> recordingBeans = new ArrayList<>();
        RecordingBean recordingBean = new RecordingBean();
        recordingBean.path = path;
        recordingBean.secondTime = duration;
        recordingBeans.add(recordingBean);
        TRemoteRepository.INSTANCE.bindRecordingPath(id, recordingBeans, new TReqCallback<String>() {
            @Override
            public void onSuccess(String data) {
                // Rewrites the cached bean with status 1; when the file is gone nothing is
                // written, because initUploadBean returns null.
                setUploadCache(id, file, duration, 1);

                if (file != null && file.exists()) {
                    // The delete time is 7 days after the bind succeeds.
                    long endTime = System.currentTimeMillis() + RecordUtil.RECORD_FILE_DELETE_TIME;
                    // The deletion time is stored per id through RecordUtil, computed from the
                    // current clock plus RecordUtil.RECORD_FILE_DELETE_TIME.
                    RecordUtil.setFileRecordDeleteTime(id, endTime);
                }
            }
        });
    }

    private void getSignedPath(Context context, String filePath, OnGetSignedUrlCallback onGetSignedUrlCallback) {
        // Reuses the SDK configuration kept by keepConfigUpload() in upload() to ask for a signed
        // path for filePath.
        TSDKUploadManage.getInstance()
                .getKeepConfigUpload()
                .getSignedPath(context, filePath, onGetSignedUrlCallback);
    }

}
