/*
 * Wraps each of Glide's disk cache constants in a same-named value. TSDKImageLoader.into() passes
 * getStrategy()'s result to RequestOptions.diskCacheStrategy.
 */
package com.lorvelia.supreme.sdk.imageloader.core;

import com.bumptech.glide.load.engine.DiskCacheStrategy;

/**
 * Disk cache strategies of TSDKImageLoader, each mapped to Glide's.
 */
public enum TSDKLoaderCacherStrategy {
    ALL(DiskCacheStrategy.ALL),
    NONE(DiskCacheStrategy.NONE),
    DATA(DiskCacheStrategy.DATA),
    RESOURCE(DiskCacheStrategy.RESOURCE),
    AUTOMATIC(DiskCacheStrategy.AUTOMATIC);

    private final DiskCacheStrategy strategy;

    TSDKLoaderCacherStrategy(DiskCacheStrategy strategy) {
        this.strategy = strategy;
    }

    public DiskCacheStrategy getStrategy() {
        return strategy;
    }
}
