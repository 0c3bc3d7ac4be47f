/*
 * Sets up Glide for the app: a disk cache in internal storage, verbose logging when isDebug is
 * set, connectivity monitoring switched off when NoConnectivityMonitorFactory asks for it, and a
 * network loader that sends each GlideUrl load through an OkHttp client carrying a progress
 * interceptor. Glide finds it through the GlideModule annotation and calls applyOptions and
 * registerComponents while it builds its singleton.
 */
package com.lorvelia.supreme.sdk.imageloader;

import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.annotation.GlideModule;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.lorvelia.supreme.sdk.imageloader.core.TSDKImageLoaderConfigure;
import com.lorvelia.supreme.sdk.imageloader.progress.TSDKProgressInterceptor;

import com.lorvelia.supreme.sdk.imageloader.utils.NoConnectivityMonitorFactory;

import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

@GlideModule
public class GlideOkHttpModule extends AppGlideModule {
    /**
     * Read only in applyOptions, so it takes effect only if set before Glide is first built.
     */
    public static boolean isDebug = false;

    @Override
    public final void applyOptions(@NonNull Context context, @NonNull GlideBuilder builder) {
        //内部存储的磁盘缓存，目录名为glide，大小由getMaxDiskCache提供，单位为字节
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "glide", getMaxDiskCache()));

        if (isDebug) {
            builder.setLogLevel(Log.VERBOSE);
        }

        if (NoConnectivityMonitorFactory.needDisableNetCheck()
        ) {
            //关闭网络监听器
            builder.setConnectivityMonitorFactory(new NoConnectivityMonitorFactory());
        }
    }

    @Override
    public void registerComponents(@NonNull Context context, @NonNull Glide glide, @NonNull Registry registry) {

        // A builder supplied through TSDKImageLoaderConfigure is used as it is; otherwise a new
        // one gets the configured timeout, in milliseconds, for both connect and read.
        OkHttpClient.Builder builder = TSDKImageLoaderConfigure.getInstance().getOkHttpBuilder();
        if (builder == null) {
            builder = new OkHttpClient.Builder().connectTimeout(TSDKImageLoaderConfigure.getInstance().getTimeOut(), TimeUnit.MILLISECONDS)
                    .readTimeout(TSDKImageLoaderConfigure.getInstance().getTimeOut(), TimeUnit.MILLISECONDS);
        }
        // Added to whichever builder was chosen, so progress reporting works in both cases.
        builder.addInterceptor(new TSDKProgressInterceptor());

        // Replacing the GlideUrl-to-InputStream loader makes Glide's URL fetches go through this
        // client instead of its default HTTP stack.
        registry.replace(GlideUrl.class, InputStream.class,
                new OkHttpUrlLoader.Factory(builder.build()));
    }

    public int getMaxMemoryCache() {
        return Constants.MAX_MEMORY_CACHE;
    }

    public int getMaxDiskCache() {
        // 104857600 bytes is 100 MiB (100 * 1024 * 1024).
        return 104857600;
    }


}
