package com.lorvelia.supreme.sdk.imageloader.core;

import com.lorvelia.supreme.sdk.net.TSDKHttpEngine;

import okhttp3.OkHttpClient;

/**
 * Network settings Glide reads once, when it builds itself (GlideOkHttpModule).
 */
public class TSDKImageLoaderConfigure {

    private static final TSDKImageLoaderConfigure INSTANCE = new TSDKImageLoaderConfigure();

    /** Connect and read timeout in milliseconds, used when no OkHttp builder is given. */
    private final long timeOut = 15_000L;

    public static TSDKImageLoaderConfigure getInstance() {
        return INSTANCE;
    }

    /**
     * A builder over the SDK's one HTTP client, so images share its settings and interceptors.
     */
    public OkHttpClient.Builder getOkHttpBuilder() {
        return TSDKHttpEngine.getClient().newBuilder();
    }

    public long getTimeOut() {
        return timeOut;
    }
}
