/*
 * Each with() call makes a fresh builder holding one RequestManager. The option methods only store
 * values, and into() turns them into RequestOptions and a Glide request. A null manager, from a
 * null host or a caught Glide exception, makes into() return without loading. With a listener set,
 * the adapter also registers a progress callback with TSDKProgressInterceptor for the URL and
 * removes it when Glide reports success or failure.
 */
package com.lorvelia.supreme.sdk.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.lorvelia.supreme.sdk.imageloader.core.TSDKLoaderCacherStrategy;
import com.lorvelia.supreme.sdk.imageloader.listener.TSDKDrawableRequestListener;
import com.lorvelia.supreme.sdk.imageloader.progress.TSDKProgressInterceptor;

/**
 * Image loading over Glide. {@code with(..)} starts a request whose options may be given in any
 * order; {@code into(ImageView)} runs it. A request on a destroyed or missing host does nothing.
 */
public class TSDKImageLoader {

    /**
     * Progress values are posted through this main-looper handler, so onLoading runs on the main
     * thread.
     */
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final RequestManager manager;
    /**
     * A String url or an Integer resource id, whichever load call came last.
     */
    private Object model;
    private boolean circle;
    /**
     * 0 means unset; into() applies only non-zero placeholder and error ids.
     */
    private int placeholder;
    private int error;
    private TSDKLoaderCacherStrategy cacheStrategy;
    private TSDKDrawableRequestListener listener;

    private TSDKImageLoader(RequestManager manager) {
        this.manager = manager;
    }

    public static TSDKImageLoader with(Context context) {
        try {
            // Glide.with throws IllegalArgumentException for a destroyed activity; that case gives
            // a loader whose into() does nothing.
            return new TSDKImageLoader(context == null ? null : Glide.with(context));
        } catch (IllegalArgumentException e) {
            return new TSDKImageLoader(null);
        }
    }

    public static TSDKImageLoader with(View view) {
        try {
            // The view variant also catches NullPointerException, and either catch gives a loader
            // with no manager.
            return new TSDKImageLoader(view == null ? null : Glide.with(view));
        } catch (IllegalArgumentException | NullPointerException e) {
            return new TSDKImageLoader(null);
        }
    }

    public TSDKImageLoader load(String url) {
        model = url;
        return this;
    }

    public TSDKImageLoader load(int resId) {
        model = resId;
        return this;
    }

    public TSDKImageLoader asCircle() {
        circle = true;
        return this;
    }

    public TSDKImageLoader placeholder(int resId) {
        placeholder = resId;
        return this;
    }

    public TSDKImageLoader error(int resId) {
        error = resId;
        return this;
    }

    public TSDKImageLoader diskCacheStrategy(TSDKLoaderCacherStrategy strategy) {
        cacheStrategy = strategy;
        return this;
    }

    public TSDKImageLoader loaderListener(TSDKDrawableRequestListener listener) {
        this.listener = listener;
        return this;
    }

    public void into(ImageView imageView) {
        if (manager == null || imageView == null) {
            return;
        }
        RequestOptions options = new RequestOptions();
        if (circle) {
            options = options.circleCrop();
        }
        if (placeholder != 0) {
            options = options.placeholder(placeholder);
        }
        if (error != 0) {
            options = options.error(error);
        }
        if (cacheStrategy != null) {
            options = options.diskCacheStrategy(cacheStrategy.getStrategy());
        }
        // Only an Integer goes to load(Integer). Anything else, including the null left when load
        // was never called, is cast to String.
        RequestBuilder<Drawable> request = model instanceof Integer
                ? manager.load((Integer) model) : manager.load((String) model);
        if (listener != null) {
            // Building the adapter registers the progress callback right away, before the request
            // starts.
            request = request.listener(new ListenerAdapter(listener, model));
        }
        request.apply(options).into(imageView);
    }

    /**
     * Forwards Glide's result and the interceptor's progress for one URL to the listener.
     */
    private static class ListenerAdapter implements RequestListener<Drawable> {
        private final TSDKDrawableRequestListener listener;
        private final String url;

        ListenerAdapter(TSDKDrawableRequestListener listener, Object model) {
            this.listener = listener;
            // Only String models get progress. For a resource id, url stays null, and
            // removeListener(null) finds no key and does nothing.
            this.url = model instanceof String ? (String) model : null;
            if (url != null) {
                // The interceptor keeps one listener per URL, so a second request for the same URL
                // replaces this callback.
                TSDKProgressInterceptor.addListener(url, percent -> MAIN.post(() -> listener.onLoading(percent)));
            }
        }

        @Override
        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
            TSDKProgressInterceptor.removeListener(url);
            // Without an exception, the message names the model that failed.
            listener.onError(e == null ? "load failed: " + model : e.getMessage());
            // Returning false lets Glide go on and show the error drawable.
            return false;
        }

        @Override
        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
            TSDKProgressInterceptor.removeListener(url);
            listener.onReady(resource);
            // Returning false lets Glide set the drawable on the target as usual.
            return false;
        }
    }
}
