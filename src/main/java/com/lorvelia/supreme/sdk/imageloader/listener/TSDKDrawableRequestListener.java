package com.lorvelia.supreme.sdk.imageloader.listener;

import android.graphics.drawable.Drawable;

/**
 * Load events of one TSDKImageLoader request, on the main thread.
 */
public interface TSDKDrawableRequestListener {

    /**
     * Download progress in percent, for network loads.
     */
    void onLoading(int progress);

    void onReady(Drawable resource);

    void onError(String msg);
}
