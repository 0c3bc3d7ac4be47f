package com.lorvelia.supreme.sdk.upload;

/**
 * Receives a temporary signed URL for a private object, on the main thread.
 */
public interface OnGetSignedUrlCallback {
    void onGetSignedUrl(String url);
}
