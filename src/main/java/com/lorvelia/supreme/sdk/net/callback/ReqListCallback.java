package com.lorvelia.supreme.sdk.net.callback;

import com.lorvelia.supreme.sdk.net.Error;

/**
 * Result of a list request: the rows as the type given to the params, and the row total. Delivered on the
 * main thread; onEnd follows either outcome.
 */
public abstract class ReqListCallback<T> {
    public abstract void onSuccess(T result, int total);

    public void onError(Error error) {
    }

    public void onEnd() {
    }
}
