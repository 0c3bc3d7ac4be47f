package com.lorvelia.supreme.sdk.net;

import com.lorvelia.supreme.sdk.net.core.GroupManager;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Entry point of the HTTP SDK: {@code with().add(params, callback).queue()} or
 * {@code with().execute(params)}. Every SDK request goes through the one client of {@link #getClient()}.
 */
public final class TSDKHttpEngine {
    /** When this system property holds a base URL, every request is sent there instead. */
    public static final String SERVER_PROPERTY = "tsdk.server";

    private static volatile OkHttpClient client;

    private TSDKHttpEngine() {
    }

    public static GroupManager with() {
        return new GroupManager();
    }

    public static OkHttpClient getClient() {
        if (client == null) {
            synchronized (TSDKHttpEngine.class) {
                if (client == null) {
                    client = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .readTimeout(30, TimeUnit.SECONDS)
                            .writeTimeout(60, TimeUnit.SECONDS)
                            .addInterceptor(new ServerInterceptor())
                            .build();
                }
            }
        }
        return client;
    }

    /**
     * Sends the request to the scheme, host and port of {@code tsdk.server} (read on each request),
     * keeping path and query, and names the original host in {@code X-Original-Host}.
     */
    private static final class ServerInterceptor implements Interceptor {
        @Override
        public Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            String server = System.getProperty(SERVER_PROPERTY);
            HttpUrl target = server == null || server.isEmpty() ? null : HttpUrl.parse(server);
            if (target == null) {
                return chain.proceed(request);
            }
            HttpUrl url = request.url().newBuilder()
                    .scheme(target.scheme())
                    .host(target.host())
                    .port(target.port())
                    .build();
            return chain.proceed(request.newBuilder()
                    .url(url)
                    .header("X-Original-Host", request.url().host())
                    .build());
        }
    }
}
