/*
 * addListener, removeListener and intercept share one concurrent map, keyed by the same key
 * builder, so a listener registered from a URL string finds the request for it. intercept() looks
 * the key up once the response arrives. On a match with a body, it returns a copy whose body
 * counts bytes as they are read. A listener stays in the map until removeListener is called;
 * reading the body does not remove it.
 */
package com.lorvelia.supreme.sdk.imageloader.progress;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

/**
 * Reports download progress of image responses to the listener registered for their URL. A URL is
 * matched by host, path and query, and the host a request was redirected from (header
 * X-Original-Host) counts as its host.
 */
public class TSDKProgressInterceptor implements Interceptor {

    public interface ProgressListener {
        void onProgress(int percent);
    }

    private static final Map<String, ProgressListener> LISTENERS = new ConcurrentHashMap<>();

    public static void addListener(String url, ProgressListener listener) {
        String key = key(url);
        // A url HttpUrl cannot parse gives no key and is ignored, so that load never gets
        // progress.
        if (key != null) {
            LISTENERS.put(key, listener);
        }
    }

    public static void removeListener(String url) {
        String key = key(url);
        if (key != null) {
            LISTENERS.remove(key);
        }
    }

    private static String key(String url) {
        HttpUrl httpUrl = url == null ? null : HttpUrl.parse(url);
        return httpUrl == null ? null : key(httpUrl, httpUrl.host());
    }

    private static String key(HttpUrl url, String host) {
        String query = url.encodedQuery();
        // The key is host, then encoded path, then "?" and the query when there is one, e.g. host
        // h, path /p, query q gives "h/p?q".
        return host + url.encodedPath() + (query == null ? "" : "?" + query);
    }

    @NonNull
    @Override
    public Response intercept(@NonNull Chain chain) throws IOException {
        Request request = chain.request();
        Response response = chain.proceed(request);
        String host = request.header("X-Original-Host");
        // The request's own URL supplies path and query; only the host may come from the header.
        ProgressListener listener = LISTENERS.get(key(request.url(), host != null ? host : request.url().host()));
        ResponseBody body = response.body();
        // With no listener or no body, the response passes through unchanged.
        if (listener == null || body == null) {
            return response;
        }
        return response.newBuilder().body(new ProgressResponseBody(body, listener)).build();
    }

    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private BufferedSource source;

        ProgressResponseBody(ResponseBody body, ProgressListener listener) {
            this.body = body;
            this.listener = listener;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @NonNull
        @Override
        public BufferedSource source() {
            // The counting source is created once and reused, so the byte count and last percent
            // carry across every read of this body.
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    private long read;
                    private int lastPercent = -1;

                    @Override
                    public long read(@NonNull Buffer sink, long byteCount) throws IOException {
                        long n = super.read(sink, byteCount);
                        // With a length of 2000, reads of 500 report 25, 50, 75, 100. End of
                        // stream (-1) reports 100 unless 100 was already sent. An unknown length
                        // (-1) or 0 reports only at the end.
                        long total = contentLength();
                        read += n == -1 ? 0 : n;
                        int percent = n == -1 ? 100 : total > 0 ? (int) (read * 100 / total) : -1;
                        // Only changes are reported, so many small reads within one percent make a
                        // single call, on the thread reading the body.
                        if (percent >= 0 && percent != lastPercent) {
                            lastPercent = percent;
                            listener.onProgress(percent);
                        }
                        return n;
                    }
                });
            }
            return source;
        }
    }
}
