/*
 * Callers add params with either callback kind, then queue() builds each request, enqueues it on
 * the shared client and clears the list; execute() builds and runs one request directly.
 * buildRequest makes either a GET with query fields or a POST with a multipart, JSON or form body.
 * Replies are decoded by the params' depack methods. Entry.handle does this on the OkHttp callback
 * thread and returns a task that post() runs on the main looper, where onEnd always follows
 * onSuccess or onError.
 */
package com.lorvelia.supreme.sdk.net.core;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.lorvelia.supreme.sdk.net.AbstractReqParams;
import com.lorvelia.supreme.sdk.net.Error;
import com.lorvelia.supreme.sdk.net.PostMediaType;
import com.lorvelia.supreme.sdk.net.ReqResponse;
import com.lorvelia.supreme.sdk.net.ReqType;
import com.lorvelia.supreme.sdk.net.TSDKHttpEngine;
import com.lorvelia.supreme.sdk.net.callback.ReqCallback;
import com.lorvelia.supreme.sdk.net.callback.ReqListCallback;

import java.io.File;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * A group of requests, each with its callback. {@link #queue()} sends them asynchronously and reports on
 * the main thread; {@link #execute(AbstractReqParams)} sends one request on the calling thread.
 * A reply succeeds when its code (read by the params' depackCode) is 200.
 */
public class GroupManager {
    /**
     * Compared with the code depackCode reads from the reply body, not with the HTTP status.
     */
    private static final int SUCCESS_CODE = 200;
    private static final MediaType JSON_TYPE = MediaType.get("application/json; charset=utf-8");
    private static final Gson GSON = new Gson();

    private final List<Entry> entries = new ArrayList<>();

    public GroupManager add(AbstractReqParams params, ReqCallback<?> callback) {
        // Only one callback slot is filled; the null one tells Entry whether this is a list or a
        // single-object request.
        entries.add(new Entry(params, callback, null));
        return this;
    }

    public GroupManager add(AbstractReqParams params, ReqListCallback<?> callback) {
        entries.add(new Entry(params, null, callback));
        return this;
    }

    public void queue() {
        for (final Entry entry : entries) {
            Request request;
            try {
                // A request that cannot be built, e.g. a url HttpUrl rejects, is reported through
                // its callback on the main thread and skipped; the others are still sent.
                request = buildRequest(entry.params);
            } catch (Exception e) {
                postError(entry, new Error(String.valueOf(e.getMessage())));
                continue;
            }
            TSDKHttpEngine.getClient().newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    postError(entry, networkError(e));
                }

                @Override
                public void onResponse(Call call, Response response) {
                    String raw;
                    int httpCode = response.code();
                    try {
                        // The body is read on OkHttp's callback thread. A read failure becomes a
                        // network error, and finally closes the response either way.
                        raw = response.body().string();
                    } catch (IOException e) {
                        postError(entry, networkError(e));
                        return;
                    } finally {
                        response.close();
                    }
                    // Decoding also runs on this thread; only the returned task goes to the main
                    // thread.
                    post(entry.handle(raw, httpCode));
                }
            });
        }
        // Clearing does not affect calls in flight, since each callback holds its own entry, and
        // the manager can then take a new batch.
        entries.clear();
    }

    /**
     * Sends the request on the calling thread. A network failure or an unreadable reply gives
     * isSuccess false (an empty reply body gives an empty message).
     */
    public ReqResponse execute(AbstractReqParams params) {
        // Unlike in queue(), a build failure here is not caught and reaches the caller.
        Request request = buildRequest(params);
        String raw;
        int httpCode;
        try (Response response = TSDKHttpEngine.getClient().newCall(request).execute()) {
            httpCode = response.code();
            raw = response.body().string();
        } catch (IOException e) {
            // Network failures report code -1, with the message from networkError.
            return new ReqResponse(false, -1, networkError(e).getErrorMsg(), null);
        }
        Integer code;
        try {
            code = params.depackCode(raw);
        } catch (Exception e) {
            // A reply whose code cannot be read keeps the HTTP status as its code.
            return new ReqResponse(false, httpCode, raw.isEmpty() ? "" : "HTTP " + httpCode + ": " + e.getMessage(), null);
        }
        // A null code or any code other than 200 is a failure. The reported code falls back to the
        // HTTP status when depackCode returned null, e.g. null with status 404 gives 404. The
        // message is empty when depackErrorMsg throws.
        if (code == null || code != SUCCESS_CODE) {
            String msg;
            try {
                msg = params.depackErrorMsg(raw);
            } catch (Exception e) {
                msg = "";
            }
            return new ReqResponse(false, code == null ? httpCode : code, msg, null);
        }
        Object body;
        try {
            // Data that fails to convert still gives isSuccess true, with a null body.
            body = convert(params.depackParams(raw), params.getBackType());
        } catch (Exception e) {
            body = null;
        }
        return new ReqResponse(true, code, "", body);
    }

    private static Request buildRequest(AbstractReqParams params) {
        String path = params.getPath();
        // Host and path are joined as plain strings, so the slash between them must come from one
        // of them, e.g. "…/base/" + "user/info".
        String url = params.getHost() + (path == null ? "" : path);
        Map<String, Object> reqParams = params.getReqParams();
        // packParams always gets a map, empty when getReqParams returns null; a null result from
        // it is skipped below.
        Map<String, Object> packed = params.packParams(reqParams != null ? reqParams : new LinkedHashMap<String, Object>());
        Map<String, String> publicParams = params.getPublicParams();

        Request.Builder builder = new Request.Builder();
        Map<String, String> headers = params.getHeaders();
        if (headers != null) {
            for (Map.Entry<String, String> h : headers.entrySet()) {
                if (h.getValue() != null) builder.addHeader(h.getKey(), h.getValue());
            }
        }

        // Public params go in first. A packed key with the same name replaces the value but keeps
        // the first position in the LinkedHashMap.
        Map<String, String> fields = new LinkedHashMap<>();
        if (publicParams != null) {
            for (Map.Entry<String, String> p : publicParams.entrySet()) {
                if (p.getValue() != null) fields.put(p.getKey(), p.getValue());
            }
        }
        if (packed != null) {
            for (Map.Entry<String, Object> p : packed.entrySet()) {
                // Nested values become JSON text through text(); null values are dropped.
                if (p.getValue() != null) fields.put(p.getKey(), text(p.getValue()));
            }
        }

        if (params.getReqType() == ReqType.GET) {
            // Fields are appended after any query already in the url; HttpUrl.get throws
            // IllegalArgumentException on a malformed url.
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                urlBuilder.addQueryParameter(f.getKey(), f.getValue());
            }
            return builder.url(urlBuilder.build()).get().build();
        }

        builder.url(url);
        PostMediaType mediaType = params.getPostMediaType();
        Map<String, File> files = params.getFileParams();
        RequestBody body;
        // A non-empty file map forces multipart, so FORM or JSON params with files are still sent
        // as multipart.
        if (mediaType == PostMediaType.FILE || mediaType == PostMediaType.IMAGE || (files != null && !files.isEmpty())) {
            MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Map.Entry<String, String> f : fields.entrySet()) {
                multipart.addFormDataPart(f.getKey(), f.getValue());
            }
            if (files != null) {
                for (Map.Entry<String, File> f : files.entrySet()) {
                    File file = f.getValue();
                    if (file == null) continue;
                    // The part type is guessed from the file name, e.g. "a.png" gives image/png;
                    // unknown names fall back to application/octet-stream.
                    String type = URLConnection.guessContentTypeFromName(file.getName());
                    multipart.addFormDataPart(f.getKey(), file.getName(),
                            RequestBody.create(file, MediaType.get(type != null ? type : "application/octet-stream")));
                }
            }
            body = multipart.build();
        } else if (mediaType == PostMediaType.JSON) {
            // JSON keeps packed values as normalized objects rather than text, so nested maps and
            // lists stay nested; packed keys override public ones.
            Map<String, Object> json = new LinkedHashMap<>();
            if (publicParams != null) {
                for (Map.Entry<String, String> p : publicParams.entrySet()) {
                    if (p.getValue() != null) json.put(p.getKey(), p.getValue());
                }
            }
            if (packed != null) json.putAll(normalize(packed));
            body = RequestBody.create(GSON.toJson(json), JSON_TYPE);
        } else {
            // FORM and a null media type both end here as a url-encoded form.
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> f : fields.entrySet()) {
                form.add(f.getKey(), f.getValue());
            }
            body = form.build();
        }
        return builder.post(body).build();
    }

    /** A form field: plain values as text, anything else as JSON. */
    private static String text(Object value) {
        // Plain values become text, e.g. 3 gives "3" and true gives "true"; a list of strings
        // becomes a JSON array string.
        if (value instanceof CharSequence || value instanceof Number || value instanceof Boolean || value instanceof Character) {
            return value.toString();
        }
        return GSON.toJson(normalize(value));
    }

    /** Copies maps and collections, turning CharSequences into Strings so Gson writes them as text. */
    @SuppressWarnings("unchecked")
    private static <T> T normalize(T value) {
        if (value instanceof CharSequence) {
            return (T) value.toString();
        }
        // Maps are copied into LinkedHashMaps that keep their order; values that are not
        // CharSequences, maps or collections come back unchanged.
        if (value instanceof Map) {
            Map<Object, Object> map = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                map.put(e.getKey(), normalize(e.getValue()));
            }
            return (T) map;
        }
        if (value instanceof Collection) {
            List<Object> list = new ArrayList<>();
            for (Object o : (Collection<?>) value) {
                list.add(normalize(o));
            }
            return (T) list;
        }
        return value;
    }

    private static Object convert(String data, Type type) {
        // A null type or String returns the data as it is, and null data stays null; any other
        // type is parsed by Gson.
        if (data == null || type == null || type == String.class) {
            return data;
        }
        return GSON.fromJson(data, type);
    }

    private static Error networkError(IOException e) {
        if (e instanceof InterruptedIOException) {
            // SocketTimeoutException is an InterruptedIOException, so timeouts land here, e.g.
            // "connect timed out" gives "timeout: connect timed out".
            return new Error(-1, e.getMessage() == null || "timeout".equals(e.getMessage()) ? "timeout" : "timeout: " + e.getMessage());
        }
        // Other failures use the exception's message, or its toString when it has none.
        return new Error(-1, e.getMessage() != null ? e.getMessage() : e.toString());
    }

    private static void postError(final Entry entry, final Error error) {
        post(new Runnable() {
            @Override
            public void run() {
                entry.fail(error);
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    private static final class Entry {
        final AbstractReqParams params;
        /**
         * Cast to Object so handle can pass data whose type is known only at runtime; the
         * callback's T must match the params' back type.
         */
        final ReqCallback<Object> callback;
        final ReqListCallback<Object> listCallback;

        @SuppressWarnings("unchecked")
        Entry(AbstractReqParams params, ReqCallback<?> callback, ReqListCallback<?> listCallback) {
            this.params = params;
            this.callback = (ReqCallback<Object>) callback;
            this.listCallback = (ReqListCallback<Object>) listCallback;
        }

        /** Reads the reply off the main thread; the returned task reports it on the main thread. */
        Runnable handle(String raw, int httpCode) {
            try {
                Integer code = params.depackCode(raw);
                if (code != null && code == SUCCESS_CODE) {
                    if (listCallback != null) {
                        // Conversion runs before the task is built, so a parse error falls to the
                        // catch below and is reported as an error.
                        final Object rows = convert(params.depackArrayParams(raw), params.getBackType());
                        final int total = params.depackArrayTotalParams(raw);
                        return new Runnable() {
                            @Override
                            public void run() {
                                listCallback.onSuccess(rows, total);
                                listCallback.onEnd();
                            }
                        };
                    }
                    final Object data = convert(params.depackParams(raw), params.getBackType());
                    return new Runnable() {
                        @Override
                        public void run() {
                            // An entry added with a null callback reaches here with both slots
                            // empty and reports nothing.
                            if (callback == null) return;
                            callback.onSuccess(data);
                            callback.onEnd();
                        }
                    };
                }
                // The error code falls back to the HTTP status when depackCode returned null. If
                // depackErrorMsg throws, the catch reports an HTTP error instead.
                final Error error = new Error(code == null ? httpCode : code, params.depackErrorMsg(raw));
                return new Runnable() {
                    @Override
                    public void run() {
                        fail(error);
                    }
                };
            } catch (final Exception e) {
                return new Runnable() {
                    @Override
                    public void run() {
                        // A reply that cannot be decoded is reported with the HTTP status, e.g.
                        // status 500 gives "HTTP 500: " plus the exception message.
                        fail(new Error(httpCode, "HTTP " + httpCode + ": " + e.getMessage()));
                    }
                };
            }
        }

        void fail(Error error) {
            // At most one callback is set, and onEnd follows onError here just as it follows
            // onSuccess.
            if (callback != null) {
                callback.onError(error);
                callback.onEnd();
            } else if (listCallback != null) {
                listCallback.onError(error);
                listCallback.onEnd();
            }
        }
    }
}
