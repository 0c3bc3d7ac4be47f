/*
 * Public upload calls copy their file list and hand it to a shared pool of daemon threads, where
 * upload() handles the files one after another: sign() obtains a signature for a generated object
 * key and send() posts the file with it. Both requests go through url(), which adds appName and
 * the builder's URL parameters, and sign() authenticates with an HMAC of the configuration fields
 * keyed by sk. Per-file outcomes are gathered into lists and an UploadResponse, and every callback
 * reaches the caller through post(), in the order posted.
 */
package com.lorvelia.supreme.sdk.upload;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.lorvelia.supreme.sdk.net.Error;
import com.lorvelia.supreme.sdk.net.TSDKHttpEngine;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

/**
 * One upload configuration. Each file is sent in two steps: an upload signature for its object key is
 * asked from the storage host, then the file goes to the host as a multipart form with that signature.
 * Work runs off the main thread; every callback is posted to the main thread.
 */
public class TSDKUploader {
    private static final String TAG = "TSDKUpload";
    /**
     * Ten hours, sent as the expire field of every signing request.
     */
    private static final int EXPIRE_SECONDS = 3600 * 10;
    /**
     * Unbounded cached pool: each uploadFile or getSignedPath call gets its own thread, so
     * separate calls run in parallel; daemon threads don't keep the JVM from exiting.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, "tsdk-upload");
        t.setDaemon(true);
        return t;
    });
    private static final Gson GSON = new Gson();

    private final String accessType;
    private final String appName;
    private final String bizId;
    private final String sk;
    /**
     * The builder's own map, not a copy: later setUrlParamsKey calls on the same builder also
     * reach this uploader.
     */
    private final Map<String, Object> urlParams;

    TSDKUploader(TSDKUploadManage.Builder b) {
        accessType = b.accessType;
        appName = b.appName;
        bizId = b.bizId;
        sk = b.sk;
        urlParams = b.urlParams;
    }

    /** Makes this uploader the manager's kept configuration (TSDKUploadManage.getKeepConfigUpload()). */
    public TSDKUploader keepConfigUpload() {
        TSDKUploadManage.getInstance().keep(this);
        return this;
    }

    public void uploadFile(Context context, String dir, File file, OnUploadCallbackImp callback) {
        List<File> files = new ArrayList<>();
        files.add(file);
        uploadFile(context, dir, files, callback);
    }

    public void uploadFilePath(Context context, String dir, List<String> paths, OnUploadCallbackImp callback) {
        List<File> files = new ArrayList<>();
        // Paths are not checked here; a missing file fails later in upload() and is reported for
        // that file.
        for (String path : paths) files.add(new File(path));
        uploadFile(context, dir, files, callback);
    }

    public void uploadFile(Context context, String dir, List<File> files, OnUploadCallbackImp callback) {
        // Copied so the caller may change its list afterwards; this copy is also the originalData
        // given to onUploadResponse.
        List<File> list = new ArrayList<>(files);
        EXECUTOR.execute(() -> upload(dir, list, callback));
    }

    /** Asks the host for a temporary signed URL of a private object (its path, with or without the host). */
    public void getSignedPath(Context context, String path, OnGetSignedUrlCallback callback) {
        // Strips the host prefix: HOST + "/a/b.png" becomes "a/b.png", while a bare path is used
        // as is.
        String key = path.startsWith(TSDKUploadManage.HOST + "/") ? path.substring(TSDKUploadManage.HOST.length() + 1) : path;
        EXECUTOR.execute(() -> {
            try {
                JsonObject result = sign("oss/client/permission/signUrl", "", key);
                String url = result.get("url").getAsString();
                post(() -> callback.onGetSignedUrl(url));
            } catch (Exception e) {
                // On failure the callback is not called; the error is only logged.
                Log.e(TAG, "getSignedPath failed: " + path, e);
            }
        });
    }

    private void upload(String dir, List<File> files, OnUploadCallbackImp cb) {
        int count = files.size();
        // Nothing to upload: onUploadError and onUploadEnd are posted, and onUploadResponse is
        // not.
        if (count == 0) {
            Error error = error("no file to upload");
            post(() -> {
                cb.onUploadError(error);
                cb.onUploadEnd();
            });
            return;
        }
        // Formatted once per call from the device clock, so every file of a call lands in the same
        // day folder.
        String day = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        List<String> urls = new ArrayList<>();
        List<String> noHostUrls = new ArrayList<>();
        int success = 0;
        for (int i = 0; i < count; i++) {
            File file = files.get(i);
            UploadBean bean = new UploadBean(file);
            // Key is dir, day, then the hex nanoTime glued to the file name, e.g. "img/<day>/1f3a"
            // + "a.png"; the time prefix keeps repeated names apart.
            String key = dir + "/" + day + "/" + Long.toHexString(System.nanoTime()) + file.getName();
            try {
                // Checked before signing so a missing file costs no request.
                if (!file.isFile()) throw new IOException("file not found: " + file);
                JsonObject signature = sign("oss/client/permission/sign", dir, key);
                send(file, key, signature, bean, cb);
                // Reached only when send() returned without throwing, so urls holds successes only
                // while noHostUrls gets an entry for every file.
                bean.noHostUrl = key;
                bean.url = TSDKUploadManage.HOST + "/" + key;
                urls.add(bean.url);
                noHostUrls.add(key);
                success++;
            } catch (Exception e) {
                Log.e(TAG, "upload failed: " + file, e);
                // InterruptedIOException, which socket timeouts extend, is reported as timeout; a
                // null message becomes the text null.
                bean.error = error(e instanceof InterruptedIOException ? "timeout" : String.valueOf(e.getMessage()));
                // Placeholder keeping noHostUrls aligned with files by index.
                noHostUrls.add("");
                int index = i;
                post(() -> cb.onUploadFailure(count, index, file, bean));
            }
        }
        UploadResponse response = new UploadResponse(count, success);
        // Posted after every per-file callback of this run, so with the main queue's FIFO order
        // the response and end come last.
        post(() -> {
            cb.onUploadResponse(response, files, urls, noHostUrls);
            cb.onUploadEnd();
        });
    }

    /** POSTs a signing request for the object key and returns the reply's result object. */
    private JsonObject sign(String path, String dir, String key) throws Exception {
        // Last segment of the key, hex prefix included: for "img/<day>/1f3aa.png" it is
        // "1f3aa.png".
        String fileName = key.substring(key.lastIndexOf('/') + 1);
        JsonObject dto = new JsonObject();
        dto.addProperty("accessType", accessType);
        dto.addProperty("bizId", bizId);
        dto.addProperty("expire", EXPIRE_SECONDS);
        dto.addProperty("dir", dir);
        dto.addProperty("path", key);
        // HMAC input is bizId, accessType and fileName joined by newlines, e.g.
        // "pic\npublic\n1f3aa.png" with the builder defaults.
        dto.addProperty("signature", hmacSha1(sk, bizId + "\n" + accessType + "\n" + fileName));
        JsonObject body = new JsonObject();
        body.add("clientAuthenticateAndSignDTO", dto);
        Request request = new Request.Builder().url(url(path))
                .post(RequestBody.create(body.toString(), MediaType.get("application/json; charset=utf-8")))
                .build();
        try (Response response = TSDKHttpEngine.getClient().newCall(request).execute()) {
            JsonObject reply = GSON.fromJson(response.body().string(), JsonObject.class);
            // The JSON status field decides, not the HTTP code: a reply without status 200 or
            // without result throws, carrying errorMsg when present; an empty body parses to null
            // and also throws.
            if (reply == null || !reply.has("status") || reply.get("status").getAsInt() != 200 || !reply.has("result")) {
                throw new IOException(reply != null && reply.has("errorMsg") ? reply.get("errorMsg").getAsString() : "sign failed: HTTP " + response.code());
            }
            // For sign the result carries policy, accessId and signature used by send(); for
            // signUrl it carries url.
            return reply.getAsJsonObject("result");
        }
    }

    /** Sends the file as a form upload with the signature, reporting its progress. */
    private void send(File file, String key, JsonObject signature, UploadBean bean, OnUploadCallbackImp cb) throws IOException {
        // Only .mp3 names, in any letter case, get audio/mpeg; everything else is sent as
        // octet-stream.
        MediaType type = MediaType.parse(file.getName().toLowerCase(Locale.US).endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
        RequestBody fileBody = new RequestBody() {
            @Override
            public MediaType contentType() {
                return type;
            }

            @Override
            public long contentLength() {
                return file.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                // At least 1 so an empty file can't divide by zero; it writes no bytes and posts
                // no progress.
                long total = Math.max(file.length(), 1), done = 0;
                byte[] buffer = new byte[8192];
                try (InputStream in = new FileInputStream(file)) {
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        sink.write(buffer, 0, n);
                        done += n;
                        // Whole percent of bytes written, e.g. 4096 of 10000 gives 40.
                        int progress = (int) (done * 100 / total);
                        // Compared with the bean's last value, which starts at 0, so each percent
                        // is posted once and 0 itself never.
                        if (progress != bean.progress) {
                            bean.progress = progress;
                            post(() -> cb.onUploadFileProgress(bean, progress));
                        }
                    }
                }
            }
        };
        // Signature fields come from sign()'s result; a missing one throws here and fails only
        // this file.
        MultipartBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("key", key)
                .addFormDataPart("policy", signature.get("policy").getAsString())
                .addFormDataPart("OSSAccessKeyId", signature.get("accessId").getAsString())
                .addFormDataPart("Signature", signature.get("signature").getAsString())
                .addFormDataPart("success_action_status", "200")
                .addFormDataPart("file", file.getName(), fileBody)
                .build();
        Request request = new Request.Builder().url(url("")).post(body).build();
        try (Response response = TSDKHttpEngine.getClient().newCall(request).execute()) {
            if (!response.isSuccessful()) {
                // The host's reply text goes into the message, which upload() stores as the file's
                // error.
                throw new IOException("upload refused: HTTP " + response.code() + " " + response.body().string());
            }
        }
    }

    private HttpUrl url(String path) {
        // E.g. path "oss/client/permission/sign", appName "demo" and params {uid=7} give
        // HOST/oss/client/permission/sign?appName=demo&uid=7; params keep insertion order.
        HttpUrl.Builder builder = HttpUrl.get(TSDKUploadManage.HOST + "/" + path).newBuilder();
        if (appName != null && !appName.isEmpty()) builder.addQueryParameter("appName", appName);
        for (Map.Entry<String, Object> e : urlParams.entrySet()) {
            builder.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        }
        return builder.build();
    }

    private static String hmacSha1(String secret, String text) throws Exception {
        if (secret == null || secret.isEmpty()) return "";
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        // NO_WRAP keeps line breaks out of the Base64 text placed in the JSON body.
        return Base64.encodeToString(mac.doFinal(text.getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
    }

    private static void post(Runnable r) {
        // Each post goes to the main looper's queue, so callbacks run on the main thread in the
        // order posted.
        new Handler(Looper.getMainLooper()).post(r);
    }

    private static Error error(String msg) {
        return new Error(msg);
    }
}
