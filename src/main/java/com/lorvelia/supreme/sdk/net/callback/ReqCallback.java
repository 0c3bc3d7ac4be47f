package com.lorvelia.supreme.sdk.net.callback;

import com.lorvelia.supreme.sdk.net.Error;

/**
 * Result of a single-object request, delivered on the main thread; onEnd follows either outcome.
 */
public abstract class ReqCallback<T> {
    public abstract void onSuccess(T result);

    public void onError(Error error) {
    }

    public void onEnd() {
    }
}
